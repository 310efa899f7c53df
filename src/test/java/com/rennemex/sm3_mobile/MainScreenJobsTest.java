/*
 * Robolectric tests of the phone main screen, each logging in through Drive and reading the
 * visible grid with the grid helper, which waits until every paper's titles have replaced the
 * loading text. A cell is read as its list of shown texts: the paper's name first, then its titles
 * or the unpublished label. Touch helpers press, move and release on the activity to flip grid
 * pages or pull to refresh, then run the looper so the animation ends before the next read. The
 * server's request log from sm3stub.State lets tests count what the app asked for. The setting
 * preferences hold the saved media order and the scrap flags that some tests write before logging
 * in.
 */
package com.rennemex.sm3_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The phone main screen: the day's papers, categories, date, media order, broadcast search, the scrap-folder poll. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {
	/**
	 * The first title expected under both 한빛일보 and 한빛일보 가판.
	 */
	private static final String HN23_FIRST = "반도체 수출 석 달째 증가…하반기 회복 기대 커져";
	/**
	 * The text a cell shows in place of titles when its paper has no edition for the day.
	 */
	private static final String UNPUBLISHED = "미발행 매체";

	/**
	 * Lets the logo loads still running end inside this test: a load that lands in the next test's
	 * set-up would lay out this test's screen there.
	 */
	@After
	public void settle() {
		com.bumptech.glide.Glide.tearDown();
		Drive.run(300);
	}

	@Test
	public void gridShowsEachPaperOfTheDayInTheSavedOrderAndFlipsPageByPage() {
		// Committed before login so the main screen reads it while it builds the grid; names are
		// joined with a trailing underscore each.
		Drive.app().getSharedPreferences("setting", 0).edit().putString("MediaOrder", "새길경제_폐간신문_한빛일보_").commit();
		// held sideways: 4 papers a page, so the 5 papers take two pages
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		List<List<String>> cells = grid(main);
		// the saved order first, the member's other papers after it, a name no longer served dropped
		assertEquals(Arrays.asList("새길경제", "한빛일보", "대명신문", "미래주간"), names(cells));
		// The stored order is rewritten to all five served papers, the saved ones first, each
		// followed by an underscore.
		assertEquals("새길경제_한빛일보_대명신문_미래주간_한빛일보 가판_",
				main.getSharedPreferences("setting", 0).getString("MediaOrder", ""));
		// The subtitle counts all five papers, though a page shows only four.
		assertEquals("전체 신문(5)", main.getActionBar().getSubtitle());
		assertEquals(Arrays.asList("한빛일보", HN23_FIRST, "기준금리 동결 가능성 커져", "폭염 특보 전국 확대…온열질환자 급증",
				"지방 소멸 대응 특별법 국회 본회의 통과"), cells.get(1));
		boolean monday = LocalDate.parse(main.mDate, DateTimeFormatter.BASIC_ISO_DATE).getDayOfWeek() == DayOfWeek.MONDAY;
		// Cell 3 is the weekly paper, which shows the unpublished label on every day but a Monday.
		assertEquals(!monday, cells.get(3).contains(UNPUBLISHED));
		// each paper's logo is the server's image of that paper
		Drive.until(() -> logos(main) == 4);
		// The request log shows that the app fetched 새길경제's logo from the server's SM3_Logo path.
		assertTrue(String.join("\n", sm3stub.State.requests()).contains("SM3_Logo/SG52_mo.png"));

		drag(main, 450, 130); // up: the next page
		cells = grid(main);
		assertEquals(Arrays.asList("한빛일보 가판"), names(cells));
		// The second page's only cell, 한빛일보 가판, leads with the same first title as 한빛일보.
		assertEquals(HN23_FIRST, cells.get(0).get(1));
		drag(main, 450, 130); // up on the last page: the page stays
		assertEquals(Arrays.asList("한빛일보 가판"), names(grid(main)));
		drag(main, 130, 450); // down: back to the first page
		assertEquals(Arrays.asList("새길경제", "한빛일보", "대명신문", "미래주간"), names(grid(main)));
	}

	@Test
	public void drawerPicksACategoryAndTheGridKeepsItsPapers() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		grid(main);
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		// the drawer fragment's list takes the id of its fragment tag
		ExpandableListView list = main.findViewById(R.id.navigation_drawer);
		drawer.openDrawer(Gravity.START);
		// Lets the drawer's opening run on the looper before its list is read.
		Drive.run(300);
		List<String> groups = new ArrayList<>();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			groups.add((String) list.getExpandableListAdapter().getGroup(i));
		}
		assertEquals(Arrays.asList("전체 매체", "종합일간지", "경제지", "주간지", "가판"), groups);

		pick(list, 1);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		// Group 1 keeps only its two papers, in the grid's default order, and closes the drawer.
		assertEquals(Arrays.asList("대명신문", "한빛일보"), names(grid(main)));
		assertEquals("종합일간지(2)", main.getActionBar().getSubtitle());

		drawer.openDrawer(Gravity.START);
		Drive.run(300);
		pick(list, 2);
		assertEquals(Arrays.asList("새길경제"), names(grid(main)));
		assertEquals("경제지(1)", main.getActionBar().getSubtitle());

		drawer.openDrawer(Gravity.START);
		Drive.run(300);
		pick(list, 0);
		// Group 0 brings all five papers back; its subtitle uses the group's own label.
		assertEquals(Arrays.asList("대명신문", "한빛일보", "새길경제", "미래주간", "한빛일보 가판"), names(grid(main)));
		assertEquals("전체 매체(5)", main.getActionBar().getSubtitle());
	}

	@Test
	public void dateMenuShowsAnotherDaysGrid() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		grid(main);
		// Goes back 7 to 13 days to a Monday: from a Wednesday, 7 days back is the Wednesday
		// before, then 2 more to its Monday, 9 in all.
		LocalDate monday = LocalDate.now().minusDays(7).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
		pickDate(main, monday);
		List<List<String>> cells = grid(main);
		assertEquals(monday.getYear() + "년 " + monday.getMonthValue() + "월 " + monday.getDayOfMonth() + "일 (월)",
				((TextView) main.findViewById(R.id.tvDate)).getText().toString());
		// the weekly paper has its Monday edition; every paper's titles were asked for that day
		assertFalse(cells.get(3).contains(UNPUBLISHED));
		assertEquals("미래주간", cells.get(3).get(0));
		assertTrue(cells.get(3).size() > 1);
		String ymd = monday.format(DateTimeFormatter.BASIC_ISO_DATE);
		long asked = sm3stub.State.requests().stream()
				.filter(l -> l.contains("article_main.php") && l.contains("date=[" + ymd + "]")).count();
		// One title request per paper for that date, 5 papers, so exactly 5 log lines match.
		assertEquals(5, asked);

		// a Tuesday: the weekly paper has none
		pickDate(main, monday.plusDays(1));
		cells = grid(main);
		// On the Tuesday the weekly cell holds only its name and the unpublished label.
		assertEquals(Arrays.asList("미래주간", UNPUBLISHED), cells.get(3));
		assertEquals(HN23_FIRST, cells.get(1).get(1));
		// a day still to come: no paper has its edition yet
		pickDate(main, LocalDate.now().plusDays(2));
		// Every one of the first five cells has the unpublished label as its second text.
		for (List<String> cell : grid(main).subList(0, 5)) {
			assertEquals(UNPUBLISHED, cell.get(1));
		}
	}

	@Test
	public void mediaSortMenuSavesTheNewOrderAndTheGridFollowsIt() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		grid(main);
		shadowOf(main).clickMenuItem(R.id.action_sort_media);
		MediaSortActivity sort = Drive.follow(main, MediaSortActivity.class);
		GridView media = sort.findViewById(R.id.gridMediaSort);
		// Lets the sort grid lay out its children so that getChildAt(3) exists.
		Drive.run(100);
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < media.getCount(); i++) {
			shown.add((String) media.getItemAtPosition(i));
		}
		assertEquals(Arrays.asList("대명신문", "한빛일보", "새길경제", "미래주간", "한빛일보 가판"), shown);
		// Selects position 3, 미래주간; three moves forward take it from 3 to 2, 1, 0, and a fourth
		// leaves it at 0.
		media.performItemClick(media.getChildAt(3), 3, 3);
		sort.findViewById(R.id.buttonMoveForward).performClick();
		sort.findViewById(R.id.buttonMoveForward).performClick();
		sort.findViewById(R.id.buttonMoveForward).performClick();
		sort.findViewById(R.id.buttonMoveForward).performClick(); // already first: stays
		sort.findViewById(R.id.buttonSaveOrder).performClick();
		// Saving ends the sort screen.
		assertTrue(sort.isFinishing());
		assertEquals("미래주간_대명신문_한빛일보_새길경제_한빛일보 가판_",
				sort.getSharedPreferences("setting", 0).getString("MediaOrder", ""));

		// Robolectric delivers no result itself; the sort screen's intent stands for the request,
		// and the main screen then rebuilds its grid in the new order.
		shadowOf(main).receiveResult(sort.getIntent(), shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
		assertEquals(Arrays.asList("미래주간", "대명신문", "한빛일보", "새길경제", "한빛일보 가판"), names(grid(main)));
	}

	@Test
	public void broadcastSearchOpensTheOtherAppOrItsStorePage() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		// Drains the intents started during login so the next one read comes from the menu.
		while (Drive.nextStarted() != null) {
			// screens started before
		}
		shadowOf(main).clickMenuItem(R.id.action_clipping_on_open);
		// With no such app installed, the menu starts a store page for it.
		Intent store = Drive.nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.rennemex.ClipPingOn", store.getDataString());

		PackageInfo other = new PackageInfo();
		other.packageName = "com.rennemex.ClipPingOn";
		shadowOf(main.getPackageManager()).installPackage(other);
		ComponentName start = new ComponentName("com.rennemex.ClipPingOn", "com.rennemex.ClipPingOn.MainActivity");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// The package and a launcher activity are registered so the package manager can resolve a
		// launch intent for the other app.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(start);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(start, launcher);
		shadowOf(main).clickMenuItem(R.id.action_clipping_on_open);
		Intent open = Drive.nextStarted();
		assertEquals(start, open.getComponent());
	}

	@Test
	public void cloudModePollsTheServersFolders() {
		// Both flags are set before login so the main screen starts in cloud mode and polls.
		Drive.app().getSharedPreferences("setting", 0).edit().putBoolean("ScrapBookEnable", true)
				.putBoolean("ScrapCloudEnable", true).commit();
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		MyApplication app = Drive.app();
		try {
			List<String> names = new ArrayList<>();
			for (sm3stub.State.CloudFolder f : sm3stub.State.cloudFolders("tester")) {
				names.add(f.name);
			}
			assertTrue(names.contains("경제"));
			// The app's folder list must match the server's names in the same order.
			Drive.until(() -> folderNames(app).equals(names));
			assertEquals(sm3stub.State.cloudFolders("tester").get(0).seq, app.mScrapFolderList.get(0).getFolderSeq());
			// a folder made on the server since: the next poll brings it
			sm3stub.State.addCloudFolder("tester", "오후 브리핑");
			Drive.until(() -> folderNames(app).contains("오후 브리핑"));
			// At least two list requests for tester: the first fetch and a later poll.
			assertTrue(sm3stub.State.requests().stream()
					.filter(l -> l.contains("newAPI/listFolder.listShare") && l.contains("smId=[tester]")).count() >= 2);
		} finally {
			app.mScrapBookEnable = false; // the poll stops itself
			// Removes the folder added above so later tests see the server's starting folders.
			sm3stub.State.reset();
		}
	}

	@Test
	public void pullingDownPastTheFirstPageAsksTheFrontPagesAgain() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		grid(main);
		long asked = titleRequests();
		// A downward drag on the first page, finger still down, shows the release-to-refresh
		// label.
		long t = press(main, 130, 450);
		assertEquals("놓으면 새로고침합니다.", ((TextView) main.findViewById(R.id.paper_back_refresh)).getText().toString());
		release(main, t, 450);
		// Releasing sends one more title request per paper, five in all.
		Drive.until(() -> titleRequests() == asked + 5);
		assertEquals(Arrays.asList("대명신문", "한빛일보", "새길경제", "미래주간", "한빛일보 가판"), names(grid(main)));
	}

	@Test
	public void memberSeesOnlyThePapersOfItsLogin() {
		PaperSelectFlipActivity main = Drive.login("basic", "basic1234");
		assertEquals(Arrays.asList("대명신문", "한빛일보"), names(grid(main)));
		assertEquals("전체 신문(2)", main.getActionBar().getSubtitle());
		ExpandableListView list = main.findViewById(R.id.navigation_drawer);
		// A login with two papers gets a drawer of just two groups, the second being 종합일간지.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("종합일간지", list.getExpandableListAdapter().getGroup(1));
	}

	// --- helpers ---

	/** The cells of the page shown once every paper's titles have come: per cell its texts. */
	private static List<List<String>> grid(PaperSelectFlipActivity main) {
		View page = main.findViewById(R.id.paper_page);
		// Waits until the page shows text and none of it is the loading text, meaning every
		// paper's titles have come.
		Drive.until(() -> {
			List<String> t = Drive.texts(page);
			return !t.isEmpty() && !t.contains("매체정보 받는중..");
		});
		List<List<String>> out = new ArrayList<>();
		// The page's children are rows and each row's children are cells; each cell becomes the
		// list of its visible texts.
		ViewGroup rows = (ViewGroup) page;
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				out.add(Drive.texts(row.getChildAt(j)));
			}
		}
		return out;
	}

	private static List<String> names(List<List<String>> cells) {
		List<String> out = new ArrayList<>();
		for (List<String> c : cells) {
			// Empty cells are skipped, so only filled cells give a name.
			if (!c.isEmpty()) {
				out.add(c.get(0));
			}
		}
		return out;
	}

	private static int logos(Activity main) {
		return count(main.findViewById(R.id.paper_page));
	}

	private static int count(View v) {
		// An ImageView counts only once it has a drawable, and its children are not searched.
		if (v instanceof ImageView) {
			return ((ImageView) v).getDrawable() != null ? 1 : 0;
		}
		int n = 0;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				n += count(((ViewGroup) v).getChildAt(i));
			}
		}
		return n;
	}

	/** A finger drag from y0 to y1 at the right of the screen, then the flip's animation. */
	private static void drag(Activity a, float y0, float y1) {
		// The finger goes down at y0 and moves to y1, then lifts there.
		release(a, press(a, y0, y1), y1);
	}

	/** A finger put down at y0 and moved to y1; returns the time it went down. */
	private static long press(Activity a, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves 20 ms apart at x 250: from 450 to 130 the finger steps 32 px at a time,
			// 418, 386 and so on to 130.
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 250, y0 + (y1 - y0) * i / 10, 0));
		}
		return t;
	}

	private static void release(Activity a, long t, float y) {
		// Lifts 240 ms after going down, then runs the looper 600 ms so the flip or refresh
		// finishes before the next read.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 250, y, 0));
		Drive.run(600);
	}

	private static long titleRequests() {
		// Counts every title request so far, whatever its paper or date.
		return sm3stub.State.requests().stream().filter(l -> l.contains("article_main.php")).count();
	}

	private static void pick(ExpandableListView list, int group) {
		long packed = ExpandableListView.getPackedPositionForGroup(group);
		int flat = list.getFlatListPosition(packed);
		View v = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		// The group row is clicked at its flat list position with its id, as a tap on it would be,
		// and the looper runs 300 ms after.
		list.performItemClick(v, flat, list.getExpandableListAdapter().getGroupId(group));
		Drive.run(300);
	}

	private static void pickDate(PaperSelectFlipActivity main, LocalDate d) {
		shadowOf(main).clickMenuItem(R.id.action_setdate);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		// LocalDate months run from 1 to 12 and the picker's from 0 to 11, hence the minus 1.
		dialog.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Drive.run(100);
	}

	private static List<String> folderNames(MyApplication app) {
		List<String> out = new ArrayList<>();
		for (ScrapFolderListViewItem f : new ArrayList<>(app.mScrapFolderList)) {
			out.add(f.getFolderName());
		}
		return out;
	}
}
