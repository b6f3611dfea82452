/*
 * Forwards view clicks to a SettingsActivity's onClick handler, carrying an integer id fixed at
 * construction.
 */
package app.auth;

import android.view.View;

import com.ibm.security.ui.SettingsActivity;

public final class DelegatingClickListener implements View.OnClickListener {
    public final int classId;
    public final SettingsActivity activity;

    public DelegatingClickListener(SettingsActivity activity, int classId) {
        this.classId = classId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // With only a default branch, every classId value leads to the same forward call.
        switch (this.classId) {
            default:
                this.activity.onClick(view);
                return;
        }
    }
}
