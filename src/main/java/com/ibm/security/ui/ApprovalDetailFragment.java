package com.ibm.security.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import app.util.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ibm.security.identify.R;
import com.ibm.security.model.ToDoModel;
import com.ibm.security.model.WorkFlowActivity;
import com.ibm.security.request.RequestTags;

import java.util.LinkedHashSet;
import java.util.Locale;

/**
 * This class is used to show approval details in bottom sheet dialog fragment
 */
public final class ApprovalDetailFragment extends BottomSheetDialogFragment
{
    public Object approval;
    public Locale locale;
    /**
     * These five view fields are assigned only in the "/igi/" branch; in the other branch they
     * keep their earlier values.
     */
    public TextView dummyCommentsView;
    public TextView commentsView;
    public TextView groupNameView;
    public TextView applicationView;
    public TextView entitlementView;
    /**
     * Set of items handed to the activity's onAction; it holds at most this one approval, since a
     * set keeps a single entry however often a button is tapped.
     */
    public LinkedHashSet selectedIds;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the bottom sheet dialog adds the returned view to its own
        // container.
        return inflater.inflate( R.layout.approval_detail_view, container, false );
    }

    @Override
    public void onViewCreated( final View view, Bundle savedInstanceState )
    {
        super.onViewCreated(view, savedInstanceState);
        // keep the sheet's root view from being reported as accessibility focused
        ViewCompat.setAccessibilityDelegate(view, new ApprovalDetailAccessibility());
        // Read from the activity's configuration and passed to getDuedate so the due date is
        // formatted for the current resources.
        locale = getActivity().getResources().getConfiguration().locale;
        // A fresh set is created each time the view is built, so items added during an earlier
        // view do not carry over.
        selectedIds = new LinkedHashSet();
        view.findViewById( R.id.card_close_btn ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View arg0 )
            {
                dismiss();
            }
        } );
        // Without arguments the approval keeps its previous value, which is null the first time
        // the fragment is created.
        if( getArguments() != null )
        {
            approval = getArguments().get( "approvalObj" );
        }
		// Gives the request number label a spoken description from a string resource instead of
		// its visible text.
		view.findViewById(R.id.req_no_lbl).setContentDescription(getString(R.string.REQUEST_cd));
        view.findViewById( R.id.reject_img_btn ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The same set instance is passed on every click, so the activity receives
                // whatever earlier clicks already added.
                selectedIds.add( approval );
                (( ApprovalListAdapter.ApprovalActionListener ) getActivity()).onAction( RequestTags.REJECT, selectedIds );
            }
        } );
        // Mirrors the reject handler and differs only in sending RequestTags.APPROVE.
        view.findViewById( R.id.approve_img_btn ).setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                selectedIds.add( approval );
                (( ApprovalListAdapter.ApprovalActionListener ) getActivity()).onAction( RequestTags.APPROVE, selectedIds );
            }
        } );
        // The preference decides which model class the approval is cast to below, so the BaseUrl
        // value and the argument type must agree.
        if( (AppUtils.getStringPref( getActivity(), "BaseUrl" )).contains( "/igi/" ) )
        {
            entitlementView = view.findViewById( R.id.entitlement );
            applicationView = view.findViewById( R.id.application );
            groupNameView = view.findViewById( R.id.grp_name );
            commentsView = view.findViewById( R.id.comments );
            dummyCommentsView = view.findViewById( R.id.dummy_comments );
            final View entitlementLl = view.findViewById( R.id.entitlement_ll );
            entitlementLl.setVisibility( View.VISIBLE );

            final View applicationLl = view.findViewById( R.id.application_ll );
            applicationLl.setVisibility( View.VISIBLE );
            final View grp = view.findViewById( R.id.grp_ll );
            grp.setVisibility( View.VISIBLE );
            final View redirect = view.findViewById( R.id.redirect_img_btn );
            redirect.setVisibility(View.VISIBLE);
            // An empty redirect user id shows the redirect icon and label; a non-empty one shows
            // the send-back icon and label.
            if( TextUtils.isEmpty( (( WorkFlowActivity ) approval).getRedirectUserid() ) )
            {
                ( ( ImageView ) view.findViewById( R.id.redirect_img_btn ) ).setImageResource( R.drawable.redirect_icon );
				view.findViewById(R.id.redirect_img_btn).setContentDescription(getString(R.string.APPROVALLISTING_FOOTER_LBL4));
            }
            else
            {
                ( ( ImageView ) view.findViewById( R.id.redirect_img_btn ) ).setImageResource( R.drawable.sendback );
				view.findViewById(R.id.redirect_img_btn).setContentDescription(getString(R.string.APPROVALLISTING_FOOTER_LBL5));
            }
            view.findViewById( R.id.redirect_img_btn ).setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    selectedIds.add( approval );
                    // Repeats the test from the icon choice so the action sent matches the icon
                    // the user saw.
                    if( TextUtils.isEmpty( (( WorkFlowActivity ) approval).getRedirectUserid() ) )
                    {
                        (( ApprovalListAdapter.ApprovalActionListener ) getActivity()).onAction( RequestTags.REDIRECT, selectedIds );
                    }
                    else
                    {
                        (( ApprovalListAdapter.ApprovalActionListener ) getActivity()).onAction( RequestTags.SENDBACK, selectedIds );
                    }
                }
            } );
            ( ( ApprovalListAdapter.ApprovalActionListener ) getActivity() ).onDetails((WorkFlowActivity)approval);
            (( TextView ) view.findViewById( R.id.due_date )).setText( (( WorkFlowActivity ) approval).getDuedate( locale )[ 0 ] + " " + (( WorkFlowActivity ) approval).getDuedate( locale )[ 1 ] );
            ( ( TextView ) view.findViewById( R.id.req_no ) ).setText( ( ( WorkFlowActivity ) approval ).getId() );
            ( ( TextView ) view.findViewById( R.id.status ) ).setText( AppUtils.getStatusText( getActivity(), ( ( WorkFlowActivity ) approval ).getRequestStatus() ) );
			// The names are built by appending to empty strings, so a missing name part adds
			// nothing and leaves no stray separator.
			String applicant = "";
            String beneficiary = "";
            // Reads the default locale rather than the locale field; for Chinese, Japanese, Korean
            // and Hungarian the surname is placed first. With name "Ana", surname "Ruiz" and code
            // "A12", the applicant line reads "Ruiz Ana [A12]" in these locales and "Ana Ruiz
            // [A12]" otherwise; each present part keeps its trailing space, which separates it
            // from the bracketed code.
            if( Locale.getDefault().toString().contains( "zh_" ) | Locale.getDefault().toString().contains( "ja_" ) | Locale.getDefault().toString().contains( "ko_" ) | Locale.getDefault().toString().contains( "hu_" ) )
            {
                beneficiary += ( TextUtils.isEmpty( ( ( WorkFlowActivity ) approval ).getBeneficiarySurname() ) ? "" : ( ( WorkFlowActivity ) approval ).getBeneficiarySurname() + " " ) + ( ( TextUtils.isEmpty( ( ( WorkFlowActivity ) approval ).getBeneficiaryName() ) ) ? "" : ( ( WorkFlowActivity ) approval ).getBeneficiaryName() + " " );
                applicant += ( TextUtils.isEmpty( ( ( WorkFlowActivity ) approval ).getApplicantSurname() ) ? "" : ( ( WorkFlowActivity ) approval ).getApplicantSurname() + " " ) + ( ( TextUtils.isEmpty( ( ( WorkFlowActivity ) approval ).getApplicantName() ) ) ? "" : ( ( WorkFlowActivity ) approval ).getApplicantName() + " " );
            }
            else
            {
                beneficiary += ( TextUtils.isEmpty( ( ( WorkFlowActivity ) approval ).getBeneficiaryName() ) ? "" : ( ( WorkFlowActivity ) approval ).getBeneficiaryName() + " " ) + ( ( TextUtils.isEmpty( ( ( WorkFlowActivity ) approval ).getBeneficiarySurname() ) ) ? "" : ( ( WorkFlowActivity ) approval ).getBeneficiarySurname() + " " );
                applicant += ( TextUtils.isEmpty( ( ( WorkFlowActivity ) approval ).getApplicantName() ) ? "" : ( ( WorkFlowActivity ) approval ).getApplicantName() + " " ) + ( ( TextUtils.isEmpty( ( ( WorkFlowActivity ) approval ).getApplicantSurname() ) ) ? "" : ( ( WorkFlowActivity ) approval ).getApplicantSurname() + " " );
            }
			( ( TextView ) view.findViewById( R.id.applicant ) ).setText( applicant + "[" + ( ( ( WorkFlowActivity ) approval ).getApplicantCode() ) + "]" );
			( ( TextView ) view.findViewById( R.id.beneficiary ) ).setText( beneficiary + "[" + ( ( ( WorkFlowActivity ) approval ).getBeneficiaryCode() ) + "]" );
            // An empty action type text is shown as "-" and announced with the dash content
            // description instead of an empty string.
            String actionTypeText = AppUtils.getActionTypeText( getActivity(), ( ( WorkFlowActivity ) approval ).getReqtype() );
            ( ( TextView ) view.findViewById( R.id.approval_type ) ).setText( TextUtils.isEmpty( actionTypeText ) ? "-" : actionTypeText );
			//content description for approval type
			view.findViewById(R.id.approval_type).setContentDescription(TextUtils.isEmpty(actionTypeText)?getString(R.string.dash_cd):actionTypeText);
            view.findViewById( R.id.instruction_ll ).setVisibility( View.GONE );
        }
        else
        {
            view.findViewById( R.id.redirect_img_btn ).setVisibility( View.GONE );
            ToDoModel requestAttributes = ( ToDoModel ) approval;
            ( ( TextView ) view.findViewById( R.id.comments_lbl ) ).setText( R.string.justification );
            // An empty justification shows the dummy placeholder, announced as a dash; both views
            // get their visibility set so only one of them shows.
            if( TextUtils.isEmpty( requestAttributes.getRequest().getJustification() ) )
            {
                view.findViewById( R.id.comments ).setVisibility( View.GONE );
                view.findViewById( R.id.dummy_comments ).setVisibility( View.VISIBLE );
				//content description for no justification
				view.findViewById(R.id.dummy_comments).setContentDescription(getString(R.string.dash_cd));
            }
            else
            {
                // The trimmed justification becomes both the text and the spoken description, so
                // leading and trailing whitespace is read in neither.
                view.findViewById( R.id.comments ).setVisibility( View.VISIBLE );
                view.findViewById( R.id.dummy_comments ).setVisibility( View.GONE );
                ( ( TextView ) view.findViewById( R.id.comments ) ).setText( requestAttributes.getRequest().getJustification().trim() );
				view.findViewById(R.id.comments).setContentDescription(requestAttributes.getRequest().getJustification().trim());
            }
            // The instructions section is shown explicitly here because the "/igi/" branch sets it
            // to GONE on the same layout.
            view.findViewById( R.id.instruction_ll ).setVisibility(View.VISIBLE);
            // Uses the same placeholder swap as the justification: an empty value shows
            // dummy_instructions and a non-empty one shows the trimmed text.
            if (TextUtils.isEmpty(requestAttributes.getAttributes().getInstructions())) {
                view.findViewById(R.id.instruction).setVisibility(View.GONE);
                view.findViewById(R.id.dummy_instructions).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.instruction).setVisibility(View.VISIBLE);
                view.findViewById(R.id.dummy_instructions).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.instruction)).setText(requestAttributes.getAttributes().getInstructions().trim());
				view.findViewById(R.id.instruction).setContentDescription(requestAttributes.getAttributes().getInstructions().trim());
            }
            ( ( TextView ) view.findViewById( R.id.due_date ) ).setText( requestAttributes.getDuedate( locale )[ 0 ] + " " + requestAttributes.getDuedate( locale )[ 1 ] );
            ( ( TextView ) view.findViewById( R.id.req_no ) ).setText( requestAttributes.getAttributes().getWorkitemId() );
            ( ( TextView ) view.findViewById( R.id.status ) ).setText( requestAttributes.getAttributes().getStatus().getText() );
            ( ( TextView ) view.findViewById( R.id.applicant ) ).setText( requestAttributes.getAttributes().getRequesterName() );
            ( ( TextView ) view.findViewById( R.id.beneficiary ) ).setText( requestAttributes.getAttributes().getRequesteeName() );
            ( ( TextView ) view.findViewById( R.id.approval_type ) ).setText( requestAttributes.getAttributes().getName() );
        }
    }

}
