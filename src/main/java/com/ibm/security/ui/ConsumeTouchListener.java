/*
 * Returns true for every touch, marking it handled so the view's own touch handling is skipped.
 */
package com.ibm.security.ui;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
