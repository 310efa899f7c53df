package com.rennemex.sm3_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Reading articles from the page viewer: image swipe, list view, zoom, keyword highlights. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)	// the native one has no Linux Arm build; legacy bitmaps keep their pixels and a record of what was drawn
public class ArticleJobsTest {

	/** A tap on an article opens the swipe through all the paper's articles, with text, text size and back. */
	@Test
	public void readArticleImagesOfThePaper() {
		PaperZoomSwipePageActivity viewer = openPaper(Drive.login("tester", "test1234"), "HN23");
		TouchImageView page = pageView(viewer, 0);
		tapArticle(page, 0);
		ArticleImageSwipeActivity swipe = Drive.follow(viewer, ArticleImageSwipeActivity.class);

		// every article of every page, starting on the tapped one, its image from the server
		int all = 0;
		for (NewsPage p : Drive.app().mCurPaperPageList) all += p.articleList.size();
		assertEquals(18, all);
		ExtendedViewPager pager = swipe.findViewById(R.id.pager);
		assertEquals(all, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals("한빛일보", String.valueOf(swipe.getActionBar().getTitle()));
		String day = page.mPage.pageSerial.substring(0, 4) + "-" + page.mPage.pageSerial.substring(4, 6) + "-"
				+ page.mPage.pageSerial.substring(6, 8);
		assertEquals(day + " [a01면]", String.valueOf(swipe.getActionBar().getSubtitle()));
		assertEquals(1300, articleImage(swipe, 0).mBitmap.getWidth());

		// swipe on to the first article of page 2
		for (int i = 0; i < 4; i++) {
			articleImage(swipe, i);
			swipe(pager, 1);
		}
		assertEquals(4, pager.getCurrentItem());
		assertEquals(day + " [a02면]", String.valueOf(swipe.getActionBar().getSubtitle()));
		assertEquals(820, articleImage(swipe, 4).mBitmap.getWidth());

		// its text in the overlay; the volume keys change the text size
		swipe.findViewById(R.id.buttonShowText).performClick();
		WebView text = swipe.findViewById(R.id.webViewArticleContents);
		assertEquals(View.VISIBLE, text.getVisibility());
		String html = shadowOf(text).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("예산안"));
		assertTrue(swipe.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(120, text.getSettings().getTextZoom());
		swipe.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		swipe.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(80, text.getSettings().getTextZoom());

		// back closes the text first; the back button closes the screen, and the viewer follows to the article's page
		swipe.onBackPressed();
		assertFalse(swipe.isFinishing());
		assertEquals(View.INVISIBLE, text.getVisibility());
		swipe.findViewById(R.id.buttonBack).performClick();
		assertTrue(swipe.isFinishing());
		returnTo(viewer, swipe);
		assertEquals(1, ((ExtendedViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
	}

	/** The menu switches the swipe to the list view (one page a tab, list and detail) and back to the images. */
	@Test
	public void listViewOfThePages() {
		PaperZoomSwipePageActivity viewer = openPaper(Drive.login("tester", "test1234"), "HN23");
		tapArticle(pageView(viewer, 0), 1);
		ArticleImageSwipeActivity swipe = Drive.follow(viewer, ArticleImageSwipeActivity.class);
		articleImage(swipe, 1);
		shadowOf(swipe).clickMenuItem(R.id.action_change_list_view);
		assertTrue(swipe.isFinishing());
		returnTo(viewer, swipe);
		ArticleListSwipeActivity list = Drive.follow(viewer, ArticleListSwipeActivity.class);

		// page 1's tab opens on the article read, in detail, with its text and image
		ArticleListSwipeActivity.PlaceholderFragment tab = tab(list, 0);
		String day = tab.mPage.pageSerial.substring(0, 4) + "-" + tab.mPage.pageSerial.substring(4, 6) + "-"
				+ tab.mPage.pageSerial.substring(6, 8);
		assertDetail(tab, "기준금리 동결 가능성 커져", day + " 한빛일보 A01면", "통화정책");
		assertEquals(Arrays.asList("반도체 수출 석 달째 증가…하반기 회복 기대 커져", "기준금리 동결 가능성 커져",
				"폭염 특보 전국 확대…온열질환자 급증", "지방 소멸 대응 특별법 국회 본회의 통과"), rowTitles(tab));

		// back shows the list; a row opens its article
		list.onBackPressed();
		assertEquals(View.VISIBLE, tab.mList.getVisibility());
		row(tab, 2).performClick();
		assertDetail(tab, "폭염 특보 전국 확대…온열질환자 급증", day + " 한빛일보 A01면", "폭염");

		// the next tab lists page 2's articles from the server
		swipe(list.findViewById(R.id.pager), 1);
		ArticleListSwipeActivity.PlaceholderFragment tab2 = tab(list, 1);
		assertEquals(1, list.getActionBar().getSelectedNavigationIndex());
		Drive.until(() -> rowTitles(tab2).size() == 3);
		assertEquals("여야, 예산안 처리 일정 합의", rowTitles(tab2).get(0));
		row(tab2, 1).performClick();
		assertDetail(tab2, "상임위 인사청문회 일정 확정", day + " 한빛일보 A02면", "청문회");

		// the menu goes back to the images, on the article shown
		shadowOf(list).clickMenuItem(R.id.action_change_image_view);
		assertTrue(list.isFinishing());
		returnTo(viewer, list);
		ArticleImageSwipeActivity images = Drive.follow(viewer, ArticleImageSwipeActivity.class);
		assertEquals(5, ((ExtendedViewPager) images.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(460, articleImage(images, 5).mBitmap.getWidth());
	}

	/** A tap on the article image in the list view opens it zoomable: pinch to zoom, drag to pan. */
	@Test
	public void zoomAnArticleImage() {
		PaperZoomSwipePageActivity viewer = openPaper(Drive.login("tester", "test1234"), "HN23");
		ArticleListSwipeActivity list = listView(viewer, 0);
		ArticleListSwipeActivity.PlaceholderFragment tab = tab(list, 0);
		ImageView image = tab.getView().findViewById(R.id.ivArticleImage);
		Drive.until(() -> image.getDrawable() != null);
		image.performClick();
		ArticleViewActivity zoom = Drive.follow(list, ArticleViewActivity.class);
		assertEquals(tab.mPage.articleList.get(0).serial, zoom.getIntent().getStringExtra("Serial"));

		ZoomableImageView view = zoom.findViewById(R.id.zoomviewArticle);
		Drive.until(() -> view.getDrawable() != null && view.getWidth() > 0);
		assertEquals(1300, view.getDrawable().getIntrinsicWidth());
		float fit = view.mRatio;
		assertEquals(view.getWidth(), 1300 * fit, 1);
		pinch(view, view.getWidth() / 2f, view.getHeight() / 2f, 90, 200);
		assertTrue(view.mRatio + " after " + fit, view.mRatio > 1.5f * fit);
		float x = view.mMoveX;
		Drive.drag(view, 100, 100, 160, 100);
		assertEquals(x + 60, view.mMoveX, 1);
	}

	/** With highlighting on and keywords saved, the page and article images mark where the words stand. */
	@Test
	public void keywordHighlightsOnPageAndArticle() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		saveHighlight(main, true, "반도체 금리 탄소중립");
		PaperZoomSwipePageActivity viewer = openPaper(main, "HN23");
		TouchImageView page = pageView(viewer, 0);
		Drive.until(() -> {
			int boxes = 0;
			for (Article a : pageView(viewer, 0).mPage.articleList) boxes += a.isGetMarkerData ? a.searchMarkerRectList.size() : -99;
			return boxes > 0 && drawnBoxes(shown(pageView(viewer, 0))).size() == boxes;
		});
		page = pageView(viewer, 0);
		for (Article a : page.mPage.articleList) {
			assertTrue(sm3stub.State.requests().stream().anyMatch(r -> r.contains("search_highlighter.php")
					&& r.contains("s=[" + a.serial + "]") && r.contains("k=[반도체||||금리||||탄소중립||||]")));
		}
		List<Article> arts = page.mPage.articleList;
		assertTrue(arts.get(0).searchMarkerRectList.size() >= 2);	// title and text of 반도체 수출
		assertTrue(arts.get(1).searchMarkerRectList.size() >= 1);	// 기준금리
		assertEquals(0, arts.get(2).searchMarkerRectList.size());
		for (Article a : arts) {
			for (Rect r : a.searchMarkerRectList) assertMarked(shown(page), page.mBitmap, r, 1f);
		}

		// the article image marks the same words, relative to the article
		tapArticle(page, 0);
		ArticleImageSwipeActivity swipe = Drive.follow(viewer, ArticleImageSwipeActivity.class);
		articleImage(swipe, 0);
		Drive.until(() -> {
			int n = drawnBoxes(shown(pageView(swipe, 0))).size();
			return n > 0 && n == pageView(swipe, 0).mArticle.searchMarkerRectList.size();
		});
		TouchImageView art = pageView(swipe, 0);
		float rate = shown(art).getWidth() / 1300f;
		assertTrue(art.mArticle.searchMarkerRectList.size() >= 2);
		for (Rect r : art.mArticle.searchMarkerRectList) assertMarked(shown(art), art.mBitmap, r, rate);

		// back on the viewer, the right half of a spread shows its half, marked where its words stand
		swipe.findViewById(R.id.buttonBack).performClick();
		returnTo(viewer, swipe);
		viewer.getActionBar().setSelectedNavigationItem(4);
		TouchImageView[] half = new TouchImageView[1];
		Drive.until(() -> (half[0] = pageView(viewer, 4)) != null && half[0].mImageStatus == 1
				&& !drawnBoxes(shown(half[0])).isEmpty());
		assertEquals(half[0].mBitmap.getWidth() / 2, shown(half[0]).getWidth());
		assertTrue(shadowOf(shown(half[0])).getDescription().endsWith(" at (980,0) with width 980 and height 1400"));
		for (Rect r : half[0].mPage.articleList.get(2).searchMarkerRectList) {	// 탄소중립 of page 5
			assertMarked(shown(half[0]), half[0].mBitmap, r, 1f);
		}
	}

	/**
	 * Rules of the image swipe: with highlighting switched off no marks are asked for or drawn; an
	 * ad has no text (the paper's notice instead); the text size stays within 20..220 %; the volume
	 * keys are the system's while the text is closed.
	 */
	@Test
	public void articleSwipeRules() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		saveHighlight(main, true, "금리");
		saveHighlight(main, false, null);
		PaperZoomSwipePageActivity viewer = openPaper(main, "HN23");
		viewer.getActionBar().setSelectedNavigationItem(2);
		TouchImageView[] page = new TouchImageView[1];
		Drive.until(() -> (page[0] = pageView(viewer, 2)) != null && page[0].mImageStatus == 1);
		tapArticle(page[0], 2);
		ArticleImageSwipeActivity swipe = Drive.follow(viewer, ArticleImageSwipeActivity.class);
		ExtendedViewPager pager = swipe.findViewById(R.id.pager);
		assertEquals(9, pager.getCurrentItem());
		TouchImageView ad = articleImage(swipe, 9);
		assertEquals("지면광고", ad.mArticle.title);
		assertTrue(shown(ad) == ad.mBitmap && shown(page[0]) == page[0].mBitmap);
		assertFalse(sm3stub.State.requests().stream().anyMatch(r -> r.contains("search_highlighter.php")));

		swipe.findViewById(R.id.buttonShowText).performClick();
		assertEquals("이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", ShadowToast.getTextOfLatestToast());
		WebView text = swipe.findViewById(R.id.webViewArticleContents);
		assertEquals(View.INVISIBLE, text.getVisibility());
		assertFalse(swipe.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(100, text.getSettings().getTextZoom());

		swipe(pager, -1);
		assertEquals(8, pager.getCurrentItem());
		swipe.findViewById(R.id.buttonShowText).performClick();
		assertEquals(View.VISIBLE, text.getVisibility());
		for (int i = 0; i < 8; i++) swipe.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(220, text.getSettings().getTextZoom());
		for (int i = 0; i < 12; i++) swipe.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(20, text.getSettings().getTextZoom());
		swipe.findViewById(R.id.buttonCloseWeb).performClick();
		assertEquals(View.INVISIBLE, text.getVisibility());
	}

	/**
	 * Rules of the list view and the zoom: the right half of a spread lists the spread's articles,
	 * a left-out page none; a second tap on the image within half a second cancels the zoom; a
	 * caller that passes keyword rectangles gets them marked on the zoomed image.
	 */
	@Test
	public void listAndZoomRules() {
		PaperZoomSwipePageActivity viewer = openPaper(Drive.login("tester", "test1234"), "HN23");
		ArticleListSwipeActivity list = listView(viewer, 0);
		list.getActionBar().setSelectedNavigationItem(4);
		ArticleListSwipeActivity.PlaceholderFragment spread = tab(list, 4);
		Drive.until(() -> rowTitles(spread).size() == 4);
		assertTrue(rowTitles(spread).contains("기후 위기 대응, 지역이 먼저 나섰다"));
		assertTrue(rowTitles(spread).contains("탄소중립 실천 학교 100곳으로 늘린다"));
		list.getActionBar().setSelectedNavigationItem(5);
		ArticleListSwipeActivity.PlaceholderFragment missing = tab(list, 5);
		Drive.run(1000);
		assertEquals(0, missing.mList.getAdapter().getCount());

		list.getActionBar().setSelectedNavigationItem(0);
		ArticleListSwipeActivity.PlaceholderFragment tab = tab(list, 0);
		ImageView image = tab.getView().findViewById(R.id.ivArticleImage);
		Drive.until(() -> image.getDrawable() != null);
		while (Drive.nextStarted() != null) ;
		image.performClick();
		image.performClick();
		Drive.run(1000);
		assertEquals(null, Drive.nextStarted());

		Article a = tab.mPage.articleList.get(0);
		android.content.Intent in = new android.content.Intent(Drive.app(), ArticleViewActivity.class);
		in.putExtra("ImagePath", a.imgServerPath);
		in.putExtra("Serial", a.serial);
		in.putParcelableArrayListExtra("Rect", new ArrayList<>(Arrays.asList(new Rect(20, 20, 300, 60))));
		in.putExtra("highlight", true);
		ArticleViewActivity zoom = Drive.open(in);
		ZoomableImageView view = zoom.findViewById(R.id.zoomviewArticle);
		assertEquals(1300, zoom.bmp.getWidth());	// the image the list view loaded
		assertEquals(Arrays.asList(new RectF(20, 20, 300, 60)), drawnBoxes(shown(view)));
	}

	/** Turned (the screen made anew, its tabs restored by the system), the list view still lists its page's articles. */
	@Test
	public void listViewSurvivesRecreation() {
		PaperZoomSwipePageActivity viewer = openPaper(Drive.login("tester", "test1234"), "HN23");
		ArticleListSwipeActivity list = listView(viewer, 0);
		List<String> titles = rowTitles(tab(list, 0));
		assertEquals(4, titles.size());
		list.recreate();
		Drive.until(() -> Drive.app().mMainContext != list);
		ArticleListSwipeActivity turned = (ArticleListSwipeActivity) Drive.app().mMainContext;
		ArticleListSwipeActivity.PlaceholderFragment tab = tab(turned, 0);
		assertEquals(list.mPageList.get(0).pageSerial, tab.mPage.pageSerial);
		assertEquals(titles, rowTitles(tab));
	}

	// --- helpers ---

	/** Main screen menu: settings, the highlight row, its switch and keywords, save. */
	private static void saveHighlight(PaperSelectFlipActivity main, boolean on, String words) {
		shadowOf(main).clickMenuItem(R.id.action_settings);
		ConfigActivity config = Drive.follow(main, ConfigActivity.class);
		config.findViewById(R.id.tableHighlightKeyword).performClick();
		HighlightKeywordConfigActivity hk = Drive.follow(config, HighlightKeywordConfigActivity.class);
		((android.widget.Switch) hk.findViewById(R.id.swHighlightKeywords)).setChecked(on);
		if (words != null) {
			((android.widget.EditText) hk.findViewById(R.id.editTextHighlightKeywords)).setText(words);
			hk.findViewById(R.id.buttonSaveHighlightKeywords).performClick();
			assertEquals("저장 완료", ShadowToast.getTextOfLatestToast());
		}
	}

	private static Bitmap shown(ImageView v) {
		return ((android.graphics.drawable.BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/** The box r (in the original's pixels) stands on ink of the original, and is drawn on the shown image (the original scaled by rate). */
	private static void assertMarked(Bitmap shown, Bitmap orig, Rect r, float rate) {
		boolean ink = false;
		for (int x = r.left; x < r.right && !ink; x++) {
			for (int y = r.top; y < r.bottom && !ink; y++) {
				ink = Color.green(orig.getPixel(x, y)) < 100;
			}
		}
		assertTrue("no word under " + r, ink);
		boolean drawn = false;
		for (RectF b : drawnBoxes(shown)) {
			drawn |= Math.abs(b.left - r.left * rate) < 1 && Math.abs(b.top - r.top * rate) < 1
					&& Math.abs(b.right - r.right * rate) < 1 && Math.abs(b.bottom - r.bottom * rate) < 1;
		}
		assertTrue("not marked " + r, drawn);
	}

	/** The boxes drawn on a bitmap, from the legacy graphics' record: "Path [Point(x,y,MOVE_TO), ...]" a line. */
	private static List<RectF> drawnBoxes(Bitmap b) {
		List<RectF> out = new ArrayList<>();
		for (String line : shadowOf(b).getDescription().split("\n")) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("Point\\(([-0-9.]+),([-0-9.]+),").matcher(line);
			RectF box = null;
			while (m.find()) {
				float x = Float.parseFloat(m.group(1)), y = Float.parseFloat(m.group(2));
				if (box == null) box = new RectF(x, y, x, y);
				else box.union(x, y);
			}
			if (box != null) out.add(box);
		}
		return out;
	}

	/** From the viewer's page image: a tap on article n, then the swipe's menu to the list view. */
	private static ArticleListSwipeActivity listView(PaperZoomSwipePageActivity viewer, int n) {
		tapArticle(pageView(viewer, 0), n);
		ArticleImageSwipeActivity swipe = Drive.follow(viewer, ArticleImageSwipeActivity.class);
		articleImage(swipe, n);
		shadowOf(swipe).clickMenuItem(R.id.action_change_list_view);
		returnTo(viewer, swipe);
		return Drive.follow(viewer, ArticleListSwipeActivity.class);
	}

	/** Two fingers on a line through (cx, cy), from d0 to d1 away from it. */
	private static void pinch(View v, float cx, float cy, float d0, float d1) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		pp[1].id = 1;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - d0, cy, 0));
		for (int i = 0; i <= 10; i++) {
			float d = d0 + (d1 - d0) * i / 10;
			MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			pc[0].x = cx - d;
			pc[0].y = cy;
			pc[1].x = cx + d;
			pc[1].y = cy;
			int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * (i + 1), action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
			if (i == 10) {
				action = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
			}
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, cx - d1, cy, 0));
	}

	private static ArticleListSwipeActivity.PlaceholderFragment tab(ArticleListSwipeActivity list, int page) {
		ArticleListSwipeActivity.PlaceholderFragment[] f = new ArticleListSwipeActivity.PlaceholderFragment[1];
		Drive.until(() -> (f[0] = (ArticleListSwipeActivity.PlaceholderFragment) list.mSectionsPagerAdapter
				.getRegisteredFragment(page)) != null && f[0].mList != null);
		return f[0];
	}

	/** Waits until the tab shows an article in detail: title, date line, text and image. */
	private static void assertDetail(ArticleListSwipeActivity.PlaceholderFragment tab, String title, String info, String word) {
		View root = tab.getView();
		Drive.until(() -> root.findViewById(R.id.articleViewLayout).getVisibility() == View.VISIBLE
				&& ((ImageView) root.findViewById(R.id.ivArticleImage)).getDrawable() != null);
		assertEquals(View.GONE, tab.mList.getVisibility());
		assertEquals(title, ((TextView) root.findViewById(R.id.articleTitle)).getText().toString());
		assertEquals(info, ((TextView) root.findViewById(R.id.textViewArticleInfo)).getText().toString());
		String html = shadowOf((WebView) root.findViewById(R.id.tvArticleContents)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains(word));
	}

	/** The titles of the tab's list rows, as its adapter makes them. */
	private static List<String> rowTitles(ArticleListSwipeActivity.PlaceholderFragment tab) {
		List<String> out = new ArrayList<>();
		android.widget.ListAdapter rows = tab.mList.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			out.add(((TextView) rows.getView(i, null, tab.mList).findViewById(R.id.textViewTitle)).getText().toString());
		}
		return out;
	}

	/** Row i of the tab's list, scrolled into view. */
	private static View row(ArticleListSwipeActivity.PlaceholderFragment tab, int i) {
		tab.mList.setSelection(i);
		View[] v = new View[1];
		Drive.until(() -> {
			int k = i - tab.mList.getFirstVisiblePosition();
			return k >= 0 && k < tab.mList.getChildCount() && (v[0] = tab.mList.getChildAt(k)) != null;
		});
		return v[0];
	}

	/** Taps the paper's cell on the main screen and waits until the viewer shows page 1 and knows every page's articles. */
	private static PaperZoomSwipePageActivity openPaper(PaperSelectFlipActivity main, String code) {
		sm3stub.State.reset();
		View[] cell = new View[1];
		Drive.until(() -> (cell[0] = paperCell(main.getWindow().getDecorView(), code)) != null);
		Drive.drag(cell[0], 5, 5, 5, 5);
		PaperZoomSwipePageActivity viewer = Drive.follow(main, PaperZoomSwipePageActivity.class);
		// page 1's articles come with the page list, the others' from threads of their own
		Drive.until(() -> {
			TouchImageView p = pageView(viewer, 0);
			return p != null && p.mImageStatus == 1 && p.mPage.articleList.size() > 0 && sm3stub.State.requests().stream()
					.filter(r -> r.contains("article_space_data.php") && r.contains(code)).count() >= 6;
		});
		Drive.run(500);
		return viewer;
	}

	private static TouchImageView pageView(Activity a, int i) {
		return (TouchImageView) a.getWindow().getDecorView().findViewWithTag("ArticleIV_" + i);
	}

	/** Waits until the swipe screen shows the image of article i. */
	private static TouchImageView articleImage(ArticleImageSwipeActivity swipe, int i) {
		TouchImageView[] v = new TouchImageView[1];
		Drive.until(() -> (v[0] = pageView(swipe, i)) != null && v[0].mImageStatus == 1 && v[0].mBitmap != null);
		return v[0];
	}

	/** Taps the middle of article n of a page image, where its box stands on the screen. */
	private static void tapArticle(TouchImageView page, int n) {
		Rect box = new Rect();
		Article a = page.mPage.articleList.get(n);
		box.set(a.ptCoordinate.get(0).x, a.ptCoordinate.get(0).y, a.ptCoordinate.get(2).x, a.ptCoordinate.get(2).y);
		float[] pt = {box.centerX() * 0.7f, box.centerY() * 0.7f};
		page.mMatrix.mapPoints(pt);
		Drive.drag(page, pt[0], pt[1], pt[0], pt[1]);
	}

	/** A finger across the pager: dir 1 to the next item, -1 to the previous. */
	private static void swipe(View pager, int dir) {
		int w = pager.getWidth();
		Drive.drag(pager, w * (0.5f + 0.4f * dir), 100, w * (0.5f - 0.4f * dir), 100);
		androidx.viewpager.widget.ViewPager vp = (androidx.viewpager.widget.ViewPager) pager;
		// the settling scroll moves on at each drawn frame; Robolectric draws none
		int[] last = {-1};
		Drive.until(() -> {
			vp.computeScroll();
			boolean still = vp.getScrollX() == last[0];
			last[0] = vp.getScrollX();
			return still;
		});
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	private static void returnTo(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Drive.run(500);
	}

	private static View paperCell(View v, String code) {
		if (v.getTag() instanceof Paper && ((Paper) v.getTag()).mCode.equals(code)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = paperCell(((ViewGroup) v).getChildAt(i), code);
				if (f != null) return f;
			}
		}
		return null;
	}
}
