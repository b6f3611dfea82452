/*
 * Binds a list of accounts to checkable rows and keeps a selection that survives text filtering.
 * Items are SearchAccount objects in search mode or when the stored BaseUrl preference contains
 * "/igi/", and ISIMAccountModel objects otherwise. getView, the checked-change handler and
 * AccountFilter each pick the cast by that same test. A full copy of the list feeds the filter,
 * while a filtered copy drives getCount, getItem and getView. checkedStates holds one flag per
 * visible position, selectedAccounts holds the chosen items themselves, and each selection change
 * calls back into the listener, which must be an AccountListActivity.
 */
package com.ibm.security.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.ibm.security.identify.R;
import com.ibm.security.model.ISIMAccountModel;
import com.ibm.security.model.SearchAccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public final class AccountListAdapter extends ArrayAdapter

{

    public Context context;

    /**
     * One flag per position in filteredAccounts, sized once from the constructor's list; a filter
     * result never holds more items than allAccounts, so every visible position has a slot.
     */
    public boolean[] checkedStates;

    public AccountSelectionListener listener;

    /**
     * Chosen account objects in the order they were picked; being a set, an account added twice by
     * the row and checkbox handlers keeps one entry, with membership decided by the items' equals
     * and hashCode.
     */
    public LinkedHashSet selectedAccounts;

    /**
     * When true, rows show SearchAccount items with their change-password error text where other
     * modes show a user ID.
     */
    public boolean searchMode;

    /**
     * The list currently shown; getCount, getItem and every position index refer to it, and
     * publishResults refills it in place.
     */
    public ArrayList filteredAccounts;

    /**
     * Unfiltered copy that performFiltering searches, and returns as-is for an empty query.
     */
    public ArrayList allAccounts;

    public AccountFilter filter;

    /**
     * Both lists are separate copies of acclist, so refilling filteredAccounts leaves allAccounts
     * untouched; the superclass keeps acclist itself, but getCount and getItem are overridden to
     * read filteredAccounts.
     */
    public AccountListAdapter(Context context, List acclist, AccountSelectionListener listener, boolean searchMode) {

        super(context, R.layout.account_list_item, acclist);

        this.context = context;

        this.filteredAccounts = new ArrayList();

        this.filteredAccounts.addAll(acclist);

        this.allAccounts = new ArrayList();

        this.allAccounts.addAll(acclist);

        this.searchMode = searchMode;

        this.listener = listener;

        checkedStates = new boolean[acclist.size()];

        Arrays.fill(checkedStates, false);

        // Builds the AccountFilter now, so the filter field is set before anything uses it.
        getFilter();

        selectedAccounts = new LinkedHashSet();



    }



    /**
     * Clears the per-position flags and selectedAccounts. The listener must
     * be an AccountListActivity, or the cast throws ClassCastException.
     */
    public void resetSelection() {

        Arrays.fill(checkedStates, false);

        selectedAccounts.clear();

        notifyDataSetChanged();

        ((AccountListActivity) listener).updateNavigationVisibility();

    }



    @Override

    public int getCount() {

        // A null or empty filtered list both give 0, so the list shows no rows.
        return filteredAccounts != null && filteredAccounts.size() != 0 ? filteredAccounts.size() : 0;

    }



    @Override

    public Filter getFilter() {

        // Built once and reused, so every filter request goes through the same AccountFilter.
        if (filter == null)

            filter = new AccountFilter();

        return filter;

    }



    @Override

    public Object getItem(int position) {

        // Positions index filteredAccounts, so the same position maps to a different account after
        // the filter changes.
        return filteredAccounts.get(position);

    }



    @Override

    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        final Object obj = getItem(position);

        // A new row inflates the layout and caches its child views in a ViewHolder tag; a recycled
        // row reuses that holder and is rebound below.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.account_list_item, parent, false);

            holder.container = convertView.findViewById(R.id.acc_list_item_ll);

            holder.nameText = convertView.findViewById(R.id.acc_name);

            holder.statusText = convertView.findViewById(R.id.acc_status);

            holder.userNameText = convertView.findViewById(R.id.acc_usrname);

            holder.groupText = convertView.findViewById(R.id.acc_grp);

            holder.checkBox = convertView.findViewById(R.id.acc_chk);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        convertView.setFocusable(true);

        convertView.setClickable(true);

        // Both listeners are replaced on every bind, before setChecked below, so a recycled row's
        // checkbox change runs handlers holding this position rather than the one the view showed
        // before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // The flag flips first, then setting the checkbox fires the checked-change
                // handler, which sets the flag to the box's new state, so both end equal. Tapping
                // an unchecked row sets the flag true, checks the box and adds the account; the
                // handler's second add has no effect on the set.
                checkedStates[position] = !checkedStates[position];

                CheckBox checkBox = v.findViewById(R.id.acc_chk);

                if (!checkBox.isChecked()) {

                    checkBox.setChecked(true);

                    selectedAccounts.add(getItem(position));

                } else {

                    checkBox.setChecked(false);

                    selectedAccounts.remove(getItem(position));

                }

                ((AccountListActivity) listener).updateNavigationVisibility();

            }

        });

        // checkbox state change listener

        holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Holds the spoken selected or not-selected phrase, so screen readers hear the new
                // state as soon as it changes.
                String selectionState = null;

                if (isChecked) {

                    selectedAccounts.add(getItem(position));

                    checkedStates[position] = true;

                    selectionState = context.getString(R.string.selected_cd);

                } else {

                    selectedAccounts.remove(getItem(position));

                    checkedStates[position] = false;

                    selectionState = context.getString(R.string.not_selected_cd);

                }

                ((AccountListActivity) listener).updateNavigationVisibility();


                // The description is rebuilt here because getView sets it only at bind time. Each
                // branch casts obj to its mode's item type; an item of the other type throws
                // ClassCastException.
                if (searchMode) {

                    holder.container.setContentDescription(context.getString(R.string.checkbox_cd) + selectionState + context.getString(R.string.ACCOUNT_APPLICATION) + ((SearchAccount) obj).getAccountName() + context.getString(R.string.ACCOUNT_STATUS) + ((SearchAccount) obj).getAccStatus(context) + context.getString(R.string.USERID_ACC_USERID) + context.getString(R.string.reason_for_failure) + ((SearchAccount) obj).getErrorOnChangePass());



                } else {

                    // A BaseUrl containing "/igi/" in any case marks SearchAccount items that
                    // carry a user name and a password policy group.
                    if (AppUtils.getStringPref(context, "BaseUrl").toLowerCase().contains("/igi/")) {

                        holder.container.setContentDescription(context.getString(R.string.checkbox_cd) + selectionState + context.getString(R.string.ACCOUNT_APPLICATION) + ((SearchAccount) obj).getAccountName() + context.getString(R.string.ACCOUNT_STATUS) + ((SearchAccount) obj).getAccStatus(context) + context.getString(R.string.USERID_ACC_USERID)

                                +((SearchAccount) obj).getUserName() + context.getString(R.string.PASSWORD_GROUP) + ((SearchAccount) obj).getPwdPolicy_name());




                    } else {

                        holder.container.setContentDescription(context.getString(R.string.checkbox_cd) + selectionState + context.getString(R.string.ACCOUNT_APPLICATION) + ((ISIMAccountModel) obj).getEmbedded().getErService().getAttributes().getErservicename() + context.getString(R.string.ACCOUNT_STATUS) + ((ISIMAccountModel) obj).getAttributes().getAccStatus(context) + context.getString(R.string.USERID_ACC_USERID) + ((ISIMAccountModel) obj).getAttributes().getUid());

                    }

                }

            }

        });

        // set checked state and accessibility description based on whether item is checked or not

        holder.checkBox.setChecked(checkedStates[position]);

        holder.checkBox.setTag(position);

        String str;

        // Phrase for the state just applied; if a recycled checkbox differed, setChecked has
        // already run the new handler, which wrote the same value back.
        if (holder.checkBox.isChecked())

            str = context.getString(R.string.selected_cd);

        else

            str = context.getString(R.string.not_selected_cd);



        // Three row layouts: search mode puts the change-password error in the user-name field,
        // IGI mode fills all four text fields, and ISIM mode reads service name, status and UID
        // from the nested model.
        if (searchMode) {

            holder.container.setContentDescription(context.getString(R.string.checkbox_cd) + str + context.getString(R.string.ACCOUNT_APPLICATION) + ((SearchAccount) obj).getAccountName() + context.getString(R.string.ACCOUNT_STATUS) + ((SearchAccount) obj).getAccStatus(context) + context.getString(R.string.reason_for_failure) + ((SearchAccount) obj).getErrorOnChangePass());

            holder.nameText.setText(((SearchAccount) obj).getAccountName());

            holder.statusText.setText(((SearchAccount) obj).getAccStatus(context));

            holder.userNameText.setText(((SearchAccount) obj).getErrorOnChangePass());



        } else {

            if (AppUtils.getStringPref(context, "BaseUrl").toLowerCase().contains("/igi/")) {

                holder.container.setContentDescription(context.getString(R.string.checkbox_cd) + str + context.getString(R.string.ACCOUNT_APPLICATION) + ((SearchAccount) obj).getAccountName() + context.getString(R.string.ACCOUNT_STATUS) + ((SearchAccount) obj).getAccStatus(context) + context.getString(R.string.USERID_ACC_USERID)

                        +((SearchAccount) obj).getUserName() + context.getString(R.string.PASSWORD_GROUP) + ((SearchAccount) obj).getPwdPolicy_name());

                holder.nameText.setText(((SearchAccount) obj).getAccountName());

                holder.statusText.setText(((SearchAccount) obj).getAccStatus(context));

                holder.userNameText.setText(((SearchAccount) obj).getUserName());

                holder.groupText.setText(((SearchAccount) obj).getPwdPolicy_name());



            } else {

                holder.container.setContentDescription(context.getString(R.string.checkbox_cd) + str + context.getString(R.string.service_str_cd) + ((ISIMAccountModel) obj).getEmbedded().getErService().getAttributes().getErservicename() + context.getString(R.string.ACCOUNT_STATUS) + ((ISIMAccountModel) obj).getAttributes().getAccStatus(context) + context.getString(R.string.USERID_CONNECTIONPAGE) + ((ISIMAccountModel) obj).getAttributes().getUid());

                holder.nameText.setText(((ISIMAccountModel) obj).getEmbedded().getErService().getAttributes().getErservicename());

                holder.statusText.setText(((ISIMAccountModel) obj).getAttributes().getAccStatus(context));

                holder.userNameText.setText(((ISIMAccountModel) obj).getAttributes().getUid());
                
            }



        }

        return convertView;

    }





    public interface AccountSelectionListener {

    }



    public static final class ViewHolder {

        public CheckBox checkBox;

        public TextView statusText;

        public TextView nameText;

        public TextView userNameText;

        public TextView groupText;

        public LinearLayout container;

    }



    public final class AccountFilter extends Filter {



        @Override

        public Filter.FilterResults performFiltering(CharSequence constraint) {

            // Lowercased with the default locale, and each field below is lowercased before a
            // substring test, so matching ignores case: the query "Act" becomes "act" and matches
            // an account whose status is "Active".
            constraint = constraint.toString().toLowerCase(Locale.getDefault());

            // Android's Filter runs this method on a worker thread and publishResults on the UI
            // thread.
            Filter.FilterResults results = new Filter.FilterResults();

            ArrayList arrayList;

            // A non-empty query keeps every account for which any listed field contains it; null
            // names and empty statuses are skipped, not matched.
            if (constraint != null && constraint.length() > 0) {

                // Search mode and IGI servers list SearchAccount items, other servers list
                // ISIMAccountModel items

                if (searchMode || AppUtils.getStringPref(context, "BaseUrl").toLowerCase().contains("/igi/")) {

                    arrayList = new ArrayList();

                    for (int i = 0; i < allAccounts.size(); i++) {

                        // The cast requires every item in this mode to be a SearchAccount.
                        final SearchAccount account = (SearchAccount) allAccounts.get(i);

                        // Matches on account name, status, user name or password policy name.
                        if ((account.getAccountName() != null && account.getAccountName().toLowerCase(Locale.getDefault()).contains(constraint)) || (!TextUtils.isEmpty(account.getAccStatus(context))
                                && account.getAccStatus(context).toLowerCase().contains(constraint)

                        )|| ((account.getUserName() != null && account.getUserName().toLowerCase().contains(constraint)) || (account.getPwdPolicy_name() != null && account.getPwdPolicy_name().toLowerCase().contains(constraint)))) {

                            arrayList.add(account);

                        }

                    }

                    results.values = arrayList;

                    results.count = arrayList.size();



                } else {

                    arrayList = new ArrayList();

                    for (int i = 0; i < allAccounts.size(); i++) {

                        final ISIMAccountModel account = (ISIMAccountModel) allAccounts.get(i);

                        // ISIM items match on service name, status or UID.
                        if ((account.getEmbedded().getErService().getAttributes().getErservicename() != null && account.getEmbedded().getErService().getAttributes().getErservicename().toLowerCase().contains(constraint)) || (!TextUtils.isEmpty(account.getAttributes().getAccStatus(context))
                                && account.getAttributes().getAccStatus(context).toLowerCase().contains(constraint)) || (account.getAttributes().getUid() != null && account.getAttributes().getUid().toLowerCase().contains(constraint))

                        ) {



                            arrayList.add(account);

                        }

                    }

                    results.values = arrayList;

                    results.count = arrayList.size();

                }

            } else {

                // An empty query returns allAccounts itself; publishResults only copies from it,
                // so the master list stays unchanged.
                synchronized (this) {

                    arrayList = allAccounts;

                    results.values = arrayList;

                    results.count = arrayList.size();

                }

            }

            return results;

        }



        /*

         * (non-Javadoc)

         *

         * @see android.widget.Filter#publishResults(java.lang.CharSequence,

         * android.widget.Filter.FilterResults)

         */

        @Override

        public void publishResults(CharSequence constraint, Filter.FilterResults results) {

            // Cleared and refilled in place, so the adapter keeps the same list object.
            filteredAccounts.clear();

            filteredAccounts.addAll((List) results.values);

            // Rows move with the filter, so each position's flag follows the account now shown there.
            for (int i = 0; i < filteredAccounts.size(); i++) {
                // With accounts A, B and C, where A and C are selected, a query leaving only C
                // sets checkedStates[0] to true; slots past the filtered size keep old values but
                // belong to no shown row.
                checkedStates[i] = selectedAccounts.contains(filteredAccounts.get(i));
            }

            // Redraws rows so getView rebinds each checkbox from the rebuilt flags.
            notifyDataSetChanged();

        }

    }



}
