/*
 * Opens the premium viewer page in a WebView for the PremiumID passed in the launching intent,
 * keeping link navigation inside the view so the back key walks the page history before leaving
 * the screen.
 */
package com.rennemex.sm3_mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 프리미엄(MNC) 뷰어: 로그인 정보의 premiumID 로 mnc 서버의 뷰어 페이지를 WebView 에 띄운다.
 */
public class PremiumViewerWebActivity extends Activity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium_viewer_web);
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.ic_actionbar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// The intent must carry extras holding "PremiumID"; Uri.encode escapes it so it stays one
		// query value.
		String premiumID = getIntent().getExtras().getString("PremiumID");

		mWebView = (WebView) findViewById(R.id.webViewPremium);
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());		// 뷰어 안의 이동은 이 화면에서 연다
		mWebView.loadUrl(MyApplication.checkHttpsConnection(MyApplication.mncServerAddr + "/viewer?premiumId=" + Uri.encode(premiumID)));
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up button finishes at once, unlike the back key, which first steps back through
		// WebView history.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
