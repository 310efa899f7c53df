/*
 * Robolectric tests that log in, open the settings screen from the main screen's menu and go into
 * its sub-screens, and the main screen's notice popup and quit prompt. Each test checks what the
 * views show, what lands in the "setting" and "login" preferences, and what the sm3stub server
 * recorded in State. Every test starts from StartupTest's reset and gets in through Drive.login.
 * From there the helpers config, row and notice reach the screen under test. Server calls finish
 * in the background, so checks on server state wait in Drive.until rather than asserting at once.
 * Some effects only appear on the next start, so a few tests build a new MainActivity to check
 * them.
 */
package com.rennemex.sm3_mobile;

import static com.rennemex.sm3_mobile.StartupTest.DEVICE;
import static com.rennemex.sm3_mobile.StartupTest.click;
import static com.rennemex.sm3_mobile.StartupTest.count;
import static com.rennemex.sm3_mobile.StartupTest.prefs;
import static com.rennemex.sm3_mobile.StartupTest.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import sm3stub.State;

/** The notice, settings, log out and quitting from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	@Before
	public void fresh() {
		// Reuses StartupTest's reset so each test sees the same preferences, network and stub
		// server. Without it, a notice date, logout flag or switch saved by an earlier test would
		// change what login shows here.
		new StartupTest().fresh();
	}

	private static ConfigActivity config(Activity main) {
		// The menu item only starts an intent; Drive.follow turns that into the live
		// ConfigActivity, which the tests need in order to find and click its rows.
		shadowOf(main).clickMenuItem(R.id.action_settings);
		return Drive.follow(main, ConfigActivity.class);
	}

	private static <T extends Activity> T row(ConfigActivity c, int row, Class<T> cls) {
		// Taps a settings row and returns the activity it starts, typed as cls, so the caller can
		// read that sub-screen's views directly.
		c.findViewById(row).performClick();
		return Drive.follow(c, cls);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search of the view tree that returns the first WebView at any depth, or null.
	 * notice and noticeShown use a non-null result to tell the notice popup apart from the other
	 * dialogs.
	 */
	private static WebView web(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = web(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}

	/** Waits for a shown notice popup (a dialog holding the notice page) other than old. */
	private static AlertDialog notice(Dialog old) {
		// A one-element array lets the lambda hand its result out. The loop keeps the last match,
		// so the newest qualifying dialog wins. Excluding old makes the wait pass only on a dialog
		// object other than the one the caller already handled.
		Dialog[] found = new Dialog[1];
		Drive.until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d != old && d.isShowing() && web(d.getWindow().getDecorView()) != null) found[0] = d;
			}
			return found[0] != null;
		});
		return (AlertDialog) found[0];
	}

	private static boolean noticeShown() {
		// Counts a dialog only while it is still showing, so notices that were shown and then
		// closed don't make this true.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && web(d.getWindow().getDecorView()) != null);
	}

	private static void papersShown(Activity main) {
		// The paper name appearing among the decor view's texts marks the main screen as loaded.
		// Checks that no notice appeared are only meaningful after this point.
		Drive.until(() -> Drive.texts(main.getWindow().getDecorView()).contains("한빛일보"));
	}

	@Test
	public void noticePopup() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		// Login alone opens the notice, so nothing has to be clicked to get it.
		AlertDialog d = notice(null);
		// The page URL carries the logged-in id as smid.
		assertTrue(shadowOf(web(d.getWindow().getDecorView())).getLastLoadedUrl().endsWith("/notice_m.php?smid=tester"));
		assertEquals("닫기", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("하루동안 열지 않기", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The positive button only closes the notice; it saves nothing, which is why opening the
		// main screen again shows it again.
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		// the main screen again: the notice again; hidden for the day by its button
		Drive.open(main.getIntent());
		AlertDialog again = notice(d);
		// The negative button stores today's date as yyyyMMdd under NoticeEnable and shows a toast
		// telling where the notice can still be opened.
		click(again, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(again.isShowing());
		assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date()), prefs("setting").getString("NoticeEnable", ""));
		assertEquals("※ 공지사항 보기 \n설정 > 공지사항 보기", ShadowToast.getTextOfLatestToast());
		// Snapshot of the notice request count, so the third opening can be shown to make no
		// notice request at all on the hidden day.
		long asked = count("notice_m.php");
		PaperSelectFlipActivity third = Drive.open(main.getIntent());
		papersShown(third);
		// Gives any late background request time to arrive, so an unchanged count really means
		// none was made.
		Drive.run(500);
		assertEquals(asked, count("notice_m.php"));
		assertFalse(noticeShown());
		// from the settings it is shown that day too
		config(third).findViewById(R.id.tableNotice).performClick();
		notice(again);
	}

	@Test
	public void noNoticeNoPopup() {
		papersShown(Drive.login("basic", "basic1234"));
		// The basic account's notice request is still made exactly once; the count key includes
		// the request's parameters in the form the stub logs them.
		Drive.until(() -> count("notice_m.php {smid=[basic]}") == 1);
		// The extra half second lets a popup that would come late still show up before asserting
		// there is none.
		Drive.run(500);
		assertFalse(noticeShown());
	}

	@Test
	public void settingsShowVersionIdAndDeleteCache() throws Exception {
		ConfigActivity c = config(Drive.login("tester", "test1234"));
		// With default qualifiers the test device is a phone, so both mode rows are hidden.
		assertEquals("1.0.0", text(c, R.id.textVersionName));
		assertEquals("( 1 )", text(c, R.id.textVersionCode));
		assertEquals("tester", text(c, R.id.textViewSignInfo));
		// phone: no screen mode, and no article view mode in the phone's screen mode
		assertFalse(c.findViewById(R.id.tableScreenMode).isShown());
		assertFalse(c.findViewById(R.id.tableArticle).isShown());
		// A file placed in the cache folder proves the delete really clears it, not just that a
		// toast appears.
		File cached = new File(c.getCacheDir(), "page.png");
		Files.write(cached.toPath(), new byte[] {1, 2, 3});
		c.findViewById(R.id.tableFile).performClick();
		AlertDialog d = shownDialog("안내");
		assertTrue(shadowOf(d).getMessage().toString().startsWith("임시 파일을 삭제하면"));
		// Only the positive answer deletes; it also sets CacheClear in the "setting" preferences.
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertFalse(cached.exists());
		assertEquals("삭제되었습니다.", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs("setting").getBoolean("CacheClear", false));
	}

	@Test
	public void mobileDataWarningSetting() {
		ConfigActivity c = config(Drive.login("tester", "test1234"));
		CheckBox warn = c.findViewById(R.id.cbNetworkAlert);
		// The warning is on by default. Tapping its row flips the checkbox and writes false to
		// CellDataUseNotifyEnable at once, with no save step.
		assertTrue(warn.isChecked());
		c.findViewById(R.id.tableNetwork).performClick();
		assertFalse(warn.isChecked());
		assertFalse(prefs("setting").getBoolean("CellDataUseNotifyEnable", true));
		// the next start on mobile data asks nothing and goes on to the version check and the form
		StartupTest.network(false, true);
		Drive.follow(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
		assertNull(shownDialog("데이터 사용 알림"));
		assertTrue(StartupTest.asked("store/apps/details"));
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void screenModeOnTabletAndArticleViewMode() {
		// The sw600dp qualifier makes the test device a tablet, so the screen mode row appears.
		// Its text starts at the phone option.
		PaperSelectFlipActivity main = StartupTest.loginKept("tester", "test1234");
		ConfigActivity c = config(main);
		assertTrue(c.findViewById(R.id.tableScreenMode).isShown());
		assertEquals(c.getString(R.string.table_screen_content_phone), text(c, R.id.textScreenMode));
		c.findViewById(R.id.tableScreenMode).performClick();
		AlertDialog modes = shownDialog("화면 모드 설정");
		// Item 0 is the tablet option. It stores screenMode 0, updates the row text, and shows a
		// notice that the change applies on the next start.
		shadowOf(modes).clickOnItem(0);
		assertEquals("변경된 사항은 재실행 시 적용됩니다.", shadowOf(shownDialog("안내")).getMessage().toString());
		assertEquals(0, prefs("setting").getInt("screenMode", 1));
		assertEquals(c.getString(R.string.table_screen_content_tablet), text(c, R.id.textScreenMode));
		// the next start opens the tablet main screen
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Each polling round grants whatever permission the new start asks for, until the tablet
		// main screen has started.
		Drive.until(() -> {
			Drive.grantAsked(next);
			return StartupTest.startedScreen(PaperViewTabletActivity.class);
		});
		// on a narrower display (phone width) in that mode, the settings offer the article view mode
		RuntimeEnvironment.setQualifiers("sw360dp-w360dp-h640dp");
		c = config(main);
		assertTrue(c.findViewById(R.id.tableArticle).isShown());
		assertEquals(c.getString(R.string.table_article_content_image), text(c, R.id.textArticleContent));
		c.findViewById(R.id.tableArticle).performClick();
		// Item 1 is the list option. It stores PaperArticleViewMode 1 and the row's text switches
		// to match.
		shadowOf(shownDialog("지면기사 보기 설정")).clickOnItem(1);
		assertEquals(1, prefs("setting").getInt("PaperArticleViewMode", 0));
		assertEquals(c.getString(R.string.table_article_content_list), text(c, R.id.textArticleContent));
	}

	@Test
	public void searchConfigSwitches() {
		SearchConfigActivity s = row(config(Drive.login("tester", "test1234")), R.id.tableSearchSetting, SearchConfigActivity.class);
		Switch all = s.findViewById(R.id.swAutoSearchList);
		Switch align = s.findViewById(R.id.swAutoSearchAlignment);
		// Both switches start off. The help text depends on the list switch: checked keywords only
		// when off, all keywords when on.
		assertFalse(all.isChecked() || align.isChecked());
		assertEquals("스크랩마스터3.5에 등록된 자동 검색어 중 체크된 검색어만 불러옵니다.", text(s, R.id.tvHelpSearchKeyword));
		all.performClick();
		align.performClick();
		assertEquals("스크랩마스터3.5에 등록된 모든 자동 검색어를 불러옵니다.", text(s, R.id.tvHelpSearchKeyword));
		SharedPreferences p = prefs("setting");
		assertTrue(p.getBoolean("AutoSearchListEnable", false) && p.getBoolean("AutoSearchAlignment", false));
		// Reopening the same intent builds a new activity, so checked switches there prove the
		// values were read back from the preferences.
		SearchConfigActivity again = Drive.open(s.getIntent());
		assertTrue(((Switch) again.findViewById(R.id.swAutoSearchList)).isChecked());
		assertTrue(((Switch) again.findViewById(R.id.swAutoSearchAlignment)).isChecked());
	}

	@Test
	public void highlightKeywordsSaved() {
		MyApplication app = Drive.app();
		HighlightKeywordConfigActivity h = row(config(Drive.login("tester", "test1234")), R.id.tableHighlightKeyword,
				HighlightKeywordConfigActivity.class);
		Switch on = h.findViewById(R.id.swHighlightKeywords);
		assertFalse(on.isChecked() || h.findViewById(R.id.layoutSettingHighlight).isShown());
		on.performClick();
		assertTrue(h.findViewById(R.id.layoutSettingHighlight).isShown());
		// The switch writes both the preference and MyApplication's field at once, with no save
		// needed.
		assertTrue(prefs("setting").getBoolean("EnablePaperHighlight", false) && app.EnablePaperHighlight);
		EditText words = h.findViewById(R.id.editTextHighlightKeywords);
		// 31 copies of one word are counted as 31 words, so repeats are not merged. Over the 30
		// limit, the save is refused, the screen stays open and nothing is stored.
		words.setText(String.join(" ", java.util.Collections.nCopies(31, "금리")));
		h.findViewById(R.id.buttonSaveHighlightKeywords).performClick();
		assertEquals("30개 단어만 적용 가능합니다.\n (현재 31개)", ShadowToast.getTextOfLatestToast());
		assertFalse(h.isFinishing() || prefs("setting").contains("HighlightKeywords"));
		// Three words split by a space and a newline pass the limit. They are saved verbatim,
		// newline included, and the screen closes.
		words.setText("반도체 금리\n환율");
		h.findViewById(R.id.buttonSaveHighlightKeywords).performClick();
		assertEquals("저장 완료", ShadowToast.getTextOfLatestToast());
		assertTrue(h.isFinishing());
		assertEquals("반도체 금리\n환율", prefs("setting").getString("HighlightKeywords", ""));
		HighlightKeywordConfigActivity again = Drive.open(h.getIntent());
		on = again.findViewById(R.id.swHighlightKeywords);
		assertTrue(on.isChecked());
		assertEquals("반도체 금리\n환율", text(again, R.id.editTextHighlightKeywords));
		// Turning the switch off again hides the keyword area and clears both the preference and
		// the app field.
		on.performClick();
		assertFalse(again.findViewById(R.id.layoutSettingHighlight).isShown());
		assertFalse(prefs("setting").getBoolean("EnablePaperHighlight", true) || app.EnablePaperHighlight);
	}

	@Test
	public void pushSettingsKeptByServer() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		// PushTime reaching "0700" shows the push settings have been fetched from the server.
		// Before that the push screen's fields would be empty.
		Drive.until(() -> "0700".equals(Drive.app().PushTime));
		ConfigActivity c = config(main);
		// Tapping the row checks the first-edition box. The server device's feValue and the app's
		// flag follow asynchronously, hence the wait.
		c.findViewById(R.id.tableFirstEdition).performClick();
		assertTrue(((CheckBox) c.findViewById(R.id.cbFirstEditionAlert)).isChecked());
		Drive.until(() -> State.device(DEVICE).feValue && Drive.app().PushFirstEdtion);
		// the settings opened again show it
		c = config(main);
		assertTrue(((CheckBox) c.findViewById(R.id.cbFirstEditionAlert)).isChecked());
		// The push row is shown for the tester account; the basic account, in the next test,
		// doesn't get it.
		assertTrue(c.findViewById(R.id.tablePushSetting).isShown());
		PushConfigActivity p = row(c, R.id.tablePushSetting, PushConfigActivity.class);
		assertEquals("0700", text(p, R.id.editPushTime));
		assertEquals("60", text(p, R.id.editPushTerm));
		assertEquals("반도체 금리", text(p, R.id.editPushKeyword));
		CheckBox grant = p.findViewById(R.id.cbPushGrant);
		assertTrue(grant.isChecked() && ((CheckBox) p.findViewById(R.id.cbPushFirstEdition)).isChecked());
		((EditText) p.findViewById(R.id.editPushTime)).setText("0900");
		((EditText) p.findViewById(R.id.editPushKeyword)).setText("환율");
		// Save sends time, keyword and grant. The untouched term stays "60" and the first-edition
		// flag stays true on the server.
		grant.setChecked(false);
		p.findViewById(R.id.btnPushSave).performClick();
		Drive.until(() -> "저장되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		State.Device dev = State.device(DEVICE);
		assertEquals("0900", dev.pushTime);
		assertEquals("60", dev.pushTerm);
		assertEquals("환율", dev.keyword);
		assertFalse(dev.grantValue);
		assertTrue(dev.feValue);
	}

	@Test
	public void pushRowNeedsOnlineSearch() {
		ConfigActivity c = config(Drive.login("basic", "basic1234"));
		// For the basic account the push row is hidden while the first-edition row stays.
		assertFalse(c.findViewById(R.id.tablePushSetting).isShown());
		assertTrue(c.findViewById(R.id.tableFirstEdition).isShown());
	}

	@Test
	public void logOut() {
		MyApplication app = Drive.app();
		PaperSelectFlipActivity main = StartupTest.loginKept("tester", "test1234");
		// The login log number and the server device record must exist first, so the logout log
		// entry can later be matched to this login.
		Drive.until(() -> !app.loginLogNum.isEmpty() && State.device(DEVICE) != null);
		String loginNo = app.loginLogNum;
		ConfigActivity c = config(main);
		c.findViewById(R.id.btnLogout).performClick();
		assertEquals("로그아웃 하시겠습니까?", shadowOf(shownDialog("안내")).getMessage().toString());
		// The negative answer cancels: settings stay open and nothing is cleared.
		click(shownDialog("안내"), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(c.isFinishing());
		c.findViewById(R.id.btnLogout).performClick();
		click(shownDialog("안내"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(c.isFinishing());
		// Logout clears the password and AutoLogin but keeps the ID, so the login form comes back
		// prefilled with the id only.
		SharedPreferences login = prefs("login");
		assertEquals("", login.getString("Password", "x"));
		assertFalse(login.getBoolean("AutoLogin", true));
		assertEquals("tester", login.getString("ID", ""));
		assertTrue(prefs("setting").getBoolean("LOGOUT", false));
		assertEquals("", MyApplication.mID);
		// The server must record a logout for the device, plus a log entry of type logout carrying
		// the same login number, and mark the device inactive.
		Drive.until(() -> State.logouts.contains(DEVICE) && State.logs().stream().anyMatch(
				(Map<String, String> l) -> "logout".equals(l.get("type")) && loginNo.equals(l.get("value"))));
		assertFalse(State.device(DEVICE).active);
		// the main screen takes the settings' answer and opens the login form
		shadowOf(main).receiveResult(c.getIntent(), Activity.RESULT_OK, shadowOf(c).getResultIntent());
		LoginActivity form = Drive.follow(main, LoginActivity.class);
		assertTrue(main.isFinishing());
		assertEquals("tester", text(form, R.id.id));
		assertEquals("", text(form, R.id.password));
		// and the next start shows the form again
		long auths = count("/auth.php");
		Drive.follow(Robolectric.buildActivity(MainActivity.class).setup().get(), LoginActivity.class);
		assertEquals(auths, count("/auth.php"));
	}

	@Test
	public void quitFromMainScreen() {
		MyApplication app = Drive.app();
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		// The login notice is closed first, so the back key is tested against the main screen
		// alone.
		click(notice(null), AlertDialog.BUTTON_POSITIVE);
		Drive.until(() -> !app.loginLogNum.isEmpty());
		main.onBackPressed();
		assertEquals("앱을 종료하시겠습니까?", shadowOf(shownDialog("안내")).getMessage().toString());
		// The negative answer keeps the main screen open.
		click(shownDialog("안내"), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		click(shownDialog("안내"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		// Confirming quits: the main screen finishes, the process kill is recorded, and a logout
		// log entry with this login's number reaches the server.
		assertTrue(StartupTest.killed());
		Drive.until(() -> State.logs().stream().anyMatch(
				(Map<String, String> l) -> "logout".equals(l.get("type")) && app.loginLogNum.equals(l.get("value"))));
	}
}
