/*
 * Shows a publication's pages in a horizontal ViewPager, one PlaceholderFragment per page, and
 * each fragment switches between a list of that page's articles and a detail view of the chosen
 * article. onCreate reads the page JSON and the start position from the launching intent.
 * MakePageList builds and sorts the NewsPage list and starts the article request for the opening
 * page, and starthandler polls until that request ends before it selects the page and article.
 * Each fragment loads its own article list when created, renders article HTML in a WebView whose
 * zoom follows the volume keys, and loads article images through AQuery. The scrap and share
 * buttons go through server calls that update the app-wide scrap list and then refresh the button
 * and list. finish and the image-view menu item both return the current page to the caller, with a
 * mode flag telling which one closed the activity.
 */
package com.rennemex.sm3_mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;
import com.rennemex.sm3_mobile.http.RequestHttpURLConnection;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleListSwipeActivity extends Activity {

	/**
	 * JSON array text of the page descriptors passed in the intent; MakePageList parses it each
	 * time it runs.
	 */
	public String mPageJSONData = "";
	public String mArticleListString = "";
	/**
	 * Pager position, counted after the sort in MakePageList, that opens first; finish writes the
	 * pager's current position back here before returning it.
	 */
	public int mCurPage = -1;
	/**
	 * Index into the opening page's sorted article list to select at start; starthandler ignores
	 * it when it is not below that list's size.
	 */
	public int nTouchedArticle = -1;
	public String mFolderID = "";
	public String mGroupID = "";

	public String mPaperName = "";
	public String mPageName = "";
	public String mMemberNum = "";
	public String mID = "";
	MyApplication mApp = null;

	static final int REQUEST_CODE_CONFIG = 8001;
	static final int REQUEST_CODE_SHARE = 8014;

	/**
	 * While true, dispatchTouchEvent drops every touch. It is set around MakePageList and
	 * onDoubleTap so taps cannot reach the pager while its data is being rebuilt.
	 */
	boolean mRefreshing = false;
	/**
	 * Pages sorted by sequence; pager position N always maps to mPageList.get(N), and
	 * mPagesNameList runs parallel to it.
	 */
	ArrayList<NewsPage> mPageList = null;
	/**
	 * Dropdown labels in the same order as mPageList, filled by the same MakePageList pass, so a
	 * navigation index is also a pager position.
	 */
	ArrayList<String> mPagesNameList = null;

	AQuery aq = null;
	private ProgressDialog scrapProgressDialog;

	String mTempFileForDel = "";
	/**
	 * Article that sharearticlehandler prepares for sharing; while it is null, any pending handler
	 * run returns at once.
	 */
	Article mShareArticle = null;
	/**
	 * Counts failed attempts by sharearticlehandler to build the share image file; once it passes
	 * 8, retries stop.
	 */
	int mShareTryCount = 0;
	/**
	 * Reset to 0 on page change, horizontal or downward fling and double tap; the shown code only
	 * clears it.
	 */
	int mScrollViewBottomDoubleCheck = 0;

	boolean mAnimating = false;
	float mTouchStart = 0.0f;
	/**
	 * One third of the screen height in pixels, set in onCreate.
	 */
	int mDisplayHeight = 0;
	int preDragState = 0;

	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	/**
	 * Fling thresholds in pixels and pixels per second: a fling counts only if it drifts under 250
	 * px across the other axis and covers over 120 px at more than 200 px/s.
	 */
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector mGestureDetector;

	/**
	 * Orders pages by their sequence string using the default locale's Collator, so values compare
	 * as text rather than numbers; jsonIndexAtPosition must use the same rule or pager positions
	 * and JSON indices would disagree.
	 */
	private static final Comparator<NewsPage> pageComparator = new Comparator<NewsPage>() {
		private final Collator collator = Collator.getInstance();
		@Override
		public int compare(NewsPage obj1, NewsPage obj2) {
			return collator.compare(obj1.sequence, obj2.sequence);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_list_swipe);

		// Without extras there is no page data to show, so the activity closes before touching any
		// other state.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		}

		mApp = (MyApplication)getApplication();
		// Registers this activity as the app's current context; onActivityResult sets it again
		// after another activity returns.
		mApp.mMainContext = this;

		aq = new AQuery(this);

		mGestureDetector = new GestureDetector(this, swipeGestureListener);

		scrapProgressDialog = new ProgressDialog(this);
		scrapProgressDialog.setMessage(getString(R.string.progress_scrap_message));
		scrapProgressDialog.setCancelable(false);
		// Not cancelable, so it stays up until a scrap request callback dismisses it on response
		// or failure.
		scrapProgressDialog.setProgressStyle(R.style.Widget_AppCompat_ProgressBar_Horizontal);

		Display display = getWindowManager().getDefaultDisplay();
		mDisplayHeight = this.getResources().getDisplayMetrics().heightPixels / 3;

		// All page and article state comes from the launching intent; getInt returns 0 for a
		// missing CurPage or ArticleIndex key.
		mPageJSONData = extras.getString("PageJSONData");
		mPaperName = extras.getString("PaperName");
		mPageName = extras.getString("PageName");
		mCurPage = extras.getInt("CurPage");
		mArticleListString = extras.getString("ArticleListString");
		nTouchedArticle = extras.getInt("ArticleIndex");
		mFolderID = extras.getString("FolderID");
		mGroupID = extras.getString("GroupID");

		// Member number and login ID saved in the private "login" preferences, used in image URLs,
		// scrap requests and the article viewer intent.
		SharedPreferences account_pref = getSharedPreferences("login", Context.MODE_PRIVATE);
		mMemberNum = account_pref.getString("MemberNum", "");
		mID = account_pref.getString("ID", "");

		mPageList = new ArrayList<NewsPage>();
		mPagesNameList = new ArrayList<String>();

		// Must run before the adapter is set, because getCount and getItem read mPageList
		// directly.
		MakePageList();

		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// Keeps the action bar dropdown in step with swipes and resets the two neighbouring pages
		// to their list view, so a page swiped back to shows its list again, not a stale detail
		// view.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mScrollViewBottomDoubleCheck = 0;

				getActionBar().setSelectedNavigationItem(position);

				// The neighbour fragment may not exist yet or may have been destroyed, so
				// getRegisteredFragment can return null; pages with no articles are left
				// untouched.
				if(position > 0 ) {
					PlaceholderFragment prevpagefragment = (PlaceholderFragment) mSectionsPagerAdapter.getRegisteredFragment(position - 1);
					if(prevpagefragment != null) {
						if (prevpagefragment.mPage.articleList.size() > 0) {
							prevpagefragment.ListShowHide(true);
							((ArticleSwipeListViewAdapter) prevpagefragment.mList.getAdapter()).mSelectedIndex = -1;
							((ArticleSwipeListViewAdapter) prevpagefragment.mList.getAdapter()).notifyDataSetChanged();

							prevpagefragment.mList.scrollTo(0, 0);
						}
					}
				}
				// Same reset for the page to the right; the bound check keeps position + 1 inside
				// mPageList.
				if(position < mPageList.size()-1 ) {
					PlaceholderFragment nextpagefragment = (PlaceholderFragment) mSectionsPagerAdapter.getRegisteredFragment(position + 1);
					if(nextpagefragment != null) {
						if (nextpagefragment.mPage.articleList.size() > 0) {
							nextpagefragment.ListShowHide(true);
							((ArticleSwipeListViewAdapter) nextpagefragment.mList.getAdapter()).mSelectedIndex = -1;
							((ArticleSwipeListViewAdapter) nextpagefragment.mList.getAdapter()).notifyDataSetChanged();

							nextpagefragment.mList.scrollTo(0, 0);
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Stores the latest pager scroll state (idle, dragging or settling).
				preDragState = state;
			}
		});

		// List navigation shows mPagesNameList in a dropdown in place of a title, which is
		// cleared.
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getActionBar().setTitle("");
		getActionBar().setIcon(R.drawable.ic_actionbar);

		// Selecting a dropdown entry moves the pager; onPageSelected in turn moves the dropdown,
		// so each listener tracks the other.
		getActionBar().setListNavigationCallbacks(
				new PageSpinnerAdapter(this,
						R.layout.spinner_selected_item,
						mPagesNameList, mPaperName),
				new ActionBar.OnNavigationListener() {
					@Override
					public boolean onNavigationItemSelected(int position, long id) {
						// The comparison stops a feedback loop: when onPageSelected sets the
						// dropdown, this callback sees the pager already on that page and does
						// nothing.
						if (mViewPager.getCurrentItem() != position)
							mViewPager.setCurrentItem(position, true);
						return false;
					}
				}
		);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// starthandler re-posts itself every 10 ms until mInit is true or the activity is
		// destroyed. mInit only becomes true when the page at mCurPage has its articles present or
		// its request has finished.
		new Handler().postDelayed(new starthandler(), 10);
	}

	/**
	 * Runs every 10 ms on the main thread until mInit is true, then opens page mCurPage and, if
	 * the index is valid, selects and shows article nTouchedArticle in detail mode. Once mInit is
	 * true it does not post itself again.
	 */
	class starthandler implements Runnable {
		public void run() {
			if(mInit == true) {
				// Skips selection when mCurPage is past the page list, for example when the JSON
				// held fewer pages than the caller expected.
				if(mPageList.size() > mCurPage) {
					mViewPager.setCurrentItem(mCurPage);
					PlaceholderFragment curpagefragment = (PlaceholderFragment) mSectionsPagerAdapter.getRegisteredFragment(mCurPage);
					// The list filled by the request in MakePageList is the same one the
					// fragment's adapter shows, because the fragment was built on that NewsPage
					// object.
					if (curpagefragment.mPage.articleList.size() > nTouchedArticle) {
						curpagefragment.mList.setSelection(nTouchedArticle);
						((ArticleSwipeListViewAdapter) curpagefragment.mList.getAdapter()).mSelectedIndex = nTouchedArticle;
						((ArticleSwipeListViewAdapter) curpagefragment.mList.getAdapter()).notifyDataSetChanged();

						// Passing true makes the fragment switch from list to detail view 500 ms
						// later through HideListHandler.
						curpagefragment.changeCurrentArticle(curpagefragment.mPage.articleList.get(nTouchedArticle).serial, true);
					}
				}
			}
			else if (!mDestroyed)
				new Handler().postDelayed(new starthandler(), 10);
		}
	}
	/**
	 * Set by MakePageList's response or failure callback, or at once when the opening page already
	 * has articles; starthandler waits for it.
	 */
	boolean mInit = false;
	/**
	 * Set in onDestroy so a starthandler run that is still pending stops re-posting itself after
	 * the activity is gone.
	 */
	boolean mDestroyed = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys change the text size of the current page's article WebView; they return true
		// so the system volume is not changed.
		int pageindex = mViewPager.getCurrentItem();
		final PlaceholderFragment pagefragment = (PlaceholderFragment)mSectionsPagerAdapter.getRegisteredFragment(pageindex);
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if(Build.VERSION.SDK_INT>=14) {
				WebSettings s = pagefragment.mContentsWV.getSettings();
				// From the default zoom of 100, each press adds 20: 120, ..., 200, then 220, since
				// 200 is not above 200; after that, presses are consumed without change.
				if( s.getTextZoom() > 200)
					return true;
				s.setTextZoom( s.getTextZoom() + 20);
			}
			else {
				WebSettings s = pagefragment.mContentsWV.getSettings();
				// Before API 14 only the five TextSize steps exist, so each press moves one step
				// and LARGEST stays as it is.
				WebSettings.TextSize sz = s.getTextSize();
				if( sz == WebSettings.TextSize.SMALLEST )
					sz = WebSettings.TextSize.SMALLER;
				else if( sz == WebSettings.TextSize.SMALLER)
					sz = WebSettings.TextSize.NORMAL;
				else if( sz == WebSettings.TextSize.NORMAL)
					sz = WebSettings.TextSize.LARGER;
				else if( sz == WebSettings.TextSize.LARGER)
					sz = WebSettings.TextSize.LARGEST;
				s.setTextSize(sz);
			}
			return true;
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if(Build.VERSION.SDK_INT>=14) {
				WebSettings s = pagefragment.mContentsWV.getSettings();
				// Each press subtracts 20: from 100 it goes 80, 60, 40, then 20, since 40 is not
				// below 25; at 20, further presses do nothing.
				if( s.getTextZoom() < 25)
					return true;
				s.setTextZoom( s.getTextZoom() - 20);
			}
			else {
				WebSettings s = pagefragment.mContentsWV.getSettings();
				WebSettings.TextSize sz = s.getTextSize();
				if( sz == WebSettings.TextSize.SMALLER )
					sz = WebSettings.TextSize.SMALLEST;
				else if( sz == WebSettings.TextSize.NORMAL)
					sz = WebSettings.TextSize.SMALLER;
				else if( sz == WebSettings.TextSize.LARGER)
					sz = WebSettings.TextSize.NORMAL;
				else if( sz == WebSettings.TextSize.LARGEST)
					sz = WebSettings.TextSize.LARGER;
				s.setTextSize(sz);
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Touches go to the views first and are then fed to mGestureDetector; the return value is the
	 * detector's result, not the views'.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While the page list is being rebuilt, returning false without dispatching drops the
		// whole event.
		if(mRefreshing == true)
			return false;

		super.dispatchTouchEvent(event);

		return mGestureDetector.onTouchEvent(event);
	}


	/**
	 * Taps, down events and double-tap events report handled, while scrolls and flings return
	 * false so the ViewPager and lists still see them.
	 */
	GestureDetector.SimpleOnGestureListener swipeGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Records where the touch started vertically.
			mTouchStart = e.getY();

			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {}

		public boolean onSingleTapUp(MotionEvent e) {return true;}

		public boolean onScroll(MotionEvent e1,
								MotionEvent e2, float distanceX, float distanceY)
		{
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap anywhere brings the current page back from detail view to its article
			// list, with touches blocked while it does.
			mRefreshing = true;
			mScrollViewBottomDoubleCheck = 0;

			int pageindex = mViewPager.getCurrentItem();
			PlaceholderFragment pageFragment = (PlaceholderFragment)mSectionsPagerAdapter.getRegisteredFragment(pageindex);
			pageFragment.spanDetailView();

			mRefreshing = false;
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
							   float velocityX, float velocityY)
		{
			// A fling that drifts more than 250 px vertically is ignored. Example: from y=100 to
			// y=400 gives 300 > 250, so no branch runs.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				mScrollViewBottomDoubleCheck = 0;
			}
			else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				mScrollViewBottomDoubleCheck = 0;
			}
			else if(e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				// upward fling: nothing to do
			}
			else if(e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				mScrollViewBottomDoubleCheck = 0;
			}
			// Returning false leaves the fling for the pager and scroll views to act on.
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent motionEvent) {
			return true;
		}
	};

	@Override
	public void onBackPressed() {
		// Back first closes the detail view by showing the list again; only when the list is
		// already visible does it leave the activity.
		int pageindex = mViewPager.getCurrentItem();
		final PlaceholderFragment pagefragment = (PlaceholderFragment)mSectionsPagerAdapter.getRegisteredFragment(pageindex);
		if(pagefragment.mList.getVisibility() == View.GONE) {
			pagefragment.ListShowHide(true);
		}
		else
			super.onBackPressed();
	}

	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop(){
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops the starthandler polling loop.
		mDestroyed = true;
		super.onDestroy();
	}

	@Override
	public void finish() {
		// The pager is null when onCreate finished early for missing extras; mCurPage then keeps
		// its value.
		if (mViewPager != null)
			mCurPage = mViewPager.getCurrentItem();

		Intent intent = new Intent();
		Bundle bundleToActivity = new Bundle();
		bundleToActivity.putInt("CurPage", mCurPage);
		// Plain exit reports article 0 and view mode 0; the image-view menu item sends mode 1 with
		// the selected article instead.
		bundleToActivity.putInt("CurArticle", 0);
		bundleToActivity.putInt("ChangeViewMode", 0);
		intent.putExtras(bundleToActivity);
		setResult(RESULT_OK, intent);

		// overridePendingTransition applies to the transition started by finish, so it must come
		// after super.finish.
		super.finish();

		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Makes this activity the app's current context again after a started activity, such as a
		// share chooser, returns.
		mApp.mMainContext = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.article_list_swipe, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Up goes through this class's finish so the current page is reported with view mode 0.
		if (id == android.R.id.home) {
			finish();
		}
		else if(id == R.id.action_change_image_view) {
			// Returns to the caller asking for the image view mode, with the current page and the
			// article last chosen on it, or 0 if that index is out of range.
			mCurPage = mViewPager.getCurrentItem();
			PlaceholderFragment pagefragment = (PlaceholderFragment)mSectionsPagerAdapter.getRegisteredFragment(mCurPage);
			int nSelectedIndex = 0;
			if(pagefragment.mPage.articleList.size() > pagefragment.nTouchedArticle)
				nSelectedIndex = pagefragment.nTouchedArticle;

			Intent intent = new Intent();
			Bundle bundleToActivity = new Bundle();
			bundleToActivity.putInt("CurPage", mCurPage);
			bundleToActivity.putInt("CurArticle", nSelectedIndex);
			bundleToActivity.putInt("ChangeViewMode", 1);
			intent.putExtras(bundleToActivity);
			setResult(RESULT_OK, intent);

			// Calls super.finish directly, because this class's finish would overwrite the result
			// with ChangeViewMode 0.
			super.finish();

			overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);

			return false;
		}
		else {
			return super.onOptionsItemSelected(item);
		}

		// Reached only from the home branch.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the JSON array position of the page that the sort in MakePageList puts at the given
	 * position, or -1 if there is none.
	 */
	private int jsonIndexAtPosition(JSONArray jsonarray, int position) {
		// Sorts the JSON indices by each entry's sequence with the same Collator rule as
		// pageComparator. Example: sequences ["03","01","02"] sort to order [1,2,0], so position 0
		// gives JSON index 1.
		final String[] seqs = new String[jsonarray.length()];
		List<Integer> order = new ArrayList<Integer>();
		try {
			for (int k = 0; k < seqs.length; k++) {
				seqs[k] = jsonarray.getJSONObject(k).getString("sequence");
				order.add(k);
			}
		} catch (JSONException e) {
			// If any entry lacks a sequence, the position is returned unchanged as a JSON index.
			return position;
		}
		final Collator collator = Collator.getInstance();
		// Collections.sort is stable in both places, so pages with equal sequences keep JSON order
		// here and in mPageList, and the two mappings still agree.
		Collections.sort(order, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				return collator.compare(seqs[a], seqs[b]);
			}
		});
		// Negative or too large positions give -1, which matches no JSON index, so no article
		// request is started in MakePageList.
		return (position >= 0 && position < order.size()) ? order.get(position) : -1;
	}

	/**
	 * Rebuilds mPageList and mPagesNameList from mPageJSONData and returns the page count. For the
	 * page that will sit at pager position mCurPage it also starts the article request whose end
	 * sets mInit; a JSON error partway keeps the pages read so far.
	 */
	public int MakePageList() {
		String prevpage = "";

		// Blocks touches while both lists are empty or partly filled.
		mRefreshing = true;

		mPageList.clear();
		mPagesNameList.clear();

		try {
			// A malformed array leaves both lists empty; the sort and name loop then run on
			// nothing and 0 is returned.
			JSONArray jsonarray = new JSONArray(this.mPageJSONData);
			String tmpImgPath = "";
			String tmpSerialCode = "";
			boolean bIsPreTongPan = false;
			int TongPan;

			try {
				// Works out the JSON position before building pages, since the list is only sorted
				// after this loop but mCurPage counts sorted positions.
				int curJsonIndex = jsonIndexAtPosition(jsonarray, mCurPage);
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject ject = jsonarray.getJSONObject(i);

					final NewsPage pagedata = new NewsPage(this);
					pagedata.paperName = mPaperName;
					pagedata.pageSerial = ject.getString("serial");
					pagedata.pageName = ject.getString("name");
					pagedata.sequence = ject.getString("sequence");
					pagedata.sectionName = ject.getString("sectionName");

					// The preview and full-size image paths differ only by the suffix after the
					// page serial; both carry the login ID.
					pagedata.imagepath_pre = "https://paper-archive.example/nsearch/paperDown"
							+ "?filepath="+ pagedata.pageSerial+"p70"
							+"&userid="+ mID;
					pagedata.imagepath_org = "https://paper-archive.example/nsearch/paperDown"
							+"?filepath="+pagedata.pageSerial
							+"org"
							+"&userid="+mID;


					// A BothPage value of 1 marks a page whose following entry gets nTongpanMode
					// 2, reusing this page's preview image and serial. Example: values [0,1,0,0]
					// give modes [0,1,2,0].
					TongPan = Integer.valueOf(ject.getString("BothPage"));
					if( TongPan == 1) { // 통판첫번째 페이지
						bIsPreTongPan = true;
						tmpImgPath = pagedata.imagepath_pre;
						tmpSerialCode = pagedata.pageSerial;
					}
					else if(bIsPreTongPan == true) { // 통판 두번째 페이지
						bIsPreTongPan = false;
						// The second page of the pair shows the first page's preview image and
						// later requests articles with the first page's serial.
						pagedata.imagepath_pre = tmpImgPath;
						pagedata.prevPageSerial = tmpSerialCode;
						TongPan = 2;
						tmpImgPath = "";
						tmpSerialCode = "";
					}
					// Stores 0 or 1 as read, or 2 for the page after a 1; any other value is
					// stored unchanged.
					pagedata.nTongpanMode = TongPan;

					// i is the position in the JSON array, before the sort below. curJsonIndex is
					// the JSON position of the page that the sort puts at pager position mCurPage.
					if( curJsonIndex == i ) {
						// A new NewsPage is expected to start with an empty list, in which case
						// the request runs; otherwise mInit is set at once.
						if (pagedata.articleList.size() == 0) {
							MyApplication.getServerAddr();

							Map<String, Object> params = new HashMap<String, Object>();

							// Mode-2 pages send the previous page's serial, so both pages of a
							// pair get the same article list.
							if (pagedata.nTongpanMode != 2)
								params.put("page_serial", pagedata.pageSerial);
							else // 통판 모드 두번째 페이지 인 경우
								params.put("page_serial", pagedata.prevPageSerial);

							params.put("content_coordinates", "false");
							params.put("smid", MyApplication.mID);

							// The request runs in the background, so the loop goes on and the
							// pager can be built before the articles arrive.
							Call<ResponseBody> api = SMAPI.getSMRetrofitInstance().create(SMInterface.class).getArticleSpaceData(params);
							api.enqueue(new Callback<ResponseBody>() {
								@Override
								public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
									try {
										if (response.isSuccessful()) {
											String body = response.body().string();
											JSONArray jsonarray = new JSONArray(body);

											// Clears first so a reply never appends to articles a
											// fragment request already stored.
											pagedata.articleList.clear();

											for (int i = 0; i < jsonarray.length(); i++) {
												JSONObject ject = jsonarray.getJSONObject(i);
												if (ject != null) {
													Article newat = new Article();
													newat.contents = ject.getString("sp_content");
													newat.serial = ject.getString("serial");
													newat.pageCode = ject.getString("pageSerial");
													newat.title = ject.getString("title");
													newat.imgServerPath = "https://paper-archive.example/nsearch/paperDown?filepath=" + newat.serial
															+ "&userid=" + mID
															+"&au=1";
													newat.imgServerPath = MyApplication.checkHttpsConnection(newat.imgServerPath);// HTTPS 변환

													// Marks the article scrapped if the app scrap list
													// holds one with the same serial, copying its book
													// number and scrap ID; otherwise scrapID stays
													// empty.
													boolean bfind = false;
													String scrapid = "";
													for (Article a : mApp.mScrapArticleArray) {
														if (a.serial.equals(newat.serial)) {
															bfind = true;
															newat.book_num = a.book_num;
															scrapid = a.scrapID;
															break;
														}
													}
													newat.scrapped = bfind;
													newat.scrapID = scrapid;

													pagedata.articleList.add(newat);
												}
											}
										}
									}
									catch (Exception e) {
										e.printStackTrace();
									}
									// mInit is set once the response arrives, even if parsing it
									// failed. onFailure sets it as well, so starthandler stops
									// waiting in that case too.
									mInit = true;
								}

								@Override
								public void onFailure(Call<ResponseBody> call, Throwable t) {
									// 통신 오류
									Log.d("ERROR", "통신 에러 : " + call.toString());
									// Setting mInit on failure too keeps starthandler from polling
									// forever; the page then opens with no article selected.
									mInit = true;
								}
							});
						}
						else
							mInit = true;
					}

					// Pages are added in JSON order; the sort below reorders them.
					mPageList.add(pagedata);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}

		// After this sort, position N in mPageList is the page jsonIndexAtPosition maps N to.
		Collections.sort( mPageList, pageComparator);

		// The section name is added in parentheses only when it differs from the page before.
		// Example: pages A1 and A2 in "Front" then B1 in "Sports" give "A1(Front)", "A2",
		// "B1(Sports)".
		for(NewsPage page : mPageList){
			String pagename;
			if ( page.sectionName.equals(prevpage))
				pagename = page.pageName;
			else
				pagename = page.pageName + "(" + page.sectionName + ")";
			mPagesNameList.add(pagename);
			prevpage = page.sectionName;
		}

		// Touches are accepted again once both lists are complete.
		mRefreshing = false;
		return mPageList.size();
	}

	/**
	 * Builds page fragments from mPageList and remembers each live fragment by position, so the
	 * activity can reach a page's views without looking them up in the FragmentManager.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Holds only the fragments currently instantiated; the pager keeps the current page and
		 * its neighbours, so other positions return null.
		 */
		SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a PlaceholderFragment (defined as a static inner class below).
			return PlaceholderFragment.newInstance(position, mPageList.get(position));
		}

		@Override
		public int getCount() {
			return mPageList.size();
		}

		/**
		 * Guards an empty page list by returning null.
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			if (mPageList.size() > 0)
				return mPageList.get(position).pageName;
			else
				return null;
		}

		/**
		 * Records the fragment whether the superclass created it or reused one still attached.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			registeredFragments.put(position, fragment);
			return fragment;
		}

		/**
		 * Drops the entry before the fragment is destroyed, so getRegisteredFragment never returns
		 * a fragment without views.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			registeredFragments.remove(position);
			super.destroyItem(container, position, object);
		}

		/**
		 * Callers must allow for null on positions not currently instantiated.
		 */
		public Fragment getRegisteredFragment(int position) {
			return registeredFragments.get(position);
		}

	}

	/**
	 * Hands the article to MyApplication.shareArticle with this activity's AQuery; a null article
	 * does nothing, and an IOException is only logged.
	 */
	public void shareFile(Article ar) {
		// Clearing this first stops any sharearticlehandler run still pending for an earlier
		// article.
		mShareArticle = null;
		if( ar == null )
			return;

		Toast.makeText(this, "기사 공유 준비 중…",Toast.LENGTH_SHORT).show();

		try {
			mApp.shareArticle(this, aq, ar);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the share image file from AQuery's cache and offers three ways to send it. If the
	 * image is not cached yet it requests a download and tries again every 500 ms, at most 9 times
	 * in all (counts 0 to 8).
	 */
	class sharearticlehandler implements Runnable {
		public void run() {
			if(mShareTryCount>8 )
				return;
			if(mShareArticle == null )
				return;

			Article ar = mShareArticle;

			ar.imgServerPath = MyApplication.checkHttpsConnection(ar.imgServerPath);// HTTPS 변환
			// makeSharedFile returns null while the image is not yet in AQuery's file cache, which
			// sends control to the retry branch.
			File file = aq.makeSharedFile(ar.imgServerPath, ar.serial+".png");
			if(file != null) {
				String shareTitle;
				final Uri uri;

				// The shared text is the article title line followed by its body with HTML tags
				// removed.
				shareTitle = "[기사제목] : " + ar.title + "\n\n";
				shareTitle += mApp.removeHtmlTag(ar.contents);

				final String strShareTitle = shareTitle;

				uri = Uri.fromFile(file);
				CharSequence[] items = {"이메일 전송", "카카오톡 전송", "이미지 공유"};
				AlertDialog.Builder builder = new AlertDialog.Builder(ArticleListSwipeActivity.this);
				builder.setTitle("공유 방법 선택")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									// Sends the text and image through the system chooser with a
									// subject line for mail apps.
									case 0:    // 이메일 전송
									{
										Intent intent = new Intent(Intent.ACTION_SEND);
										intent.setType("plain/text");
										intent.putExtra(Intent.EXTRA_SUBJECT, "관심기사 메일 전송");
										intent.putExtra(Intent.EXTRA_TEXT, strShareTitle);
										intent.putExtra(Intent.EXTRA_STREAM, uri);
										startActivityForResult(Intent.createChooser(intent, "메일 보내기:"), REQUEST_CODE_SHARE);
									}
									break;

									case 1:    // 카카오톡 전송
									{
										// Targets one messaging app package directly and shows a
										// toast instead when that package has no launch intent.
										if (getPackageManager().getLaunchIntentForPackage("com.kakao.talk") != null) {
											Intent intent = new Intent(Intent.ACTION_SEND);
											intent.setType("image/*");
											intent.putExtra(Intent.EXTRA_TEXT, strShareTitle);
											intent.putExtra(Intent.EXTRA_STREAM, uri);
											intent.setPackage("com.kakao.talk");
											startActivityForResult(intent, REQUEST_CODE_SHARE);
										}
										else
											Toast.makeText(ArticleListSwipeActivity.this, "카카오톡 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
									}
									break;


									// Offers the image and text to any app that accepts images.
									case 2: {
										Intent intent1 = new Intent(android.content.Intent.ACTION_SEND);
										intent1.setType("image/*");
										intent1.putExtra(android.content.Intent.EXTRA_TEXT, strShareTitle);
										intent1.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));

										startActivityForResult(Intent.createChooser(intent1, "선택:"), REQUEST_CODE_SHARE);
									}
									break;
								}
							}
						});
				builder.create().show();
			}
			else {
				// Asks AQuery to fetch and cache the image so a later try can find the file.
				aq.cache(ar.imgServerPath, 0);
				mShareTryCount++;
				new Handler().postDelayed(new sharearticlehandler(), 500);
			}
		}
	}

	/**
	 * Recomputes scrapped flags for every instantiated page, because one article can appear in
	 * neither, one or several loaded pages.
	 */
	public void checkAllScrapArticle() {
		int nCnt = mSectionsPagerAdapter.getCount();
		for(int i=0;i<nCnt;i++) {
			PlaceholderFragment pagefragment = (PlaceholderFragment)mSectionsPagerAdapter.getRegisteredFragment(i);
			if(pagefragment != null )
				pagefragment.checkScrappedArticle();
		}
	}

	/**
	 * Adds an article to the scrap folder on the server; only a reply with non-empty id and
	 * articleSerial adds it to the app scrap list and refreshes the current page.
	 */
	public void ScrapAdd(final String serial, final String title) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("folder_id", mFolderID);
		// The group comes from mApp.mGroupID here, while the fragment's ScrapAdd sends this
		// activity's mGroupID.
		params.put("group_id", mApp.mGroupID);
		params.put("userid", MyApplication.mID);
		params.put("article_serial", serial);

		params.put("version", Build.VERSION.SDK_INT);
		params.put("device", Build.MODEL);
		params.put("os", "android");

		// Shown until the request ends; both callbacks dismiss it before doing anything else.
		scrapProgressDialog.show();
		Call<ResponseBody> api = SMAPI.getSMRetrofitInstance().create(SMInterface.class).scrapEditsm3m(params);
		api.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				scrapProgressDialog.dismiss();
				if (response.isSuccessful()) {
					try {
						String body = response.body().string();

						JSONObject jsonObject = new JSONObject(body);
						String Scrap_Serial = jsonObject.getString("id");
						String Serial = jsonObject.getString("articleSerial");

						if(!Scrap_Serial.isEmpty() && !Serial.isEmpty()) {
							Article newat = new Article();
							newat.serial = Serial;
							newat.scrapID = Scrap_Serial;
							newat.title = title;
							newat.imgServerPath = "https://paper-archive.example/nsearch/paperDown?filepath=" + newat.serial
									+ "&userid=" + mID
									+ "&au=1";
							newat.imgServerPath = MyApplication.checkHttpsConnection(newat.imgServerPath);// HTTPS 변환

							// The new Article carries only serial, scrap ID, title and image path,
							// and it is what later flag checks match against by serial.
							mApp.addScrapArticle(newat);
							checkAllScrapArticle();

							int pageindex = mViewPager.getCurrentItem();
							PlaceholderFragment pagefragment = (PlaceholderFragment)mSectionsPagerAdapter.getRegisteredFragment(pageindex);
							if(pagefragment != null) {

								pagefragment.checkCurrentArticleScrapped();
								((ArticleSwipeListViewAdapter) pagefragment.mList.getAdapter()).notifyDataSetChanged();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// 통신 오류
				scrapProgressDialog.dismiss();
				Toast.makeText(ArticleListSwipeActivity.this, "통신 에러 : "+ t.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Removes a scrap by its scrap ID; an empty ID sends nothing and shows no progress dialog.
	 */
	public void ScrapDel(final String serial, String id) {
		if (!id.isEmpty()) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("folder_id", mFolderID);
			params.put("id", id);

			scrapProgressDialog.show();
			Call<ResponseBody> api = SMAPI.getSMRetrofitInstance().create(SMInterface.class).delScrap(params);
			api.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					scrapProgressDialog.dismiss();
					if (response.isSuccessful()) {
						try {
							String body = response.body().string();
							JSONObject jsonobject = new JSONObject(body);
							Boolean res = jsonobject.getBoolean("status");
							// Any successful reply that parses as JSON removes the article
							// locally; the status value is not checked.
							mApp.delScrapArticle(serial);
							checkAllScrapArticle();

							int pageindex = mViewPager.getCurrentItem();
							PlaceholderFragment pagefragment = (PlaceholderFragment)mSectionsPagerAdapter.getRegisteredFragment(pageindex);
							if(pagefragment != null) {

								pagefragment.checkCurrentArticleScrapped();
								((ArticleSwipeListViewAdapter) pagefragment.mList.getAdapter()).notifyDataSetChanged();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					// 통신 오류
					scrapProgressDialog.dismiss();
					Toast.makeText(ArticleListSwipeActivity.this, "통신 에러 : "+ t.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Toggles a scrap through one endpoint: the same parameters go out whether adding or removing,
	 * and ar.scrapped at call time decides how the reply is applied. Without a login ID, group ID
	 * or serial nothing is sent.
	 */
	public void ScrapArticle5(final Article ar) {
		if (mID.isEmpty() || mGroupID.isEmpty())
			return;

		if (ar.serial.isEmpty())
			return;

		MyApplication.getServerAddr();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberID", mID);
		params.put("article_serial", ar.serial);

		params.put("version", Build.VERSION.SDK_INT);
		params.put("device", Build.MODEL);
		params.put("os", "android");

		scrapProgressDialog.show();
		Call<ResponseBody> api = SMAPI.getSMRetrofitInstance().create(SMInterface.class).scrapEditsm5m(params);
		if (ar.scrapped == false) {
			api.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					scrapProgressDialog.dismiss();
					if (response.isSuccessful()) {
						try {
							String body = response.body().string();
							JSONObject jsonObject = new JSONObject(body);

							// The returned id becomes the new scrap ID; a reply without an id
							// throws inside the try and nothing changes locally.
							String id = jsonObject.getString("id");
							Article newat = new Article();
							newat.serial = ar.serial;
							newat.scrapID = id;
							newat.title = ar.title;
							newat.imgServerPath = "https://paper-archive.example/nsearch/paperDown?filepath=" + newat.serial
									+ "&userid=" + mID
									+ "&au=1";
							newat.imgServerPath = MyApplication.checkHttpsConnection(newat.imgServerPath);// HTTPS 변환

							mApp.addScrapArticle(newat);
							checkAllScrapArticle();

							int pageindex = mViewPager.getCurrentItem();
							PlaceholderFragment pagefragment = (PlaceholderFragment)mSectionsPagerAdapter.getRegisteredFragment(pageindex);
							if(pagefragment != null) {

								pagefragment.checkCurrentArticleScrapped();
								((ArticleSwipeListViewAdapter) pagefragment.mList.getAdapter()).notifyDataSetChanged();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					// 통신 오류
					scrapProgressDialog.dismiss();
					Toast.makeText(ArticleListSwipeActivity.this, "통신 에러 : "+ t.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			api.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					scrapProgressDialog.dismiss();
					if (response.isSuccessful()) {
						try {
							String body = response.body().string();
							JSONObject jsonObject = new JSONObject(body);

							// On removal only the serial is needed; the reply body is parsed but
							// its fields are not read.
							mApp.delScrapArticle(ar.serial);
							checkAllScrapArticle();
							int pageindex = mViewPager.getCurrentItem();
							PlaceholderFragment pagefragment = (PlaceholderFragment)mSectionsPagerAdapter.getRegisteredFragment(pageindex);
							if(pagefragment != null) {
								pagefragment.checkCurrentArticleScrapped();
								((ArticleSwipeListViewAdapter) pagefragment.mList.getAdapter()).notifyDataSetChanged();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					// 통신 오류
					scrapProgressDialog.dismiss();
					Toast.makeText(ArticleListSwipeActivity.this, "통신 에러 : "+ t.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Forwards to the fragment on the current page; nothing happens if it is not instantiated.
	 */
	public void changeCurrentArticle(String serial, boolean showdetail) {
		int pageindex = mViewPager.getCurrentItem();
		PlaceholderFragment pagefragment = (PlaceholderFragment)mSectionsPagerAdapter.getRegisteredFragment(pageindex);
		if(pagefragment != null)
			pagefragment.changeCurrentArticle(serial, showdetail);
	}

	/**
	 * One pager page: a list of its articles and a detail view with title, image, info line and
	 * WebView, of which ListShowHide keeps exactly one visible. It keeps the selected article
	 * index and runs its own article and scrap requests.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * Set by newInstance; after the fragment is recreated it is null until onCreateView
		 * fetches it from the activity by PAGE_NUM.
		 */
		NewsPage mPage = null;
		AQuery aq_freg = null;
		public ListView mList = null;
		/**
		 * Index of the article shown in detail; the scrap and share buttons act on it, so it must
		 * stay below mPage.articleList.size().
		 */
		private int nTouchedArticle = 0;
		View mRootView = null;
		private MyApplication mApp;
		private Context mContext = null;
		/**
		 * Guards changeCurrentArticle against re-entry and makes image taps ignored while it runs.
		 */
		private boolean mFragRefreshing = false;
		/**
		 * True between a first tap on the article image and the delayed open; a second tap in that
		 * window clears it.
		 */
		private boolean mDoubleTab = false;

		private FrameLayout mArticleViewLayout;
		private TextView mTitleTV;
		private ImageView mArticleImageIV;
		private WebView mContentsWV;
		private ExScrollview mDetailView;
		private TextView tvArticleInfo;
		private RelativeLayout mZeroArticleLayout;

		public PlaceholderFragment() {
		}

		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber, NewsPage page) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			// The page object is shared with the activity's mPageList, so articles loaded by
			// either side are seen by both.
			fragment.mPage = page;
			Bundle args = new Bundle();
			args.putInt("PAGE_NUM", sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_article_list_swipe, container, false);
			mContext = rootView.getContext();
			mRootView = rootView;

			mApp = ((ArticleListSwipeActivity) this.getActivity()).mApp;
			// Fallback when mPage was not set, using the position saved in the arguments.
			if (mPage == null)
				mPage = ((ArticleListSwipeActivity) this.getActivity()).mPageList.get(getArguments().getInt("PAGE_NUM"));

			aq_freg = new AQuery(rootView);
			mArticleViewLayout = (FrameLayout) mRootView.findViewById(R.id.articleViewLayout);
			mTitleTV = (TextView)mRootView.findViewById(R.id.articleTitle);
			mArticleImageIV = (ImageView)mRootView.findViewById(R.id.ivArticleImage);
			mContentsWV = (WebView)mRootView.findViewById(R.id.tvArticleContents);
			mDetailView = (ExScrollview)mRootView.findViewById(R.id.scrollArticle);
			tvArticleInfo = (TextView) mRootView.findViewById(R.id.textViewArticleInfo);
			mZeroArticleLayout = (RelativeLayout) mRootView.findViewById(R.id.zeroData);
			btnScrap = (Button)mRootView.findViewById(R.id.buttonScrap);
			btnScrap.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {

					if( mPage.articleList.size() == 0 )
						return;

					// The scrap flow used depends on the article's flag and two app settings, so
					// every scrap request path is reached from this handler.
					final Article ar = mPage.articleList.get(nTouchedArticle);

					// Removal: scrapbook plus cloud goes through ScrapArticleSync, scrapbook alone
					// through ScrapArticle5, and neither through ScrapDel with the stored scrap
					// ID.
					if( ar.scrapped ) {
						if (((ArticleListSwipeActivity) mContext).mApp.mScrapBookEnable) {
							if( ((ArticleListSwipeActivity) mContext).mApp.mScrapCloudEnable) {
								ScrapArticleSync(ar);
							} else {
								ScrapArticle5(ar);
							}
						}
						else
							ScrapDel(ar.serial, ar.scrapID);
					}
					else {
						((ArticleListSwipeActivity)mContext).mApp.sendGoogleAnalyticsEventLog(ar.serial, "scrap", "select_content");

						// Adding: scrapbook plus cloud first asks the user for a folder, scrapbook
						// alone calls ScrapArticle5, and neither calls ScrapAdd.
						if (((ArticleListSwipeActivity) mContext).mApp.mScrapBookEnable) {
							if( ((ArticleListSwipeActivity) mContext).mApp.mScrapCloudEnable)
								ScrapFolderMenu(ar);
							else
								ScrapArticle5(ar);
						}
						else
							ScrapAdd(ar.serial, ar.title);
					}
				}
			});
			// When scraps are disabled for the app the button is hidden.
			if( !((ArticleListSwipeActivity)mContext).mApp.mEnableScrap)
				btnScrap.setVisibility(View.GONE);

			btnShare = (Button)mRootView.findViewById(R.id.buttonShare);
			btnShare.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {

					if( mPage.articleList.size() == 0 )
						return;

					// Sharing is delegated to the activity, which owns the share retry state.
					final Article ar = mPage.articleList.get(nTouchedArticle);

					((ArticleListSwipeActivity)mContext).shareFile(ar);
				}
			});
			btnSpan = (Button)mRootView.findViewById(R.id.buttonSpanList);
			btnSpan.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(mList != null) {

						ListShowHide(true);
					}
				}
			});

			// Starts the request before the adapter exists; the callback arrives later on the main
			// thread, after mList is assigned below.
			MakeArticleArray();

			// The adapter holds mPage.articleList itself, so filling that list and calling
			// notifyDataSetChanged is enough to update the rows.
			ArticleSwipeListViewAdapter adapter = new ArticleSwipeListViewAdapter( mContext, R.layout.article_list_item_with_info, mPage.articleList, this);
			mList = (ListView) rootView.findViewById(R.id.listviewArticles);
			mList.setAdapter(adapter);

			return rootView;
		}

		/**
		 * Loads this page's articles unless the list already has some, for example from the
		 * activity's request for the opening page.
		 */
		private void MakeArticleArray() {
			if(mPage == null )
				return;

			// If both this and MakePageList's request run, each reply clears the list before
			// filling it, so the later reply wins without duplicates.
			if(mPage.articleList.size() > 0 )
				return;

			Map<String, Object> params = new HashMap<String, Object>();
			// Mode-2 pages ask with the previous page's serial, the same as in MakePageList.
			if (mPage.nTongpanMode != 2)
				params.put("page_serial", mPage.pageSerial);
			else // 통판 모드 두번째 페이지 인 경우
				params.put("page_serial", mPage.prevPageSerial);

			params.put("content_coordinates", "false");
			params.put("smid", MyApplication.mID);

			Call<ResponseBody> api = SMAPI.getSMRetrofitInstance().create(SMInterface.class).getArticleSpaceData(params);
			api.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					try {
						if (response.isSuccessful()) {
							String body = response.body().string();
							JSONArray jsonarray = new JSONArray(body);
							mPage.articleList.clear();

							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject ject = jsonarray.getJSONObject(i);
								if (ject != null) {
									Article newat = new Article();
									newat.contents = ject.getString("sp_content");
									newat.serial = ject.getString("serial");
									newat.pageCode = ject.getString("pageSerial");
									newat.title = ject.getString("title");
									// This path is left unconverted; changeCurrentArticle runs
									// checkHttpsConnection over every article before showing one.
									newat.imgServerPath = "https://paper-archive.example/nsearch/paperDown?filepath=" + newat.serial
											+ "&userid=" + ((ArticleListSwipeActivity)getActivity()).mID
											+"&au=1";


									// Same serial match as in MakePageList, so the list shows
									// scrap state as soon as it appears.
									boolean bfind = false;
									String scrapid = "";
									for (Article a : ((ArticleListSwipeActivity)getActivity()).mApp.mScrapArticleArray) {
										if (a.serial.equals(newat.serial)) {
											bfind = true;
											newat.book_num = a.book_num;
											scrapid = a.scrapID;
											break;
										}
									}
									newat.scrapped = bfind;
									newat.scrapID = scrapid;

									mPage.articleList.add(newat);
								}
							}

							((ArticleSwipeListViewAdapter) mList.getAdapter()).notifyDataSetChanged();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					// 통신 오류
					Log.d("ERROR", "통신 에러 : " + call.toString());
				}
			});
		}

		/**
		 * Used by the activity's double tap: returns from detail view to the list, or does nothing
		 * if the list is already showing.
		 */
		public void spanDetailView() {
			if(mList != null ) {
				if( mList.getVisibility() == View.GONE) {
					ListShowHide(true);
				}
			}
		}

		private Button btnScrap;
		private Button btnShare;
		private Button btnSpan;
		/**
		 * Shows either the article list or the detail layout and hides the other, so exactly one
		 * of them is visible.
		 */
		public void ListShowHide( boolean show) {
			if( show ) {
				mList.setVisibility(View.VISIBLE);
				mArticleViewLayout.setVisibility(View.GONE);
			}
			else {
				mArticleViewLayout.setVisibility(View.VISIBLE);
				mList.setVisibility(View.GONE);
			}
		}

		/**
		 * Same flow as the activity's ScrapAdd, but reading IDs from the host activity and
		 * refreshing this fragment directly.
		 */
		public void ScrapAdd(final String serial, final String title) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("folder_id", ((ArticleListSwipeActivity) getActivity()).mFolderID);
			params.put("group_id", ((ArticleListSwipeActivity) getActivity()).mGroupID);
			params.put("userid", ((ArticleListSwipeActivity) getActivity()).mID);
			params.put("article_serial", serial);

			params.put("version", Build.VERSION.SDK_INT);
			params.put("device", Build.MODEL);
			params.put("os", "android");

			((ArticleListSwipeActivity) getActivity()).scrapProgressDialog.show();

			Call<ResponseBody> api = SMAPI.getSMRetrofitInstance().create(SMInterface.class).scrapEditsm3m(params);
			api.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					((ArticleListSwipeActivity)getActivity()).scrapProgressDialog.dismiss();
					if (response.isSuccessful()) {
						try {
							String body = response.body().string();

							JSONObject jsonObject = new JSONObject(body);
							String Scrap_Serial = jsonObject.getString("id");
							String Serial = jsonObject.getString("articleSerial");

							if(!Scrap_Serial.isEmpty() && !Serial.isEmpty()) {
								Article newat = new Article();
								newat.serial = Serial;
								newat.scrapID = Scrap_Serial;
								newat.title = title;
								newat.imgServerPath = "https://paper-archive.example/nsearch/paperDown?filepath=" + newat.serial
										+ "&userid=" + ((ArticleListSwipeActivity) getActivity()).mID
										+ "&au=1";
								newat.imgServerPath = MyApplication.checkHttpsConnection(newat.imgServerPath);// HTTPS 변환

								((ArticleListSwipeActivity) getActivity()).mApp.addScrapArticle(newat);
								((ArticleListSwipeActivity) getActivity()).checkAllScrapArticle();
								checkCurrentArticleScrapped();

								((ArticleSwipeListViewAdapter) mList.getAdapter()).notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					// 통신 오류
					((ArticleListSwipeActivity)getActivity()).scrapProgressDialog.dismiss();
					Toast.makeText(mContext, "통신 에러 : "+ t.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * Same flow as the activity's ScrapDel; an empty scrap ID sends nothing.
		 */
		public void ScrapDel(final String serial, String id) {
			if (!id.isEmpty()) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("folder_id", ((ArticleListSwipeActivity) getActivity()).mFolderID);
				params.put("id", id);

				((ArticleListSwipeActivity) getActivity()).scrapProgressDialog.show();
				Call<ResponseBody> api = SMAPI.getSMRetrofitInstance().create(SMInterface.class).delScrap(params);
				api.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						((ArticleListSwipeActivity)getActivity()).scrapProgressDialog.dismiss();
						if (response.isSuccessful()) {
							try {
								String body = response.body().string();
								JSONObject jsonobject = new JSONObject(body);
								((ArticleListSwipeActivity) getActivity()).mApp.delScrapArticle(serial);
								((ArticleListSwipeActivity) getActivity()).checkAllScrapArticle();
								checkCurrentArticleScrapped();
								((ArticleSwipeListViewAdapter) mList.getAdapter()).notifyDataSetChanged();

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						// 통신 오류
						((ArticleListSwipeActivity)getActivity()).scrapProgressDialog.dismiss();
						Toast.makeText(mContext, "통신 에러 : "+ t.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		/**
		 * Same toggle as the activity's ScrapArticle5: identical request either way, with
		 * ar.scrapped deciding whether the reply adds or removes the local entry.
		 */
		public void ScrapArticle5(final Article ar) {
			if (((ArticleListSwipeActivity) getActivity()).mID.isEmpty() || ((ArticleListSwipeActivity) getActivity()).mGroupID.isEmpty())
				return;

			if (ar.serial.isEmpty())
				return;

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("MemberID", ((ArticleListSwipeActivity) getActivity()).mID);
			params.put("article_serial", ar.serial);

			params.put("version", Build.VERSION.SDK_INT);
			params.put("device", Build.MODEL);
			params.put("os", "android");

			((ArticleListSwipeActivity) getActivity()).scrapProgressDialog.show();
			Call<ResponseBody> api = SMAPI.getSMRetrofitInstance().create(SMInterface.class).scrapEditsm5m(params);
			if (ar.scrapped == false) {
				api.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						((ArticleListSwipeActivity)getActivity()).scrapProgressDialog.dismiss();
						if (response.isSuccessful()) {
							try {
								String body = response.body().string();
								JSONObject jsonObject = new JSONObject(body);

								String id = jsonObject.getString("id");
								Article newat = new Article();
								newat.serial = ar.serial;
								newat.scrapID = id;
								newat.title = ar.title;
								newat.imgServerPath = "https://paper-archive.example/nsearch/paperDown?filepath=" + newat.serial
										+ "&userid=" + ((ArticleListSwipeActivity) getActivity()).mID
										+ "&au=1";
								newat.imgServerPath = MyApplication.checkHttpsConnection(newat.imgServerPath);// HTTPS 변환

								((ArticleListSwipeActivity) getActivity()).mApp.addScrapArticle(newat);
								((ArticleListSwipeActivity) getActivity()).checkAllScrapArticle();
								checkCurrentArticleScrapped();

								((ArticleSwipeListViewAdapter) mList.getAdapter()).notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						// 통신 오류
						((ArticleListSwipeActivity)getActivity()).scrapProgressDialog.dismiss();
						Toast.makeText(mContext, "통신 에러 : "+ t.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				api.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						((ArticleListSwipeActivity)getActivity()).scrapProgressDialog.dismiss();
						if (response.isSuccessful()) {
							try {
								String body = response.body().string();
								JSONObject jsonObject = new JSONObject(body);

								((ArticleListSwipeActivity) getActivity()).mApp.delScrapArticle(ar.serial);
								((ArticleListSwipeActivity) getActivity()).checkAllScrapArticle();
								checkCurrentArticleScrapped();
								((ArticleSwipeListViewAdapter) mList.getAdapter()).notifyDataSetChanged();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						// 통신 오류
						((ArticleListSwipeActivity)getActivity()).scrapProgressDialog.dismiss();
						Toast.makeText(mContext, "통신 에러 : "+ t.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}

		/**
		 * Fetches the user's scrap folders as XML and shows their names in a dialog; picking one
		 * sets the article's book number to that folder's sequence and saves the scrap with
		 * ScrapArticleSync.
		 */
		public void ScrapFolderMenu(Article ar) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("smId", MyApplication.mID);
			params.put("groupId", mApp.mGroupID);
			String URL = "http://folder-sync.example/newAPI/listFolder.listShare";
			URL = MyApplication.checkHttpsConnection(URL);// HTTPS 변환

			aq_freg.ajax(URL, params, XmlDom.class, new AjaxCallback<XmlDom>() {
				@Override
				public void callback(String url, XmlDom xml, AjaxStatus status) {
					// A non-200 status or an empty document ends the flow with no dialog or
					// message.
					if (status.getCode() == 200) {
						if (xml == null) {
							return;
						}
						try {
							// Names and sequences are read pairwise from each info element, so
							// dialog index which selects the matching folderSeq.
							List<XmlDom> infos = xml.child("list").tags("info");
							List<String> folderNames = new ArrayList<>();
							List<String> folderSeqs = new ArrayList<>();
							for(XmlDom info: infos) {
								folderNames.add(info.text("folderName"));
								folderSeqs.add(info.text("folderSeq"));
							}
							String[] folderNameArray = folderNames.toArray(new String[folderNames.size()]);
							String[] folderSeqArray = folderSeqs.toArray(new String[folderSeqs.size()]);

							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("스크랩북 선택")
									.setItems(folderNameArray, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											if (ar != null) {
												// The folder is written onto the article itself
												// before saving, and ScrapArticleTask sends it as
												// folderSeq.
												ar.book_num = Integer.parseInt(folderSeqArray[which]);
												ScrapArticleSync(ar);
											}
										}
									});
							AlertDialog dialog = builder.create();
							dialog.show();

						} catch(Exception e) {
							Log.d("testtest", "e: " + e);
							e.printStackTrace();
						}
					}


				}
			});
		}

		/**
		 * Chooses the cloud request: a scrapped article is deleted by "serial@book_num", e.g.
		 * serial S in folder 3 gives "S@3", and any other is inserted with its full data.
		 */
		public void ScrapArticleSync(Article ar) {
			if(aq_freg == null )
				aq_freg = new AQuery(mContext);

			if( ar.serial.isEmpty() )
				return;

			if( ar.scrapped) {
				String serialPair = ar.serial + "@" + ar.book_num;
					new ScrapArticleTask(serialPair).execute();
			}
			else {
				new ScrapArticleTask(ar).execute();
			}
		}

		/**
		 * Runs one folder request off the main thread and applies the reply on it. A set ar means
		 * insert and an empty serialPair with null ar means delete.
		 */
		private class ScrapArticleTask extends AsyncTask<Void, Void, String> {
			private Article ar = null;
			private String serialPair = "";

			public ScrapArticleTask(Article ar) { this.ar = ar; }

			public ScrapArticleTask(String serialPair) { this.serialPair = serialPair; }

			@Override
			protected String doInBackground(Void... voids) {
				// doInBackground runs on a worker thread, so a missing AQuery is created here as
				// well.
				if(aq_freg == null )
					aq_freg = new AQuery(mContext);

				// LinkedHashMap keeps the insertion order, so the fields are sent in the order
				// they are put.
				LinkedHashMap<String, Object> fields = new LinkedHashMap<>();
				fields.put("smId", MyApplication.mID.trim());
				fields.put("groupId", mApp.mGroupID.trim());

				RequestHttpURLConnection http = new RequestHttpURLConnection();
				String response = "";

				// Delete sends only the IDs and the serial pair as a plain request.
				if(ar == null) {
					fields.put("serialPair", serialPair);
					String url = "http://folder-sync.example/newAPI/articleDel.listShare";
					url = MyApplication.checkHttpsConnection(url);// HTTPS 변환
					response = http.request(url, fields);
				} else {
					String type = "";
					// The type field follows the article's isOnlineArticle flag.
					if(ar.isOnlineArticle)
						type = "OnlineArticle";
					else
						type = "PaperArticle";

					fields.put("folderSeq", Integer.toString(ar.book_num));
					fields.put("articleSerial", ar.serial);
					fields.put("type", type);
					fields.put("marker", "");
					String contents = mApp.getArticleXml(ar);
					fields.put("contents", contents);
					String url = "http://folder-sync.example/newAPI/articleIns.listShare";
					url = MyApplication.checkHttpsConnection(url);// HTTPS 변환

					// Insert sends the article XML from getArticleXml as a multipart request, with
					// an empty marker.
					response = http.multipart_request(url, fields, null);
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				// For a delete, every articleSerial listed in the reply is removed from the app
				// scrap list and has its flags cleared on this page; other pages keep their flags
				// until checkAllScrapArticle runs.
				if(ar == null) {
					try {
						XmlDom xml = new XmlDom(result);
						List<XmlDom> infos = xml.tags("info");
						String serial = "";
						if (infos.size() > 0) {
							for (XmlDom data : infos) {
								serial = data.text("articleSerial");
								mApp.delScrapArticle(serial);
								// Serial matching here ignores case and stops at the first match.
								for (Article currentData : mPage.articleList) {
									if (currentData.serial.equalsIgnoreCase(serial)) {
										currentData.scrapped = false;
										currentData.scrapID = "";
										break;
									}
								}
							}
						}
					} catch(Exception e) {
						Log.d("testtest", "e: " + e);
						e.printStackTrace();
					}

				} else {
					boolean success = false;
					try {
						XmlDom xml = new XmlDom(result);
						// Only a success element whose text is "true" in any case counts; a reply
						// that fails to parse counts as failure.
						success = xml.text("success").equalsIgnoreCase("true");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// On success the article object itself goes into the app scrap list, with a
					// fresh image path built from the app login ID.
					if(success) {
						ar.scrapped = true;
						ar.usermake = false;
						ar.imgServerPath = MyApplication.checkHttpsConnection("https://paper-archive.example/nsearch/paperDown?filepath=" + ar.serial + "&userid=" + MyApplication.mID + "&au=1");
						mApp.mScrapArticleArray.add(ar);
					}
				}

				// Refreshes the scrap button and rows for both outcomes, including failure.
				checkCurrentArticleScrapped();
				((ArticleSwipeListViewAdapter) mList.getAdapter()).notifyDataSetChanged();
			}
		}

		/**
		 * Sets the title colour and scrap icon for the article shown in detail: red title and
		 * clear icon when scrapped, black title and plain icon otherwise.
		 */
		public void checkCurrentArticleScrapped() {
			if(mPage.articleList == null )
				return;

			// Reads the list at nTouchedArticle, so it relies on that index being valid for the
			// current list.
			final Article ar = mPage.articleList.get(nTouchedArticle);
			if( ar == null )
				return;

			if( !ar.scrapped) {
				mTitleTV.setTextColor(Color.BLACK);
				btnScrap.setBackgroundResource(R.drawable.ic_scrap_g);
			}
			else {
				mTitleTV.setTextColor(Color.RED);
				btnScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
			}
		}

		/**
		 * Recomputes each article's scrapped flag, book number and scrap ID from the app scrap
		 * list by exact serial match; articles no longer listed are reset to unscrapped with an
		 * empty ID.
		 */
		public void checkScrappedArticle() {
			if(mPage.articleList == null )
				return;
			for( Article ar : mPage.articleList) {
				boolean bfind = false;
				String scrapid = "";
				for (Article a : ((ArticleListSwipeActivity) getActivity()).mApp.mScrapArticleArray) {
					if (a.serial.equals(ar.serial)) {
						bfind = true;
						ar.book_num = a.book_num;
						scrapid = a.scrapID;
						break;
					}
				}
				ar.scrapped = bfind;
				ar.scrapID = scrapid;
			}
		}

		/**
		 * Finds the article with the given serial (case ignored), fills the detail view with it,
		 * marks it selected in the list and, if showdetail is true, switches to the detail view
		 * 500 ms later.
		 */
		public void changeCurrentArticle(String serial, boolean showdetail) {

			// A call made while an earlier one is still running returns at once.
			if(mFragRefreshing == true )
				return;

			mFragRefreshing = true;

			// Each new article starts at the top of the detail scroll view.
			mDetailView.setScrollY(0);
			for(int i=0;i<mPage.articleList.size();i++) {
				final Article ar = mPage.articleList.get(i);
				// Every article's image path is converted here, not only the matched one, so later
				// taps and shares use converted paths.
				ar.imgServerPath = MyApplication.checkHttpsConnection(ar.imgServerPath);// HTTPS 변환

				if(ar.serial.equalsIgnoreCase(serial)) {
					nTouchedArticle = i;
					mTitleTV.setText(ar.title);
					if(ar.scrapped) {
						mTitleTV.setTextColor(Color.RED);
						btnScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
					}
					else {
						mTitleTV.setTextColor(Color.BLACK);
						btnScrap.setBackgroundResource(R.drawable.ic_scrap_g);
					}
					// Clears the previous article's image so it is not shown while the new one
					// loads.
					mArticleImageIV.setImageBitmap(null);

					// Info text is built from fixed positions in the serial, which must be at
					// least 15 characters long. Example: "abcdefghijklmno" gives "abcd-ef-gh
					// MNO면"; the branches below replace this text.
					String vertial = ar.serial.substring(0, 4)+"-"+ar.serial.substring(4,6)+"-"+ar.serial.substring(6,8)+" "+ar.serial.substring(12,15).toUpperCase()+"면";
					tvArticleInfo.setText(vertial);

					if (ar.imgServerPath.isEmpty() == false) {
						boolean bfind = false;
						// A bitmap already in AQuery's memory cache is shown at once; otherwise it
						// is downloaded below.
						Bitmap bit = aq_freg.getCachedImage(ar.imgServerPath);
						if(bit != null ) {
							WindowManager window = ((ArticleListSwipeActivity) getActivity()).getWindowManager();
							Display display = window.getDefaultDisplay();
							int screenwidth = getResources().getDisplayMetrics().widthPixels;

							// Images more than 1.5 times narrower than the screen are shown as
							// they are; others are scaled to screen width. Example with a 1080 px
							// screen: 900 px gives 1.2 and is scaled to 1080; 600 px gives 1.8 and
							// is left; 2160 px gives 0.5 and is halved.
							float scalefactor = (float) screenwidth / bit.getWidth();
							if ( scalefactor == 0 || scalefactor > (float) 1.5) {
								mArticleImageIV.setImageBitmap(bit);
							} else {
								Bitmap scaledImage=Bitmap.createScaledBitmap(bit, (int)(bit.getWidth() * scalefactor),(int)(bit.getHeight() * scalefactor), false);
								mArticleImageIV.setImageBitmap(scaledImage);
							}
							bfind = true;
						}

						// Loads the image through AQuery with the same scaling rule, applied only
						// on HTTP status 200.
						if(bfind == false ){
							((AQuery)aq_freg.id(mArticleImageIV)).image(ar.imgServerPath, false, true, 0, 0, new BitmapAjaxCallback() {
								public void callback(String url, ImageView iv, Bitmap bit, AjaxStatus status) {
									if(status.getCode() == 200) {
										WindowManager window = ((ArticleListSwipeActivity) getActivity()).getWindowManager();
										Display display = window.getDefaultDisplay();
										int screenwidth = getResources().getDisplayMetrics().widthPixels;

										float scalefactor = (float) screenwidth / bit.getWidth();
										if ( scalefactor == 0 || scalefactor > (float) 1.5) {
											mArticleImageIV.setImageBitmap(bit);
										} else {
											Bitmap scaledImage=Bitmap.createScaledBitmap(bit, (int)(bit.getWidth() * scalefactor),(int)(bit.getHeight() * scalefactor), false);
											mArticleImageIV.setImageBitmap(scaledImage);
										}
									}
								}
							});
						}
						// Uses a 500 ms window to tell a single tap from a double one: a single
						// tap opens the full article view, and a second tap in the window cancels
						// that.
						mArticleImageIV.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// a second tap before the delayed open runs cancels it
								if(mDoubleTab == true ) {
									mDoubleTab = false;
									return;
								}

								// Marked before the refresh check, so a tap during a refresh still
								// counts as the first of a pair.
								mDoubleTab = true;
								if (mFragRefreshing == true)
									return;
								mOpenArticleServerPath = ar.imgServerPath;
								mOpenArticleSerial = ar.serial;

								// The path and serial are copied to fields because the handler
								// runs after this listener returns and reads them there.
								new Handler().postDelayed((new openArticleVewhandler()), 500);
							}

						});
					}

					// Articles without text are fetched by serial; the reply fills the article and
					// views asynchronously, possibly after mFragRefreshing has been reset.
					if (ar.contents.isEmpty() == true) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("smid", MyApplication.mID);
						params.put("serial", ar.serial);
						params.put("content_coordinates","false");

						Call<ResponseBody> api = SMAPI.getSMRetrofitInstance().create(SMInterface.class).getArticleSpaceData(params);
						api.enqueue(new Callback<ResponseBody>() {
							@Override
							public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
								try {
									if (response.isSuccessful()) {
										String body = response.body().string();
										JSONArray jsonarray = new JSONArray(body);
										// Each entry in the reply overwrites the same article, so
										// if several come back the last one wins.
										for(int j=0;j<jsonarray.length();j++) {
											JSONObject ject = jsonarray.getJSONObject(j);
											if( ject != null ) {
												ar.contents = ject.getString("sp_content");
												ar.pageCode = ject.getString("pageSerial");
												ar.title = ject.getString("title");
												ar.imgServerPath  = "https://paper-archive.example/nsearch/paperDown?filepath=" + ar.serial
														+"&userid="+((ArticleListSwipeActivity) getActivity()).mID
														+"&au=1";
												ar.imgServerPath = MyApplication.checkHttpsConnection(ar.imgServerPath);// HTTPS 변환

												mTitleTV.setText(ar.title);
												mContentsWV.loadDataWithBaseURL(null, ar.contents, "text/html", "UTF-8", null);
												// Characters 8 to 11 of the serial are looked up in
												// mCodeNameMap; a hit is inserted before the page
												// part. Example: "abcdefghijklmno" with "ijkl"
												// mapped to "X" gives "abcd-ef-gh X MNO면".
												String codename = ((ArticleListSwipeActivity)getActivity()).mApp.mCodeNameMap.get(ar.serial.substring(8, 12));
												String vertial;
												if(codename == null )
													vertial = ar.serial.substring(0, 4)+"-"+ar.serial.substring(4,6)+"-"+ar.serial.substring(6,8)+" "+ar.serial.substring(12,15).toUpperCase()+"면";
												else
													vertial = ar.serial.substring(0, 4)+"-"+ar.serial.substring(4,6)+"-"+ar.serial.substring(6,8)+" "+codename+" "+ar.serial.substring(12,15).toUpperCase()+"면";

												tvArticleInfo.setText(vertial);
											}
										}
									}
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(Call<ResponseBody> call, Throwable t) {
								// 통신 오류
								Log.d("ERROR", "통신 에러 : " + call.toString());
							}
						});
					}
					else {
						// Article text already present is shown at once as HTML with UTF-8
						// encoding.
						mContentsWV.loadDataWithBaseURL(null, ar.contents, "text/html", "UTF-8", null);
						String codename = ((ArticleListSwipeActivity)getActivity()).mApp.mCodeNameMap.get(ar.serial.substring(8, 12));
						if(codename == null )
							vertial = ar.serial.substring(0, 4)+"-"+ar.serial.substring(4,6)+"-"+ar.serial.substring(6,8)+" "+ar.serial.substring(12,15).toUpperCase()+"면";
						else
							vertial = ar.serial.substring(0, 4)+"-"+ar.serial.substring(4,6)+"-"+ar.serial.substring(6,8)+" "+codename+" "+ar.serial.substring(12,15).toUpperCase()+"면";

						tvArticleInfo.setText(vertial);
					}

					((ArticleSwipeListViewAdapter) mList.getAdapter()).mSelectedIndex = i;
					((ArticleSwipeListViewAdapter) mList.getAdapter()).notifyDataSetChanged();

					if (showdetail) { // 목록보기 상태에서 기사 상세보기 상태로 전환
						// The delay lets the list selection update before the list is hidden.
						new Handler().postDelayed((new HideListHandler()), 500);
					}
				}
			}

			// Cleared only after the whole loop, so every article's path has been converted before
			// another call can start.
			mFragRefreshing = false;
		}

		/**
		 * Returns what the detail scroll view reports about being scrolled to its bottom.
		 */
		public boolean CheckScrollBottom() {
			if(mDetailView.checkIsBottom() )
				return true;
			else
				return false;
		}

		private String mOpenArticleServerPath = "";
		private String mOpenArticleSerial = "";

		/**
		 * Opens the full article viewer for the image tapped 500 ms earlier, unless a second tap
		 * has cleared mDoubleTab in the meantime.
		 */
		class openArticleVewhandler implements Runnable	{
			public void run() {
				if(mDoubleTab == false)
					return;

				Intent intent = new Intent(mContext, ArticleViewActivity.class);
				Bundle extras = new Bundle();
				extras.putString("ImagePath", mOpenArticleServerPath);
				extras.putString("MemberNum", ((ArticleListSwipeActivity) getActivity()).mMemberNum);
				extras.putString("ID", ((ArticleListSwipeActivity) getActivity()).mID);
				extras.putString("Serial", mOpenArticleSerial);
				intent.putExtras(extras);
				// CLEAR_TOP brings an existing viewer to the front, closing activities above it,
				// instead of stacking another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				mDoubleTab = false;
			}
		}

		/**
		 * Switches the fragment to its detail view; changeCurrentArticle posts it 500 ms after
		 * selecting an article.
		 */
		class HideListHandler implements Runnable {
			public void run() {
				ListShowHide(false);
			}
		}
	}
}
