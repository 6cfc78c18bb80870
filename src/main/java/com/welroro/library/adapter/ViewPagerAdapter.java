/*
 * Supplies the three go-premium pages of a ViewPager. getItem maps a page position to a fragment
 * class, and getFragment creates that fragment by reflection through its no-argument constructor.
 * getCount fixes the page count at three, which matches the three cases in getItem.
 */
package com.welroro.library.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welroro.library.fragments.FragmentGoPremiumNoAds;
import com.welroro.library.fragments.FragmentGoPremiumSaveSession;
import com.welroro.library.fragments.FragmentGoPremiumTopSpeed;

/*
 * 
 * This Apdapter Class Hold All the Fragments in ViewPager
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private final static int TOTAL_FRAGMENTS = 3;

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentPagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		@SuppressWarnings("rawtypes")
		Class mFragmentClass = null;
		// Only positions 0 to 2 pick a class; any other position leaves it null, and getFragment
		// then returns null.
		switch (position) {
		case 0:
			mFragmentClass = FragmentGoPremiumTopSpeed.class;
			break;
		case 1:
			mFragmentClass = FragmentGoPremiumSaveSession.class;
			break;
		case 2:
			mFragmentClass = FragmentGoPremiumNoAds.class;
			break;
		}
		return getFragment(mFragmentClass);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		return TOTAL_FRAGMENTS;
	}

	private Fragment getFragment(@SuppressWarnings("rawtypes") Class cls) {
		Fragment mFragment = null;
		try {
			// newInstance needs an accessible no-argument constructor; a null class or a failed
			// construction lands in the catch, is printed, and null is returned.
			mFragment = (Fragment) cls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mFragment;
	}
}
