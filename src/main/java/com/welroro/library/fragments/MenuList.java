/*
 * Fills the sliding menu's list with the titles of five screens. On a tap, it builds a new
 * fragment for the chosen screen and hands it, with its tag, to the main activity's static
 * instance to show. TITLES, TAGS and the switch cases share one order, so position i names the
 * same screen in all three.
 */
package com.welroro.library.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welroro.library.R;
import com.welroro.library.activities.MainActivity;

/**
 * The list behind the sliding menu. A tap switches the main screen to the chosen fragment.
 */
public class MenuList extends ListFragment {

	private static final int[] TITLES = { R.string.dropIn, R.string.mySessions, R.string.mySettings, R.string.why,
			R.string.about };
	private static final String[] TAGS = { "dropin", "mysessions", "settings", "why", "about" };

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String[] titles = new String[TITLES.length];
		for (int i = 0; i < TITLES.length; i++) {
			// Resource ids are turned into text here because the adapter lists plain strings.
			titles[i] = getString(TITLES[i]);
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Fragment fragment;
		switch (position) {
		case 0:
			fragment = new FragmentDropIn();
			break;
		case 1:
			fragment = new FragmentMySessions();
			break;
		case 2:
			fragment = new FragmentSettings();
			break;
		case 3:
			fragment = new FragmentWhy();
			break;
		default:
			fragment = new FragmentAbout();
			break;
		}
		// Position 4, the last entry, falls to the default case and opens About with the tag
		// "about".
		MainActivity.instance.switchContent(fragment, TAGS[position]);
	}
}
