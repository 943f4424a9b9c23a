/*
 * Fetches news JSON over HTTPS on a background thread. It stores the raw response in shared
 * preferences under "mynews". It also counts how many downloaded entries have a Datum greater than
 * that of the first previously stored entry, and saves the count under "newnews". The activity
 * passed to downloadNews is kept in a static field, and the worker thread uses it to reach the
 * preferences.
 */
package de.taltero.taltero;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News {
	/**
	 * Overwritten by each downloadNews call, so prepareNews always uses the most recent caller.
	 */
	private static MainActivity caller;
	private static final String newLine = System.getProperty("line.separator");
	private static final String TAG = "News";

	public static void downloadNews(MainActivity caller) {
		News.caller = caller;
		Thread t = new Thread() {
			public void run() {
				try {
					URL url = new URL("https://trivia-host.example/dbservice/index.php?Action=getNews&App=aw");
					HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
					conn.setReadTimeout(10000);
					conn.setConnectTimeout(15000);
					conn.setRequestMethod("GET");
					conn.connect();
					// Only a 200 response is stored. Other codes, and any exception, leave both
					// preference keys unchanged.
					if (conn.getResponseCode() == 200) {
						String content = readStream(conn.getInputStream());
						Log.e(TAG, content);
						prepareNews(content);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		t.start();
	}


	private static void prepareNews(String data) {
		String prefFile = caller.getString(R.string.prefs);
		SharedPreferences sharedPref = caller.getSharedPreferences(prefFile, Context.MODE_PRIVATE);
		String prefData = sharedPref.getString("mynews", "[]");
		JSONArray olddata = null;
		try {
			olddata = new JSONArray(prefData);
		} catch(JSONException je) {
			je.printStackTrace();
			olddata = new JSONArray();
		}
		JSONArray newdata = null;
		try {
			newdata = new JSONArray(data);
		} catch(JSONException je) {
			je.printStackTrace();
			newdata = new JSONArray();
		}
		JSONObject entry = null;
		int maxdate = 0;
		// With no stored entries the reference date is 0. A stored first entry without Datum gives
		// -1.
		if(olddata.length() > 0) {
			try {
				entry = olddata.getJSONObject(0);
			} catch (JSONException jsonException) {
				jsonException.printStackTrace();
				entry = new JSONObject();
			}
			maxdate = entry.optInt("Datum", -1);
		}
		int cnt = 0;
		if(newdata.length() > 0) {
			for(int i=0; i<newdata.length(); ++i) {
				try {
					entry = newdata.getJSONObject(i);
				} catch (JSONException jsonException) {
					jsonException.printStackTrace();
					entry = new JSONObject();
				}
				int datum = entry.optInt("Datum", -1);
				// Example: a stored first Datum of 5 and new Datums 7, 6 and 5 give cnt 2. Entries
				// with no Datum read as -1 and are never counted.
				if(datum > maxdate)
					++cnt;
			}
		}
		SharedPreferences.Editor edit = sharedPref.edit();
		// The raw text is saved even if it failed to parse. Next time it then reads back as an
		// empty list, and the reference date becomes 0.
		edit.putString("mynews", data);
		edit.putInt("newnews", cnt);
		edit.commit();
		Log.e("newnewscnt", "" + cnt);
	}

	/**
	 * Joins lines with the platform separator, so line endings are normalised. On an IOException
	 * it returns whatever was read so far.
	 */
	private static String readStream(InputStream is) {
		StringBuilder sb = new StringBuilder();
		BufferedReader r;
		try {
			r = new BufferedReader(new InputStreamReader(is));
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				sb.append(line).append(newLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
