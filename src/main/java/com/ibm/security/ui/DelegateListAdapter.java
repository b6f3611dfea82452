/*
 * Shows DelegateData entries in a RecyclerView with single selection kept in one adapter-wide
 * index, selectedPosition. onCreateViewHolder inflates each row and builds a DelegateViewHolder
 * that holds the listener and a reference back to this adapter. onBindViewHolder fills the name
 * and code, sets the checkbox from selectedPosition, builds an accessibility description and
 * attaches a DelegateItemClickListener, which changes selectedPosition and asks for rows to
 * rebind. getSelectedItem turns the index back into the chosen item.
 */
package com.ibm.security.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ibm.security.identify.R;
import com.ibm.security.model.DelegateData;

import java.util.ArrayList;
import java.util.List;

public final class DelegateListAdapter extends RecyclerView.Adapter {
    /**
     * A copy of the constructor's list, so adding to or removing from the caller's list later does
     * not change the rows shown here.
     */
    public ArrayList items;
    public Context context;
    /**
     * Index into items of the one selected row, or -1 when no row is selected.
     */
    public int selectedPosition=-1;


    public interface DelegateSelectionListener{

    }

    public DelegateSelectionListener listener;

    public DelegateData getSelectedItem() {
        // Null when nothing is selected; otherwise the item at selectedPosition.
        return (-1 == selectedPosition) ? null : (DelegateData) items.get(selectedPosition);
    }

    public DelegateListAdapter(DelegateListActivity context, List items, DelegateListActivity listener) {
        this.context = context;
        this.items = new ArrayList();
        this.items.addAll(items);
        this.listener=listener;
    }


    public final class DelegateViewHolder extends RecyclerView.ViewHolder {


        public DelegateSelectionListener listener;
        public TextView nameView;
        public TextView codeView;
        public CheckBox checkBox;
        public DelegateListAdapter adapter;
        public DelegateViewHolder(View view, DelegateSelectionListener listener) {
            super(view);
            this.listener=listener;
            // The back reference lets DelegateItemClickListener change selectedPosition and notify
            // rows through the holder alone.
            adapter=DelegateListAdapter.this;
            nameView = view.findViewById(R.id.first_name);
            codeView = view.findViewById(R.id.code);
            checkBox = view.findViewById(R.id.del_chk);
        }

    }



    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        DelegateViewHolder delegateViewHolder = (DelegateViewHolder) holder;
        DelegateData item = (DelegateData) items.get(position);
        String contentDescText;
        String contentDesc;

        if (selectedPosition == -1)
            delegateViewHolder.checkBox.setChecked(false);

        else
            delegateViewHolder.checkBox.setChecked(selectedPosition == delegateViewHolder.getAdapterPosition());

        if (delegateViewHolder.checkBox.isChecked()) {
            contentDescText = context.getString(R.string.selected_cd);
        } else {
            contentDescText = context.getString(R.string.not_selected_cd);
        }
        contentDesc = context.getString(R.string.checkbox_cd) + contentDescText
                + context.getString(R.string.Delegator_first_name_cd) + item.getNamePersonDelegator()
                +context.getString(R.string.delegator_code_cd)+item.getCodePersonDelegator();
        holder.itemView.setContentDescription(contentDesc);
        delegateViewHolder.nameView.setText(item.getNamePersonDelegator());
        delegateViewHolder.codeView.setText(item.getCodePersonDelegator());

        holder.itemView.setOnClickListener(new DelegateItemClickListener(delegateViewHolder));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.deleagted_role_list_item, parent, false);
        return new DelegateViewHolder(view, listener);
    }

}
