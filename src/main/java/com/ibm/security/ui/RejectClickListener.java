package com.ibm.security.ui;

import android.view.View;

import com.ibm.security.request.RequestTags;

/**
 * Rejects through the adapter's shared pendingItems.
 */
public final class RejectClickListener implements View.OnClickListener {
    public final ApprovalListAdapter.ApprovalViewHolder holder;
    public final Object item;

    public RejectClickListener(ApprovalListAdapter.ApprovalViewHolder holder, Object item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        // add this item to pendingItems, on which the reject action takes place
        holder.adapter.pendingItems.clear();
        holder.adapter.pendingItems.add(item);
        // The listener gets the pending set, which now holds this row's item only.
        holder.adapter.listener.onAction(RequestTags.REJECT, holder.adapter.pendingItems);
    }
}
