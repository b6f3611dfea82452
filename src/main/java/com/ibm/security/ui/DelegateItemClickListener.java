package com.ibm.security.ui;

import android.view.View;

/**
 * Toggles single selection. Clicking the checked row clears the selection. Clicking another row
 * selects it and refreshes the previously selected row.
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
            holder.adapter.notifyItemChanged(-1);
            holder.adapter.selectedPosition = -1;
            ((DelegateListActivity) holder.listener).updateNavVisibility();
        } else {
            holder.checkBox.setChecked(true);
            if (holder.adapter.selectedPosition != holder.getAdapterPosition()) {
                // The rebind runs after this handler returns, so it sees the updated
                // selectedPosition and unchecks the old row.
                holder.adapter.notifyItemChanged(holder.adapter.selectedPosition);
                holder.adapter.selectedPosition = holder.getAdapterPosition();
                ((DelegateListActivity) holder.listener).updateNavVisibility();
            }
        }
    }
}
