/*
 * Wraps three HTTP calls to remote JSON endpoints and flattens each JSON answer into a Vector of
 * two-element key/value String arrays. getTextApiWhy posts a JSON request envelope as a form field
 * and reads back an array of objects. getAdsApi and getAdsClickedApi send GET requests with their
 * arguments in the query string and read back a single object. Each method builds its own
 * DefaultHttpClient, blocks the calling thread, and catches every failure, so callers receive an
 * empty or partly filled Vector instead of an exception.
 */
package com.welroro.library.data;

import android.content.Context;

import com.welroro.library.activities.MainActivity;
import com.welroro.library.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
@This Class Is made To Fetch Data via Network from  api and other.
*/
public class HTTPstuff {
	Context context;
		
	public HTTPstuff(Context context){
		this.context = context;
	}
	
	public Vector<String[]> getTextApiWhy(){
		String getWhySection = "http://api.spotapp.example/";
		Vector<String[]> why = new Vector<String[]>();
		StringBuilder sb= null;//Build StringBuilder
		HttpClient httpclient = new DefaultHttpClient();//Use default Http Client
		//setting Http Post
		HttpPost httppost = new HttpPost(getWhySection);
		//Setting Up Content Type
			httppost.addHeader("content-type", "application/x-www-form-urlencoded");
			
			try{
				//Build Name Value Pair
				List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Reads the version name from a static field on MainActivity, so that field must
				// be filled before this runs; otherwise the resulting exception is caught and the
				// method returns an empty Vector.
				String appVersion = MainActivity.info.versionName;
				String sect = "why";
				String os = "android";
				StringBuilder data = new StringBuilder();
				data.append("{");
				data.append("\"appVersion\":\"" + appVersion+"\",");
				data.append("\"section\":\"" + sect+"\",");
				data.append("\"os\":\"" + os+"\"");
				data.append("}");
				// The inner data object is embedded as raw JSON inside the outer envelope, and the
				// whole envelope travels as the single form field r, URL-encoded as UTF-8.
				String r = "{\"apitype\":\"textApi\",\"auth\":\"YOUR_API_AUTH_KEY\",\"rtype\":\"json\",\"version\":\"1\",\"data\": " + data + "}";
				nameValuePairs.add(new BasicNameValuePair("r",r));
				//Setting Up Http Post
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
				
				// Execute HTTP Post Request
		        HttpResponse response = httpclient.execute(httppost);
		        //convert the Response to StringBuilder
		        sb =  StringUtils.inputStreamToString(response.getEntity().getContent());
				//Now Convert string builder String To Json Array
				JSONArray jsonArray = new JSONArray(sb.toString());
				//Skip a "[null]" response
				if(!"[null]" .equals(sb.toString())){
					// Each array element is handled on its own: an element that is not an object
					// is skipped by the inner catch without stopping the loop, and every key of an
					// object becomes one pair, e.g. {"title":"x"} adds [title, x]; key order
					// follows JSONObject.keys().
					for(int i =0 ;i<jsonArray.length();i++){
						try{
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Iterator<String> iterator = jsonObject.keys();						
							while(iterator.hasNext()){
								String key = iterator.next();
								String value = jsonObject.getString(key);
								why.add(new String[]{key,value});
							}
						}catch(Exception e){}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		return why;
	}
	
	public Vector<String[]> getAdsApi(int imgWidth, String appName, double lat, double lng){
		// lat and lng are appended through String.valueOf, e.g. 52.5 and 13.4 give
		// lat=52.5&lng=13.4.
		String getAdsApi = "http://www.adserver.example/spotfinder/json.php?cmd=getad&lat=" + String.valueOf(lat) + "&lng=" + String.valueOf(lng);
		Vector<String[]> ad = new Vector<String[]>();
		StringBuilder sb= null;//Build StringBuilder
		HttpClient httpclient = new DefaultHttpClient();//Use default Http Client
		//setting Http Get
		HttpGet httpget = new HttpGet(getAdsApi);
			try{
				
				try{
					HttpResponse response = httpclient.execute(httpget);
					sb =  StringUtils.inputStreamToString(response.getEntity().getContent());
				}catch(Exception e){
					// A network failure leaves an empty body; parsing it below throws, so the
					// method returns an empty Vector.
					sb = new StringBuilder();
					e.printStackTrace();
				}
				//Now Convert string builder String To Json Object
				JSONObject jsonObject = new JSONObject(sb.toString());
				Iterator<String> iterator = jsonObject.keys();						
				while(iterator.hasNext()){
					String key = iterator.next();
					// getString turns non-string values into text, so numbers or nested objects
					// come back in their string form.
					String value = jsonObject.getString(key);
					ad.add(new String[]{key,value});
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		return ad;
	}
    
    public Vector<String[]> getAdsClickedApi(String appName,String adId){
    	// The ad id goes into the query string exactly as given, and the response object is
    	// flattened the same way as in getAdsApi.
    	String urlToCgi = "http://www.adserver.example/spotfinder/json.php?cmd=update_ad_counters&adid=" + adId;
		Vector<String[]> ad = new Vector<String[]>();
		StringBuilder sb= null;//Build StringBuilder
		HttpClient httpclient = new DefaultHttpClient();//Use default Http Client
		//setting Http Get
		HttpGet httpget = new HttpGet(urlToCgi);
			try{
				
				try{
					HttpResponse response = httpclient.execute(httpget);
					sb =  StringUtils.inputStreamToString(response.getEntity().getContent());
				}catch(Exception e){
					sb = new StringBuilder();
					e.printStackTrace();
				}
				//Now Convert string builder String To Json Object
				JSONObject jsonObject = new JSONObject(sb.toString());
				Iterator<String> iterator = jsonObject.keys();						
				while(iterator.hasNext()){
					String key = iterator.next();
					String value = jsonObject.getString(key);
					ad.add(new String[]{key,value});
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		return ad;
    }
    
	
}
