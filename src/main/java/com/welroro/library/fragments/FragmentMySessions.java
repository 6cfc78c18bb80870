/*
 * Lists saved sessions, but only for subscribed users. For subscribers, an AsyncTask loads the
 * list off the UI thread and a SessionListAdapter fills the ListView; tapping an item opens a
 * FragmentDescription for that session. Other users see a go-premium panel whose button starts
 * GoPremiumActivity for a result. Result code 801 marks the user subscribed and swaps the premium
 * panel for the list container.
 */
package com.welroro.library.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.welroro.library.R;
import com.welroro.library.activities.GoPremiumActivity;
import com.welroro.library.activities.MainActivity;
import com.welroro.library.adapter.SessionListAdapter;
import com.welroro.library.data.SessionModel;
import com.welroro.library.data.SessionsOpenHelper;

import java.util.ArrayList;

public class FragmentMySessions extends SherlockFragment {

	SessionsOpenHelper soh = null;
	TableLayout tLayout = null;
	private ListView lv_Session = null;
	private SessionListAdapter mSessionListAdapter = null;
	private ArrayList<SessionModel> mSessionList = null;
	private ProgressBar mProgressBar = null;

	/**
	 * Reads the tapped model from the adapter and passes its id under "session_id", the key
	 * FragmentDescription reads on start, switching content under the tag "desc".
	 */
	OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			SessionListAdapter mAdapter = (SessionListAdapter) parent
					.getAdapter();
			SessionModel mSessionModel = mAdapter.getItem(position);
			Bundle data = new Bundle();
			data.putString("session_id", mSessionModel.getSessionId());

			FragmentDescription fragment = new FragmentDescription();
			fragment.setArguments(data);

			MainActivity.instance.switchContent(fragment, "desc");
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mysessions, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getSherlockActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The subscription check picks the panel; helper, list view and loader are created only on
		// the subscribed path.
		if (((MainActivity) getActivity()).isUserSubscribed()) {
			mProgressBar = (ProgressBar) getView().findViewById(R.id.progress);
			soh = new SessionsOpenHelper(getSherlockActivity());
			lv_Session = (ListView) getView().findViewById(R.id.lv_session);
			lv_Session.setOnItemClickListener(mOnItemClickListener);
			new AsyncSessionList().execute();
		} else {
			getView().findViewById(R.id.layout_list_container).setVisibility(
					View.GONE);

			getView().findViewById(R.id.layout_go_premium).setVisibility(
					View.VISIBLE);

			getView().findViewById(R.id.btn_go_premium).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent mIntent = new Intent(getActivity(),
									GoPremiumActivity.class);

							// Request code 100. onActivityResult checks only the result code, not
							// this value.
							startActivityForResult(mIntent, 100);
						}
					});
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only 801 is handled; any other result leaves the premium panel visible.
		switch (resultCode) {
		case 801:
			((MainActivity) getActivity()).setSubScribed();
			getView().findViewById(R.id.layout_go_premium)
					.setVisibility(View.GONE);
			getView().findViewById(R.id.layout_list_container).setVisibility(
					View.VISIBLE);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();

		((MainActivity) getActivity()).switchTitle(R.string.mySessions);

	}

	/**
	 * doInBackground fills mSessionList on a worker thread, and onPostExecute runs on the UI
	 * thread. It hides the progress bar in every case and attaches an adapter only when loading
	 * succeeded.
	 */
	private class AsyncSessionList extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				mSessionList = soh.getSessionList();
				Log.i("FragmentMySessions",
						"session list size is :" + mSessionList.size());
			} catch (Exception e) {
				// Any exception from the query or the size log yields false, so the progress bar
				// hides and the list stays without an adapter.
				e.printStackTrace();
				return false;

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressBar.setVisibility(View.GONE);
			if (result) {
				mSessionListAdapter = new SessionListAdapter(getActivity(),
						R.layout.list_item_session, mSessionList);
				lv_Session.setAdapter(mSessionListAdapter);
			}
		}

	}

}
