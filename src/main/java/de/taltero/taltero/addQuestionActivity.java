/*
 * Opens the question-submission web page in a JavaScript-enabled WebView. When the activity stops,
 * it reads the page title. If the title carries a submission ID, the ID is appended to a JSON
 * array stored in shared preferences under "submitted".
 */
package de.taltero.taltero;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;

import org.json.JSONArray;

public class addQuestionActivity extends Activity {
	private WebView browser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.impressum);
		browser = findViewById(R.id.webView);

		String android_info = "Android_" + Build.VERSION.RELEASE;
		// The adder parameter carries the Android release string, for example Android_13.
		String url = "https://trivia-host.example/dbservice/index.php?Action=addTab&adder=" + android_info;
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setBuiltInZoomControls(true);
		browser.setInitialScale(150);
		browser.loadUrl(url);
	}

	@Override
	protected void onStop() {
		super.onStop();
		String title = browser.getTitle();
		// A page that has not loaded yet has no title.
		if(title == null)
			return;
		// The ID is read from a title of the form "Taltero ID:<id>". Any other title, or one
		// with more colons, is ignored.
		String[] parts = title.split("\\:");
		// Stays empty unless the title matches, and nothing is saved in that case. Text after the
		// colon is kept as is, spaces included.
		String id = "";
		if(parts.length == 2) {
			Log.d("browser", parts[0] + " > " + parts[1]);
			if(parts[0].equals("Taltero ID"))
				id = parts[1];
		}
		// There is no duplicate check, so each stop on the same result page appends the ID again.
		if(id.length() > 0) {
			String prefFile = getString(R.string.prefs);
			SharedPreferences sharedPref = getSharedPreferences(prefFile, Context.MODE_PRIVATE);
			String data = sharedPref.getString("submitted", "[]");
			try {
				JSONArray jar = new JSONArray(data);
				jar.put(id);
				SharedPreferences.Editor edit = sharedPref.edit();
				edit.putString("submitted", jar.toString());
				edit.commit();
                Log.d("browser", title + " > " + data + " > " + id);
            } catch(Exception ej) {
				Log.d("browser", "no json");
			}
		}
	}
}
