/*
 * Dismisses the activity's help dialog whenever the view it is attached to is clicked.
 */
package app.auth;

import android.view.View;

import com.ibm.security.ui.BaseActivity;

public final class DismissClickListener implements View.OnClickListener {
    
    public final BaseActivity activity;
    
    public DismissClickListener(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.helpDialog.dismiss();
    }
}
