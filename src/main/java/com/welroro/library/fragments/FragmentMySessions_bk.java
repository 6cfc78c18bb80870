/*
 * Table-based session list that inflates the same fragment_mysessions layout and locks portrait on
 * start. On every resume it creates a SessionsOpenHelper, calls getTable, and sets the title.
 * addSession builds the display for one session id into tLayout: two clickable TableRows sharing
 * one MySessionListClickListener, then a one-pixel gray separator. The first row holds the bold,
 * shortened name and the formatted top speed with its unit. The second holds an empty location
 * cell and the session's date.
 */
package com.welroro.library.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.welroro.library.R;
import com.welroro.library.activities.MainActivity;
import com.welroro.library.data.Session;
import com.welroro.library.data.SessionsOpenHelper;
import com.welroro.library.listener.MySessionListClickListener;
import com.welroro.library.util.UnitSystem;

public class FragmentMySessions_bk extends SherlockFragment {

	SessionsOpenHelper soh = null;
	TableLayout tLayout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mysessions, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
		getSherlockActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onResume() {
		super.onResume();

		soh = new SessionsOpenHelper(getSherlockActivity());
		getTable();

		((MainActivity) getActivity()).switchTitle(R.string.mySessions);

	}

	/**
	 * Only asks the helper for the session ids; the returned value is not used here.
	 */
	private void getTable() {
		soh.getSessionIds();
	}

	/**
	 * Loads the session by id and appends its two rows and a separator to tLayout, so tLayout must
	 * be set before this runs.
	 */
	private void addSession(String sid) { // add a new tablerow
		Session s = new Session(sid, getSherlockActivity());
		String sName = s.getName();
		// Names longer than eight characters are cut to the first eight plus "...": "Downhill run"
		// becomes "Downhill...".
		if (sName.length() > 8) // shorten name
			sName = sName.substring(0, 8) + "...";
		MySessionListClickListener mslcl = new MySessionListClickListener(
				getSherlockActivity(), sid);
		SpannableString spanStringSessionName = new SpannableString(sName);
		spanStringSessionName.setSpan(new StyleSpan(Typeface.BOLD), 0,
				spanStringSessionName.length(), 0);
		TextView sessionName = new TextView(getSherlockActivity());
		sessionName.setText(spanStringSessionName);
		sessionName.setTextSize(30);
		sessionName.setPadding(20, 0, 0, 0);
		sessionName.setTextColor(Color.WHITE);

		// Speed text is the formatted top speed, a space, then the unit.
		SpannableString spanStringSpeed = new SpannableString(
				UnitSystem.getSpeedFormated(s.getTopSpeed()) + " "
						+ UnitSystem.getSpeedUnit());
		spanStringSpeed.setSpan(new StyleSpan(Typeface.BOLD), 0, spanStringSpeed.length(),
				0);
		TextView sessionSpeed = new TextView(getSherlockActivity());
		sessionSpeed.setText(spanStringSpeed);
		sessionSpeed.setTextSize(20);
		sessionSpeed.setPadding(5, 0, 0, 0);
		sessionSpeed.setPadding(0, 0, 20, 5);
		sessionSpeed.setTextColor(Color.WHITE);
		sessionSpeed.setGravity(Gravity.RIGHT);

		SpannableString spanStringSpeedUnit = new SpannableString(
				UnitSystem.getSpeedUnit());
		spanStringSpeedUnit.setSpan(new StyleSpan(Typeface.NORMAL), 0,
				spanStringSpeedUnit.length(), 0);
		TextView sessionSpeedUnit = new TextView(getSherlockActivity());
		sessionSpeedUnit.setText(spanStringSpeedUnit);
		sessionSpeedUnit.setTextSize(15);
		sessionSpeedUnit.setPadding(5, 0, 20, 0);
		sessionSpeedUnit.setTextColor(Color.WHITE);
		sessionSpeedUnit.setGravity(Gravity.LEFT);

		// Both rows of a session get the same listener for clicks and touches, so either row acts
		// for that session id.
		TableRow trSessionNameAndSpeed = new TableRow(getSherlockActivity());
		trSessionNameAndSpeed.addView(sessionName);
		trSessionNameAndSpeed.addView(sessionSpeed);
		trSessionNameAndSpeed.setOnClickListener(mslcl);
		trSessionNameAndSpeed.setOnTouchListener(mslcl);

		// The cast works only after addView, which gives the child TableRow layout params; a fresh
		// view has none. A weight of 1 on both cells splits the row width equally.
		TableRow.LayoutParams paramsName = (LayoutParams) sessionName
				.getLayoutParams();
		paramsName.weight = 1;
		sessionName.setLayoutParams(paramsName);

		TableRow.LayoutParams paramsSpeed = (LayoutParams) sessionSpeed
				.getLayoutParams();
		paramsSpeed.weight = 1;
		sessionSpeed.setLayoutParams(paramsSpeed);

		tLayout.addView(trSessionNameAndSpeed);

		// The location cell is built with empty text, so it only takes up space beside the date.
		SpannableString spanStringSessionLocation = new SpannableString("");
		spanStringSessionLocation.setSpan(new StyleSpan(Typeface.NORMAL), 0,
				spanStringSessionLocation.length(), 0);
		TextView sessionLocation = new TextView(getSherlockActivity());
		sessionLocation.setText(spanStringSessionLocation);
		sessionLocation.setTextSize(15);
		sessionLocation.setPadding(5, 0, 0, 2);
		sessionLocation.setTextColor(Color.WHITE);
		sessionLocation.setGravity(Gravity.CENTER_VERTICAL);

		String sessionDateString = "";
		try {
			// Keeps the part of the date string before the first space. Any exception, such as a
			// null date, leaves the empty string.
			sessionDateString = s.getSessionDate().split(" ")[0];
		} catch (Exception e) {
			// keep the empty date
		}

		SpannableString spanStringDate = new SpannableString(sessionDateString);
		spanStringDate.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanStringDate.length(), 0);
		TextView sessionDate = new TextView(getSherlockActivity());
		sessionDate.setText(spanStringDate);
		sessionDate.setTextSize(17);
		sessionDate.setPadding(0, 0, 20, 5);
		sessionDate.setTextColor(Color.WHITE);
		sessionDate.setGravity(Gravity.RIGHT);

		TableRow trSessionLocationAndDate = new TableRow(getSherlockActivity());
		trSessionLocationAndDate.addView(sessionLocation);
		trSessionLocationAndDate.addView(sessionDate);
		trSessionLocationAndDate.setOnClickListener(mslcl);
		trSessionLocationAndDate.setOnTouchListener(mslcl);

		TableRow.LayoutParams paramsdate = (LayoutParams) sessionDate
				.getLayoutParams();
		// The date cell spans two columns with weight 1 and is right-aligned by its gravity.
		paramsdate.span = 2;
		paramsdate.weight = 1;
		sessionDate.setLayoutParams(paramsdate);

		tLayout.addView(trSessionLocationAndDate);

		// separator line
		View v = new View(getSherlockActivity());
		v.setBackgroundColor(Color.GRAY);
		// The separator is one pixel tall and is added after both rows, so each session block ends
		// with a gray line.
		v.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		tLayout.addView(v);
	}
}
