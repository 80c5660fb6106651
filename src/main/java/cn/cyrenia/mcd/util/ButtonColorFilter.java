/*
 * Darkens a view's background while it is pressed: it multiplies the background by gray on
 * ACTION_DOWN and clears the filter on ACTION_UP or ACTION_CANCEL.
 */
package cn.cyrenia.mcd.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时加深按钮
 */
public class ButtonColorFilter {
	public static void setButtonFocusChanged(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Views without a background get no effect.
				if (v.getBackground() == null) {
					return false;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.getBackground().clearColorFilter();
				}
				v.invalidate();
				// Returning false lets the event go on to the view's own handling, including click
				// listeners.
				return false;
			}
		});
	}
}
