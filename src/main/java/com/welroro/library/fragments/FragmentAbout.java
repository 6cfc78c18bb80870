/*
 * Builds an about screen locked to portrait orientation. onStart clears the inner layout and adds
 * a contact line and an image. If the static block cache is null or empty, it fetches the blocks
 * in the background through HTTPstuff.getTextApiWhy. onResume replaces the layout contents with
 * one TextView per cached block once the cache holds blocks. Because the cache is static, the
 * fetch normally happens once per process, but an empty result leaves the cache empty and the next
 * onStart fetches again.
 */
package com.welroro.library.fragments;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.welroro.library.R;
import com.welroro.library.activities.MainActivity;
import com.welroro.library.data.HTTPstuff;

import java.util.Vector;

public class FragmentAbout extends SherlockFragment{
		
	/**
	 * This static cache is shared by all instances. Each entry is read as a pair: index 0 is the
	 * block type and index 1 is its text.
	 */
	static Vector<String[]> why = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_about, container,false);
	}
		
	
	@Override
	public void onStart() {
		super.onStart();

		getSherlockActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		
		LinearLayout lin = (LinearLayout)getView().findViewById(R.id.aboutLayoutInner);
		// The layout is cleared on every start so that repeated onStart calls do not add the
		// contact line and image twice.
		lin.removeAllViews();
		

		TextView tv2 = new TextView(getActivity());
		tv2.setText("Please contact : contact@mail.example");
		tv2.setTextAppearance(getActivity(), R.style.aboutText);
		tv2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tv2.setGravity(Gravity.CENTER);
		lin.addView(tv2);
		
		ImageView iv = new ImageView(getActivity());
		iv.setImageResource(R.drawable.about_image);
		iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lin.addView(iv);
		
		if(why == null || why.size()==0){
			why = new Vector<String[]>();
			new AsyncTask<Void, Void, Integer>(){
			
			@Override
			protected Integer doInBackground(Void... arg0) {
				HTTPstuff http = new HTTPstuff(getActivity());					
				// This local variable shadows the static field, which is only filled through
				// setWhy.
				Vector<String[]> why = http.getTextApiWhy();
				
				// This runs on the background thread and replaces the static cache that onResume
				// iterates.
				setWhy(why);
				return 1;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				// Calls onResume directly to draw the fetched blocks, unless the screen was left
				// meanwhile; a later visit draws them from the cache.
				if (isResumed())
					onResume();
				super.onPostExecute(result);
			}
		}.execute();
		}
		((MainActivity) getActivity()).switchTitle(R.string.about);
	}
	
	@Override
    public void onResume() {
        super.onResume();
 			// On a first visit the cache is still empty, so the contact line and image remain.
 			// Once blocks exist, removeAllViews replaces them with the text blocks.
 			if(getWhy()!=null && getWhy().size()>0){

				LinearLayout lin = (LinearLayout)getView().findViewById(R.id.aboutLayoutInner);
				lin.removeAllViews();
				
				for (String[] block : why) {
					TextView tv = new TextView(getActivity());
					tv.setText(block[1]);
					// A block whose type is exactly "Heading" gets the heading style, and every
					// other type gets the body style. For example, {"Heading", "Why"} is shown as
					// a heading.
					tv.setTextAppearance(getActivity(), ("Heading".equals(block[0]))?R.style.aboutHeading:R.style.aboutText);
					lin.addView(tv);
				}
			}
	}
	
	private void setWhy(Vector<String[]> why) {
		FragmentAbout.why = why;
	}
	
	public Vector<String[]> getWhy() {
		return why;
	}
	

}
