package com.ibm.security.ui;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Accessibility delegate that keeps the host view from being reported as accessibility focused.
 */
public final class ApprovalDetailAccessibility extends AccessibilityDelegateCompat
{
	public ApprovalDetailAccessibility()
	{
		super();
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(View host, final AccessibilityNodeInfoCompat info)
	{
		super.onInitializeAccessibilityNodeInfo(host, info);
		// Runs after the default setup so the other node values are kept, and only the focused
		// flag is cleared on the framework node.
		info.unwrap().setAccessibilityFocused(false);
	}
}
