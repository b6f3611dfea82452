/*
 * Positive button of the logging-consent dialog in QRCodeActivity: it records consent and closes
 * activity.dialog, which must be set before this button can be clicked.
 */
package app.auth;

import android.content.Context;
import android.view.View;

import app.util.AppUtils;

import com.ibm.security.ui.QRCodeActivity;

public final class AllowLoggingClickListener implements View.OnClickListener {
    public final QRCodeActivity activity;
    public final Context context;

    public AllowLoggingClickListener(QRCodeActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // Continuing stores isAllowedLogging as true, so logs are uploaded from now on.
        AppUtils.putBoolPref(context, "isAllowedLogging", Boolean.TRUE);
        // Only the dialog is closed; the activity stays open.
        activity.dialog.dismiss();
    }
}
