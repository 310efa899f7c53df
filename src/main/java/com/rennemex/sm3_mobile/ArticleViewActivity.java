/*
 * Displays one article image in a ZoomableImageView, optionally overlaid with highlight rectangles
 * through HighlightMaker. onCreate reads the image path, rectangles, highlight flag and serial
 * from the launching intent's extras. It then uses AQuery's cached bitmap if there is one, or
 * otherwise loads the image asynchronously with Glide while a progress bar is shown. Both paths
 * shrink images wider or taller than 3000 pixels and hand the same factor to HighlightMaker. The
 * activity registers itself as the application's mMainContext on creation and again on every
 * activity result.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

/**
 * 기사 촬영본을 ZoomableImageView로 확대하여 보는 화면
 */
public class ArticleViewActivity extends Activity {

	private boolean isHighlight = false;
	private ArrayList<Rect> rect;
	private String strURL;
	private AQuery aq = null;
	
	HighlightMaker highlightMaker = null;
	ZoomableImageView mImageView = null;
	
	MyApplication mApp = null;
	
	Bitmap bmp = null;
	ProgressBar progressBar = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_view);
		
		// Clearing FLAG_SECURE lets this window be captured in screenshots and shown on non-secure
		// displays.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
		
		mApp = (MyApplication) this.getApplication();
		mApp.mMainContext = ArticleViewActivity.this;
		
		getActionBar().setTitle("기사 확대 보기");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
				
		mImageView = (ZoomableImageView) findViewById(R.id.zoomviewArticle);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		
		Bundle extras = getIntent().getExtras();
		// Without extras there is no image path, so the screen closes and returns before any view
		// is filled.
		if (extras == null) {
			finish();
			return;
		}
		
		aq = new AQuery(this);

		
		strURL = MyApplication.checkHttpsConnection(extras.getString("ImagePath", ""));
		// Null when the intent carries no "Rect" list; it is handed to setHighlight as is.
		rect = extras.getParcelableArrayList("Rect");
		
		isHighlight = extras.getBoolean("highlight");
		// Null when AQuery holds no cached copy of strURL, which sends control to the Glide branch
		// below.
		bmp = aq.getCachedImage(strURL);
		String serial = extras.getString("Serial");

		// Only the cached-bitmap path uses this factor: 1.0 when characters 10 and 11 of the
		// serial are "01", otherwise 0.7. The serial therefore needs at least 12 characters.
		float imageScale = 0.7f;// 이미지 크기조절
		if (serial.substring(10, 12).equals("01")) {
			imageScale = 1.0f;
		}
		
		if (bmp != null) {
			float highlightScale = 1.0f;
			
			// Scaling applies only above 3000 on either side. A 4000x2000 bitmap at 0.7 becomes
			// 2800x1400 and highlightScale becomes 0.7, while a 3000x3000 bitmap is left as is
			// with highlightScale 1.0.
			if(bmp.getWidth() > 3000 || bmp.getHeight() > 3000) {
				bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * imageScale), (int) (bmp.getHeight() * imageScale), true);
				
				highlightScale = imageScale;
			}
			mImageView.setImageBitmap(bmp);
			
			
			
			if (isHighlight) {
				highlightMaker = new HighlightMaker(aq, mImageView, bmp, highlightScale);
				highlightMaker.setHighlight(rect);
			}
		} else {
			progressBar.setVisibility(ProgressBar.VISIBLE);
			// Glide delivers the result later on the main thread. The progress bar stays visible
			// until the load fails or yields a non-null bitmap.
			Glide.with(mImageView)
			.asBitmap()
			.load(strURL)
			.into(new SimpleTarget<Bitmap>() {
				@Override
				public void onLoadFailed(Drawable errorDrawable) {
					progressBar.setVisibility(ProgressBar.GONE);
					Toast.makeText(ArticleViewActivity.this, "이미지를 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onResourceReady(Bitmap bitmap,
						Transition<? super Bitmap> transition) {

					if (bitmap != null) {
						if(bitmap.getWidth() > 3000 || bitmap.getHeight() > 3000) {
							// This branch uses 0.7 whatever the serial is, and the resized bitmap
							// is not stored in bmp.
							Bitmap reSizeBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.7f), (int) (bitmap.getHeight() * 0.7f), true);
							
							mImageView.setImageBitmap(reSizeBitmap);
							
							if (isHighlight) {
								highlightMaker = new HighlightMaker(aq, mImageView, reSizeBitmap, 0.7f);
								highlightMaker.setHighlight(rect);
							}
						} else {
							mImageView.setImageBitmap(bitmap);
							
							if (isHighlight) {
								
								highlightMaker = new HighlightMaker(aq, mImageView, bitmap, 1.0f);
								highlightMaker.setHighlight(rect);
							}
						}
						

						progressBar.setVisibility(ProgressBar.GONE);
					}
				}
			});
		}
		
		
	}
	
	
	
	@Override
	public void onStart() {
		super.onStart();
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Only bmp is recycled, which covers the cached path; bitmaps delivered by Glide are never
		// assigned to bmp.
		if(bmp!=null){
			bmp.recycle();
		}
		
	}
	
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Sets this activity as mMainContext again after another screen returns a result, since
		// onCreate set it only once.
		mApp.mMainContext = ArticleViewActivity.this;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up arrow enabled in onCreate simply closes this screen.
		if(item.getItemId() == android.R.id.home){
			finish();
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	
	
}
