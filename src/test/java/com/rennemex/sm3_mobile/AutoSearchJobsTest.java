package com.rennemex.sm3_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Auto-search keyword lists on the phone and the tablet, and the search settings that shape them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AutoSearchJobsTest.FrameworkTabHost.class, AutoSearchJobsTest.FrameworkTabSpec.class})
public class AutoSearchJobsTest {
	/**
	 * The device's own TabHost. Robolectric's stand-in keeps tabs in a list of its own and looks
	 * the tab strip up in the activity's content, so a page's TabHost not yet attached (a fragment
	 * in onCreateView, a pager page) has no tab strip there.
	 */
	@Implements(TabHost.class)
	public static class FrameworkTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class FrameworkTabSpec {
	}

	private static final String CHIP = "반도체 수출 석 달째 증가…하반기 회복 기대 커져";

	/** Each test sees only its own requests on the server. */
	@Before
	public void forget() {
		sm3stub.ServerMain.start();
		sm3stub.State.reset();
	}

	@After
	public void settle() {
		com.bumptech.glide.Glide.tearDown();
		Drive.run(300);
	}

	/** The main screen's auto-search menu, once the login's scrap folder is known; the list it opens, its searches answered. */
	private static AutoSearchNewsListActivity openPhoneList(PaperSelectFlipActivity main) {
		Drive.until(() -> !Drive.app().mFolderID.isEmpty());
		shadowOf(main).clickMenuItem(R.id.action_auto_search_list_view);
		AutoSearchNewsListActivity list = Drive.follow(main, AutoSearchNewsListActivity.class);
		Drive.until(AutoSearchJobsTest::searched);
		return list;
	}

