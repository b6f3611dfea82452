/*
 * A plain android.app.Dialog on the given context; it adds no behaviour of its own.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Loading spinner dialog shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }
}
