/*
 * Negative button of the same QRCodeActivity dialog that AllowLoggingClickListener handles: it
 * records refusal of log uploads and closes activity.dialog, leaving the activity open.
 */
package app.auth;

import android.content.Context;
import android.view.View;

import app.util.AppUtils;

import com.ibm.security.ui.QRCodeActivity;

public final class DenyLoggingClickListener implements View.OnClickListener {
    public final QRCodeActivity activity;
    /**
     * The preference is written through this context, not through activity.
     */
    public final Context context;

    public DenyLoggingClickListener(QRCodeActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        // Dismissing this dialog always stores isAllowedLogging as false, so closing it counts as
        // declining logging.
        AppUtils.putBoolPref(context, "isAllowedLogging", Boolean.FALSE);
        activity.dialog.dismiss();
    }
}
