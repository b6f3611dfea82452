/*
 * Shows a separate empty-state view in place of the list whenever the adapter is missing or has no
 * items. setAdapter moves one shared data observer from the old adapter to the new one, and that
 * observer recomputes visibility after full changes, inserts and removes. setAdapter and
 * setEmptyView also recompute at once, so they can be called in either order.
 */
package com.ibm.security.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

    public View emptyView;
    /**
     * Only change, insert and remove callbacks are overridden; item range changes and moves keep
     * the item count as it is, so they cannot flip the empty state.
     */
    public final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public final void onChanged() {
            super.onChanged();
            updateEmptyView();
        }

        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }
    };

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void updateEmptyView() {
        final View emptyView = this.emptyView;
        // With no empty view set, the list's own visibility is left untouched.
        if (emptyView != null) {
            // The two views are always opposite: a null adapter or 0 items gives empty view
            // VISIBLE and list GONE; 3 items gives empty view GONE and list VISIBLE.
            emptyView.setVisibility(this.getAdapter() != null && this.getAdapter().getItemCount() != 0 ? View.GONE : View.VISIBLE);
            this.setVisibility(getAdapter() != null && this.getAdapter().getItemCount() != 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setAdapter(final RecyclerView.Adapter newAdapter) {
        // Captured before super.setAdapter replaces it, so the observer is removed from the
        // adapter it was actually registered on.
        final RecyclerView.Adapter oldAdapter = this.getAdapter();
        super.setAdapter(newAdapter);
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(this.dataObserver);
        }
        if (newAdapter != null) {
            newAdapter.registerAdapterDataObserver(this.dataObserver);
        }
        // Recomputed so a null or empty new adapter shows the empty view immediately.
        updateEmptyView();
    }

    public void setEmptyView(final View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }
}
