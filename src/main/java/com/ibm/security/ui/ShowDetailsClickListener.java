/*
 * Opens a detail dialog for one approval item when its row is tapped. It first dismisses the
 * adapter's visible dialog, then passes the item as the "approvalObj" argument. The item must be
 * Serializable, and the adapter's context must be a FragmentActivity.
 */
package com.ibm.security.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;

public final class ShowDetailsClickListener implements View.OnClickListener {
    public final ApprovalListAdapter.ApprovalViewHolder holder;
    public final Object item;

    public ShowDetailsClickListener(ApprovalListAdapter.ApprovalViewHolder holder, Object item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        if (holder.adapter.dialog != null && holder.adapter.dialog.isVisible()) {
            holder.adapter.dialog.dismiss();
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("approvalObj", (Serializable) item);
        ApprovalDetailFragment fragment = new ApprovalDetailFragment();
        fragment.setArguments(bundle);
        // Stored on the adapter so that the next tap can find this dialog and dismiss it.
        holder.adapter.dialog = fragment;

        holder.adapter.dialog.show(((FragmentActivity) holder.adapter.context).getSupportFragmentManager(), "Dialog");
    }
}
