/*
 * Decline button of the terms dialog in TermsConditionsActivity: it records refusal, closes the
 * dialog and leaves the screen. The activity also serves as the Context for the preference, so no
 * separate context field is held.
 */
package app.auth;

import android.app.Dialog;
import android.view.View;

import app.util.AppUtils;

import com.ibm.security.ui.TermsConditionsActivity;

public final class DeclineTermsClickListener implements View.OnClickListener {
    public final TermsConditionsActivity activity;
    public final Dialog dialog;

    public DeclineTermsClickListener(TermsConditionsActivity termsConditionsActivity, Dialog dialog) {
        this.activity = termsConditionsActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Stores IsAcceptedTermsConditions as false. The dialog is dismissed before the activity
        // finishes so its window does not outlive it.
        AppUtils.putBoolPref(this.activity, "IsAcceptedTermsConditions", Boolean.FALSE);
        this.dialog.dismiss();
        this.activity.finish();
    }
}
