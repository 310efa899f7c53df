package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app as its host does (the manifest's launcher, MainActivity, with the real
 * MyApplication) against the replacement server, and prints each screen that shows and its texts.
 * Not a test: run it with the README's start command. -Dlogin=ID:PASSWORD saves a login first, so
 * that the start logs in by itself; -Dshots=DIR writes a PNG of each screen (drawn only with
 * -Drobolectric.graphicsMode=NATIVE, whose native library Robolectric ships for x86-64 Linux).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		Drive.host();
		String login = System.getProperty("login", "");
		if (login.contains(":")) {
			String[] idPw = login.split(":", 2);
			SharedPreferences.Editor e = Drive.app().getSharedPreferences("login", Context.MODE_PRIVATE).edit();
			// the app keeps the password as the SHA-1 hex that its login sends
			String pw = java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-1").digest(idPw[1].getBytes("UTF-8")));
			e.putString("ID", idPw[0]).putString("Password", pw).putString("MemberNum", "saved")
					.putBoolean("AutoLogin", true).commit();
		}
		Activity screen = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		show(screen, 0);
		for (int n = 1; n <= 3; n++) {
			final Intent[] next = new Intent[1];
			final Activity from = screen;
			try {
				Drive.until(() -> {
					Drive.grantAsked(from);
					next[0] = Drive.nextStarted();
					return next[0] != null;
				});
			} catch (AssertionError timedOut) {
				break;
			}
			if (next[0].getComponent() == null) {
				System.out.println("   [intent] " + next[0]);
				n--;
				continue;
			}
			screen = Drive.open(next[0]);
			Drive.run(3000);
			show(screen, n);
		}
	}

	private static void show(Activity a, int n) throws Exception {
		System.out.println("== screen " + n + ": " + a.getClass().getSimpleName()
				+ (a.getTitle() != null ? " (" + a.getTitle() + ")" : ""));
		View root = a.getWindow().getDecorView();
		for (String t : Drive.texts(root)) System.out.println("   " + t);
		AlertDialog d = Drive.dialog();
		if (d != null && d.isShowing()) {
			System.out.println("   [dialog] " + org.robolectric.Shadows.shadowOf(d).getTitle() + " / "
					+ org.robolectric.Shadows.shadowOf(d).getMessage());
		}
		String dir = System.getProperty("shots", "");
		if (!dir.isEmpty() && root.getWidth() > 0) {
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(b));
			new File(dir).mkdirs();
			File f = new File(dir, n + "-" + a.getClass().getSimpleName() + ".png");
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   [screenshot] " + f);
		}
	}
}
