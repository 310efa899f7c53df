/*
 * Robolectric tests that log in through Drive, open the premium viewer and the online monitoring
 * screen from the main screen's menu, and check what each shows. The premium test fetches the
 * WebView's last loaded URL over HTTP, then the same URL with another member ID. The monitoring
 * test waits for the list, opens an article's text and goes back. The last test checks that a
 * member without these services gets hidden menu items and no started screen.
 */
package com.rennemex.sm3_mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {

	/** What the WebView would show: the page at url, or the refusal's status. */
	private static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// A non-200 reply is not read; it becomes "HTTP " plus its code, so a refusal compares as
		// "HTTP 403".
		if (c.getResponseCode() != 200) return "HTTP " + c.getResponseCode();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			return b.toString("UTF-8");
		}
	}

	private static Intent startedAfterMenu(PaperSelectFlipActivity main, int itemId, Class<?> screen) {
		shadowOf(main).clickMenuItem(itemId);
		// One-element array so the lambda can store the match, since captured locals must be
		// effectively final.
		Intent[] found = new Intent[1];
		// Polls Drive.nextStarted until an intent whose component class name equals screen's name
		// appears.
		Drive.until(() -> {
			Intent i = Drive.nextStarted();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void premiumViewerShowsTheMembersPapers() throws Exception {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		Intent i = startedAfterMenu(main, R.id.action_mnc_viewer_open, PremiumViewerWebActivity.class);
		assertEquals("PRM-10001", i.getStringExtra("PremiumID"));
		PremiumViewerWebActivity viewer = Drive.open(i);
		String url = shadowOf((WebView) viewer.findViewById(R.id.webViewPremium)).getLastLoadedUrl();
		String page = fetch(url);
		assertTrue(page, page.contains("한빛일보") && page.contains("반도체 수출 석 달째 증가"));
		// The same URL with a different premium ID must be refused.
		assertEquals("HTTP 403", fetch(url.replace("PRM-10001", "PRM-99999")));
	}

	@Test
	public void monitoringListsTodaysOnlineArticlesOfTheKeywords() {
		PaperSelectFlipActivity main = Drive.login("tester", "test1234");
		Intent i = startedAfterMenu(main, R.id.action_online_monitoring_view, OnlineMonitoringListActivity.class);
		OnlineMonitoringListActivity list = Drive.open(i);
		ListView lv = list.findViewById(R.id.listViewOnline);
		// the keywords "반도체 금리" that deviceRegister returned, either of them, in today's articles
		Drive.until(() -> lv.getAdapter().getCount() == 2);
		// Either row may hold the keyword, since the two articles' order is not fixed.
		assertTrue(((Article) lv.getAdapter().getItem(0)).title.contains("반도체")
				|| ((Article) lv.getAdapter().getItem(1)).title.contains("반도체"));
		shadowOf(lv).performItemClick(0);
		WebView text = list.findViewById(R.id.webViewContents);
		Drive.until(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("[원본 기사 열기]"));
		list.onBackPressed();
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	@Test
	public void premiumAndMonitoringMenusOnlyForMembersWithThem() {
		PaperSelectFlipActivity main = Drive.login("basic", "basic1234");
		// Read by reflection because the test needs the menu the activity itself holds.
		Menu menu = org.robolectric.util.ReflectionHelpers.getField(main, "mMenu");
		assertFalse(menu.findItem(R.id.action_mnc_viewer_open).isVisible());
		assertFalse(menu.findItem(R.id.action_online_monitoring_view).isVisible());
		shadowOf(main).clickMenuItem(R.id.action_mnc_viewer_open);
		// Runs 500 ms first, so a start the click would cause has time to happen before the null
		// check.
		Drive.run(500);
		assertEquals(null, Drive.nextStarted());
	}
}