	/** "자동 검색 진행 중입니다.." closed: every keyword search has answered. */
	private static boolean searched() {
		return ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing()
				&& "자동 검색 진행 중입니다..".equals(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	/** The list that the main screen's auto-search menu starts, created (its searches sent) but not yet shown: no page built. */
	private static ActivityController<AutoSearchNewsListActivity> createPhoneList(PaperSelectFlipActivity main) {
		Drive.until(() -> !Drive.app().mFolderID.isEmpty());
		shadowOf(main).clickMenuItem(R.id.action_auto_search_list_view);
		Intent[] started = new Intent[1];
		Drive.until(() -> (started[0] = Drive.nextStarted()) != null && started[0].getComponent().getClassName().equals(AutoSearchNewsListActivity.class.getName()));
		return Robolectric.buildActivity(AutoSearchNewsListActivity.class, started[0]).create();
	}

	private static AutoSearchListActivity.PlaceholderFragment page(AutoSearchListActivity list, int i) {
		return (AutoSearchListActivity.PlaceholderFragment) list.mSectionsPagerAdapter.getRegisteredFragment(i);
	}

	private static List<String> tabs(Activity list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getActionBar().getTabCount(); i++) out.add(list.getActionBar().getTabAt(i).getText().toString());
		return out;
	}

	/** Each row's title, or its info line (date, paper, page). */
	private static List<String> rows(ListView lv, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static List<String> asked(String path) {
		List<String> out = new ArrayList<>();
		for (String r : sm3stub.State.requests()) if (r.contains(path)) out.add(r);
		return out;
	}

	private static String shown(WebView w) {
		return shadowOf(w).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void phoneListRunsOneSearchPerSavedKeywordAndOpensItsArticles() throws Exception {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		AutoSearchNewsListActivity list = openPhoneList(main);
		// the member's zip was unzipped on the device's storage; its INI is in MS949
		File ini = new File(Environment.getExternalStorageDirectory(), "unzipped/tester_searchinfo.ini");
		assertTrue(new String(Files.readAllBytes(ini.toPath()), "MS949").contains("AutoSearch1=기준금리"));
		// the checked keywords and the reporter, after the page of all their articles
		assertEquals(Arrays.asList("[전체 목록]", "반도체 수출", "기준금리", "[기자]김민수"), tabs(list));
		// a paper and an online search for each keyword (and the reporter), as the key's query
		List<String> queries = asked("nsearch/multiSearch");
		assertEquals(6, queries.size());
		String day = "<begin_date>" + list.mDate + "</begin_date><end_date>" + list.mDate + "</end_date>";
		assertTrue(queries.stream().anyMatch(q -> q.contains("<keyword>기준금리</keyword>") && q.contains("<rm_keyword>부동산</rm_keyword>") && q.contains(day)
				&& q.contains("<condition>a</condition>") && q.contains("<paper>HN23_SG52_</paper>") && q.contains("<mediaType>paper</mediaType>")));
		assertTrue(queries.stream().anyMatch(q -> q.contains("<keyword>반도체 수출</keyword>") && q.contains("<paper>1023_3001_</paper>")
				&& q.contains("<mediaType>online</mediaType>")));
		// the page of all: both keywords' paper articles
		assertEquals(9, page(list, 0).mList1.getAdapter().getCount());

		list.getActionBar().selectTab(list.getActionBar().getTabAt(1));
		Drive.run(300);
		AutoSearchListActivity.PlaceholderFragment chip = page(list, 1);
		assertEquals(1, list.mViewPager.getCurrentItem());
		List<String> titles = rows(chip.mList1, R.id.textViewTitle);
		assertEquals(7, titles.size());
		assertTrue(titles.contains(CHIP) && titles.contains("반도체 설비 투자 다시 늘어") && titles.contains("유럽, 탄소 국경 조정 제도 시행 준비"));
		assertEquals(Arrays.asList("반도체 수출 석 달째 증가…메모리 가격 반등 영향"), rows(chip.mList2, R.id.textViewTitle));

		// a paper article: its title, paper and page, image and text, with scrap and share
		shadowOf(chip.mList1).performItemClick(titles.indexOf(CHIP));
		View root = chip.mRootView;
		WebView text = root.findViewById(R.id.tvArticleContents1);
		Drive.until(() -> shown(text).contains("반도체 수출이 석 달 연속 증가"));
		Drive.run(600);
		assertEquals(View.GONE, chip.mList1.getVisibility());
		assertEquals(CHIP, ((TextView) root.findViewById(R.id.searchArticleTitle1)).getText().toString());
		assertTrue(((TextView) root.findViewById(R.id.textViewArticleInfo1)).getText().toString().endsWith(" 한빛일보 A01면"));
		assertEquals(View.VISIBLE, root.findViewById(R.id.buttonScrap1).getVisibility());
		assertEquals(View.VISIBLE, root.findViewById(R.id.buttonShare1).getVisibility());
		list.onBackPressed();
		assertEquals(View.VISIBLE, chip.mList1.getVisibility());

		// an online article: its text from the search server, with share
		chip.tabHost.getTabWidget().getChildTabViewAt(1).performClick();
		shadowOf(chip.mList2).performItemClick(0);
		WebView online = root.findViewById(R.id.tvArticleContents2);
		Drive.until(() -> shown(online).contains("[원본 기사 열기]") && shown(online).contains("메모리 가격이 반등하면서"));
		assertEquals(View.VISIBLE, root.findViewById(R.id.buttonShare2).getVisibility());
	}

	/** The online article scrapped before shows a red title; its scrap button takes it out of the SM_MOBILE folder and puts it back. */
	@Test
	public void phoneOnlineScrapButtonScrapsTheShownOnlineArticle() {
		AutoSearchNewsListActivity list = openPhoneList(Drive.login("tester", "test1234"));
		list.getActionBar().selectTab(list.getActionBar().getTabAt(1));
		Drive.run(300);
		AutoSearchListActivity.PlaceholderFragment chip = page(list, 1);
		chip.tabHost.getTabWidget().getChildTabViewAt(1).performClick();
		// the article shows with the scrap button of its allowed media
		shadowOf(chip.mList2).performItemClick(0);
		Drive.run(600);
		View scrap = chip.mRootView.findViewById(R.id.buttonScrap2);
		assertTrue(scrap.isShown());
		String serial = chip.mAsd.mOnlineArticleList.get(0).serial;
		TextView title = chip.mRootView.findViewById(R.id.searchArticleTitle2);
		sm3stub.State.Folder mobile = sm3stub.State.folderFor("G100", sm3stub.Data.today(), "SM_MOBILE");
		assertEquals(Color.RED, title.getCurrentTextColor());
		scrap.performClick();
		Drive.until(() -> title.getCurrentTextColor() == Color.BLACK);
		assertTrue(sm3stub.State.scraps(mobile).stream().noneMatch(s -> s.serial.equals(serial)));
		scrap.performClick();
		Drive.until(() -> title.getCurrentTextColor() == Color.RED);
		assertTrue(sm3stub.State.scraps(mobile).stream().anyMatch(s -> s.serial.equals(serial)));
	}

	@Test
	public void searchSettingsLoadEveryKeywordAndSortThePageOfAllByPaper() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		// Config → 검색 설정: every keyword, sorted by paper
		shadowOf(main).clickMenuItem(R.id.action_settings);
		ConfigActivity config = Drive.follow(main, ConfigActivity.class);
		config.findViewById(R.id.tableSearchSetting).performClick();
		SearchConfigActivity search = Drive.follow(config, SearchConfigActivity.class);
		search.findViewById(R.id.swAutoSearchList).performClick();
		search.findViewById(R.id.swAutoSearchAlignment).performClick();
		assertEquals("스크랩마스터3.5에 등록된 모든 자동 검색어를 불러옵니다.",
				((TextView) search.findViewById(R.id.tvHelpSearchKeyword)).getText().toString());

		AutoSearchNewsListActivity list = openPhoneList(main);
		// the unchecked keyword 폭염 too
		assertEquals(Arrays.asList("[전체 목록]", "반도체 수출", "기준금리", "폭염", "[기자]김민수"), tabs(list));
		assertEquals(10, page(list, 0).mList1.getAdapter().getCount());
		List<String> papers = new ArrayList<>();
		for (String info : rows(page(list, 0).mList1, R.id.textViewArticleInfo)) papers.add(info.split(" ")[1]);
		assertEquals(Arrays.asList("대명신문", "대명신문", "대명신문", "대명신문", "새길경제", "새길경제", "새길경제",
				"한빛일보", "한빛일보", "한빛일보"), papers);

		// the keyword popup: the member's group and its keywords; a keyword opens its page
		shadowOf(list).clickMenuItem(R.id.action_auto_search_keyword);
		PopupWindow popup = ReflectionHelpers.getField(list, "mPopupWindow");
		assertTrue(popup.isShowing());
		ExpandableListView keys = popup.getContentView().findViewById(R.id.listviewAutoSearchKeywords);
		assertEquals("기본 그룹", keys.getExpandableListAdapter().getGroup(0));
		List<Object> children = new ArrayList<>();
		for (int i = 0; i < keys.getExpandableListAdapter().getChildrenCount(0); i++) children.add(keys.getExpandableListAdapter().getChild(0, i));
		assertEquals(Arrays.asList("반도체 수출", "기준금리(배제 : 부동산)", "폭염"), children);
		keys.expandGroup(0);
		Drive.run(100);
		shadowOf(keys).performItemClick(3);
		assertFalse(popup.isShowing());
		assertEquals(3, list.mViewPager.getCurrentItem());
		Drive.run(300);
		assertEquals(Arrays.asList("폭염에 전력 수요 최고치…정부 비상 대응"), rows(page(list, 3).mList1, R.id.textViewTitle));
	}

	/** The keyword popup, closed and opened again from the menu, shows the list filled anew: no group left expanded. */
	@Test
	public void keywordPopupShowsAFreshListEachTime() {
		AutoSearchNewsListActivity list = openPhoneList(Drive.login("tester", "test1234"));
		shadowOf(list).clickMenuItem(R.id.action_auto_search_keyword);
		PopupWindow popup = ReflectionHelpers.getField(list, "mPopupWindow");
		((ExpandableListView) popup.getContentView().findViewById(R.id.listviewAutoSearchKeywords)).expandGroup(0);
		shadowOf(list).clickMenuItem(R.id.action_auto_search_keyword);
		assertFalse(popup.isShowing());
		shadowOf(list).clickMenuItem(R.id.action_auto_search_keyword);
		assertTrue(popup.isShowing());
		ExpandableListView keys = popup.getContentView().findViewById(R.id.listviewAutoSearchKeywords);
		assertEquals(2, keys.getExpandableListAdapter().getChildrenCount(0));
		assertFalse(keys.isGroupExpanded(0));
	}

	/** Keywords put in groups out of their order (key 0 in the second group): a keyword tapped in the popup opens its own page. */
	@Test
	public void keywordPopupOpensTheKeysOwnPageWhateverItsGroup() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		Drive.until(() -> !Drive.app().mFolderID.isEmpty());
		shadowOf(main).clickMenuItem(R.id.action_auto_search_list_view);
		// the settings read from the member's INI, as saved with two groups: 반도체 수출 (key 0) in 산업, 기준금리 (key 1) in 금융
		Drive.until(() -> Drive.app().mAutoSearchKeyString.contains("\rAutoGroup0=0\r"));
		Drive.app().mAutoSearchKeyString = Drive.app().mAutoSearchKeyString.replace("\rGroup=기본 그룹\r", "\rGroup=금융◆산업\r")
				.replace("\rAutoGroup0=0\r", "\rAutoGroup0=1\r");
		AutoSearchNewsListActivity list = Drive.follow(main, AutoSearchNewsListActivity.class);
		Drive.until(AutoSearchJobsTest::searched);
		shadowOf(list).clickMenuItem(R.id.action_auto_search_keyword);
		PopupWindow popup = ReflectionHelpers.getField(list, "mPopupWindow");
		ExpandableListView keys = popup.getContentView().findViewById(R.id.listviewAutoSearchKeywords);
		assertEquals("기준금리(배제 : 부동산)", keys.getExpandableListAdapter().getChild(0, 0));
		keys.expandGroup(0);
		Drive.run(100);
		shadowOf(keys).performItemClick(1);
		assertFalse(popup.isShowing());
		assertEquals("기준금리", tabs(list).get(list.mViewPager.getCurrentItem()));
	}

	@Test
	public void phoneReporterTabListsTheWritersArticlesAndOpensThem() {
		AutoSearchNewsListActivity list = openPhoneList(Drive.login("tester", "test1234"));
		// the writer searched, in the key's paper on the list's day
		String day = "<begin_date>" + list.mDate + "</begin_date><end_date>" + list.mDate + "</end_date>";
		assertTrue(asked("nsearch/multiSearch").stream().anyMatch(q -> q.contains("<keyword>김민수</keyword><condition>o</condition>")
				&& q.contains("</rm_condition><searchField>writer</searchField><searchType>") && q.contains(day)
				&& q.contains("<paper>HN23_</paper>") && q.contains("<mediaType>paper</mediaType>")));
		// [전체 목록] holds the writer's article once, though the keyword 반도체 수출 found it too
		assertEquals(1, Collections.frequency(rows(page(list, 0).mList1, R.id.textViewTitle), CHIP));

		list.getActionBar().selectTab(list.getActionBar().getTabAt(3));
		Drive.until(() -> page(list, 3) != null && rows(page(list, 3).mList1, R.id.textViewTitle).equals(Arrays.asList(CHIP)));
		AutoSearchListActivity.PlaceholderFragment reporter = page(list, 3);
		shadowOf(reporter.mList1).performItemClick(0);
		WebView text = reporter.mRootView.findViewById(R.id.tvArticleContents1);
		Drive.until(() -> shown(text).contains("반도체 수출이 석 달 연속 증가"));
		assertEquals(CHIP, ((TextView) reporter.mRootView.findViewById(R.id.searchArticleTitle1)).getText().toString());
	}

	@Test
	public void phonePageOfAllIsSortedThoughTheAnswersComeBeforeItIsBuilt() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		Drive.app().getSharedPreferences("setting", 0).edit().putBoolean("AutoSearchAlignment", true).commit();
		// every search answered before the screen is laid out, so before page 0 is built
		ActivityController<AutoSearchNewsListActivity> opening = createPhoneList(main);
		Drive.until(AutoSearchJobsTest::searched);
		AutoSearchNewsListActivity list = opening.start().resume().visible().get();
		Drive.until(() -> page(list, 0) != null && page(list, 0).mList1.getCount() == 9);
		List<String> papers = new ArrayList<>();
		for (String info : rows(page(list, 0).mList1, R.id.textViewArticleInfo)) papers.add(info.split(" ")[1]);
		assertEquals(Arrays.asList("대명신문", "대명신문", "대명신문", "새길경제", "새길경제", "새길경제",
				"한빛일보", "한빛일보", "한빛일보"), papers);
	}

