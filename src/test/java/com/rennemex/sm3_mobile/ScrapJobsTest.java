package com.rennemex.sm3_mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Predicate;

import sm3stub.State;

/** Scrap jobs J26-J31 on the phone UI, in the three back-ends that the settings choose. */
@RunWith(RobolectricTestRunner.class)
public class ScrapJobsTest {
	static final String TODAY = sm3stub.Data.today();

	@Before
	public void reset() {
		Drive.host();
		State.reset();
		// the device's clock: Robolectric's starts in 1970, and the app dates its scrap folder by it (Time.setToNow)
		android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
	}

	/** J26, SM3: an article scrapped before shows a filled icon; the button takes it out of the SM_MOBILE folder and puts it back. */
	@Test
	public void j26ScrapSm3FromArticleImages() {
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

	/** J26, SM5 without cloud: scrapEditsm5m takes the article out of the member's scrap book and puts it back. */
	@Test
	public void j26ScrapSm5FromArticleImages() {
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

	/** J26, cloud: the folder choice of listFolder, then articleIns into the chosen folder and articleDel out of it. */
	@Test
	public void j26ScrapCloudFromArticleImages() {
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

	// --- helpers ---

	/** Logs in with the scrap settings a previous session saved (ScrapBookEnable, ScrapCloudEnable). */
	private static PaperSelectFlipActivity login(String id, String pw, boolean book, boolean cloud) {
		Drive.app().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putBoolean("ScrapBookEnable", book).putBoolean("ScrapCloudEnable", cloud).commit();
		PaperSelectFlipActivity main = Drive.login(id, pw);
		Drive.until(() -> Drive.app().successSyncScrap || cloud && !Drive.app().mScrapFolderList.isEmpty());
		return main;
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

	private static View find(View v, Predicate<View> p) {
		if (p.test(v)) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), p);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Opens a paper from the main screen and taps article n of its first page in the page viewer. */
	private static ArticleImageSwipeActivity openArticle(PaperSelectFlipActivity main, String code, int n) {
		View[] cell = new View[1];
		Drive.until(() -> (cell[0] = find(main.getWindow().getDecorView(),
				v -> v.getTag() instanceof Paper && code.equals(((Paper) v.getTag()).mCode))) != null);
		tap(cell[0], 5, 5);
		PaperZoomSwipePageActivity viewer = Drive.follow(main, PaperZoomSwipePageActivity.class);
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
		tap(page[0], pt[0], pt[1]);
		return Drive.follow(viewer, ArticleImageSwipeActivity.class);
	}
}
