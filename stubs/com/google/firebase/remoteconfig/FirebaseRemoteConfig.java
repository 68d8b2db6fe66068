// Stand-in for Firebase Remote Config, a server-backed service: with no server here, a fetch activates nothing
// newer, so the active values are the defaults read from the app's XML resource.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
	private final Map<String, String> values = new HashMap<>();

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
	}

	public void setDefaults(int resourceId) {
		try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
			String key = null;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("key"))
					key = parser.nextText();
				else if (event == XmlPullParser.START_TAG && parser.getName().equals("value"))
					values.put(key, parser.nextText());
			}
		} catch (Exception e) {
			Log.e("FirebaseRemoteConfig", "unreadable defaults", e);
		}
	}

	public Task<Boolean> fetchAndActivate() {
		return new Task<>();
	}

	public double getDouble(String key) {
		String value = values.get(key);
		return value == null ? 0 : Double.parseDouble(value);
	}
}
