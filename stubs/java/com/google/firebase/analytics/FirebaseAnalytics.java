// Stand-in for Firebase Analytics: Google's analytics service can't be had here.
// It keeps the events that the app logs in memory (and in the log), with the names the app uses.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
	public static final class Event {
		public static final String LOGIN = "login";
	}

	public static final class Param {
		public static final String ITEM_ID = "item_id";
		public static final String CONTENT_TYPE = "content_type";
	}

	private static FirebaseAnalytics sInstance;
	public final List<String> events = new ArrayList<>();

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (sInstance == null) sInstance = new FirebaseAnalytics();
		return sInstance;
	}

	public void logEvent(String name, Bundle params) {
		events.add(name);
		Log.d("FirebaseAnalytics", "logEvent " + name + " " + params);
	}
}
