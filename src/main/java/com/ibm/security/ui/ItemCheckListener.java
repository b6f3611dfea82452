package com.ibm.security.ui;

import android.widget.CompoundButton;

/**
 * This class is used to handle item checked listener to select the approvals
 */
public final class ItemCheckListener implements CompoundButton.OnCheckedChangeListener
{
    public final ApprovalListAdapter owner;
    /**
     * Index into both owner.filteredList and owner.checked, so it is only valid while the filtered
     * list keeps its order.
     */
    public final int position;

    public ItemCheckListener( ApprovalListAdapter adapter, int position )
    {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged( CompoundButton compoundButton, boolean checked )
    {
        // Here, we are marking the checkbox status
        // and adding or removing the item from the checked items
        if( checked )
        {
            // checkedItems and the checked array must change together, so selection and checkbox
            // state stay in step.
            owner.checkedItems.add( owner.filteredList.get( position ) );
            owner.checked[ position ] = true;
        }
        else
        {
            owner.checked[ position ] = false;
            owner.checkedItems.remove( owner.filteredList.get( position ) );
        }
        // Called after every change so the listener sees the updated selection.
        owner.listener.onRefresh();
    }

}
