/*
 * Downloads a static map image centred on a session's start point in the background and saves it
 * as session<id>.png in the static-map directory from FileUtils. doInBackground needs the fragment
 * to be attached, since it reads the screen width and opens the sessions database through the
 * fragment's activity. The task always returns null and swallows every failure, so a caller can
 * tell success only by finding the file.
 */
package com.welroro.library.data;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.welroro.library.fragments.FragmentDescription;
import com.welroro.library.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class DownloadStaticMap extends AsyncTask<Void, Void, Bitmap>{
	FragmentDescription instance;
	String sessionId = "";
	public DownloadStaticMap(FragmentDescription instance,String sessionId){
		this.instance = instance;
		this.sessionId = sessionId;
	}
	@Override
	protected Bitmap doInBackground(Void... params) {
		  try {
				DisplayMetrics displaymetrics = new DisplayMetrics();
				this.instance.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				int width = displaymetrics.widthPixels;
				SessionsOpenHelper soh = new SessionsOpenHelper(this.instance.getActivity());
				// Elements 0 and 1 of the returned array are placed into the marker position in
				// that order, as the two coordinates of the start point.
				String[] startPoint = soh.getSessionStartPoint(this.sessionId);
				// The image is requested as wide as the screen and 170 pixels tall, e.g. 1080x170
				// on a display 1080 pixels wide.
				String imgUrl = "http://maps.google.com/maps/api/staticmap?size="+width+"x170&markers=icon:http://assets.spotapp.example/spots/marker.png|" + startPoint[0] + "," + startPoint[1] + "&sensor=false&maptype=hybrid";
				URL url = new URL(imgUrl);
				InputStream in = url.openStream();
				try{
		   	// The nested finally blocks close the file before the network stream. A failed copy
		   	// removes the partial file, so no truncated map stays behind.
		   	File mapFile = new File(FileUtils.sessionStaticMapDir, "session" + this.sessionId + ".png");
		   	OutputStream os = new FileOutputStream(mapFile);
			    try{
		    			byte[] buffer = new byte[1024];
		            int read;

		            // read returns -1 at end of stream, which ends the loop; the image is copied
		            // in chunks of up to 1024 bytes.
		            while ((read = in.read(buffer, 0, buffer.length)) >= 0) {
		                os.write(buffer, 0, read);
		            }
			    }
			    catch(Exception e){
			    	mapFile.delete();
			    }
			    finally {
	   	    	os.close();
			    }
				}
				finally {
					in.close();
				}
				       	
		   } catch (Exception e){
			
		   }
		  return null;
	}
    protected void onPostExecute(Void unused) {
    	
    }
}
