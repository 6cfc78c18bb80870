/*
 * Gives a button pressed feedback: a black background on press, and grey on release followed by
 * performClick. Because every event is consumed, that explicit call is what fires the button's
 * click listener.
 */
package com.welroro.library.listener;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.welroro.library.R;

public class ButtonListener implements View.OnTouchListener {
	
	Context c;
	Button b;
	
	public ButtonListener(Context c, Button b) {
		this.c = c;
		this.b = b;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			b.setBackgroundResource(R.color.black);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			b.setBackgroundResource(R.color.defaultGrayPixel);
			v.performClick();
		}
		return true;
	}

}
