/*
 * Builds the app's main screen: a sliding-menu layout whose front frame holds a swappable content
 * fragment and whose behind frame holds a MenuList. onCreate sets things up in order: AppInfo, the
 * sessions database, Settings, the units and the SessionRecorder singleton, then the fragments,
 * the action bar, optional text-to-speech, window flags, folders and the ad banner. The activity,
 * action bar, TTS engine and package info are exposed as public static fields. Back presses depend
 * on SessionRecorder: while recording they ask to delete the session, and otherwise a top-level
 * screen needs two presses within two seconds to exit.
 */
package com.welroro.library.activities;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.slidingmenu.lib.SlidingMenu;
import com.welroro.library.R;
import com.welroro.library.data.SessionRecorder;
import com.welroro.library.data.SessionsOpenHelper;
import com.welroro.library.data.Settings;
import com.welroro.library.fragments.DialogFragmentLetsGo;
import com.welroro.library.fragments.DialogFragmentStartTrackingStyled;
import com.welroro.library.fragments.FragmentDropIn;
import com.welroro.library.fragments.FragmentTracking;
import com.welroro.library.fragments.MenuList;
import com.welroro.library.util.AppInfo;
import com.welroro.library.util.FileUtils;
import com.welroro.library.util.UnitSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements TextToSpeech.OnInitListener{

	static final int ADS_REFRESH_RATE = 20 * 1000; // (millis)
	static final int MSG_START_TIMER = 0;
	static final int MSG_STOP_TIMER = 1;
	static final int MSG_UPDATE_TIMER = 2;

    public static ActionBar actionbar;
    public static MainActivity instance=null;
	public   MenuList ml = null;
	private Toast mToast = null;
	private static final long DOUBLE_PRESS_INTERVAL = 2000000000; // in nanosecond
	private static long lastPressTime = 0;
 
    private Fragment mContent;
    public static TextToSpeech mTts;
    public static PackageInfo info;
    SessionsOpenHelper soh;

	protected PowerManager.WakeLock mWakeLock;
	private SessionRecorder sessionRecorder = null;

	// This is a reference to the ads banner view.  

	private AdView mAdView = null;

	private boolean isSubscribed = false; 

	public MainActivity() {
		super(R.string.app_name);
	}


	/**
	 * isSubscribed becomes true only when the launch intent carries is_subscribed_user=true and
	 * the stored premium flag is also true; missing extras leave it false. onCreate calls this
	 * before the ad block, which reads the flag.
	 */
	private void readIntent() {

		// Check whether the intent flags the user as a subscriber and the stored premium state agrees.
		Bundle mBundle = getIntent().getExtras();
		if (mBundle != null) {
			if (mBundle.getBoolean("is_subscribed_user")
					&& AppInfo.getSharedPreference(this).getPremium()) {
				isSubscribed = true;
			}
		}
	}  

	public boolean isUserSubscribed() {
		return isSubscribed;
	}

	/**
	 * Hides the banner at once, so it relies on onCreate having already assigned mAdView.
	 */
	public void setSubScribed() {
		isSubscribed = true;
		mAdView.setVisibility(View.GONE);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Published before any fragment is created, so fragments can reach the activity through
		// the static field.
		instance = this;
		ml = new MenuList();

		readIntent();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
        
        // AppInfo is initialised only while PACKAGE_INFO is still null, so later activity
        // recreations skip it.
        if(AppInfo.PACKAGE_INFO==null)
        	AppInfo.init(getApplicationContext());
        
        // Any lookup failure is swallowed and info keeps whatever value it had.
        try{
        		PackageManager manager= getPackageManager();
				info = manager.getPackageInfo(getPackageName(), 0);
			}catch(Exception e){}
        
        soh=new SessionsOpenHelper(this);
        
        sessionRecorder = SessionRecorder.getInstance(this);
        
        // Settings must be bound to the database helper before loadSettings; the later getSound
        // and isFullscreen checks read the loaded values.
        Settings.init(soh);
        Settings.loadSettings();

        UnitSystem.init();

        // After recreation the code looks up a fragment saved under the key mContent; when none is
        // found, a new FragmentDropIn is used and the start dialog is shown.
        if (savedInstanceState != null)
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        
        if (mContent == null){
            mContent = new FragmentDropIn(); 

            DialogFragmentLetsGo fmd = new DialogFragmentLetsGo();
             fmd.show(getSupportFragmentManager(), "tag");
             
        }
        
        // set the Above View
        setContentView(R.layout.content_frame);
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.content_frame, mContent)
        .commit();

        // set the Behind View
        setBehindContentView(R.layout.menu_frame);
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.menu_frame, ml)
        .commit();
           
        // customize the SlidingMenu
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN); 
        this.setSlidingActionBarEnabled(true);
        
        //customize the ActionBar 
        actionbar=getSupportActionBar(); 
        BitmapDrawable d=(BitmapDrawable)getResources().getDrawable(R.drawable.bohdana_orange_pixel);
        // Repeating in both directions makes the drawable fill the whole action bar background
        // whatever its size.
        d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        actionbar.setBackgroundDrawable(d);
        actionbar.setIcon(getResources().getDrawable(R.drawable.speedmeter));
        

        setSupportProgressBarIndeterminateVisibility(false);

        // Comparing from the literal side keeps a null sound setting from throwing; only the exact
        // value "on" starts speech.
        if ("on".equals(Settings.getSound()))
        	initTTS();
        
		if (Settings.isFullscreen())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		    // The screen is kept on whatever the fullscreen setting is.
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
	    FileUtils.checkFolders(this);
         
		// Do not display ads if user has subscription
		mAdView = (AdView) findViewById(R.id.adView);
		// Loads an ad request only for non-subscribers; subscribers get the banner removed from
		// layout with GONE.
		if (!isSubscribed) {

			AdRequest adRequest = new AdRequest.Builder()
			.build();
			mAdView.loadAd(adRequest);
		} else {
			mAdView.setVisibility(View.GONE);
		}
    }

    /**
     * This activity is the OnInitListener, so onInit runs later, once the engine is ready. If
     * construction throws, mTts is null, which onDestroy checks before shutting it down.
     */
    public void initTTS() {
  	  try {
  	   mTts=new TextToSpeech(this, this);
  	  } catch (Exception e)
  	  {
  	    mTts = null;
  	  }
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }
	
    @Override
    public void onResume() {
    	super.onResume(); 
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();    	
    }
    
    @Override
    protected void onDestroy() {
    	// stop ends any speech in progress before shutdown releases the engine.
    	if(mTts!=null)
    	{
    		mTts.stop();
    		mTts.shutdown();
    	}
    	super.onDestroy();
    }
    
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {

    	// nanoTime is monotonic, so the double-press gap is not affected by wall-clock changes.
    	long pressTime = System.nanoTime();

    	// The singleton is fetched again because the exit branch below sets this field to null.
    	sessionRecorder = SessionRecorder.getInstance(this);
    	
    	// While recording, back asks whether to discard the session.
		if (sessionRecorder.isRecording()) {      

			// Only a fragment added with the tag "tracking" can show the dialog; if none is
			// attached, the press does nothing.
			FragmentTracking frag = (FragmentTracking)getSupportFragmentManager().findFragmentByTag("tracking");

			// show the delete-session dialog
			if (frag!=null) {
				frag.showDeleteSessionDialog();
			}
		}
		else
		{
        	// Not recording, so location or sensor updates from the recorder are stopped before
        	// navigating.
        	sessionRecorder.stopUpdates();


        	final int stackHeight = getSupportFragmentManager().getBackStackEntryCount();
	    	// With one entry or none on the back stack this is treated as the top level, where
	    	// exit needs a confirming second press.
	    	if (stackHeight <= 1) {

	    		long delta = pressTime - lastPressTime;    	    		

	    		if (mToast == null) {
	    			mToast = Toast.makeText(this, "Press once again to exit", Toast.LENGTH_SHORT);
	    		}

	    		// Example: a press shows the toast; a second press 1.5 s later gives delta 1.5e9 ≤
	    		// 2e9, so the activity finishes; if it comes 3 s later, delta 3e9 shows the toast
	    		// again and restarts the window.
	    		if (delta <= DOUBLE_PRESS_INTERVAL) { 
	    			sessionRecorder = null;
	    			mToast.cancel(); 
	    			finish();
	    		}
	    		else {
	    			mToast.show();
	    		}

	    		// Stored on every top-level press, so each press starts a new two-second window.
	    		lastPressTime = pressTime;    	    			
	    	}
	    	else
		    	super.onBackPressed();
		}	
    }
    
    /**
     * Each switch goes onto the back stack, so back returns to the previous content before the
     * double-press exit applies. The sliding menu is closed afterwards.
     */
    public void switchContent(Fragment fragment, String tag){
        mContent = fragment;
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.content_frame, fragment, tag)
        .addToBackStack("tag")
        .commit();
        getSlidingMenu().showContent();
        
        // Returning to FragmentDropIn stops recorder updates unless a session is still recording,
        // then shows the start dialog again.
        if (fragment instanceof FragmentDropIn) { 
        	if (!sessionRecorder.isRecording()) {
        		sessionRecorder.stopUpdates();
        	}
        	
        	DialogFragmentLetsGo fmd = new DialogFragmentLetsGo();
        	fmd.show(getSupportFragmentManager(), "tag");
        	
        }
    }
    
    
    public void switchToStartTracking() {
    	       DialogFragmentStartTrackingStyled fmd = new DialogFragmentStartTrackingStyled();
    	        fmd.show(getSupportFragmentManager(), "tag");
    	}
    
    
    /**
     * Always reports the item as handled, whatever the superclass returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) { 
    	super.onOptionsItemSelected(item);
         return true;
    }

    public void switchTitle(int titleRes){
    	actionbar.setTitle(titleRes);
    }
    
    public void switchTitle(String title){
    	actionbar.setTitle(title);
    }

	private HashMap<String, Bitmap> imageMap;
	
	/**
	 * Fetches a JSON document from the given URL with a one-second connect timeout and reads its
	 * "file" field. When that is non-empty, it downloads the image, decodes it and writes it as
	 * PNG to new_splash.png at the root of external storage, replacing any earlier file.
	 * Exceptions are printed and the bitmap decoded so far (or null) is returned.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap bmImg = null;
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				int timeoutConnection = 1000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpGet httpget = new HttpGet(urls[0]);
				HttpResponse response = httpclient.execute(httpget); 
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String responseData = EntityUtils.toString(entity);
					JSONObject jObject = new JSONObject(responseData);
					String imageURL=jObject.optString("file");
					if((imageURL == null) || (imageURL.length() == 0))
					{
						bmImg=null;
					}
					else{
                        URL myFileUrl =new URL(imageURL);
                        // Rebuilding through the multi-argument URI constructor quotes characters
                        // that are illegal in a URL, such as spaces in the path or query, before
                        // the connection opens.
                        myFileUrl= new URI(myFileUrl.getProtocol(), myFileUrl.getUserInfo(), myFileUrl.getHost(), myFileUrl.getPort(), myFileUrl.getPath(), myFileUrl.getQuery(), myFileUrl.getRef()).toURL();
                        Log.v("URL",myFileUrl.toString());
                        HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
                        conn.setDoInput(true);
                        conn.connect();
                        InputStream is = conn.getInputStream();
                        
                        bmImg = BitmapFactory.decodeStream(new FlushedInputStream(is));
                        File pngfile=new File(Environment.getExternalStorageDirectory().toString()+"/new_splash.png");
                        is.close();
                        if(pngfile.exists())
                        {
                        	pngfile.delete();
                        	pngfile=new File(Environment.getExternalStorageDirectory().toString()+"/new_splash.png");
                        }
                        FileOutputStream fos = new FileOutputStream(pngfile); 
                        bmImg.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return bmImg;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
		}
	}	
	
	/**
	 * Guarantees skip advances the full requested amount unless the stream truly ends. When the
	 * wrapped skip returns 0, one byte is read to tell a stall from end of stream. Example: n=100,
	 * in.skip returns 60 then 0, read returns a byte, giving 61, and the loop continues for the
	 * remaining 39.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				if (bytesSkipped == 0L) {
					int b = read();
					if (b < 0) {
						break;
					} else {
						bytesSkipped = 1; // we read one byte
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			   // UK English is requested only after the engine reports SUCCESS; calling
			   // setLanguage earlier would act on an engine that is not ready.
			   int result = mTts.setLanguage(Locale.UK);
			   
			   if (result == TextToSpeech.LANG_MISSING_DATA
			 || result == TextToSpeech.LANG_NOT_SUPPORTED) {			 
			   }
			  } else {    
			  }
		
	}

	
   }
