/*
 * Shows a portrait-locked screen with a web page in a WebView above two buttons whose backgrounds
 * toggle to mark which one is selected. onCreateView inflates the layout and highlights Explore.
 * It then sets up the WebView with JavaScript and DOM storage on and zoom and file access off, and
 * loads the page. The inner client catches links ending in .mp4 and hands them to an external
 * video player. onStart forces portrait and asks the host to show the why title, so the fragment
 * must be attached to a MainActivity.
 */
package com.welroro.library.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.welroro.library.R;
import com.welroro.library.activities.MainActivity;

@SuppressLint("SetJavaScriptEnabled")
public class FragmentWhy extends SherlockFragment {
    final FragmentExplore fragmentExplore = new FragmentExplore();
    final FragmentAbout fragmentAbout = new FragmentAbout();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_why, container, false);
		
		final Button buttonExplore = (Button)view.findViewById(R.id.buttonExplore);
		final Button buttonAbout = (Button)view.findViewById(R.id.buttonAbout);
		
		// Explore starts out highlighted, and the two listeners below swap the same pair of
		// colours, so exactly one button carries buttonBackgroundBo at any time.
		buttonExplore.setBackgroundResource(R.color.buttonBackgroundBo);
		buttonAbout.setBackgroundResource(R.color.defaultGrayPixel);
		
		WebView mWebview = (WebView) view.findViewById(R.id.webviewExplore);
		mWebview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		
			WebSettings webSettings = mWebview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			
			mWebview.loadUrl("http://pins.example/demoboards/longboard/");
			mWebview.setWebViewClient(new MyWebViewClient());
			// plugins can only be switched on before Android 4.3
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
				mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
			mWebview.getSettings().setBuiltInZoomControls(false);
			mWebview.getSettings().setSupportZoom(false);
			// Lets page scripts call window.open without a user gesture.
			mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWebview.getSettings().setAllowFileAccess(false);
			mWebview.getSettings().setDomStorageEnabled(true);
		
		buttonExplore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonExplore.setBackgroundResource(R.color.buttonBackgroundBo);
				buttonAbout.setBackgroundResource(R.color.defaultGrayPixel);
            }
		});
		
		buttonAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonExplore.setBackgroundResource(R.color.defaultGrayPixel);
				buttonAbout.setBackgroundResource(R.color.buttonBackgroundBo);
            }
		});
		
		return view;
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    getSherlockActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    ((MainActivity) getActivity()).switchTitle(R.string.why);
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// hand video links over to an external player
			if (url.endsWith(".mp4")) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), "video/*");
				view.getContext().startActivity(i);

				// Returning true tells the WebView the URL was handled, so it does not try to load
				// the video itself. Any other URL falls through to the default handling.
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
}
