package com.rennemex.sm3_mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import sm3stub.State;

/** Scrap jobs on the phone UI, in the three back-ends that the settings choose. */
@RunWith(RobolectricTestRunner.class)
public class ScrapJobsTest {
	static final String TODAY = sm3stub.Data.today();

	@Before
	public void reset() {
		Drive.host();
		State.reset();
		// the device's clock: Robolectric's starts in 1970, and the app dates its scrap folder by it (Time.setToNow)
		SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
	}

	/** SM3: an article scrapped before shows a filled icon; the button takes it out of the SM_MOBILE folder and puts it back. */
	@Test
	public void scrapSm3FromArticleImages() {
		ArticleImageSwipeActivity art = openArticle(login("tester", "test1234", false, false), "HN23", 0);
		String serial = TODAY + "HN23a01001";
		assertEquals(serial, art.mArticleList.get(((ExtendedViewPager) art.findViewById(R.id.pager)).getCurrentItem()).serial);
		assertTrue(filled(art));
		State.Folder mobile = State.folderFor("G100", TODAY, "SM_MOBILE");
		art.findViewById(R.id.buttonScrap).performClick();
		Drive.until(() -> !filled(art));
		assertFalse(serials(mobile).contains(serial));
		art.findViewById(R.id.buttonScrap).performClick();
		Drive.until(() -> filled(art));
		assertTrue(serials(mobile).contains(serial));
		assertTrue(Drive.app().mScrapArticleArray.stream().anyMatch(a -> a.serial.equals(serial)));
	}

	/** SM5 without cloud: scrapEditsm5m takes the article out of the member's scrap book and puts it back. */
	@Test
	public void scrapSm5FromArticleImages() {
		ArticleImageSwipeActivity art = openArticle(login("tester", "test1234", true, false), "HN23", 1);
		String serial = TODAY + "HN23a01002";
		assertTrue(filled(art));
		art.findViewById(R.id.buttonScrap).performClick();
		Drive.until(() -> !filled(art));
		assertFalse(State.scrapBook("tester").contains(serial));
		art.findViewById(R.id.buttonScrap).performClick();
		Drive.until(() -> filled(art));
		assertTrue(State.scrapBook("tester").contains(serial));
	}

	/** Cloud: the folder choice of listFolder, then articleIns into the chosen folder and articleDel out of it. */
	@Test
	public void scrapCloudFromArticleImages() {
		ArticleImageSwipeActivity art = openArticle(login("tester", "test1234", true, true), "HN23", 0);
		String serial = TODAY + "HN23a01001";
		assertFalse(filled(art));
		art.findViewById(R.id.buttonScrap).performClick();
		AlertDialog pick = dialog("스크랩북 선택");
		assertEquals("경제", pick.getListView().getAdapter().getItem(1));
		shadowOf(pick).clickOnItem(1);
		Drive.until(() -> filled(art));
		State.CloudFolder economy = State.cloudFolder("tester", 12);
		assertTrue(State.cloudArticles(economy).stream().anyMatch(a -> a.serial.equals(serial) && a.type.equals("PaperArticle")));
		art.findViewById(R.id.buttonScrap).performClick();
		Drive.until(() -> !filled(art));
		assertTrue(State.cloudArticles(economy).stream().noneMatch(a -> a.serial.equals(serial)));
	}

	/** Cloud switched on in 설정 → 스크랩북: the scraps already in the cloud folders load with them (articleAll), show scrapped, and the button takes one out of its folder. */
	@Test
	public void cloudScrapsLoadWithTheFolders() {
		PaperSelectFlipActivity main = login("tester", "test1234", false, false);
		ScrapMasterConfigActivity conf = openScrapSettings(main);
		conf.findViewById(R.id.swScrapBook).performClick();
		Drive.until(() -> appScraps().equals(State.scrapBook("tester")));
		conf.findViewById(R.id.swScrapSync).performClick();
		String serial = TODAY + "HN23a01003";
		Drive.until(() -> appScraps().contains(serial));
		ArticleImageSwipeActivity art = openArticle(main, "HN23", 2);
		assertTrue(filled(art));
		art.findViewById(R.id.buttonScrap).performClick();
		Drive.until(() -> !filled(art));
		assertTrue(State.cloudArticles(State.cloudFolder("tester", 11)).stream().noneMatch(a -> a.serial.equals(serial)));
	}


