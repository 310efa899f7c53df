package com.rennemex.sm3_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** The tablet UI (screen mode 0 on a large landscape screen): papers, pages, articles, search, scrap box, media order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
public class TabletJobsTest {

	/** The tablet mains a test opened: left at its end, so that their page-list timers stop. */
	static final java.util.List<org.robolectric.android.controller.ActivityController<PaperViewTabletActivity>> opened = new java.util.ArrayList<>();

	@After
	public void leave() {
		opened.forEach(c -> c.pause().stop().destroy());
		opened.clear();
	}

	/** Logs in through the form with the tablet screen mode saved as Config saves it; the login opens the tablet main. */
	static PaperViewTabletActivity tablet(String id, String pw) {
		Drive.host();
		// the device's clock shows today (Robolectric's starts in 1970; the scrap folders are dated by it)
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		sm3stub.State.reset();
		Drive.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putInt("screenMode", 0).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.id)).setText(id);
		((TextView) login.findViewById(R.id.password)).setText(pw);
		login.findViewById(R.id.sign_in_button).performClick();
		android.content.Intent[] main = new android.content.Intent[1];
		Drive.until(() -> {
			Drive.grantAsked(login);
			for (android.content.Intent i; (i = Drive.nextStarted()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(PaperViewTabletActivity.class.getName())) main[0] = i;
			}
			return main[0] != null;
		});
		opened.add(Robolectric.buildActivity(PaperViewTabletActivity.class, main[0]).setup());
		return opened.get(opened.size() - 1).get();
	}

	/** Taps the row of a list that shows text (the row's own click, else the list's item click). */
	static void tap(AbsListView list, String text) {
		Drive.until(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (Drive.texts(row).contains(text)) {
					int pos = list.getPositionForView(row);
					return row.hasOnClickListeners() ? row.performClick() : list.performItemClick(row, pos, list.getItemIdAtPosition(pos)) || true;
				}
			}
			// not on the screen: scroll the list on by a screenful, as a finger would
			int next = list.getFirstVisiblePosition() + Math.max(1, list.getChildCount());
			list.setSelection(next < list.getCount() ? next : 0);
			return false;
		});
	}

	/** Opens a paper from the drawer (group 전체 매체, then its name) and waits until its first page image shows. */
	static void openPaper(PaperViewTabletActivity t, String name) {
		ExpandableListView drawer = t.findViewById(R.id.navigation_drawer);
		if (!drawer.isGroupExpanded(0)) tap(drawer, "전체 매체");
		tap(drawer, name);
		Drive.until(() -> page(t, 0) != null && page(t, 0).mImageStatus == 1 && !t.mRefreshing);
	}

	/** Runs the drawer's slide as a drawn frame would (the host draws no frames). */
	static boolean drawn(PaperViewTabletActivity t) {
		t.findViewById(R.id.drawer_layout).computeScroll();
		return true;
	}

	/** The drawer's texts with 전체 매체 opened (after its groups, then their media, are there). */
	static java.util.List<String> allMedia(PaperViewTabletActivity t, int groups, int media) {
		ExpandableListView drawer = t.findViewById(R.id.navigation_drawer);
		Drive.until(() -> drawer.getCount() == groups);
		tap(drawer, "전체 매체");
		Drive.until(() -> drawn(t) && drawer.getCount() == groups + media && drawer.isShown());
		return Drive.texts(drawer);
	}

	static TouchImageView page(PaperViewTabletActivity t, int i) {
		return t.mPageViewPager.findViewWithTag("PageIV_" + i);
	}

	/** A finger's tap on a point of the image (image pixels) of a page view. */
	static void tapImage(TouchImageView v, float x, float y) {
		float[] pt = {x, y};
		Matrix m = v.getImageMatrix();
		m.mapPoints(pt);
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, pt[0], pt[1], 0));
		v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, pt[0], pt[1], 0));
	}

	static Article shownArticle(PaperViewTabletActivity t) {
		return t.mArticleList.get(t.mArticleViewPager.getCurrentItem());
	}

	/** The options menu as the action bar holds it. */
	static android.view.Menu menu(View v) {
		if (v instanceof android.widget.ActionMenuView) return ((android.widget.ActionMenuView) v).getMenu();
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.view.Menu m = menu(((android.view.ViewGroup) v).getChildAt(i));
			if (m != null) return m;
		}
		return null;
	}

	/** Whether the app started an activity for that address (since the last screen followed). */
	static boolean started(String uri) {
		for (android.content.Intent i; (i = Drive.nextStarted()) != null; ) {
			if (uri.equals(i.getDataString())) return true;
		}
		return false;
	}

	static long requests(String part) {
		return sm3stub.State.requests().stream().filter(r -> r.contains(part)).count();
	}

	@Test
	public void drawerListsMediaAndOpensPaperWithPagesAndArticles() {
		PaperViewTabletActivity t = tablet("tester", "test1234");
		ExpandableListView drawer = t.findViewById(R.id.navigation_drawer);
		DrawerLayout layout = t.findViewById(R.id.drawer_layout);
		Drive.until(() -> drawn(t) && layout.isDrawerOpen(drawer) && drawer.getCount() == 5);
		assertEquals(Arrays.asList("전체 매체", "종합일간지", "경제지", "주간지", "가판"), Drive.texts(drawer));
		assertEquals(Arrays.asList("전체 매체", "대명신문", "한빛일보", "새길경제", "미래주간", "한빛일보 가판"),
				allMedia(t, 5, 5).subList(0, 6));

		openPaper(t, "한빛일보");
		Drive.until(() -> drawn(t) && !layout.isDrawerVisible(drawer));
		assertEquals("한빛일보", t.mPaperSelectButton.getText().toString());
		String date = t.mCurDate;
		assertTrue(requests("page_list.php {smid=[tester], date=[" + date + "], media=[HN23]}") > 0);
		assertEquals(6, requests("article_space_data.php {smid=[tester], content_coordinates=[true], page_serial=[" + date + "HN23a0"));
		ExpandableListView pages = t.findViewById(R.id.expandableListViewPageAndArticle);
		assertEquals(Arrays.asList("1면(종합)", "반도체 수출 석 달째 증가…하반기 회복 기대 커져", "기준금리 동결 가능성 커져"),
				Drive.texts(pages).subList(0, 3));
		assertEquals(6, t.mPageViewPager.getAdapter().getCount());
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void pageRegionAndListRowOpenTheArticleAndItsText() {
		PaperViewTabletActivity t = tablet("tester", "test1234");
		openPaper(t, "한빛일보");
		// 기준금리 동결 가능성 커져: box [50, 830, 630, 560] in original pixels, the page image is 70 %
		tapImage(page(t, 0), (50 + 315) * 0.7f, (830 + 280) * 0.7f);
		Drive.until(() -> t.mLayoutArticleView.getVisibility() == View.VISIBLE);
		assertEquals("기준금리 동결 가능성 커져", shownArticle(t).title);
		Drive.until(() -> requests("filepath=[" + shownArticle(t).serial + "], userid=[tester], au=[1]") == 1);

		t.mTextViewButton.performClick();
		assertEquals(View.VISIBLE, t.mContentsWV.getVisibility());
		assertTrue(shadowOf(t.mContentsWV).getLastLoadDataWithBaseURL().data.contains("통화정책 회의에서 기준금리가 동결될"));
		t.findViewById(R.id.buttonCloseWeb).performClick();

		tap(t.findViewById(R.id.expandableListViewPageAndArticle), "지면광고");
		Drive.until(() -> "지면광고".equals(shownArticle(t).title) && !t.mRefreshing);
		t.mTextViewButton.performClick();
		assertEquals("이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(t.mContentsWV.getVisibility() == View.VISIBLE);

		t.mShareButton.performClick();
		Drive.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog
				&& "기사 공유 준비 중…".equals(shadowOf((ProgressDialog) d).getMessage().toString())));
	}

	/** Picks a date in the date button's dialog. */
	static void pickDate(PaperViewTabletActivity t, Calendar day) {
		t.mDateChangeButton.performClick();
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void dateButtonReloadsThePaperAndKeepsTheDateWithoutEdition() {
		PaperViewTabletActivity t = tablet("tester", "test1234");
		openPaper(t, "한빛일보");
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -3);
		String date = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(day.getTime());
		pickDate(t, day);
		Drive.until(() -> t.mPageList.size() == 6 && t.mPageList.get(0).pageSerial.startsWith(date) && !t.mRefreshing);
		assertEquals(1, requests("page_list.php {smid=[tester], date=[" + date + "], media=[HN23]}"));
		String shown = new SimpleDateFormat("yyyy년 M월 d일 (E)", Locale.KOREA).format(day.getTime());
		assertEquals(shown, t.mDateChangeButton.getText().toString());

		// no paper comes out after today: the pages of the shown date stay
		day.add(Calendar.DAY_OF_MONTH, 10);
		pickDate(t, day);
		Drive.until(() -> "[한빛일보] 금일 발행되지 않았습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shown, t.mDateChangeButton.getText().toString());
		assertEquals(date, t.mCurDate);
	}

	@Test
	public void refreshReloadsThePageImageAndTheTimerRereadsThePageList() {
		PaperViewTabletActivity t = tablet("tester", "test1234");
		shadowOf(t).clickMenuItem(R.id.action_refresh);
		assertEquals("선택된 매체가 없습니다. \n매체를 선택하세요.", ShadowToast.getTextOfLatestToast());

		openPaper(t, "새길경제");
		String first = "filepath=[" + t.mPageList.get(0).pageSerial + "p70]";
		String list = "page_list.php {smid=[tester], date=[" + t.mCurDate + "], media=[SG52]}";
		long lists = requests(list), loads = requests(first);
		shadowOf(t).clickMenuItem(R.id.action_refresh);
		Drive.until(() -> "갱신되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(loads + 1, requests(first));
		assertEquals(1, page(t, 0).mImageStatus);
		// every 10 s (first after 5 s) the open paper's page list is asked again
		Drive.until(() -> requests(list) > lists);
	}

	@Test
	public void mediaOrderIsSavedAndTheDrawerFollowsIt() {
		PaperViewTabletActivity t = tablet("tester", "test1234");
		ExpandableListView drawer = t.findViewById(R.id.navigation_drawer);
		Drive.until(() -> drawer.getCount() == 5);
		shadowOf(t).clickMenuItem(R.id.action_sort_media);
		MediaSortTabletActivity sort = Drive.follow(t, MediaSortTabletActivity.class);
		android.widget.GridView grid = sort.findViewById(R.id.gridMediaSort);
		Drive.until(() -> grid.getChildCount() == 5);
		tap(grid, "새길경제");
		sort.findViewById(R.id.buttonMoveForward).performClick();
		sort.findViewById(R.id.buttonMoveForward).performClick();
		sort.findViewById(R.id.buttonSaveOrder).performClick();
		assertTrue(sort.isFinishing());
		assertEquals("새길경제_대명신문_한빛일보_미래주간_한빛일보 가판_",
				Drive.app().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("MediaOrder", ""));
		shadowOf(t).receiveResult(shadowOf(t).getNextStartedActivityForResult().intent, shadowOf(sort).getResultCode(), null);

		// the next start of the tablet main lists the media in the saved order
		assertEquals(Arrays.asList("새길경제", "대명신문", "한빛일보"), allMedia(tablet("tester", "test1234"), 5, 5).subList(1, 4));
	}

	@Test
	public void gatesOfTheLoginHoldOnTheTablet() {
		// reader: two papers, no scrapping (MobileScrapDisable, no group), no premium, no online search
		PaperViewTabletActivity t = tablet("reader", "reader1234");
		assertEquals(Arrays.asList("전체 매체", "한빛일보", "새길경제"), allMedia(t, 3, 2).subList(0, 3));
		android.view.Menu menu = menu(t.getWindow().getDecorView());
		assertFalse(menu.findItem(R.id.action_go_scrap_view).isVisible());
		assertFalse(menu.findItem(R.id.action_mnc_viewer_open).isVisible());
		assertFalse(menu.findItem(R.id.action_online_monitoring_view).isVisible());
		openPaper(t, "새길경제");
		tap(t.findViewById(R.id.expandableListViewPageAndArticle), t.mPageList.get(1).articleList.get(0).title);
		Drive.until(() -> t.mLayoutArticleView.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, t.mScrapButton.getVisibility());
	}

	@Test
	public void halfOfASpreadShowsItsHalfAndOpensItsOwnArticles() {
		PaperViewTabletActivity t = tablet("tester", "test1234");
		openPaper(t, "한빛일보");
		ExpandableListView pages = t.findViewById(R.id.expandableListViewPageAndArticle);
		pages.setSelectedGroup(4);
		tap(pages, "5면(사회)");
		Drive.until(() -> t.mPageViewPager.getCurrentItem() == 4 && page(t, 4) != null && page(t, 4).mImageStatus == 1);
		// the list marks the page shown
		Drive.until(() -> rowColor(pages, "5면(사회)") == android.graphics.Color.rgb(255, 226, 231));
		// pages 4 and 5 share one image 2 x 1400 px wide; page 5 shows its right half at 70 %
		assertEquals(980, page(t, 4).getDrawable().getIntrinsicWidth());
		// 탄소중립 실천 학교 100곳으로 늘린다: box [1450, 170, 1300, 900] on the spread
		tapImage(page(t, 4), (1450 - 1400 + 650) * 0.7f, (170 + 450) * 0.7f);
		Drive.until(() -> t.mLayoutArticleView.getVisibility() == View.VISIBLE);
		assertEquals("탄소중립 실천 학교 100곳으로 늘린다", shownArticle(t).title);
	}

	@Test
	public void listLeadsBackFromAnArticleToThePages() {
		PaperViewTabletActivity t = tablet("tester", "test1234");
		openPaper(t, "한빛일보");
		ExpandableListView pages = t.findViewById(R.id.expandableListViewPageAndArticle);
		openArticle(t, "여야, 예산안 처리 일정 합의");
		// the list stays beside the article, and its page row leads back to that page
		assertTrue(pages.isShown());
		tap(pages, "1면(종합)");
		Drive.until(() -> t.mLayoutPageView.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, t.mLayoutArticleView.getVisibility());
		assertEquals(0, t.mPageViewPager.getCurrentItem());
	}

	/** Types a keyword in a screen's search box and submits it. */
	static void search(android.view.MenuItem item, String keyword) {
		((android.widget.SearchView) item.getActionView()).setQuery(keyword, true);
	}

	static SearchListTabletActivity searchOnTablet(String id, String pw, String keyword) {
		PaperViewTabletActivity t = tablet(id, pw);
		// the drawer's media, which the search asks for, are there
		ExpandableListView drawer = t.findViewById(R.id.navigation_drawer);
		Drive.until(() -> t.mSearchItem != null && Drive.app().successSyncScrap && drawer.getCount() > 0);
		search(t.mSearchItem, keyword);
		return Drive.follow(t, SearchListTabletActivity.class);
	}

	@Test
	public void searchBoxListsPaperAndOnlineArticles() {
		SearchListTabletActivity s = searchOnTablet("tester", "test1234", "반도체");
		String today = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(Calendar.getInstance().getTime());
		assertTrue(requests("paperListUTF8 {") == 1 && requests("keyword=[반도체]") == 2 && requests("onlineListUTF8 {") == 1);
		assertTrue(requests("paper=[DM35_HN23_SG52_MR67_CP01_]") == 1);
		AbsListView papers = s.findViewById(R.id.listViewPaperArticle);
		Drive.until(() -> Drive.texts(papers).contains("반도체 수출 석 달째 증가…하반기 회복 기대 커져"));
		assertTrue(Drive.texts(papers).contains(today.substring(0, 4) + "-" + today.substring(4, 6) + "-" + today.substring(6) + " 한빛일보 A01면"));

		s.findViewById(R.id.buttonOnlineSearchList).performClick();
		AbsListView online = s.findViewById(R.id.listViewOnlineArticle);
		Drive.until(() -> Drive.texts(online).contains("반도체 수출 석 달째 증가…메모리 가격 반등 영향"));
		SearchListTabletActivity.PlaceholderFragment f = (SearchListTabletActivity.PlaceholderFragment) s.mOnlinePagerAdapter.getRegisteredFragment(0);
		android.webkit.WebView text = f.mRootView.findViewById(R.id.tvArticleContents);
		Drive.until(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null && shadowOf(text).getLastLoadDataWithBaseURL().data.contains("인공지능 서버 수요가 수출을 떠받칠"));
		assertTrue(requests("onlineView {") > 0 && requests("incContent=[true]") > 0);
	}

	@Test
	public void searchResultArticleShowsMarkersTextSharesAndOpensClippingOn() {
		SearchListTabletActivity s = searchOnTablet("tester", "test1234", "금리");
		Drive.until(() -> s.mCurSearchData.mPaperArticleList.size() > 1);
		tap(s.findViewById(R.id.listViewPaperArticle), "기준금리 동결 가능성 커져");
		Article shown = s.mCurSearchData.mPaperArticleList.get(s.mPaperArticlePager.getCurrentItem());
		assertEquals("기준금리 동결 가능성 커져", shown.title);
		// the highlighter's word boxes give the keyword's marker boxes on the article image
		Drive.until(() -> !shown.searchMarkerRectList.isEmpty());
		assertTrue(requests("cp_search_term_highlighter_json.php {serial=[" + shown.serial + "]}") > 0);
		// the text button shows the text that came with the article's coordinates
		Drive.until(() -> !shown.contents.isEmpty());
		s.findViewById(R.id.buttonTextView).performClick();
		assertTrue(shadowOf((android.webkit.WebView) s.findViewById(R.id.webViewArticleContents)).getLastLoadDataWithBaseURL().data.contains("통화정책 회의에서 기준금리가 동결될"));
		s.findViewById(R.id.buttonCloseWeb).performClick();

		s.findViewById(R.id.buttonShare).performClick();
		Drive.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));

		s.findViewById(R.id.buttonAirSearchList).performClick();
		android.app.AlertDialog ask = Drive.dialog();
		assertEquals("스크랩마스터 알림", shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Drive.until(() -> started("market://details?id=com.rennemex.ClipPingOn"));
	}

	@Test
	public void resultsScreenSearchesAgainAndOnlineNeedsTheOption() {
		// basic: no OnlineSearch; the online list is not offered and not asked for
		SearchListTabletActivity s = searchOnTablet("basic", "basic1234", "반도체");
		assertEquals(View.GONE, s.findViewById(R.id.buttonOnlineSearchList).getVisibility());
		assertEquals(0, requests("onlineListUTF8"));
		AbsListView papers = s.findViewById(R.id.listViewPaperArticle);
		Drive.until(() -> Drive.texts(papers).contains("반도체 수출 석 달째 증가…하반기 회복 기대 커져"));

		Drive.until(() -> s.mSearchItem != null);
		search(s.mSearchItem, "예산안");
		Drive.until(() -> Drive.texts(papers).contains("여야, 예산안 처리 일정 합의"));
		assertFalse(Drive.texts(papers).contains("반도체 수출 석 달째 증가…하반기 회복 기대 커져"));
		assertEquals(1, requests("keyword=[예산안]"));
	}

	/** A second search on the tablet's search screen shows its own online articles, not the first search's. */
	@Test
	public void secondSearchShowsItsOwnOnlineArticle() {
		SearchListTabletActivity s = searchOnTablet("tester", "test1234", "반도체");
		s.findViewById(R.id.buttonOnlineSearchList).performClick();
		Drive.until(() -> s.mOnlinePagerAdapter.getRegisteredFragment(0) != null && s.mSearchItem != null);
		search(s.mSearchItem, "금리");
		Drive.until(() -> "금리".equals(s.mCurSearchData.mKeywords) && !s.mRefreshing);
		s.findViewById(R.id.buttonOnlineSearchList).performClick();
		Drive.run(300);
		SearchListTabletActivity.PlaceholderFragment f = (SearchListTabletActivity.PlaceholderFragment) s.mOnlinePagerAdapter.getRegisteredFragment(0);
		assertEquals(s.mCurSearchData.mOnlineArticleList.get(0).title, f.mArticle.title);
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(Calendar.getInstance().getTime());
	}

	/** The serials in the group's SM_MOBILE folder of today on the server. */
	static java.util.List<String> folder(String group) {
		java.util.List<String> out = new java.util.ArrayList<>();
		for (sm3stub.State.Folder f : sm3stub.State.folders(group, today())) {
			if (f.name.equals("SM_MOBILE")) sm3stub.State.scraps(f).forEach(x -> out.add(x.serial));
		}
		return out;
	}

	static int icon(android.widget.ImageButton b) {
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	/** Taps a scrap button twice: each tap flips its mark, and whether the server keeps the article follows the mark. */
	static void scrapTwice(android.widget.ImageButton button, java.util.function.BooleanSupplier kept) {
		for (int tap = 0; tap < 2; tap++) {
			boolean scrapped = icon(button) == R.drawable.ic_scrap_clear;
			button.performClick();
			Drive.until(() -> icon(button) == (scrapped ? R.drawable.ic_scrap : R.drawable.ic_scrap_clear));
			assertEquals(!scrapped, kept.getAsBoolean());
		}
	}

	@Test
	public void articleScrapButtonScrapsAndUnscrapsInTheFolder() {
		PaperViewTabletActivity t = tablet("tester", "test1234");
		openPaper(t, "한빛일보");
		// 반도체 수출… is in the folder since the seed, the next article is not; their rows show it
		ExpandableListView pages = t.findViewById(R.id.expandableListViewPageAndArticle);
		openArticle(t, "반도체 수출 석 달째 증가…하반기 회복 기대 커져");
		assertEquals(R.drawable.ic_scrap_clear, icon(t.mScrapButton));
		assertEquals(R.drawable.ic_scrap_clear, mark(pages, "반도체 수출 석 달째 증가…하반기 회복 기대 커져"));
		t.mArticleViewPager.setCurrentItem(1);
		String serial = shownArticle(t).serial, title = shownArticle(t).title;
		assertEquals(R.drawable.ic_scrap, icon(t.mScrapButton));
		assertEquals(0, mark(pages, title));

		// the row's mark follows each scrap and unscrap
		scrapTwice(t.mScrapButton, () -> {
			boolean kept = folder("G100").contains(serial);
			Drive.until(() -> mark(pages, title) == (kept ? R.drawable.ic_scrap_clear : 0));
			return kept;
		});
		assertEquals(1, requests("scrap_edit_sm3m.php"));
		assertEquals(1, requests("scrap_delete.php"));
	}

	@Test
	public void articleScrapButtonUsesTheScrapBookWithScrapMaster5() {
		Drive.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("ScrapBookEnable", true).commit();
		PaperViewTabletActivity t = tablet("tester", "test1234");
		openPaper(t, "한빛일보");
		openArticle(t, "반도체 수출 석 달째 증가…하반기 회복 기대 커져");
		// the next article is in the member's scrap book since the seed
		t.mArticleViewPager.setCurrentItem(1);
		String serial = shownArticle(t).serial;
		assertEquals(R.drawable.ic_scrap_clear, icon(t.mScrapButton));

		scrapTwice(t.mScrapButton, () -> sm3stub.State.scrapBook("tester").contains(serial));
		assertEquals(2, requests("scrap_edit_sm5m.php {"));
		assertEquals(0, requests("scrap_edit_sm3m.php"));
	}

	@Test
	public void searchResultScrapGoesToTheFolderAndOutAgain() {
		SearchListTabletActivity s = searchOnTablet("tester", "test1234", "금리");
		tap(s.findViewById(R.id.listViewPaperArticle), "가계부채 증가세 둔화…주택담보대출은 여전");
		Article shown = s.mCurSearchData.mPaperArticleList.get(s.mPaperArticlePager.getCurrentItem());
		assertEquals(R.drawable.ic_scrap, icon(s.mScrapButton));
		scrapTwice(s.mScrapButton, () -> folder("G100").contains(shown.serial));
		assertEquals(0, requests("scrap_edit_sm5m.php"));
	}

	@Test
	public void searchResultScrapGoesToTheScrapBookWithScrapMaster5() {
		// the scrap settings' 스크랩북 switch on
		Drive.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("ScrapBookEnable", true).commit();
		SearchListTabletActivity s = searchOnTablet("tester", "test1234", "금리");
		AbsListView list = s.findViewById(R.id.listViewPaperArticle);
		tap(list, "중소기업 대출 연체율 상승세");
		Article shown = s.mCurSearchData.mPaperArticleList.get(s.mPaperArticlePager.getCurrentItem());
		assertEquals("중소기업 대출 연체율 상승세", shown.title);
		// 기준금리 동결… is in the member's scrap book since the seed
		assertEquals(android.graphics.Color.RED, rowTitleColor(list, "기준금리 동결 가능성 커져"));
		android.widget.ImageButton scrap = s.mScrapButton;
		scrap.performClick();
		Drive.until(() -> icon(scrap) == R.drawable.ic_scrap_clear);
		assertTrue(sm3stub.State.scrapBook("tester").contains(shown.serial));
		Drive.until(() -> rowTitleColor(list, shown.title) == android.graphics.Color.RED);
		scrap.performClick();
		Drive.until(() -> icon(scrap) == R.drawable.ic_scrap);
		assertFalse(sm3stub.State.scrapBook("tester").contains(shown.serial));
		assertEquals(2, requests("scrap_edit_sm5m.php {"));
	}

	static int rowTitleColor(AbsListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = list.getChildAt(i).findViewById(R.id.textViewTitle);
			if (title.equals(tv.getText().toString())) return tv.getCurrentTextColor();
		}
		return 0;
	}

	/** Taps an article row of the page list and waits until the article view shows it. */
	static void openArticle(PaperViewTabletActivity t, String title) {
		tap(t.findViewById(R.id.expandableListViewPageAndArticle), title);
		Drive.until(() -> t.mLayoutArticleView.getVisibility() == View.VISIBLE && !t.mRefreshing);
	}

	/** The scrap mark at the left of an article row of the page list: its drawable, 0 for none. */
	static int mark(AbsListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = list.getChildAt(i).findViewById(android.R.id.text1);
			if (title.equals(tv.getText().toString())) {
				android.graphics.drawable.Drawable d = tv.getCompoundDrawables()[0];
				return d == null ? 0 : shadowOf(d).getCreatedFromResId();
			}
		}
		return -1;
	}

	@Test
	public void scrapBoxShowsTheScrapsAndDeletesAfterConfirmation() {
		PaperViewTabletActivity t = tablet("tester", "test1234");
		Drive.until(() -> Drive.app().successSyncScrap);
		shadowOf(t).clickMenuItem(R.id.action_go_scrap_view);
		ScrapListTabletActivity box = Drive.follow(t, ScrapListTabletActivity.class);
		AbsListView list = box.findViewById(R.id.listViewScrapArticle);
		String first = "반도체 수출 석 달째 증가…하반기 회복 기대 커져";
		Drive.until(() -> Drive.texts(list).containsAll(Arrays.asList(first, "중소기업 대출 연체율 상승세")));
		ExtendedViewPager pager = box.findViewById(R.id.pagerScrapArticle);
		Drive.until(() -> pager.findViewWithTag("ArticleIV_0") != null && ((TouchImageView) pager.findViewWithTag("ArticleIV_0")).mImageStatus == 1);

		box.findViewById(R.id.buttonTextView).performClick();
		android.webkit.WebView text = box.findViewById(R.id.webViewArticleContents);
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("반도체 수출이 석 달 연속 증가하며"));
		box.findViewById(R.id.buttonCloseWeb).performClick();

		// the button under the image (the rows have their own)
		View delete = ((View) pager.getParent()).findViewById(R.id.buttonScrap);
		delete.performClick();
		android.app.AlertDialog ask = Drive.dialog();
		assertEquals("스크랩 보관함에서 기사를 삭제하시겠습니까?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Drive.run(300);
		assertEquals(0, requests("scrap_delete.php"));
		delete.performClick();
		Drive.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Drive.until(() -> !Drive.texts(list).contains(first));
		assertFalse(folder("G100").contains(today() + "HN23a01001"));
		assertTrue(Drive.texts(list).contains("중소기업 대출 연체율 상승세"));
		Drive.until(() -> requests("mobile_scrap_api.php {") == 1 && requests("mode=[del]") == 1);
	}

	@Test
	public void scrapBoxOpenedBeforeTheReloadAnswersLoadsTheFolderItself() {
		// with the scrap cloud on, the login loads no SM_MOBILE list, only the cloud's scraps (this member's folder has none): the menu reloads it and opens the box a second later
		Drive.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("ScrapBookEnable", true).putBoolean("ScrapCloudEnable", true).commit();
		PaperViewTabletActivity t = tablet("online", "online1234");
		Drive.until(() -> requests("articleAll.listShare") == 1);
		ScrapListTabletActivity box;
		// a slow network: the server logs each answer under State's lock before sending it, so it holds them all meanwhile
		synchronized (sm3stub.State.class) {
			shadowOf(t).clickMenuItem(R.id.action_go_scrap_view);
			box = Drive.follow(t, ScrapListTabletActivity.class);
		}
		AbsListView list = box.findViewById(R.id.listViewScrapArticle);
		String page = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(Calendar.getInstance().getTime()) + " 한빛일보 A01면";
		Drive.until(() -> Drive.texts(list).contains(page));
		ExtendedViewPager pager = box.findViewById(R.id.pagerScrapArticle);
		Drive.until(() -> pager.findViewWithTag("ArticleIV_0") != null && ((TouchImageView) pager.findViewWithTag("ArticleIV_0")).mImageStatus == 1);
		assertEquals(2, requests("scrap_folder_list.php"));
	}

	@Test
	public void onlineScrapButtonScrapsTheOnlineArticleShown() {
		Drive.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("ScrapBookEnable", true).commit();
		SearchListTabletActivity s = searchOnTablet("tester", "test1234", "반도체");
		s.findViewById(R.id.buttonOnlineSearchList).performClick();
		Drive.until(() -> Drive.texts(s.findViewById(R.id.listViewOnlineArticle)).contains("반도체 수출 석 달째 증가…메모리 가격 반등 영향"));
		s.findViewById(R.id.buttonScrapOnline).performClick();
		Drive.until(() -> requests("scrap_edit_sm5m.php {") == 1);
		assertTrue(sm3stub.State.scrapBook("tester").contains("1023" + today() + "0001"));
		assertFalse(sm3stub.State.scrapBook("tester").contains(s.mCurSearchData.mPaperArticleList.get(0).serial));
	}

	@Test
	@Config(shadows = {AutoSearchJobsTest.FrameworkTabHost.class, AutoSearchJobsTest.FrameworkTabSpec.class})
	public void autoSearchOnlineScrapButtonScrapsTheOnlineArticleShown() {
		Drive.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("ScrapBookEnable", true).commit();
		PaperViewTabletActivity t = tablet("tester", "test1234");
		Drive.until(() -> !Drive.app().mFolderID.isEmpty());
		shadowOf(t).clickMenuItem(R.id.action_go_autosearch_view);
		AutoSearchListTabletActivity2 a = Drive.follow(t, AutoSearchListTabletActivity2.class);
		Drive.until(() -> a.mOnlinePagerAdapter != null && a.mAutoSearchDataViewPager.findViewWithTag("mList2_0") != null);
		android.widget.ListView online = a.mAutoSearchDataViewPager.findViewWithTag("mList2_0");
		View host = online;
		while (!(host instanceof android.widget.TabHost)) host = (View) host.getParent();
		((android.widget.TabHost) host).getTabWidget().getChildTabViewAt(1).performClick();
		tap(online, "반도체 수출 석 달째 증가…메모리 가격 반등 영향");
		a.findViewById(R.id.buttonScrapOnline).performClick();
		Drive.until(() -> requests("scrap_edit_sm5m.php {") == 1);
		// the seed's scrap book and the online article, whatever paper article the paper pager is at
		assertEquals(Arrays.asList(today() + "HN23a01002", today() + "SG52a01002", "3001" + today() + "0002", "1023" + today() + "0001"),
				sm3stub.State.scrapBook("tester"));
	}

	static int rowColor(AbsListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (Drive.texts(list.getChildAt(i)).contains(text)) return ((android.graphics.drawable.ColorDrawable) list.getChildAt(i).getBackground()).getColor();
		}
		return 0;
	}
}
