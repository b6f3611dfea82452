/*
 * Refreshes an approval detail screen when new detail data arrives: it dismisses the progress
 * dialog, sets the navigation arrows and position dots from the activity's current index, then
 * either fills the entitlement, group, application and comments views or shows an error.
 * Authentication failures are split by whether an access token is stored, by delegator mode and by
 * the saved base URL, and some of these paths start a token refresh through TokenManager. All
 * state is read from and written to the activity passed at construction.
 */
package app.auth;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.android.volley.VolleyError;
import com.ibm.security.identify.R;
import com.ibm.security.igi.TokenManager;
import com.ibm.security.model.ActivityDetailsModel;
import com.ibm.security.model.ApprovalExtraDetails;
import com.ibm.security.model.ErrorModel;
import com.ibm.security.ui.ApprovalDetailActivity;

import app.util.AppUtils;

public final class ApprovalDetailObserver implements Observer {

    public final ApprovalDetailActivity activity;
    
    public ApprovalDetailObserver(final ApprovalDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object o) {
        final ApprovalExtraDetails response = (ApprovalExtraDetails) o;
        activity.dismissProgressDialog();

        // The arrows reflect neighbouring items: with 3 approvals and index 1 both are enabled,
        // while at index 2 the right arrow is disabled because 3 > 3 is false.
        activity.navRight.setEnabled(activity.approvalList.size() > activity.index + 1);
        activity.navLeft.setEnabled(activity.index > 0);
        // The dots mark first, middle or last position; for a single-item list, index 0 enables
        // both dot1 and dot3 and leaves dot2 disabled.
        activity.dot1.setEnabled(activity.index == 0);
        activity.dot2.setEnabled(activity.index >= 1 && activity.index < activity.approvalList.size() - 1);
        activity.dot3.setEnabled(activity.index == activity.approvalList.size() - 1);

        // With no details response, the stored exception is cast to VolleyError so that AppUtils
        // can build the error message.
        if (response.getActivityDetailsResponse() == null) {
            ErrorModel model = AppUtils.buildErrorModel(activity, (VolleyError) response.getException());
            // An authentication failure is recognised by comparing the built message with the
            // Auth_failure string; any other message is shown using the model's header, sub-header
            // and text.
            if (model.getMsg().equals(activity.getString(R.string.Auth_failure))) {
                if (!TextUtils.isEmpty(AppUtils.getStringPref(activity, "AccessToken"))) {
                    // With a stored token, delegator mode shows the fall-back-to-self-mode message
                    // without refreshing, while self mode also refetches the IGI token.
                    if (AppUtils.getBoolPref(activity, "is_Acting_as_Delegator")) {
                        activity.showMessage("!", activity.getString(R.string.SESSION_TIME_OUT_TITLE), activity.getString(R.string.fallback_to_Selfmode), activity.getString(R.string.OK), "AuthError in Delagate");
                    } else {
                        activity.showMessage("!", activity.getString(R.string.refreshing_data_hdr), activity.getString(R.string.auth_token_msg), activity.getString(R.string.OK), "operationFailed");
                        TokenManager.refetchIgiToken(activity);
                    }
                } else {
                    // Without a stored token, only a base URL containing /igi/ triggers
                    // refreshIgiToken; other servers get a session-timeout message.
                    if (AppUtils.getStringPref(activity, "BaseUrl").contains("/igi/")) {
                        activity.showMessage("!", activity.getString(R.string.refreshing_data_hdr), activity.getString(R.string.auth_token_msg), activity.getString(R.string.OK), "operationFailed");
                        TokenManager.refreshIgiToken(activity);
                    } else {
                        activity.showMessage("!", activity.getString(R.string.SESSION_TIME_OUT_TITLE), activity.getString(R.string.SESSION_TIME_OUT_DETAILS), activity.getString(R.string.OK), "authError");
                    }
                }
            } else {
                activity.showMessage(model.getHeader(), model.getSubHeader(), model.getMsg(), activity.getString(R.string.OK), "activityDetailError");
            }
        } else {
            final ActivityDetailsModel details = response.getActivityDetailsResponse();
            final TextView entitlementView = (TextView) activity.findViewById(R.id.entitlement);
            final TextView applicationView = (TextView) activity.findViewById(R.id.application);
            final TextView groupView = (TextView) activity.findViewById(R.id.grp_name);
            // Empty or null comments swap in the dummy_comments view; otherwise the trimmed text
            // is used both for display and as the accessibility description.
            if (TextUtils.isEmpty(details.getComments())) {
                activity.findViewById(R.id.comments).setVisibility(View.GONE);
                activity.findViewById(R.id.dummy_comments).setVisibility(View.VISIBLE);
            } else {
                activity.findViewById(R.id.comments).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.dummy_comments).setVisibility(View.GONE);
                ((TextView) activity.findViewById(R.id.comments)).setText(details.getComments().trim());
                activity.findViewById(R.id.comments).setContentDescription(details.getComments().trim());
            }
            // Only the first role in rolesToAdd is shown; each of its three names falls back to
            // "-" with the dash_cd description when empty.
            if (details.getReqAccess() != null && details.getReqAccess().getRolesToAdd() != null
                    && details.getReqAccess().getRolesToAdd().length > 0) {
                String entitlementName = details.getReqAccess().getRolesToAdd()[0].getEntitlement()
                        .getEntitlementName();
                if (TextUtils.isEmpty(entitlementName)) {
                    entitlementView.setText("-");
                    entitlementView.setContentDescription(activity.getString(R.string.dash_cd));
                } else {
                    entitlementView.setText(entitlementName);
                    entitlementView.setContentDescription(entitlementName);
                }
                String groupName = details.getReqAccess().getRolesToAdd()[0].getEntitlement().getGroupName();
                if (TextUtils.isEmpty(groupName)) {
                    groupView.setText("-");
                    groupView.setContentDescription(activity.getString(R.string.dash_cd));
                } else {
                    groupView.setText(groupName);
                    groupView.setContentDescription(groupName);
                }
                String applicationName = details.getReqAccess().getRolesToAdd()[0].getEntitlement()
                        .getApplicationName();
                if (TextUtils.isEmpty(applicationName)) {
                    applicationView.setText("-");
                    applicationView.setContentDescription(activity.getString(R.string.dash_cd));
                } else {
                    applicationView.setText(applicationName);
                    applicationView.setContentDescription(applicationName);
                }
            } else {
                // With no requested access or no role to add, all three fields fall back to the dash
                // placeholder.
                applicationView.setText("-");
                applicationView.setContentDescription(activity.getString(R.string.dash_cd));
                groupView.setText("-");
                groupView.setContentDescription(activity.getString(R.string.dash_cd));
                entitlementView.setText("-");
                entitlementView.setContentDescription(activity.getString(R.string.dash_cd));
            }
        }
    }
}