	/** In the scrap box: long press starts the selection, select all, bulk share starts the share, bulk delete empties the folder. */
	@Test
	public void scrapBoxSelectAllShareAndDelete() {
		ScrapListActivity box = openScrapBox(login("tester", "test1234", false, false), ScrapListActivity.class);
		ListView list = box.findViewById(R.id.listViewArticles);
		Drive.until(() -> rows(list).contains("반도체 수출 석 달째 증가…하반기 회복 기대 커져"));
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals("1", box.mActionMode.getTitle());
		box.mActionMode.getMenu().performIdentifierAction(R.id.allCheck, 0);
		assertEquals("3", box.mActionMode.getTitle());
		box.mActionMode.getMenu().performIdentifierAction(R.id.selectShare, 0);
		Drive.until(() -> {
			android.content.Intent i = Drive.nextStarted();
			return i != null && android.content.Intent.ACTION_CHOOSER.equals(i.getAction())
					&& android.content.Intent.ACTION_SEND_MULTIPLE.equals(((android.content.Intent) i.getParcelableExtra(android.content.Intent.EXTRA_INTENT)).getAction());
		});
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		box.mActionMode.getMenu().performIdentifierAction(R.id.allCheck, 0);
		box.mActionMode.getMenu().performIdentifierAction(R.id.selectScrap, 0);
		assertNull(box.mActionMode);
		Drive.until(() -> list.getAdapter().getCount() == 0 && box.findViewById(R.id.zeroScrapData).isShown());
		assertTrue(State.scraps(State.folderFor("G100", TODAY, "SM_MOBILE")).isEmpty());
	}

