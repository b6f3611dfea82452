/*
 * Dialog button handler that logs a message and then launches the Verify SDK's QR scan screen from
 * a QRCodeActivity, expecting a result back.
 */
package app.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.ibm.security.ui.QRCodeActivity;
import com.ibm.security.verifysdk.UIQRScanView;

public final class ScanQrClickListener implements DialogInterface.OnClickListener {

    public final QRCodeActivity activity;

    public ScanQrClickListener(QRCodeActivity activity) {
        this.activity = activity;
    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Log.e("AccessLogs", "Opening scan QR view of Verify SDK");
        Intent intent = new Intent(activity.getApplicationContext(), UIQRScanView.class);
        // Request code 42 is the value the activity's onActivityResult has to match to receive the
        // scan result.
        activity.startActivityForResult(intent, 42);
    }
}
