/*
 * Lists RedirectUserDetails entries in an ArrayAdapter with a text filter and single radio
 * selection. The constructor copies the users into originalList, which the filter searches, and
 * filteredList, which getCount, getItem and getView read and which RedirectUserFilter refills on
 * each pass. A row click stores the user in selectedUser and its index in selectedPosition,
 * redraws all rows and asks RedirectActivity to scroll to the choice. getView checks the row
 * holding selectedUser, builds its accessibility text and uses getFullName, which orders name
 * parts by the default locale.
 */
package com.ibm.security.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ibm.security.identify.R;
import com.ibm.security.model.RedirectUserDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public final class RedirectUserAdapter extends ArrayAdapter implements View.OnClickListener {
    public Context context;
    /**
     * Full user set, filled only in the constructor; every filter pass searches it.
     */
    public ArrayList originalList;
    /**
     * The rows shown: getCount, getItem and getView read it, and publishResults replaces its
     * contents.
     */
    public ArrayList filteredList;
    /**
     * This is a filtered-list index. After the filter changes, it points at the same index, not
     * the same user. selectedUser keeps the user itself, and getView checks that user's row while
     * this is not -1.
     */
    public int selectedPosition = -1;
    public RedirectSelectionListener listener;

    public interface RedirectSelectionListener{

    }

    /**
     * getView compares it by reference, so it must be one of the objects held in the lists.
     */
    public RedirectUserDetails selectedUser;


    /**
     * Holds one row's subviews so getView finds them once and reuses them through the row's tag.
     */
    public static final class RedirectUserViewHolder {
        public TextView nameText;
        public TextView fullNameText;
        public TextView typeText;
        public RadioButton radioButton;
    }

    public RedirectUserAdapter(Context context, List<RedirectUserDetails> users, RedirectSelectionListener listener) {
        super(context, R.layout.redirect_list_item, users);
        this.context = context;
        this.originalList = new ArrayList<>();
        this.originalList.addAll(users);
        this.listener=listener;
        this.filteredList = new ArrayList<>();
        this.filteredList.addAll(users);
    }

    @Override
    public int getCount() {
        // A null or an empty filtered list both count as 0 rows.
        if (filteredList == null || filteredList.size() == 0)
            return 0;
        else
            return filteredList.size();
    }


    @Override
    public Filter getFilter() {
        // Created on first use and reused, so every call returns the same filter.
        if (filter == null)
            filter = new RedirectUserFilter();
        return filter;
    }

    public RedirectUserFilter filter;
    public final class RedirectUserFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased once and each field below is lowercased too, so matching
            // ignores case: "Tan" becomes "tan" and matches surname "Tanaka".
            constraint = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults result = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                ArrayList filterList = new ArrayList<RedirectUserDetails>();
                for (int i = 0; i < originalList.size(); i++) {
                    RedirectUserDetails details = (RedirectUserDetails) originalList.get(i);
                    // A substring match on username, surname, given name or person type. A user
                    // without a person type is matched on the other three.
                    if (details.getUsrName().toLowerCase().contains(constraint)
                            || details.getGivenName().getSurname().toLowerCase().contains(constraint)
                            || details.getGivenName().getName().toLowerCase().contains(constraint)
                            || (!TextUtils.isEmpty(details.getDetails().getPersonType()) && details.getDetails().getPersonType().toLowerCase().contains(constraint))) {
                        filterList.add(details);
                    }
                }
                result.count = filterList.size();
                result.values = filterList;
            } else {
                // An empty query returns originalList itself, not a copy; publishResults copies it
                // into filteredList, so every user shows again.
                synchronized (this) {
                    result.values = originalList;
                    result.count = originalList.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread, so filteredList is changed only there, before
            // notifyDataSetChanged redraws the rows.
            filteredList.clear();
            filteredList.addAll((List) results.values);
            notifyDataSetChanged();
        }
    }


    /**
     * The position indexes filteredList, so the same index can be a different user after
     * filtering.
     */
    public Object getItem(int position) {
        return filteredList.get(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        RedirectUserViewHolder viewHolder;
        String contentDesc;
        String contentDescText;
        final RedirectUserDetails user = (RedirectUserDetails) getItem(position);
        // A new row is inflated and its subviews found once; a reused row reads them back from its
        // tag.
        if (convertView == null) {
            viewHolder = new RedirectUserViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.redirect_list_item, parent, false);
            viewHolder.nameText = convertView.findViewById(R.id.redirect_usr_name);
            viewHolder.fullNameText = convertView.findViewById(R.id.user_full_name);
            viewHolder.typeText = convertView.findViewById(R.id.usrType);
            viewHolder.radioButton = convertView.findViewById(R.id.radio_chk);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (RedirectUserViewHolder) convertView.getTag();
        }

        convertView.setFocusable(true);
        convertView.setClickable(true);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener keeps this row's position from binding time, and getItem reads
                // filteredList when the click happens.
                selectedUser = (RedirectUserDetails) getItem(position);
                RedirectUserAdapter.this.selectedPosition = position;
                // Redrawing every row unchecks the row picked before and checks this one.
                RedirectUserAdapter.this.notifyDataSetChanged();
                ((RedirectActivity)listener).scrollToSelected();
                String contentDescText = context.getString(R.string.radio_cd);
                String status = context.getString(R.string.selected_cd);
                String userName = context.getString(R.string.USERNAME_LBL) + user.getUsrName();
                String fullName = context.getString(R.string.full_name_cd) + getFullName(user);
                String personType = context.getString(R.string.person_type_cd) + user.getDetails().getPersonType();
                String contentDesc = contentDescText + status + userName + fullName + personType;
                // Gives the clicked row a selected description at once, with the parts in the same
                // order getView uses.
                v.setContentDescription(contentDesc);
            }
        });

        // The radio state is set on every call because views are reused. Only the selected user's
        // row is checked, wherever the filter has moved it.
        viewHolder.radioButton.setChecked(selectedPosition != -1 && user == selectedUser);
        // The tag keeps the row position, which onClick at the end reads back to find the user.
        viewHolder.radioButton.setTag(position);
        viewHolder.nameText.setText(user.getUsrName());
        String fullName=getFullName(user);
        viewHolder.fullNameText.setText(fullName);

        // The two descriptions differ only in the selected or not-selected text, which follows the
        // radio state just set.
        if (viewHolder.radioButton.isChecked()) {
            contentDescText = context.getString(R.string.radio_cd);
            contentDesc = contentDescText + context.getString(R.string.selected_cd)
                            + context.getString(R.string.USERNAME_LBL) + user.getUsrName()
                            + context.getString(R.string.full_name_cd) + fullName
                            + context.getString(R.string.person_type_cd) + user.getDetails().getPersonType();
        } else {
            contentDescText = context.getString(R.string.radio_cd);
            contentDesc = contentDescText + context.getString(R.string.not_selected_cd)
                            + context.getString(R.string.USERNAME_LBL) + user.getUsrName()
                            + context.getString(R.string.full_name_cd) + fullName
                            + context.getString(R.string.person_type_cd) + user.getDetails().getPersonType();
            }
        convertView.setContentDescription(contentDesc);

        // An empty or null person type hides the label; the other branch sets it visible again
        // because a reused row may have been hidden.
        if(TextUtils.isEmpty(user.getDetails().getPersonType())) {
            viewHolder.typeText.setVisibility(View.GONE);
        }
        else {
            viewHolder.typeText.setVisibility(View.VISIBLE);
            viewHolder.typeText.setText(user.getDetails().getPersonType());
        }
        return convertView;
    }

    /**
     * Worked example with surname "Tanaka" and name "Yuki": surname-first gives "Tanaka Yuki ",
     * and otherwise "Yuki Tanaka ", with a trailing space. An empty part is left out, so "Tanaka"
     * alone gives "Tanaka ". The single | evaluates all four checks.
     */
    public static @NotNull String getFullName(RedirectUserDetails user){
        // Surname goes first when any of these checks match
        boolean surnameFirst = Locale.getDefault().toString().contains("ja_") | Locale.getDefault().toString().contains("ko_")
                | Locale.getDefault().toString().contains("zh_") | Locale.getDefault().toString().contains("hu_");
        String fullName="";
        // The check looks for the language followed by an underscore, so "ja_JP" puts the surname
        // first while a bare "ja" locale, with no country, does not.
        if(surnameFirst){
            String givenName="";
            if(!TextUtils.isEmpty(user.getGivenName().getName())){
                givenName= user.getGivenName().getName() + " ";
            }
            fullName= (TextUtils.isEmpty(user.getGivenName().getSurname()) ? "" : user.getGivenName().getSurname() + " ") + givenName;
        }else{
            String surname="";
            if(!TextUtils.isEmpty(user.getGivenName().getSurname())){
                surname= user.getGivenName().getSurname() + " ";
            }
            fullName= (TextUtils.isEmpty(user.getGivenName().getName()) ? "" : user.getGivenName().getName() + " ") + surname;
        }
        return fullName;
    }

    @Override
    public void onClick(View v) {
        // Reads the position back from the tag set in getView and picks that user from
        // filteredList; only a click on the radio_chk view redraws rows and scrolls.
        selectedUser = (RedirectUserDetails) getItem((Integer) v.getTag());
        if (v.getId() == R.id.radio_chk) {
            this.notifyDataSetChanged();
            ((RedirectActivity)listener).scrollToSelected();
        }
    }
}
