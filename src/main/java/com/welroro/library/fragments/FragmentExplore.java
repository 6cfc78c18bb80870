package com.welroro.library.fragments;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * The explore page of the why screen; FragmentWhy shows it in its own web view.
 */
public class FragmentExplore extends SherlockFragment {
}
