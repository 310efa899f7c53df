/*
 * Drives the app's search screens end to end under Robolectric against the sm3stub server. Each
 * test logs in through Drive and reaches a search screen: the main screen's SearchView, the search
 * inside an opened paper, or the detail-search form. It then checks the titles the result lists
 * show and the requests the server logged. Helpers walk the view tree to find widgets, read
 * WebView content through its shadow, and wait with Drive.until or Drive.run while loading happens
 * in the background. Tests that stop the server restart it in a finally block so it is running
 * again when they end.
 */
package com.rennemex.sm3_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Searching from the main screen, inside a paper, detail search, results, online articles, history. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	/**
	 * Computed once when the class loads and used as the expected begin_date, end_date and serial
	 * prefix throughout.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(Calendar.getInstance().getTime());

	/**
	 * Runs before each test: the server is started, then reset empties the request log that asked
	 * and count read, so requests from earlier tests don't satisfy this test's checks.
	 */
	@Before
	public void freshServer() {
		sm3stub.ServerMain.start();
		sm3stub.State.reset();
	}

	@Test
	public void mainSearchBoxShowsPaperAndOnlineResults() {
		// searchFromMain returns only after the result pages are registered and 300 ms more have
		// run, so the lists below are already filled.
		MainSearchActivity res = searchFromMain(Drive.login("tester", "test1234"), "반도체");
		assertEquals("검색어 : 반도체", res.getActionBar().getTitle());
		// Page 0 holds paper results and page 1 online results; titles reads them through the
		// adapter, so rows off screen are counted too.
		ListView paper = page(res, 0).mList, online = page(res, 1).mList;
		// 한빛일보 and its street edition 한빛일보 가판 (the same front page), 대명신문 twice, 새길경제
		assertEquals(sorted(Arrays.asList("반도체 수출 석 달째 증가…하반기 회복 기대 커져", "반도체 수출 석 달째 증가…하반기 회복 기대 커져",
				"반도체 장비 국산화율 높인다", "주요국 정상, 공급망 협력 선언 채택", "반도체 설비 투자 다시 늘어")), sorted(titles(paper)));
		assertEquals(Arrays.asList("반도체 수출 석 달째 증가…메모리 가격 반등 영향"), titles(online));
		// The default main search sends the paper codes each followed by an underscore, and today
		// as both ends of the date range.
		assertTrue(asked("paperListUTF8", "paper=[DM35_HN23_SG52_MR67_CP01_]", "begin_date=[" + TODAY + "]", "end_date=[" + TODAY + "]"));
		assertTrue(asked("onlineListUTF8", "so=[d:d]"));
		// tester may scrap paper articles and share every article
		View row = paper.getChildAt(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.buttonScrap).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.buttonShare).getVisibility());
		assertEquals(View.VISIBLE, online.getChildAt(0).findViewById(R.id.buttonShare).getVisibility());
		// a row opens its article
		String title = ((TextView) row.findViewById(R.id.textViewTitle)).getText().toString();
		// The click opens the row's article inside the same page, so the wait needs both the
		// WebView data and the list hidden before the title is compared.
		paper.performItemClick(row, 0, 0);
		View art = page(res, 0).getView();
		Drive.until(() -> web(art).length() > 0 && page(res, 0).mList.getVisibility() == View.GONE);
		assertEquals(title, ((TextView) art.findViewById(R.id.searchArticleTitle)).getText().toString());
		assertTrue(web(art).contains("반도체"));
	}

	@Test
	public void viewerSearchListsTheOpenPapersArticles() {
		SearchListActivity list = searchInPaper("금리");
		// searchInPaper opens the HN23 cell, so the subtitle shows that paper's name and today's
		// date.
		assertEquals("한빛일보/" + TODAY, list.getActionBar().getSubtitle());
		assertEquals(Arrays.asList("가계부채 증가세 둔화…주택담보대출은 여전", "기준금리 동결 가능성 커져",
				"원·달러 환율 1300원대 후반…수출기업 희비"), sorted(titles(list.findViewById(R.id.listviewSearchArticles))));
		// The in-paper search sends only the open paper's code; the closing bracket in
		// paper=[HN23] proves there is no trailing underscore, unlike the main search.
		assertTrue(asked("paperListUTF8", "paper=[HN23]", "keyword=[금리]"));
	}

	@Test
	public void resultArticleShowsTextImageMarkersAndMultiSelect() {
		SearchListActivity list = searchInPaper("금리");
		// settle waits until the request log has stopped growing, so earlier page images are
		// loaded before the article is opened and its image is not left waiting in the loaders'
		// queue.
		settle();
		ListView rows = list.findViewById(R.id.listviewSearchArticles);
		int at = titles(rows).indexOf("기준금리 동결 가능성 커져");
		rows.performItemClick(rows.getChildAt(at), at, 0);
		ImageView image = list.findViewById(R.id.ivArticleImage);
		// All three must hold before checking: the WebView text has arrived, the ImageView has its
		// drawable, and the list is hidden.
		Drive.until(() -> web(list.getWindow().getDecorView()).contains("통화정책 회의") && image.getDrawable() != null
				&& rows.getVisibility() == View.GONE);
		assertEquals("기준금리 동결 가능성 커져", ((TextView) list.findViewById(R.id.articleTitle)).getText().toString());
		// The article data request is keyed by the serial, TODAY followed by HN23 and a fixed
		// suffix.
		assertTrue(asked("article_space_data.php", "serial=[" + TODAY + "HN23a01002]"));
		// The highlighter request comes after the article loads, so it is awaited rather than
		// asserted at once; the extra 300 ms lets its answer reach the view before the zoom opens.
		Drive.until(() -> asked("search_highlighter.php", "s=[" + TODAY + "HN23a01002]", "k=[금리]"));
		Drive.run(300);
		// the zoom opens the article image with the keyword's marker boxes
		image.performClick();
		ArticleViewActivity zoom = Drive.follow(list, ArticleViewActivity.class);
		// The zoom activity receives the keyword's boxes as a Rect parcelable list, and the image
		// location under ImagePath with the serial as its filepath argument.
		ArrayList<Rect> marks = zoom.getIntent().getParcelableArrayListExtra("Rect");
		assertFalse(marks.isEmpty());
		assertTrue(zoom.getIntent().getStringExtra("ImagePath").contains("filepath=" + TODAY + "HN23a01002"));
		// multi-select: a long press starts it, a tap adds a row
		list.onBackPressed();
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		// The action mode's title is the count of selected rows: the long-pressed row plus the
		// tapped one makes 2.
		assertEquals("2", list.mActionMode.getTitle());
	}

	/** A multi-select scrap (SM3) that cannot reach the server closes its progress dialog. */
	@Test
	public void failedBulkScrapClosesItsProgress() {
		SearchListActivity list = searchInPaper("금리");
		ListView rows = list.findViewById(R.id.listviewSearchArticles);
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		// The server is stopped only after the rows are selected, so only the scrap request fails;
		// finally starts it again even if an assertion fails.
		sm3stub.ServerMain.stop();
		try {
			list.mActionMode.getMenu().performIdentifierAction(R.id.selectScrap, 0);
			// The dialog is read right after the menu action, while it still shows; the wait then
			// needs it to close on its own once the request fails.
			ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			assertEquals("스크랩 중입니다…", shadowOf(progress).getMessage().toString());
			Drive.until(() -> !progress.isShowing());
		} finally {
			sm3stub.ServerMain.start();
		}
	}

	/** SM5 (scrap book, no cloud): a multi-select scrap that cannot reach the server takes its marks back and says so, in the results and the detail search. */
	@Test
	public void failedSm5BulkScrapTakesTheMarksBack() {
		// SM5 mode is set through the setting preferences, scrap book on and scrap cloud off;
		// commit writes them synchronously, before the activities below read them.
		Drive.app().getSharedPreferences("setting", 0).edit().putBoolean("ScrapBookEnable", true).putBoolean("ScrapCloudEnable", false).commit();
		SearchListActivity list = searchInPaper("금리");
		// A supplier is passed because mActionMode is read again after the scrap, when it must
		// have become null.
		scrapOfflineIsTakenBack(list.findViewById(R.id.listviewSearchArticles), () -> list.mActionMode);
		DetailSearchActivity ds = openDetailSearch(Drive.login("tester", "test1234"));
		((EditText) ds.findViewById(R.id.autoCompleteKeyword)).setText("금리");
		ds.findViewById(R.id.buttonSearchStart).performClick();
		// Waiting for page 1 too makes sure both result pages exist before the paper list is used.
		Drive.until(() -> ds.mSectionsPagerAdapter != null && page(ds, 1) != null);
		scrapOfflineIsTakenBack(page(ds, 0).mList, () -> ds.mActionMode);
	}

	@Test
	public void onlineResultShowsItsCleanedText() {
		MainSearchActivity res = searchFromMain(Drive.login("tester", "test1234"), "반도체");
		ListView online = page(res, 1).mList;
		online.performItemClick(online.getChildAt(0), 0, 0);
		View art = page(res, 1).getView();
		// The original-article link label appears once the cleaned text has been loaded into the
		// WebView.
		Drive.until(() -> web(art).contains("[원본 기사 열기]"));
		assertTrue(web(art).startsWith("<a href=http://www.hanbit-news.example/article/0001 "));
		// The message argument prints the whole HTML on failure; the expected text has paragraphs
		// separated by double br tags.
		assertTrue(web(art), web(art).contains("커지고 있다.<br><br>업계에서는 하반기에도"));
		// incContent=[true] shows that the full text was asked from the server for this member.
		assertTrue(asked("onlineView", "incContent=[true]"));
	}

	@Test
	public void checkOnModeDecidesFullTextOrBrowser() {
		// online: checkOn 3, full text only for its own online media (not 한빛일보 온라인)
		MainSearchActivity res = searchFromMain(Drive.login("online", "online1234"), "반도체");
		ListView online = page(res, 1).mList;
		online.performItemClick(online.getChildAt(0), 0, 0);
		Drive.until(() -> web(page(res, 1).getView()).contains("[원본 기사 열기]"));
		// For this member the text ends with the original-article link, and the request carries
		// the serial but no incContent, unlike the tester case.
		assertTrue(web(page(res, 1).getView()).endsWith("[원본 기사 열기]</a><br><br>"));
		assertTrue(asked("onlineView", "article_serial_id=[1023" + TODAY + "0001]"));
		assertFalse(asked("onlineView", "incContent"));
		// browser: checkOn 1, the article opens in the browser
		MainSearchActivity res2 = searchFromMain(Drive.login("browser", "browser1234"), "반도체");
		while (Drive.nextStarted() != null) ;
		ListView online2 = page(res2, 1).mList;
		online2.performItemClick(online2.getChildAt(0), 0, 0);
		// With checkOn 1 the row click starts ACTION_VIEW with the article's address instead of
		// loading the WebView.
		Intent view = Drive.nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.hanbit-news.example/article/0001", view.getDataString());
	}

	@Test
	public void detailSearchAppliesEveryCondition() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		DetailSearchActivity ds = openDetailSearch(main);
		((EditText) ds.findViewById(R.id.autoCompleteKeyword)).setText("금리 환율");
		((EditText) ds.findViewById(R.id.editTextSearchExKeywords)).setText("인하");
		// The OR radio button is what makes the request carry condition=[o].
		ds.findViewById(R.id.radioOr).performClick();
		((Spinner) ds.findViewById(R.id.spinnerSelectPeriod)).setSelection(2);
		// Lets the spinner's selection work posted to the main looper run before the media dialog
		// opens.
		Drive.run(100);
		// media: only 경제지 (새길경제)
		ds.findViewById(R.id.btnSelectMedia).performClick();
		// After checkAllSelect, every group other than 경제지 is clicked once more, so the saved set
		// below holds SG52 alone.
		ds.findViewById(R.id.checkAllSelect).performClick();
		Drive.run(100);
		for (View b : all(ds.findViewById(R.id.exListViewMediaSelect)))
			if (b.getId() == R.id.checkGroup && !"경제지".contentEquals(((CheckBox) b).getText())) b.performClick();
		ds.findViewById(R.id.btnSelectedMediaStatus).performClick();
		// DetailMediaList in the setting preferences holds the chosen media codes after the status
		// button is clicked.
		assertEquals(Arrays.asList("SG52"), new ArrayList<>(ds.getSharedPreferences("setting", 0).getStringSet("DetailMediaList", null)));
		ds.findViewById(R.id.buttonSearchStart).performClick();
		Drive.until(() -> ds.mSectionsPagerAdapter != null && page(ds, 1) != null);
		// from repeats the spinner's arithmetic: today minus six days, so with today the 10th,
		// from is the 4th.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -6);
		String from = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(c.getTime());
		// the excluded word goes as rm_keyword, as typed
		assertTrue(asked("paperListUTF8", "keyword=[금리_환율]", "rm_keyword=[인하]", "condition=[o]", "paper=[SG52_]",
				"begin_date=[" + from + "]", "end_date=[" + TODAY + "]"));
		// 7 editions of the one 새길경제 article with 금리 or 환율 but without 인하
		List<Article> found = ds.mCurSearchData.mPaperArticleList;
		assertEquals(7, found.size());
		for (Article a : found) assertEquals("원·달러 환율 변동성 확대", a.title);
		// The first edition is dated from, the oldest day of the range.
		assertEquals(from + "SG52a01003", found.get(0).serial);
		// The online tab's two titles are compared sorted, so their order does not matter.
		assertEquals(Arrays.asList("기준금리 동결 전망 우세…물가 둔화 속도 주목", "원·달러 환율 1300원대 후반 마감"),
				sorted(titles(page(ds, 1).mList)));
		// a result opens, multi-select is offered
		ListView rows = page(ds, 0).mList;
		// The long press only checks that multi-select can start; finish ends it so the next tap
		// opens an article instead of adding a row.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		assertNotNull(ds.mActionMode);
		ds.mActionMode.finish();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		View art = page(ds, 0).getView();
		Drive.until(() -> web(art).contains("환율") && rows.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, art.findViewById(R.id.buttonScrap).getVisibility());
		assertEquals(View.VISIBLE, art.findViewById(R.id.buttonShare).getVisibility());
		// the image opens zoomed once it has come
		Drive.until(() -> asked("search_highlighter.php", "s=[" + from + "SG52a01003]"));
		Drive.run(300);
		art.findViewById(R.id.ivArticleImage).performClick();
		assertEquals(from + "SG52a01003", Drive.follow(ds, ArticleViewActivity.class).getIntent().getStringExtra("Serial"));
		// the menu goes back to the form, whose keyword offers the history with its delete
		shadowOf(ds).clickMenuItem(R.id.action_detail_search);
		// The menu item shows the edit layout again on the same activity rather than starting a
		// new one.
		assertEquals(View.VISIBLE, ds.findViewById(R.id.layoutDetailSearchEdit).getVisibility());
		android.widget.AutoCompleteTextView kw = ds.findViewById(R.id.autoCompleteKeyword);
		// The click makes the field offer its history: only this test's one search, stored in its
		// underscore form.
		kw.performClick();
		Adapter hist = kw.getAdapter();
		assertEquals(1, hist.getCount());
		View h = hist.getView(0, null, new android.widget.FrameLayout(ds));
		assertEquals("금리_환율", ((TextView) h.findViewById(R.id.tvHistory)).getText().toString());
		// imageClose deletes the entry, and the adapter read again is empty.
		h.findViewById(R.id.imageClose).performClick();
		assertEquals(0, kw.getAdapter().getCount());
	}

	@Test
	public void broadcastTabOpensClippingOn() {
		DetailSearchActivity ds = openDetailSearch(Drive.login("tester", "test1234"));
		((EditText) ds.findViewById(R.id.autoCompleteKeyword)).setText("금리");
		ds.findViewById(R.id.buttonSearchStart).performClick();
		Drive.until(() -> ds.mSectionsPagerAdapter != null && page(ds, 0) != null);
		// Page 2 is the broadcast tab; it is awaited after the pager moves to it.
		ds.mViewPager.setCurrentItem(2);
		Drive.until(() -> page(ds, 2) != null);
		while (Drive.nextStarted() != null) ;
		page(ds, 2).getView().findViewById(R.id.buttonLinkClippingOn).performClick();
		// The button starts a market URI for the package named in the expected string.
		assertEquals("market://details?id=com.rennemex.ClipPingOn", Drive.nextStarted().getDataString());
	}

	@Test
	public void searchHistoryIsKeptOfferedSearchedAgainAndDeleted() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		searchFromMain(main, "반도체");
		SearchView sv = find(main.getWindow().getDecorView(), SearchView.class);
		// Opening the SearchView fills its suggestions from the search history, one entry after
		// the one search.
		sv.setIconified(false);
		assertEquals(1, sv.getSuggestionsAdapter().getCount());
		// A throwaway FrameLayout parent lets the row be built and clicked directly; the same row
		// object is clicked twice below.
		View row = sv.getSuggestionsAdapter().getView(0, null, new android.widget.FrameLayout(main));
		assertEquals("반도체", ((TextView) row.findViewById(R.id.tvHistory)).getText().toString());
		// the suggestion searches again
		row.findViewById(R.id.linearSearch).performClick();
		Drive.follow(main, MainSearchActivity.class);
		// The suggestion ran a second paper list request, making two since reset.
		assertEquals(2, count("paperListUTF8"));
		// its X deletes it
		row.findViewById(R.id.imageClose).performClick();
		assertEquals(0, sv.getSuggestionsAdapter().getCount());
		// the settings' delete-history empties it
		searchFromMain(main, "금리");
		shadowOf(main).clickMenuItem(R.id.action_settings);
		ConfigActivity conf = Drive.follow(main, ConfigActivity.class);
		// tableHistory opens a confirm dialog; its positive button deletes the history, and the
		// toast marks that it is done.
		conf.findViewById(R.id.tableHistory).performClick();
		Drive.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Drive.until(() -> "삭제되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		// Closing and reopening the SearchView makes it read the history again, now empty.
		sv.setIconified(true);
		sv.setIconified(false);
		assertEquals(0, sv.getSuggestionsAdapter().getCount());
	}

	// --- rules ---

	@Test
	public void emptyKeywordIsRefusedAndNoResultShowsEmptyLists() {
		DetailSearchActivity ds = openDetailSearch(Drive.login("tester", "test1234"));
		((EditText) ds.findViewById(R.id.autoCompleteKeyword)).setText("   ");
		ds.findViewById(R.id.buttonSearchStart).performClick();
		assertEquals("검색어를 입력하세요.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("paperListUTF8"));
		((EditText) ds.findViewById(R.id.autoCompleteKeyword)).setText("우주정거장");
		// A word no article holds gives empty adapters on both the paper and online pages, each
		// showing its zeroSearchData view.
		ds.findViewById(R.id.buttonSearchStart).performClick();
		Drive.until(() -> ds.mSectionsPagerAdapter != null && page(ds, 1) != null);
		for (int i = 0; i < 2; i++) {
			assertEquals(0, page(ds, i).mList.getAdapter().getCount());
			assertEquals(View.VISIBLE, page(ds, i).getView().findViewById(R.id.zeroSearchData).getVisibility());
		}
	}

	/** A second detail search that finds no paper article closes the first one's open article and shows an empty list. */
	@Test
	public void secondDetailSearchWithoutPaperResultsShowsAnEmptyList() {
		DetailSearchActivity ds = openDetailSearch(Drive.login("tester", "test1234"));
		((EditText) ds.findViewById(R.id.autoCompleteKeyword)).setText("금리");
		ds.findViewById(R.id.buttonSearchStart).performClick();
		Drive.until(() -> ds.mSectionsPagerAdapter != null && page(ds, 1) != null);
		ListView rows = page(ds, 0).mList;
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Drive.until(() -> web(page(ds, 0).getView()).length() > 0 && rows.getVisibility() == View.GONE);
		shadowOf(ds).clickMenuItem(R.id.action_detail_search);
		((EditText) ds.findViewById(R.id.autoCompleteKeyword)).setText("우주정거장");
		ds.findViewById(R.id.buttonSearchStart).performClick();
		// mKeywords changing to the new word marks the second search as done.
		Drive.until(() -> "우주정거장".equals(ds.mCurSearchData.mKeywords));
		// rows is the ListView of the first search, reused by the second, whose adapter now has no
		// items.
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals("paper list visibility", View.VISIBLE, rows.getVisibility());
		assertEquals(View.GONE, page(ds, 0).getView().findViewById(R.id.articleViewLayout).getVisibility());
	}

	@Test
	public void pickedDatesBoundTheSearch() {
		DetailSearchActivity ds = openDetailSearch(Drive.login("tester", "test1234"));
		((EditText) ds.findViewById(R.id.autoCompleteKeyword)).setText("폭염");
		((Spinner) ds.findViewById(R.id.spinnerSelectPeriod)).setSelection(3);
		Drive.run(100);
		pick(ds, R.id.buttonStartDate, -3);
		// an end before the start pulls the start back to it
		String end = pick(ds, R.id.buttonEndDate, -4);
		// With start at today minus 3 and end at today minus 4, the start button now shows the
		// end's date.
		assertEquals(end, ((TextView) ds.findViewById(R.id.buttonStartDate)).getText().toString().replace("-", ""));
		// The range finally set is today minus 3 to today minus 2, two days.
		String from = pick(ds, R.id.buttonStartDate, -3), to = pick(ds, R.id.buttonEndDate, -2);
		ds.findViewById(R.id.buttonSearchStart).performClick();
		Drive.until(() -> ds.mSectionsPagerAdapter != null && page(ds, 1) != null);
		assertTrue(asked("paperListUTF8", "begin_date=[" + from + "]", "end_date=[" + to + "]"));
		java.util.Set<String> days = new java.util.TreeSet<>();
		// Paper serials and online datetimes both begin with their yyyyMMdd day; the TreeSet sorts
		// and dedups them, so exactly from and to must appear and no other day.
		for (Article a : ds.mCurSearchData.mPaperArticleList) days.add(a.serial.substring(0, 8));
		for (Article a : ds.mCurSearchData.mOnlineArticleList) days.add(a.online_datetime.substring(0, 8));
		assertEquals(Arrays.asList(from, to), new ArrayList<>(days));
	}

	@Test
	public void memberWithoutScrapOrOnlineSearchGetsNeither() {
		MainSearchActivity res = searchFromMain(Drive.login("reader", "reader1234"), "금리");
		// This member gets no online list request and only two pager pages.
		assertEquals(0, count("onlineListUTF8"));
		assertEquals(2, res.mSectionsPagerAdapter.getCount());
		ListView paper = page(res, 0).mList;
		// only reader's papers (새길경제, 한빛일보) are searched
		assertFalse(res.mCurSearchData.mPaperArticleList.isEmpty());
		// Each serial must be eight digits, then SG52 or HN23, then six word characters.
		for (Article a : res.mCurSearchData.mPaperArticleList) assertTrue(a.serial, a.serial.matches("\\d{8}(SG52|HN23)\\w{6}"));
		for (int i = 0; i < paper.getChildCount(); i++) {
			assertEquals(View.GONE, paper.getChildAt(i).findViewById(R.id.buttonScrap).getVisibility());
			assertEquals(View.VISIBLE, paper.getChildAt(i).findViewById(R.id.buttonShare).getVisibility());
		}
		// multi-select offers no scrap; the rows picked are marked
		paper.getOnItemLongClickListener().onItemLongClick(paper, paper.getChildAt(0), 0, 0);
		assertFalse(res.mActionMode.getMenu().findItem(R.id.selectScrap).isVisible());
		paper.performItemClick(paper.getChildAt(1), 1, 0);
		Drive.run(100);
		// Both selected rows get the light grey background rgb(238, 238, 238).
		for (int i = 0; i < 2; i++)
			assertEquals(android.graphics.Color.rgb(238, 238, 238), ((android.graphics.drawable.ColorDrawable) paper.getChildAt(i).getBackground()).getColor());
	}

	// --- helpers ---

	private static MainSearchActivity searchFromMain(PaperSelectFlipActivity main, String q) {
		// The SearchView is awaited because it is not present at once; setQuery with submit true
		// starts the search.
		Drive.until(() -> find(main.getWindow().getDecorView(), SearchView.class) != null);
		find(main.getWindow().getDecorView(), SearchView.class).setQuery(q, true);
		MainSearchActivity res = Drive.follow(main, MainSearchActivity.class);
		// When the adapter has exactly two pages the wait ends once page 0 exists; otherwise page
		// 1 must be registered too.
		Drive.until(() -> page(res, 0) != null && (res.mSectionsPagerAdapter.getCount() == 2 || page(res, 1) != null));
		// The 300 ms lets the lists fill after their fragments appear.
		Drive.run(300);
		return res;
	}

	private static SearchListActivity searchInPaper(String q) {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		// The HN23 cell must exist and its Paper tag report mGetTitle before it is tapped.
		Drive.until(() -> cell(main, "HN23") != null && ((Paper) cell(main, "HN23").getTag()).mGetTitle);
		View cell = cell(main, "HN23");
		// A down and an up 50 ms apart at (5, 5) are sent through dispatchTouchEvent as a tap.
		long t = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		PaperZoomSwipePageActivity zoom = Drive.follow(main, PaperZoomSwipePageActivity.class);
		Drive.until(() -> find(zoom.getWindow().getDecorView(), SearchView.class) != null);
		find(zoom.getWindow().getDecorView(), SearchView.class).setQuery(q, true);
		SearchListActivity list = Drive.follow(zoom, SearchListActivity.class);
		Drive.run(300);
		return list;
	}

	/** Picks the date daysFromToday on the date button's picker, as a user would; returns the button's date as yyyyMMdd. */
	private static String pick(DetailSearchActivity ds, int button, int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		ds.findViewById(button).performClick();
		// The picker is the latest dialog, the one the button click just showed.
		android.app.DatePickerDialog d = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as updateDate expects, so it passes through unchanged.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Drive.run(50);
		return ((TextView) ds.findViewById(button)).getText().toString().replace("-", "");
	}

	/**
	 * Waits until the server has answered nothing new for 2 s: it draws one page at a time (about
	 * a second each here), and the app's image loaders give up after a few seconds in a queue.
	 */
	private static void settle() {
		// seen starts at -1 so the first count never matches; with counts 5, 7, 7, 7, 7, 7, quiet
		// goes 0, 0, 1, 2, 3, 4 and the loop ends after four still rounds, the 2 s of the doc.
		int seen = -1, quiet = 0;
		while (quiet < 4) {
			Drive.run(500);
			int n = sm3stub.State.requests().size();
			quiet = n == seen ? quiet + 1 : 0;
			seen = n;
		}
	}

	/** Long-presses the first row not scrapped, scraps it with the server stopped; the row is unmarked, the selection ends, the error is shown. */
	private static void scrapOfflineIsTakenBack(ListView rows, java.util.function.Supplier<android.view.ActionMode> mode) {
		// Each row's scrap button tag is read through getView, so rows off screen are scanned too;
		// i stops at the first Article whose scrapped is false.
		int i = 0;
		while (((Article) rows.getAdapter().getView(i, null, rows).findViewById(R.id.buttonScrap).getTag()).scrapped) i++;
		Article a = (Article) rows.getAdapter().getView(i, null, rows).findViewById(R.id.buttonScrap).getTag();
		// The long press alone selects row i, so the scrap covers only that article.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(i), i, i);
		// Clears older toasts so the one checked below comes from this scrap.
		ShadowToast.reset();
		sm3stub.ServerMain.stop();
		try {
			mode.get().getMenu().performIdentifierAction(R.id.selectScrap, 0);
			// 2 s lets the failing request finish and the app roll back before the server is
			// started again.
			Drive.run(2000);
		} finally {
			sm3stub.ServerMain.start();
		}
		// The Article taken from the tag shows the rollback through its scrapped flag, and the
		// app's scrap list must no longer hold its serial.
		assertFalse(a.title + " still marked scrapped", a.scrapped);
		assertFalse(Drive.app().mScrapArticleArray.stream().anyMatch(s -> s.serial.equals(a.serial)));
		assertEquals("네트워크 오류로 스크랩하지 못했습니다. 다시 시도해 주세요.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, mode.get());
	}

	private static DetailSearchActivity openDetailSearch(PaperSelectFlipActivity main) {
		Drive.until(() -> find(main.getWindow().getDecorView(), SearchView.class) != null);
		shadowOf(main).clickMenuItem(R.id.action_detail_search);
		return Drive.follow(main, DetailSearchActivity.class);
	}

	private static DetailSearchActivity.PlaceholderFragment page(DetailSearchActivity a, int i) {
		// Returns null until the pager adapter exists, so waits can poll it before results arrive;
		// a MainSearchActivity is passed here as a DetailSearchActivity.
		return a.mSectionsPagerAdapter == null ? null
				: (DetailSearchActivity.PlaceholderFragment) a.mSectionsPagerAdapter.getRegisteredFragment(i);
	}

	/** The titles of a result list's rows, as its adapter shows them. */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view builds a fresh row for each position, so rows not on
			// screen are included.
			View row = list.getAdapter().getView(i, null, list);
			out.add(((TextView) row.findViewById(R.id.textViewTitle)).getText().toString());
		}
		return out;
	}

	private static List<String> sorted(List<String> l) {
		List<String> s = new ArrayList<>(l);
		java.util.Collections.sort(s);
		return s;
	}

	private static String web(View root) {
		WebView w = root.findViewById(R.id.tvArticleContents);
		// The content is the last loadDataWithBaseURL data the shadow recorded, or empty when
		// nothing was loaded yet.
		return shadowOf(w).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	/** Whether the server answered a request to path holding every one of the parts. */
	private static boolean asked(String path, String... parts) {
		for (String r : sm3stub.State.requests())
			if (r.split(" ")[1].endsWith(path) && Arrays.stream(parts).allMatch(r::contains)) return true;
		return false;
	}

	private static int count(String path) {
		int n = 0;
		for (String r : sm3stub.State.requests())
			if (r.split(" ")[1].endsWith(path)) n++;
		return n;
	}

	private static View cell(PaperSelectFlipActivity main, String code) {
		// Returns the first view in depth-first order whose tag is a Paper with the given mCode.
		for (View v : all(main.getWindow().getDecorView()))
			if (v.getTag() instanceof Paper && code.equals(((Paper) v.getTag()).mCode)) return v;
		return null;
	}

	private static <T> T find(View root, Class<T> c) {
		// Returns the first view in depth-first order that is an instance of c.
		for (View v : all(root))
			if (c.isInstance(v)) return c.cast(v);
		return null;
	}

	private static List<View> all(View v) {
		// Lists v first, then each child's whole subtree in child order.
		List<View> out = new ArrayList<>();
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i)));
		return out;
	}
}
