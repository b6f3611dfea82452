package com.ibm.security.ui;

import android.view.View;

/**
 * Toggles single selection. Clicking the checked row clears the selection and refreshes that row.
 * Clicking another row selects it and refreshes it and the previously selected row.
 */
public final class DelegateItemClickListener implements View.OnClickListener {
    public final DelegateListAdapter.DelegateViewHolder holder;

    public DelegateItemClickListener(DelegateListAdapter.DelegateViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.checkBox.isChecked()) {
            holder.checkBox.setChecked(false);
            holder.adapter.notifyItemChanged(holder.getAdapterPosition());
            holder.adapter.selectedPosition = -1;
            ((DelegateListActivity) holder.listener).updateNavVisibility();
        } else {
            holder.checkBox.setChecked(true);
            if (holder.adapter.selectedPosition != holder.getAdapterPosition()) {
                // The rebind runs after this handler returns, so it sees the updated
                // selectedPosition, unchecks the old row and checks this one.
                holder.adapter.notifyItemChanged(holder.adapter.selectedPosition);
                holder.adapter.selectedPosition = holder.getAdapterPosition();
                holder.adapter.notifyItemChanged(holder.adapter.selectedPosition);
                ((DelegateListActivity) holder.listener).updateNavVisibility();
            }
        }
    }
}
