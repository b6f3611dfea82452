package com.ibm.security.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import com.ibm.security.identify.R;
import com.ibm.security.model.ToDoModel;
import com.ibm.security.model.WorkFlowActivity;
import com.ibm.security.request.RequestTags;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Implements Filterable through one lazily made ApprovalFilter, so every getFilter caller shares
 * the same filter and its inner access to this adapter's lists.
 */
public final class ApprovalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    // Adapter data
    public List originalList;
    /**
     * filteredList is the only list rows are bound from. originalList is the caller's own list
     * reference, not a copy, so changes made to it appear only after the next filter, selectTab or
     * resetFilteredList call.
     */
    public ArrayList filteredList;

    // Fragments & listeners
    public ApprovalFilter filter;
    /**
     * Holds the detail dialog shown most recently, so that ShowDetailsClickListener can dismiss a
     * visible one before opening the next.
     */
    public ApprovalDetailFragment dialog;
    /**
     * Receives the row actions; the approve, reject and redirect buttons all report through
     * onAction.
     */
    public ApprovalActionListener listener;
    /**
     * Chooses the second field each "/igi/" row shows: 0 shows the due date and time, 1 the
     * priority, 2 the status, and any other value falls back to the due-date layout.
     */
    public int tabIndex = 0;
    /**
     * Sized from the constructor's list and again to each new filteredList, and read by adapter
     * position only in the non-IGI branch. ItemCheckListener keeps it in step with checkedItems.
     */
    public boolean[] checked;
    /**
     * Replaced by the parent view's context in onCreateViewHolder, so later string and preference
     * lookups use the RecyclerView's context.
     */
    public Context context;

    /**
     * Seeded in the constructor with one false entry per starting position.
     */
    public SparseBooleanArray checkedStates = new SparseBooleanArray();
    /**
     * checkedItems holds the checked items themselves in the order they were checked. pendingItems
     * is the set handed to listener.onAction. Each row button empties it and adds its row, and the listener
     * receives this same set instance.
     */
    public LinkedHashSet checkedItems;
    public LinkedHashSet pendingItems;

    /**
     * Starts with every item visible and nothing checked. For example, a 3-item list gives a
     * 3-element filteredList, checked = [false, false, false] and checkedStates keys 0, 1, 2.
     */
    public ApprovalListAdapter(Context context, List list, ApprovalActionListener listener) {
        this.context = context;
        this.filteredList = new ArrayList();
        filteredList.addAll(list);
        this.originalList = list;
        this.listener = listener;
        checked = new boolean[list.size()];
        Arrays.fill(checked, false);
        // The return value is ignored; the call only ensures the filter field is set before any
        // caller asks for it.
        getFilter();
        this.checkedItems = new LinkedHashSet<>();
        this.pendingItems = new LinkedHashSet<>();
        for (int i = 0; i < filteredList.size(); i++) {
            checkedStates.append(i, false);
        }
    }

    /**
     * Callbacks from the rows to the screen that owns the list. onAction receives the adapter's
     * pendingItems set itself.
     */
    public interface ApprovalActionListener {
        void onDetails(WorkFlowActivity flowModel);

        void onAction(RequestTags tags, LinkedHashSet items);

        void onRefresh();
    }

    /**
     * Switching tabs drops any active text filter, because filteredList is rebuilt as a new copy
     * of originalList. Arrays.copyOf keeps flags by index and pads with false. For example,
     * checked [true, false] grown to 4 items becomes [true, false, false, false].
     */
    public final void selectTab(int position) {
        tabIndex = position;
        this.filteredList = new ArrayList();
        filteredList.addAll(this.originalList);
        checked = Arrays.copyOf(checked, filteredList.size());
        notifyDataSetChanged();
    }

    /**
     * Does the same as selectTab but refills the existing filteredList instance and leaves
     * tabIndex unchanged.
     */
    public final void resetFilteredList() {
        filteredList.clear();
        filteredList.addAll(this.originalList);
        checked = Arrays.copyOf(checked, filteredList.size());
        notifyDataSetChanged();
    }

    @Override
    public final Filter getFilter() {
        if (filter == null) {
            filter = new ApprovalFilter();
        }
        return filter;
    }

    /**
     * Filters originalList by a text pattern, matching many item fields, then swaps the matches
     * into filteredList.
     */
    public final class ApprovalFilter extends Filter {
        @Override
        public final FilterResults performFiltering(CharSequence charSequence) {
            final String filterPattern = charSequence.toString().toLowerCase(Locale.getDefault());
            final FilterResults results = new FilterResults();

            // search content in respective fields
            if (filterPattern.isEmpty()) {
                synchronized (this) {
                    results.values = originalList;
                    results.count = originalList.size();
                }
            } else {
                // IGI filtering
                if (AppUtils.getStringPref(context, "BaseUrl").toLowerCase().contains("/igi/")) {
                    ArrayList<WorkFlowActivity> subArray = new ArrayList<>();

                    int size = originalList.size();
                    for (int i = 0; i < size; i++) {
                        WorkFlowActivity item = (WorkFlowActivity) originalList.get(i);

                        String beneficiaryEmail = !TextUtils.isEmpty(item.getBeneficiary_emails()) ? item.getBeneficiary_emails() : "";
                        // An item is kept if any field contains the pattern. Ids are compared
                        // without lowercasing. For example, "lee" matches a surname of "Lee", "ann
                        // lee" matches the joined name "Ann Lee", and "[x1]" matches the bracketed
                        // code "x1". Index 0 and index 1 of getDuedate are the date and time
                        // strings that the rows display.
                        if (beneficiaryEmail.toLowerCase(Locale.getDefault()).contains(filterPattern)
                                || (!TextUtils.isEmpty(AppUtils.getActionTypeText(context, item.getReqtype()))
                                && AppUtils.getActionTypeText(context, item.getReqtype()).toLowerCase(Locale.getDefault()).contains(filterPattern))
                                || (!TextUtils.isEmpty(AppUtils.getStatusText(context, item.getRequestStatus()))
                                && AppUtils.getStatusText(context, item.getRequestStatus()).toLowerCase(Locale.getDefault()).contains(filterPattern))
                                || (!TextUtils.isEmpty(AppUtils.getPriorityText(context, item.getWorkflowPriority()))
                                && AppUtils.getPriorityText(context, item.getWorkflowPriority()).toLowerCase(Locale.getDefault()).contains(filterPattern))
                                || item.getId().contains(filterPattern) || item.getParentRequestId().contains(filterPattern) || (!TextUtils.isEmpty(item.getBeneficiaryName()) && item.getBeneficiaryName().toLowerCase(Locale.getDefault()).contains(filterPattern))
                                || (!TextUtils.isEmpty(item.getBeneficiarySurname()) && item.getBeneficiarySurname().toLowerCase(Locale.getDefault()).contains(filterPattern))
                                || (!TextUtils.isEmpty(item.getApplicantName()) && item.getApplicantName().toLowerCase(Locale.getDefault()).contains(filterPattern))
                                || (!TextUtils.isEmpty(item.getApplicantSurname()) && item.getApplicantSurname().toLowerCase(Locale.getDefault()).contains(filterPattern))
                                || (!TextUtils.isEmpty(item.getApplicantName() + " " + item.getApplicantSurname()) && (item.getApplicantName() + " " + item.getApplicantSurname()).toLowerCase(Locale.getDefault()).contains(filterPattern))
                                || (!TextUtils.isEmpty(item.getBeneficiaryName() + " " + item.getBeneficiarySurname()) && (item.getBeneficiaryName() + " " + item.getBeneficiarySurname()).toLowerCase(Locale.getDefault()).contains(filterPattern))
                                || Integer.toString(item.getApplicantId()).contains(filterPattern)
                                || item.getApplicantCode().toLowerCase().contains(filterPattern)
                                || ("[" + item.getApplicantCode() + "]").toLowerCase().contains(filterPattern)
                                || Integer.toString(item.getBeneficiaryId()).contains(filterPattern)
                                || ("[" + item.getBeneficiaryCode() + "]").toLowerCase().contains(filterPattern) || item.getBeneficiaryCode().toLowerCase().contains(filterPattern)
                                || item.getDuedate(context.getResources().getConfiguration().locale)[0].toLowerCase().contains(filterPattern)
                                || item.getDuedate(context.getResources().getConfiguration().locale)[1].toLowerCase().contains(filterPattern)) {
                            // Matches keep their order from originalList.
                            subArray.add(item);
                        }
                    }
                    results.values = subArray;
                    results.count = subArray.size();
                    // ISIM filtering
                } else {
                    // The non-"/igi/" search checks only the email, the name attribute, the
                    // requestee name and the two due-date parts. The else-if chain adds each item
                    // at most once.
                    ArrayList<ToDoModel> subArray = new ArrayList<>();

                    int size = originalList.size();
                    for (int i = 0; i < size; i++) {
                        ToDoModel item = (ToDoModel) originalList.get(i);

                        String email = !TextUtils.isEmpty(item.getAttributes().getEmailID()) ? item.getAttributes().getEmailID() : "";

                        if (email.toLowerCase(Locale.getDefault()).contains(filterPattern))
                            subArray.add(item);

                        else if (item.getAttributes().getName().toLowerCase().contains(filterPattern))
                            subArray.add(item);

                        else if (item.getAttributes().getRequesteeName().toLowerCase().contains(filterPattern))
                            subArray.add(item);

                        else if (item.getDuedate(context.getResources().getConfiguration().locale)[0].toLowerCase().contains(filterPattern))
                            subArray.add(item);

                        else if (item.getDuedate(context.getResources().getConfiguration().locale)[1].toLowerCase().contains(filterPattern))
                            subArray.add(item);
                    }
                    results.values = subArray;
                    results.count = subArray.size();
                }
            }
            // count always equals the size of the returned list, and publishResults relies only on
            // values.
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void publishResults(CharSequence constraint, FilterResults results) {
            filteredList.clear();
            filteredList.addAll((List) results.values);
            checked = Arrays.copyOf(checked, filteredList.size());
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        // Returns 0 for a null or empty list rather than failing.
        return (filteredList == null || filteredList.size() == 0) ? 0 : filteredList.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.approval_list_item_new, parent, false);
        return new ApprovalViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ApprovalViewHolder viewHolder = (ApprovalViewHolder) holder;
        // Keeps this holder out of RecyclerView's recycling pool; each bind still sets its
        // listeners again.
        viewHolder.setIsRecyclable(false);

        final Object item = filteredList.get(position);

        // listeners for buttons
        viewHolder.frontLayout.setOnClickListener(new ShowDetailsClickListener(viewHolder, item));
        viewHolder.approveButton.setOnClickListener(new ApproveClickListener(viewHolder, item));
        viewHolder.rejectButton.setOnClickListener(new RejectClickListener(viewHolder, item));
        //(IGI only) set up redirect listener
        if (viewHolder.redirectButton.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(((WorkFlowActivity) item).getRedirectUserid())) {
                viewHolder.redirectButton.setImageResource(R.drawable.redirect_icon_white);
                viewHolder.redirectButton.setContentDescription(viewHolder.adapter.context.getString(R.string.APPROVALLISTING_FOOTER_LBL4));
            } else {
                viewHolder.redirectButton.setImageResource(R.drawable.sendback_white);
                viewHolder.redirectButton.setContentDescription(viewHolder.adapter.context.getString(R.string.APPROVALLISTING_FOOTER_LBL5));
            }
            viewHolder.redirectButton.setOnClickListener(new RedirectClickListener(viewHolder, item));
        }

        // define checkbox behaviour
        viewHolder.checkBox.setTag(position);
        viewHolder.checkBox.setOnCheckedChangeListener(new ItemCheckListener(this, position));

        // fill in details
        Locale currentLocale = context.getResources().getConfiguration().getLocales().get(0);
        if (AppUtils.getStringPref(context, "BaseUrl").toLowerCase().contains("/igi/")) {
            // For "/igi/" rows the checkbox reflects whether checkedItems contains the item, so a
            // checked item stays checked when filtering or a tab change moves it to another
            // position.
            viewHolder.checkBox.setChecked(checkedItems.contains(item));
            String requesteeName = "";
            // Surname comes first for these languages only when the default locale has a country
            // part. "ja_JP" matches, but a bare "ja" does not. Each non-empty name part keeps a
            // trailing space, so "Ann" and "Lee" with code "x1" become "Ann Lee [x1]".
            if (Locale.getDefault().toString().contains("ja_") | Locale.getDefault().toString().contains("ko_") | Locale.getDefault().toString().contains("zh_") | Locale.getDefault().toString().contains("hu_")) {
                // fill result of Surname + Firstname
                requesteeName = (!TextUtils.isEmpty(((WorkFlowActivity) item).getBeneficiarySurname()) ? ((WorkFlowActivity) item).getBeneficiarySurname() + " " : "") + (!TextUtils.isEmpty(((WorkFlowActivity) item).getBeneficiaryName()) ? ((WorkFlowActivity) item).getBeneficiaryName() + " " : "");
            } else {
                // fill result of Firstname + Surname
                requesteeName = (!TextUtils.isEmpty(((WorkFlowActivity) item).getBeneficiaryName()) ? ((WorkFlowActivity) item).getBeneficiaryName() + " " : "") + (!TextUtils.isEmpty(((WorkFlowActivity) item).getBeneficiarySurname()) ? ((WorkFlowActivity) item).getBeneficiarySurname() + " " : "");
            }
            // With an empty first name and surname, only the code is shown, for example "[x1]".
            viewHolder.requesteeText.setText(requesteeName + "[" + ((WorkFlowActivity) item).getBeneficiaryCode() + "]");

            // show details based on filtering
            switch (tabIndex) {
                case 0: // sorted by deadline
                    // content description for accessibility
                    viewHolder.checkBox.setContentDescription(context.getString(R.string.APPROVALLIST_TAB1) + ((WorkFlowActivity) item).getDuedate(currentLocale)[0] + " " + ((WorkFlowActivity) item).getDuedate(context.getResources().getConfiguration().locale)[1] + context.getString(R.string.BENEFICIARY_name_cd) + requesteeName);
                    viewHolder.frontLayout.setContentDescription(context.getString(R.string.APPROVALLIST_TAB1) + ((WorkFlowActivity) item).getDuedate(currentLocale)[0] + " " + ((WorkFlowActivity) item).getDuedate(context.getResources().getConfiguration().locale)[1] + context.getString(R.string.BENEFICIARY_name_cd) + requesteeName + "[" + ((WorkFlowActivity) item).getBeneficiaryCode() + "]" + context.getString(R.string.request_type_cd) + AppUtils.getActionTypeText(context, ((WorkFlowActivity) item).getReqtype()));

                    // display row values
                    viewHolder.typeText.setText(AppUtils.getActionTypeText(context, ((WorkFlowActivity) item).getReqtype()));
                    // The date gets a trailing comma because the time is shown in its own view
                    // next to it.
                    viewHolder.dateText.setText(((WorkFlowActivity) item).getDuedate(currentLocale)[0] + ",");
                    viewHolder.timeText.setVisibility(View.VISIBLE);
                    viewHolder.timeText.setText(((WorkFlowActivity) item).getDuedate(context.getResources().getConfiguration().locale)[1]);
                    break;
                case 1: // sorted by priority
                    // content description for accessibility
                    viewHolder.checkBox.setContentDescription(context.getString(R.string.APPROVALLIST_TAB2) + AppUtils.getPriorityText(context, ((WorkFlowActivity) item).getWorkflowPriority()) + context.getString(R.string.BENEFICIARY_name_cd) + requesteeName);
                    viewHolder.frontLayout.setContentDescription(context.getString(R.string.APPROVALLIST_TAB2) + AppUtils.getPriorityText(context, ((WorkFlowActivity) item).getWorkflowPriority()) + context.getString(R.string.BENEFICIARY_name_cd) + requesteeName + "[" + ((WorkFlowActivity) item).getBeneficiaryCode() + "]" + context.getString(R.string.request_type_cd) + AppUtils.getActionTypeText(context, ((WorkFlowActivity) item).getReqtype()));

                    // display row values
                    viewHolder.typeText.setText(AppUtils.getActionTypeText(context, ((WorkFlowActivity) item).getReqtype()));
                    viewHolder.dateText.setText(AppUtils.getPriorityText(context, ((WorkFlowActivity) item).getWorkflowPriority()));

                    // hide right TextView
                    viewHolder.timeText.setVisibility(View.GONE);
                    break;
                case 2: // sorted by status
                    // content description for accessibility
                    viewHolder.checkBox.setContentDescription(context.getString(R.string.APPROVALLIST_TAB3) + AppUtils.getStatusText(context, ((WorkFlowActivity) item).getRequestStatus()) + context.getString(R.string.BENEFICIARY_name_cd) + requesteeName);
                    viewHolder.frontLayout.setContentDescription(context.getString(R.string.APPROVALLIST_TAB3) + AppUtils.getStatusText(context, ((WorkFlowActivity) item).getRequestStatus()) + context.getString(R.string.BENEFICIARY_name_cd) + requesteeName + "[" + ((WorkFlowActivity) item).getBeneficiaryCode() + "]" + context.getString(R.string.request_type_cd) + AppUtils.getActionTypeText(context, ((WorkFlowActivity) item).getReqtype()));

                    // display row values
                    viewHolder.typeText.setText(AppUtils.getActionTypeText(context, ((WorkFlowActivity) item).getReqtype()));
                    viewHolder.dateText.setText(AppUtils.getStatusText(context, ((WorkFlowActivity) item).getRequestStatus()));

                    // hide right TextView
                    viewHolder.timeText.setVisibility(View.GONE);
                    break;
                default: // fall back to first tab
                    // content description for accessibility
                    viewHolder.checkBox.setContentDescription(context.getString(R.string.APPROVALLIST_TAB1) + ((WorkFlowActivity) item).getDuedate(currentLocale)[0] + "," + ((WorkFlowActivity) item).getDuedate(context.getResources().getConfiguration().locale)[1] + context.getString(R.string.BENEFICIARY_name_cd) + requesteeName);
                    viewHolder.frontLayout.setContentDescription(context.getString(R.string.APPROVALLIST_TAB1) + ((WorkFlowActivity) item).getDuedate(currentLocale)[0] + "," + ((WorkFlowActivity) item).getDuedate(context.getResources().getConfiguration().locale)[1] + context.getString(R.string.BENEFICIARY_name_cd) + requesteeName + "[" + ((WorkFlowActivity) item).getBeneficiaryCode() + "]" + context.getString(R.string.request_type_cd) + AppUtils.getActionTypeText(context, ((WorkFlowActivity) item).getReqtype()));

                    // display row values
                    viewHolder.typeText.setText(AppUtils.getActionTypeText(context, ((WorkFlowActivity) item).getReqtype()));
                    viewHolder.dateText.setText(((WorkFlowActivity) item).getDuedate(currentLocale)[0]);
                    viewHolder.timeText.setText(((WorkFlowActivity) item).getDuedate(currentLocale)[1]);
                    break;
            }
        } else {
            viewHolder.checkBox.setChecked(checked[position]);

            viewHolder.requesteeText.setText(((ToDoModel) item).getAttributes().getRequesteeName());
            viewHolder.typeText.setText(((ToDoModel) item).getAttributes().getName());
            viewHolder.dateText.setText(((ToDoModel) item).getDuedate(currentLocale)[0]);
            viewHolder.timeText.setText(((ToDoModel) item).getDuedate(currentLocale)[1]);
            // content description for accessibility
            viewHolder.checkBox.setContentDescription(context.getString(R.string.APPROVALLIST_TAB1) + ((ToDoModel) item).getDuedate(currentLocale)[0] + " " + ((ToDoModel) item).getDuedate(currentLocale)[1] + context.getString(R.string.BENEFICIARY_name_cd) + viewHolder.requesteeText.getText());
            viewHolder.frontLayout.setContentDescription(context.getString(R.string.APPROVALLIST_TAB1) + ((ToDoModel) item).getDuedate(currentLocale)[0] + " " + ((ToDoModel) item).getDuedate(currentLocale)[1] + context.getString(R.string.BENEFICIARY_name_cd) + viewHolder.requesteeText.getText() + context.getString(R.string.request_type_cd) + viewHolder.typeText.getText());
        }
    }

    /**
     * Holds a row's views and a reference to its adapter, which the click listeners use to reach
     * pendingItems, listener, dialog and context.
     */
    public final class ApprovalViewHolder extends RecyclerView.ViewHolder {
        public final ApprovalListAdapter adapter;

        public TextView requesteeText;
        public TextView typeText;
        public TextView dateText;
        public TextView timeText;
        public CheckBox checkBox;

        public ImageButton approveButton;
        public ImageButton rejectButton;
        public ImageButton redirectButton;

        // whole front view
        public View frontLayout;

        public ApprovalViewHolder(View itemView) {
            super(itemView);
            adapter = ApprovalListAdapter.this;

            requesteeText = itemView.findViewById(R.id.app_requestee);
            typeText = itemView.findViewById(R.id.app_type);
            dateText = itemView.findViewById(R.id.app_date);
            timeText = itemView.findViewById(R.id.app_time);
            checkBox = itemView.findViewById(R.id.app_chk);

            approveButton = itemView.findViewById(R.id.quick_approve_button);
            rejectButton = itemView.findViewById(R.id.quick_reject_button);
            redirectButton = itemView.findViewById(R.id.quick_redirect_button);
            // show redirect button if IGI server
            if (AppUtils.getStringPref(context, "BaseUrl").toLowerCase().contains("/igi/")) {
                redirectButton.setVisibility(View.VISIBLE);
            } else {
                redirectButton.setVisibility(View.GONE);
            }

            frontLayout = itemView.findViewById(R.id.front_layout);
        }
    }
}
