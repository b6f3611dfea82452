/*
 * Forwards clicks to the owning activity's onClick, with the activity type chosen by the type code
 * given at construction.
 */
package app.auth;

import android.view.View;

import com.ibm.security.ui.BaseActivity;
import com.ibm.security.ui.DelegateDetailActivity;
import com.ibm.security.ui.DelegateListActivity;

public final class DelegateClickListener implements View.OnClickListener {

    public final BaseActivity activity;
    
    public final int type;
    
    public DelegateClickListener(final BaseActivity activity, final int type) {
        this.type = type;
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        // Types 0 and 1 both cast to DelegateListActivity and any other value casts to
        // DelegateDetailActivity, so the activity passed in must match or the cast throws
        // ClassCastException.
        switch (type) {
            case 0:
                ((DelegateListActivity) activity).onClick(view); 
                break;
            case 1:
                ((DelegateListActivity) activity).onClick(view); 
                break;
            default:
                ((DelegateDetailActivity) activity).onClick(view);
                break;
        }
    }
}