	@Test
	public void phoneListTakesTheAnswersOnTheMainThread() throws Exception {
		ActivityController<AutoSearchNewsListActivity> opening = createPhoneList(Drive.login("tester", "test1234"));
		AutoSearchNewsListActivity list = opening.get();
		// every search answered while the main thread does not run: the lists that the pages show are untouched
		for (int i = 0; i < 500 && asked("nsearch/multiSearch").size() < 6; i++) Thread.sleep(20);
		Thread.sleep(1000);
		for (AutoSearchListActivity.AutoSearchData data : list.arAutoSearchDataList) {
			assertTrue(data.mPaperArticleList.isEmpty() && data.mOnlineArticleList.isEmpty());
		}
		opening.start().resume().visible();
		Drive.until(() -> page(list, 0) != null && page(list, 0).mList1.getCount() == 9);
	}

	/** A keyword search that fails: "자동 검색 진행 중입니다.." closes and the list says the network failed. */
	@Test
	public void phoneListWhoseSearchFailsClosesItsProgressAndSaysSo() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		Drive.until(() -> !Drive.app().mFolderID.isEmpty());
		shadowOf(main).clickMenuItem(R.id.action_auto_search_list_view);
		// the settings read and the list started: then the network fails, before its searches
		Drive.until(() -> !Drive.app().mAutoSearchKeyString.isEmpty());
		sm3stub.ServerMain.stop();
		Drive.follow(main, AutoSearchNewsListActivity.class);
		Drive.until(AutoSearchJobsTest::searched);
		assertEquals("네트워크 통신에 문제가 있습니다. 잠시 후 다시 시도해 주시기 바랍니다.", ShadowToast.getTextOfLatestToast());
	}

	/** Recreated with its extras but without the app's auto-search settings (its process restored): the list closes at once. */
	@Test
	public void phoneListWithoutTheSettingsCloses() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		Drive.until(() -> !Drive.app().mFolderID.isEmpty());
		assertEquals("", Drive.app().mAutoSearchKeyString);
		Intent intent = new Intent(main, AutoSearchNewsListActivity.class).putExtra("MemberNum", main.mMemberNum).putExtra("ID", main.mID)
				.putExtra("FolderID", Drive.app().mFolderID).putExtra("GroupID", main.mGroupID);
		assertTrue(Robolectric.buildActivity(AutoSearchNewsListActivity.class, intent).create().get().isFinishing());
	}

	@Test
	public void noListWithoutAFolderOrWithoutKeywords() {
		// no group, so no scrap folder: the menu asks nothing
		PaperSelectFlipActivity reader = Drive.login("reader", "reader1234");
		Drive.run(1000);
		shadowOf(reader).clickMenuItem(R.id.action_auto_search_list_view);
		Drive.run(1500);
		assertEquals(0, asked("keywordRead.php").size());
		assertNull(Drive.nextStarted());

		// auto-search off: the server has no keywords for the member
		PaperSelectFlipActivity basic = Drive.login("basic", "basic1234");
		Drive.until(() -> !Drive.app().mFolderID.isEmpty());
		shadowOf(basic).clickMenuItem(R.id.action_auto_search_list_view);
		Drive.until(() -> "자동검색이 설정되지 않았습니다".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(asked("keywordRead.php").get(0).contains("id=[basic]"));
		Drive.run(500);
		assertNull(Drive.nextStarted());
	}

	@Test
	public void scrapBookMembersLoadTheirSettingsFile() {
		Drive.app().getSharedPreferences("setting", 0).edit().putBoolean("ScrapBookEnable", true).commit();
		// a settings file with no keyword: the list says so and the main screen comes back
		PaperSelectFlipActivity basic = Drive.login("basic", "basic1234");
		Drive.until(() -> !Drive.app().mFolderID.isEmpty());
		shadowOf(basic).clickMenuItem(R.id.action_auto_search_list_view);
		AutoSearchNewsListActivity empty = Drive.follow(basic, AutoSearchNewsListActivity.class);
		assertEquals("등록된 자동 검색어가 없습니다.", ShadowToast.getTextOfLatestToast());
		// no online search for this member: no online tab
		assertEquals(View.GONE, page(empty, 0).tabHost.getTabWidget().getVisibility());
		assertTrue(empty.isFinishing());
		assertEquals(PaperSelectFlipActivity.class.getName(), Drive.nextStarted().getComponent().getClassName());

		AutoSearchNewsListActivity list = openPhoneList(Drive.login("tester", "test1234"));
		assertEquals(Arrays.asList("[전체 목록]", "반도체 수출", "기준금리", "[기자]김민수"), tabs(list));
		assertTrue(asked("Lable/settingLoad.php").get(1).contains("fname=[tester_searchinfo.zip]"));
		assertEquals(0, asked("keywordRead.php").size());
		assertEquals(9, page(list, 0).mList1.getAdapter().getCount());
	}

	private static PaperViewTabletActivity tabletLogin(String id, String password) {
		Drive.host();
		Drive.app().getSharedPreferences("setting", 0).edit().putInt("screenMode", 0).commit();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(R.id.id)).setText(id);
		((android.widget.EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
		return Drive.follow(login, PaperViewTabletActivity.class);
	}

	private static AutoSearchListTabletActivity2 openTabletList(PaperViewTabletActivity main) {
		Drive.until(() -> !Drive.app().mFolderID.isEmpty());
		shadowOf(main).clickMenuItem(R.id.action_go_autosearch_view);
		AutoSearchListTabletActivity2 list = Drive.follow(main, AutoSearchListTabletActivity2.class);
		Drive.until(() -> list.mAutoSearchDataList.get(0).mPaperArticleList.size() == 9 && list.mPaperPagerAdapter != null);
		return list;
	}

	/** The paper pager's page showing an article's image (a page being rebuilt may stand beside it). */
	private static TouchImageView paperPage(AutoSearchListTabletActivity2 list, String title) {
		for (int i = 0; i < list.mPaperArticlePager.getChildCount(); i++) {
			TouchImageView page = (TouchImageView) list.mPaperArticlePager.getChildAt(i);
			if (page.mArticle.title.equals(title) && page.mImageStatus == 1) return page;
		}
		return null;
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletListShowsEachKeywordsPaperAndOnlineArticles() {
		PaperViewTabletActivity main = tabletLogin("tester", "test1234");
		AutoSearchListTabletActivity2 list = openTabletList(main);
		Spinner spinner = list.findViewById(R.id.spinnerKeywordSelect);
		List<Object> keys = new ArrayList<>();
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) keys.add(spinner.getAdapter().getItem(i));
		assertEquals(Arrays.asList("[전체 목록]", "반도체 수출", "기준금리", "김민수"), keys);
		// the reporter's articles: the writer searched
		assertTrue(asked("nsearch/paperListUTF8").stream().anyMatch(r -> r.contains("keyword=[김민수]") && r.contains("srch_obj=[reporter]")));

		// a keyword from the spinner: its page of paper articles
		spinner.setSelection(1);
		Drive.run(500);
		assertEquals(1, list.mAutoSearchDataViewPager.getCurrentItem());
		ListView papers = list.mAutoSearchDataViewPager.findViewWithTag("mList1_1");
		List<String> titles = rows(papers, R.id.textViewTitle);
		assertEquals(7, titles.size());
		// a row opens its article in the paper pager: the page image with the keywords' marker boxes
		int chip = titles.indexOf(CHIP);
		papers.getChildAt(chip).performClick();
		Drive.until(() -> paperPage(list, CHIP) != null && !paperPage(list, CHIP).mArticle.searchMarkerRectList.isEmpty());
		TouchImageView image = paperPage(list, CHIP);
		assertEquals(chip, list.mPaperArticlePager.getCurrentItem());
		assertTrue(asked("cp_search_term_highlighter_json.php").stream().anyMatch(r -> r.contains("serial=[" + image.mArticle.serial + "]")));
		// scrap and share offered; the text over the page
		assertTrue(list.findViewById(R.id.buttonScrap).isEnabled());
		assertEquals(View.VISIBLE, list.findViewById(R.id.buttonShare).getVisibility());
		list.findViewById(R.id.buttonTextView).performClick();
		WebView text = list.findViewById(R.id.webViewArticleContents);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("반도체 수출이 석 달 연속 증가"));
		list.onBackPressed();
		assertEquals(View.INVISIBLE, text.getVisibility());

		// the online tab: a row opens its article in the online pager, with its text, scrap and share
		ListView online = list.mAutoSearchDataViewPager.findViewWithTag("mList2_1");
		View host = online;
		while (!(host instanceof TabHost)) host = (View) host.getParent();
		((TabHost) host).getTabWidget().getChildTabViewAt(1).performClick();
		Drive.run(300);
		assertEquals(Arrays.asList("반도체 수출 석 달째 증가…메모리 가격 반등 영향", "원·달러 환율 1300원대 후반 마감"), rows(online, R.id.textViewTitle));
		online.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, list.findViewById(R.id.layoutOnlineArticleView).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.layoutPaperArticleView).getVisibility());
		Drive.until(() -> {
			WebView page = list.mOnlineArticlePager.findViewWithTag("mContentsWV_0");
			return page != null && shown(page).contains("[원본 기사 열기]") && shown(page).contains("메모리 가격이 반등하면서");
		});
		assertEquals(View.VISIBLE, list.findViewById(R.id.buttonScrapOnline).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.buttonShareOnline).getVisibility());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletLoadsTheSettingsFileForScrapBookAndSortsByPaper() {
		// auto-search off on the SM3 server: nothing opens
		PaperViewTabletActivity basic = tabletLogin("basic", "basic1234");
		Drive.until(() -> !Drive.app().mFolderID.isEmpty());
		shadowOf(basic).clickMenuItem(R.id.action_go_autosearch_view);
		Drive.until(() -> "자동검색이 설정되지 않았습니다".equals(ShadowToast.getTextOfLatestToast()));
		Drive.run(500);
		assertNull(Drive.nextStarted());

		Drive.app().getSharedPreferences("setting", 0).edit().putBoolean("ScrapBookEnable", true)
				.putBoolean("AutoSearchAlignment", true).commit();
		AutoSearchListTabletActivity2 list = openTabletList(tabletLogin("tester", "test1234"));
		assertTrue(asked("Lable/settingLoad.php").get(0).contains("fname=[tester_searchinfo.zip]"));
		assertTrue(asked("nsearch/paperListUTF8").stream().allMatch(r -> r.contains("so=[m:a]")));
		List<String> papers = new ArrayList<>();
		for (String info : rows(list.mAutoSearchDataViewPager.findViewWithTag("mList1_1"), R.id.textViewArticleInfo)) papers.add(info.split(" ")[1]);
		assertEquals(Arrays.asList("대명신문", "대명신문", "대명신문", "새길경제", "새길경제", "한빛일보", "한빛일보"), papers);
	}
}
