/*
 * Handles a dialog button on the QR scan screen. It chooses what to do by the action fixed at
 * construction, not by the button pressed. Action 0 asks for the camera permission; any other
 * value cancels and closes the screen.
 */
package com.ibm.security.verifysdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

/**
 *
 * ScanDialogClickListener used as callback when user press dialog button
 *
 */
public final class ScanDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final UIQRScanView view;

    public ScanDialogClickListener(UIQRScanView view, int action){
        this.action = action;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (action) {
            // Request code 12 is what the activity's permission result callback receives for this
            // request.
            case 0:
                // request the camera permission
                ActivityCompat.requestPermissions(view, new String[]{"android.permission.CAMERA"}, 12);
                return;
            default:
                // cancel the scan and close the screen
                view.setResult(Activity.RESULT_CANCELED, new Intent());
                // Skips finish when the activity is already finishing.
                if (!view.isFinishing()) {
                    view.finish();
                }
                return;
        }
    }
}
