/*
 * Handles a click on an ad. It reports the click for adId to the ads API on a background thread
 * and copies status, type and more info from the reply. At the same time, without waiting for the
 * report, it opens adLink through ACTION_VIEW.
 */
package com.welroro.library.listener;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.welroro.library.activities.MainActivity;
import com.welroro.library.data.HTTPstuff;

import java.util.Vector;

public class AdsClickListener implements View.OnClickListener {

	String adId = "";
	String adLink = "";
	String status = "";
	String type = "";
	String moreInfo = "";

	public AdsClickListener(String adId, String adLink) {
		this.adId = adId;
		this.adLink = adLink;
	}

	@Override
	public void onClick(View arg0) {
		// report the click in the background, then open the ad link
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... arg0) {
				HTTPstuff http = new HTTPstuff(MainActivity.instance);
				Vector<String[]> ad = http.getAdsClickedApi("SpeedMeter",
						adId);
				// Each entry is a key-value pair: arr[0] names the field and arr[1] holds its
				// value, and unknown keys are skipped.
				for (String[] arr : ad) {
					if ("status".equals(arr[0]))
						status = arr[1];
					if ("type".equals(arr[0]))
						type = arr[1];
					if ("more info".equals(arr[0]))
						moreInfo = arr[1];
				}
				return 1;
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
			}
		}.execute();

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(adLink));
		MainActivity.instance.startActivity(i);

	}
}
