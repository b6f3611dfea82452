/*
 * Sets the status sort tab's spoken label before the default node info is filled, so the node
 * carries it.
 */
package com.ibm.security.ui;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class StatusTabDelegate extends View.AccessibilityDelegate {

    @Override

    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {

        view.setContentDescription("Status tab");

        super.onInitializeAccessibilityNodeInfo(view, info);

    }

}
