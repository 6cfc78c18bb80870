/*
 * Checks the main screen of a non-subscriber through AppHost: the title and dialog it opens with,
 * the sliding menu driven by the home button, and the two-step back key. JUnit builds a new
 * instance for each test method, so each test gets a fresh host and activity from the constructor.
 */
package com.welroro.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		// Passing false launches without the subscriber purchase; the recording tests pass this
		// same flag after paying.
		main = host.launchToMain(false);
	}

	@Test
	public void mainShowsDropInWithTheLetsGoDialog() {
		assertEquals("Drop In", main.getSupportActionBar().getTitle());
		// The let's-go dialog is found under the tag "tag", the same tag the recording tests use
		// for the start-tracking dialog that takes its place.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("tag") instanceof DialogFragmentLetsGo);
	}

	@Test
	public void homeButtonTogglesTheMenuWhoseChoiceSwitchesContentAndTitle() throws Exception {
		SlidingMenu menu = main.getSlidingMenu();
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertTrue(menu.isMenuShowing());

		ListView list = (ListView) main.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		// The menu has five entries and position 1 is the sessions item, so a change in menu order
		// fails here.
		assertEquals(5, list.getCount());
		assertEquals("My Sessions", list.getItemAtPosition(1));
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertFalse(menu.isMenuShowing());

		// openFromMenu also closes the menu, as the next assertion shows, and it puts About into
		// the content frame under its own title.
		host.openFromMenu("About");
		assertFalse(menu.isMenuShowing());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentAbout);
		assertEquals("About", main.getSupportActionBar().getTitle());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		main.onBackPressed();
		assertEquals("Press once again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// No time passes between the two presses, so the second one falls inside the window and
		// finishes the activity.
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
