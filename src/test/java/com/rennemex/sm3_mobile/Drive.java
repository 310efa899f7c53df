package com.rennemex.sm3_mobile;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the app under Robolectric as its host would: the replacement server, the looper, started screens. */
final class Drive {
	private Drive() {}

	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Starts the replacement server of stubs/server (once per JVM) and puts the device on Wi-Fi. */
	static void host() {
		sm3stub.ServerMain.start();
		if (Boolean.getBoolean("logs")) org.robolectric.shadows.ShadowLog.stream = System.out;
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		// a device's clock shows today; Robolectric's starts in 1970 (the app dates folders and pages by
		// it). Robolectric's clock never goes back, so a later call changes nothing.
		android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		// a device has an ANDROID_ID; Robolectric's has none until one is set
		android.provider.Settings.Secure.putString(app().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "5a6b7c8d9e0f1a2b");
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** Wall-clock time: Robolectric's System.currentTimeMillis is the device clock that the looper moves on. */
	private static long now() {
		return java.time.Instant.now().toEpochMilli();
	}

	/** Runs the main looper, its clock going on, until done holds (network answers arrive on other threads), at most 30 s. */
	static void until(BooleanSupplier done) {
		long end = now() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (done.getAsBoolean()) return;
			if (now() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Logs in through the login form, as a user would, and opens the phone main screen that the login starts, once it lists the member's media (its search and front pages send them). */
	static PaperSelectFlipActivity login(String id, String password) {
		host();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.id)).setText(id);
		((android.widget.EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
		PaperSelectFlipActivity main = follow(login, PaperSelectFlipActivity.class);
		until(() -> !main.arSortedCodeList.isEmpty());
		return main;
	}

	/** Runs the main looper, with its delayed messages, for ms milliseconds of clock time. */
	static void run(long ms) {
		long end = now() + ms;
		while (now() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next screen that the app started, if any. */
	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Opens the screen of an intent that the app started, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the app starts a screen of class cls (answering the storage permission prompt), and opens it. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		final Intent[] found = new Intent[1];
		until(() -> {
			grantAsked(from);
			Intent i;
			while ((i = nextStarted()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return open(found[0]);
	}

	/** Answers a new storage permission prompt with 'allow', as a user would. */
	static void grantAsked(Activity a) {
		if (a == null) return;
		org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		if (asked != null && answered.add(asked)) {
			int[] granted = new int[asked.requestedPermissions.length];
			java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
			a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		}
	}

	private static final java.util.Set<Object> answered = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

	/** The first view under v, v included, that which accepts. */
	static View find(View v, java.util.function.Predicate<View> which) {
		if (which.test(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), which);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** A finger's tap on v at (x, y) of the view. */
	static void tap(View v, float x, float y) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger down at (x0, y0), moving in ten steps over 200 ms to (x1, y1), and up. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Every text shown on a screen, in view order. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
		}
	}
}
