package com.welroro.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: AppHost does the host's part under Robolectric. It launches the manifest's launcher
 * activity, lets time pass as a device would and follows the activities the app starts; this
 * prints each screen reached, with the activity, its title and its visible texts, and each page
 * of a pager. It ends when nothing has changed for 10 s.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static final long STEP_MS = 100;
	private static final long QUIET_MS = 10000;

	private String shown = "";
	private int toasts = 0;

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		host.launch();
		for (long quiet = 0; quiet < QUIET_MS && host.top() != null; quiet += STEP_MS) {
			host.run(STEP_MS);
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (host.top() != null && print(host.top())) {
				quiet = 0;
			}
		}
	}

	/** Prints the screen when it differs from the last one printed; each page of a pager too. */
	private boolean print(Activity activity) {
		String title = activity instanceof SherlockFragmentActivity
				? String.valueOf(((SherlockFragmentActivity) activity).getSupportActionBar().getTitle())
				: String.valueOf(activity.getTitle());
		List<String> texts = new ArrayList<String>();
		List<ViewPager> pagers = new ArrayList<ViewPager>();
		collect(activity.getWindow().getDecorView(), texts, pagers);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				collect(dialog.getWindow().getDecorView(), texts, pagers);
			}
		}
		String screen = activity.getClass().getSimpleName() + " \"" + title + "\": " + texts;
		if (screen.equals(shown)) {
			return false;
		}
		shown = screen;
		System.out.println(screen);
		for (ViewPager pager : pagers) {
			for (int page = 0; page < pager.getAdapter().getCount(); page++) {
				pager.setCurrentItem(page, false);
				shadowOf(Looper.getMainLooper()).idle();
				List<String> pageTexts = new ArrayList<String>();
				collect(pager, pageTexts, new ArrayList<ViewPager>());
				System.out.println("  page " + (page + 1) + ": " + pageTexts);
			}
			pager.setCurrentItem(0, false);
		}
		return true;
	}

	private static void collect(View view, List<String> texts, List<ViewPager> pagers) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewPager) {
			pagers.add((ViewPager) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts, pagers);
			}
		}
	}
}
