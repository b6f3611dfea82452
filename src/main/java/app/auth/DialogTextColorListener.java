/*
 * Recolours an AlertDialog's positive and negative buttons with the app's primary colour each time
 * the dialog is shown, using the stored context to resolve the colour.
 */
package app.auth;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ibm.security.identify.R;

public final class DialogTextColorListener implements DialogInterface.OnShowListener {

    public final AlertDialog dialog;
    public final Context context;

    public DialogTextColorListener(AlertDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // The buttons are looked up here because an AlertDialog builds them only once it is shown.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(this.context.getColor(R.color.colorPrimary));
        this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(this.context.getColor(R.color.colorPrimary));
    }
}
