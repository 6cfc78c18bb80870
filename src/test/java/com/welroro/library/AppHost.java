package com.welroro.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import com.welroro.library.activities.MainActivity;
import com.welroro.library.data.SessionLogger;
import com.welroro.library.data.SessionRecorder;
import com.welroro.library.data.Settings;
import com.welroro.library.fragments.FragmentAbout;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part under Robolectric, as Android does it for the app: a fresh process, the
 * manifest's launcher activity, time passing in steps, each activity that the running one starts
 * started in turn, finished ones destroyed and their results handed to the activity below.
 * Intents for other apps are kept in leftApp.
 */
public class AppHost {

	private static final Duration STEP = Duration.ofMillis(100);

	public final List<Intent> leftApp = new ArrayList<Intent>();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/** Any activity of the app: the activities it starts are queued for the whole app. */
	private Activity anchor;

	public AppHost() throws Exception {
		newProcess();
	}

	/** A new process starts with the app's static state as its classes declare it. */
	private static void newProcess() throws Exception {
		setStatic(MainActivity.class, "instance", null);
		setStatic(MainActivity.class, "lastPressTime", 0L);
		setStatic(MainActivity.class, "mTts", null);
		setStatic(SessionRecorder.class, "instance", null);
		setStatic(SessionLogger.class, "instance", null);
		setStatic(FragmentAbout.class, "why", null);
		setStatic(Settings.class, "unitSystem", "meters");
		setStatic(Settings.class, "sound", "off");
	}

	private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
		Field field = cls.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Starts the launcher activity of the manifest, as a tap on the app's icon does. */
	public Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		start(new IntentForResult(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1));
		return top();
	}

	/**
	 * Launches the app as a user does and leaves the go-premium screen, with "Go premium" or by
	 * closing it; returns the main screen.
	 */
	public MainActivity launchToMain(boolean goPremium) throws Exception {
		launch();
		run(3200);
		top().findViewById(goPremium ? R.id.btn_go_premium : R.id.btn_close_go_premium).performClick();
		run(200);
		return (MainActivity) top();
	}

	/**
	 * Opens the sliding menu with the home button and taps the entry with that title; a dialog on
	 * top is closed first with the back key, as a user has to.
	 */
	public void openFromMenu(String title) throws Exception {
		for (Dialog dialog : showingDialogs()) {
			dialog.onBackPressed();
		}
		idle();
		shadowOf(top()).clickMenuItem(android.R.id.home);
		ListView list = (ListView) top().findViewById(R.id.menu_frame).findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(list.getItemAtPosition(i))) {
				list.performItemClick(list.getChildAt(i), i, i);
			}
		}
		run(100);
	}

	/** The screen goes off and on again: the top activity stops and comes back. */
	public void screenOffAndOn() throws Exception {
		stack.get(stack.size() - 1).pause().stop().restart().resume();
		idle();
	}

	/**
	 * The system ends the app's process behind the top activity and later starts that activity
	 * again in a new process, from the state it saved.
	 */
	public Activity restoreProcess() throws Exception {
		ActivityController<? extends Activity> old = stack.remove(stack.size() - 1);
		Bundle saved = new Bundle();
		old.pause().saveInstanceState(saved).stop();
		newProcess();
		stack.add(Robolectric.buildActivity(old.get().getClass(), old.getIntent()).setup(saved));
		anchor = top();
		idle();
		return top();
	}

	/** The dialogs on the screen now, the topmost last. */
	public static List<Dialog> showingDialogs() {
		List<Dialog> showing = new ArrayList<Dialog>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				showing.add(dialog);
			}
		}
		return showing;
	}

	/** A GPS fix the given meters north of a start point, taken now. */
	public static Location gpsFix(double northMeters, double altitude, float accuracy, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(47.0 + northMeters / 111195.0);
		location.setLongitude(8.0);
		location.setAltitude(altitude);
		location.setAccuracy(accuracy);
		location.setSpeed(speed);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return location;
	}

	/** The device's GPS delivers a fix to whoever asked the location manager for updates. */
	public void gps(double northMeters, double altitude, float accuracy, float speed) throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(gpsFix(northMeters, altitude, accuracy, speed));
		idle();
	}

	/** Starts an activity of the app directly, as another app would. */
	public Activity start(Intent intent) throws Exception {
		start(new IntentForResult(intent, -1));
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Lets the time pass; returns whether an activity was started or finished meanwhile. */
	public boolean run(long millis) throws Exception {
		boolean changed = false;
		for (long passed = 0; passed < millis && !stack.isEmpty(); passed += STEP.toMillis()) {
			shadowOf(Looper.getMainLooper()).idleFor(STEP);
			changed |= follow();
		}
		return changed;
	}

	/** Runs what is due now and follows the activities it starts or finishes. */
	public void idle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	private boolean follow() throws Exception {
		boolean changed = false;
		boolean step;
		do {
			step = false;
			IntentForResult started;
			while ((started = shadowOf(anchor).getNextStartedActivityForResult()) != null) {
				step |= start(started);
			}
			step |= finishActivities();
			changed |= step;
		} while (step);
		return changed;
	}

	private boolean start(IntentForResult started) throws ClassNotFoundException {
		Intent intent = started.intent;
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		if (intent.getComponent() == null || !pkg.equals(intent.getComponent().getPackageName())) {
			leftApp.add(intent);
			return false;
		}
		if (!stack.isEmpty() && !top().isFinishing()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		requestCodes.add(started.requestCode);
		anchor = top();
		return true;
	}

	/** Destroys finishing activities; a result goes to the activity below, which then comes back. */
	private boolean finishActivities() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			Activity activity = controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			changed = true;
			boolean wasTop = i == stack.size() - 1;
			if (wasTop) {
				controller.pause().stop();
			}
			controller.destroy();
			stack.remove(i);
			int requestCode = requestCodes.remove(i);
			if (wasTop && !stack.isEmpty()) {
				if (requestCode >= 0) {
					shadowOf(top()).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
				}
				if (!top().isFinishing()) {
					stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
		return changed;
	}
}
