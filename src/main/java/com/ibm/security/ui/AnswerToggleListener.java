/*
 * Shows or hides the answer field of one question row when it is tapped. A hidden answer field
 * becomes visible and takes focus while the separator is hidden. A visible answer field is hidden
 * again and the separator comes back.
 */
package com.ibm.security.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.ibm.security.identify.R;

public final class AnswerToggleListener implements View.OnClickListener {

    public final LinearLayout layout;

    public AnswerToggleListener(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        if (layout.findViewById(R.id.ans_ed).getVisibility() == View.GONE) {
            layout.findViewById(R.id.qa_sep).setVisibility(View.GONE);
            layout.findViewById(R.id.ans_ed).setVisibility(View.VISIBLE);
            (layout.findViewById(R.id.ans_ed)).requestFocus();
        } else {
            layout.findViewById(R.id.qa_sep).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.ans_ed).setVisibility(View.GONE);
        }
    }
}
