package com.welroro.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: AppHost does the host's part under Robolectric. It launches the manifest's launcher
 * activity, lets time pass as a device would and follows the activities the app starts; this
 * prints each screen reached, with the activity, its title and its visible texts, and each page
 * of a pager. It ends when nothing has changed for 10 s.
 * Run with: mvn -q test -Dtest=StartApp
 *
 * A user's taps may be given, each done once the screen has been still for 4 s: the text or
 * content description of a view, "back" for the back key, "menu" for the action bar's home
 * button. For example: mvn -q test -Dtest=StartApp -Dtaps=Close,back,menu,About
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static final long STEP_MS = 100;
	private static final long TAP_MS = 4000;
	private static final long QUIET_MS = 10000;

	private String shown = "";
	private int toasts = 0;

	@Test
	public void start() throws Exception {
		String taps = System.getProperty("taps", "");
		List<String> pending = new LinkedList<String>(Arrays.asList(taps.isEmpty() ? new String[0] : taps.split(",")));
		AppHost host = new AppHost();
		host.launch();
		for (long quiet = 0; quiet < QUIET_MS && host.top() != null; quiet += STEP_MS) {
			host.run(STEP_MS);
			Thread.sleep(STEP_MS / 10); // background threads, such as the network's, get real time too
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (host.top() != null && print(host.top())) {
				quiet = 0;
			}
			if (quiet >= TAP_MS && !pending.isEmpty() && host.top() != null) {
				tap(host.top(), pending.remove(0));
				quiet = 0;
			}
		}
	}

	private static void tap(Activity activity, String what) {
		System.out.println("tap: " + what);
		List<Dialog> dialogs = AppHost.showingDialogs();
		Dialog dialog = dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
		if ("back".equals(what)) {
			if (dialog != null) {
				dialog.onBackPressed();
			} else {
				activity.onBackPressed();
			}
			return;
		}
		if ("menu".equals(what)) {
			shadowOf(activity).clickMenuItem(android.R.id.home);
			return;
		}
		List<View> views = new ArrayList<View>();
		collect((dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView(), views);
		for (View view : views) {
			boolean text = view instanceof TextView && what.equals(((TextView) view).getText().toString());
			if (text || what.equals(String.valueOf(view.getContentDescription()))) {
				if (view.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) view.getParent();
					int position = list.getPositionForView(view);
					list.performItemClick(view, position, list.getItemIdAtPosition(position));
				} else {
					view.performClick();
				}
				return;
			}
		}
		System.out.println("nothing to tap: " + what);
	}

	/** Prints the screen when it differs from the last one printed; each page of a pager too. */
	private boolean print(Activity activity) {
		String title = activity instanceof SherlockFragmentActivity
				? String.valueOf(((SherlockFragmentActivity) activity).getSupportActionBar().getTitle())
				: String.valueOf(activity.getTitle());
		List<View> views = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), views);
		for (Dialog dialog : AppHost.showingDialogs()) {
			collect(dialog.getWindow().getDecorView(), views);
		}
		String screen = activity.getClass().getSimpleName() + " \"" + title + "\": " + texts(views);
		if (screen.equals(shown)) {
			return false;
		}
		shown = screen;
		System.out.println(screen);
		for (View view : views) {
			if (view instanceof ViewPager) {
				ViewPager pager = (ViewPager) view;
				for (int page = 0; page < pager.getAdapter().getCount(); page++) {
					pager.setCurrentItem(page, false);
					shadowOf(Looper.getMainLooper()).idle();
					List<View> pageViews = new ArrayList<View>();
					collect(pager, pageViews);
					System.out.println("  page " + (page + 1) + ": " + texts(pageViews));
				}
				pager.setCurrentItem(0, false);
			}
		}
		return true;
	}

	private static List<String> texts(List<View> views) {
		List<String> texts = new ArrayList<String>();
		for (View view : views) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	/** The views that are on the screen, in drawing order. */
	private static void collect(View view, List<View> views) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		views.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), views);
			}
		}
	}
}
