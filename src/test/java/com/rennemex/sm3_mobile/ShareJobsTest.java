/*
 * Robolectric tests of sharing an article and saving its image, from the page viewer, search
 * results, the scrap tab and the scrap box. Helpers open an article (openPaper and
 * openArticleViewer, searchFromMain, read), tap a share control and wait for ShareDialog or a
 * choice list. The tests then inspect the intents the app started through sent and chooser. Shared
 * images are read back through the content resolver and compared in size with
 * sm3stub.PageRenderer's drawing of the same article. Before and after each test the device clock
 * is set to now, and the static folder caches of Glide and FileProvider are reset.
 */
package com.rennemex.sm3_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Switch;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sharing an article and saving its image: MyApplication.shareArticle, ShareTask, ShareDialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
	/**
	 * Shared URIs must carry this authority, which shows the images go out through the app's
	 * FileProvider as content URIs rather than file paths.
	 */
	private static final String AUTHORITY = "com.rennemex.sm3_mobile.shareprovider";

	/** The device's clock shows today (Robolectric's starts in 1970; the scrap folder is the one of today). */
	@Before
	public void device() throws Exception {
		// Scrap file names and serials start with today's date, so the device clock must show the
		// real day.
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		forgetFolders();
	}

	/**
	 * Glide and FileProvider keep their folders once per JVM, those of the first test's application:
	 * forget them before and after these tests (Glide's running loads are left to end, not interrupted).
	 */
	@After
	public void forgetFolders() throws Exception {
		java.lang.reflect.Field glide = Glide.class.getDeclaredField("glide");
		glide.setAccessible(true);
		glide.set(null, null);
		// FileProvider's static cache maps authorities to path settings made from the first
		// context. Clearing it makes the current test's application rebuild them with its own
		// folders.
		java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((java.util.Map<?, ?>) roots.get(null)).clear();
	}

	@Test
	public void paperArticleSharesItsImageWithHeaderAsContentUri() throws Exception {
		ArticleImageSwipeActivity viewer = openArticleViewer();
		String serial = viewer.getIntent().getStringExtra("SelectedArticleSerial");
		ShareDialog dialog = share(viewer);
		View root = dialog.getWindow().getDecorView();
		assertTrue(Drive.texts(root).containsAll(Arrays.asList("카카오톡 전송", "이미지 및 본문 공유", "이미지 공유", "본문 공유", "이미지 저장")));
		// the link ShareTask made: the member under the code's key, the article under key + member
		String link = lastShareLink();
		// Pulls the bracketed ev1 and ev2 values out of the logged request line; "-> 200" in the
		// same line shows the server accepted it.
		Matcher m = Pattern.compile("ev1=\\[([^\\]]*)\\], ev2=\\[([^\\]]*)\\]").matcher(link);
		assertTrue(link, m.find() && link.contains("-> 200 "));
		// ev1 decrypts under the key to the member id. ev2 decrypts under key plus member id to
		// the query string: the article serial, an empty timeLimit and incHeader=false.
		assertEquals("tester", EncryptUtil.dec3DES(m.group(1), "ENC_KEY_PLACEHOLDER"));
		assertEquals("paperSerial=" + serial + "&timeLimit=&incHeader=false", EncryptUtil.dec3DES(m.group(2), "ENC_KEY_PLACEHOLDER" + "tester"));

		// Image share starts a chooser around SEND_MULTIPLE holding one content URI, whose image
		// is the article with a header band.
		root.findViewById(R.id.buttonShareImage).performClick();
		Intent send = chooser();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("image/*", send.getType());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, uris.size());
		assertEquals(AUTHORITY, uris.get(0).getAuthority());
		assertSharedImage(serial, image(uris.get(0)));
	}

	@Test
	public void onlineArticleSharesTitleAndLinkOrSendsThemToKakao() throws Exception {
		// Tab 1 of the search results is the online list.
		ListView online = searchFromMain("반도체", 1);
		sm3stub.Data.OnlineArticle a = sm3stub.Data.get().online.get(0);
		String today = sm3stub.Data.today();
		// Expected text is the title, then the media name with the date turned from yyyyMMdd into
		// dashed form and the six-digit time into HH:mm:ss (e.g. "093015" becomes "09:30:15"),
		// then the link line.
		String text = a.title + "\n" + sm3stub.Data.get().onlineMediaNames.get(a.oid) + " | " + today.substring(0, 4) + "-" + today.substring(4, 6) + "-"
				+ today.substring(6) + " " + a.time.substring(0, 2) + ":" + a.time.substring(2, 4) + ":" + a.time.substring(4) + "\n[원본기사링크] : " + a.url;
		View share = online.getChildAt(0).findViewById(R.id.buttonShare);
		share.performClick();
		assertEquals("공유 방법 선택", shadowOf(Drive.dialog()).getTitle().toString());
		assertEquals(Arrays.asList("제목 및 기사링크 공유", "카카오톡 전송"), items(Drive.dialog()));
		shadowOf(Drive.dialog()).clickOnItem(0);
		Intent link = chooser();
		assertEquals(Intent.ACTION_SEND, link.getAction());
		assertEquals("text/plain", link.getType());
		assertEquals(text, link.getStringExtra(Intent.EXTRA_TEXT));
		// a device without KakaoTalk finds no app for the send: the code's message
		shadowOf(Drive.app()).checkActivities(true);
		share.performClick();
		shadowOf(Drive.dialog()).clickOnItem(1);
		assertEquals("카카오톡 앱이 설치되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, sent());
		// Once the com.kakao.talk package is installed, the same choice sends the same text aimed
		// at that package.
		app("com.kakao.talk", "com.kakao.talk.activity.SplashActivity", true);
		share.performClick();
		shadowOf(Drive.dialog()).clickOnItem(1);
		Intent toKakao = sent();
		assertEquals(Intent.ACTION_SEND, toKakao.getAction());
		assertEquals("com.kakao.talk", toKakao.getPackage());
		assertEquals(text, toKakao.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void paperSharedAsBodyTextOffersNoteInsteadOfHighlightSwitch() throws Exception {
		ListView paper = searchFromMain("반도체", 0);
		int row = 0;
		while (!((String) paper.getItemAtPosition(row)).contains("DM35")) row++;
		read(paper, row, (String) paper.getItemAtPosition(row));
		((View) paper.getParent()).findViewById(R.id.articleViewLayout).findViewById(R.id.buttonShare).performClick();
		Drive.until(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		// For this paper the dialog hides the highlight switch and shows a note that the paper is
		// shared as body text.
		assertEquals(View.GONE, dialog.findViewById(R.id.switchHighlight).getVisibility());
		assertTrue(Drive.texts(dialog.getWindow().getDecorView()).contains("이 신문은 본문 텍스트로 공유합니다."));
	}

	@Test
	public void searchResultSharesImageWithSearchMarkersWhenHighlightIsOn() throws Exception {
		PaperZoomSwipePageActivity pages = openPaper();
		SearchView[] search = new SearchView[1];
		Drive.until(() -> (search[0] = find(pages.getWindow().getDecorView(), SearchView.class)) != null);
		// Searches inside the page viewer, which opens SearchListActivity with the results.
		search[0].setQuery("반도체", true);
		SearchListActivity found = Drive.follow(pages, SearchListActivity.class);
		ListView list = found.findViewById(R.id.listviewSearchArticles);
		Drive.until(() -> list.getChildCount() > 0);
		String serial = (String) list.getItemAtPosition(0);
		read(list, 0, serial);
		// the article shown with its marks first (the view's highlighter fills the same marker list)
		Drive.until(() -> sm3stub.State.requests().stream().anyMatch(r -> r.contains("/search_highlighter.php ")
				&& r.contains("s=[" + serial + "]") && r.contains("k=[반도체]") && r.contains("-> 200")));
		Drive.run(1000);
		found.findViewById(R.id.buttonShare).performClick();
		Drive.until(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
		ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
		// the marker boxes the highlighter gave for the searched word
		assertTrue(sm3stub.State.requests().stream().anyMatch(r -> r.contains("/search_highlighter.php ")
				&& r.contains("s=[" + serial + "]") && r.contains("k=[반도체||||]") && r.contains("-> 200")));
		// The stub's own marker boxes for the word must be non-empty, or there would be nothing to
		// highlight.
		List<int[]> boxes = sm3stub.PageRenderer.highlight(sm3stub.Data.get().article(serial), Arrays.asList("반도체"));
		assertTrue(boxes.size() > 0);
		Switch highlight = dialog.findViewById(R.id.switchHighlight);
		assertTrue(highlight.isShown());
		assertTrue(!highlight.isChecked());
		// Only sizes can be compared here. The shared image keeps the article's width and is
		// taller by the header, and the app's includeHighlight follows the switch.
		highlight.setChecked(true);
		dialog.findViewById(R.id.buttonShareImage).performClick();
		Uri uri = chooser().<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		Bitmap shared = image(uri);
		byte[] png = sm3stub.PageRenderer.articlePng(sm3stub.Data.get().article(serial));
		Bitmap art = BitmapFactory.decodeByteArray(png, 0, png.length);
		// the article under its header band (Robolectric's legacy graphics keep sizes, not drawn pixels)
		assertEquals(art.getWidth(), shared.getWidth());
		assertTrue(shared.getHeight() > art.getHeight());
		assertTrue(Drive.app().includeHighlight);
	}

	@Test
	public void saveImageWritesDcimScrapAndTellsMediaScanner() throws Exception {
		ArticleImageSwipeActivity viewer = openArticleViewer();
		String serial = viewer.getIntent().getStringExtra("SelectedArticleSerial");
		// Save image writes into DCIM/Scrap and broadcasts a media scan for the new file.
		share(viewer).findViewById(R.id.buttonSaveImage).performClick();
		assertTrue(ShadowToast.showedToast("다운로드 완료"));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Scrap").listFiles();
		assertEquals(1, saved.length);
		// Name is date_paper_page면_number.png. For a serial of today plus "HN23a01003",
		// substring(0, 8) is the date and substring(12, 15) is "a01", upper-cased to "A01".
		assertTrue(saved[0].getName(), saved[0].getName().matches(serial.substring(0, 8) + "_한빛일보_" + serial.substring(12, 15).toUpperCase() + "면_\\d+\\.png"));
		assertSharedImage(serial, BitmapFactory.decodeFile(saved[0].getPath()));
		Intent scan = last(shadowOf(Drive.app()).getBroadcastIntents(), Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		assertEquals(Uri.fromFile(saved[0]), scan.getData());
	}

	@Test
	public void dialogSendsToKakaoWhenInstalledAndImageTextOrTextElsewhere() throws Exception {
		ArticleImageSwipeActivity viewer = openArticleViewer();
		String serial = viewer.getIntent().getStringExtra("SelectedArticleSerial");
		sm3stub.Data.Located a = sm3stub.Data.get().article(serial);
		// no KakaoTalk: the code's message, nothing sent
		share(viewer).findViewById(R.id.buttonShareKakao).performClick();
		assertEquals("카카오톡 앱이 설치되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, sent());
		// KakaoTalk the only app that takes images: nothing left to choose from
		ComponentName kakao = app("com.kakao.talk", "com.kakao.talk.activity.SplashActivity", true);
		// The messenger is the only app taking images, and image-and-text share leaves it out. So
		// no app is left to choose, and a toast appears instead.
		share(viewer).findViewById(R.id.buttonShareImageBody).performClick();
		assertEquals("공유할 앱이 존재하지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, sent());

		share(viewer).findViewById(R.id.buttonShareKakao).performClick();
		Intent toKakao = sent();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, toKakao.getAction());
		assertEquals("com.kakao.talk", toKakao.getPackage());
		Uri image = toKakao.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
		assertEquals(AUTHORITY, image.getAuthority());
		assertSharedImage(serial, image(image));

		// image and text: a chooser without KakaoTalk
		app("com.android.email", "com.android.email.activity.ComposeActivityEmail", false);
		share(viewer).findViewById(R.id.buttonShareImageBody).performClick();
		Intent c = sent();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		assertEquals(Arrays.asList(kakao), Arrays.asList(c.getParcelableArrayExtra(Intent.EXTRA_EXCLUDE_COMPONENTS)));
		Intent both = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, both.getAction());
		String text = both.getStringExtra(Intent.EXTRA_TEXT);
		// The text opens with the title line, then the first body line trimmed. HTML line breaks
		// must be gone from it.
		assertTrue(text, text.startsWith("[기사제목] : " + a.article.title + "\n\n" + a.article.text.split("\n")[0].trim()));
		assertTrue(text, !text.contains("<br"));
		assertSharedImage(serial, image(both.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0)));

		// text only
		share(viewer).findViewById(R.id.buttonShareBody).performClick();
		Intent body = chooser();
		assertEquals(Intent.ACTION_SEND, body.getAction());
		assertEquals("text/plain", body.getType());
		assertEquals(text, body.getStringExtra(Intent.EXTRA_TEXT));
		// Body-only share reuses that text as plain text with no stream attached.
		assertEquals(null, body.getExtras().get(Intent.EXTRA_STREAM));
	}

	@Test
	public void cloudScrapTabSharesImageAsContentUriAndSavesItToDcimScrap() throws Exception {
		// Scrap book and cloud are switched on before login, so the scrap menu opens the tab
		// screen.
		Drive.app().getSharedPreferences("setting", 0).edit().putBoolean("ScrapBookEnable", true).putBoolean("ScrapCloudEnable", true).commit();
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		shadowOf(main).clickMenuItem(R.id.action_scrap_list_view);
		ScrapListTabActivity box = Drive.follow(main, ScrapListTabActivity.class);
		View[] tab = new View[1];
		Drive.until(() -> {
			// This is FragmentPagerAdapter's tag for the page at position 0 inside the container.
			// The wait lasts until that page's list has rows.
			android.app.Fragment f = box.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0");
			return f != null && f.getView() != null && ((ListView) (tab[0] = f.getView()).findViewById(R.id.listViewArticles)).getChildCount() > 0;
		});
		ListView list = tab[0].findViewById(R.id.listViewArticles);
		String serial = sm3stub.Data.today() + "HN23a01003";
		read(list, 0, serial);
		View share = tab[0].findViewById(R.id.articleViewLayout).findViewById(R.id.buttonShare);
		android.app.AlertDialog d = shareChoices(share);
		// These five choices come from the scrap tab. Item 3 shares the image as one content URI
		// through ACTION_SEND.
		assertEquals(Arrays.asList("이메일 전송", "카카오톡 전송", "이미지 및 본문 공유", "이미지 공유", "이미지 저장"), items(d));
		shadowOf(d).clickOnItem(3);
		Intent send = chooser();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(AUTHORITY, uri.getAuthority());
		assertSharedImage(serial, image(uri));
		// 이미지 저장: the image moved to the gallery's Scrap folder, the media scanner told
		shadowOf(shareChoices(share)).clickOnItem(4);
		assertEquals("다운로드 성공", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Scrap").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().startsWith("한빛일보_") && saved[0].getName().endsWith("_" + serial.substring(0, 8) + ".png"));
		assertSharedImage(serial, BitmapFactory.decodeFile(saved[0].getPath()));
		assertEquals(Uri.fromFile(saved[0]), last(shadowOf(Drive.app()).getBroadcastIntents(), Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).getData());
	}

	@Test
	public void bulkShareFromScrapBoxSendsOneSendMultiple() throws Exception {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		Drive.until(() -> Drive.app().successSyncScrap);
		shadowOf(main).clickMenuItem(R.id.action_scrap_list_view);
		ScrapListActivity box = Drive.follow(main, ScrapListActivity.class);
		ListView list = box.findViewById(R.id.listViewArticles);
		List<Article> scraps = Drive.app().mScrapArticleArray;
		Drive.until(() -> scraps.size() > 1 && !scraps.get(0).title.isEmpty() && !scraps.get(1).title.isEmpty());
		// each article read first (the server draws a page in about a second, Glide waits 2.5 s)
		String today = sm3stub.Data.today();
		read(list, 0, today + "HN23a01001");
		box.onBackPressed();
		read(list, 1, today + "DM35a02001");
		box.onBackPressed();
		// The long click starts selection mode on row 0, and the following item click adds row 1.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		box.mActionMode.getMenu().performIdentifierAction(R.id.selectShare, 0);
		Intent[] c = new Intent[1];
		// A single chooser is started for both articles; a second sent() finds nothing more.
		Drive.until(() -> (c[0] = sent()) != null);
		assertEquals(Intent.ACTION_CHOOSER, c[0].getAction());
		assertEquals(null, sent());
		Intent send = c[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("image/*", send.getType());
		String date = today.substring(0, 4) + "-" + today.substring(4, 6) + "-" + today.substring(6);
		// Each article contributes its title, then paper, date and page on one line; blocks are
		// separated by blank lines.
		assertEquals(scraps.get(0).title + "\n한빛일보 | " + date + " A01면\n\n\n" + scraps.get(1).title + "\n대명신문 | " + date + " A02면\n",
				send.getStringExtra(Intent.EXTRA_TEXT));
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		assertSharedImage(today + "HN23a01001", image(uris.get(0)));
		assertSharedImage(today + "DM35a02001", image(uris.get(1)));
	}

	/** Searches from the main screen's search box; the result tab's list (0 paper, 1 online) once it has rows. */
	private static ListView searchFromMain(String q, int tab) {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		SearchView[] search = new SearchView[1];
		Drive.until(() -> (search[0] = find(main.getWindow().getDecorView(), SearchView.class)) != null);
		search[0].setQuery(q, true);
		MainSearchActivity found = Drive.follow(main, MainSearchActivity.class);
		ListView[] list = new ListView[1];
		Drive.until(() -> {
			DetailSearchActivity.PlaceholderFragment f = found.mSectionsPagerAdapter == null ? null
					: (DetailSearchActivity.PlaceholderFragment) found.mSectionsPagerAdapter.getRegisteredFragment(tab);
			list[0] = f == null ? null : f.mList;
			return list[0] != null && list[0].getChildCount() > 0;
		});
		return list[0];
	}

	/** Opens a row of a list, waits until its article image has come. */
	private static void read(ListView list, int row, String serial) {
		// The click starts the article download; the wait ends when the stub logs a paperDown for
		// this serial answered 200.
		list.performItemClick(list.getChildAt(row), row, row);
		Drive.until(() -> sm3stub.State.requests().stream().anyMatch(r -> r.contains("paperDown") && r.contains("filepath=[" + serial + "]") && r.contains("-> 200")));
	}


	/**
	 * The shared image is the article drawing plus a header band. Equal widths and a height
	 * surplus over 30 pass: a 600-pixel-tall article shared at 650 gives a header of 50.
	 */
	private static void assertSharedImage(String serial, Bitmap shared) {
		byte[] png = sm3stub.PageRenderer.articlePng(sm3stub.Data.get().article(serial));
		Bitmap art = BitmapFactory.decodeByteArray(png, 0, png.length);
		int header = shared.getHeight() - art.getHeight();
		assertEquals(art.getWidth(), shared.getWidth());
		assertTrue("header " + header, header > 30);
	}

	// --- helpers ---

	/** Installs an app with an activity that takes shared text and images (and a launcher entry when asked). */
	private static ComponentName app(String pkg, String activity, boolean launcher) throws Exception {
		ComponentName cn = new ComponentName(pkg, activity);
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(Drive.app().getPackageManager());
		pm.addActivityIfNotPresent(cn);
		// Each filter carries CATEGORY_DEFAULT, which an implicit send needs in order to resolve
		// to the activity.
		for (String[] f : new String[][] {{Intent.ACTION_SEND, "text/plain"}, {Intent.ACTION_SEND, "image/*"}, {Intent.ACTION_SEND_MULTIPLE, "image/*"}}) {
			IntentFilter send = new IntentFilter(f[0]);
			send.addDataType(f[1]);
			send.addCategory(Intent.CATEGORY_DEFAULT);
			pm.addIntentFilterForActivity(cn, send);
		}
		// The launcher entry is added only for the messenger installs.
		if (launcher) {
			IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
			main.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(cn, main);
		}
		return cn;
	}

	/** The next screen the app started, past its storage permission prompts (granted already). */
	private static Intent sent() {
		Intent i;
		while ((i = Drive.nextStarted()) != null && "org.robolectric.permissioncontroller".equals(i.getPackage())) ;
		return i;
	}

	/** Taps a share button that downloads the image first, and waits for its choices. */
	private static android.app.AlertDialog shareChoices(View share) {
		// The previous latest dialog is kept so the wait only ends on a new, showing choice list.
		android.app.AlertDialog before = Drive.dialog();
		share.performClick();
		Drive.until(() -> Drive.dialog() != before && Drive.dialog().isShowing());
		assertEquals("공유 방법 선택", shadowOf(Drive.dialog()).getTitle().toString());
		return Drive.dialog();
	}

	private static List<String> items(android.app.AlertDialog d) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < d.getListView().getAdapter().getCount(); i++) out.add(d.getListView().getAdapter().getItem(i).toString());
		return out;
	}

	private static Intent last(List<Intent> intents, String action) {
		Intent found = null;
		// Keeps the last intent with the action and fails if there is none.
		for (Intent i : intents) if (action.equals(i.getAction())) found = i;
		assertNotNull(action, found);
		return found;
	}

	private static Bitmap image(Uri uri) throws Exception {
		// Opens the URI through the content resolver, so FileProvider URIs and file URIs are read
		// alike.
		try (InputStream in = Drive.app().getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	private static String lastShareLink() {
		String last = null;
		// Takes the last newsShare request logged by the stub, so an earlier share in the same
		// test doesn't count.
		for (String r : sm3stub.State.requests()) if (r.contains("nsearch/newsShare")) last = r;
		assertNotNull(last);
		return last;
	}

	/** The share target inside the chooser the app started. */
	private static Intent chooser() {
		Intent c = sent();
		assertNotNull(c);
		// Fails unless the started intent is a chooser, then returns the intent wrapped inside it.
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		return c.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Taps the viewer's share button and waits for ShareTask's dialog. */
	private static ShareDialog share(ArticleImageSwipeActivity viewer) {
		// Without this, a ShareDialog left from an earlier share in the same test could satisfy
		// the wait.
		Dialog before = ShadowDialog.getLatestDialog();
		viewer.findViewById(R.id.buttonShareArticle).performClick();
		Drive.until(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().isShowing());
		return (ShareDialog) ShadowDialog.getLatestDialog();
	}

	/** Phone main, 한빛일보, its first page, an article on it: the article image viewer. */
	private static ArticleImageSwipeActivity openArticleViewer() {
		PaperZoomSwipePageActivity pages = openPaper();
		TouchImageView[] page = new TouchImageView[1];
		Drive.until(() -> {
			// Waits until the first page view's status field is 1 and its page lists articles
			// before tapping.
			page[0] = (TouchImageView) pages.getWindow().getDecorView().findViewWithTag("ArticleIV_0");
			return page[0] != null && page[0].mImageStatus == 1 && page[0].mPage.articleList.size() > 0;
		});
		// The tap lands at half width and a third of the height of the page image.
		Drive.tap(page[0], page[0].getWidth() / 2, page[0].getHeight() / 3);
		return Drive.follow(pages, ArticleImageSwipeActivity.class);
	}

	/** Phone main, 한빛일보: its page viewer. */
	private static PaperZoomSwipePageActivity openPaper() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		View[] cell = new View[1];
		// Finds the view tagged with the Paper whose code is HN23 and taps just inside its corner.
		Drive.until(() -> (cell[0] = paperCell(main.getWindow().getDecorView(), "HN23")) != null);
		Drive.tap(cell[0], 5, 5);
		return Drive.follow(main, PaperZoomSwipePageActivity.class);
	}

	private static View paperCell(View v, String code) {
		return Drive.find(v, x -> x.getTag() instanceof Paper && ((Paper) x.getTag()).mCode.equals(code));
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> cls) {
		// The unchecked cast matches the predicate, since only views passing cls.isInstance are
		// searched for.
		return (T) Drive.find(v, cls::isInstance);
	}
}
