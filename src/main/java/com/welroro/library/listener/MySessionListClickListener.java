/*
 * Opens the description screen for one session when its row is tapped. A touch down greys the row
 * and a touch up calls performClick. onClick then builds a FragmentDescription with the session id
 * under the key session_id and asks MainActivity.instance to switch to it.
 */
package com.welroro.library.listener;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.welroro.library.R;
import com.welroro.library.activities.MainActivity;
import com.welroro.library.fragments.FragmentDescription;

public class MySessionListClickListener implements View.OnClickListener, View.OnTouchListener {

	String sid = null;
	Context context = null;
	
	public MySessionListClickListener(Context context, String sid) {
		this.sid = sid;
		this.context = context;
	}

	@Override
	public void onClick(View arg0) {
		 Bundle data = new Bundle();
         data.putString("session_id", sid);
		
         FragmentDescription fragment = new FragmentDescription();
		 fragment.setArguments(data);
		 
		 MainActivity.instance.switchContent(fragment, null); 
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.color.defaultGrayPixel);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			v.performClick();
		}
		// Consuming every event means the click only happens through the explicit performClick on
		// release.
		return true;
	}

}
