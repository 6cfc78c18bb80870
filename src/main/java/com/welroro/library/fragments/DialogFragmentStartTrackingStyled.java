/*
 * Shows an overlay that waits for a good enough GPS fix, runs a 3-2-1 countdown with optional
 * speech, and then starts recording and switches to the tracking screen. onResume gets the
 * SessionRecorder singleton, starts location updates and a 20 s UpdateTimer for the progress bar,
 * and sends MSG_START_TIMER to mHandler. MSG_UPDATE_TIMER runs changeMessage once a second. Once
 * accuracy is below ACCURACY_THRESHOLD, that sets start, stops the polling and begins
 * MSG_COUNTDOWN. MSG_COUNTDOWN posts countDownMessage each second until countDown reaches 0, then
 * dismisses the dialog. onDestroy then either calls startRecording and switches content, or stops
 * location updates.
 */
package com.welroro.library.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welroro.library.R;
import com.welroro.library.activities.MainActivity;
import com.welroro.library.data.SessionRecorder;
import com.welroro.library.data.Settings;

/**
 * Full screen overlay before starting a session. Waits until the location
 * accuracy is below 15 meters before starting the count down.
 */
public class DialogFragmentStartTrackingStyled extends DialogFragment {

	private TextView tv_CountDownState = null;
	private TextView tv_WaitingForAccuracy;
	/**
	 * This is the progress bar maximum in seconds, and the 20000 ms timer length in onResume must
	 * match it.
	 */
	private static final int MAX_COUNTDOWN_IN_SECONDS = 20;
	/**
	 * This is set true in onCreateView and false when the countdown or onPause dismisses the
	 * dialog.
	 */
	public boolean show = false;

