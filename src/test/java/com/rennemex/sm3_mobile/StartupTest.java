/*
 * Robolectric tests that drive the app from the launcher through the network check, the store
 * version check and the storage permission prompt to the login form, then cover login, auto-login,
 * the help pages, the two web links and quitting. Each test begins from fresh(), which sets up the
 * host, resets the stub server and blanks the app's statics. The helpers read three sources: the
 * stub server's request log (asked, count), the dialogs Robolectric has recorded (shownDialog,
 * press), and the queue of started intents (started, startedScreen). The waiting helpers poll with
 * Drive.until before they act, because the app answers on other threads and through the main
 * looper.
 */
package com.rennemex.sm3_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import sm3stub.State;

/** The start, log in, auto-login, help, the links and quitting from the login form. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	/**
	 * Device id under which the stub server records this host's logins and push registration; the
	 * tests look it up in State.loginDevices and State.device.
	 */
	static final String DEVICE = "5a6b7c8d9e0f1a2b";
	/**
	 * Package name that the version check sends to the store page and that the market and
	 * app-settings intents carry.
	 */
	static final String PKG = "com.rennemex.sm3_mobile";

	@Before
	public void fresh() {
		Drive.host();
		// Resetting the stub server's state here is what lets exact request counts such as
		// count("/auth.php") == 1 hold in each test.
		State.reset();
		// a new process: the app's statics are empty
		MyApplication.mID = "";
		// These statics outlive a test in the same JVM, so without this an earlier test's member
		// id or push token would carry into the next one.
		MyApplication.mRegId = "";
		MyApplication.mDeviceID = "";
	}

	static boolean asked(String pathPart) {
		// Logged request lines look like "path {param=[value]}", so a caller can match on a path
		// alone or on a path with its query, e.g. "store/apps/details {id=[" + PKG + "]}".
		return State.requests().stream().anyMatch(l -> l.contains(pathPart));
	}

	static long count(String pathPart) {
		// Lets a test compare counts before and after an action, because loginKept has already
		// made one auth request.
		return State.requests().stream().filter(l -> l.contains(pathPart)).count();
	}

	static SharedPreferences prefs(String name) {
		return Drive.app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static boolean killed() {
		// ShadowProcess records the kill of this pid rather than ending the test JVM, so the app's
		// quit paths can be asserted.
		return ShadowProcess.wasKilled(android.os.Process.myPid());
	}

	/** The latest dialog on screen with that title (other dialogs, e.g. the notice, may come and go). */
	static AlertDialog shownDialog(String title) {
		java.util.List<android.app.Dialog> ds = ShadowDialog.getShownDialogs();
		// Scans from newest to oldest so the latest matching dialog wins; isShowing is checked
		// because dialogs stay in the list after they are dismissed.
		for (int i = ds.size() - 1; i >= 0; i--) {
			if (ds.get(i) instanceof AlertDialog && ds.get(i).isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) ds.get(i)).getTitle()))) return (AlertDialog) ds.get(i);
		}
		// Null when nothing matches, which is why press waits with Drive.until before it clicks.
		return null;
	}

	/** Presses a dialog's button (its listener runs from the main looper). */
	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling the main looper runs the button's listener before the caller asserts on its
		// effect.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Waits for a dialog with that title and presses one of its buttons. */
	static void press(String title, int button) {
		Drive.until(() -> shownDialog(title) != null);
		click(shownDialog(title), button);
	}

	/** The next screen started with that action (skipping others, e.g. the permission prompt). */
	static Intent started(String action) {
		Intent i;
		// The empty body is deliberate: the loop itself discards intents with other actions. It
		// returns null once the queue is empty.
		while ((i = Drive.nextStarted()) != null && !action.equals(i.getAction())) {
		}
		return i;
	}

	/** Fills the login form, ticks or not the auto-login box, and presses the button. */
	static void fill(LoginActivity login, String id, String password, boolean auto) {
		((EditText) login.findViewById(R.id.id)).setText(id);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((CheckBox) login.findViewById(R.id.checkBoxAutoLogin)).setChecked(auto);
		// The click runs the form's own checks, and only a form that passes them sends the auth
		// request.
		login.findViewById(R.id.sign_in_button).performClick();
	}

	/** Starts the app (the launcher), answers the storage prompt and logs in with the auto-login box ticked. */
	static PaperSelectFlipActivity loginKept(String id, String password) {
		LoginActivity login = Drive.follow(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
		fill(login, id, password, true);
		// The ticked box is what makes the next MainActivity start log in by itself, which the
		// auto-login tests rely on.
		return Drive.follow(login, PaperSelectFlipActivity.class);
	}

	static void network(boolean wifi, boolean mobile) {
		ConnectivityManager cm = (ConnectivityManager) Drive.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo w = info(ConnectivityManager.TYPE_WIFI, wifi);
		NetworkInfo m = info(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, m);
		// Wi-Fi wins when both are on, and with both off the active network is null. For example,
		// network(false, true) makes the mobile info active, which leads the app to the 데이터 사용 알림
		// dialog.
		shadowOf(cm).setActiveNetworkInfo(wifi ? w : mobile ? m : null);
	}

	private static NetworkInfo info(int type, boolean on) {
		// Arguments are the detailed state, the network type, subtype 0, available, and the coarse
		// state, so on and off stay consistent across both states.
		return ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	private static ShadowActivity.PermissionsRequest prompt(Activity a) {
		// Polls until the activity has asked for a permission, then returns that request with its
		// code and permissions.
		Drive.until(() -> shadowOf(a).getLastRequestedPermission() != null);
		return shadowOf(a).getLastRequestedPermission();
	}

	private static void deny(Activity a) {
		ShadowActivity.PermissionsRequest p = prompt(a);
		// Delivers one denied result, matching the single storage permission the start asks for,
		// as if the user had refused the prompt.
		a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
	}

	/** Whether the app has started a screen of that class (the started screens before it are passed over). */
	static boolean startedScreen(Class<?> cls) {
		Intent i;
		// Consumes intents as it scans, so a later call sees only what was started afterwards. It
		// returns false once the queue is empty, which makes it usable as a Drive.until condition.
		while ((i = Drive.nextStarted()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return true;
		}
		return false;
	}

	@Test
	public void startShowsLoginForm() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.findViewById(R.id.splash_view).isShown());
		// the version check reads the store page; the store's version is the app's own, so no update dialog
		ShadowActivity.PermissionsRequest p = prompt(main);
		assertTrue(asked("store/apps/details {id=[" + PKG + "]}"));
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, p.requestedPermissions[0]);
		// No alert dialog has been shown at all, so the equal store version raised no update
		// prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		LoginActivity login = Drive.follow(main, LoginActivity.class);
		assertTrue(login.findViewById(R.id.sign_in_button).isShown());
		assertFalse(asked("/auth.php"));
	}

	@Test
	public void newerStoreVersionForcesUpdate() {
		State.setStoreVersion(PKG, "1.0.1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Drive.until(() -> shownDialog("업데이트 알림") != null);
		AlertDialog d = shownDialog("업데이트 알림");
		// Not cancelable, so back cannot dismiss the forced update.
		assertFalse(shadowOf(d).isCancelable());
		click(d, AlertDialog.BUTTON_POSITIVE);
		Intent market = started(Intent.ACTION_VIEW);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=" + PKG, market.getDataString());
		// the check runs again: still newer, so the dialog is back, and 종료 ends the app
		Drive.until(() -> shownDialog("업데이트 알림") != null && shownDialog("업데이트 알림") != d);
		// No permission request was made: the start stays stopped at the update dialog.
		assertNull(shadowOf(main).getLastRequestedPermission());
		press("업데이트 알림", AlertDialog.BUTTON_NEGATIVE);
		assertTrue(killed());
		assertTrue(main.isFinishing());
	}

	@Test
	public void networkDialogs() {
		network(false, false);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The offline dialog is answered with its neutral button, which quits; the assertion after
		// it shows the version check never ran.
		press("네트워크 연결 오류", AlertDialog.BUTTON_NEUTRAL);
		assertTrue(killed());
		assertFalse(asked("store/apps/details"));

		// Cleared so that the next killed() reflects only the next start.
		ShadowProcess.clearKilledProcesses();
		network(false, true);
		Robolectric.buildActivity(MainActivity.class).setup();
		press("데이터 사용 알림", AlertDialog.BUTTON_NEGATIVE);
		assertTrue(killed());

		// 예 goes on to the version check, whose forced update is in force on mobile data too
		ShadowProcess.clearKilledProcesses();
		State.setStoreVersion(PKG, "1.0.1");
		Robolectric.buildActivity(MainActivity.class).setup();
		press("데이터 사용 알림", AlertDialog.BUTTON_POSITIVE);
		Drive.until(() -> shownDialog("업데이트 알림") != null);
		assertFalse(killed());
	}

	@Test
	public void deniedStoragePermissionStillReachesLogin() {
		// The controller is kept so the test can later pause and resume the same activity.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		deny(c.get());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// After a denial the app explains why it needs storage access before it offers the system
		// settings.
		assertTrue(shadowOf(d).getMessage().toString().startsWith("파일을 다운로드 하기 위한 권한입니다."));
		click(d, AlertDialog.BUTTON_POSITIVE);
		Intent s = started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		assertEquals("package:" + PKG, s.getDataString());
		// back from the system settings, the start goes on
		c.pause().resume();
		// startedScreen drains the intent queue on each poll, so Drive.until keeps checking until
		// the login screen's intent arrives.
		Drive.until(() -> startedScreen(LoginActivity.class));

		// Second round: declining the explanation skips the settings screen and still reaches the
		// login form.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		deny(main);
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		Drive.follow(main, LoginActivity.class);
	}

	@Test
	public void loginSavesLoginRegistersPushAndOpensMainScreen() throws Exception {
		PaperSelectFlipActivity main = loginKept("tester", "test1234");
		// Each media code is followed by a comma, including the last one.
		assertEquals("HN23,DM35,SG52,MR67,CP01,", main.getIntent().getStringExtra("CodeList"));
		assertEquals("10001", main.getIntent().getStringExtra("MemberNum"));
		SharedPreferences login = prefs("login");
		assertEquals("tester", login.getString("ID", ""));
		// the password is kept only as the SHA-1 hex that the login sends
		assertEquals(java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("SHA-1").digest("test1234".getBytes("UTF-8"))),
				login.getString("Password", ""));
		// No saved value equals the plain password, so only the hash is stored.
		assertFalse(login.getAll().containsValue("test1234"));
		assertTrue(login.getBoolean("AutoLogin", false));
		assertEquals("10001", login.getString("MemberNum", ""));
		assertEquals("G100", login.getString("GroupID", ""));
		assertTrue(State.loginDevices.get("tester").contains(DEVICE));
		// the push token reaches the push server, which keeps it for this device
		Drive.until(() -> State.device(DEVICE) != null);
		State.Device dev = State.device(DEVICE);
		assertEquals("tester", dev.memberId);
		// The token the app holds, the one the push server keeps and the one saved in "setting"
		// are all the same value.
		assertEquals(MyApplication.mRegId, dev.regId);
		assertEquals(dev.regId, prefs("setting").getString("mRegId", ""));
		// getCheckOn (mode 0 of the member) and the scrap-list sync
		MyApplication app = Drive.app();
		// Waits for both the scrap-list sync flag and the four-entry online media list, since they
		// arrive separately.
		Drive.until(() -> app.successSyncScrap && app.mCheckOnlineMediaList.size() == 4);
		assertEquals(0, app.mCheckOn);
		assertTrue(asked("scrap_folder_list"));
		Drive.until(() -> Drive.texts(main.getWindow().getDecorView()).contains("한빛일보"));
	}

	@Test
	public void loginRefusals() {
		LoginActivity login = Drive.follow(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
		// Both fields empty: each EditText gets its own required-field error.
		fill(login, "", "", false);
		assertEquals(login.getString(R.string.error_required_id), ((EditText) login.findViewById(R.id.id)).getError().toString());
		assertEquals(login.getString(R.string.error_required_pw), ((EditText) login.findViewById(R.id.password)).getError().toString());
		fill(login, "tester", "", false);
		// With an id given, only the password error remains, and no auth request has been sent.
		assertNull(((EditText) login.findViewById(R.id.id)).getError());
		assertFalse(asked("/auth.php"));

		// Each row holds an id, a password and the toast text the refusal must show.
		String[][] cases = {
				{"nobody", "x", "스크랩마스터에 등록되지 않은 아이디입니다."},
				{"tester", "wrong", "비밀번호를 잘못 입력하셨습니다."},
				{"expired", "expired1234", "서비스 이용 기간이 만료된 계정입니다."},
				{"nomedia", "nomedia1234", "로그인을 정상적으로 처리하지 못했습니다. 다시 시도해주세요."},
				// a later attempt on the same form starts afresh
				{"basic", "wrong", "비밀번호를 잘못 입력하셨습니다."}};
		for (String[] c : cases) {
			// Cleared so that Drive.until waits for this attempt's toast rather than the previous
			// one.
			ShadowToast.reset();
			fill(login, c[0], c[1], false);
			Drive.until(() -> ShadowToast.getLatestToast() != null);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Gives any late answers time to arrive before checking that the form is still open.
		Drive.run(300);
		assertFalse(login.isFinishing());
		assertTrue(login.findViewById(R.id.login_form).isShown());
		// No refused login registered a device with the push server.
		assertTrue(State.devices.isEmpty());
		android.content.SharedPreferences saved = login.getSharedPreferences("login", 0);
		assertNotEquals("basic", saved.getString("ID", ""));
		// Both values are concatenated, so an empty result shows that neither was saved.
		assertEquals("", saved.getString("Password", "") + saved.getString("MemberNum", ""));
	}

	@Test
	public void autoLoginOnNextStart() {
		loginKept("tester", "test1234");
		// Baseline taken after loginKept's own auth request.
		long auths = count("/auth.php");
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		PaperSelectFlipActivity main = Drive.follow(next, PaperSelectFlipActivity.class);
		// Exactly one more auth request: the automatic login on the new start.
		assertEquals(auths + 1, count("/auth.php"));
		assertEquals("tester", main.getIntent().getStringExtra("ID"));
	}

	/** A network drop and return while the auto-login waits for its answer does not log in again. */
	@Test
	public void networkDropDuringAutoLoginLogsInOnce() {
		loginKept("tester", "test1234");
		long auths = count("/auth.php");
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		prompt(next);
		// The stub server logs each answer under State's lock before sending it, so holding the
		// lock keeps the auth answer pending while the network flag goes off and on.
		synchronized (State.class) {
			Drive.grantAsked(next);
			Drive.app().mCheckNetEnable = false;
			Drive.run(50);
			Drive.app().mCheckNetEnable = true;
			Drive.run(50);
			Drive.grantAsked(next);
		}
		Drive.follow(next, PaperSelectFlipActivity.class);
		Drive.run(500);
		assertEquals(auths + 1, count("/auth.php"));
		// The follow above consumed the first main-screen intent, so any further one would mean a
		// second login.
		assertFalse(startedScreen(PaperSelectFlipActivity.class));
	}

	@Test
	public void autoLoginRules() {
		// without the box the next start shows the form, the id filled in
		Drive.login("basic", "basic1234");
		LoginActivity form = Drive.follow(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
		assertEquals("basic", ((EditText) form.findViewById(R.id.id)).getText().toString());
		// Only Drive.login sent an auth request; the unticked box kept the new start from sending
		// one.
		assertEquals(1, count("/auth.php"));
		// a saved password the server no longer takes: the form, and the saved password and number are gone
		loginKept("basic", "basic1234");
		// Replaces the stored hash with one the server rejects.
		prefs("login").edit().putString("Password", "old-password").commit();
		Drive.follow(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
		// The default "x" tells a key that was cleared to "" apart from a key that was removed.
		assertEquals("", prefs("login").getString("Password", "x"));
		assertEquals("", prefs("login").getString("MemberNum", "x"));
	}

	@Test
	public void helpFromLoginFormAndBack() {
		// Builds the form directly, skipping the start checks.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.app_screen).performClick();
		HelpActivity help = Drive.open(Drive.nextStarted());
		ViewPager pager = help.findViewById(R.id.pager);
		// Nine pages but eight dots: the ninth page sits past the last image, and reaching it ends
		// the tutorial, as the second half shows.
		assertEquals(9, pager.getAdapter().getCount());
		assertEquals(8, ((android.view.ViewGroup) help.findViewById(R.id.layout_dot)).getChildCount());
		help.findViewById(R.id.btn_close).performClick();
		Intent back = Drive.nextStarted();
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP returns to the existing login form instead of stacking a new one on top.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(help.isFinishing());
		// swiping past the eighth image ends the tutorial too
		help = Drive.open(new Intent(login, HelpActivity.class));
		pager = help.findViewById(R.id.pager);
		// Pages 1 to 7 leave the help screen open; smooth scrolling is off so the page changes at
		// once.
		for (int i = 1; i < 8; i++) pager.setCurrentItem(i, false);
		assertFalse(help.isFinishing());
		// Index 8, the ninth page, finishes the help screen and starts the login form.
		pager.setCurrentItem(8, false);
		assertTrue(help.isFinishing());
		assertEquals(LoginActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());
	}

	@Test
	public void homepageAndPriceLinksOpenBrowser() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.app_homepage).performClick();
		// Each click starts its own VIEW intent, which is read from the queue in order.
		Intent home = Drive.nextStarted();
		login.findViewById(R.id.app_service).performClick();
		Intent price = Drive.nextStarted();
		assertEquals(Intent.ACTION_VIEW, home.getAction());
		assertEquals("http://www.app-home.example/", home.getDataString());
		assertEquals(Intent.ACTION_VIEW, price.getAction());
		assertEquals("http://www.app-home.example/price/price.html?loc=media", price.getDataString());
	}

	@Test
	public void quitFromLoginForm() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Back opens a confirmation dialog instead of leaving the form.
		login.onBackPressed();
		AlertDialog d = shownDialog("안내");
		assertNotNull(d);
		assertEquals("앱을 종료하시겠습니까?", shadowOf(d).getMessage().toString());
		click(d, AlertDialog.BUTTON_NEGATIVE);
		// The negative button only closes the dialog and leaves the form open.
		assertFalse(login.isFinishing());
		login.onBackPressed();
		click(shownDialog("안내"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());
		// The positive button both finishes the form and kills the process.
		assertTrue(killed());
	}
}
