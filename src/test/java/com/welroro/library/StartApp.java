package com.welroro.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric does the host's part. It launches the manifest's launcher activity, lets
 * time pass as a device would, starts each activity that the running one starts (passing results
 * back), and prints each screen it reaches. It ends when nothing has changed for 10 s.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static final Duration STEP = Duration.ofMillis(100);
	private static final long QUIET_STEPS = 100;

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	private String shown = "";
	private int toasts = 0;

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		start(new IntentForResult(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1));
		for (long quiet = 0; quiet < QUIET_STEPS && !stack.isEmpty(); quiet++) {
			shadowOf(Looper.getMainLooper()).idleFor(STEP);
			Activity top = top().get();
			IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
			if (started != null) {
				start(started);
			}
			finishActivities();
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (!stack.isEmpty() && print(top().get())) {
				quiet = 0;
			}
		}
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	private void start(IntentForResult started) throws ClassNotFoundException {
		Intent intent = started.intent;
		Context app = RuntimeEnvironment.getApplication();
		if (intent.getComponent() == null || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
			System.out.println("leaves the app: " + intent);
			return;
		}
		if (!stack.isEmpty() && !top().get().isFinishing()) {
			top().pause().stop();
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		requestCodes.add(started.requestCode);
	}

	/** Destroys finishing activities; a result goes to the activity below, which then comes back. */
	private void finishActivities() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			Activity activity = controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			if (wasTop) {
				controller.pause().stop();
			}
			controller.destroy();
			stack.remove(i);
			int requestCode = requestCodes.remove(i);
			if (wasTop && !stack.isEmpty()) {
				if (requestCode >= 0) {
					shadowOf(top().get()).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				}
				if (!top().get().isFinishing()) {
					top().restart().resume();
				}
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
