/*
 * Shows one newspaper edition as a stack of page images that the user turns by dragging
 * vertically, like folding paper over a middle crease. MakeList parses the page-list JSON into
 * sorted NewsPage objects and spinner labels. MakePages then draws the current page, loads its
 * article polygons and fetches data for the two neighbouring pages. settingImageToImageView
 * records the ratio between image and screen pixels, and setArticleRegion uses it to turn those
 * polygons into tap regions. dispatchTouchEvent animates the margins of an overlay that shows
 * half-page snapshots from GetBitmap, then commits or reverts mCurPage. The shared flag
 * mRefreshing blocks every touch while a load or animation is in progress.
 */
package com.rennemex.sm3_mobile;

import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;
import com.rennemex.sm3_mobile.api.SolrAPI;
import com.rennemex.sm3_mobile.api.SolrInterface;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaperFlippingPageActivity extends Activity {

	/**
	 * Raw JSON array of the edition's pages. It comes from the launching intent and is replaced by
	 * SetDate when another date loads successfully. finish hands it back to the caller when
	 * mModeChange is set.
	 */
	String mPageJSONData;
	/**
	 * Spinner labels, filled by MakeList after sorting so that label i always describes
	 * mPageList.get(i).
	 */
	ArrayList<String> arPages;

	TextView mDateTV;

	// 진행 상태 표시
	RelativeLayout mLayoutProgress;
	/**
	 * MakePages shows mBarTop while flipping back, mBarBottom while flipping forward, and
	 * mBarCenter otherwise, so the spinner appears over the half of the screen that is changing.
	 */
	ProgressBar mBarCenter;
	ProgressBar mBarTop;
	ProgressBar mBarBottom;

	// 폐이지가 그려지는 layout
	LinearLayout mLayoutBackground;
	LinearLayout mLayoutFlipBack;
	/**
	 * Holds mFlipOnView, the moving half-sheet of a flip. It is brought to the front on every move
	 * so it stays above the page and shadow layers.
	 */
	LinearLayout mLayoutFlipOn;
	LinearLayout mLayoutPage;
	/**
	 * Hosts mRegionView, which draws the article outlines over the page. Setting its mCurPath to
	 * -1 removes any highlight.
	 */
	LinearLayout mLayoutRegion;
	LinearLayout mLayoutShadow;
	RegionDrawView mRegionView;

	/**
	 * Half-page snapshots made by GetBitmap, one top and bottom pair each for the previous,
	 * current and next page. Null means the pair is not captured yet. All six are cleared when a
	 * flip ends, so the next flip takes fresh images.
	 */
	Drawable mDrawablePrevTop=null;
	Drawable mDrawablePrevBottom=null;
	Drawable mDrawableCurTop=null;
	Drawable mDrawableCurBottom=null;
	Drawable mDrawableNextTop=null;
	Drawable mDrawableNextBottom=null;

	SearchView mSearchView=null;

	/**
	 * Half the height of the flip container, computed lazily by ChangeFlipViewMargin. The two
	 * margins place mFlipOnView inside the container and each stays between 0 and mHalfHeight. A
	 * top margin of mHalfHeight with a bottom margin of 0 covers the lower half; the reverse
	 * covers the upper half.
	 */
	int mHalfHeight;
	int mTopMargin;
	int mBottomMargin;
	/**
	 * Y of the last processed and the current move event. Their difference drives the margins
	 * while a drag is in progress.
	 */
	float mOldPoint;
	float mNewPoint;
	/**
	 * Index into mPageList of the page on screen. A drag changes it when the drag starts, and a
	 * cancelled flip changes it back when the animation ends.
	 */
	int mCurPage;
	int mOldPage;
	int mPageCount = 3;
	/**
	 * mGoNext is set by an upward drag (towards the following page) and mGoPrev by a downward
	 * drag. Each is set only while both are false, so one drag never sets both.
	 */
	boolean mGoNext;
	boolean mGoPrev;
	/**
	 * 1 while the flip view shows a top half and 2 while it shows a bottom half. The background is
	 * swapped only when this value changes. ACTION_UP resets it to 0.
	 */
	int mFilpViewPosition;
	/**
	 * True when a drag started at the first or last page. The back panel is then shown instead of
	 * another page, and the end-of-animation code does not change mCurPage.
	 */
	boolean mShowback;
	/**
	 * mRefresh is armed by pulling down far enough on the first page and makes the release reload
	 * the list. mRefreshing is the busy flag: while it is true, dispatchTouchEvent drops every
	 * event and the view touch listeners return false.
	 */
	boolean mRefresh;
	boolean mRefreshing;

	// 날짜보기
	String mDate;
	/**
	 * mDate holds the shown date as yyyyMMdd. mOldDate keeps the previous value so SetDate can
	 * restore it when the server has no edition or the request fails.
	 */
	String mOldDate;
	String mID;
	/**
	 * Characters 8 to 11 of the first page serial. SetDate sends it as the media code of the date
	 * request.
	 */
	String mPaperCode;
	String mPaperName;
	String mPageName;
	String mMemberNum = "";
	private String mFolderID = "";
	private String mGroupID = "";

	// 터치
	float mClickX;
	/**
	 * Position of the last ACTION_DOWN on the page image. A release within 5 px of it on both axes
	 * counts as a tap on an article.
	 */
	float mClickY;
	/**
	 * Set by ACTION_DOWN and cleared by ACTION_UP, so move and up events without a preceding down
	 * are ignored.
	 */
	boolean bTouchDown;

	// 기사영역
	Vector<NewsPage> mPageList;
	/**
	 * Source-bitmap pixels per screen pixel, scaled by a fixed factor, set in
	 * settingImageToImageView. Zero means the current page's image has not been placed yet, and
	 * the region-building code waits for a non-zero value. arrayRegions and arrayPaths are
	 * index-aligned with the current page's articleList.
	 */
	private float fImageRatioX;
	private float fImageRatioY;
	private ArrayList<Region> arrayRegions;
	private ArrayList<Path> arrayPaths;

	/**
	 * Assigned in onCreateOptionsMenu and null until the menu exists, which is why every use
	 * checks for null first.
	 */
	public MenuItem mSearchItem=null;
	public MenuItem mSpinItem=null;

	// 날짜보기 dialog
	private DatePickerDialog datePickerDialog = null;
	/**
	 * Becomes 1 when the date dialog is dismissed or cancelled, so an onDateSet call arriving
	 * after that is ignored. It is reset to 0 each time the dialog is shown.
	 */
	private int nDateDlgSetCheck = 0;
	/**
	 * Only read in finish. When true, the result also carries the page data so the caller can
	 * reopen it.
	 */
	boolean mModeChange;

	/**
	 * Next page index for the background preview-image prefetch chain. -1 stops the chain.
	 */
	int mDownIndex = -1;

	MyApplication mApp;

	// 로그인 확인
	String mLastLoginCheckDate = "";
	int mSignCheckCount;

	/**
	 * aq serves the on-screen loads. aq_back is used only by imageDownHandler for prefetching.
	 */
	private AQuery aq;
	private AQuery aq_back;

	/**
	 * The shadow views darken the half of the page that the moving sheet is about to cover.
	 */
	TextView mShadowTop;
	TextView mShadowBottom;
	TextView mFlipBackTopView;
	TextView mFlipBackBottomView;
	TextView mBackRefresh;
	TextView mBackLast;
	TextView mFlipOnView;

	/**
	 * Request codes used to tell results apart in onActivityResult.
	 */
	static final int REQUEST_CODE_1 = 8001;
	static final int REQUEST_CODE_SEARCH = 8002;
	static final int REQUEST_CODE_CONFIG = 8003;
	static final int REQUEST_CODE_MAKE_ARTICLE = 8004;
	static final int REQUEST_CODE_VIEW_INFO = 8005;
	static final int REQUEST_CODE_BIDINFO = 8006;
	static final int REQUEST_CODE_GAPAN_SEARCH = 8007;
	static final int REQUEST_CODE_GK00_LOGIN = 8008;
	static final int REQUEST_CODE_2 = 8009;
	static final int REQUEST_CODE_PAYMENT = 8010;
	static final int REQUEST_CODE_ALL_LIST = 8011;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Layout and views are set up in the order later calls need them. Both MakeList and
		// MakePages touch the progress views, page layout and region view, so those must be found
		// first.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_flipping_page);

		mApp = (MyApplication)getApplication();

		// grab the extras bundle
		Bundle extras = getIntent().getExtras();

		// Without extras there is no page data to show. finish() still runs the override below, so
		// the caller receives RESULT_OK with empty extras.
		if (extras == null) {
			this.finish();
			return;
		}

		aq = new AQuery(this);
		aq_back = new AQuery(this);


		// Page data, paper name, user ID, member number, group and folder all come from the
		// launching intent. Any of them may be null if the caller left it out.
		mPageJSONData = extras.getString("PageJSONData");
		this.mPaperName = extras.getString("PaperName");
		this.mID = extras.getString("ID");
		this.mMemberNum = extras.getString("MemberNum");
		this.mGroupID = extras.getString("GroupID");
		this.mFolderID = extras.getString("FolderID");
		// Placeholder page name; it is not changed anywhere in the code shown here.
		mPageName = "-";

		RelativeLayout llRrelativeLayout02 = 	(RelativeLayout) findViewById(R.id.notification);

		ImageView img = (ImageView) findViewById(R.id.imageViewNotification);
		ActionBar bar = this.getActionBar();
        bar.setIcon(R.drawable.ic_actionbar);

        this.mLayoutProgress = (RelativeLayout)findViewById(R.id.progress_wait_page);
		this.mBarCenter = (ProgressBar)findViewById(R.id.progressBarArticleSelect);
		this.mBarTop = (ProgressBar)findViewById(R.id.progressBarArticleSelectTop);
		this.mBarBottom = (ProgressBar)findViewById(R.id.progressBarArticleSelectBottom);

		mDateTV = (TextView)findViewById(R.id.tvDate);

		mLayoutPage = (LinearLayout)findViewById(R.id.newspage);
		// The drawing cache must be on for GetBitmap to snapshot the page when a drag starts.
		mLayoutPage.setDrawingCacheEnabled(true);
		mLayoutPage.setBackgroundColor(Color.GRAY);

		mLayoutRegion = (LinearLayout)findViewById(R.id.region_draw_ll);

		LayoutParams imagelp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		// The region view fills its layout so that polygon coordinates computed in
		// setArticleRegion line up with the page image underneath.
		mRegionView = new RegionDrawView(mLayoutRegion.getContext());
		mRegionView.setLayoutParams(imagelp);
		mLayoutRegion.addView(mRegionView);

		// Both lists are created before MakeList, which clears and refills them in place.
		mPageList = new Vector<NewsPage>();
		arPages = new ArrayList<String>();

		bar.show();
        bar.setTitle("");

        // make pagespinner adapter
        MakeList();
        // MakeList must run before MakePages, and before the date derivation below, because both
        // read mPageList. mCurPage starts at 0, so the first page is drawn.
        MakePages(true);

        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // The spinner lists arPages under the paper name. Selecting an item jumps to that page.
        // Calls to setSelectedNavigationItem from code also reach this listener, and the mCurPage
        // check stops those from rebuilding the page a second time.
        bar.setListNavigationCallbacks(new PageSpinnerAdapter(this,R.layout.spinner_selected_item, arPages, mPaperName), new ActionBar.OnNavigationListener()
        {
			@Override
			public boolean onNavigationItemSelected(int itemPosition, long itemId) {
				if (mCurPage != itemPosition) {
					mCurPage = itemPosition;
					getActionBar().setSelectedNavigationItem(mCurPage);
					MakePages(true);
				}
				return false;
			}
        });

		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		// Takes the date and paper code from the first page serial: characters 0 to 7 are read as
		// yyyyMMdd and 8 to 11 as the paper code. This needs at least 12 characters, which is what
		// the length check guarantees.
		if (!mPageList.isEmpty() && !mPageList.get(0).pageSerial.isEmpty() &&  mPageList.get(0).pageSerial.length() > 11) {
			mDate = mPageList.get(0).pageSerial.substring(0, 8);
			mPaperCode = mPageList.get(0).pageSerial.substring(8, 12);
		}
		else {
			// With no usable serial, falls back to today's date in yyyyMMdd form and an empty
			// paper code.
			SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
			mDate = fm.format(date);
			mPaperCode = "";
		}
		Calendar calendar2 = Calendar.getInstance();
		// Calendar months are zero-based, hence the -1. The label then shows the date in Korean
		// form with the weekday.
		calendar2.set(Integer.valueOf(mDate.substring(0, 4)), Integer.valueOf(mDate.substring(4, 6))-1, Integer.valueOf(mDate.substring(6, 8)));
		Date date2 = calendar2.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 M월 d일 (E)", Locale.KOREA);
		String strDate = sdf.format(date2);
		mDateTV.setText(strDate);

		mLayoutBackground = (LinearLayout)findViewById(R.id.page_background);
		mLayoutBackground.setBackgroundColor(Color.BLACK);

	  	mBackRefresh = (TextView)findViewById(R.id.page_back_refresh);
	  	mBackLast = (TextView)findViewById(R.id.page_back_last);
		mLayoutFlipBack = (LinearLayout)findViewById(R.id.page_flip_back);
		mFlipBackTopView = (TextView)findViewById(R.id.page_flip_back_top);
		// Each flip view takes in all touches it receives unless a load is running, so they never
		// reach views beneath them.
		mFlipBackTopView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View argView, MotionEvent event) {
				if (mRefreshing) 
					return false;
				return true;
			}
		});
		mFlipBackBottomView = (TextView)findViewById(R.id.page_flip_back_bottom);
		mFlipBackBottomView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View argView, MotionEvent event) {
				if (mRefreshing) 
					return false;
				return true;
			}
		});

		mLayoutFlipOn = (LinearLayout)findViewById(R.id.page_flip_on);
		mFlipOnView = (TextView)findViewById(R.id.page_flip_view_on);
		mFlipOnView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View argView, MotionEvent event) {
				if (mRefreshing) 
					return false;
				return true;
			}
		});
		mLayoutShadow = (LinearLayout)findViewById(R.id.shadow_ll);
		mShadowTop = (TextView)findViewById(R.id.shadow_top);
		mShadowBottom = (TextView)findViewById(R.id.shadow_bottom);
		// Alpha 100 of 255 gives a translucent black over the half that is about to be covered.
		mShadowTop.setBackgroundColor(Color.argb(100, 0, 0, 0));
		mShadowBottom.setBackgroundColor(Color.argb(100, 0, 0, 0));

		ActionBar actionbar = this.getActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);

		Button closeBtn = (Button)this.findViewById(R.id.notification_close);
		// The close button for the notice panel stores whether to show the notice again today (the
		// inverse of the checkbox) and today's yyyyMMdd in the "option" preferences, then hides
		// the panel.
		closeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{				
				Calendar calendar = Calendar.getInstance();
				Date date = calendar.getTime();
		        String strDate = (new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(date));
		        
		        CheckBox checkbox = (CheckBox)findViewById(R.id.checkBox_not_appear_1day);
		        SharedPreferences option = getSharedPreferences("option", 0);
		        SharedPreferences.Editor editor = option.edit();
		        editor.putBoolean("ShowNotificationToday", (!checkbox.isChecked()));
		        editor.putString("NotificationToday", strDate);
		        editor.commit();
				
				llRrelativeLayout02.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		// When checkNetworkStatus returns 0, a dialog that cannot be cancelled is shown. Its only
		// button moves the task to the back, finishes, and kills the process. super.onResume still
		// runs in both cases.
		if ( mApp.checkNetworkStatus() == 0 ) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this)
					.setTitle("네트워크 연결 오류")
					.setMessage("네트워크에 연결되어 있지 않습니다. 확인 후 다시 실행해주세요")
					.setCancelable(false)
					.setNeutralButton("확인", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											moveTaskToBack(true);
											finish();
											android.os.Process.killProcess(android.os.Process.myPid());
										}
									});
			dialog.show();
		}

		super.onResume();
	}

	public void onStart() { 
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

	public void finish() {
		// Every exit from this screen reports RESULT_OK. Page data is added only in mode-change
		// cases. The slide-out animation is set after super.finish so it applies to this close.
		Intent resultIntent	= new Intent();
		Bundle extras = new Bundle();
		if ( mModeChange ) {
			extras.putBoolean("PageModeChange", mModeChange);
			extras.putString("PageJSONData", mPageJSONData);
			extras.putString("PaperName", mPaperName);
		}
		resultIntent.putExtras(extras);
		setResult(RESULT_OK, resultIntent);
		super.finish();

		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch( requestCode ) {
		// Result from the full article list: jumps to the page whose serial matches
		// OpenPageSerial. If no page matches, the current page stays as it is.
		case REQUEST_CODE_ALL_LIST:
			if( resultCode != RESULT_OK ) return;
			else {
				String serial = data.getExtras().getString("OpenPageSerial");
				for (int i=0;i<mPageList.size();i++) {
					NewsPage np = mPageList.get(i);
					if ( np == null ) continue;
					if ( np.pageSerial.equals(serial) && np != null ) {
						mCurPage = i;
						getActionBar().setSelectedNavigationItem(mCurPage);
						MakePages(true);
						return;
					}
				}
			}
			break;

		case REQUEST_CODE_1:
			if( resultCode != RESULT_OK ) return;
			else {
				// Result from ArticleListActivity. A LogOut flag sends the user to the login
				// screen and closes this one. Otherwise the page it returns becomes current if it
				// differs from mCurPage.
				boolean bLogOut = data.getExtras().getBoolean("LogOut");

				if( bLogOut ) {
					Intent intent = new Intent(PaperFlippingPageActivity.this, LoginActivity.class);
					Bundle extras = new Bundle();
					intent.putExtras(extras);
					startActivity( intent );

					this.finish();
				}
				else {
					int nCurPage = data.getExtras().getInt("CurPage");
					if ( nCurPage != mCurPage ) {
						mCurPage = nCurPage;
						getActionBar().setSelectedNavigationItem(mCurPage);
						MakePages(true);
					}
				}
			}
			break;

		case REQUEST_CODE_CONFIG:
			if( resultCode != RESULT_OK ) return;
			else {
		        SharedPreferences option = getSharedPreferences("setting", 0);
				boolean bLogOut = option.getBoolean("LOGOUT", false);
			}
			break;
		}
	}

	@Override
    public void onBackPressed() {
		super.onBackPressed();
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Menu rebuild the options menu, which runs onCreateOptionsMenu again and resets
		// the search view.
		if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU)) {
			invalidateOptionsMenu();
		}
        return super.onKeyDown(keyCode, event);
    }

	/**
	 * Handles a date chosen in the picker. After a dismissal or cancel it does nothing. Otherwise
	 * it loads the chosen date only when it differs from mDate.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener
			 = new DatePickerDialog.OnDateSetListener()
	{
	@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
			if (nDateDlgSetCheck == 1)
				return;

			final Time time = new Time();
			// Time.set takes the day, then the zero-based month, then the year. Time.toString
			// starts with yyyyMMdd, so its first 8 characters match the format of mDate.
			time.set(dayOfMonth, monthOfYear, year);
			String strDate = time.toString().substring(0,8);
			
			// The old date is kept so SetDate's callbacks can roll back. The spinner is reset to
			// the first page.
			if(!strDate.equals(mDate)) {
				mOldDate = mDate;
				mDate = strDate;

				SetDate();
				getActionBar().setSelectedNavigationItem(0);
			}
		}
	};
	/**
	 * Orders pages by their sequence string using locale collation, not numeric order. Unpadded
	 * values therefore sort as text, for example "10" before "2".
	 */
	private static final Comparator<NewsPage> pageComparator = new Comparator<NewsPage>() {
		private final Collator collator = Collator.getInstance();
		@Override
		public int compare(NewsPage lhs, NewsPage rhs) {
			return collator.compare(lhs.sequence, rhs.sequence);
		}
	};
	/**
	 * Fling thresholds in pixels and pixels per second, used only by the gesture listener below.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Logs each gesture callback under the tag "TEST" and returns true so the detector treats the
	 * event as handled.
	 */
	GestureDetector.SimpleOnGestureListener swipeGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			Log.w("TEST", "onDown = " + e.toString());
			return true;
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.w("TEST", "onSingleTapUp = " + e.toString());
			return true;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.w("TEST", "onSingleTapConfirmed = " + e.toString());
			return true;
		}
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Log.w("TEST", "onDoubleTap = " + e.toString());
			return true;
		}
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			Log.w("TEST", "onDoubleTapEvent = " + e.toString());
			return true;
		}
		@Override
		public void onLongPress(MotionEvent e) {
			Log.w("TEST", "onLongPress = " + e.toString());
		}
		@Override
		public void onShowPress(MotionEvent e) {
			Log.w("TEST", "onShowPress = " + e.toString());
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Log.w("TEST", "onScroll / e1 = " + e1.toString());
			Log.w("TEST", "onScroll / e2 = " + e2.toString());
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// A fling that strays more than SWIPE_MAX_OFF_PATH pixels vertically is rejected
			// before the direction tests run.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// 스와이프 방향은 판별만 하고 별도 동작은 없음
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
			}
			return true;
		}
	};

	/**
	 * Fetches the page list for mDate from the server and rebuilds the screen from it. When
	 * offline it returns before showing any progress.
	 */
	private void SetDate() {
		if ( mApp.checkNetworkStatus() == 0 ) {
			return;
		}

		mBarCenter.setVisibility(View.VISIBLE);
		mBarTop.setVisibility(View.INVISIBLE);
		mBarBottom.setVisibility(View.INVISIBLE);
		mLayoutProgress.setVisibility(View.VISIBLE);

		// 날짜보기를 하면서 mPageList를 불러옴
		Calendar calendar = Calendar.getInstance();
		// The display label is computed before the request so both callbacks can use it, either
		// for the date view or for the "no edition" toast.
		calendar.set(Integer.valueOf(mDate.substring(0, 4)), Integer.valueOf(mDate.substring(4, 6))-1, Integer.valueOf(mDate.substring(6, 8)));
		Date date2 = calendar.getTime();
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy년 M월 d일 (E)", Locale.KOREA);
		final String strDate = sdf1.format(date2);

		// 기기의 Server Address를 얻어옴
		String addr = MyApplication.getServerAddr();

		// 요청 파라미터 만들기
		Map<String, Object> params = new HashMap<>();
		// The request sends the user ID held by MyApplication, the yyyyMMdd date, and the paper
		// code taken from the first page serial.
		params.put("smid", MyApplication.mID);
		params.put("date", mDate);
		params.put("media", mPaperCode);

		SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
		Call<ResponseBody> call = smInterface.getPageList(params);
		// Retrofit on Android delivers these callbacks on the main thread, so views are updated
		// directly inside them.
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					try {
						String ack = null;
						ack = response.body().string();
						// A body longer than 10 characters is treated as a real page list.
						// Anything shorter, such as "[]" with length 2, means no edition: the old
						// date comes back and a toast says the paper was not published that day.
						if( ack.length() > 10 ) {
							mPageJSONData = ack;

							mRefresh = false;
							mRefreshing = false;

							mLayoutProgress.setVisibility(View.GONE);

							// A new edition always opens at its first page. MakeList runs before
							// the spinner selection and MakePages so both see the new list.
							mCurPage = 0;
							MakeList();
							getActionBar().setSelectedNavigationItem(mCurPage);
							MakePages(true);
							mDateTV.setText(strDate);
						} else {
							// Restores the previous date so the next date change compares against
							// what is actually on screen.
							mDate = mOldDate;

							mLayoutProgress.setVisibility(View.GONE);

							String strMessage = strDate+"에는 매체가 발행되지 않았습니다.";
							Toast.makeText(PaperFlippingPageActivity.this, strMessage, Toast.LENGTH_SHORT).show();
							mRefreshing = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// On an unsuccessful HTTP status, or below on a network failure, only the date
					// is restored and the spinner hidden. The current pages stay on screen.
					mDate = mOldDate;
					mLayoutProgress.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("ERROR", "통신 에러 : " + call.toString());
				mDate = mOldDate;
				mLayoutProgress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Rebuilds mPageList and arPages from mPageJSONData and returns the page count. If the JSON
	 * fails to parse, the pages read before the error are kept and counted. It also starts the
	 * preview prefetch chain, and it leaves mRefreshing false when it returns.
	 */
	public int MakeList() {
		// Set to -1 first so any prefetch chain still running stops at its next step, rather than
		// indexing the list while it is being cleared.
		mDownIndex = -1;
		mBarCenter.setVisibility(View.VISIBLE);
		mBarTop.setVisibility(View.INVISIBLE);
		mBarBottom.setVisibility(View.INVISIBLE);
		mLayoutProgress.setVisibility(View.VISIBLE);
		mRefreshing = true;

		mPageList.clear();
		arPages.clear();
		JSONArray jAr = null;
		try {
			jAr = new JSONArray(mPageJSONData);

			// 양면 페이지의 앞 페이지 정보
			String cover_serial = "";
			// Pairing state for two-page spreads. A page flagged BothPage 1 is remembered here so
			// the next page can be linked to it.
			int make_cover_wrapper = 0;

			try {
				for(int i = 0; i < jAr.length(); i++) {
					JSONObject jPage = jAr.getJSONObject(i);
					final NewsPage np = new NewsPage(this);

					np.paperName = this.mPaperName;
					np.pageSerial = jPage.getString("serial");
					np.pageName = jPage.getString("name");
					np.sequence = jPage.getString("sequence");
					np.sectionName = jPage.getString("sectionName");

					// Preview and original image URLs are built from the page serial and the user
					// ID.
					np.imagepath_pre = "https://paperimage.example/nsearch/paperDown?filepath=" + np.pageSerial + "p70&userid=" +  mID;
					np.imagepath_org = "https://paperimage.example/nsearch/paperDown?filepath=" + np.pageSerial + "org&userid=" +  mID;

					// BothPage 1 marks the left half of a spread. The next page not flagged 1
					// becomes mode 2: it uses the left page's preview image and records that
					// page's serial. For example, flags 0,1,0,0 give modes 0,1,2,0. Pairing
					// follows JSON order, before sorting.
					int cover = Integer.valueOf(jPage.getString("BothPage"));
					if (cover == 1) {
						cover_serial = np.pageSerial;
						make_cover_wrapper = 1;
					} else {
						if (make_cover_wrapper == 1) {
							cover = 2;
							np.imagepath_pre = "https://paperimage.example/nsearch/paperDown?filepath=" + cover_serial + "p70&userid=" +  mID;
							np.prevPageSerial = cover_serial;
							cover_serial = "";
							make_cover_wrapper = 0;
						}
					}
					// Mode 0 is a single page, 1 the left half of a spread and 2 the right half.
					// settingImageToImageView crops the image by this value.
					np.nTongpanMode = cover;

					mPageList.add(np);

					// 0번째 페이지만 바로 기사 영역을 받고 나머지는 NewsPage thread로 받음
					if( i == 0 ) {
						// Only the first page's article areas are requested here. Every other page
						// starts its own NewsPage thread.
						final String addr = MyApplication.getServerAddr() + "article_space_data.php";

						// request parameters
						Map<String, Object> params = new HashMap<String,Object>();
						params.put("page_serial", np.pageSerial);
						params.put("content_coordinates", "true");

						// unique ID
						String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

				        aq.ajax(addr, params, String.class, new AjaxCallback<String>() {
							@Override
							public void callback(String url, String json, AjaxStatus status) {
								// On HTTP 200 the raw JSON is kept in articleData, which is later
								// passed to ArticleListActivity. It is then parsed into Article
								// objects whose coordinates are objects holding x and y as
								// strings.
								if( status.getCode() == 200 ) {
									// Old ArticleList
									np.articleData = json;

									try {
										JSONArray jsonArraySerialId = new JSONArray(json);
										for( int i=0;i<jsonArraySerialId.length();i++ ) {
											JSONObject jsonObjSerialId = jsonArraySerialId.getJSONObject(i);
											if(jsonObjSerialId == null) {
												continue;
											}
											Article article = new Article();
											article.contents = jsonObjSerialId.getString("sp_content");
											article.serial = jsonObjSerialId.getString("serial");
											article.pageCode = jsonObjSerialId.getString("pageSerial");
											article.title = jsonObjSerialId.getString("title");

											JSONArray jsonArrayCoord = jsonObjSerialId.getJSONArray("coordinates");
											Point pt;
											List<Point> tmpList = new ArrayList<Point>();
											for( int j=0;j<jsonArrayCoord.length();j++ ) {
												JSONObject jcoord = jsonArrayCoord.getJSONObject(j);
												pt = new Point(Integer.parseInt(jcoord.getString("x")), Integer.parseInt(jcoord.getString("y")));
												tmpList.add(pt);
											}
											article.ptCoordinate.addAll(tmpList);

											np.articleList.add(article);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
					}
					else {
						// article가 한개도 없는 페이지에서는 thread를 시작하지 않음
						int nLenArticleData = np.articleData.length();
						// A thread is started only when no article data is present yet (fewer than
						// 4 characters) and the page's thread is not already running. Daemon
						// threads do not keep the JVM alive.
						if (nLenArticleData < 4 && !np.bRunning) {
							np.setDaemon(true);
							np.start();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Sorting happens after spread pairing and before label building, so label and page
		// indices match.
		Collections.sort(mPageList, pageComparator);

		// The section name is added only to the first page of each run of the same section, and
		// names containing "(누락)" keep no suffix. For example, sections A, A, B with names 1, 2, 3
		// give "1(A)", "2", "3(B)".
		String beforeSection = "";
		for (NewsPage np : mPageList) {
			String name = "";
			if (np.sectionName.equals(beforeSection)) {
				name = np.pageName;
			} else {
				String p1 = "(누락)";
				if (np.pageName.contains(p1)) {
					name = np.pageName;
				} else {
					name = np.pageName + "(" + np.sectionName + ")";
				}
			}
			arPages.add(name);

			beforeSection = np.sectionName;
		}

		mRefresh = false;
		mRefreshing = false;

		mLayoutProgress.setVisibility(View.GONE);

		mDownIndex = 0;
		// Starts the prefetch chain at page 0 after 10 ms, once this call has returned.
		new Handler().postDelayed(new imageDownHandler(), 10);

		return mPageList.size();
	}

	private int getStatusBarHeight() {
		int result = 0;
		// Looks up the platform status bar height resource by name. It returns 0 if the resource
		// is absent, and callers then fall back to 25 dp.
		int resourceId = getResources().getIdentifier("status_bar_height",   "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Draws the page at mCurPage and prepares data for the pages on either side; it returns false
	 * on every path. The visible progress bar follows the flip direction. With refresh true, the
	 * spinner shows and mRefreshing is set until the end of this call, but the image loads
	 * complete later in their callbacks.
	 */
	public boolean MakePages(boolean refresh) {
		// Current Page
		if( mGoPrev ) {
			mBarCenter.setVisibility(View.INVISIBLE);
			mBarTop.setVisibility(View.VISIBLE);
			mBarBottom.setVisibility(View.INVISIBLE);
		} else if( mGoNext ) {
			mBarCenter.setVisibility(View.INVISIBLE);
			mBarTop.setVisibility(View.INVISIBLE);
			mBarBottom.setVisibility(View.VISIBLE);
		} else {
			mBarCenter.setVisibility(View.VISIBLE);
			mBarTop.setVisibility(View.INVISIBLE);
			mBarBottom.setVisibility(View.INVISIBLE);
		}

		if( refresh ) {
			mLayoutProgress.setVisibility(View.VISIBLE);
			mRefreshing = true;
		}

		for(int i = 0; i < mPageList.size(); i++) {
			if( i == mCurPage ) {
				final NewsPage np = mPageList.get(i);
				if (np == null) continue;

				NewsPage np2 = null;
				// A right-half page also needs its left partner at i-1, whose serial is used when
				// requesting its article data.
				if( np.nTongpanMode == 2 ) {
					np2 = mPageList.get(i-1);
				}
				// The previous page's image view is removed before a new one is added, so the
				// layout holds only one image.
				mLayoutPage.removeAllViewsInLayout();

				LayoutParams imagelp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				final ImageView image_area = new ImageView(mLayoutPage.getContext());
				image_area.setLayoutParams(imagelp);
				image_area.setScaleType(ImageView.ScaleType.FIT_XY);
				mLayoutPage.addView(image_area);

				// 기사 페이지가 변경되는 시점에 hilight가 나타나지 않도록 0값으로 초기화
				fImageRatioX = 0;
				fImageRatioY = 0;
				mRegionView.mCurPath = -1;
				mRegionView.invalidate();
				// 영역을 초기화함
				if(arrayRegions == null) {
					arrayRegions = new ArrayList<Region>();
				} else {
					arrayRegions.clear();
				}
				if(arrayPaths == null) {
					arrayPaths = new ArrayList<Path>();
				} else {
					arrayPaths.clear();
				}

				// 현재 background thread가 돌고 있으면 중단함
				if (np.getState() != Thread.State.NEW && np.getState() != Thread.State.TERMINATED) {
					np.interrupt();
				}

				// 페이지서버에 있는 articles list를 받아옴
				final NewsPage np3 = mPageList.get(i);
				final Map<String, Object> params = new HashMap<String,Object>();
				// Article data is requested when no article has been parsed yet or the raw data is
				// shorter than 4 characters. Parsed articles are appended to np3.articleList.
				if( np.articleList.size() == 0 || np.articleData.length() < 4 ) {
					final String addr = MyApplication.getServerAddr() + "article_space_data.php";

					if( np.nTongpanMode == 2 ) {
						params.put("page_serial", np2.pageSerial);
					} else {
						params.put("page_serial", np.pageSerial);
					}
					params.put("content_coordinates", "true");

					// Regions are built here only if the image has already been placed (non-zero
					// ratios). Otherwise getWhichArticleTouched builds them on the first tap.
					aq.ajax(addr, params, String.class, new AjaxCallback<String>() {
						@Override
						public void callback(String url, String json, AjaxStatus status) {
							if( status.getCode() == 200 ) {
								// Old ArticleList
								np3.articleData = json;

								try {
									JSONArray jsonArraySerialId = new JSONArray(json);
									for( int i=0;i<jsonArraySerialId.length();i++ ) {
										JSONObject jsonObjSerialId = jsonArraySerialId.getJSONObject(i);
										if(jsonObjSerialId == null) {
											continue;
										}
										Article article = new Article();
										article.contents = jsonObjSerialId.getString("sp_content");
										article.serial = jsonObjSerialId.getString("serial");
										article.pageCode = jsonObjSerialId.getString("pageSerial");
										article.title = jsonObjSerialId.getString("title");

										JSONArray jsonArrayCoord = jsonObjSerialId.getJSONArray("coordinates");
										Point pt;
										List<Point> tmpList = new ArrayList<Point>();
										for( int j=0;j<jsonArrayCoord.length();j++ ) {
											JSONObject jcoord = jsonArrayCoord.getJSONObject(j);
											pt = new Point(Integer.parseInt(jcoord.getString("x")), Integer.parseInt(jcoord.getString("y")));
											tmpList.add(pt);
										}
										article.ptCoordinate.addAll(tmpList);

										np3.articleList.add(article);
									}
									if(fImageRatioX != 0 && fImageRatioY != 0) {
										setArticleRegion();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}

				Bitmap myBmp = null;
				Bitmap fileBmp = null;
				// Pages whose name contains "(누락)" get no image, only a blank gray page.
				if( !np.pageName.contains("(누락)") ) {

					String strThumb = np.imagepath_pre;
					String strOrg = np.imagepath_org;
					// The original image is looked up in the cache only when the preview is not
					// cached, so at most one of the two is non-null and whichever was found is
					// shown.
					Bitmap file_thumb = aq.getCachedImage(strThumb);
					Bitmap file_org = null;
					if(file_thumb == null) {
						file_org = aq.getCachedImage(strOrg);
					}
					if(file_org != null || file_thumb != null) {
						// 캐시에 이미지가 있는 경우
						myBmp = file_thumb;
						fileBmp = file_org;
						if( fileBmp != null ) {
							settingImageToImageView(fileBmp, image_area, i);
						}
						else if( myBmp != null ) {
							settingImageToImageView(myBmp, image_area, i);
						}
						mLayoutProgress.setVisibility(View.GONE);
					}
					else {
						// 축소 이미지를 받고, 실패하면 원본 이미지를 받음
						String url = np.imagepath_pre;
						// Loads the preview with memory cache off and file cache on. Because a
						// custom callback is given, settingImageToImageView places the bitmap. Any
						// non-200 result falls back to downloading the original.
						final int i1 = i;
						((AQuery)aq.id(image_area)).image(url, false, true, 0, 0, new BitmapAjaxCallback() {
							@Override
							public void callback(String url, ImageView image_area, Bitmap pre, AjaxStatus status) {
								if (status.getCode() == 200) {
									settingImageToImageView(pre, image_area, i1);
									mLayoutProgress.setVisibility(View.GONE);
								} else {
									AjaxCallback<Bitmap> cb = new AjaxCallback<Bitmap>() {
										@Override
										public void callback(String url, Bitmap object, AjaxStatus status) {
											if (status.getCode() == 200) {
												settingImageToImageView(object, image_area, i1);
												mLayoutProgress.setVisibility(View.GONE);
											}
										}
									};
									// The original is fetched with the same params map that was
									// built for the article request.
									String url1 = np.imagepath_org;
									aq.ajax(url1, params, Bitmap.class, cb);
								}
							}
						});
					}
				}
				// The page is stored as the view's tag so the touch listener reads it at tap time,
				// not at creation.
				image_area.setTag(np);
				image_area.setOnTouchListener(new View.OnTouchListener() {
					// Handles taps on the page. Touches are refused while loading and taken in
					// without action during a flip. A release within 5 px of the press counts as a
					// tap. Nothing happens while the notice panel is visible.
					public boolean onTouch(View argView, MotionEvent event) {
						if( mRefreshing )
							return false;

						if( mGoNext || mGoPrev ) {
							return true;
						}

						switch( event.getAction() ) {
							case MotionEvent.ACTION_DOWN:
								mClickX = event.getX();
								mClickY = event.getY();
								break;
							case MotionEvent.ACTION_UP:
								if( (Math.abs(mClickX-event.getX()) < 5 ) && (Math.abs(mClickY-event.getY()) < 5) ) {
									RelativeLayout ll = 	(RelativeLayout) findViewById(R.id.notification);
									if(ll.getVisibility() == View.VISIBLE) {
										return true;
									}
									// Coordinates are relative to the image view, which is the
									// same space setArticleRegion uses for the regions.
									int n = getWhichArticleTouched((int)event.getX(), (int)event.getY());
									if( n >= 0 ) {
										mBarCenter.setVisibility(View.VISIBLE);
										mBarTop.setVisibility(View.INVISIBLE);
										mBarBottom.setVisibility(View.INVISIBLE);
										mLayoutProgress.setVisibility(View.VISIBLE);
										if(mSearchItem != null) {
											SearchView searchView = (SearchView) mSearchItem.getActionView();
											String query = "";
											searchView.setQuery(query, false);
											searchView.setIconified(true);
											mSearchItem.collapseActionView();
										}

										// Open corresponding article
										Intent intent	= new Intent(PaperFlippingPageActivity.this, ArticleListActivity.class);
										// Opens ArticleListActivity on the tapped article.
										// ArticleIndex is 1-based, so region 0 is sent as 1. The
										// result comes back under REQUEST_CODE_1.
										Bundle extras = new Bundle();

										NewsPage np = (NewsPage)argView.getTag();
										extras.putString("PageJSONData", mPageJSONData);
										extras.putString("PaperName", mPaperName);
										extras.putString("PageName", np.pageName);
										extras.putString("MemberNum", mMemberNum);
										extras.putInt("CurPage", mCurPage);
										extras.putString("ID", mID);

										// ArticleListActivity에서 ArticleListString 쏴줘야 함
										extras.putString("ArticleListString", np.articleData);
										extras.putInt("ArticleIndex", n+1);
										extras.putString("FolderID", mFolderID);
										extras.putString("GroupID", mGroupID);
										intent.putExtras(extras);

										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivityForResult(intent, REQUEST_CODE_1);
										String articleCode = np.articleList.get(n).serial;
										sendGoogleAnalyticsEventLog("Select Article", "Click", articleCode, 1L);
										overridePendingTransition(R.anim.anim_slide_in_left,
												R.anim.anim_slide_out_left);
										// The progress overlay and highlight are cleared one
										// second after the new activity starts.
										new Handler().postDelayed(new progresshandler(), 1000);
									}
									return false;
								}
								break;
						}
						return true;
					}
				});
			} else if( mCurPage > 0 && i == (mCurPage-1) ) {
				// Previous neighbour. Its articles come from page_list.php, where each coordinate
				// is a string such as "120, 45". That string is split on the comma into Point(120,
				// 45), and entries without exactly two parts are skipped.
				final NewsPage np = mPageList.get(i);
				if (np == null) continue;

				// 페이지서버에 있는 articles list를 받아옴
				if( np.articleList.size() == 0 ) {
					final int i1 = i;
					final String addr = MyApplication.getServerAddr() + "page_list.php";

					// request parameters
					Map<String, Object> params = new HashMap<String,Object>();
					params.put("smid", MyApplication.mID);
					params.put("page_serial", np.pageSerial);
					params.put("content_coordinates", "true");

					// unique ID
					String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

					aq.ajax(addr, params, String.class, new AjaxCallback<String>() {
						@Override
						public void callback(String url, String json, AjaxStatus status) {
							if( status.getCode() == 200 ) {
								// The page is read again by index when the response arrives, not
								// captured at request time.
								NewsPage np = mPageList.get(i1);
								np.articleData = json;
								try {
									JSONArray jPages = new JSONArray(json);

									for(int i = 0; i < jPages.length(); i++) {
										JSONObject jpagearticle = jPages.getJSONObject(i);
										if( jpagearticle == null ) continue;
										Article article = new Article();
										article.contents = jpagearticle.getString("sp_content");
										article.serial = jpagearticle.getString("serial");
										article.pageCode = jpagearticle.getString("pageSerial");
										article.title = jpagearticle.getString("title");

										JSONArray jsonArrayCoord = jpagearticle.getJSONArray("coordinates");
										Point pt;
										List<Point> tmpList = new ArrayList<Point>();
										for( int j=0;j<jsonArrayCoord.length();j++ ) {
											String tmpStr = jsonArrayCoord.getString(j);
											String tmpStr2[] = tmpStr.split(",");
											if (tmpStr2.length != 2) continue;
											tmpStr2[0] = tmpStr2[0].trim();
											tmpStr2[1] = tmpStr2[1].trim();
											pt = new Point(Integer.parseInt(tmpStr2[0]), Integer.parseInt(tmpStr2[1]));
											tmpList.add(pt);
										}
										article.ptCoordinate.addAll(tmpList);

										np.articleList.add(article);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}

				// This image view is never attached to a layout. The load therefore only fetches
				// and file-caches the neighbour's preview, and it runs only when the path contains
				// "http:".
				LayoutParams imagelp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				ImageView image_area = new ImageView(mLayoutPage.getContext());
				image_area.setLayoutParams(imagelp);
				image_area.setScaleType(ImageView.ScaleType.FIT_XY);
				String strPath = np.imagepath_pre;
				// http 주소인 경우에만 이미지를 받음
				if( strPath.contains("http:") ) {
					((AQuery)aq.id(image_area)).image(strPath, false, true, 0, 0, new BitmapAjaxCallback() {
						@Override
						public void callback(String url, ImageView image_area, Bitmap pre, AjaxStatus status) {
							image_area.setImageBitmap(pre);
						}
					});
				}
			}
			else if( mCurPage + 1 < mPageList.size() && i == (mCurPage+1) ) {
				// Next neighbour: the same fetch and preview load as for the previous page.
				final NewsPage np = mPageList.get(i);
				if (np == null) continue;

				// 페이지서버에 있는 articles list를 받아옴
				if( np.articleList.size() == 0 ) {
					final int i1 = i;
					final String addr = MyApplication.getServerAddr() + "page_list.php";

					// request parameters
					Map<String, Object> params = new HashMap<String,Object>();
					params.put("smid", MyApplication.mID);
					params.put("page_serial", np.pageSerial);
					params.put("content_coordinates", "true");

					// unique ID
					String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

					aq.ajax(addr, params, String.class, new AjaxCallback<String>() {
						@Override
						public void callback(String url, String json, AjaxStatus status) {
							if( status.getCode() == 200 ) {
								NewsPage np = mPageList.get(i1);
								np.articleData = json;
								try {
									JSONArray jPages = new JSONArray(json);


									for(int i = 0; i < jPages.length(); i++) {
										JSONObject jpagearticle = jPages.getJSONObject(i);
										if( jpagearticle == null ) continue;
										Article article = new Article();
										article.contents = jpagearticle.getString("sp_content");
										article.serial = jpagearticle.getString("serial");
										article.pageCode = jpagearticle.getString("pageSerial");
										article.title = jpagearticle.getString("title");

										JSONArray jsonArrayCoord = jpagearticle.getJSONArray("coordinates");
										Point pt;
										List<Point> tmpList = new ArrayList<Point>();
										for( int j=0;j<jsonArrayCoord.length();j++ ) {
											String tmpStr = jsonArrayCoord.getString(j);
											String tmpStr2[] = tmpStr.split(",");
											if (tmpStr2.length != 2) continue;
											tmpStr2[0] = tmpStr2[0].trim();
											tmpStr2[1] = tmpStr2[1].trim();
											pt = new Point(Integer.parseInt(tmpStr2[0]), Integer.parseInt(tmpStr2[1]));
											tmpList.add(pt);
										}
										article.ptCoordinate.addAll(tmpList);

										np.articleList.add(article);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}

				LayoutParams imagelp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				ImageView image_area = new ImageView(mLayoutPage.getContext());
				image_area.setLayoutParams(imagelp);
				image_area.setScaleType(ImageView.ScaleType.FIT_XY);
				String strPath = np.imagepath_pre;
				if( strPath.contains("http:") ) {
					((AQuery)aq.id(image_area)).image(strPath, false, true, 0, 0, new BitmapAjaxCallback() {
						@Override
						public void callback(String url, ImageView image_area, Bitmap pre, AjaxStatus status) {
							image_area.setImageBitmap(pre);
						}
					});
				}
			}
		}

		// The busy flag is cleared here, right away, even though the loads started above finish
		// later.
		if( refresh ) {
			mRefreshing = false;
		}
		return false;
	}

	/**
	 * Scales and crops the page bitmap to fit the screen below the action bar, status bar and date
	 * label, and records the ratios between image and screen pixels.
	 */
	private void settingImageToImageView(final Bitmap org, final ImageView iv, int nPageIndex) {
		// ScrollView/ImageView Height
		NewsPage np = mPageList.get(nPageIndex);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		float density = getResources().getDisplayMetrics().density;

		// ActionBar가 page를 가리지 않도록 높이를 뺌
		int nActionBarHeight = 0;
		// Each height falls back to a fixed dp value while it reads 0, for example before the view
		// has been measured: 48 dp for the action bar, 25 dp for the status bar and 9 dp for the
		// date label.
		nActionBarHeight = this.getActionBar().getHeight();
		int nTitleBarHeight = nActionBarHeight;
		if(nActionBarHeight == 0) {
			nTitleBarHeight = (int) (density * 48 + 0.5f);            // 기본 액션바 높이
		}
		int nSatuBarHeight = 0;
		nSatuBarHeight = getStatusBarHeight();
		int nStatusBarHeight = nSatuBarHeight;
		if(nSatuBarHeight == 0) {
			nStatusBarHeight = (int) (density * 25 + 0.5f);	//공통
		}
		int nTempHeight = 0;
		nTempHeight = mDateTV.getHeight();
		int nDateHeight = nTempHeight;
		if(nTempHeight == 0) {
			nDateHeight = (int) (density * 9 + 0.5f);		//공통
		}

		nTempHeight = 0;
		nTempHeight = nTitleBarHeight + nStatusBarHeight + nDateHeight;

		// A 16 dp margin is taken from both usable width and height.
		int nMargin = (int) (density * 16 + 0.5f);
		// For example, with a 700 px wide bitmap, a 1080 px screen and density 3, the margin is
		// 48. fImageRatioX is then 700 × 1.4285714 / 1032 ≈ 0.969, and setArticleRegion divides x
		// coordinates by it.
		fImageRatioX = org.getWidth()*1.4285714285714f/(size.x-nMargin);
		fImageRatioY = org.getHeight()*1.4285714285714f/(size.y-nTempHeight-nMargin);

		// A spread bitmap holds both halves, so its width is measured against twice the usable
		// width.
		if( np.nTongpanMode > 0 ) {
			fImageRatioX = org.getWidth()*1.4285714285714f/((size.x-nMargin)*2);
		}

		if (np.articleList.size() < 0) {
			setArticleRegion();
		}

		// The whole bitmap is stretched to the screen width and usable height. For spreads, only
		// the left half (mode 1) or right half (mode 2) is kept; on a 1080 px wide screen that is
		// 540 px, which FIT_XY then stretches to fill the view.
		Bitmap alphaBmp = Bitmap.createScaledBitmap(org, size.x, size.y-nTempHeight, true);

		if( np.nTongpanMode == 1 ) {
			alphaBmp = Bitmap.createBitmap(alphaBmp, 0, 0, alphaBmp.getWidth()/2, alphaBmp.getHeight());
		}
		else if( np.nTongpanMode == 2 ) {
			alphaBmp = Bitmap.createBitmap(alphaBmp, alphaBmp.getWidth()/2, 0, alphaBmp.getWidth()/2, alphaBmp.getHeight());
		}

		iv.setImageBitmap(alphaBmp);
		iv.invalidate();
	}

	/**
	 * Treats the argument as a file name inside the app cache directory. Returns false when the
	 * file does not exist, otherwise whatever delete() returns.
	 */
	public boolean deleteCacheFile(String url) {
		File cacheDir = this.getCacheDir();
		File targetFile = new File(cacheDir.getAbsolutePath(), url);
		if(targetFile.exists() == false) {
			return false;
		}

		boolean ret = targetFile.delete();
		return ret;
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.

		MenuInflater inflater = getMenuInflater();
		// After inflating, search, date, article-cut, full-list and scrap items are made visible.
		inflater.inflate(R.menu.paper_flipping_page, menu);
		for( int i=0;i<menu.size();i++ ) {
			if( menu.getItem(i).getItemId() == R.id.action_search )
				menu.getItem(i).setVisible(true);
			else
			if( menu.getItem(i).getItemId() == R.id.action_setdate )
				menu.getItem(i).setVisible(true);
			else
			if( menu.getItem(i).getItemId() == R.id.action_makearticle )
				menu.getItem(i).setVisible(true);
			else
				if( menu.getItem(i).getItemId() == R.id.action_all_list )
					menu.getItem(i).setVisible(true);
		}
		for( int i=0;i<menu.size();i++ ) {
			if( menu.getItem(i).getItemId() == R.id.action_openscrap )
				menu.getItem(i).setVisible(true);
		}

		mSearchItem = menu.findItem(R.id.action_search);

		SearchManager searchManager = (SearchManager) PaperFlippingPageActivity.this.getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) mSearchItem.getActionView();
		// Ties the search view to this activity's searchable configuration and keeps it collapsed
		// to an icon until tapped.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(PaperFlippingPageActivity.this.getComponentName()));
		searchView.setIconifiedByDefault(true);
		// Back and Menu inside the search view rebuild the options menu, as onKeyDown does.
		searchView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if( (keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU) ) {
					invalidateOptionsMenu();
				}
				return false;
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
				// Get selected paper code and date
				NewsPage np = mPageList.get(0);

				// The date and paper code for the search come from the first page serial
				// (characters 0 to 7 and 8 to 11). Returning false lets the SearchView also run
				// its default submit action.
				if( np != null ) {
					String strPageSerial = np.pageSerial;
					String strDate = strPageSerial.substring(0, 8);
					String strPaperCode = strPageSerial.substring(8, 12);

					// Search the keyword
					search(query, strPaperCode, strDate);
				}
                return false;
            }

			@Override
			public boolean onQueryTextChange(String newText) {
				// 검색어는 20자까지만 입력받음
				if(newText.length() > 20) {
					// Queries are cut to 20 characters by writing the shortened text back into the
					// view.
					newText = newText.substring(0, 20);
					searchView.setQuery(newText, false);
				}
				return false;
			}
		});

        return true;
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// Home closes the screen through the finish override, so the caller still gets a result.
		case android.R.id.home:
			this.finish();
			break;
        case R.id.action_settings:
        	Intent intent = new 	Intent(this, ConfigActivity.class);
			Bundle extras = new Bundle();
			
			intent.putExtras(extras);
			startActivityForResult(intent, REQUEST_CODE_CONFIG);
        	return true;
        // The picker opens on mDate if it holds 8 characters. Otherwise it opens on today, moved
        // back one day when today is a Sunday (weekDay 0).
        case R.id.action_setdate:
			// 처음 들어오는 날짜를 취득함
			String strTempDate = "";
			if (mDate.length() == 8)
				strTempDate = mDate;
			else {
				final Time time = new Time();
				time.setToNow();
				if (time.weekDay == 0)
					time.monthDay -= 1;
				strTempDate = time.toString().substring(0, 8);
			}
			int nYear = Integer.valueOf(strTempDate.substring(0, 4));
			int nMonth = Integer.valueOf(strTempDate.substring(4, 6)) - 1;
			int nDay = Integer.valueOf(strTempDate.substring(6, 8));

			// 날짜 불러오는 DatePickerDialog를 Display
			if(datePickerDialog == null) {
				// The dialog is created once and reused. Its dismiss and cancel listeners set the
				// guard flag, which is cleared each time the dialog opens.
				nDateDlgSetCheck = 0;
				datePickerDialog = new DatePickerDialog(this, mDateSetListener, nYear, nMonth,
						nDay);
				datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						nDateDlgSetCheck = 1;
						return;
					}
				});
				datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						nDateDlgSetCheck = 1;
						return;
					}
				});
			}
			else {
				nDateDlgSetCheck = 0;

				datePickerDialog.updateDate(nYear, nMonth, nDay);
			}
			datePickerDialog.show();
            break;

        // Article cutting needs the current page's preview as a cached file. MakeArticleActivity
        // receives its path, the page serial and the original image URL.
        case R.id.action_makearticle:
			mLayoutProgress.setVisibility(View.VISIBLE);
			mRefreshing = true;

			NewsPage np = mPageList.get(mCurPage);
			// 선택된 페이지의 Bitmap 이미지 파일 Path를 구해냄
			final String strPath = mPageList.get(mCurPage).imagepath_pre;
			final File fileTemp = aq.getCachedFile(strPath);
			// Without a cached file, pages marked with "누락" get a specific message. Other pages
			// get a retry message, and aq.cache starts downloading the preview so a later attempt
			// can find the file.
			if(fileTemp == null) {
				if( np.pageName.contains("누락") ) {
					Toast.makeText(PaperFlippingPageActivity.this, "누락면이라서 기사자르기를 할 수 없습니다.", Toast.LENGTH_SHORT).show();
					mRefreshing = false;
					mLayoutProgress.setVisibility(View.GONE);
					return true;
				}
				Toast.makeText(PaperFlippingPageActivity.this, "기사자르기를 할 수 없습니다. 잠시후 다시 시도해 보시기 바랍니다.", Toast.LENGTH_SHORT).show();
				mRefreshing = false;
				mLayoutProgress.setVisibility(View.GONE);
				aq.cache(strPath, 0);
				return true;
			}
			// 기사자르기를 실행하는 Activity를 실행시킴
			String pageSerial = np.pageSerial;

			// 양면의 뒷 페이지는 앞 페이지의 serial을 사용함
			if( np.nTongpanMode == 2 ) {
				// A right-half page uses its left partner's serial, the same one used for article
				// requests.
				pageSerial = mPageList.get(mCurPage-1).pageSerial;
			}

			Intent intentCut	= new Intent(PaperFlippingPageActivity.this, MakeArticleActivity.class);
			Bundle extrasCut = new Bundle();
			extrasCut.putString("PageSerial", pageSerial);
			extrasCut.putString("PageFilePath", fileTemp.getAbsolutePath());
			extrasCut.putString("PageServerFileURL", np.imagepath_org);
			intentCut.putExtras(extrasCut);
			startActivityForResult(intentCut,REQUEST_CODE_MAKE_ARTICLE);
			mRefreshing = false;
			new Handler().postDelayed(new progresshandler(), 1000);
			return true;

		// Opens the scrap list with the user ID and member number; no result is expected.
		case R.id.action_openscrap:
			intent = new Intent(this, ScrapListActivity.class);
			extras = new Bundle();
			extras.putString("ID", mID);
			extras.putString("MemberNum", mMemberNum);
			intent.putExtras(extras);
			startActivity(intent);

			mRefreshing = false;
			new Handler().postDelayed(new progresshandler(), 1000);
			break;

			// Opening the full article list is posted 10 ms later so the menu can close first.
			case R.id.action_all_list:
				new Handler().postDelayed(new alllisthandler(), 10);
				break;
        }
        // Cases that break instead of returning fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While busy, no event reaches the views at all, including the page's tap listener.
		if (mRefreshing) return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			bTouchDown = true;
			mNewPoint = mOldPoint = event.getY();

			// The first call fixes mHalfHeight once the layout has a height. The current page
			// halves are then captured and placed on the two back views.
			ChangeFlipViewMargin();

			GetBitmap(0);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mFlipBackTopView.setBackgroundDrawable(mDrawableCurTop);
				mFlipBackBottomView.setBackgroundDrawable(mDrawableCurBottom);
			}
			else {
				mFlipBackTopView.setBackgroundDrawable(mDrawableCurTop);
				mFlipBackBottomView.setBackgroundDrawable(mDrawableCurBottom);
			}
			break;
		// The release finishes or undoes a flip depending on which half the sheet is in. In the
		// top-margin phase, animating the top to 0 completes a forward flip or cancels a backward
		// one. In the bottom-margin phase, animating the bottom to 0 does the reverse.
		case MotionEvent.ACTION_UP:
			if( !bTouchDown ) return false;
			bTouchDown = false;
			mFilpViewPosition = 0;

			// Make Page
			mRefreshing = true;

			mNewPoint = mOldPoint = 0;

			// The sheet is still in the upper half: the bottom edge is pinned at the fold and the
			// top margin animates to 0 over 200 ms.
			if(mTopMargin < mHalfHeight) {
				mBottomMargin = mHalfHeight;
				final ValueAnimator anim = ValueAnimator.ofInt(mTopMargin, 0);
				anim.setDuration(200);
				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						mTopMargin = (Integer) animation.getAnimatedValue();

						ChangeFlipViewMargin();

						// The animator's last value is 0, so this block runs once, when the
						// animation ends.
						if (((Integer) anim.getAnimatedValue()).intValue() == 0) {
							// A pull armed at the first page re-parses the stored page JSON
							// through MakeList and returns to page 0.
							if (mRefresh) {
								if (MakeList() > 0) {
									mCurPage = 0;
									mGoNext = false;
									mGoPrev = false;
									mShowback = false;
									MakePages(true);
								}
							}

							// A backward flip released in this phase is cancelled. The drag had
							// already stepped mCurPage back, so it is stepped forward again and
							// the overlays are cleared 300 ms later.
							if (mGoPrev && (mCurPage + 1) < mPageList.size() && !mShowback) {
								mCurPage++;
								mGoNext = false;
								mGoPrev = false;
								mShowback = false;
								mRefreshing = true;
								MakePages(false);

								mGoNext = false;
								mGoPrev = false;
								mShowback = false;
								new Handler().postDelayed(new refreshwaithandler(), 300);

							}
							else {
								mLayoutPage.setVisibility(View.VISIBLE);
								mFlipOnView.setVisibility(View.INVISIBLE);

								mFlipBackTopView.setVisibility(View.INVISIBLE);
								mFlipBackBottomView.setVisibility(View.INVISIBLE);
								mShadowTop.setVisibility(View.INVISIBLE);
								mShadowBottom.setVisibility(View.INVISIBLE);

								mGoNext = false;
								mGoPrev = false;
								mShowback = false;

								mDrawableCurTop = null;
								mDrawableCurBottom = null;
								mDrawablePrevTop = null;
								mDrawablePrevBottom = null;
								mDrawableNextTop = null;
								mDrawableNextBottom = null;

								mRefreshing = false;
							}

							getActionBar().setSelectedNavigationItem(mCurPage);
						}
					}
				});
				anim.start();
				// The field is set to the end value right away. The animator's updates still drive
				// the visible margin until it finishes.
				mTopMargin = 0;
			}
			else if(mBottomMargin < mHalfHeight) {
				// The sheet is in the lower half: the top edge is pinned at the fold and the
				// bottom margin animates to 0. A backward flip completes here, and a forward flip
				// is cancelled by stepping mCurPage back.
				mTopMargin = mHalfHeight;
				final ValueAnimator anim = ValueAnimator.ofInt(mBottomMargin, 0);
				anim.setDuration(200);
				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						mBottomMargin = (Integer) animation.getAnimatedValue();

						ChangeFlipViewMargin();

						if (((Integer) anim.getAnimatedValue()).intValue() == 0) {
							if (mGoNext && mCurPage > 0 && !mShowback) {
								mCurPage--;
								mGoNext = false;
								mGoPrev = false;
								mShowback = false;
								mRefreshing = true;
								MakePages(false);

								mGoNext = false;
								mGoPrev = false;
								mShowback = false;
								new Handler().postDelayed(new refreshwaithandler(), 300);
							}
							else {
								mLayoutPage.setVisibility(View.VISIBLE);
								mFlipOnView.setVisibility(View.INVISIBLE);

								mFlipBackTopView.setVisibility(View.INVISIBLE);
								mFlipBackBottomView.setVisibility(View.INVISIBLE);
								mShadowTop.setVisibility(View.INVISIBLE);
								mShadowBottom.setVisibility(View.INVISIBLE);

								mGoNext = false;
								mGoPrev = false;
								mShowback = false;

								mDrawableCurTop = null;
								mDrawableCurBottom = null;
								mDrawablePrevTop = null;
								mDrawablePrevBottom = null;
								mDrawableNextTop = null;
								mDrawableNextBottom = null;

								mRefreshing = false;
							}

							getActionBar().setSelectedNavigationItem(mCurPage);
						}
					}
				});
				anim.start();
				mBottomMargin = 0;
			}
			else if(mBottomMargin == mHalfHeight && mTopMargin == mHalfHeight) {
				// The sheet has collapsed exactly at the fold, so the flip is completed in its
				// drag direction: the bottom margin goes to 0 for a backward flip and the top
				// margin for a forward flip.
				if(mGoPrev) {
					mTopMargin = mHalfHeight;
					final ValueAnimator anim = ValueAnimator.ofInt(mBottomMargin, 0);
					anim.setDuration(200);
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							mBottomMargin = (Integer) animation.getAnimatedValue();

							ChangeFlipViewMargin();

							if (((Integer) anim.getAnimatedValue()).intValue() == 0) {
								if (mGoNext && mCurPage > 0 && !mShowback) {
									mCurPage--;
									mGoNext = false;
									mGoPrev = false;
									mShowback = false;
									mRefreshing = true;
									MakePages(false);

									mGoNext = false;
									mGoPrev = false;
									mShowback = false;
									new Handler().postDelayed(new refreshwaithandler(), 300);
								}
								else {
									mLayoutPage.setVisibility(View.VISIBLE);
									mFlipOnView.setVisibility(View.INVISIBLE);

									mFlipBackTopView.setVisibility(View.INVISIBLE);
									mFlipBackBottomView.setVisibility(View.INVISIBLE);
									mShadowTop.setVisibility(View.INVISIBLE);
									mShadowBottom.setVisibility(View.INVISIBLE);

									mGoNext = false;
									mGoPrev = false;
									mShowback = false;

									mDrawableCurTop = null;
									mDrawableCurBottom = null;
									mDrawablePrevTop = null;
									mDrawablePrevBottom = null;
									mDrawableNextTop = null;
									mDrawableNextBottom = null;

									mRefreshing = false;
								}

								getActionBar().setSelectedNavigationItem(mCurPage);
							}
						}
					});
					anim.start();
					mBottomMargin = 0;
				}
				else if(mGoNext) {
					mBottomMargin = mHalfHeight;
					final ValueAnimator anim = ValueAnimator.ofInt(mTopMargin, 0);
					anim.setDuration(200);
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							mTopMargin = (Integer) animation.getAnimatedValue();

							ChangeFlipViewMargin();

							if (((Integer) anim.getAnimatedValue()).intValue() == 0) {
								if (mRefresh) {
									if (MakeList() > 0) {
										mCurPage = 0;
										mGoNext = false;
										mGoPrev = false;
										mShowback = false;
										MakePages(true);
									}
								}

								if (mGoPrev && (mCurPage + 1) < mPageList.size() && !mShowback) {
									mCurPage++;
									mGoNext = false;
									mGoPrev = false;
									mShowback = false;
									mRefreshing = true;
									MakePages(false);

									mGoNext = false;
									mGoPrev = false;
									mShowback = false;
									new Handler().postDelayed(new refreshwaithandler(), 300);
								}
								else {
									mLayoutPage.setVisibility(View.VISIBLE);
									mFlipOnView.setVisibility(View.INVISIBLE);

									mFlipBackTopView.setVisibility(View.INVISIBLE);
									mFlipBackBottomView.setVisibility(View.INVISIBLE);
									mShadowTop.setVisibility(View.INVISIBLE);
									mShadowBottom.setVisibility(View.INVISIBLE);

									mGoNext = false;
									mGoPrev = false;
									mShowback = false;

									mDrawableCurTop = null;
									mDrawableCurBottom = null;
									mDrawablePrevTop = null;
									mDrawablePrevBottom = null;
									mDrawableNextTop = null;
									mDrawableNextBottom = null;

									mRefreshing = false;
								}

								getActionBar().setSelectedNavigationItem(mCurPage);
							}
						}
					});
					anim.start();
					mTopMargin = 0;
				}
			}
			else {
				// No flip is in progress (for example a plain tap after a flip has ended), so only
				// the snapshots and flags are reset.
				mDrawableCurTop = null;
				mDrawableCurBottom = null;
				mDrawablePrevTop = null;
				mDrawablePrevBottom = null;
				mDrawableNextTop = null;
				mDrawableNextBottom = null;

				mRefreshing = false;
				mRefresh = false;

				getActionBar().setSelectedNavigationItem(mCurPage);
			}

			mNewPoint = 0;
			mOldPoint = 0;

			break;
		// Move events drive the sheet. A move of less than 10 px from the last processed point is
		// skipped without updating mOldPoint, so small steps add up until they pass the threshold.
		case MotionEvent.ACTION_MOVE:
			if( !bTouchDown ) return false;
			mNewPoint = event.getY();

			if (mNewPoint == mOldPoint)
				break;
			if (Math.abs(mNewPoint - mOldPoint) < 10)
				break;

			if(mNewPoint > mOldPoint) {
				// Flipview Move to bottom
				if(!mGoNext && !mGoPrev) {
					// First downward step of a drag. On the first page the back panel is shown
					// instead of a page. Otherwise mCurPage steps back at once and the previous
					// page is drawn underneath the sheet.
					mGoPrev = true;
					mOldPage = mCurPage;

					mTopMargin = 0;
					mBottomMargin = mHalfHeight;

					if (mCurPage == 0) {
						mShowback = true;

						mLayoutPage.setVisibility(View.INVISIBLE);
						mFlipBackTopView.setVisibility(View.INVISIBLE);
						mFlipBackBottomView.setVisibility(View.VISIBLE);
						mShadowTop.setVisibility(View.INVISIBLE);
					}
					else {
						mCurPage = mCurPage - 1;
						MakePages(true);

						mFlipBackTopView.setVisibility(View.INVISIBLE);
						mFlipBackBottomView.setVisibility(View.VISIBLE);

						mShadowTop.setVisibility(View.VISIBLE);
					}
				}

				// 기사 영역 초기화함
				mRegionView.mCurPath = -1;
				mRegionView.invalidate();

				mLayoutShadow.bringToFront();
				mLayoutShadow.requestLayout();

				mLayoutFlipOn.bringToFront();
				mLayoutFlipOn.requestLayout();
				mFlipOnView.setVisibility(View.VISIBLE);

				if(mTopMargin < mHalfHeight) {
					mShadowBottom.setVisibility(View.INVISIBLE);

					mBottomMargin = mHalfHeight;

					// The sheet moves twice as far as the finger. For example, a 30 px drag
					// changes the margin by 60 px.
					float fMove = (mNewPoint - mOldPoint)*2;
					mTopMargin = (int)(mTopMargin + fMove);

					if (mShowback && mGoPrev) {
						// On the first page the pull stops at half of mHalfHeight, and refresh is
						// armed beyond two thirds of that. With integer maths and mHalfHeight 800,
						// the cap is 400 and the threshold is 400/3 = 133, times 2 = 266.
						if (mTopMargin > mHalfHeight/2) {
							mTopMargin = mHalfHeight/2;
						}

						if (mTopMargin > (mHalfHeight/2/3*2)) {
							mBackRefresh.setText(R.string.flipdown_refresh_start);
							mRefresh = true;
						}
						else {
							mBackRefresh.setText(R.string.flipdown_refresh);
							mRefresh = false;
						}
					}
					if(mTopMargin > mHalfHeight) {
						mTopMargin = mHalfHeight;
					}

					// In the top phase a backward flip shows the old page's top. The background is
					// reassigned only when the sheet changes half.
					if(mGoPrev) {
						if(mFilpViewPosition != 1) {
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								mFlipOnView.setBackgroundDrawable(mDrawableCurTop);
			        		}
			        		else {
				        		mFlipOnView.setBackgroundDrawable(mDrawableCurTop);
			        		}
						}
						mFilpViewPosition = 1;
					}
					else {
						if(mFilpViewPosition != 1) {
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			        			mFlipOnView.setBackgroundDrawable(mDrawableNextTop);
			        		}
			        		else {
			        			mFlipOnView.setBackgroundDrawable(mDrawableNextTop);
			        		}
						}
						mFilpViewPosition = 1;
					}
				}
				else {
					// Past the fold the sheet grows downward from the middle, and its bottom
					// margin is clamped at 0.
					mShadowTop.setVisibility(View.INVISIBLE);
					mShadowBottom.setVisibility(View.VISIBLE);

					mTopMargin = mHalfHeight;

					float fMove = (mNewPoint - mOldPoint)*2;
					mBottomMargin = (int)(mBottomMargin - fMove);
					if(mBottomMargin < 0) mBottomMargin = 0;

					if(mGoPrev) {
						if(mFilpViewPosition != 2) {
							// The previous page, now drawn in mLayoutPage, is snapshotted once,
							// and its bottom half becomes the sheet face.
							GetBitmap(-1);
		        			
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			        			mFlipOnView.setBackgroundDrawable(mDrawablePrevBottom);
			        		}
			        		else {
			        			mFlipOnView.setBackgroundDrawable(mDrawablePrevBottom);
			        		}
						}
						mFilpViewPosition = 2;
					}
					else {
						if(mFilpViewPosition != 2) {
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			        			mFlipOnView.setBackgroundDrawable(mDrawableCurBottom);
			        		}
			        		else {
			        			mFlipOnView.setBackgroundDrawable(mDrawableCurBottom);
			        		}
						}
						mFilpViewPosition = 2;
					}
				}
			}
			else if(mNewPoint < mOldPoint) {
				// Flipview Move to top
				if(!mGoNext && !mGoPrev) {
					// First upward step of a drag. On the last page the back panel is shown.
					// Otherwise mCurPage steps forward and the next page is drawn underneath.
					mGoNext = true;
					mOldPage = mCurPage;

					mTopMargin = mHalfHeight;
					mBottomMargin = 0;

					if (mCurPage + 1 == mPageList.size()) {
						mShowback = true;

						mLayoutPage.setVisibility(View.INVISIBLE);
						mFlipBackTopView.setVisibility(View.VISIBLE);
						mFlipBackBottomView.setVisibility(View.INVISIBLE);
						mShadowBottom.setVisibility(View.INVISIBLE);
					} else {
						mCurPage = mCurPage + 1;
						MakePages(true);

						mFlipBackTopView.setVisibility(View.VISIBLE);
						mFlipBackBottomView.setVisibility(View.INVISIBLE);
						mShadowBottom.setVisibility(View.VISIBLE);
					}
				}

				// 기사 영역 초기화함
				mRegionView.mCurPath = -1;
				mRegionView.invalidate();

				mLayoutShadow.bringToFront();
				mLayoutShadow.requestLayout();

				mLayoutFlipOn.bringToFront();
				mLayoutFlipOn.requestLayout();
				mFlipOnView.setVisibility(View.VISIBLE);
				
				// Bring Down
				if(mBottomMargin < mHalfHeight) {
					mShadowTop.setVisibility(View.INVISIBLE);

					mTopMargin = mHalfHeight;

					// The upward drag shrinks the sheet covering the lower half, doubling the
					// finger distance and clamping at mHalfHeight.
					float fMove = (mOldPoint - mNewPoint)*2;
					mBottomMargin = (int)(mBottomMargin + fMove);

					if(mBottomMargin > mHalfHeight) {
						mBottomMargin = mHalfHeight;
					}

					// On the last page the pull is capped at half of mHalfHeight, and no refresh
					// is armed.
					if (mShowback && mGoNext) {
						if (mBottomMargin > (mHalfHeight/2)) {
							mBottomMargin = mHalfHeight/2;
						}
					}

					if(mGoNext) {
						if(mFilpViewPosition != 2) {
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			        			mFlipOnView.setBackgroundDrawable(mDrawableCurBottom);
							}
			        		else {
			        			mFlipOnView.setBackgroundDrawable(mDrawableCurBottom);
							}
						}
						mFilpViewPosition = 2;
					}
					else {
						if(mFilpViewPosition != 2) {
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			        			mFlipOnView.setBackgroundDrawable(mDrawablePrevBottom);
			        		}
			        		else {
			        			mFlipOnView.setBackgroundDrawable(mDrawablePrevBottom);
			        		}
						}
						mFilpViewPosition = 2;
					}
				}
				else {
					// Past the fold the sheet grows upward from the middle, and its top margin is
					// clamped at 0.
					mShadowBottom.setVisibility(View.INVISIBLE);
					mShadowTop.setVisibility(View.VISIBLE);

					mBottomMargin = mHalfHeight;

					float fMove = (mOldPoint - mNewPoint)*2;
					mTopMargin = (int)(mTopMargin - fMove);
					if(mTopMargin < 0) mTopMargin = 0;

					// If a first-page pull is reversed, the refresh label and mRefresh follow the
					// shrinking margin.
					if (mShowback && mGoPrev) {
						if (mTopMargin > (mHalfHeight/2/3*2)) {
							mBackRefresh.setText(R.string.flipdown_refresh_start);
							mRefresh = true;
						}
						else {
							mBackRefresh.setText(R.string.flipdown_refresh);
							mRefresh = false;
						}
					}

					if(mGoNext) {
						if(mFilpViewPosition != 1) {
							// The next page, now drawn in mLayoutPage, is snapshotted once, and
							// its top half becomes the sheet face.
							GetBitmap(1);
		        			
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			        			mFlipOnView.setBackgroundDrawable(mDrawableNextTop);
			        		}
			        		else {
			        			mFlipOnView.setBackgroundDrawable(mDrawableNextTop);
			        		}
						}
						mFilpViewPosition = 1;
					}
					else {
						if(mFilpViewPosition != 1) {
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			        			mFlipOnView.setBackgroundDrawable(mDrawableCurTop);
			        		}
			        		else {
			        			mFlipOnView.setBackgroundDrawable(mDrawableCurTop);
			        		}
						}
						mFilpViewPosition = 1;
					}
				}
			}

			mOldPoint = mNewPoint;

			// The new margins are applied after every processed move.
			ChangeFlipViewMargin();
			
			break;
		}
		// The event is still passed to the views so the page tap listener works, but true is
		// returned even when no view handles it.
		super.dispatchTouchEvent(event);
		return true;
	}

	/**
	 * Posted one second after another activity is launched. It hides the progress overlay and
	 * clears the article highlight.
	 */
	class progresshandler implements Runnable
	{
		public void run()
		{
			mLayoutProgress.setVisibility(View.GONE);

			mRegionView.mCurPath = -1;
			mRegionView.invalidate();
		}
	}

	/**
	 * Runs 300 ms after a cancelled flip has redrawn the page. It restores the plain page view and
	 * clears the snapshots and busy flags.
	 */
	class refreshwaithandler implements Runnable {
		@Override
		public void run() {
			mLayoutPage.setVisibility(View.VISIBLE);
			mFlipOnView.setVisibility(View.INVISIBLE);

			mFlipBackTopView.setVisibility(View.INVISIBLE);
			mFlipBackBottomView.setVisibility(View.INVISIBLE);
			mShadowTop.setVisibility(View.INVISIBLE);
			mShadowBottom.setVisibility(View.INVISIBLE);

			mDrawableCurTop = null;
			mDrawableCurBottom = null;
			mDrawablePrevTop = null;
			mDrawablePrevBottom = null;
			mDrawableNextTop = null;
			mDrawableNextBottom = null;

			mRefresh = false;
			mRefreshing = false;
		}
	}

	/**
	 * Caches one page preview at a time, then schedules the next page 50 ms later. The chain stops
	 * at the end of the list, at -1, at a null page or at an empty path; with 3 pages it caches
	 * indices 0, 1 and 2 and stops at 3.
	 */
	class imageDownHandler implements Runnable {
		@Override
		public void run() {
			if( mDownIndex == -1 ) return;
			if( mPageList.size() <= mDownIndex ) return;
			final NewsPage np = mPageList.get(mDownIndex);
			if( np == null ) return;
			if( np.imagepath_pre.isEmpty() ) return;

			aq_back.cache(np.imagepath_pre, 0);
			mDownIndex++;
			new Handler().postDelayed(new imageDownHandler(), 50);
		}
	}
	void sendGoogleAnalyticsEventLog(String strCategory, String strAction, String strLabel, Long nValue) {
	}

	/**
	 * nMode 0 captures the current page, -1 the previous and 1 the next. It does nothing if either
	 * drawable of that pair already exists. The layout's drawing cache is split at half its height
	 * and each half is scaled to half size. For example, 1080×1600 gives two 540×400 drawables,
	 * which the views then stretch.
	 */
	void GetBitmap(int nMode) {
		if(nMode == 0) {
			if(mDrawableCurTop != null) return;
			if(mDrawableCurBottom != null) return;
		}
		else if(nMode == -1) {
			if(mDrawablePrevTop != null) return;
			if(mDrawablePrevBottom != null) return;
		}
		else if(nMode == 1) {
			if(mDrawableNextTop != null) return;
			if(mDrawableNextBottom != null) return;
		}

		mLayoutPage.invalidate();

		mLayoutPage.buildDrawingCache();
		Bitmap bitmap = mLayoutPage.getDrawingCache();
		Bitmap bitmapTop = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight() / 2);
		Bitmap bitmapBottom = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight() / 2);

		if(nMode == 0) {
			mDrawableCurTop = new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(bitmapTop,bitmapTop.getWidth() / 2,bitmapTop.getHeight() / 2,false));
			mDrawableCurBottom = new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(bitmapBottom,bitmapBottom.getWidth() / 2,bitmapBottom.getHeight() / 2,false));
		}
		else if(nMode == -1) {
			mDrawablePrevTop = new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(bitmapTop,bitmapTop.getWidth() / 2,bitmapTop.getHeight() / 2,false));
			mDrawablePrevBottom = new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(bitmapBottom,bitmapBottom.getWidth() / 2,bitmapBottom.getHeight() / 2,false));
		}
		else if(nMode == 1) {
			mDrawableNextTop = new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(bitmapTop,bitmapTop.getWidth() / 2,bitmapTop.getHeight() / 2,false));
			mDrawableNextBottom = new BitmapDrawable(this.getResources(), Bitmap.createScaledBitmap(bitmapBottom,bitmapBottom.getWidth() / 2,bitmapBottom.getHeight() / 2,false));
		}
	}

	// Make ViewFlipper Margin
	public void ChangeFlipViewMargin() {
		// The half height is computed from the parent's height on first use. While the parent is
		// unmeasured it stays 0 and is computed again on the next call. For example, a 1600 px
		// parent gives 800, and a top margin of 800 with a bottom of 0 covers the lower half.
		if(mHalfHeight == 0) {
			mHalfHeight = ((View)mFlipOnView.getParent()).getHeight()/2;
			mTopMargin = mHalfHeight;
		}
		// New layout params are built from the current ones with the margins replaced, so the
		// view's size settings are kept.
		MarginLayoutParams marginParams = new MarginLayoutParams(mFlipOnView.getLayoutParams());
		marginParams.setMargins(0, mTopMargin, 0, mBottomMargin);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(marginParams);
		mFlipOnView.setLayoutParams(layoutParams);

		mLayoutFlipOn.bringToFront();

		mFlipOnView.invalidate();
	}

	class setArticleRegionHandler implements Runnable {
		@Override
		public void run() {
			setArticleRegion();
		}
	}

	/**
	 * Opens the full article list with the raw page JSON. The chosen page serial comes back under
	 * REQUEST_CODE_ALL_LIST.
	 */
	class alllisthandler implements Runnable {
		@Override
		public void run() {
			mLayoutProgress.setVisibility(View.VISIBLE);

			String strPageJSONData = "";
			strPageJSONData = mPageJSONData;

			Intent intent	= new Intent(PaperFlippingPageActivity.this, AllArticleListActivity.class);
			Bundle extras = new Bundle();

			extras.putString("PageJSONData", strPageJSONData);
			intent.putExtras(extras);
			startActivityForResult(intent, REQUEST_CODE_ALL_LIST);
			new Handler().postDelayed(new progresshandler(), 1000);
		}
	}

	/**
	 * Rebuilds the tap regions and outline paths for the current page's articles. Each coordinate
	 * is divided by the image ratios and shifted up by a vertical offset.
	 */
	private void setArticleRegion() {
		// 영역을 초기화함
		if(arrayRegions == null) {
			arrayRegions = new ArrayList<Region>();
		} else {
			arrayRegions.clear();
		}
		if(arrayPaths == null) {
			arrayPaths = new ArrayList<Path>();
		} else {
			arrayPaths.clear();
		}

		final NewsPage np = mPageList.get(mCurPage);
		if( np == null ) return;

		int nRight = 0;

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// 기사를 표시할 region을 결정할때, np.articleList에 있는 값을 반영함

		int nTempHeight = 0;
		// The vertical offset adds a fallback height only for each bar that measures 0: the 16 dp
		// margin for the action bar, 14 dp for the status bar and 9 dp for the date label.
		float density = getResources().getDisplayMetrics().density;
		int nMargin = (int) (density * 16 + 0.5f);
		int nActionBarHeight = 0;
		int nSatuBarHeight = 0;
		nActionBarHeight = this.getActionBar().getHeight();
		if(nActionBarHeight == 0) {
			nTempHeight += nMargin;                //공통
		}
		nSatuBarHeight = getStatusBarHeight();
		if(nSatuBarHeight == 0) {
			nTempHeight += (int) (density * 14 + 0.5f);		//공통
		}
		int nDateHeight = 0;
		nDateHeight = mDateTV.getHeight();
		if(nDateHeight == 0) {
			nTempHeight += (int) (density * 9 + 0.5f);		//공통
		}

		// Usable screen width. On a right-half page it is subtracted from x, because the
		// coordinates cover the whole spread.
		nRight = size.x - nMargin;

		Path a_path = null;
		for( int i=0;i<np.articleList.size();i++ ) {
			Article article = np.articleList.get(i);
			if (article.ptCoordinate.size() <= 0) {
				// An empty entry keeps region indices aligned with article indices.
				arrayPaths.add(new Path());
				arrayRegions.add(new Region());
				continue;
			}

			a_path = new Path();
			boolean bFist=true;
			for( Point pt : article.ptCoordinate ) {
				if(bFist) {
					// 양면의 뒷 페이지는 왼쪽 지면만큼 이동함
					if(np.nTongpanMode == 2) {
						// For example, with ratio 0.97, point (1500, 900), offset 0 and nRight
						// 1032, the point becomes x = 1546 − 1032 = 514 and y ≈ 928.
						a_path.moveTo((pt.x / fImageRatioX)-nRight , (pt.y / fImageRatioY)-nTempHeight);
					}
					else {
						a_path.moveTo(pt.x / fImageRatioX, (pt.y / fImageRatioY)-nTempHeight);
					}
					bFist=false;
				}
				else {
					if(np.nTongpanMode == 2) {
						a_path.lineTo((pt.x / fImageRatioX)-nRight , (pt.y / fImageRatioY)-nTempHeight);
					}
					else {
						a_path.lineTo(pt.x / fImageRatioX, (pt.y / fImageRatioY)-nTempHeight);
					}
				}
			}
			a_path.close();
			arrayPaths.add(a_path);
			
			Region r = new Region();
			RectF rec = new RectF();
			a_path.computeBounds(rec, true);
			// Region.setPath needs a clip region, so the path's own rounded-down bounding box is
			// used.
			r.setPath(a_path, new Region((int)rec.left, (int)rec.top, (int)rec.right, (int)rec.bottom));
			arrayRegions.add(r);
		}
		// The region view gets the same paths, so the index of a hit region is also the index of
		// the outline to highlight.
		mRegionView.setPaths(arrayPaths);
	}

	// 터치 좌표가 포함된 기사 영역의 index를 구함, 없으면 -1
	private int getWhichArticleTouched(int nX, int nY) {
		// Regions are built lazily on the first tap when they are empty, the image ratios are
		// known and articles exist.
		if(arrayRegions.size() == 0) {
			NewsPage np = mPageList.get(mCurPage);
			if(fImageRatioX != 0 && fImageRatioY != 0 && np.articleList.size() > 0) {
				setArticleRegion();
			}
		}

		int nIndex = -1;
		new Path();
		// The first region containing the point wins, so where regions overlap the lower article
		// index is chosen. The index, or -1, also becomes the highlighted path.
		for( int i=0;i<arrayRegions.size();i++ ) {
			Region r = arrayRegions.get(i);
			if( r != null && r.contains(nX, nY) ) {
				nIndex = i;
				break;
			}
		}
		mRegionView.mCurPath = nIndex;
		mRegionView.invalidate();
		return nIndex;
	}

	/**
	 * Collapses the search field, then checks that the keyword is one word of at least one
	 * character with no spaces.
	 */
	private void search(String keyword, String strPaperCode, String strDate){
		if(mSearchItem != null) {
			SearchView searchView = (SearchView) mSearchItem.getActionView();
			String query = "";
			searchView.setQuery(query, false);
			searchView.setIconified(true);
			mSearchItem.collapseActionView();
		}
		if(keyword.length() == 0 || keyword.indexOf(" ") > -1) {
			String strMessage = "검색어는 1글자이상의 띄워쓰기 없는 한 단어만 입력가능합니다.";
			Toast.makeText(this, strMessage, Toast.LENGTH_SHORT).show();
		}
		else {
			mBarCenter.setVisibility(View.VISIBLE);
			mBarTop.setVisibility(View.INVISIBLE);
			mBarBottom.setVisibility(View.INVISIBLE);
			mLayoutProgress.setVisibility(View.VISIBLE);
			// Marks the screen busy until the search answers. Every callback path clears the flag
			// and hides or schedules hiding the progress overlay.
			mRefreshing = true;

			// unique ID
			String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			// 기기의 Server Address를 얻어옴
			String addr = MyApplication.getServerAddr();

			// request parameters
			Map<String, Object> params = new HashMap<>();
			// Searches one day only (from and to the same date) for the given paper code, asking
			// for at most 100 results from offset 0. The device ID is sent in the "dummy" field.
			params.put("keyword", keyword);
			params.put("from_date", strDate);
			params.put("to_date", strDate);
			params.put("member_number", mMemberNum);
			params.put("media", strPaperCode);
			params.put("limit", "100");
			params.put("offset", "0");
			params.put("dummy", uuid);

			SolrInterface solrInterface = SolrAPI.getSolrRetrofitInstance().create(SolrInterface.class);
			Call<ResponseBody> call = solrInterface.totalSearch(params);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					if (response.isSuccessful()) {
						try {
							String ack = null;
							ack = response.body().string();

							// The raw response body is handed unparsed to SearchListActivity
							// together with the search context.
							Intent i = new Intent(PaperFlippingPageActivity.this, SearchListActivity.class);
							Bundle extras = new Bundle();
							extras.putString("SearchArticles", ack);
							extras.putString("MemberNum", mMemberNum);
							extras.putString("ID", mID);
							extras.putString("MediaName", mPaperName);
							extras.putString("Date", strDate);
							extras.putString("Keyword", keyword);
							extras.putString("FolderID", mFolderID);
							extras.putString("GroupID", mGroupID);
							i.putExtras(extras);

							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(i, REQUEST_CODE_SEARCH);

							mRefreshing = false;
							new Handler().postDelayed(new progresshandler(), 1000);
						} catch (Exception e) {
							e.printStackTrace();
							mRefreshing = false;
							mLayoutProgress.setVisibility(View.GONE);
						}
					} else {
						mRefreshing = false;
						mLayoutProgress.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					Log.d("ERROR", "통신 에러 : " + call.toString());
					mRefreshing = false;
					mLayoutProgress.setVisibility(View.GONE);
				}
			});


		}
	}
}