	/** In search results, SM3: the selection scraps what was not scrapped (scrapMultiEditsm3m) and unscraps what was (delMultiScrap); the red titles follow. */
	@Test
	public void bulkScrapSm3InSearchResults() {
		SearchListActivity found = searchInPaper(login("tester", "test1234", false, false), "HN23", "수출");
		ListView list = found.findViewById(R.id.listviewSearchArticles);
		State.Folder mobile = State.folderFor("G100", TODAY, "SM_MOBILE");
		int scrapped = row(list, "반도체 수출 석 달째 증가…하반기 회복 기대 커져"), other = scrapped == 0 ? 1 : 0;
		String otherSerial = (String) list.getAdapter().getItem(other);
		assertEquals(Color.RED, title(list, scrapped).getCurrentTextColor());
		assertEquals(Color.BLACK, title(list, other).getCurrentTextColor());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(scrapped), scrapped, scrapped);
		list.performItemClick(list.getChildAt(other), other, other);
		assertEquals("2", found.mActionMode.getTitle());
		found.mActionMode.getMenu().performIdentifierAction(R.id.selectScrap, 0);
		Drive.until(() -> serials(mobile).contains(otherSerial) && !serials(mobile).contains(TODAY + "HN23a01001"));
		Drive.until(() -> title(list, other).getCurrentTextColor() == Color.RED && title(list, scrapped).getCurrentTextColor() == Color.BLACK);
	}

	/** In search results, SM5: the same selection goes to the member's scrap book (insMultiScrapArticle, delMultiScrapArticle). */
	@Test
	public void bulkScrapSm5InSearchResults() {
		SearchListActivity found = searchInPaper(login("tester", "test1234", true, false), "HN23", "금리");
		ListView list = found.findViewById(R.id.listviewSearchArticles);
		int scrapped = row(list, "기준금리 동결 가능성 커져"), other = scrapped == 0 ? 1 : 0;
		String otherSerial = (String) list.getAdapter().getItem(other);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(scrapped), scrapped, scrapped);
		list.performItemClick(list.getChildAt(other), other, other);
		found.mActionMode.getMenu().performIdentifierAction(R.id.selectScrap, 0);
		Drive.until(() -> State.scrapBook("tester").contains(otherSerial) && !State.scrapBook("tester").contains(TODAY + "HN23a01002"));
		Drive.until(() -> title(list, other).getCurrentTextColor() == Color.RED && title(list, scrapped).getCurrentTextColor() == Color.BLACK);
	}

	/** The scrap box lists the SM_MOBILE folder; a row opens its detail, the image opens the zoom, the menu reloads from the server. */
	@Test
	public void scrapBoxListDetailZoomReload() {
		ScrapListActivity box = openScrapBox(login("tester", "test1234", false, false), ScrapListActivity.class);
		ListView list = box.findViewById(R.id.listViewArticles);
		Drive.until(() -> rows(list).contains("반도체 수출 석 달째 증가…하반기 회복 기대 커져"));
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Drive.until(() -> box.findViewById(R.id.articleViewLayout).isShown());
		assertEquals(TODAY.substring(0, 4) + "-" + TODAY.substring(4, 6) + "-" + TODAY.substring(6) + " 한빛일보 A01면",
				((TextView) box.findViewById(R.id.textViewArticleInfo)).getText().toString());
		Drive.tap(box.findViewById(R.id.ivArticleImage), 10, 10);
		ArticleViewActivity zoom = Drive.follow(box, ArticleViewActivity.class);
		assertTrue(zoom.getIntent().getStringExtra("ImagePath").contains("filepath=" + TODAY + "HN23a01001"));
		// another device scraps an article into the same folder; the reload shows it
		State.addScrap(State.folderFor("G100", TODAY, "SM_MOBILE"), TODAY + "SG52b01002", "tester");
		box.onBackPressed();
		menu(box, R.id.ScrapBookImage);
		Drive.until(() -> rows(list).contains("전세 사기 피해 지원 확대"));
		assertEquals(4, list.getAdapter().getCount());
	}

	/** Cloud: a tab for each folder of listFolder, its articles from listArticle, pull to refresh. */
	@Test
	public void scrapBoxTabsInCloudMode() {
		ScrapListTabActivity box = openScrapBox(login("tester", "test1234", true, true), ScrapListTabActivity.class);
		Drive.until(() -> box.getActionBar().getTabCount() == 2);
		assertEquals("기본 스크랩북", box.getActionBar().getTabAt(0).getText());
		assertEquals("경제", box.getActionBar().getTabAt(1).getText());
		ListView first = tabList(box, 0);
		Drive.until(() -> rows(first).contains("폭염 특보 전국 확대…온열질환자 급증") && rows(first).contains("폭염에 전력 수요 최고치…정부 비상 대응"));
		box.getActionBar().selectTab(box.getActionBar().getTabAt(1));
		ListView second = tabList(box, 1);
		Drive.until(() -> rows(second).contains("기준금리 향방에 쏠린 눈…시장 “연내 인하”"));
		State.addCloudArticle(State.cloudFolder("tester", 12), TODAY + "SG52b01001", "PaperArticle", "");
		pull((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) ((View) second.getParent()));
		Drive.until(() -> rows(second).contains("부동산 거래량 회복세…수도권 중심"));
		assertEquals(2, second.getAdapter().getCount());
	}

	/** Deleting from the scrap box asks first; 삭제 takes the scrap out on the server (delScrap, and mobileScrapApi for the SM5 book). */
	@Test
	public void deleteFromScrapBoxAfterConfirmation() {
		ScrapListActivity box = openScrapBox(login("tester", "test1234", true, false), ScrapListActivity.class);
		ListView list = box.findViewById(R.id.listViewArticles);
		Drive.until(() -> rows(list).contains("기준금리 동결 가능성 커져"));
		String serial = TODAY + "HN23a01002";
		list.performItemClick(list.getChildAt(0), 0, 0);
		Drive.until(() -> box.findViewById(R.id.articleViewLayout).isShown());
		box.findViewById(R.id.buttonDel).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("스크랩 보관함에서 기사를 삭제하시겠습니까?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Drive.run(300);
		assertTrue(State.scrapBook("tester").contains(serial));
		box.findViewById(R.id.buttonDel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Drive.until(() -> !State.scrapBook("tester").contains(serial) && list.getAdapter().getCount() == 2);
		assertFalse(rows(list).contains("기준금리 동결 가능성 커져"));
	}

	/** The last row is open, another device takes it out, and a refresh brings fewer scraps: the pane shows the first row, and 삭제 takes out that one. */
	@Test
	public void refreshWithFewerScrapsDeletesTheShownArticle() {
		ScrapListActivity box = openScrapBox(login("tester", "test1234", false, false), ScrapListActivity.class);
		ListView list = box.findViewById(R.id.listViewArticles);
		TextView title = box.findViewById(R.id.articleTitle);
		Drive.until(() -> list.getChildCount() == 3);
		list.performItemClick(list.getChildAt(2), 2, 2);
		Drive.until(() -> box.findViewById(R.id.articleViewLayout).isShown() && title.length() > 0);
		State.Folder mobile = State.folderFor("G100", TODAY, "SM_MOBILE");
		State.removeScrap(mobile, State.scraps(mobile).get(2).id);
		menu(box, R.id.ScrapBookImage);
		Drive.until(() -> list.getAdapter().getCount() == 2 && title.length() > 0);
		String shown = title.getText().toString();
		box.findViewById(R.id.buttonDel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Drive.until(() -> serials(mobile).equals(List.of(TODAY + "DM35a02001")));
		assertEquals("반도체 수출 석 달째 증가…하반기 회복 기대 커져", shown);
	}


	/** The two switches save their settings and reload the scrap list from the chosen back-end; the scrap box follows. */
	@Test
	public void scrapSettingsChooseTheBackEnd() {
		PaperSelectFlipActivity main = login("tester", "test1234", false, false);
		ScrapMasterConfigActivity conf = openScrapSettings(main);
		View cloudArea = conf.findViewById(R.id.SM5_Config_Area);
		assertFalse(cloudArea.isShown());
		conf.findViewById(R.id.swScrapBook).performClick();
		assertTrue(setting("ScrapBookEnable") && cloudArea.isShown());
		Drive.until(() -> appScraps().equals(State.scrapBook("tester")));
		conf.findViewById(R.id.swScrapSync).performClick();
		assertTrue(setting("ScrapCloudEnable") && conf.findViewById(R.id.tableSMKeyword).isShown());
		Drive.until(() -> Drive.app().mScrapFolderList.size() == 2);
		ScrapListTabActivity tabs = openScrapBox(main, ScrapListTabActivity.class);
		Drive.until(() -> tabs.getActionBar().getTabCount() == 2);
		conf.findViewById(R.id.swScrapSync).performClick();
		Drive.until(() -> Drive.app().successSyncScrap);	// the scrap book's reload, before the next switch starts another
		conf.findViewById(R.id.swScrapBook).performClick();
		assertFalse(setting("ScrapBookEnable") || setting("ScrapCloudEnable") || cloudArea.isShown());
		Drive.until(() -> appScraps().equals(serials(State.folderFor("G100", TODAY, "SM_MOBILE"))));
		ScrapListActivity box = openScrapBox(main, ScrapListActivity.class);
		assertEquals(3, ((ListView) box.findViewById(R.id.listViewArticles)).getAdapter().getCount());
	}

	/** The cloud folders listed, added, renamed and deleted (folderManip); the scrap box's tabs follow. */
	@Test
	public void manageCloudFolders() {
		PaperSelectFlipActivity main = login("tester", "test1234", true, true);
		ScrapFolderConfigActivity folders = openFolderSettings(main);
		ListView list = folders.findViewById(R.id.listViewFolder);
		Drive.until(() -> rows(list).equals(java.util.Arrays.asList("기본 스크랩북", "경제")));
		((EditText) folders.findViewById(R.id.editFolderName)).setText("정치");
		folders.findViewById(R.id.buttonAddFolder).performClick();
		Drive.until(() -> rows(list).equals(java.util.Arrays.asList("기본 스크랩북", "경제", "정치")));
		list.performItemClick(list.getChildAt(1), 1, 1);
		AlertDialog edit = dialog("스크랩 폴더");
		((EditText) shadowOf(edit).getView()).setText("금융");
		edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Drive.until(() -> rows(list).equals(java.util.Arrays.asList("기본 스크랩북", "금융", "정치")));
		list.performItemClick(list.getChildAt(0), 0, 0);
		dialog("스크랩 폴더").getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		AlertDialog ask = dialog("안내");
		assertEquals("'기본 스크랩북' 폴더를 삭제하시겠습니까?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Drive.until(() -> rows(list).equals(java.util.Arrays.asList("금융", "정치")));
		assertEquals(java.util.Arrays.asList("금융", "정치"),
				State.cloudFolders("tester").stream().map(f -> f.name).collect(java.util.stream.Collectors.toList()));
		ScrapListTabActivity box = openScrapBox(main, ScrapListTabActivity.class);
		Drive.until(() -> box.getActionBar().getTabCount() == 2);
		assertEquals("금융", box.getActionBar().getTabAt(0).getText());
		assertEquals("정치", box.getActionBar().getTabAt(1).getText());
	}

	/** G4: no scrap for a member without a group or with MobileScrapDisable; G6: no cloud settings without ScrapCloudEnable. */
	@Test
	public void scrapGatesG4AndG6() {
		PaperSelectFlipActivity main = login("reader", "reader1234", false, false);
		ArticleImageSwipeActivity art = openArticle(main, "HN23", 0);
		assertFalse(art.findViewById(R.id.buttonScrap).isShown());
		assertFalse(optionsMenu(main).findItem(R.id.action_scrap_list_view).isVisible());
		PaperSelectFlipActivity basic = login("basic", "basic1234", false, false);
		ScrapMasterConfigActivity conf = openScrapSettings(basic);
		conf.findViewById(R.id.swScrapBook).performClick();
		assertTrue(setting("ScrapBookEnable"));
		assertFalse(conf.findViewById(R.id.SM5_Config_Area).isShown());
	}


	/** SM5 in the search results: the article's button goes to the SMP server (delScrapArticle, insScrapArticle); the title's red follows. */
	@Test
	public void scrapSm5FromSearchResults() {
		SearchListActivity found = searchInPaper(login("tester", "test1234", true, false), "HN23", "금리");
		ListView list = found.findViewById(R.id.listviewSearchArticles);
		int i = row(list, "기준금리 동결 가능성 커져");
		String serial = TODAY + "HN23a01002";
		list.performItemClick(list.getChildAt(i), i, i);
		TextView title = found.findViewById(R.id.articleTitle);
		Drive.until(() -> found.findViewById(R.id.articleViewLayout).isShown());
		assertEquals(Color.RED, title.getCurrentTextColor());
		found.findViewById(R.id.buttonScrap).performClick();
		Drive.until(() -> title.getCurrentTextColor() == Color.BLACK);
		assertFalse(State.scrapBook("tester").contains(serial));
		found.findViewById(R.id.buttonScrap).performClick();
		Drive.until(() -> title.getCurrentTextColor() == Color.RED);
		assertTrue(State.scrapBook("tester").contains(serial));
	}

	/** Cloud in the search results: listFolder names the member's group, so the choice offers its folders and takes the article in. */
	@Test
	public void scrapCloudFromSearchResultsOffersTheGroupsFolders() {
		SearchListActivity found = searchInPaper(login("tester", "test1234", true, true), "HN23", "금리");
		ListView list = found.findViewById(R.id.listviewSearchArticles);
		int i = row(list, "기준금리 동결 가능성 커져");
		list.performItemClick(list.getChildAt(i), i, i);
		Drive.until(() -> found.findViewById(R.id.articleViewLayout).isShown());
		found.findViewById(R.id.buttonScrap).performClick();
		AlertDialog pick = dialog("스크랩북 선택");
		assertEquals("경제", pick.getListView().getAdapter().getItem(1));
		shadowOf(pick).clickOnItem(1);
		Drive.until(() -> State.cloudArticles(State.cloudFolder("tester", 12)).stream().anyMatch(a -> a.serial.equals(TODAY + "HN23a01002")));
	}

	/** SM3 for a group without a folder: the login makes its SM_MOBILE folder (getScrapFolderEdit), and scraps go there. */
	@Test
	public void sm3FolderIsMadeAtLoginForANewGroup() {
		assertTrue(State.folders("G200", null).isEmpty());
		ArticleImageSwipeActivity art = openArticle(login("basic", "basic1234", false, false), "HN23", 1);
		State.Folder made = State.folders("G200", TODAY).get(0);
		assertEquals("SM_MOBILE", made.name);
		assertEquals(made.id, Drive.app().mFolderID);
		art.findViewById(R.id.buttonScrap).performClick();
		Drive.until(() -> filled(art));
		assertEquals(java.util.Arrays.asList(TODAY + "HN23a01002"), serials(made));
	}

	/** Cloud: a folder needs a name, the server refuses a name in use; a tab's delete button takes the article out of its folder. */
	@Test
	public void cloudFolderRefusalsAndTabDelete() {
		PaperSelectFlipActivity main = login("tester", "test1234", true, true);
		ScrapFolderConfigActivity folders = openFolderSettings(main);
		ListView list = folders.findViewById(R.id.listViewFolder);
		Drive.until(() -> list.getChildCount() == 2);
		folders.findViewById(R.id.buttonAddFolder).performClick();
		assertEquals("폴더 이름을 입력해 주세요.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) folders.findViewById(R.id.editFolderName)).setText("경제");
		folders.findViewById(R.id.buttonAddFolder).performClick();
		Drive.until(() -> String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()).startsWith("폴더 설정을 저장하지 못했습니다."));
		assertEquals(2, State.cloudFolders("tester").size());
		ScrapListTabActivity box = openScrapBox(main, ScrapListTabActivity.class);
		ListView first = tabList(box, 0);
		Drive.until(() -> rows(first).contains("폭염 특보 전국 확대…온열질환자 급증"));
		int i = row(first, "폭염 특보 전국 확대…온열질환자 급증");
		first.performItemClick(first.getChildAt(i), i, i);
		View pane = ((View) first.getParent().getParent()).findViewById(R.id.articleViewLayout);
		Drive.until(pane::isShown);
		pane.findViewById(R.id.buttonScrap).performClick();
		Drive.until(() -> first.getAdapter().getCount() == 1 && first.isShown());
		assertTrue(State.cloudArticles(State.cloudFolder("tester", 11)).stream().noneMatch(a -> a.serial.equals(TODAY + "HN23a01003")));
	}

	/** Back on the tabbed scrap box before listFolder answers closes it (no folder tab is there yet). */
	@Test
	public void backBeforeTheFolderListAnswersClosesTheTabbedBox() {
		PaperSelectFlipActivity main = login("tester", "test1234", true, true);
		synchronized (State.class) {
			ScrapListTabActivity box = openScrapBox(main, ScrapListTabActivity.class);
			assertEquals(0, box.getActionBar().getTabCount());
			box.onBackPressed();
			assertTrue(box.isFinishing());
		}
	}

	/** Refresh with no group in the saved login, in the book and the folder modes: the wait overlay goes and the pane's 목록 answers a tap again. */
	@Test
	public void refreshWithoutASavedAccountLeavesTheBoxUsable() {
		for (boolean book : new boolean[] {true, false}) {
			ScrapListActivity box = boxShowingAnArticle(book);
			ListView list = box.findViewById(R.id.listViewArticles);
			Drive.app().getSharedPreferences("login", Context.MODE_PRIVATE).edit().remove("GroupID").commit();
			menu(box, R.id.ScrapBookImage);
			if (book) assertEquals("계정 정보가 없습니다.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			assertFalse(box.findViewById(R.id.progress_wait_page).isShown());
			touch(box, box.findViewById(R.id.buttonSpanList));
			Drive.until(list::isShown);
		}
	}

	/** Refresh while the server is down, in the book and the folder modes: once the request fails the wait overlay goes and the pane's 목록 answers a tap again. */
	@Test
	public void refreshThatFailsLeavesTheBoxUsable() {
		for (boolean book : new boolean[] {true, false}) {
			ScrapListActivity box = boxShowingAnArticle(book);
			ListView list = box.findViewById(R.id.listViewArticles);
			sm3stub.ServerMain.stop();
			try {
				menu(box, R.id.ScrapBookImage);
				Drive.until(() -> !box.findViewById(R.id.progress_wait_page).isShown());
			} finally {
				sm3stub.ServerMain.start();
			}
			touch(box, box.findViewById(R.id.buttonSpanList));
			Drive.until(list::isShown);
		}
	}

	/** Cloud, a member whose checked online media hold the medium of an online article in the box: the tabbed box shows its full text (onlineView with incContent). */
	@Test
	public void onlineScrapOfACheckedMediumShowsItsText() {
		State.addCloudArticle(State.cloudFolder("online", 21), "3001" + TODAY + "0002", "OnlineArticle", "");
		PaperSelectFlipActivity main = login("online", "online1234", true, true);
		Drive.until(() -> Drive.app().mCheckOnlineMediaList.contains("3001"));
		ScrapListTabActivity box = openScrapBox(main, ScrapListTabActivity.class);
		ListView first = tabList(box, 0);
		Drive.until(() -> rows(first).contains("기준금리 동결 전망 우세…물가 둔화 속도 주목"));
		first.performItemClick(first.getChildAt(0), 0, 0);
		android.webkit.WebView text = ((View) first.getParent().getParent()).findViewById(R.id.tvArticleContents);
		Drive.until(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null && shadowOf(text).getLastLoadDataWithBaseURL().data.contains("통화정책 회의에서 기준금리가 동결될"));
		assertTrue(State.requests().stream().anyMatch(r -> r.contains("onlineView") && r.contains("incContent=[true]")));
	}

	// --- helpers ---

	/** Logs in with the scrap settings a previous session saved (ScrapBookEnable, ScrapCloudEnable). */
	private static PaperSelectFlipActivity login(String id, String pw, boolean book, boolean cloud) {
		Drive.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean("ScrapBookEnable", book).putBoolean("ScrapCloudEnable", cloud).commit();
		PaperSelectFlipActivity main = Drive.login(id, pw);
		Drive.until(() -> !Drive.app().mEnableScrap || Drive.app().successSyncScrap || cloud && !Drive.app().mScrapFolderList.isEmpty());
		return main;
	}

	/** Searches a keyword in a paper's page viewer (the action bar's search) and opens the results. */
	private static SearchListActivity searchInPaper(PaperSelectFlipActivity main, String code, String keyword) {
		PaperZoomSwipePageActivity viewer = openPaper(main, code);
		android.widget.SearchView[] sv = new android.widget.SearchView[1];
		Drive.until(() -> (sv[0] = (android.widget.SearchView) Drive.find(viewer.getWindow().getDecorView(), v -> v instanceof android.widget.SearchView)) != null);
		sv[0].setIconified(false);
		sv[0].setQuery(keyword, true);
		SearchListActivity found = Drive.follow(viewer, SearchListActivity.class);
		ListView list = found.findViewById(R.id.listviewSearchArticles);
		Drive.until(() -> list.getChildCount() >= 2);
		return found;
	}

	/** The position of the row with that title. */
	private static int row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (title(list, i).getText().toString().equals(title)) return i;
		}
		throw new AssertionError("no row " + title + " in " + rows(list));
	}

	private static TextView title(ListView list, int i) {
		return list.getChildAt(i).findViewById(R.id.textViewTitle);
	}

	/** Opens 설정 → 스크랩북 from the main screen. */
	private static ScrapMasterConfigActivity openScrapSettings(PaperSelectFlipActivity main) {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		ConfigActivity config = Drive.follow(main, ConfigActivity.class);
		config.findViewById(R.id.tableScrapBook).performClick();
		return Drive.follow(config, ScrapMasterConfigActivity.class);
	}

	/** Opens 설정 → 스크랩북 → 스크랩 폴더 설정 (cloud on). */
	private static ScrapFolderConfigActivity openFolderSettings(PaperSelectFlipActivity main) {
		ScrapMasterConfigActivity conf = openScrapSettings(main);
		conf.findViewById(R.id.tableSMKeyword).performClick();
		return Drive.follow(conf, ScrapFolderConfigActivity.class);
	}

	private static boolean setting(String key) {
		return Drive.app().getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean(key, false);
	}

	/** tester's phone scrap box (book mode or folder mode) with its first article open in the pane. */
	private static ScrapListActivity boxShowingAnArticle(boolean book) {
		ScrapListActivity box = openScrapBox(login("tester", "test1234", book, false), ScrapListActivity.class);
		ListView list = box.findViewById(R.id.listViewArticles);
		Drive.until(() -> list.getChildCount() > 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Drive.until(() -> box.findViewById(R.id.articleViewLayout).isShown());
		return box;
	}

	/** A finger's tap on v as the screen gets it (its dispatchTouchEvent first), at v's middle. */
	private static void touch(android.app.Activity a, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		Drive.tap(a.getWindow().getDecorView(), at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
	}

	/** The serials the app holds as scrapped (its scrap list). */
	private static List<String> appScraps() {
		return Drive.app().mScrapArticleArray.stream().map(a -> a.serial).collect(java.util.stream.Collectors.toList());
	}

	/** The screen's options menu as the app builds it. */
	private static android.view.Menu optionsMenu(android.app.Activity a) {
		com.android.internal.view.menu.MenuBuilder m = new com.android.internal.view.menu.MenuBuilder(a);
		a.onCreateOptionsMenu(m);
		return m;
	}

	/** Opens the scrap box from the main screen's menu. */
	private static <T extends android.app.Activity> T openScrapBox(PaperSelectFlipActivity main, Class<T> cls) {
		shadowOf(main).clickMenuItem(R.id.action_scrap_list_view);
		return Drive.follow(main, cls);
	}

	/** The texts of a list's rows on screen. */
	private static List<String> rows(ListView list) {
		return Drive.texts(list);
	}

	/** The list of a folder tab (the fragment of that page). */
	private static ListView tabList(ScrapListTabActivity box, int page) {
		View[] found = new View[1];
		Drive.until(() -> {
			android.app.Fragment f = box.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + page);
			return f != null && f.getView() != null && (found[0] = f.getView().findViewById(R.id.listViewArticles)) != null;
		});
		return (ListView) found[0];
	}

	/** Selects an options-menu item as a tap on it does (its click listener first). */
	private static void menu(android.app.Activity a, int id) {
		android.view.Menu m = optionsMenu(a);
		m.performIdentifierAction(id, 0);
	}

	/** Pulls a list down, as a finger does, until its SwipeRefreshLayout refreshes. */
	private static void pull(androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe) {
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 20; y <= 800; y += 20) {
			swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, 800, 0));
		assertTrue(swipe.isRefreshing());
		// the spinner's animation ends as the screen draws, which Robolectric doesn't; its end calls the app's listener
		View spinner = swipe.getChildAt(swipe.getChildAt(0) instanceof ListView ? 1 : 0);
		try {
			java.lang.reflect.Method end = spinner.getClass().getMethod("onAnimationEnd");
			end.setAccessible(true);
			end.invoke(spinner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		assertFalse(swipe.isRefreshing());
	}

	private static List<String> serials(State.Folder f) {
		return State.scraps(f).stream().map(s -> s.serial).collect(java.util.stream.Collectors.toList());
	}

	/** The scrap button shows the filled (scrapped) image. */
	private static boolean filled(ArticleImageSwipeActivity a) {
		return shadowOf(((ImageButton) a.findViewById(R.id.buttonScrap)).getDrawable()).getCreatedFromResId()
				== R.drawable.ic_scrap_clear;
	}

	/** Waits for the shown alert dialog with that title. */
	private static AlertDialog dialog(String title) {
		AlertDialog[] found = new AlertDialog[1];
		Drive.until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
					found[0] = (AlertDialog) d;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Opens a paper's page viewer from the main screen. */
	private static PaperZoomSwipePageActivity openPaper(PaperSelectFlipActivity main, String code) {
		View[] cell = new View[1];
		Drive.until(() -> (cell[0] = Drive.find(main.getWindow().getDecorView(),
				v -> v.getTag() instanceof Paper && code.equals(((Paper) v.getTag()).mCode))) != null);
		Drive.tap(cell[0], 5, 5);
		return Drive.follow(main, PaperZoomSwipePageActivity.class);
	}

	/** Opens a paper from the main screen and taps article n of its first page in the page viewer. */
	private static ArticleImageSwipeActivity openArticle(PaperSelectFlipActivity main, String code, int n) {
		PaperZoomSwipePageActivity viewer = openPaper(main, code);
		TouchImageView[] page = new TouchImageView[1];
		Drive.until(() -> {
			page[0] = (TouchImageView) viewer.getWindow().getDecorView().findViewWithTag("ArticleIV_0");
			return page[0] != null && page[0].mImageStatus == 1 && page[0].mPage != null
					&& page[0].mPage.articleList.size() > n && page[0].mPage.articleList.get(n).ptCoordinate.size() > 2;
		});
		Article a = page[0].mPage.articleList.get(n);
		float x = 0, y = 0;
		for (Point p : a.ptCoordinate) {
			x += p.x;
			y += p.y;
		}
		float r = 0.7f * page[0].imgratio / a.ptCoordinate.size();
		float[] pt = {x * r, y * r};
		page[0].mMatrix.mapPoints(pt);
		Drive.tap(page[0], pt[0], pt[1]);
		return Drive.follow(viewer, ArticleImageSwipeActivity.class);
	}
}
