package com.ibm.security.ui;

import android.text.TextUtils;
import android.view.View;

import com.ibm.security.model.WorkFlowActivity;
import com.ibm.security.request.RequestTags;

/**
 * Redirects or sends back one row's item.
 */
public final class RedirectClickListener implements View.OnClickListener {
    public final ApprovalListAdapter.ApprovalViewHolder holder;
    public final Object item;

    public RedirectClickListener(ApprovalListAdapter.ApprovalViewHolder holder, Object item) {
        this.holder = holder;
        this.item = item;
    }

    /**
     * item must be a WorkFlowActivity. The button is shown only for IGI servers.
     */
    @Override
    public final void onClick(View view) {
        // add this item to pendingItems, on which the redirect action takes place
        holder.adapter.pendingItems.clear();
        holder.adapter.pendingItems.add(item);
        // either send it back or redirect depending on previous user information
        if (TextUtils.isEmpty(((WorkFlowActivity) item).getRedirectUserid())) {
            holder.adapter.listener.onAction(RequestTags.REDIRECT, holder.adapter.pendingItems);
        } else {
            holder.adapter.listener.onAction(RequestTags.SENDBACK, holder.adapter.pendingItems);
        }
    }
}
