package com.welroro.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.slidingmenu.lib.SlidingMenu;
import com.welroro.library.AppHost;
import com.welroro.library.R;
import com.welroro.library.fragments.DialogFragmentLetsGo;
import com.welroro.library.fragments.FragmentAbout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the main screen with its action bar, sliding menu and back key. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final AppHost host;
	private final MainActivity main;

	public MainScreenTest() throws Exception {
		host = new AppHost();
		main = host.launchToMain(false);
	}

	@Test
	public void mainShowsDropInWithTheLetsGoDialog() {
		assertEquals("Drop In", main.getSupportActionBar().getTitle());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag") instanceof DialogFragmentLetsGo);
	}

	@Test
	public void homeButtonTogglesTheMenuWhoseChoiceSwitchesContentAndTitle() throws Exception {
		SlidingMenu menu = main.getSlidingMenu();
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertTrue(menu.isMenuShowing());

		ListView list = (ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		assertEquals(5, list.getCount());
		assertEquals("My Sessions", list.getItemAtPosition(1));
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertFalse(menu.isMenuShowing());

		host.openFromMenu("About");
		assertFalse(menu.isMenuShowing());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentAbout);
		assertEquals("About", main.getSupportActionBar().getTitle());
	}

	@Test
	public void dragOpensTheMenuUnlessTouchIsOff() {
		SlidingMenu menu = main.getSlidingMenu();
		drag(menu, 200, 20);
		assertFalse(menu.isMenuShowing());
		drag(menu, 20, 200);
		assertTrue(menu.isMenuShowing());
		drag(menu, 300, 20);
		assertFalse(menu.isMenuShowing());

		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		drag(menu, 20, 200);
		assertFalse(menu.isMenuShowing());
	}

	private static void drag(SlidingMenu menu, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, 100, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		main.onBackPressed();
		assertEquals("Press once again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
