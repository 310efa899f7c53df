/*
 * Robolectric tests of the front-page collection, each driven as a member would through Drive: log
 * in, press the main screen's front-page button, then wait on the looper until the replacement
 * server's pages arrive. The tests then tap article spots on the page image and check the started
 * intent and the article screen, including the list-view round trip back to the collection. They
 * also pick a date with no editions from either screen, and un-scrap an article the server already
 * holds in a folder. The sm3stub server is shared by every test, so a test that depends on its
 * scrap folders resets it first.
 */
package com.rennemex.sm3_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FrontPageJobsTest {

	/** Opens the front-page collection from the main screen's button, as the member does. */
	private static PaperFirstPageCollectActivity openFrontPages() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		main.findViewById(R.id.btnCollectFirstView).performClick();
		return Drive.follow(main, PaperFirstPageCollectActivity.class);
	}

	/** Taps the page image at the middle of article n of its page, as a finger would. */
	private static void tapArticle(TouchImageView img, int n) {
		RectF box = new RectF();
		// The box grows from an empty RectF over the article's points, each scaled by 0.7f; its
		// centre, still in image coordinates, is what gets tapped.
		for (Point p : img.mPage.articleList.get(n).ptCoordinate) box.union(p.x * 0.7f, p.y * 0.7f);
		float[] at = { box.centerX(), box.centerY() };
		// mapPoints applies the view's current image scale and offset, turning the image point
		// into view coordinates that the touch events need.
		img.getImageMatrix().mapPoints(at);
		long t = SystemClock.uptimeMillis();
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		// The finger lifts 50 ms after going down at the same spot, so the view sees a tap rather
		// than a drag.
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
	}

	@After
	public void tidy() {
		// Stops Glide's loads; the 300 ms of looper time then lets messages already queued run
		// inside this test instead of the next one's set-up.
		com.bumptech.glide.Glide.tearDown();
		Drive.run(300);
	}

	@Test
	public void frontPagesOpenTheirArticlesAndTheListViewKeepsTheArticle() {
		PaperFirstPageCollectActivity front = openFrontPages();
		// The private list is read by reflection and is the screen's own list, so later waits see
		// it grow as pages arrive.
		ArrayList<NewsPage> pages = ReflectionHelpers.getField(front, "mPageList");
		// tester's papers with an edition today (the weekly MR67 only on Mondays), front pages only
		Drive.until(() -> pages.size() >= 4);
		for (NewsPage p : pages) assertTrue(p.pageSerial, p.pageSerial.toUpperCase().endsWith("A01"));
		ViewPager pager = front.findViewById(R.id.pager);
		TouchImageView[] img = new TouchImageView[1];
		// Index 1 is tapped below, so the wait also needs the first pager page's image loaded
		// (status 1) with at least two articles.
		Drive.until(() -> (img[0] = pager.findViewWithTag("ArticleIV_0")) != null
				&& img[0].mImageStatus == 1 && img[0].mPage.articleList.size() > 1);

		tapArticle(img[0], 1);
		// The view tagged ArticleIV_0 is taken to show pages.get(0), so its article 1 is the one
		// expected in the intent.
		Article tapped = pages.get(0).articleList.get(1);
		// The intent is read without opening it, which lets the class name and the
		// SelectedArticleSerial extra be checked first.
		Intent i = Drive.nextStarted();
		assertEquals(ArticleFirstImageSwipeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(tapped.serial, i.getStringExtra("SelectedArticleSerial"));

		ArticleFirstImageSwipeActivity article = Drive.open(i);
		article.findViewById(R.id.buttonShowText).performClick();
		WebView text = article.findViewById(R.id.webViewArticleContents);
		Drive.until(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null);
		// The first ten characters of the article's text must appear in the data last loaded into
		// the WebView; a text shorter than ten characters would make substring throw.
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains(tapped.contents.substring(0, 10)));

		// the list-view menu hands the page and article back, and the collection reopens that article
		shadowOf(article).clickMenuItem(R.id.action_change_list_view);
		// Robolectric delivers no result on its own, so the article's result code and intent are
		// handed to the collection with the original request intent.
		shadowOf(front).receiveResult(i, shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
		Intent reopened = Drive.nextStarted();
		assertEquals(tapped.serial, reopened.getStringExtra("SelectedArticleSerial"));
		ArticleFirstImageSwipeActivity again = Drive.open(reopened);
		// The reopened screen's current article, read by reflection, must be the tapped one.
		assertEquals(tapped.serial, ReflectionHelpers.getField(again, "mCurArticleSerial"));
	}

	@Test
	public void aDayWithoutEditionsKeepsTheDateAndTheMenuOpensTheScrapBox() {
		PaperFirstPageCollectActivity front = openFrontPages();
		ArrayList<NewsPage> pages = ReflectionHelpers.getField(front, "mPageList");
		Drive.until(() -> pages.size() >= 4);
		String shown = ((android.widget.TextView) front.findViewById(R.id.tvDate)).getText().toString();
		shadowOf(front).clickMenuItem(R.id.action_setdate);
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so (2099, 0, 5) is 5 January 2099, which the toast shows
		// as 20990105.
		picker.updateDate(2099, 0, 5);
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Drive.until(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
		assertEquals("[20990105] 에는 발행되지 않았습니다.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(shown, ((android.widget.TextView) front.findViewById(R.id.tvDate)).getText().toString());
		// Exactly 4 pages: the refused date added none and removed none.
		assertEquals(4, pages.size());

		shadowOf(front).clickMenuItem(R.id.action_openscrap);
		Intent scrapBox = Drive.nextStarted();
		while (scrapBox != null && scrapBox.getComponent() == null) scrapBox = Drive.nextStarted();
		assertEquals(ScrapListActivity.class.getName(), scrapBox.getComponent().getClassName());
		assertEquals("tester", scrapBox.getStringExtra("ID"));
	}

	/** Opened from the main screen on a day without editions, the screen says so and its date menu still opens the picker on that day. */
	@Test
	public void openedOnADayWithoutEditionsTheDateMenuStillOpens() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		shadowOf(main).clickMenuItem(R.id.action_setdate);
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		picker.updateDate(2099, 0, 5);
		picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The main screen must take the new date and list its media again before the button is
		// pressed, or the collection would open on the old day.
		Drive.until(() -> "20990105".equals(main.mDate) && !main.arSortedCodeList.isEmpty());
		main.findViewById(R.id.btnCollectFirstView).performClick();
		PaperFirstPageCollectActivity front = Drive.follow(main, PaperFirstPageCollectActivity.class);
		Drive.until(() -> "[20990105] 에는 발행되지 않았습니다.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

		shadowOf(front).clickMenuItem(R.id.action_setdate);
		android.app.DatePickerDialog again = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// A new picker, not the main screen's, opened from the collection and showing.
		assertTrue(again != picker && again.isShowing());
		assertEquals(2099, again.getDatePicker().getYear());
		assertEquals(5, again.getDatePicker().getDayOfMonth());
	}

	/** An article in the group's SM_MOBILE folder before the session shows as scrapped; its scrap button takes it out there. */
	@Test
	public void anArticleScrappedBeforeTheSessionComesOutOfTheFolder() {
		// The server's scraps are shared by all tests, so they are reset before this test relies
		// on them.
		sm3stub.State.reset();
		String serial = sm3stub.Data.today() + "HN23a01001";
		// The server folder that this test reads back after the click.
		sm3stub.State.Folder mobile = sm3stub.State.folderFor("G100", sm3stub.Data.today(), "SM_MOBILE");
		PaperSelectFlipActivity main = Drive.login("online", "online1234");
		main.findViewById(R.id.btnCollectFirstView).performClick();
		PaperFirstPageCollectActivity front = Drive.follow(main, PaperFirstPageCollectActivity.class);
		ViewPager pager = front.findViewById(R.id.pager);
		TouchImageView[] img = new TouchImageView[1];
		// Waits until the first article on the first page is the one held in the folder, so
		// tapping index 0 opens it.
		Drive.until(() -> (img[0] = pager.findViewWithTag("ArticleIV_0")) != null && img[0].mImageStatus == 1
				&& !img[0].mPage.articleList.isEmpty() && img[0].mPage.articleList.get(0).serial.equals(serial));
		tapArticle(img[0], 0);
		ArticleFirstImageSwipeActivity article = Drive.open(Drive.nextStarted());
		// The scrap button drawn from ic_scrap_clear is how the screen marks an article as already
		// scrapped.
		assertEquals(R.drawable.ic_scrap_clear, shadowOf(((android.widget.ImageButton) article.findViewById(R.id.buttonScrap))
				.getDrawable()).getCreatedFromResId());
		article.findViewById(R.id.buttonScrap).performClick();
		// The click is done only once the server's folder no longer holds the serial.
		Drive.until(() -> sm3stub.State.scraps(mobile).stream().noneMatch(s -> s.serial.equals(serial)));
	}
}
