package com.rennemex.sm3_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import com.androidquery.AQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sm3stub.State;
import sm3stub.ViewerApi;

/** The phone page viewer (PaperZoomSwipePageActivity) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest {
	private static final LocalDate TODAY = LocalDate.now();
	private static final List<Activity> viewers = new java.util.ArrayList<>();

	@Before
	public void forget() {
		State.reset();
	}

	/** The viewers of a test go away with it, and their page-list timers with them. */
	@After
	public void close() {
		android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
		for (Activity v : viewers) {
			system.callActivityOnPause(v);
			system.callActivityOnDestroy(v);
		}
		viewers.clear();
	}

	@Test
	public void tapOnPaperOpensItsPagesThatSwipeAndArePicked() {
		PaperZoomSwipePageActivity v = open("tester", "test1234", "HN23");
		TouchImageView first = page(v, 0);
		assertEquals(980, first.mBitmap.getWidth());	// the server's page, drawn at 70 % of 1400 px
		assertEquals(serial(TODAY, "HN23a01"), first.mPage.pageSerial);
		List<String> texts = Drive.texts(v.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains(dateText(TODAY)) && texts.contains("한빛일보 1면(종합)"));
		assertTrue(pageLogged(serial(TODAY, "HN23a01")));
		// the page-list timer reads the list again
		int lists = count("page_list.php", "media=[HN23]");
		Drive.until(() -> count("page_list.php", "media=[HN23]") > lists);

		ExtendedViewPager pager = v.findViewById(R.id.pager);
		Drive.drag(pager, pager.getWidth() * 0.8f, 100, pager.getWidth() * 0.1f, 100);
		Drive.until(() -> pager.getCurrentItem() == 1 && v.getActionBar().getSelectedNavigationIndex() == 1);
		Drive.until(() -> pageLogged(serial(TODAY, "HN23a02")));

		Spinner spinner = find(v.getWindow().getDecorView(), Spinner.class);
		spinner.setSelection(3);
		Drive.until(() -> pager.getCurrentItem() == 3 && page(v, 3) != null && page(v, 3).mImageStatus == 1);
		// page 4 is the left half of a spread: its image shows half of the served one
		assertEquals(page(v, 3).mBitmap.getWidth() / 2, page(v, 3).getDrawable().getIntrinsicWidth());
		Drive.until(() -> pageLogged(serial(TODAY, "HN23a04")));

		// every page image was asked for by this member
		assertEquals(count("paperDown", ""), count("paperDown", "userid=[tester]"));
	}

	@Test
	public void paperWithoutPagesIsNotOpened() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		paperCell(main, "HN23");
		shadowOf(main).clickMenuItem(R.id.action_setdate);
		pickDate(TODAY.plusDays(1));
		// the grid is rebuilt for that day; a tap before its titles arrive asks for the pages
		tap(find(main.getWindow().getDecorView(), "HN23"));
		Drive.until(() -> "[한빛일보] 금일 발행되지 않았습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(started(PaperZoomSwipePageActivity.class));
	}

	@Test
	public void dateMenuShowsThatDaysPagesAndChecksForReworkedPages() {
		PaperZoomSwipePageActivity v = open("tester", "test1234", "HN23");
		LocalDate yesterday = TODAY.minusDays(1);

		setDate(v, TODAY.plusDays(1));
		Drive.until(() -> (dateText(TODAY.plusDays(1)) + "에는 매체가 발행되지 않았습니다.").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(dateText(TODAY), text(v, R.id.tvDate));

		setDate(v, yesterday);
		Drive.until(() -> page(v, 0) != null && page(v, 0).mPage.pageSerial.equals(serial(yesterday, "HN23a01")) && page(v, 0).mImageStatus == 1);
		assertEquals(dateText(yesterday), text(v, R.id.tvDate));
		// the phone's copy of yesterday's first page dates from before the paper re-rendered it (05:30)
		File copy = new AQuery(v).getCachedFile(page(v, 0).mPage.imagepath_pre);
		assertTrue(copy.setLastModified(yesterday.atTime(4, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));

		// (a copy of today's page that an earlier test left in the image cache is checked at the open too)
		int checked = count("fe_rework_check.php", serial(TODAY, "HN23a01"));
		setDate(v, TODAY);	// today's copy is newer than any re-rendering: no reload
		Drive.until(() -> count("fe_rework_check.php", serial(TODAY, "HN23a01")) > checked && page(v, 0).mImageStatus == 1);
		assertEquals(0, count("fe_rework_check.php", "-> 200 4b"));	// "false"
		int asked = count("paperDown", "filepath=[" + serial(yesterday, "HN23a01") + "p70]");
		setDate(v, yesterday);
		Drive.until(() -> ShadowToast.showedToast("갱신되었습니다."));
		assertEquals(1, count("fe_rework_check.php", "-> 200 4b"));	// "true"
		assertTrue(count("paperDown", "filepath=[" + serial(yesterday, "HN23a01") + "p70]") > asked);
	}

	/** A date change cancelled before its pages arrive keeps the day shown before it, label and pages alike. */
	@Test
	public void cancelledDateChangeKeepsThePreviousDaysLabelAndPages() {
		PaperZoomSwipePageActivity v = open("tester", "test1234", "HN23");
		LocalDate d1 = TODAY.minusDays(1);
		LocalDate d2 = TODAY.minusDays(2);
		setDate(v, d1);
		Drive.until(() -> page(v, 0) != null && page(v, 0).mPage.pageSerial.equals(serial(d1, "HN23a01")) && page(v, 0).mImageStatus == 1);
		// the page-list timer reads d1's list again; its next reading is ten seconds away
		int lists = count("page_list.php", "date=[" + serial(d1, "") + "]");
		Drive.until(() -> count("page_list.php", "date=[" + serial(d1, "") + "]") > lists);

		synchronized (State.class) {
			setDate(v, d2);
			Drive.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Drive.run(100);
			assertEquals("날짜 변경이 취소 되었습니다.", ShadowToast.getTextOfLatestToast());
		}
		Drive.until(() -> count("page_list.php", "date=[" + serial(d2, "") + "]") == 1);
		Drive.run(500);
		assertEquals(dateText(d1), text(v, R.id.tvDate));
		shadowOf(v).clickMenuItem(R.id.action_all_list);
		String pages = started(AllArticleListActivity.class).getStringExtra("PageJSONData");
		assertTrue(pages, pages.contains(serial(d1, "HN23a01")) && !pages.contains(serial(d2, "")));
	}

	/** A day that cannot be loaded, the server down or the phone offline, closes the "날짜 변경 중…" dialog and keeps the day shown. */
	@Test
	public void dateChangeThatCannotLoadKeepsTheDayAndClosesItsDialog() {
		PaperZoomSwipePageActivity v = open("tester", "test1234", "HN23");
		sm3stub.ServerMain.stop();
		setDate(v, TODAY.minusDays(1));
		Drive.run(500);
		assertFalse("date dialog still shown after the failed request", Drive.dialog().isShowing());
		sm3stub.ServerMain.start();

		ConnectivityManager cm = (ConnectivityManager) v.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		setDate(v, TODAY.minusDays(2));
		assertEquals("네트워크에 연결되어 있지 않습니다. 확인 후 다시 시도해주세요", ShadowToast.getTextOfLatestToast());
		assertFalse("date dialog still shown offline", Drive.dialog().isShowing());
		// the page-list timer (whose requests still reach the server here) reads the day shown, not a picked one
		Drive.until(() -> count("page_list.php", "") > 0);
		assertEquals("page lists read for another day", count("page_list.php", ""), count("page_list.php", "date=[" + serial(TODAY, "") + "]"));
		assertEquals(dateText(TODAY), text(v, R.id.tvDate));
	}

	@Test
	public void pinchPanAndTapOpenTheArticleUnderTheFinger() {
		PaperZoomSwipePageActivity v = open("tester", "test1234", "HN23");
		ExtendedViewPager pager = v.findViewById(R.id.pager);
		TouchImageView img = page(v, 0);
		Drive.until(() -> img.mPage.articleList.size() == 4);
		float fit = scale(img);
		pinch(pager, 160, 180, 90, 150);
		assertTrue(scale(img) > fit * 1.3f);
		float[] before = point(img, 0, 0);
		Drive.drag(pager, 250, 200, 100, 150);	// a zoomed page pans instead of turning
		assertTrue(point(img, 0, 0)[0] < before[0] && point(img, 0, 0)[1] < before[1]);
		assertEquals(0, pager.getCurrentItem());

		// article 3 of page 1: [700, 830, 650, 560] in original pixels, 70 % on the page image
		float[] at = point(img, (700 + 325) * 0.7f, (830 + 280) * 0.7f);
		tapAt(pager, at[0], at[1]);
		assertEquals(2, img.mCurPath);
		Intent i = started(ArticleImageSwipeActivity.class);
		assertEquals(serial(TODAY, "HN23a01003"), i.getStringExtra("SelectedArticleSerial"));
		assertEquals(6, Drive.app().mCurPaperPageList.size());

		v.getSharedPreferences("setting", Activity.MODE_PRIVATE).edit().putInt("PaperArticleViewMode", 1).commit();
		at = point(img, (50 + 315) * 0.7f, (830 + 280) * 0.7f);
		tapAt(pager, at[0], at[1]);
		i = started(ArticleListSwipeActivity.class);
		assertEquals(1, i.getIntExtra("ArticleIndex", -1));
		assertEquals(0, i.getIntExtra("CurPage", -1));
		assertEquals("1면", i.getStringExtra("PageName"));
		assertEquals("한빛일보", i.getStringExtra("PaperName"));
		assertTrue(i.getStringExtra("ArticleListString").contains(serial(TODAY, "HN23a01002")));
	}

	@Test
	public void allArticlesListPickJumpsToThatPage() {
		PaperZoomSwipePageActivity v = open("tester", "test1234", "HN23");
		shadowOf(v).clickMenuItem(R.id.action_all_list);
		AllArticleListActivity all = Drive.follow(v, AllArticleListActivity.class);
		ExpandableListView list = all.findViewById(R.id.exListAllArticle);
		// six pages, the spread (4-5) as one, with every article
		// (each page's articles arrive by a request of their own)
		Drive.until(() -> list.getExpandableListAdapter().getGroupCount() == 5 && list.getExpandableListAdapter().getChildrenCount(3) == 4
				&& list.getExpandableListAdapter().getChildrenCount(2) == 3 && Drive.texts(list).contains("반도체 수출 석 달째 증가…하반기 회복 기대 커져"));
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(2));
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(4));
		assertEquals("원·달러 환율 1300원대 후반…수출기업 희비",
				((Map<?, ?>) list.getExpandableListAdapter().getChild(2, 0)).get("title"));
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
		list.performItemClick(null, flat, 0);
		assertTrue(all.isFinishing());
		returnResult(all, v);
		ExtendedViewPager pager = v.findViewById(R.id.pager);
		Drive.until(() -> pager.getCurrentItem() == 2 && v.getActionBar().getSelectedNavigationIndex() == 2);
		Drive.until(() -> pageLogged(serial(TODAY, "HN23a03")));
	}

	@Test
	public void refreshMenuLoadsThePageImageAgain() {
		PaperZoomSwipePageActivity v = open("tester", "test1234", "HN23");
		String asked = "filepath=[" + serial(TODAY, "HN23a01") + "p70]";
		int before = count("paperDown", asked);
		shadowOf(v).clickMenuItem(R.id.action_refresh);
		assertTrue(Drive.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("최신 지면으로 새로고침 합니다."));
		Drive.until(() -> "갱신되었습니다.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(before + 1, count("paperDown", asked));
		assertEquals(1, page(v, 0).mImageStatus);
	}

	@Test
	public void makeArticleCutsTheMarkedAreaAndTheServerKeepsIt() {
		PaperZoomSwipePageActivity v = open("tester", "test1234", "HN23");
		shadowOf(v).clickMenuItem(R.id.action_makearticle);
		MakeArticleActivity m = Drive.follow(v, MakeArticleActivity.class);
		assertEquals(page(v, 0).mPage.imagepath_org, m.getIntent().getStringExtra("PageServerFileURL"));
		tap(m.findViewById(R.id.layoutExplanation));
		ZoomableImageView z = m.findViewById(R.id.ivOrgImage);
		View frame = (View) z.getParent();
		// zoom out to the whole page, back to cutting, clear the starting rectangle
		m.findViewById(R.id.buttonModeChange).performClick();
		for (int i = 0; i < 4; i++) {
			pinch(frame, 160, 180, 150, 86);
		}
		m.findViewById(R.id.buttonModeChange).performClick();
		m.findViewById(R.id.buttonAllRectDel).performClick();
		// mark articles 2 and 3 ([50, 830, 630, 560], [700, 830, 650, 560]); a wrong second mark is taken back
		mark(m, z, 70, 850, 660, 1370);
		mark(m, z, 50, 170, 600, 600);
		m.findViewById(R.id.buttonLastRectDel).performClick();
		frame(m);
		mark(m, z, 720, 850, 1330, 1370);
		((EditText) m.findViewById(R.id.editTextArticleTitle)).setText("폭염 특보 기사");
		m.findViewById(R.id.buttonConfirm).performClick();
		Drive.until(m::isFinishing);

		ViewerApi.Cutting kept = ViewerApi.cuttings().get(ViewerApi.cuttings().size() - 1);
		assertTrue(kept.serial.startsWith(serial(TODAY, "HN23a01") + "_U"));
		assertEquals("폭염 특보 기사", kept.title);
		assertEquals(2, kept.rects.size());
		assertTrue(near(kept.rects.get(0), 70, 850, 660, 1370) && near(kept.rects.get(1), 720, 850, 1330, 1370));
		Intent result = shadowOf(m).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		Bitmap crop = BitmapFactory.decodeFile(result.getStringExtra("ArticleFilePath"));
		assertTrue(near(crop.getWidth(), 1260) && near(crop.getHeight(), 520));
		returnResult(m, v);
		assertEquals("[폭염 특보 기사] 기사를 만들었습니다.", ShadowToast.getTextOfLatestToast());
	}

	/** A tap on the page that hits no rectangle, with no drag, marks no rectangle. */
	@Test
	public void makeArticleTapOffTheRectanglesMarksNone() {
		MakeArticleActivity m = cutter();
		DragRectView d = m.findViewById(R.id.dragRect);
		Drive.tap(d, 200, 300);
		frame(m);
		List<?> rects = ReflectionHelpers.getField(d, "mRectList");
		assertEquals(rects.toString(), 0, rects.size());
	}

	/** Saving a cut with no member number in the login shows why, and sends nothing. */
	@Test
	public void makeArticleWithoutMemberNumberSaysSoAndSendsNothing() {
		MakeArticleActivity m = cutter();
		m.getSharedPreferences("login", Activity.MODE_PRIVATE).edit().putString("MemberNum", "").commit();
		mark(m, m.findViewById(R.id.ivOrgImage), 100, 200, 400, 500);
		m.findViewById(R.id.buttonConfirm).performClick();
		Drive.run(1000);
		assertEquals("로그인 정보에 문제가 있습니다. MemberNumber가 없습니다. 다시 로그인 후 작업하세요.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("user_cutting.php", ""));
	}

	@Test
	public void missingPageShowsTheEmbargoImageAndCannotBeCut() {
		PaperZoomSwipePageActivity v = open("tester", "test1234", "HN23");
		find(v.getWindow().getDecorView(), Spinner.class).setSelection(5);
		Drive.until(() -> page(v, 5) != null && page(v, 5).mImageStatus == 2);
		int asked = count("paperDown", serial(TODAY, "HN23a06"));
		shadowOf(v).clickMenuItem(R.id.action_makearticle);
		// the server names the page "6면" in section 누락: the page-name check finds no cached image
		assertTrue(java.util.Arrays.asList("기사 자르기를 할 수 없습니다.", "누락 지면입니다.").contains(ShadowToast.getTextOfLatestToast()));
		assertNull(started(MakeArticleActivity.class));
		assertEquals(0, asked);
	}

	@Test
	public void earlyEditionTakesNoTapsAndMembersWithoutScrapCannotCut() {
		PaperZoomSwipePageActivity v = open("tester", "test1234", "CP01");
		TouchImageView img = page(v, 0);
		Drive.until(() -> img.mPage.articleList.size() == 4);
		float[] at = point(img, 700 * 0.7f, 500 * 0.7f);
		tapAt(v.findViewById(R.id.pager), at[0], at[1]);
		assertEquals(-1, img.mCurPath);
		assertNull(started(ArticleImageSwipeActivity.class));

		android.view.Menu bar = find(open("reader", "reader1234", "HN23").getWindow().getDecorView(), android.widget.Toolbar.class).getMenu();
		assertFalse(bar.findItem(R.id.action_overflow_menu).isVisible());
		assertTrue(bar.findItem(R.id.action_refresh).isVisible());
	}

	// --- driving the screens ---

	/** The make-article screen of today's HN23 front page, past its explanation, its starting rectangle cleared. */
	private static MakeArticleActivity cutter() {
		PaperZoomSwipePageActivity v = open("tester", "test1234", "HN23");
		shadowOf(v).clickMenuItem(R.id.action_makearticle);
		MakeArticleActivity m = Drive.follow(v, MakeArticleActivity.class);
		tap(m.findViewById(R.id.layoutExplanation));
		m.findViewById(R.id.buttonAllRectDel).performClick();
		return m;
	}

	/** Logs in, taps the paper in the main grid and waits for the viewer's first page image. */
	private static PaperZoomSwipePageActivity open(String id, String password, String code) {
		PaperSelectFlipActivity main = Drive.login(id, password);
		tap(paperCell(main, code));
		PaperZoomSwipePageActivity v = Drive.follow(main, PaperZoomSwipePageActivity.class);
		viewers.add(v);
		Drive.until(() -> page(v, 0) != null && page(v, 0).mImageStatus == 1);
		return v;
	}

	private static TouchImageView page(PaperZoomSwipePageActivity v, int i) {
		return v.findViewById(R.id.pager).findViewWithTag("ArticleIV_" + i);
	}

	private static View paperCell(PaperSelectFlipActivity main, String code) {
		View[] found = new View[1];
		Drive.until(() -> (found[0] = find(main.getWindow().getDecorView(), code)) != null);
		return found[0];
	}

	/** The main grid's cell of a paper. */
	private static View find(View v, String code) {
		if (v.getTag() instanceof Paper && ((Paper) v.getTag()).mCode.equals(code)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), code);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return (T) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T f = find(((ViewGroup) v).getChildAt(i), c);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** The viewer's date menu, a day picked in its calendar. */
	private static void setDate(PaperZoomSwipePageActivity v, LocalDate day) {
		shadowOf(v).clickMenuItem(R.id.action_setdate);
		pickDate(day);
	}

	/** Picks a day in the date dialog and presses its OK button (whose press the dialog hands on at once). */
	private static void pickDate(LocalDate day) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		d.onClick(d, DialogInterface.BUTTON_POSITIVE);
		d.dismiss();
	}

	/** The next screen started of that class, or null when none is started within a second. */
	private static Intent started(Class<?> c) {
		long end = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < end) {
			Drive.run(50);
			Intent i;
			while ((i = Drive.nextStarted()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
					return i;
				}
			}
		}
		return null;
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	private static void returnResult(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Drive.run(100);
	}

	/** Draws a screen as the display would after a change (the host draws no frames). */
	private static void frame(Activity a) {
		View root = a.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void tap(View v) {
		tapAt(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	private static void tapAt(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Drive.run(100);
	}

	/** Two fingers at (cx ± from, cy) moving to (cx ± to, cy): apart zooms in, together zooms out. */
	private static void pinch(View v, float cx, float cy, float from, float to) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		v.dispatchTouchEvent(fingers(t, t, MotionEvent.ACTION_DOWN, 1, pp, cx, cy, from));
		v.dispatchTouchEvent(fingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | second, 2, pp, cx, cy, from));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(fingers(t, t + 10 + 20 * i, MotionEvent.ACTION_MOVE, 2, pp, cx, cy, from + (to - from) * i / 10));
		}
		v.dispatchTouchEvent(fingers(t, t + 230, MotionEvent.ACTION_POINTER_UP | second, 2, pp, cx, cy, to));
		v.dispatchTouchEvent(fingers(t, t + 240, MotionEvent.ACTION_UP, 1, pp, cx, cy, to));
	}

	private static MotionEvent fingers(long down, long at, int action, int n, MotionEvent.PointerProperties[] pp, float cx, float cy, float half) {
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = i == 0 ? cx - half : cx + half;
			pc[i].y = cy;
			pc[i].pressure = 1;
			pc[i].size = 1;
		}
		return MotionEvent.obtain(down, at, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Where an image pixel is on the screen now. */
	private static float[] point(TouchImageView img, float x, float y) {
		float[] p = {x, y};
		img.getImageMatrix().mapPoints(p);
		return p;
	}

	private static float scale(TouchImageView img) {
		float[] m = new float[9];
		img.getImageMatrix().getValues(m);
		return m[0];
	}

	/** Drags out a cutting rectangle over an area of the page given in original pixels. */
	private static void mark(Activity m, ZoomableImageView z, int left, int top, int right, int bottom) {
		float[] a = point(z, left * 0.7f, top * 0.7f);
		float[] b = point(z, right * 0.7f, bottom * 0.7f);
		Drive.drag((View) z.getParent(), a[0], a[1], b[0], b[1]);
		frame(m);
	}

	private static boolean near(int[] r, int left, int top, int right, int bottom) {
		return near(r[0], left) && near(r[1], top) && near(r[2], right) && near(r[3], bottom);
	}

	private static boolean near(int value, int expected) {
		return Math.abs(value - expected) <= 12;
	}

	// --- what the server recorded ---

	private static String serial(LocalDate day, String rest) {
		return day.format(DateTimeFormatter.BASIC_ISO_DATE) + rest;
	}

	private static String dateText(LocalDate day) {
		return day.format(DateTimeFormatter.ofPattern("yyyy년 M월 d일 (E)", Locale.KOREA));
	}

	private static boolean pageLogged(String pageSerial) {
		for (Map<String, String> log : State.logs()) {
			if ("page".equals(log.get("type")) && pageSerial.equals(log.get("value"))) {
				return true;
			}
		}
		return false;
	}

	/** How many requests to a path held a text. */
	private static int count(String path, String holding) {
		int n = 0;
		for (String r : State.requests()) {
			if (r.contains("/" + path) && r.contains(holding)) {
				n++;
			}
		}
		return n;
	}
}
