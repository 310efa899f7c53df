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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sharing an article (J32) and saving its image (J33): MyApplication.shareArticle, ShareTask, ShareDialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareJobsTest {
	private static final String AUTHORITY = "com.rennemex.sm3_mobile.shareprovider";

	@Test
	public void paperArticleSharesItsImageWithHeaderAsContentUri() throws Exception {
		ArticleImageSwipeActivity viewer = openArticleViewer();
		String serial = viewer.getIntent().getStringExtra("SelectedArticleSerial");
		ShareDialog dialog = share(viewer);
		View root = dialog.getWindow().getDecorView();
		assertTrue(Drive.texts(root).containsAll(Arrays.asList("카카오톡 전송", "이미지 및 본문 공유", "이미지 공유", "본문 공유", "이미지 저장")));
		// the link ShareTask made: the member under the code's key, the article under key + member
		String link = lastShareLink();
		Matcher m = Pattern.compile("ev1=\\[([^\\]]*)\\], ev2=\\[([^\\]]*)\\]").matcher(link);
		assertTrue(link, m.find() && link.contains("-> 200 "));
		assertEquals("tester", EncryptUtil.dec3DES(m.group(1), "ENC_KEY_PLACEHOLDER"));
		assertEquals("paperSerial=" + serial + "&timeLimit=&incHeader=false", EncryptUtil.dec3DES(m.group(2), "ENC_KEY_PLACEHOLDER" + "tester"));

		root.findViewById(R.id.buttonShareImage).performClick();
		Intent send = chooser();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("image/*", send.getType());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, uris.size());
		assertEquals(AUTHORITY, uris.get(0).getAuthority());
		assertSharedImage(serial, image(uris.get(0)));
	}

	private static void assertSharedImage(String serial, Bitmap shared) {
		byte[] png = sm3stub.PageRenderer.articlePng(sm3stub.Data.get().article(serial));
		Bitmap art = BitmapFactory.decodeByteArray(png, 0, png.length);
		int header = shared.getHeight() - art.getHeight();
		assertEquals(art.getWidth(), shared.getWidth());
		assertTrue("header " + header, header > 30);
		// a white band with the paper, date and page written in it
		assertEquals(0xFFFFFFFF, shared.getPixel(2, 2));
		int dark = 0;
		for (int y = 0; y < header; y++) for (int x = 0; x < shared.getWidth(); x++) if ((shared.getPixel(x, y) & 0xFF) < 100) dark++;
		assertTrue("dark " + dark, dark > 50);
		// under it the article as the server drew it
		for (int y = 0; y < art.getHeight(); y += 7) for (int x = 0; x < art.getWidth(); x += 7)
			assertEquals(art.getPixel(x, y), shared.getPixel(x, y + header));
	}

	// --- helpers ---

	private static Bitmap image(Uri uri) throws Exception {
		try (InputStream in = Drive.app().getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	private static String lastShareLink() {
		String last = null;
		for (String r : sm3stub.State.requests()) if (r.contains("nsearch/newsShare")) last = r;
		assertNotNull(last);
		return last;
	}

	/** The share target inside the chooser the app started. */
	private static Intent chooser() {
		Intent c = Drive.nextStarted();
		assertNotNull(c);
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		return c.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Taps the viewer's share button and waits for ShareTask's dialog. */
	private static ShareDialog share(ArticleImageSwipeActivity viewer) {
		Dialog before = ShadowDialog.getLatestDialog();
		viewer.findViewById(R.id.buttonShareArticle).performClick();
		Drive.until(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().isShowing());
		return (ShareDialog) ShadowDialog.getLatestDialog();
	}

	/** Phone main, 한빛일보, its first page, an article on it: the article image viewer. */
	private static ArticleImageSwipeActivity openArticleViewer() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		View[] cell = new View[1];
		Drive.until(() -> (cell[0] = paperCell(main.getWindow().getDecorView(), "HN23")) != null);
		tap(cell[0], 5, 5);
		PaperZoomSwipePageActivity pages = Drive.follow(main, PaperZoomSwipePageActivity.class);
		TouchImageView[] page = new TouchImageView[1];
		Drive.until(() -> {
			page[0] = (TouchImageView) pages.getWindow().getDecorView().findViewWithTag("ArticleIV_0");
			return page[0] != null && page[0].mImageStatus == 1 && page[0].mPage.articleList.size() > 0;
		});
		tap(page[0], page[0].getWidth() / 2, page[0].getHeight() / 3);
		return Drive.follow(pages, ArticleImageSwipeActivity.class);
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

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