	/**
	 * This becomes true once accuracy is good enough. It makes onPause dismiss the dialog and lets
	 * onDestroy start recording.
	 */
	public boolean start = false;
	/**
	 * onDismiss sets this when the dialog closes before countDown reached 0, which stops onDestroy
	 * from starting a recording.
	 */
	private boolean isDismissed = false;
	private TextView tv_countdown;
	static final int MSG_START_TIMER = 0;
	static final int MSG_STOP_TIMER = 1;
	static final int MSG_UPDATE_TIMER = 2;
	static final int REFRESH_RATE = 1000;
	static LinearLayout startTrackingButtonLayout;
	/**
	 * This is static, so it is shared by all instances, and it is reset to 3 on every resume.
	 */
	static int countDown = 3;
	private Dialog dialog;
	private ProgressBar mProgressBar = null;
	private UpdateTimer mUpdateTimer = null;
	static final int MSG_COUNTDOWN = 5;
	private SessionRecorder sessionRecorder = null;
	private Handler countDownHandler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_start_tracking,
				container);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		show = true;
		dialog = getDialog();
		start = false;
		// The indeterminate spinner started here is turned off in onDestroy.
		MainActivity.instance.setSupportProgressBarIndeterminateVisibility(true);
		countDownHandler = new Handler();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		sessionRecorder = SessionRecorder.getInstance(getActivity());
		// startUpdates is skipped while a recording is already running, so an active session's
		// updates are not restarted.
		sessionRecorder.init();
		if (!sessionRecorder.isRecording()) {
			sessionRecorder.startUpdates();
		}
		mProgressBar = (ProgressBar) getView().findViewById(
				R.id.progressbarlocating);
		mProgressBar.setMax(MAX_COUNTDOWN_IN_SECONDS);
		// 20000 ms with 1000 ms ticks matches the bar maximum of 20. The timer of an earlier
		// resume restarts itself, so it is cancelled first.
		if (mUpdateTimer != null) {
			mUpdateTimer.cancel();
		}
		mUpdateTimer = new UpdateTimer(20000, 1000);
		mUpdateTimer.start();
		tv_countdown = (TextView) getView().findViewById(R.id.tv_countdown);

		tv_WaitingForAccuracy = (TextView) getView().findViewById(
				R.id.tv_waiting_for_accurecy);
		tv_CountDownState = (TextView) getView().findViewById(
				R.id.tv_countdown_state);

		countDown = 3;
		mHandler.sendEmptyMessage(MSG_START_TIMER);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Once accuracy was reached, pausing dismisses the dialog. If the countdown is still above
		// 0, onDismiss marks it dismissed and no recording starts. Before accuracy is reached,
		// location updates stop unless something is recording.
		if (start){
			dialog.dismiss();
			show = false;
		}else if (!sessionRecorder.isRecording())
			sessionRecorder.stopUpdates();
		// This only removes pending accuracy polls. Countdown messages already queued keep
		// running.
		mHandler.sendEmptyMessage(MSG_STOP_TIMER);
	}

	@Override
	public void onDestroy() {
		mHandler.sendEmptyMessage(MSG_STOP_TIMER);

		if (mUpdateTimer != null) {
			mUpdateTimer.cancel();
		}
		// Recording starts only when accuracy was reached and the user did not dismiss
		// mid-countdown. Otherwise location updates stop, unless a recording is running.
		if (start && !isDismissed) {
			sessionRecorder.startRecording();

			MainActivity.instance.switchContent(new FragmentTracking(),
					"tracking");
		} else if (!sessionRecorder.isRecording()) {
			sessionRecorder.stopUpdates();
		}
		MainActivity.instance
				.setSupportProgressBarIndeterminateVisibility(false);
		sessionRecorder = null;
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private class UpdateTimer extends CountDownTimer {

		public UpdateTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// This converts time left into elapsed seconds. For example, 14500 ms left gives
			// 14500/1000 = 14, so the progress is 20 - 14 = 6.
			int seconds = MAX_COUNTDOWN_IN_SECONDS
					- (int) (millisUntilFinished / 1000);
			mProgressBar.setProgress(seconds);
		}

		@Override
		public void onFinish() {
			mProgressBar.setProgress(0);
			// Here start() is CountDownTimer.start, so the timer restarts itself and the bar
			// refills every 20 s until it is cancelled. It does not start the countdown.
			start();
		}
	}

	/**
	 * Used to update the countdown timer.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_START_TIMER:
				// START_TIMER only triggers the first poll, and each poll then schedules the next
				// one.
				mHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
				break;
			case MSG_STOP_TIMER:
				mHandler.removeMessages(MSG_UPDATE_TIMER);
				break;
			case MSG_UPDATE_TIMER:
				countDownHandler.post(changeMessage);
				// Each update re-queues itself 1000 ms later, so polling runs once a second until
				// MSG_STOP_TIMER removes the pending message.
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE);
				break;
			case MSG_COUNTDOWN:
				// Starting at 3, each message shows and decrements the number: 3 becomes 2, 2
				// becomes 1, and 1 becomes 0. The fourth message, a second later, sees 0 and
				// dismisses the dialog.
				if (countDown > 0) {
					// If the fragment is detached, the chain simply stops and countDown stays
					// above 0.
					if (getActivity() != null) {
						countDownHandler.post(countDownMessage);
						mHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN,
								REFRESH_RATE);
					}

				} else {
					mHandler.sendEmptyMessage(MSG_STOP_TIMER);
					// A dismissal with countDown at 0 leaves isDismissed false, so onDestroy
					// starts recording.
					dialog.dismiss();
					show = false;

				}
				break;
			}
		}
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Any dismissal before the countdown finished, such as a back press or onPause, sets
		// isDismissed, and this blocks recording in onDestroy.
		if (countDown > 0) {
			isDismissed = true;
		}
	}

	private Runnable countDownMessage = new Runnable() {

		@Override
		public void run() {
			// The number is spoken only when the Sound setting is "on" and MainActivity.mTts
			// exists. QUEUE_FLUSH drops any earlier number still waiting to be spoken.
			if ("on".equals(Settings.getSound()) && MainActivity.mTts != null) {
				MainActivity.mTts.speak(
						countDown > 0 ? "" + countDown : "Go!",
						TextToSpeech.QUEUE_FLUSH, null);
			}

			// The value shown is the one before the decrement at the end of this run.
			tv_countdown.setText(String.valueOf(countDown));
			if (countDown == 3) {
				tv_CountDownState.setText(getString(R.string.txt_state_ready));
			} else if (countDown == 2) {
				tv_CountDownState.setText(getString(R.string.txt_state_set));
			} else if (countDown == 1) {
				tv_CountDownState.setText(getString(R.string.txt_state_go));
			}
			countDown--;
		}
	};

	private Runnable changeMessage = new Runnable() {

		@Override
		public void run() {
			// An accuracy of exactly 0.0 counts as no reading, so a fix is only accepted when its
			// accuracy is above 0 and below the threshold.
			if (sessionRecorder != null
					&& sessionRecorder.isLocationAvailable()
					&& sessionRecorder.getCurrentAccuracy() != 0.0
					&& sessionRecorder.getCurrentAccuracy() < SessionRecorder.ACCURACY_THRESHOLD) {

				// start is set before the countdown begins, so a pause from here on dismisses the
				// dialog instead of just stopping updates.
				start = true;
				tv_WaitingForAccuracy.setVisibility(View.GONE);
				tv_countdown.setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(MSG_STOP_TIMER);
				mHandler.sendEmptyMessage(MSG_COUNTDOWN);
			} else {
				StringBuilder accuracyStringBuilder = new StringBuilder(
						"Waiting for Location Accuracy");
				accuracyStringBuilder.append("\n(may not work indoors)\n");
				// The current accuracy is shown in meters when there is a reading. Otherwise a
				// single space is appended after the hint lines.
				if (sessionRecorder != null
						&& sessionRecorder.getCurrentAccuracy() != 0.0) {
					accuracyStringBuilder.append(sessionRecorder
							.getCurrentAccuracy());
					accuracyStringBuilder.append("m");
				} else {
					accuracyStringBuilder.append(" ");
				}

				tv_WaitingForAccuracy.setText(accuracyStringBuilder.toString());
			}
		}
	};

}
