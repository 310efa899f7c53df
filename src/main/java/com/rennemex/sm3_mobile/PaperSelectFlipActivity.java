/*
 * Shows the day's newspapers as a grid of cards, one page at a time, which the user turns with a
 * vertical half-page flip gesture; from it the paper viewer, search, auto-search, scrap, sort and
 * settings screens are opened. onCreate reads member data from the intent, sets mDate and calls
 * getMediaList; getMediaCallback and parseCategoryInfo fill the shared category and media maps,
 * MakeList lays the media out into mPageList, and MakePages builds views for page mCurPage and
 * fetches each card's front-page titles. dispatchTouchEvent sees every touch, moves mCurPage when
 * a flip starts and animates a flap made from GetBitmap snapshots, moving mCurPage back when the
 * flip is released short. Tapping a card runs async_postRetrofit, which chains two requests before
 * opening the page viewer. MakeList must run before MakePages whenever the media, date, category
 * or orientation changes, and mRefreshing makes touch handling drop events while either runs or an
 * auto-search loads.
 */
package com.rennemex.sm3_mobile;

import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;
import com.rennemex.sm3_mobile.api.SolrAPI;
import com.rennemex.sm3_mobile.api.SolrInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;
import okio.BufferedSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the drawer callback so that picking a category in the navigation drawer filters the
 * grid through MakeList and MakePages.
 */
public class PaperSelectFlipActivity extends Activity implements NavigationMediaDrawerFragment.NavigationDrawerCallbacks {

	private static final String TAG = "PaperSelectFlipActivity";
	/**
	 * Drawer fragment that lists the categories; its isDrawerOpen state also decides whether
	 * touches go to the flip logic or to normal dispatch.
	 */
	private NavigationMediaDrawerFragment mNavigationDrawerFragment;
	private Context mContext;
	private AQuery aq;
	/**
	 * Search history store read by loadHistory for suggestions and written by search; both close
	 * it after use.
	 */
	private SearchHistory db;

	/**
	 * Read from the intent extras in onCreate and only logged afterwards in this class.
	 */
	private String onPushActivity;

	FrameLayout mFrameLayout;
	/**
	 * Half-page snapshots used by the flip animation: the Cur pair is taken on touch down, Prev
	 * and Next when the flap crosses the fold, and all six are dropped to null when the animation
	 * settles.
	 */
	Drawable mDrawablePrevTop = null;
	Drawable mDrawablePrevBottom = null;
	Drawable mDrawableCurTop = null;
	Drawable mDrawableCurBottom = null;
	Drawable mDrawableNextTop = null;
	Drawable mDrawableNextBottom = null;

	/**
	 * Button that opens the front-page collection screen with the current media order and date.
	 */
	Button mBtnCollectFirstView = null;

	/**
	 * Every cell MakeList builds, including the "NONE" fillers that pad the last page; the title
	 * callbacks in MakePages write into these shared Paper objects.
	 */
	private Vector<Paper>			mPaperList;
	/**
	 * Pages built by MakeList; mCurPage indexes it and MakePages renders only that entry.
	 */
	private Vector<FlippingPage>	mPageList;
	/**
	 * Shown while a card's pages load and dismissed on every result path of async_postRetrofit;
	 * progressSearch is the cancellable dialog shown during search.
	 */
	private ProgressDialog			progressPaperSelect;
	private ProgressDialog			progressSearch;


	/**
	 * Grid container that MakePages rebuilds; its drawing cache is what GetBitmap slices into flap
	 * images.
	 */
	LinearLayout mLayoutPage;
	RelativeLayout mLayoutProgress;
	/**
	 * Black backdrop revealed when the user flips past the first or last page; mBackRefresh shows
	 * the pull-to-refresh prompt in that state.
	 */
	LinearLayout mLayoutBackground;
	TextView mBackRefresh;
	TextView mBackLast;

	/**
	 * Static layer showing the current page's top or bottom half beneath the moving flap.
	 */
	LinearLayout mLayoutFlipBack;
	TextView mFlipBackTopView;
	TextView mFlipBackBottomView;

	/**
	 * Layer holding the moving flap; ChangeFlipViewMargin positions mFlipOnView inside it by
	 * setting its top and bottom margins.
	 */
	LinearLayout mLayoutFlipOn;
	TextView mFlipOnView;

	/**
	 * Translucent shades laid over the half of the page the flap is turning toward.
	 */
	LinearLayout mLayoutShadow;
	TextView mShadowTop;
	TextView mShadowBottom;

	/**
	 * Half the flap container's height, measured lazily in ChangeFlipViewMargin. The flap covers
	 * the top half when mTopMargin is 0 and mBottomMargin equals mHalfHeight, the bottom half in
	 * the opposite case, and has no height when both equal mHalfHeight, which is the fold.
	 */
	int mHalfHeight = 0;
	int mTopMargin = 0;
	int mBottomMargin = 0;
	/**
	 * Last finger position applied to the flap; moves shorter than 10 px are not applied, so this
	 * value only advances when the flap actually moves.
	 */
	float mOldPointY = 0;
	float mNewPointY = 0;
	/**
	 * Index of the page shown; dispatchTouchEvent changes it at the start of a flip and the
	 * release animation may move it back. mOldPage records its value when a flip starts.
	 */
	int mCurPage = 0;
	int mOldPage = 0;
	int mPageCount = 3;

	/**
	 * Direction of the flip in progress, set on the first applied move and cleared when the
	 * release animation reaches 0; while either is set, card touches are consumed and not treated
	 * as taps.
	 */
	boolean mGoNext = false;
	boolean mGoPrev = false;
	/**
	 * Besides the states listed, the value lets the move handler swap the flap image only when the
	 * flap crosses the fold, not on every move.
	 */
	int mFilpViewPosition = 0; //0 : 없음 1 : 위쪽 반면 표시 2 : 아래쪽 반면 표시
	/**
	 * Set when a flip starts on the first page going back or the last page going forward; the grid
	 * is hidden to reveal the backdrop and the flap travel is capped at a quarter of the page.
	 */
	boolean mShowback = false;
	/**
	 * mRefresh is armed while an overscroll past the first page is pulled far enough; mRefreshing
	 * is true while MakeList or MakePages runs or while auto-search loads, and touch dispatch
	 * drops events while it is true.
	 */
	boolean mRefresh = false;
	boolean mRefreshing = false;

	/**
	 * Y of the last ACTION_DOWN on a card; an ACTION_UP within 5 px of it counts as a tap.
	 */
	private float mClickY = 0;

	/**
	 * Comma-separated media codes from the intent, split and sent to the media-list request by
	 * getMediaList.
	 */
	public String mCodeList;
	public String mID;
	public String mGroupID = "";
	public String mMemberNum;

	/**
	 * Search action item, set in onCreateOptionsMenu; closeSearchView and search dereference it,
	 * so they expect the menu to exist.
	 */
	public MenuItem mSearchItem = null;
	public String mSearchKeyword = "";
	MenuItem				mOverflowMenuitem = null;

	/**
	 * Date sent with title, page and search requests; onCreate sets it and the date picker
	 * replaces it.
	 */
	public String mDate; // yyyyMMdd
	TextView mDateTV;

	private String mFirstPageJSONString ;
	/**
	 * Holds the page-list response between the two requests of async_postRetrofit so the inner
	 * callback can pass it to the viewer.
	 */
	private String mPageJSONString ;

	/**
	 * Created on first use and reused with updateDate. nDateDlgSetCheck is 0 while the dialog is
	 * open and 1 after it is dismissed or cancelled, and onDateSet ignores calls that arrive while
	 * it is 1.
	 */
	private DatePickerDialog datePickerDialog = null;
	private int nDateDlgSetCheck = 0;
	private Menu mMenu;
	/**
	 * Cells per page: 8 in portrait as four rows of two, 4 in landscape as two rows of two;
	 * MakeList's switch only has cases for remainders up to 7, so larger values would not lay out.
	 */
	private int PAGE_OF_PAPER_COUNT = 8;

	/*Media*/
	static final int REQUEST_CODE = 8000;
	/**
	 * Request codes for the screens opened with startActivityForResult; onActivityResult acts on
	 * REQUEST_CODE, REQUEST_CODE_SORT_MEDIA and REQUEST_CODE_CONFIG.
	 */
	static final int REQUEST_CODE_SORT_MEDIA = 8001;
	static final int REQUEST_CODE_SEARCH = 8002;
	static final int REQUEST_CODE_CONFIG = 8010;
	static final int REQUEST_CODE_SELECT_PAPER = 8015;
	static final int REQUEST_CODE_DETAIL_SEARCH = 8016;
	/**
	 * mPaperNames is every media name joined with "_" by parseCategoryInfo and given to the sort
	 * screen; mSortedPaperNames is the user's order from the "MediaOrder" setting, brought in line
	 * with the current media by MakeList.
	 */
	private String mPaperNames = "";
	private String mSortedPaperNames = "";
	/**
	 * Four-character media codes of all categories in the user's order, rebuilt by MakeList and
	 * used by search and the front-page collection.
	 */
	public ArrayList<String> arSortedCodeList = null;

	/**
	 * arCategoryCodeList holds category codes sorted by the collator; arCategoryNameList starts
	 * with the all-media entry and then holds the matching names, so drawer position p maps to
	 * code p - 1.
	 */
	public ArrayList<String> arCategoryCodeList;
	public ArrayList<String> arCategoryNameList;
	/**
	 * mapCodeCategory maps category code to name, mapCategoryCode maps name to code, and
	 * mapCategoryMedia maps category code to its media codes joined as "code_code_".
	 */
	public Map<String, String> mapCodeCategory = null;
	public Map<String, String> mapCategoryCode = null;
	public Map<String, String> mapCategoryMedia = null;

	/**
	 * Drawer data built by MakeList: category names except the all-media entry, and each name's
	 * media code list; both are also published on mApp.
	 */
	public ArrayList<String> arCategoryList = null;
	public HashMap<String, ArrayList<String>> mapCategoryGroupMedia = null;

	/**
	 * Drawer position selected; 0 means every category, larger values filter MakeList to one
	 * category.
	 */
	private int mCategoryIndex = 0;

	private int mPaperChangeMode = 0;

	/**
	 * Timer that polls the scrap folder list; hRefresh runs the connectivity loop and is cleared
	 * in onDestroy.
	 */
	private Timer timer;
	private Handler hRefresh = new Handler();
	/**
	 * A yyyyMMdd date string from settings; the notice popup is requested when it differs from
	 * today's date.
	 */
	String mNoticeEnable = "";

	MyApplication mApp = null;

	/**
	 * True while the search view is expanded, so back and menu keys collapse it first.
	 */
	public boolean bSearchViewExpand = false;
	/**
	 * History queries matching the current prefix, kept across loadHistory calls and cleared on
	 * each one.
	 */
	private List<String> items = null;

	/**
	 * Orders strings with the default locale's Collator; used for category codes and for media
	 * names within a category.
	 */
	private static final Comparator<String> stringComparator = new Comparator<String>() {
		private final Collator collator = Collator.getInstance();
		@Override
		public int compare(String string1, String string2) {
			return collator.compare(string1, string2);
		}
	};

	// 카테고리 코드를 카테고리 이름 순으로 비교한다
	private final Comparator<String> nameComparator = new Comparator<String>() {
		private final Collator collator = Collator.getInstance();
		@Override
		public int compare(String code1, String code2) {
			// Names come from mapCodeCategory, so this comparator only gives meaningful order
			// after parseCategoryInfo has filled that map.
			String name1 = mapCodeCategory.get(code1);
			String name2 = mapCodeCategory.get(code2);
			return collator.compare(name1, name2);
		}
	};

	/**
	 * Sets up the screen, reads the member data and settings, picks the display date and starts
	 * loading media. Rotation sets PAGE_OF_PAPER_COUNT before any page is built, and the method
	 * finishes early when the intent has no extras, since getMediaList needs mCodeList.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_paper_select_flip);

		mApp = (MyApplication)getApplication();
		mApp.mMainContext = this;
		mContext = this;
		// ROTATION_180 keeps the current value, which on creation is the field default of 8.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
			PAGE_OF_PAPER_COUNT = 8;
			break;
		case Surface.ROTATION_90:
			PAGE_OF_PAPER_COUNT = 4;
			break;
		case Surface.ROTATION_180:
			break;
		case Surface.ROTATION_270:
			PAGE_OF_PAPER_COUNT = 4;
			break;
		}
		getActionBar().setSubtitle("전체 신문");
		getActionBar().setIcon(R.drawable.ic_actionbar);

		mFrameLayout = (FrameLayout)findViewById(R.id.container);

		mNavigationDrawerFragment = (NavigationMediaDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
		mNavigationDrawerFragment.mContext = this;
		db = new SearchHistory(this);

		aq = new AQuery(this);

		mApp.getOCRMediaList();
		Bundle extras = getIntent().getExtras();
		// Closing here keeps getMediaList from splitting a missing code list.
		if (extras == null) {
			finish();
			return;
		}
		//모바일 웹 인터페이스 push
		onPushActivity = extras.getString("onPushActivity");

		Log.d(TAG, "onCreate() returned: " + onPushActivity);
		mCodeList = extras.getString("CodeList");
		mID = extras.getString("ID");
		mGroupID = extras.getString("GroupID");
		mMemberNum = extras.getString("MemberNum");

		// The "setting" preferences file is the one MakeList writes the media order to and
		// onActivityResult reads again.
		SharedPreferences settings = this.getSharedPreferences("setting", 0);
		SharedPreferences.Editor editor = settings.edit();

		/*스크랩클라우드*/
		mApp.mScrapCloudEnable = settings.getBoolean("ScrapCloudEnable", false);

		/*신문*/
		mSortedPaperNames = settings.getString("MediaOrder", "");
		// Stored preferences are read once here; MediaOrder is read again after the sort screen
		// returns.
		mPaperChangeMode = settings.getInt("PageChangeMode", 1);
		mNoticeEnable = settings.getString("NoticeEnable", "");


		/*신문*/
		mapCategoryCode = new HashMap<String, String>();
		// Fresh containers; getMediaList clears the category ones again before every request.
		mapCodeCategory = new HashMap<String, String>();
		mapCategoryMedia = new HashMap<String, String>();
		arCategoryNameList = new ArrayList<String>();
		arCategoryCodeList = new ArrayList<String>();
		arSortedCodeList = new ArrayList<String>();

		arCategoryList = new ArrayList<String>();
		mapCategoryGroupMedia = new HashMap<String, ArrayList<String>>();

		progressPaperSelect = new ProgressDialog(this);
		progressPaperSelect.setMessage("신문 정보 다운로드 중…");
		progressPaperSelect.setCancelable(false);

		progressSearch = new ProgressDialog(this);
		progressSearch.setCancelable(false);
		// The negative button clears isProgressSearch, which makes the search callbacks drop their
		// results instead of opening the result screen.
		progressSearch.setButton(DialogInterface.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				isProgressSearch = false;
				dialog.dismiss();
			}
		});

		//Progress WAIT
		mLayoutProgress = (RelativeLayout)findViewById(R.id.progress_wait);
		// Progress overlay shown during setup and hidden again below before any request is made.
		mLayoutProgress.setVisibility(View.VISIBLE);

		Calendar cal = Calendar.getInstance();

		int nWeekDay = cal.get(Calendar.DAY_OF_WEEK);

		SimpleDateFormat sdfDate = null;
		SimpleDateFormat sdfKor = null;


		// Calendar.DAY_OF_WEEK is 1 on Sunday, so a Sunday moves back one day and the previous
		// Saturday's papers are shown.
		if( nWeekDay == 1 ) {
			cal.add(Calendar.DATE ,-1);
		}
		Date today = cal.getTime();

		sdfDate = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		mDate = sdfDate.format(today);

		// Long form of the same date with the weekday, shown in the header text view.
		sdfKor = new SimpleDateFormat("yyyy년 M월 d일 (E)", Locale.KOREA);


		String strKorDate = sdfKor.format(today);

		mDateTV = (TextView) findViewById(R.id.tvDate);
		mDateTV.setText(strKorDate);

		// Compared with today's real date, not with mDate, so on a Sunday the check uses Sunday
		// even though Saturday's papers are shown.
		if (!mNoticeEnable.equals(sdfDate.format(new Date()))) {
			mApp.checkWebViewVersion();
			mApp.getPopupWebView(true);
		}

		final float scale = getResources().getDisplayMetrics().density;
		// Converts 4 dp to pixels with rounding: density 2.0 gives 8.5, cast to 8; density 1.5
		// gives 6.5, cast to 6.
		int padding_in_dp = (int) (4 * scale + 0.5f);  // 4dp to pixels
		mLayoutPage = (LinearLayout)findViewById(R.id.paper_page);
		// The drawing cache must be enabled for GetBitmap to read this view's bitmap.
		mLayoutPage.setDrawingCacheEnabled(true);
		mLayoutPage.setPadding(padding_in_dp, padding_in_dp, padding_in_dp, padding_in_dp);
		mLayoutPage.setBackgroundColor(Color.LTGRAY);
		mPageList = new Vector<FlippingPage>();
		mPaperList = new Vector<Paper>();

		mLayoutProgress.setVisibility(View.GONE);

		mLayoutBackground = (LinearLayout)findViewById(R.id.paper_background);
		mLayoutBackground.setBackgroundColor(Color.BLACK);
		mBackRefresh = (TextView)findViewById(R.id.paper_back_refresh);
		mBackLast = (TextView)findViewById(R.id.paper_back_last);

		mLayoutFlipBack = (LinearLayout)findViewById(R.id.paper_flip_back);
		mFlipBackTopView = (TextView)findViewById(R.id.paper_flip_back_top);
		mFlipBackBottomView = (TextView)findViewById(R.id.paper_flip_back_bottom);

		mLayoutFlipOn = (LinearLayout)findViewById(R.id.paper_flip_on);
		mFlipOnView = (TextView)findViewById(R.id.paper_flip_view_on);

		mLayoutShadow = (LinearLayout)findViewById(R.id.paper_shadow_ll);
		mShadowTop = (TextView)findViewById(R.id.paper_shadow_top);
		mShadowBottom = (TextView)findViewById(R.id.paper_shadow_bottom);

		mBtnCollectFirstView = (Button)findViewById(R.id.btnCollectFirstView);
		mBtnCollectFirstView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 첫면모음 화면으로 이동시킨다
                        goPaperFirstPageCollectActivity();
                    }
                });
		// Alpha 100 of 255 gives a shade of about 39 percent black.
		mShadowTop.setBackgroundColor( Color.argb(100, 0, 0, 0));
		mShadowBottom.setBackgroundColor( Color.argb(100, 0, 0, 0));


		// Starts the connectivity loop 10 ms later; the media list is requested at once and
		// rendered when its callback arrives.
		hRefresh.postDelayed(new netcheckhandler(), 10);
		getMediaList();	//미디어 정보
	}


	/**
	 * Waits, re-posting itself every 10 ms, until mApp.mCheckNetEnable becomes true again, then
	 * reloads the media list once and hands control back to netcheckhandler. Together the two
	 * runnables reload media after connectivity returns.
	 */
	private class refreshhandler implements Runnable {
		@Override
		public void run() {
			if( mApp.mCheckNetEnable ) {
				getMediaList();	//미디어 정보
				hRefresh.postDelayed(new netcheckhandler(), 10);
			}
			else {
				hRefresh.postDelayed(new refreshhandler(), 10);
			}
		}
    }
	/**
	 * Re-posts itself every 10 ms while mApp.mCheckNetEnable is true and switches to
	 * refreshhandler once it turns false; the loop continues until onDestroy removes hRefresh's
	 * callbacks.
	 */
	private class netcheckhandler implements Runnable {
		@Override
		public void run() {
			if( mApp.mCheckNetEnable ) {
				hRefresh.postDelayed(new netcheckhandler(), 10);
			}
			else {
				hRefresh.postDelayed(new refreshhandler(), 10);
			}
		}
    }


	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop(){
		super.onStop();
	}

	/**
	 * Stops the scrap timer and the 10 ms handler loop so neither keeps running against a
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		hRefresh.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Starts the scrap folder polling timer each time the screen returns, if the scrap flags allow
	 * it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getListArticleRefresh();
	}

	/**
	 * Position 0 is the all-media entry; MakeList reads mCategoryIndex and maps other positions to
	 * arCategoryCodeList.get(position - 1). The subtitle set here gets its "(count)" suffix from
	 * MakeList.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		String categoryName = arCategoryNameList.get(position);

		getActionBar().setSubtitle(categoryName);
		mCategoryIndex = position;
		MakeList();
		MakePages();
	}

	/**
	 * Rebuilds the grid for 4 or 8 cells per page; MakeList resets mCurPage to 0, so a rotation
	 * returns to the first page. Other orientation values leave the layout as it is.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch( newConfig.orientation ){
			case Configuration.ORIENTATION_LANDSCAPE :
				PAGE_OF_PAPER_COUNT = 4;
				MakeList();
				MakePages();
				break;
			case Configuration.ORIENTATION_PORTRAIT :
				PAGE_OF_PAPER_COUNT = 8;
				MakeList();
				MakePages();
				break;
		}
	}

	/**
	 * Guards against a second Timer when onResume runs again. The task first runs after 5 s and
	 * then every 10 s on the Timer thread, calling mApp.getFolderList; when either scrap flag
	 * turns off it cancels the timer and clears the guard so a later onResume can start a new one.
	 */
	private Boolean timerRunnable = false;
	public void getListArticleRefresh() {
		if( mApp.mScrapBookEnable && mApp.mScrapCloudEnable  && !timerRunnable) {
			timer = new Timer();
			timerRunnable = true;
			TimerTask tt = new TimerTask() {
				@Override
				public void run() {
					if( mApp.mScrapBookEnable && mApp.mScrapCloudEnable  ) {
						mApp.getFolderList();
						timerRunnable = true;
					}
					else {
						timer.cancel();
						timerRunnable = false;
					}
				}
			};
			timer.schedule(tt, 5000, 10000);
		}
	}


	/**
	 * Points mApp.mMainContext back to this screen, then handles three results: a Finish flag from
	 * the viewers closes this screen, the sort screen makes MediaOrder be read again and the grid
	 * rebuilt, and settings with the LOGOUT flag opens the login screen and finishes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		mApp.mMainContext = this;

		if( requestCode == REQUEST_CODE )
		{
			if(resultCode==RESULT_OK) {
				// A RESULT_OK from these screens is expected to carry extras; data is dereferenced
				// without a check.
				Bundle bundle = data.getExtras();
				if( bundle.getBoolean("Finish") ) {
					finish();
				}
			}
		}
		else if(requestCode==REQUEST_CODE_SORT_MEDIA)
		{
			if( resultCode == RESULT_OK )
			{
				SharedPreferences settings = this.getSharedPreferences("setting", 0);
				mSortedPaperNames = settings.getString("MediaOrder", "");
				MakeList();
				MakePages();
    		}
		}
		else if(requestCode==REQUEST_CODE_CONFIG)
		{
			if( resultCode == RESULT_OK ) 	//로그아웃
			{
				SharedPreferences settings = this.getSharedPreferences("setting", 0);
				Boolean bLogOut = settings.getBoolean("LOGOUT", false);
				if( bLogOut ) {
					Intent intentLogin;
					intentLogin = new Intent(this, LoginActivity.class);
					Bundle bundle = new Bundle();
					intentLogin.putExtras(bundle);
					startActivity(intentLogin);
					PaperSelectFlipActivity.this.finish();
				}
			}
		}
	}

	/**
	 * Resets the category containers and the name list before the asynchronous request; index 0 of
	 * arCategoryNameList is the all-media entry, so drawer positions are one ahead of category
	 * codes. arSortedCodeList is not touched here and is rebuilt by MakeList.
	 */
	private void getMediaList() {
		mPaperNames = "";

		mapCategoryCode.clear();
		mapCodeCategory.clear();
		mapCategoryMedia.clear();
		arCategoryNameList.clear();
		arCategoryCodeList.clear();

		// 카테고리에 전체 매체 넣어 줌.
		arCategoryNameList.add("전체 매체");
		// A list such as "A,B" becomes ["A","B"], sent as the code list of the media request.
		String[] splitstring = mCodeList.split(",");
		ArrayList<String> code_list = new ArrayList<>();
		code_list.addAll(Arrays.asList(splitstring));
		SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
		Call<ResponseBody> call = smInterface.getMediaList(code_list);
		call.enqueue(getMediaCallback);	//콜백
	}

	/**
	 * On a successful response, parseCategoryInfo fills the shared maps and arCategoryCodeList and
	 * returns name and code lookups; category codes are then sorted, their names appended in the
	 * same order so names and codes stay aligned, and each category's media string is rebuilt
	 * sorted by media name. The lookups are published on mApp before MakeList, which reads them. A
	 * non-success response shows a dialog that finishes the screen; a network failure is only
	 * logged.
	 */
	final Callback<ResponseBody> getMediaCallback = new Callback<ResponseBody>() {
		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			if (response.isSuccessful()) {
				try {
					Map<String, String> mapNameCode = new HashMap<String, String>();
					Map<String, String> mapCodeName = new HashMap<String, String>();
					//JSON response
					String json = response.body().string();
					Map<String, Map<String, String>> codeNameMap = parseCategoryInfo(json);
					mapCodeName.putAll(codeNameMap.get("mapCodeName"));
					mapNameCode.putAll(codeNameMap.get("mapNameCode"));
					// Sorting the codes before the name loop keeps arCategoryNameList[i + 1]
					// matching arCategoryCodeList[i].
					Collections.sort(arCategoryCodeList, stringComparator);
					for (String categoryCode : arCategoryCodeList) {
						String categortName = mapCodeCategory.get(categoryCode);
						arCategoryNameList.add(categortName);
						// 미디어 code로 불러온다.
						String mediaCodes = mapCategoryMedia.get(categoryCode);
						String[] split = mediaCodes.split("_");
						ArrayList<String> medialist = new ArrayList<>();
						for ( String code : split ) {
							// Only 4-character codes with a media name are kept. Each category's codes are then
							// reordered by media name and stored back in "code_code_" form.
							if (code.length() == 4) {
								String name = mapCodeName.get(code);
								if (name != null) {
									medialist.add(name);
								}
							}
						}
						// Codes in the order AAAA, BBBB whose names sort BBBB's first are stored
						// back as "BBBB_AAAA_".
						Collections.sort(medialist, stringComparator);
						String mediastr = "";
						for (String name : medialist) {
							String code = mapNameCode.get(name);
							mediastr += code + "_";
						}
						mapCategoryMedia.put(categoryCode, mediastr);
					}
					// MakeList and MakePages read these maps through mApp, so they are set before
					// the rebuild.
					mApp.mCodeNameMap = mapCodeName;
					mApp.mNameCodeMap = mapNameCode;
					MakeList();
					MakePages();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				AlertDialog.Builder ad = new AlertDialog.Builder(PaperSelectFlipActivity.this);
				ad.setTitle("오류")
						.setMessage("매체 정보를 정상적으로 받지 못했습니다. 다시 실행해 주시기 바랍니다.")
						.setCancelable(false)
						.setNeutralButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								PaperSelectFlipActivity.this.finish();
							}
						})
						.show();
			}
		}

		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t) {
			Log.d("test", "통신 에러 : " + call.toString());
		}
	};

	/**
	 * Opens the tabbed scrap list when both scrap cloud and scrap book are enabled, otherwise the
	 * plain list; the member and folder IDs go in the extras, and the progress overlay is hidden
	 * one second later.
	 */
	private void OpenScrapList() {
		Intent intent;
		if (mApp.mScrapCloudEnable && mApp.mScrapBookEnable) {
			intent = new Intent(this, ScrapListTabActivity.class);
		} else {
			intent = new Intent(this, ScrapListActivity.class);
		}
		Bundle bundle = new Bundle();
		bundle.putString("MemberNum", mMemberNum);
		bundle.putString("ID", mID);
		bundle.putString("FolderID", mApp.mFolderID);
		bundle.putString("GroupID", mGroupID);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivityForResult(intent, REQUEST_CODE);
		new Handler().postDelayed(new waithandler(), 1000);
	}

	/**
	 * The sort screen receives every media name; when it returns RESULT_OK, onActivityResult reads
	 * the new MediaOrder and rebuilds the grid.
	 */
	private void OpenSortMedia() {
		Intent intent = new Intent(this, MediaSortActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("MediaNames", mPaperNames);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivityForResult(intent, REQUEST_CODE_SORT_MEDIA);
		new Handler().postDelayed(new waithandler(), 1000);
	}

	/**
	 * @설명 : SM3 자동검색 리트로핏
	 * @방법 : retrofit을 이용해서 SM3 zip파일을 다운받고 ini파일을 분석한다. 분석해서 가져온 자동검색 키워드 리스트를 가지고 자동검색 화면으로 넘어가거나 메세지를 보여준다.
	 */
	private void OpenAutoSearchListRerofitSM3() {
		// Without a folder ID no request is made and the refresh state is cleared; otherwise the
		// request carries the member ID and the device's ANDROID_ID and is handled by
		// getKeywordReadCallback.
		if (mApp.mFolderID.isEmpty()) {
			mRefreshing = false;
			mLayoutProgress.setVisibility(View.GONE);
			return;
		}
		Map<String, Object> parms = new HashMap<>();
		parms.put("id", mID);
		parms.put("dummy", Settings.Secure.getString(this.getContentResolver(),
				Settings.Secure.ANDROID_ID));
		SMInterface smInterface = SMAPI.getSM3RetrofitInstance().create(SMInterface.class);
		Call<ResponseBody> call = smInterface.getkeywordRead(parms);
		call.enqueue(getKeywordReadCallback);
	}

	/**
	 * A body under 50 bytes that contains "not found" means no auto-search is set up and a toast
	 * is shown. Any other body is taken as a Base64-encoded zip: it is written to
	 * ziptemp/<ANDROID_ID>.zip, its first ini entry is extracted to unzipped/, and the untrimmed
	 * text becomes mApp.mAutoSearchKeyString. A non-empty result opens AutoSearchListActivity; an
	 * empty one hides the overlay after 3 s.
	 */
	final Callback<ResponseBody> getKeywordReadCallback = new Callback<ResponseBody>() {
		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			Log.d("TEST","response : " + response.body().toString());
			if (response.isSuccessful()) {
				try {
					boolean exist_keyword = true;
					byte[] file = response.body().bytes();
					// Only short bodies are decoded as text for the marker; longer ones go
					// straight to Base64 decoding.
					if (file.length < 50) {
						String checkMessage = new String(file, "UTF-8");
						int not_found = checkMessage.indexOf("not found");
						if (not_found != -1) {
							exist_keyword = false;
						}
					}
					if (exist_keyword) {
						String dummy = Settings.Secure.getString(getContentResolver(),
								Settings.Secure.ANDROID_ID);
						// Flag 0 is Base64.DEFAULT, which accepts line breaks in the encoded text.
						byte[] arrayByte = Base64.decode(file, 0);
						File extDir = Environment.getExternalStorageDirectory();
						String unzipDir = extDir + "/ziptemp/";
						mApp.makeDirectory(unzipDir);
						String zipFile = dummy + ".zip";
						String dir = unzipDir + zipFile;
						extDir = Environment.getExternalStorageDirectory();
						unzipDir = extDir + "/unzipped/";
						mApp.makeDirectory(unzipDir);
						mApp.writeFile(arrayByte, dir);
						// When no ini entry exists, mAutoSearchKeyString keeps its value, which
						// the menu handler sets to "" before auto-search starts.
						String filename = unzipIni(new File(dir), unzipDir);
						if (filename.isEmpty() == false) {
							mApp.mAutoSearchKeyString = readIni(unzipDir + filename, false);
						}
						if (!mApp.mAutoSearchKeyString.isEmpty()) {
							Intent intent = new Intent(PaperSelectFlipActivity.this, AutoSearchListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("MemberNum", mMemberNum);
							bundle.putString("ID", mID);
							bundle.putString("FolderID", mApp.mFolderID);
							bundle.putString("GroupID", mGroupID);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, REQUEST_CODE);
							overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
							new Handler().postDelayed(new waithandler(), 1000);
						} else {
							new Handler().postDelayed(new waithandler(), 3000);
						}
					} else {
						Toast.makeText(PaperSelectFlipActivity.this, "자동검색이 설정되지 않았습니다", Toast.LENGTH_SHORT).show();
						mRefreshing = false;
						mLayoutProgress.setVisibility(View.INVISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				mRefreshing = false;
				mLayoutProgress.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t) {
			Log.d("test", "통신 에러 : " + call.toString());
		}
	};

	// 스크랩북 사용 여부에 따라 SM5 또는 SM3 자동검색을 연다
	class waithauthsearchandler implements Runnable {

		@Override
		public void run() {
			if( mApp.mScrapBookEnable ) {
				OpenAutoSearchListSM5();
			}
			else {
				OpenAutoSearchListSM3();
			}
		}
	}

	/**
	 * @설명 : SM3 자동검색
	 * @방법 : retrofit을 이용해서 SM3 zip파일을 다운받고 ini파일을 분석한다. 분석해서 가져온 자동검색 키워드 리스트를 가지고 자동검색 화면으로 넘어가거나 메세지를 보여준다.
	 */
	private void OpenAutoSearchListSM3() {
		// Without a folder ID nothing is requested. Otherwise mRefreshing and the overlay are set
		// before the request, and every path in the local callback clears them again, directly or
		// through waithandler after 1 s or 3 s. Compared with the field callback, it reads the
		// body through its BufferedSource, opens AutoSearchNewsListActivity, and also clears the
		// state on exceptions and network failure.
		if (mApp.mFolderID.isEmpty()) {
			mRefreshing = false;
			mLayoutProgress.setVisibility(View.GONE);
			return;
		}
				Map<String, Object> parms = new HashMap<>();
				parms.put("id", mID);
				parms.put("dummy", Settings.Secure.getString(this.getContentResolver(),
						Settings.Secure.ANDROID_ID));

				mRefreshing = true;
				mLayoutProgress.setVisibility(View.VISIBLE);
			final Callback<ResponseBody> getKeywordReadCallback = new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					if (response.isSuccessful()) {
						try {
							boolean exist_keyword = true;
							BufferedSource bufferedSource = response.body().source();
							byte[] file = bufferedSource.readByteArray();
							// Same rule as the field callback: a short body containing "not found"
							// means no keywords are configured.
							if (file.length < 50) {
								String checkMessage = new String(file, "UTF-8");
								int not_found = checkMessage.indexOf("not found");
								if (not_found != -1) {
									exist_keyword = false;
								}
							}
							if (exist_keyword) {
								String dummy = Settings.Secure.getString(getContentResolver(),
										Settings.Secure.ANDROID_ID);
								byte[] arrayByte = Base64.decode(file, 0);
								File extDir = Environment.getExternalStorageDirectory();
								String unzipDir = extDir + "/ziptemp/";
								mApp.makeDirectory(unzipDir);
								String zipFile = dummy + ".zip";
								String dir = unzipDir + zipFile;
								extDir = Environment.getExternalStorageDirectory();
								unzipDir = extDir + "/unzipped/";
								mApp.makeDirectory(unzipDir);
								mApp.writeFile(arrayByte, dir);
								// The extracted ini is read without trimming for SM3, as in the
								// field callback.
								String filename = unzipIni(new File(dir), unzipDir);
								if (filename.isEmpty() == false) {
									mApp.mAutoSearchKeyString = readIni(unzipDir + filename, false);
								}
								if (!mApp.mAutoSearchKeyString.isEmpty()) {
									Intent intent = new Intent(PaperSelectFlipActivity.this, AutoSearchNewsListActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("MemberNum", mMemberNum);
									bundle.putString("ID", mID);
									bundle.putString("FolderID", mApp.mFolderID);
									bundle.putString("GroupID", mGroupID);
									intent.putExtras(bundle);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivityForResult(intent, REQUEST_CODE);
									overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
									new Handler().postDelayed(new waithandler(), 1000);
								} else {
									new Handler().postDelayed(new waithandler(), 3000);
								}
							} else {
								Toast.makeText(PaperSelectFlipActivity.this, "자동검색이 설정되지 않았습니다", Toast.LENGTH_SHORT).show();
								mRefreshing = false;
								mLayoutProgress.setVisibility(View.INVISIBLE);
							}

						} catch (Exception e) {
							e.printStackTrace();
							mRefreshing = false;
							mLayoutProgress.setVisibility(View.INVISIBLE);
						}
					}else {
						mRefreshing = false;
						mLayoutProgress.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					Log.d("ERROR", "통신 에러 : " + call.toString());
					mRefreshing = false;
					mLayoutProgress.setVisibility(View.INVISIBLE);
				}
			};
		SMInterface smInterface = SMAPI.getSM3RetrofitInstance().create(SMInterface.class);
		Call<ResponseBody> call = smInterface.getkeywordRead(parms);
		call.enqueue(getKeywordReadCallback);

	}

	/**
	 * @설명 : SM5 자동검색
	 * @방법 : AQuery 를 이용해서 SM5 zip파일을 다운받고 ini파일을 분석한다. 분석해서 가져온 자동검색 키워드 리스트를 가지고 자동검색 화면으로 넘어간다.
	 */
	private void OpenAutoSearchListSM5() {
		// Downloads "<member ID>_searchinfo.zip" through AQuery straight into a File. On HTTP 200
		// its first ini entry is extracted to unzipped/ and read with each line trimmed, then
		// openAutoSearchListActivity decides whether to open the list; zip or I/O errors and other
		// status codes clear the refresh state.
		String url = MyApplication.checkHttpsConnection( "http://sm5.newsclip.example/Lable/settingLoad.php");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sm_id", mID);
		params.put("fname", mID + "_searchinfo.zip");
		params.put("dummy", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
		mRefreshing = true;
		mLayoutProgress.setVisibility(View.VISIBLE);
		aq.ajax(url, params, File.class, new AjaxCallback<File>() {
			@Override
			public void callback(String url, File file, AjaxStatus status) {
				super.callback(url, file, status);
				if (status.getCode() == 200) {
					try {
						File extDir = Environment.getExternalStorageDirectory();
						String unzipDir = extDir + "/unzipped/";
						mApp.makeDirectory(unzipDir);
						String filename = unzipIni(file, unzipDir);
						if (filename.isEmpty() == false) {
							mApp.mAutoSearchKeyString = readIni(unzipDir + filename, true);
						}
						openAutoSearchListActivity();
					} catch (ZipException e) {
						e.printStackTrace();
						mRefreshing = false;
						mLayoutProgress.setVisibility(View.INVISIBLE);
					}
					catch (IOException e) {
						e.printStackTrace();
						mRefreshing = false;
						mLayoutProgress.setVisibility(View.INVISIBLE);
					}
				} else {
					mRefreshing = false;
					mLayoutProgress.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * @설명 : SM5 자동검색 리트로핏
	 * @방법 : retrofit을 이용해서 SM5 zip파일을 다운받고 ini파일을 분석한다. 분석해서 가져온 자동검색 키워드 리스트를 가지고 자동검색 화면으로 넘어간다.
	 */
	private void OpenAutoSearchListRetrofitSM5() {
		// Same download through Retrofit: the successful body is written to disk on an AsyncTask
		// so the stream is not read on the main thread, and writeResponseBodyToDisk then extracts
		// and reads the ini. mRefreshing and the overlay are set before the request.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sm_id", mID);
		params.put("fname", mID + "_searchinfo.zip");
		params.put("dummy", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
		mRefreshing = true;
		mLayoutProgress.setVisibility(View.VISIBLE);

		SMInterface smInterface = SMAPI.getSM5RetrofitInstance().create(SMInterface.class);
		Call<ResponseBody> call = smInterface.settingLoad(params);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					// 응답 본문을 백그라운드에서 파일로 저장한다
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							if (writeResponseBodyToDisk(response.body())) {
								Log.d("TEST", "다운로드 성공");
							} else {
								Log.d("TEST", "다운로드 실패");
							}
							return null;
						}
					}.execute();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("ERROR", "통신 에러 : " + call.toString());
			}
		});
	}
	/**
	 * Copies the body stream in 4096-byte chunks to unzipped/<member ID>_searchinfo.zip, logging
	 * bytes written against contentLength, which OkHttp reports as -1 when unknown. After flushing
	 * it runs parseINIFile and returns true; an IOException while opening or copying returns
	 * false. The unzipped directory is not created here, so it must already exist for the output
	 * stream to open.
	 */
	public boolean writeResponseBodyToDisk(ResponseBody body) {
		try {
			String extDir = Environment.getExternalStorageDirectory() + "/unzipped";
			String zipFile = mID + "_searchinfo.zip";
			File file = new File(extDir + File.separator + zipFile);

			InputStream inputStream = null;
			OutputStream outputStream = null;

			try {
				byte[] fileReader = new byte[4096];

				long fileSize = body.contentLength();
				long fileSizeDownloaded = 0;

				inputStream = body.byteStream();
				outputStream = new FileOutputStream(file);

				while (true) {
					int read = inputStream.read(fileReader);

					if (read == -1) {
						break;
					}

					outputStream.write(fileReader, 0, read);

					fileSizeDownloaded += read;

					Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
				}

				outputStream.flush();

				// 다운로드 완료 후 압축파일을 푼다
				parseINIFile(file);

				return true;
			} catch (IOException e) {
				return false;
			} finally {
				// Streams are closed in finally; an IOException from close reaches the outer catch
				// and also returns false.
				if (inputStream != null) {
					inputStream.close();
				}

				if (outputStream != null) {
					outputStream.close();
				}
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Extracts the archive's first ini entry into unzipped/, reads it with trimmed lines into
	 * mAutoSearchKeyString and lets openAutoSearchListActivity act on it; zip and I/O errors clear
	 * the refresh state instead.
	 */
	public void parseINIFile(File file) {
		try {
			File extDir = Environment.getExternalStorageDirectory();
			String unzipDir = extDir + "/unzipped/";
			mApp.makeDirectory(unzipDir);
			String filename = unzipIni(file, unzipDir);
			if (filename.isEmpty() == false) {
				mApp.mAutoSearchKeyString = readIni(unzipDir + filename, true);
			}
			openAutoSearchListActivity();
		} catch (ZipException e) {
			e.printStackTrace();
			mRefreshing = false;
			mLayoutProgress.setVisibility(View.INVISIBLE);
		}
		catch (IOException e) {
			e.printStackTrace();
			mRefreshing = false;
			mLayoutProgress.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Extracts the archive's first file entry whose name contains ".ini" into unzipDir and returns
	 * its name, or "" when there is none; later entries are ignored. The streams are closed on an
	 * error too.
	 */
	private static String unzipIni(File zip, String unzipDir) throws IOException {
		// The entry check is a substring test, so a name such as "a.ini.bak" also matches.
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.isDirectory() == false && ze.getName().contains(".ini")) {
					// resolveZipEntry rejects entry names that resolve outside unzipDir before any
					// output file is opened.
					FileOutputStream fout = new FileOutputStream(resolveZipEntry(unzipDir, ze.getName()));
					try {
						// Copies one byte per read call until the entry ends with -1.
						int c = zis.read();
						while (c != -1) {
							fout.write(c);
							c = zis.read();
						}
						zis.closeEntry();
					} finally {
						fout.close();
					}
					// The returned name may include folders; callers append it to unzipDir, which
					// matches the file written here.
					return ze.getName();
				}
			}
		} finally {
			zis.close();
		}
		// ini 파일을 찾지 못한 경우
		return "";
	}

	/**
	 * Reads the ini file as MS949 and joins its lines with "\r", each trimmed when trim is set (the
	 * SM5 readers trim, the SM3 readers do not). The reader is closed on an error too.
	 */
	private static String readIni(String path, boolean trim) throws IOException {
		// MS949 is the charset used to decode the ini text. Lines " a " and "b" give "a\rb\r" when
		// trim is set and " a \rb\r" when it is not; an empty file gives "".
		BufferedReader buffrin = new BufferedReader(new InputStreamReader(new FileInputStream(path), "MS949"));
		try {
			String recData = "";
			String line;
			while ((line = buffrin.readLine()) != null) {
				recData += trim ? line.trim() : line;
				recData += "\r";
			}
			return recData;
		} finally {
			buffrin.close();
		}
	}

	// 압축 항목의 경로가 압축 해제 폴더 안에 있는지 확인한다
	private static File resolveZipEntry(String baseDir, String entryName) throws IOException {
		// Canonical paths resolve ".." and symbolic links, so "base/../x.ini" becomes a sibling of
		// base and fails the prefix test. Requiring the separator after the base path also rejects
		// an entry that resolves to base itself and a sibling folder whose name merely starts with
		// base's name.
		File base = new File(baseDir).getCanonicalFile();
		File target = new File(base, entryName).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new ZipException("Invalid zip entry: " + entryName);
		}
		return target;
	}

	// 자동 검색 액티비티를 오픈 시킨다.
	private void openAutoSearchListActivity() {
		// A non-empty keyword string opens AutoSearchNewsListActivity and hides the overlay 1 s
		// later; an empty one only hides it after 3 s.
		if (!mApp.mAutoSearchKeyString.isEmpty()) {
			Intent intent = new Intent(PaperSelectFlipActivity.this, AutoSearchNewsListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("MemberNum", mMemberNum);
			bundle.putString("ID", mID);
			bundle.putString("FolderID", mApp.mFolderID);
			bundle.putString("GroupID", mGroupID);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, REQUEST_CODE);
			overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			new Handler().postDelayed(new waithandler(), 1000);
		} else {
			new Handler().postDelayed(new waithandler(), 3000);
		}
	}

	/**
	 * Clears mRefreshing and hides the progress overlay, ending the state set when a load started;
	 * the view change goes through runOnUiThread.
	 */
	class waithandler implements Runnable {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mRefreshing = false;
					mLayoutProgress.setVisibility(View.GONE);
				}

			});
		}
	}
	/**
	 * Clearing the query and iconifying the view collapses it; the flag is reset so the next back
	 * press reaches the drawer or exit checks.
	 */
	private void closeSearchView() {
		SearchView searchView = (SearchView) mSearchItem.getActionView();
		searchView.setQuery("", false);
		searchView.setIconified(true);
		bSearchViewExpand = false;
	}

	/**
	 * Nothing happens when the static MyApplication.mID is empty; otherwise
	 * mApp.sendRegistrationToServer runs and the monitoring list opens 1 s later.
	 */
	private void OpenOnlineMonitoringView() {
		if (MyApplication.mID.isEmpty()) {
			return;
		}
		mApp.sendRegistrationToServer();
		new Handler().postDelayed(new waitOnlineKeywordMornitoringActivity(), 1000);
	}

    /**
     * Opens the online monitoring list with the member number and ID, then hides the progress
     * overlay 1 s later.
     */
    class waitOnlineKeywordMornitoringActivity implements Runnable {
        @Override
        public void run() {
            Intent intent = new Intent(PaperSelectFlipActivity.this, OnlineMonitoringListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("MemberNum", mMemberNum);
            bundle.putString("ID", mID);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, REQUEST_CODE);
            new Handler().postDelayed(new waithandler(), 1000);
        }

    }

    /**
     * Back closes the expanded search view first, then an open drawer, and only then asks whether
     * to exit. Exiting sends a logout log when a login log number exists, moves the task to the
     * back, finishes and kills the process.
     */
    @Override
	public void onBackPressed() {
		if( bSearchViewExpand ) {
			closeSearchView();
		} else {
			if (mNavigationDrawerFragment.isDrawerOpen()) {
				mNavigationDrawerFragment.close();
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setTitle("안내").setMessage("앱을 종료하시겠습니까?")
						.setPositiveButton("종료", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if (!mApp.loginLogNum.isEmpty()) {
									mApp.setLog("logout", mApp.loginLogNum);
								}
								moveTaskToBack(true);
								finish();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}).setNegativeButton("취소", null).show();
			}
		}
	}

	/**
	 * A long press of the menu key is consumed so the default long-press behaviour does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       if( keyCode == KeyEvent.KEYCODE_MENU ) {
            if (event.isLongPress()) {
                return true;
            }
        }
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On menu key release an open drawer is closed and the key is not consumed. Otherwise the
	 * search view is collapsed and the overflow submenu is opened: SubMenu.getItem() with no index
	 * returns the item that represents the submenu in its parent, so performIdentifierAction acts
	 * as a tap on it.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP
				&& keyCode == KeyEvent.KEYCODE_MENU) {
			if (mNavigationDrawerFragment.isDrawerOpen()) {
				mNavigationDrawerFragment.close();
				return false;
			}

			if( bSearchViewExpand ) {
				SearchView searchView = (SearchView)
						mSearchItem.getActionView();
				searchView.setQuery("", false);
				searchView.setIconified(true);
				bSearchViewExpand = false;
			}
			SubMenu subMenu = mOverflowMenuitem.getSubMenu();
			MenuItem menuitem = subMenu.getItem();

			mMenu.performIdentifierAction(menuitem.getItemId(), 0);

			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Inflates the menu and stores it in mMenu before loadHistory runs, because loadHistory finds
	 * the search view through mMenu. Overflow entries are hidden when their feature is off: the
	 * premium viewer without a premium ID, the scrap list when scrap is disabled, online
	 * monitoring when EnableOnline is false.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.paper_select_flip, menu);
		restoreActionBar();
		mMenu = menu;
		for( int i = 0; i < menu.size(); i++ ) {
			MenuItem menuitem = menu.getItem(i);
			switch (menuitem.getItemId()) {
				case R.id.action_overflow_menu:
					mOverflowMenuitem = menuitem;
					if (menuitem.hasSubMenu()) {
						SubMenu subMenu = mOverflowMenuitem.getSubMenu();
						for (int j = 0; j < subMenu.size(); j++) {
							switch (subMenu.getItem(j).getItemId()) {
								case R.id.action_mnc_viewer_open:
									if (mApp.mPremiumID.isEmpty()) {
										subMenu.getItem(j).setVisible(false);
									}
									break;
                                case R.id.action_scrap_list_view:
                                    if (!mApp.mEnableScrap) {
                                        subMenu.getItem(j).setVisible(false);
                                    }
                                    break;
							}
							// This check runs for every submenu item, outside the switch above.
							if (subMenu.getItem(j).getItemId() == R.id.action_online_monitoring_view && !mApp.EnableOnline) {
								subMenu.getItem(j).setVisible(false);
							}
						}
					}
					break;

			}
		}
		//search 검색
		mSearchItem = menu.findItem(R.id.action_search);
		// The search view takes its searchable configuration from this activity's component and
		// starts collapsed.
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		final SearchView searchView = (SearchView) mSearchItem.getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		searchView.setQueryHint("검색어 입력");
		loadHistory("");
		searchView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)
				{
					// Back or menu inside the search view invalidates the options menu, so
					// onCreateOptionsMenu runs again and rebuilds the items.
					invalidateOptionsMenu();
				}
				return false;
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(final String query) {
				search(query);
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String keyword) {
				// A 25-character entry is cut to its first 20; setQuery fires this listener again
				// with the shorter text, and that call loads the matching history.
				if (keyword.length() > 20) {
					searchView.setQuery(keyword.substring(0, 20), false);
				}
				loadHistory(keyword);
				return false;
			}
		});
		searchView.setOnSearchClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opening the search view shows the full history, since every query starts with
				// "".
				loadHistory("");
				bSearchViewExpand = true;
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener(){
			@Override
			public boolean onClose() {
				bSearchViewExpand = false;
				return false;
			}
		});

		return true;
	}

	/**
	 * Collects stored queries that start with the given prefix, case-sensitively, reverses the
	 * order getAllInfo returns, and installs them as the search view's suggestions through a
	 * MatrixCursor.
	 */
	public void loadHistory(String query) {
		List<SearchHistoryInfo> allInfo = db.getAllInfo();

		if( items == null ) {
			items = new ArrayList<String>();
		}
		else {
			items.clear();
		}

		for( SearchHistoryInfo info : allInfo) {
			if (info.getQuery().startsWith(query, 0)) {
				items.add(info.getQuery());
			}
		}
		Collections.reverse(items);
		db.close();

		// CursorAdapter needs an "_id" column; each row's id is the position in items.
		String[] columns = new String[]{"_id", "text"};

		Object[] temp = new Object[]{0, "default"};

		MatrixCursor cursor = new MatrixCursor(columns);

		for(int i = 0; i < items.size(); i++){
			temp[0] = i;
			temp[1] = items.get(i);
			cursor.addRow(temp);
		}

		// mMenu must already be set, so this method works only after onCreateOptionsMenu has
		// stored the menu.
		Menu menu = mMenu;
		SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		SearchHistoryAdapter searchHistoryAdapter = new SearchHistoryAdapter(this, cursor, items, 0);

		searchView.setSuggestionsAdapter(searchHistoryAdapter);
		searchView.getSuggestionsAdapter().notifyDataSetChanged();

	}

	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
	}
	/**
	 * While the drawer is open any item just closes it and the event is consumed. Otherwise each
	 * item opens its screen; the date picker, the companion app launcher and online monitoring
	 * fall through to super.onOptionsItemSelected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.close();
		}
		else {
			int id = item.getItemId();

			if (id == R.id.action_settings) {
				Intent i = new Intent(this, ConfigActivity.class);
				startActivityForResult(i, REQUEST_CODE_CONFIG);

				return true;
			} else if (id == R.id.action_scrap_list_view) {
				OpenScrapList();
				return true;
			} else if (id == R.id.action_auto_search_list_view) {
				// The keyword string is cleared so a failed load cannot reuse keywords from an
				// earlier run; the loader starts 500 ms later via waithauthsearchandler.
				mApp.mAutoSearchKeyString = "";
				showMsg("자동 검색 키워드를 불러오고 있습니다.\n단말기에 따라 다소 시간이 걸릴 수 있습니다.");
				new Handler().postDelayed(new waithauthsearchandler(), 500);
				return true;
			} else if (id == R.id.action_sort_media) {
				OpenSortMedia();
				return true;
			} else if (id == R.id.action_setdate) {
				String strDate;
				// mDate is normally eight digits; otherwise today's date is used, moved back a day
				// on Sunday as in onCreate. Time.toString begins with yyyyMMdd, so its first eight
				// characters give the same format.
				if( mDate.length() == 8 ) {
					strDate = mDate;
				}
				else {
					Time now = new Time();
					now.setToNow();
					if( now.weekDay == 0 ) {
						now.monthDay = now.monthDay - 1;
					}
					strDate = now.toString().substring(0, 8);
				}

				int nYear = Integer.valueOf(strDate.substring(0, 4));
				// DatePickerDialog months are 0-based, so a stored month of 12 becomes 11.
				int nMonth = Integer.valueOf(strDate.substring(4, 6)) - 1;
				int nDay = Integer.valueOf(strDate.substring(6, 8));
				// The dialog is built once and reused; the flag is set to 0 before each show so
				// onDateSet accepts the next selection.
				if ( datePickerDialog == null ) {
					nDateDlgSetCheck = 0;
					datePickerDialog = new DatePickerDialog(this, mDateSetListener, nYear, nMonth, nDay);

					datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							nDateDlgSetCheck = 1;
						}
					});
					datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							nDateDlgSetCheck = 1;
						}
					});
				}
				else {
					nDateDlgSetCheck = 0;
					datePickerDialog.updateDate(nYear, nMonth, nDay);
				}
				datePickerDialog.show();

			} else if (id == R.id.action_clipping_on_open) {
				try
				{
					PackageManager pm = getPackageManager();
					// If the companion app is installed it is launched; NameNotFoundException
					// opens its store page instead.
					pm.getPackageInfo("com.rennemex.ClipPingOn", PackageManager.GET_META_DATA);
					startActivity(pm.getLaunchIntentForPackage("com.rennemex.ClipPingOn"));
				}
				catch (PackageManager.NameNotFoundException e) {
					Uri uri = Uri.parse("market://details?id=com.rennemex.ClipPingOn");
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				}
			} else if (id == R.id.action_mnc_viewer_open) {
				// The premium viewer opens only with a premium ID, which matches the menu item
				// being hidden without one.
				if( !mApp.mPremiumID.isEmpty() ) {
					Intent intent = new Intent(this, PremiumViewerWebActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("PremiumID", mApp.mPremiumID);
					intent.putExtras(bundle);
					startActivity(intent);
					return true;
				}
			}
			else if (id == R.id.action_detail_search) {
				Intent intent = new Intent(this, DetailSearchActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_DETAIL_SEARCH);
				return true;

			} else if (id == R.id.action_online_monitoring_view) {
                OpenOnlineMonitoringView();
			}

			return super.onOptionsItemSelected(item);
		}
		return true;

	}

	/**
	 * Rebuilds the grid for the new mDate from the first page; MakeList creates new Paper objects,
	 * so titles are requested again for the new date.
	 */
	private void SetDate() {

		mCurPage = 0;
		MakeList();
		MakePages();
	}
	/**
	 * Ignored after the dialog closed. A chosen date equal to mDate changes nothing; a different
	 * one replaces mDate, rebuilds the grid and rewrites the header with the long form.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int day) {
					if( nDateDlgSetCheck == 1 ) {
						return;
					}

					String strDate;

					Calendar calendar = Calendar.getInstance();
					calendar.set(year, month, day);

					Date select_day = calendar.getTime();

					SimpleDateFormat sdfDate = null;

					sdfDate = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
					strDate = sdfDate.format(select_day);

					if( !strDate.equals(mDate) ) {
						mDate = strDate;
						SetDate();

						SimpleDateFormat sdfKor = null;
						sdfKor = new SimpleDateFormat("yyyy년 M월 d일 (E)", Locale.KOREA);

						strDate = sdfKor.format(select_day);

						mDateTV = (TextView) findViewById(R.id.tvDate);
						mDateTV.setText(strDate);
					}
				}
			};


	/**
	 * Rebuilds the page model from the category data: brings the saved media order in line with
	 * the current media and saves it, maps names to codes in that order, builds the drawer lists,
	 * filters to the selected category, updates the subtitle count and lays the cells out into
	 * mPageList starting at page 0. Returns the page count, 0 when there are no papers.
	 */
	public int MakeList() {
		mRefreshing = true;
		mPaperList.clear();
		mPageList.clear();
		arSortedCodeList.clear();
		if (!arCategoryCodeList.isEmpty()){
			List<String> sortedList = new ArrayList<> ();
			List<String> verList = new ArrayList<> ();
			String[] split;

			// With no saved order, sortedList stays empty and every current name is appended
			// below.
			if (!mSortedPaperNames.isEmpty()) {
				split = mSortedPaperNames.split("_");
				sortedList = Arrays.asList(split);
			}
			// Example: saved order "A_B_" with current media B and C appends "C_" to give
			// "A_B_C_", and the loop after this one removes "A_" because A is no longer listed,
			// leaving "B_C_".
			for (String str : arCategoryCodeList) {
				String mergerString = mapCategoryMedia.get(str);
				split = mergerString.split("_");
				for (String s : split) {
					String name = mApp.mCodeNameMap.get(s);
					verList.add(name);
					if (!sortedList.contains(name)) {
						mSortedPaperNames += name + "_";
					}
				}
			}
			if (sortedList.size() > 0) {
				for (String str : sortedList) {
					if (!verList.contains(str)) {
						mSortedPaperNames = mSortedPaperNames.replace(str + "_", "");
					}
				}
			}
			// Saved at once so the sort screen and later launches see the same order.
			SharedPreferences settings = this.getSharedPreferences("setting", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("MediaOrder", mSortedPaperNames);
			editor.commit();
		}

		// Names without a code or whose code is not four characters are dropped, so the filler
		// "NONE" never reaches this list.
		ArrayList<String> sortcodelist =  new ArrayList<> ();
		String[] split = mSortedPaperNames.split("_");
		if (mApp.mNameCodeMap != null) {
			for (String name : split) {
				String code = mApp.mNameCodeMap.get(name);
				if (code != null && code.length() == 4) {
					String ss = code.substring(2, 4);
					sortcodelist.add(code);
				}
			}
		}
		arSortedCodeList = sortcodelist;
		arCategoryList.clear();
		mapCategoryGroupMedia.clear();
		// The all-media entry has no category of its own and is left out of the drawer data.
		for (String str : arCategoryNameList) {
			if(str.equals("전체 매체")) continue;
			arCategoryList.add(str);
			String categoryCode = mapCategoryCode.get(str);
			String media_code = mapCategoryMedia.get(categoryCode);
			String[] split1 = media_code.split("_");
			ArrayList<String> mediaCodeList = new ArrayList<>();
			for ( String mediacode : split1 ) {
				mediaCodeList.add(mediacode);
			}
			mapCategoryGroupMedia.put(str, mediaCodeList);
		}
		mApp.arCategoryList = arCategoryList;
		mApp.mapCategoryGroupMedia = mapCategoryGroupMedia;
		mNavigationDrawerFragment.setItems(arCategoryList, mapCategoryGroupMedia);

		// Keeps the user's order and drops codes outside the selected category; index
		// mCategoryIndex - 1 accounts for the all-media entry at position 0.
		if ( mCategoryIndex > 0 ) {
			String categrory_code = arCategoryCodeList.get(mCategoryIndex - 1);
			String medicode = mapCategoryMedia.get(categrory_code);
			String[] split1 = medicode.split("_");
			ArrayList<String> code_list = new ArrayList<>();
			for ( String str : split1 ) {
				code_list.add(str);
			}
			ArrayList<String> selectedMediaCodeList = new ArrayList<>();
			for ( String medicode1 : sortcodelist ) {
				if ( code_list.contains(medicode1) ) {
					selectedMediaCodeList.add(medicode1);
				}
			}
			sortcodelist = selectedMediaCodeList;
		}

		// Any existing "(n)" suffix is removed before the new count is added: "X(12)" with 5
		// papers becomes "X(5)". A "(" at index 0 is not treated as a suffix.
		String titleString;
		titleString = (String) getActionBar().getSubtitle();
		int last = titleString.indexOf("(");
		if ( last > 0 ) {
			titleString = titleString.substring(0, titleString.indexOf("("));
		}
		titleString += "(" + Integer.toString(sortcodelist.size()) + ")";
		getActionBar().setSubtitle(titleString);

		// mCurPage is reset here, so every rebuild shows the first page.
		mCurPage = 0;
		FlippingPage	page = null;
		FlippingPageRow row = null;
		// nCount is 1-based and counts only real papers. With 8 cells a remainder of 1 starts a
		// page and a row in column 0, 3, 5 and 7 start a new row in the same page, and even
		// remainders and 0 fill column 1; with 4 cells only 1, 2, 3 and 0 occur, giving two rows
		// of two.
		int nCount = 0;
		for (String str : sortcodelist) {
			if (str.isEmpty() == false) {
				Paper paper = new Paper(str, mDate);
				// MakePages splits this string back into query parameters with getQueryMap when it
				// requests the titles.
				paper.mQueryForMainTitles = MyApplication.getServerAddr() + "article_main.php?media[]=" + str + "&unum=" + mMemberNum + "&date=" + mDate;
				nCount++;
				switch (nCount % PAGE_OF_PAPER_COUNT) {
				case 1:
					paper.col    = 0;
					paper.colweight = 1;
					row = new FlippingPageRow();
					row.rowweight = 1;
					row.paperlist.add(paper);
					page = new FlippingPage();
					page.rowlist.add(row);
					mPageList.add(page);
					break;
				case 2:
				case 4:
				case 6:
				case 0:
					paper.col    = 1;
					paper.colweight = 1;
					row.paperlist.add(paper);
					break;
				case 3:
				case 5:
				case 7:
					paper.col    = 0;
					paper.colweight = 1;
					row = new FlippingPageRow();
					row.rowweight = 1;
					row.paperlist.add(paper);
					page.rowlist.add(row);
					break;
				}
				mPaperList.add(paper);
			}
		}

		// Pads the last page with "NONE" cells so every page is full: 10 papers at 8 per page
		// leave a remainder of 2, so 6 fillers are added and nCount continues from 10 to 16.
		int nRemainder = mPaperList.size() % PAGE_OF_PAPER_COUNT;
		if( nRemainder > 0 ) {
			for( int i = 0 ; i < (PAGE_OF_PAPER_COUNT - nRemainder) ; i++ ) {
				Paper paper;
				paper = new Paper("NONE", mDate);
				nCount++;
				switch (nCount % PAGE_OF_PAPER_COUNT) {
					case 1:
						paper.col    = 0;
						paper.colweight = 1;
						row = new FlippingPageRow();
						row.rowweight = 1;
						row.paperlist.add(paper);
						page = new FlippingPage();
						page.rowlist.add(row);
						mPageList.add(page);
						break;
					case 2:
					case 4:
					case 6:
					case 0:
						paper.col    = 1;
						paper.colweight = 1;
						row.paperlist.add(paper);
						break;
					case 3:
					case 5:
					case 7:
						paper.col    = 0;
						paper.colweight = 1;
						row = new FlippingPageRow();
						row.rowweight = 1;
						row.paperlist.add(paper);
						page.rowlist.add(row);
						break;
				}
				mPaperList.add(paper);
			}
		}

		mRefreshing = false;

		return mPageList.size();
	}

	/**
	 * Builds views only for mPageList.get(mCurPage); with no pages, or mCurPage out of range,
	 * nothing is rebuilt and the previous views stay. Each cell is a margined RelativeLayout
	 * holding a white padded column and a transparent overlay text view used for status text and
	 * tinting. Real papers get a logo area and four single-line title rows; titles come from
	 * Paper's cache or from an articleMain request. The method returns false.
	 */
	public boolean MakePages() {
		mRefreshing = true;
		float density  = getResources().getDisplayMetrics().density;
		int padding_in_dp_LL = (int) (4 * density+ 0.5f);
		int padding_in_dp_Cell = (int)(12 * density + 0.5f);
		// smallestScreenWidthDp 600 to 699 counts as a 7-inch tablet and 700 or more as a 10-inch
		// one; text sizes then grow by 1.5 and 2 times, for example 12 sp titles become 18 and 24
		// sp.
		int deviceSize=0; //0 : 폰 1 : 7 인치 태블릿 2 : 10 인치  태블릿
		Configuration config = getResources().getConfiguration();
		if(config.smallestScreenWidthDp>=600 && config.smallestScreenWidthDp<700)
			deviceSize = 1;
		else if(config.smallestScreenWidthDp>=700)
			deviceSize = 2;

		for (int i = 0; i < mPageList.size(); i++) {
			if (i == mCurPage) {
				FlippingPage page = mPageList.get(i);

				if (page.rowlist.size() > 0) {
					// removeAllViewsInLayout clears the previous page's views without a separate
					// layout request; the rows added below trigger one.
					mLayoutPage.removeAllViewsInLayout();
				}
				for (int j = 0; j < page.rowlist.size(); j++) {
					FlippingPageRow row = page.rowlist.get(j);
					if (row != null) {
						LinearLayout rowLL = new LinearLayout(mLayoutPage.getContext());
						rowLL.setOrientation(LinearLayout.HORIZONTAL);
						rowLL.setBackgroundColor(Color.LTGRAY);
						rowLL.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, row.rowweight));

						for (int k = 0; k < row.paperlist.size(); k++) {
							Paper paper = row.paperlist.get(k);

							boolean bNoPaper = false;

							if (paper.mCode.equals("NONE")) {
								bNoPaper = true;
							}

							RelativeLayout relCellLayout = new RelativeLayout(rowLL.getContext());

							// MakeList sets colweight to 1 for every cell, so cells share the row
							// width equally through layout weight.
							if (paper.colweight == 0) {
								relCellLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
								LinearLayout.LayoutParams lp_cell = new LinearLayout.LayoutParams(relCellLayout.getLayoutParams());
								lp_cell.setMargins(padding_in_dp_LL, padding_in_dp_LL, padding_in_dp_LL, padding_in_dp_LL);
								relCellLayout.setLayoutParams(lp_cell);
								rowLL.addView(relCellLayout);
							} else {
								relCellLayout.setLayoutParams(new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT));
								LinearLayout.LayoutParams lp_cell = new LinearLayout.LayoutParams(relCellLayout.getLayoutParams());
								lp_cell.weight = paper.colweight;
								lp_cell.setMargins(padding_in_dp_LL, padding_in_dp_LL, padding_in_dp_LL, padding_in_dp_LL);
								relCellLayout.setLayoutParams(lp_cell);
								rowLL.addView(relCellLayout);
							}

							LinearLayout llCell = new LinearLayout(rowLL.getContext());
							llCell.setOrientation(LinearLayout.VERTICAL);
							llCell.setBackgroundColor(Color.WHITE);
							llCell.setPadding(padding_in_dp_Cell, padding_in_dp_Cell, padding_in_dp_Cell, padding_in_dp_Cell);
							llCell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
							relCellLayout.addView(llCell);

							final TextView selectview = new TextView(rowLL.getContext());
							selectview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
							selectview.setBackgroundColor(Color.TRANSPARENT);
							relCellLayout.addView(selectview);

							selectview.setGravity(Gravity.CENTER);
							selectview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
							if(deviceSize==1) //7인치 태블릿
								selectview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
							else if(deviceSize==2) //10 인치 태블릿
								selectview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

							// The touch listener reads the Paper back from this tag.
							llCell.setTag(paper);

							// "NONE" fillers keep only the empty white cell and the overlay and
							// get no touch listener.
							if (!bNoPaper) {
								RelativeLayout.LayoutParams lp_logo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0);
								RelativeLayout rellogo = new RelativeLayout(llCell.getContext());
								rellogo.setLayoutParams(lp_logo);
								LinearLayout.LayoutParams lp_rellogo = new LinearLayout.LayoutParams(rellogo.getLayoutParams());
								lp_rellogo.weight = 1.3f;
								lp_rellogo.setMargins(0, 0, 0, padding_in_dp_LL);
								rellogo.setLayoutParams(lp_rellogo);
								llCell.addView(rellogo);


								ViewGroup.LayoutParams lp_logotext = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
								final TextView logoTextView = new TextView(llCell.getContext());
								logoTextView.setLayoutParams(lp_logotext);
								logoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
								if(deviceSize==1) //7인치 태블릿
									logoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27);
								else if(deviceSize==2) //10 인치 태블릿
									logoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);

								logoTextView.setTypeface(null,Typeface.BOLD);

								logoTextView.setGravity(Gravity.START);
								rellogo.addView(logoTextView);

								ViewGroup.LayoutParams lp_logoimg = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
								ImageView logoImageView = new ImageView(llCell.getContext());
								logoImageView.setLayoutParams(lp_logoimg);
								logoImageView.setScaleType(ImageView.ScaleType.FIT_START);

								rellogo.addView(logoImageView);

								ViewGroup.LayoutParams lp_article1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
								final TextView articleTextView1 = new TextView(llCell.getContext());
								articleTextView1.setTextColor(Color.GRAY);
								articleTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
								if(deviceSize==1) //7인치 태블릿
									articleTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
								else if(deviceSize==2) //10 인치 태블릿
									articleTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

								articleTextView1.setMaxLines(1);
								articleTextView1.setLayoutParams(lp_article1);
								LinearLayout.LayoutParams lp_linearlayout_text = new LinearLayout.LayoutParams(articleTextView1.getLayoutParams());
								lp_linearlayout_text.weight = 1.0f;
								articleTextView1.setLayoutParams(lp_linearlayout_text);
								llCell.addView(articleTextView1);

								ViewGroup.LayoutParams lp_article2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
								final TextView articleTextView2 = new TextView(llCell.getContext());
								articleTextView2.setTextColor(Color.GRAY);
								articleTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
								if(deviceSize==1) //7인치 태블릿
									articleTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
								else if(deviceSize==2) //10 인치 태블릿
									articleTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

								articleTextView2.setMaxLines(1);
								articleTextView2.setLayoutParams(lp_article2);
								LinearLayout.LayoutParams lp_linearlayout_text2 = new LinearLayout.LayoutParams(articleTextView2.getLayoutParams());
								lp_linearlayout_text2.weight = 1.0f;
								articleTextView2.setLayoutParams(lp_linearlayout_text2);
								llCell.addView(articleTextView2);

								ViewGroup.LayoutParams lp_article3 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
								final TextView articleTextView3 = new TextView(llCell.getContext());
								articleTextView3.setTextColor(Color.GRAY);
								articleTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
								if(deviceSize==1) //7인치 태블릿
									articleTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
								else if(deviceSize==2) //10 인치 태블릿
									articleTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

								articleTextView3.setMaxLines(1);
								articleTextView3.setLayoutParams(lp_article3);
								LinearLayout.LayoutParams lp_linearlayout_text3 = new LinearLayout.LayoutParams(articleTextView3.getLayoutParams());
								lp_linearlayout_text3.weight = 1.0f;
								articleTextView3.setLayoutParams(lp_linearlayout_text3);
								llCell.addView(articleTextView3);

								ViewGroup.LayoutParams lp_article4 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0);
								final TextView articleTextView4 = new TextView(llCell.getContext());
								articleTextView4.setTextColor(Color.GRAY);
								articleTextView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
								if(deviceSize==1) //7인치 태블릿
									articleTextView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
								else if(deviceSize==2) //10 인치 태블릿
									articleTextView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

								articleTextView4.setMaxLines(1);
								articleTextView4.setLayoutParams(lp_article4);
								LinearLayout.LayoutParams lp_linearlayout_text4 = new LinearLayout.LayoutParams(articleTextView4.getLayoutParams());
								lp_linearlayout_text4.weight = 1.0f;
								articleTextView4.setLayoutParams(lp_linearlayout_text4);
								llCell.addView(articleTextView4);


								// Titles are requested once per Paper; the callback writes into
								// the shared Paper, so later rebuilds of this page use the cache.
								// The callback may arrive after the page has been rebuilt, in
								// which case it updates the views it captured.
								if (!paper.mGetTitle) {
									selectview.setText("매체정보 받는중..");
									Map<String, Object> params = MyApplication.getQueryMap(paper.mQueryForMainTitles);
									SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
									Call<ResponseBody> call = smInterface.articleMain(params);
									Paper finalPaper = paper;
									Callback<ResponseBody> responseBodyCallback = new Callback<ResponseBody>() {
										@Override
										public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
											if (response.isSuccessful()) {
												try {
													String responseJSON = response.body().string();
													// A body under 10 characters counts as not
													// published: the paper is marked fetched with no
													// titles, so later rebuilds show the notice without
													// a request and taps on it are ignored.
													if (responseJSON.length() < 10) {
														finalPaper.mGetTitle = true;
														finalPaper.arFirstPageArticle.clear();
														selectview.setText("미발행 매체");
														selectview.setBackgroundColor(Color.argb(80, 0, 0, 0));
													} else {
														String strTitle1 = "";
														String strTitle2 = "";
														String strTitle3 = "";
														String strTitle4 = "";
														selectview.setText("");
														JSONObject jsonObject = new JSONObject(responseJSON);
														finalPaper.arFirstPageArticle.clear();
														// The response is a JSON object keyed by the media
														// code whose "title" array holds the front-page
														// headlines; up to the first four are shown.
														JSONArray jsonArray = jsonObject.getJSONObject(finalPaper.mCode).getJSONArray("title");
														for (int k = 0; k < jsonArray.length(); k++) {
															String strJson = (String) jsonArray.get(k);
															finalPaper.arFirstPageArticle.add(strJson);
														}
														finalPaper.mGetTitle = true;
														if (finalPaper.arFirstPageArticle.size() >= 1) {
															strTitle1 = finalPaper.arFirstPageArticle.get(0);
														}
														if (finalPaper.arFirstPageArticle.size() >= 2) {
															strTitle2 = finalPaper.arFirstPageArticle.get(1);
														}
														if (finalPaper.arFirstPageArticle.size() >= 3) {
															strTitle3 = finalPaper.arFirstPageArticle.get(2);
														}
														if (finalPaper.arFirstPageArticle.size() >= 4) {
															strTitle4 = finalPaper.arFirstPageArticle.get(3);
														}
														if (articleTextView1 != null) {
															articleTextView1.setText(strTitle1);
															articleTextView1.invalidate();
														}
														if (articleTextView2 != null) {
															articleTextView2.setText(strTitle2);
															articleTextView2.invalidate();
														}
														if (articleTextView3 != null) {
															articleTextView3.setText(strTitle3);
															articleTextView3.invalidate();
														}
														if (articleTextView4 != null) {
															articleTextView4.setText(strTitle4);
															articleTextView4.invalidate();
														}
														selectview.setBackgroundColor(Color.argb(0, 0, 0, 0));
													}
												} catch (Exception e) {
													// On a parse error the notice is shown but mGetTitle
													// is not set here, so the next rebuild of this page
													// requests the titles again.
													e.printStackTrace();
													selectview.setText("미발행 매체");
													selectview.setBackgroundColor(Color.argb(80, 0, 0, 0));
												}
											} else {
												// A non-success response is treated like an empty
												// issue and cached as fetched.
												finalPaper.mGetTitle = true;
												finalPaper.arFirstPageArticle.clear();
												selectview.setText("미발행 매체");
												selectview.setBackgroundColor(Color.argb(80, 0, 0, 0));
											}
										}

										@Override
										public void onFailure(Call<ResponseBody> call, Throwable t) {
											finalPaper.mGetTitle = true;
											finalPaper.arFirstPageArticle.clear();
											selectview.setText("미발행 매체");
											selectview.setBackgroundColor(Color.argb(80, 0, 0, 0));
										}
									};
									call.enqueue(responseBodyCallback);
									paper = finalPaper;
								} else {
									// Cached path: no titles means not published; otherwise up to
									// four are shown without a request.
									if ( paper.arFirstPageArticle.size() == 0) {
										selectview.setText("미발행 매체");
										selectview.setBackgroundColor(Color.argb(80, 0, 0, 0));
									}
									else {
										String strTitle1 = "";
										String strTitle2 = "";
										String strTitle3 = "";
										String strTitle4 = "";
										selectview.setText("");
										if (paper.arFirstPageArticle.size() >= 1) {
											strTitle1 = paper.arFirstPageArticle.get(0);
										}
										if (paper.arFirstPageArticle.size() >= 2) {
											strTitle2 = paper.arFirstPageArticle.get(1);
										}
										if (paper.arFirstPageArticle.size() >= 3) {
											strTitle3 = paper.arFirstPageArticle.get(2);
										}
										if (paper.arFirstPageArticle.size() >= 4) {
											strTitle4 = paper.arFirstPageArticle.get(3);
										}
										if (articleTextView1 != null) {
											articleTextView1.setText(strTitle1);
											articleTextView1.invalidate();
										}
										if (articleTextView2 != null) {
											articleTextView2.setText(strTitle2);
											articleTextView2.invalidate();
										}
										if (articleTextView3 != null) {
											articleTextView3.setText(strTitle3);
											articleTextView3.invalidate();
										}
										if (articleTextView4 != null) {
											articleTextView4.setText(strTitle4);
											articleTextView4.invalidate();
										}
										selectview.setBackgroundColor(Color.argb(0, 0, 0, 0));
									}
								}

								String paperCode = paper.mCode;

								String imageFileName = paperCode + "_mo.png";
								String paper_name = mApp.mCodeNameMap.get(paper.mCode);

								String url  = "http://filek1.newsclip.example/SM3_Logo/" + imageFileName;

								logoTextView.setText(paper_name);

								// Neither disk nor memory cache is used, so the logo is downloaded
								// again on every rebuild; a 10 percent thumbnail is shown while it
								// loads.
								RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true);
								Glide.with(this)
										.load(url)
										.thumbnail(0.1f)
										.apply(options)
										.into(new DrawableImageViewTarget(logoImageView));

								// Touches are ignored while the drawer is open or a rebuild runs,
								// and consumed during a flip. Returning true on ACTION_DOWN keeps
								// the later events of the gesture coming to this listener.
								llCell.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View v, MotionEvent event) {
										if (mNavigationDrawerFragment.isDrawerOpen()) {
											return false;
										}
										if(mRefreshing)
											return false;
										if (mGoNext || mGoPrev) {
											return true;
										}

										switch (event.getAction()) {
											case MotionEvent.ACTION_DOWN:
												mClickY = event.getY();
												break;
											case MotionEvent.ACTION_UP:
												// A release within 5 px of the press is a tap: a
												// paper known to be unpublished is ignored, any
												// other is tinted red and its pages are requested.
												if (Math.abs(mClickY - event.getY()) < 5) {
													Paper paper = (Paper) v.getTag();
														if (paper.arFirstPageArticle.size() == 0 && paper.mGetTitle)
															return false;

														selectview.setBackgroundColor(Color.argb(80, 255, 0, 0));
														async_postRetrofit(paper.mCode, paper.mDate,  selectview);
														return false;
												}
												break;
										}
										return true;
									}
								});
							}
						}
						mLayoutPage.addView(rowLL);
					}
				}
			}
		}
		mRefreshing = false;
		return false;
	}

	/**
	 * Runs before any child view sees the touch and drives the page flip from it, then always
	 * passes the event on through super. A drawer that is open or visible gets normal dispatch,
	 * and while mRefreshing is set events are dropped.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if ((mNavigationDrawerFragment.isDrawerOpen()) || (mNavigationDrawerFragment.isVisible())) {
			return super.dispatchTouchEvent(event);
		}
		if(mRefreshing)
			return false;
		int action = event.getAction();

		// Drags only move the flap at y at or above the screen height minus the container height
		// and x of at least 200 px; with a screen of 1920 px and a container of 1700 px that is y
		// from 220 on.
		int boundary = getResources().getDisplayMetrics().heightPixels;
		int title_height = mFrameLayout.getHeight();
		boundary -= title_height;
		switch (action) {
			// A press measures the half height if needed, snapshots the page halves and shows them
			// on the static layer under the flap.
			case MotionEvent.ACTION_DOWN:
				mOldPointY = mNewPointY = event.getY();
				ChangeFlipViewMargin() ;
				GetBitmap(0);
				if( Build.VERSION.SDK_INT >= 16) {
					mFlipBackTopView.setBackground(mDrawableCurTop);
					mFlipBackBottomView.setBackground(mDrawableCurBottom);
				}
				else {
					mFlipBackTopView.setBackgroundDrawable(mDrawableCurTop);
					mFlipBackBottomView.setBackgroundDrawable(mDrawableCurBottom);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				mNewPointY = event.getY();
				// Moves under 10 px are skipped without updating mOldPointY, so small moves add up
				// until they pass the threshold.
				if( (mNewPointY == mOldPointY) || (Math.abs(mNewPointY - mOldPointY) < 10) ) break;

				// Finger moving down turns back to the previous page.
				if( mNewPointY > mOldPointY ) {
						if ( ((int)event.getY() >= boundary) && ((int)event.getX() >= 200) ) {
							mNavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
							// On the first applied move the flip starts with the flap over the top
							// half. On page 0 the grid is hidden to show the backdrop; otherwise
							// mCurPage is lowered at once and the previous page is built under the
							// flap, with the old bottom half still shown by mFlipBackBottomView.
							if( !(mGoNext || mGoPrev) ) {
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
								} else {
									mCurPage--;
									MakePages();
									mFlipBackTopView.setVisibility(View.INVISIBLE);
									mFlipBackBottomView.setVisibility(View.VISIBLE);
									mShadowTop.setVisibility(View.VISIBLE);
								}
							}
							mLayoutShadow.bringToFront();
							mLayoutShadow.requestLayout();
							mLayoutFlipOn.bringToFront();
							mLayoutFlipOn.requestLayout();

							mFlipOnView.setVisibility(View.VISIBLE);

							// The flap is above the fold and folds down; margins move twice the
							// finger distance, so a 30 px drag moves the margin 60 px, clamped at
							// mHalfHeight.
							if( mTopMargin < mHalfHeight ) {
								mShadowBottom.setVisibility(View.INVISIBLE);

								mBottomMargin = mHalfHeight;
								mTopMargin = (int)(mTopMargin + ((mNewPointY - mOldPointY) * 2));
								// Past the first page the travel is capped at a quarter of the
								// page, and refresh arms beyond two thirds of that cap: with
								// mHalfHeight 900 the cap is 450 and the threshold 300.
								if( mShowback && mGoPrev ) {
									if( mTopMargin > (mHalfHeight/2) ) mTopMargin = mHalfHeight/2;

									if( mTopMargin > ((mHalfHeight/2)/3*2) ) {
										mBackRefresh.setText(R.string.flipdown_refresh_start);
										mRefresh = true;
									}
									else {
										mBackRefresh.setText(R.string.flipdown_refresh);
										mRefresh = false;
									}
								}
								if( mTopMargin > mHalfHeight ) mTopMargin = mHalfHeight;
								if( mGoPrev ) {
									if( mFilpViewPosition != 1 ) {
										if( Build.VERSION.SDK_INT >= 16) {
											mFlipOnView.setBackground(mDrawableCurTop);
										}
										else {
											mFlipOnView.setBackgroundDrawable(mDrawableCurTop);
										}
									}
									mFilpViewPosition = 1;
								}
								else {
									if( mFilpViewPosition != 1 ) {
										if( Build.VERSION.SDK_INT >= 16) {
											mFlipOnView.setBackground(mDrawableNextTop);
										}
										else {
											mFlipOnView.setBackgroundDrawable(mDrawableNextTop);
										}
									}
									mFilpViewPosition = 1;
								}
							}
							else {
								// The flap has crossed into the bottom half; the first time,
								// GetBitmap(-1) snapshots the grid, which now shows the previous
								// page, and its bottom half goes on the flap.
								mShadowTop.setVisibility(View.INVISIBLE);
								mShadowBottom.setVisibility(View.VISIBLE);

								mTopMargin = mHalfHeight;
								mBottomMargin = (int) (mBottomMargin - ((mNewPointY - mOldPointY) * 2));
								if( mBottomMargin < 0 ) mBottomMargin = 0;
								if (mGoPrev) {
									if( mFilpViewPosition != 2 ) {
										GetBitmap(-1);

										if( Build.VERSION.SDK_INT >= 16) {
											mFlipOnView.setBackground(mDrawablePrevBottom);
										}
										else {
											mFlipOnView.setBackgroundDrawable(mDrawablePrevBottom);
										}
									}
									mFilpViewPosition = 2;
								} else {
									if( mFilpViewPosition != 2 ) {
										if( Build.VERSION.SDK_INT >= 16) {
											mFlipOnView.setBackground(mDrawableCurBottom);
										}
										else {
											mFlipOnView.setBackgroundDrawable(mDrawableCurBottom);
										}
									}
									mFilpViewPosition = 2;
								}
							}
							// The reference point moves only when the flap moves.
							mOldPointY = mNewPointY;
							ChangeFlipViewMargin();
						}
				} else if( mNewPointY < mOldPointY ) {
						// Finger moving up turns forward; this mirrors the branch above with the
						// flap starting over the bottom half.
						if ( ((int)event.getY() >= boundary) && ((int)event.getX() >= 200) ) {
							mNavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
							// On the last page the backdrop is shown instead; otherwise mCurPage
							// is raised at once and the next page is built under the flap.
							if( !(mGoNext || mGoPrev) ) {
								mGoNext = true;
								mOldPage = mCurPage;
								mTopMargin = mHalfHeight;
								mBottomMargin = 0;
								if ((mCurPage + 1) == mPageList.size()) {
									mShowback = true;
									mLayoutPage.setVisibility(View.INVISIBLE);
									mFlipBackTopView.setVisibility(View.VISIBLE);
									mFlipBackBottomView.setVisibility(View.INVISIBLE);
									mShadowBottom.setVisibility(View.INVISIBLE);
								} else {
									mCurPage++;
									MakePages();
									mFlipBackTopView.setVisibility(View.VISIBLE);
									mFlipBackBottomView.setVisibility(View.INVISIBLE);
									mShadowBottom.setVisibility(View.VISIBLE);
								}
							}

							mLayoutShadow.bringToFront();
							mLayoutShadow.requestLayout();
							mLayoutFlipOn.bringToFront();
							mLayoutFlipOn.requestLayout();

							mFlipOnView.setVisibility(View.VISIBLE);

							if (mBottomMargin < mHalfHeight) {
								mShadowTop.setVisibility(View.INVISIBLE);
								mTopMargin = mHalfHeight;
								mBottomMargin = (int) (mBottomMargin + ((mOldPointY - mNewPointY) * 2));
								if (mBottomMargin > mHalfHeight) mBottomMargin = mHalfHeight;
								// Past the last page the travel is capped at a quarter of the
								// page; this direction has no refresh.
								if( mShowback && mGoNext ) {
									if( mBottomMargin > (mHalfHeight/2) ) mBottomMargin = mHalfHeight/2;
								}
								if (mGoNext) {
									if( mFilpViewPosition != 2 ) {
										if( Build.VERSION.SDK_INT >= 16) {
											mFlipOnView.setBackground(mDrawableCurBottom);
										}
										else {
											mFlipOnView.setBackgroundDrawable(mDrawableCurBottom);
										}
									}
									mFilpViewPosition = 2;
								} else {
									if( mFilpViewPosition != 2 ) {
										if( Build.VERSION.SDK_INT >= 16) {
											mFlipOnView.setBackground(mDrawablePrevBottom);
										}
										else {
											mFlipOnView.setBackgroundDrawable(mDrawablePrevBottom);
										}
									}
									mFilpViewPosition = 2;
								}
							}
							else {
								// The flap has crossed into the top half; GetBitmap(1) snapshots
								// the newly built next page and its top half goes on the flap.
								mShadowBottom.setVisibility(View.INVISIBLE);
								mShadowTop.setVisibility(View.VISIBLE);

								mBottomMargin = mHalfHeight;
								mTopMargin = (int) (mTopMargin - ((mOldPointY - mNewPointY) * 2));
								if (mTopMargin < 0) mTopMargin = 0;
								if (mShowback && mGoPrev) {
									if (mTopMargin > ((mHalfHeight / 2) / 3 * 2)) {
										mBackRefresh.setText(R.string.flipdown_refresh_start);
										mRefresh = true;
									} else {
										mBackRefresh.setText(R.string.flipdown_refresh);
										mRefresh = false;
									}
								}
								if (mGoNext) {
									if( mFilpViewPosition != 1 ) {
										GetBitmap(1);
										if( Build.VERSION.SDK_INT >= 16) {
											mFlipOnView.setBackground(mDrawableNextTop);
										}
										else {
											mFlipOnView.setBackgroundDrawable(mDrawableNextTop);
										}
									}

									mFilpViewPosition = 1;
								} else {
									if( mFilpViewPosition != 1 ) {
										if( Build.VERSION.SDK_INT >= 16) {
											mFlipOnView.setBackground(mDrawableCurTop);
										}
										else {
											mFlipOnView.setBackgroundDrawable(mDrawableCurTop);
										}
									}

									mFilpViewPosition = 1;
								}
							}
							mOldPointY = mNewPointY;
							ChangeFlipViewMargin();
						}
				} else {
					mOldPointY = mNewPointY;
					ChangeFlipViewMargin();
				}
				break;
			// Release animates the flap over 200 ms to whichever half it is on and then unlocks
			// the drawer. Settling on the top half completes a forward flip and cancels a backward
			// one, which moves mCurPage forward again; settling on the bottom half completes a
			// backward flip and cancels a forward one. A flap exactly at the fold completes the
			// flip in its direction.
			case MotionEvent.ACTION_UP:
				mNavigationDrawerFragment.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				mFilpViewPosition = 0;
				if( mTopMargin < mHalfHeight ) {
					mBottomMargin = mHalfHeight;
					// mRefresh is copied because it is reset to false at the end of this handler,
					// long before the animation reaches 0.
					final boolean refresh = mRefresh;
					ValueAnimator anim = ValueAnimator.ofInt(mTopMargin, 0);
					anim.setDuration(200);
					anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						public void onAnimationUpdate(ValueAnimator animation) {
							mTopMargin = (Integer) animation.getAnimatedValue();
							ChangeFlipViewMargin();
							// When the animated value reaches 0 the grid is shown, the flip layers
							// hidden, the flags reset and the snapshots released.
							if (((Integer)animation.getAnimatedValue()) == 0) {
								// If refresh was armed at release, the page list is rebuilt and
								// shown from page 0.
								if( refresh ) {
									mLayoutProgress.setVisibility(View.VISIBLE);
									if (MakeList() > 0) {
										mCurPage = 0;
										MakePages();
									}
									mLayoutProgress.setVisibility(View.GONE);
								}
								// A cancelled backward flip: mCurPage was lowered at the start, so
								// it is raised and the page rebuilt.
								if (mGoPrev) {
									if ((mCurPage + 1) < mPageList.size() && !mShowback) {
										mCurPage++;
										MakePages();
									}
								}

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
							}
						}
					});
					anim.start();
					mTopMargin = 0;
				} else {
					if( mBottomMargin < mHalfHeight ) {
						mTopMargin = mHalfHeight;
						ValueAnimator anim = ValueAnimator.ofInt(mBottomMargin, 0);
						anim.setDuration(200);
						anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
							public void onAnimationUpdate(ValueAnimator animation) {
								mBottomMargin = (Integer) animation.getAnimatedValue();
								ChangeFlipViewMargin();
								if (((Integer)animation.getAnimatedValue()) == 0) {
									// A cancelled forward flip: mCurPage was raised at the start,
									// so it is lowered and the page rebuilt.
									if (mGoNext) {
										if (mCurPage > 0 && !mShowback) {
											mCurPage--;
											MakePages();
										}
									}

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
								}
							}
						});
						anim.start();
						mBottomMargin = 0;
					}
					else if( (mBottomMargin == mHalfHeight) && (mTopMargin == mHalfHeight) ) {
						// A flap at the fold completes a backward flip by falling onto the bottom
						// half.
						if (mGoPrev) {
							mTopMargin = mHalfHeight;
							ValueAnimator anim = ValueAnimator.ofInt(mBottomMargin, 0);
							anim.setDuration(200);
							anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								public void onAnimationUpdate(ValueAnimator animation) {
									mBottomMargin = (Integer) animation.getAnimatedValue();
									ChangeFlipViewMargin();
									if (((Integer) animation.getAnimatedValue()) == 0) {
										if (mGoNext) {
											if (mCurPage > 0 && !mShowback) {
												mCurPage--;
												MakePages();
											}
										}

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
									}
								}
							});
							anim.start();
							mBottomMargin = 0;
						}
						else if (mGoNext) {
							// A flap at the fold completes a forward flip by falling onto the top
							// half.
							mBottomMargin = mHalfHeight;
							ValueAnimator anim = ValueAnimator.ofInt(mTopMargin, 0);
							anim.setDuration(200);
							anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								public void onAnimationUpdate(ValueAnimator animation) {
									mTopMargin = (Integer) animation.getAnimatedValue();
									ChangeFlipViewMargin();
									if (((Integer) animation.getAnimatedValue()) == 0) {
										if (mRefresh) {
											mLayoutProgress.setVisibility(View.VISIBLE);
											if (MakeList() > 0) {
												mCurPage = 0;
												MakePages();
											}
											mLayoutProgress.setVisibility(View.GONE);
										}
										if (mGoPrev) {
											if ((mCurPage + 1) < mPageList.size() && !mShowback) {
												mCurPage++;
												MakePages();
											}
										}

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
									}
								}
							});
							anim.start();
							mTopMargin = 0;
						}
					}else {
//						if One Top, Other Bottom
						mDrawableCurTop = null;
						// In any other state only the snapshots are released here.
						mDrawableCurBottom = null;
						mDrawablePrevTop = null;
						mDrawablePrevBottom = null;
						mDrawableNextTop = null;
						mDrawableNextBottom = null;
					}
				}

				// Reset for the next gesture; the animations above read only what they captured.
				mRefresh = false;
				mNewPointY = 0;
				mOldPointY = 0;
				break;
		}

		return super.dispatchTouchEvent(event);
	}
	/**
	 * Slices the grid's drawing cache into top and bottom halves and stores them at half width and
	 * half height as the Cur (0), Prev (-1) or Next (1) pair. The cache shows whatever MakePages
	 * built last, so -1 and 1 must be called after mCurPage has moved and the page has been
	 * rebuilt.
	 */
	void GetBitmap(int nDirection) {
		mLayoutPage.invalidate();
		mLayoutPage.buildDrawingCache();
		Bitmap orgBitmap = mLayoutPage.getDrawingCache();
		// Both halves use height / 2: a 1080 by 1601 bitmap gives two 1080 by 800 halves and the
		// last row is left out; each then scales to 540 by 400.
		Bitmap topBitmap = Bitmap.createBitmap(orgBitmap, 0, 0, orgBitmap.getWidth(), orgBitmap.getHeight()/2);
		Bitmap bottomBitmap = Bitmap.createBitmap(orgBitmap, 0, orgBitmap.getHeight()/2, orgBitmap.getWidth(), orgBitmap.getHeight()/2);

		if( nDirection == 0 ) {
			if( mDrawableCurTop != null ) {
    			mDrawableCurTop = null;
			}
			if( mDrawableCurBottom != null ) {
				mDrawableCurBottom = null;
			}
			mDrawableCurTop = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(topBitmap,
					topBitmap.getWidth()/2, topBitmap.getHeight()/2, false));
			mDrawableCurBottom = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bottomBitmap,
					bottomBitmap.getWidth()/2, bottomBitmap.getHeight()/2, false));
		}
		else if( nDirection == -1 ) { // Prev
			if( mDrawablePrevTop != null ) {
				mDrawablePrevTop = null;
			}
			if( mDrawablePrevBottom != null ) {
				mDrawablePrevBottom = null;
			}
			mDrawablePrevTop = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(topBitmap,
					topBitmap.getWidth()/2, topBitmap.getHeight()/2, false));
			mDrawablePrevBottom = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bottomBitmap,
					bottomBitmap.getWidth()/2, bottomBitmap.getHeight()/2, false));
		}
		else if( nDirection == 1 ) {    // Next
			if( mDrawableNextTop != null ) {
				mDrawableNextTop = null;
			}
			if( mDrawableNextBottom != null ) {
				mDrawableNextBottom = null;
			}
			mDrawableNextTop = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(topBitmap,
					topBitmap.getWidth()/2, topBitmap.getHeight()/2, false));
			mDrawableNextBottom = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bottomBitmap,
					bottomBitmap.getWidth()/2, bottomBitmap.getHeight()/2, false));
		}
	}

	/**
	 * Applies mTopMargin and mBottomMargin to the flap and brings its layer to the front. The half
	 * height is measured from the flap's parent on first use; if the parent has not been laid out
	 * the height stays 0 and the next call measures again.
	 */
	public void ChangeFlipViewMargin() {
		if( mHalfHeight == 0 ) {
			View parentLL = (View)mFlipOnView.getParent();
			mHalfHeight = parentLL.getHeight() / 2;
			mTopMargin = mHalfHeight;
		}
		// New LinearLayout params are built from the margins because the flap's parent lays it out
		// as a LinearLayout.
		ViewGroup.MarginLayoutParams lp_flipview = new ViewGroup.MarginLayoutParams(mFlipOnView.getLayoutParams());
		lp_flipview.setMargins(0, mTopMargin, 0, mBottomMargin);
		mFlipOnView.setLayoutParams(new LinearLayout.LayoutParams(lp_flipview));
		mLayoutFlipOn.bringToFront();
		mFlipOnView.invalidate();
	}

	// 첫면모음 액티비티를 오픈한다.
	public void goPaperFirstPageCollectActivity() {
		// The screen gets every media code in the user's order, not just the selected category,
		// with the date and member data; progressPaperSelect is dismissed 1 s after the launch.
		String device = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		/* 신문 첫면 모으기(Intent)로 이동*/
		String media = "";
		for (String s : arSortedCodeList) {
			if (s.length() == 4) {
				media += s + "_";
			}
		}
		Intent intent = new Intent(PaperSelectFlipActivity.this, PaperFirstPageCollectActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putStringArrayList("SortedCodeList", arSortedCodeList);
		bundle.putString("MemberNum", mMemberNum);
		bundle.putString("ID", mID);
		bundle.putString("FolderID", mApp.mFolderID);
		bundle.putString("GroupID", mGroupID);
		bundle.putString("Date", mDate);
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, REQUEST_CODE);
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				progressPaperSelect.dismiss();
			}
		}, 1000);

	}

	/**
	 * Two chained requests: the page list for the media and date, then the media entry for its
	 * display name; both results open the page viewer. An empty mDate1 falls back to mDate. Every
	 * result path dismisses progressPaperSelect and clears the red tint on the tapped card.
	 */
	public void async_postRetrofit(String paperCode, String mDate1, final View selecv) {
		String strDate;
		if (mDate1.isEmpty()) {
			strDate = mDate;
		} else {
			strDate = mDate1;
		}
		progressPaperSelect.show();
		String serverAddrString = MyApplication.getServerAddr();
		Map<String, Object> params = new HashMap<>();
		params.put("smid", MyApplication.mID);
		params.put("date", strDate);
		params.put("media", paperCode);
		SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
		Call<ResponseBody> call = smInterface.getPageList(params);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				try{
					if (response.isSuccessful()) {
						String responseJSON = response.body().string();
						if (responseJSON != null) {
							// A body of four characters or fewer counts as no pages for that date,
							// and the not-published toast is shown.
							if (responseJSON.length() > 4) {
								mPageJSONString = responseJSON;
								Map<String, Object> params = new HashMap<>();
								params.put("code", paperCode);
								SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
								Call<ResponseBody> call1 = smInterface.getMediaList(params);
								call1.enqueue(new Callback<ResponseBody>() {
									@Override
									public void onResponse(Call<ResponseBody> call2, Response<ResponseBody> response1) {
										try {
											String mediaJSONString = response1.body().string();
											if (mediaJSONString.length() > 4) {
												try {
													JSONArray jsonArray = new JSONArray(mediaJSONString);
													// The name comes from the first element of the
													// returned array; a missing field ends in the
													// JSONException branch.
													JSONObject jsonObject = jsonArray.getJSONObject(0);
													String district = jsonObject.getString("name");
													if (selecv != null) {
														selecv.setBackgroundColor(Color.TRANSPARENT);
													}
													Intent intent = new Intent(PaperSelectFlipActivity.this, PaperZoomSwipePageActivity.class);
													Bundle bundle = new Bundle();
													bundle.putString("PageJSONData", mPageJSONString);
													bundle.putString("PaperName", district);
													bundle.putString("MemberNum", mMemberNum);
													bundle.putString("ID", mID);
													bundle.putString("FolderID", mApp.mFolderID);
													bundle.putString("GroupID", mGroupID);
													intent.putExtras(bundle);
													intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													startActivityForResult(intent, REQUEST_CODE);
													overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
													// The progress dialog closes 1 s after the viewer
													// starts, so it stays up during the transition.
													new Handler().postDelayed(new Runnable() {
														public void run() {
															progressPaperSelect.dismiss();
														}
													}, 1000);
												} catch (JSONException e) {
													e.printStackTrace();
													progressPaperSelect.dismiss();
													if (selecv != null) {
														selecv.setBackgroundColor(Color.TRANSPARENT);
													}
												}
											} else {
												progressPaperSelect.dismiss();
												String msg = "[" + mApp.mCodeNameMap.get(paperCode) + "] " + "금일 발행되지 않았습니다.";
												showMsg(msg);
												if (selecv != null) {
													selecv.setBackgroundColor(Color.TRANSPARENT);
												}
											}
										}catch (Exception e) {
											e.printStackTrace();
											progressPaperSelect.dismiss();
											if (selecv != null) {
												selecv.setBackgroundColor(Color.TRANSPARENT);
											}
										}
									}

									@Override
									public void onFailure(Call<ResponseBody> call, Throwable t) {
										Log.d("ERROR", "통신 에러 : " + call.toString());
										progressPaperSelect.dismiss();
										String msg = "네트워크 통신 중 문제가 발생했습니다.\n잠시 후 다시 시도해주세요.";
										showMsg(msg);
										if (selecv != null) {
											selecv.setBackgroundColor(Color.TRANSPARENT);
										}
									}
								});
							} else {
								progressPaperSelect.dismiss();
								String msg = "[" + mApp.mCodeNameMap.get(paperCode) + "] " + "금일 발행되지 않았습니다.";
								showMsg(msg);
								if (selecv != null) {
									selecv.setBackgroundColor(Color.TRANSPARENT);
								}
							}
						}else
						{
							progressPaperSelect.dismiss();
							String msg = "매체 정보를 받지 못했습니다.\n잠시 후 다시 시도해주세요.";
							showMsg(msg);
							if (selecv != null) {
								selecv.setBackgroundColor(Color.TRANSPARENT);
							}
						}
					} else {
						progressPaperSelect.dismiss();
						String msg = "매체 정보를 받지 못했습니다.\n잠시 후 다시 시도해주세요.";
						showMsg(msg);
						if (selecv != null) {
							selecv.setBackgroundColor(Color.TRANSPARENT);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					progressPaperSelect.dismiss();
					if (selecv != null) {
						selecv.setBackgroundColor(Color.TRANSPARENT);
					}
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("test", "통신 에러 : " + call.toString());
				progressPaperSelect.dismiss();
				String msg = "네트워크 통신 중 문제가 발생했습니다.\n잠시 후 다시 시도해주세요.";
				showMsg(msg);
				if (selecv != null) {
					selecv.setBackgroundColor(Color.TRANSPARENT);
				}
			}
		});
	}

	private void showMsg(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/* ***********************************************************************************************************************************************************
		Search
	 ***********************************************************************************************************************************************************/
	private boolean isProgressSearch = false;
	/**
	 * Normalises the keyword, records it in history and sends a paper search over every
	 * four-character media code for mDate; if online search is enabled a second online search
	 * follows and both results are stored on mApp before the result screen opens. Cancelling the
	 * progress dialog clears isProgressSearch, and a result that arrives afterwards does not open
	 * the screen.
	 */
	public void search(String strKeyword) {
		isProgressSearch = true;
		progressSearch.setMessage("검색어 : " + strKeyword + "\n검색결과 불러오는 중…");
		progressSearch.show();

		// The search view is collapsed at once so the progress dialog is not covered by the
		// expanded view.
		if( mSearchItem != null ) {
			SearchView searchView = (SearchView) mSearchItem.getActionView();
			searchView.setQuery("", false);
			searchView.setIconified(true);
			mSearchItem.collapseActionView();
		}

		String strDate = mDate;
		String strMedia;
		// Example: "  a   b " trims to "a   b"; each replace halves a run of spaces, so the three
		// spaces become two and then one, and the result is "A_B". Five passes collapse runs of up
		// to 32 spaces to one.
		strKeyword = strKeyword.toUpperCase(Locale.KOREA);
		strKeyword = strKeyword.trim();

		strKeyword = strKeyword.replace("  ", " ");
		strKeyword = strKeyword.replace("  ", " ");
		strKeyword = strKeyword.replace("  ", " ");
		strKeyword = strKeyword.replace("  ", " ");
		strKeyword = strKeyword.replace("  ", " ");
		strKeyword = strKeyword.replace(" ", "_");

		// A keyword that is empty after trimming ends the search with no request and no history
		// entry.
		if (strKeyword.length() == 0 ) {
			isProgressSearch = false;
			progressSearch.dismiss();
			return;
		}

		// A stored query equal ignoring case is reported with addInfoSame; otherwise a new entry
		// is added; either way the normalised, uppercase form is stored.
		boolean bSame = false;
		List<SearchHistoryInfo> allInfo = db.getAllInfo();
		for( SearchHistoryInfo info : allInfo) {
			if( info.getQuery().equalsIgnoreCase(strKeyword) ) {
				db.addInfoSame(new SearchHistoryInfo(strKeyword));
				bSame = true;
				break;
			}
		}

		if( !bSame ) {
			db.addInfo(new SearchHistoryInfo(strKeyword));
		}
		db.close();

		strMedia = "";
		for (String s : arSortedCodeList) {
			if (s.length() == 4) {
				strMedia += s + "_";
			}
		}

		// No media or a date that is not eight digits ends the search before any request.
		if ((strMedia.length() == 0) || (strDate.length() != 8)) {
			isProgressSearch = false;
			progressSearch.dismiss();
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("keyword", strKeyword);
		params.put("paper", strMedia);
		params.put("rm_keyword", "");
		params.put("resultType", "map");
		params.put("condition", "a");
		params.put("begin_date", strDate);
		params.put("end_date", strDate);
		params.put("keyword_check", "1");
		params.put("srch_obj", "");
		params.put("head", "0");
		params.put("sp", "0");
		params.put("pd", "500");
		params.put("so", "p:a");
		params.put("sm_id", MyApplication.mID);
		Log.w("SEARCH", params.toString());
        final String strKeyword1 = strKeyword;
        Map<String, Object> params1 = new HashMap<String, Object>();
        params1.put("dummy", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.putAll(params1);

		// Both result strings are cleared so the result screen never sees results from an earlier
		// search.
		mApp.mPaperSearchString = "";
		mApp.mOnlineSearchString = "";
		SolrInterface solrInterface = SolrAPI.getSolrRetrofitInstance().create(SolrInterface.class);
		Call<ResponseBody> call = solrInterface.paperList(params);
        final String finalStrDate = strDate;
        call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					try {
						mApp.mPaperSearchString = response.body().string();
                        if (!mApp.EnableOnline) {
                            Intent intent = new Intent(PaperSelectFlipActivity.this, MainSearchActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("MemberNum", mMemberNum);
                            bundle.putString("ID", mID);
                            bundle.putString("Date", finalStrDate);
                            bundle.putString("Keyword", strKeyword1);
                            bundle.putString("GroupID", mGroupID);
                            intent.putExtras(bundle);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The screen opens only if the progress dialog was not cancelled
                            // meanwhile.
                            if (isProgressSearch) {
                                isProgressSearch = false;
                                progressSearch.dismiss();
                                startActivityForResult(intent, REQUEST_CODE_SEARCH);
                            }else{
                                bundle.clear();
                            }
                        }else{
                            // With online search enabled the result screen waits for this second
                            // request, run over the same keyword and date.
                            Map<String, Object> onlineParams = new HashMap<String, Object>();
                            onlineParams.put("keyword", strKeyword1);
                            onlineParams.put("sm_id", mID);
                            onlineParams.put("resultType", "map");
                            onlineParams.put("condition", "a");
                            onlineParams.put("begin_date", finalStrDate);
                            onlineParams.put("end_date", finalStrDate);
                            onlineParams.put("sp", "0");
                            onlineParams.put("pd", "500");
                            onlineParams.put("so", "d:d");
						Call<ResponseBody> r = solrInterface.searchOnline(onlineParams);
						r.enqueue(new Callback<ResponseBody>() {
							@Override
							public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
								if (response.isSuccessful()) {
									try {
										mApp.mOnlineSearchString = response.body().string();
										Intent intent1 = new Intent(PaperSelectFlipActivity.this, MainSearchActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("MemberNum", mMemberNum);
										bundle.putString("ID", mID);
										bundle.putString("Date", finalStrDate);
										bundle.putString("Keyword", strKeyword1);
										bundle.putString("GroupID", mGroupID);
										intent1.putExtras(bundle);
										intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										if (isProgressSearch) {
											isProgressSearch = false;
											progressSearch.dismiss();
											startActivityForResult(intent1, REQUEST_CODE_SEARCH);
										}else {
                                            bundle.clear();
                                        }
									}catch (Exception e) {
										e.printStackTrace();
										isProgressSearch = false;
										progressSearch.dismiss();
									}
								}
								else {
									isProgressSearch = false;
									progressSearch.dismiss();
									String msg = "검색 정보를 받지 못했습니다.\n잠시 후 다시 시도해주세요.";
									showMsg(msg);
								}
							}
							@Override
							public void onFailure(Call<ResponseBody> call, Throwable t) {
								Log.d("test", "통신 에러 : " + call.toString());
								isProgressSearch = false;
								progressSearch.dismiss();
								String msg = "네트워크 통신 중 문제가 발생했습니다.\n잠시 후 다시 시도해주세요.";
								showMsg(msg);
							}
						});
                        }
					} catch (IOException e) {
						e.printStackTrace();
						isProgressSearch = false;
						progressSearch.dismiss();
					}
				} else {
					isProgressSearch = false;
					progressSearch.dismiss();
					String msg = "검색 정보를 받지 못했습니다.\n잠시 후 다시 시도해주세요.";
					showMsg(msg);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("test", "통신 에러 : " + call.toString());
				isProgressSearch = false;
				progressSearch.dismiss();
				String msg = "네트워크 통신 중 문제가 발생했습니다.\n잠시 후 다시 시도해주세요.";
				showMsg(msg);
			}
		});
	}
	/**
	 * Reads a JSON array of media entries with name, code, category and classification. Non-empty
	 * names are appended to mPaperNames and stored in both returned lookups; the first name seen
	 * for each category code is kept in both category maps; each code is appended to its
	 * category's media string; and category codes are recorded in first-seen order. Returns the
	 * lookups under "mapNameCode" and "mapCodeName".
	 */
	public Map<String, Map<String, String>> parseCategoryInfo(String jsonText) {
		Map<String, String> mapNameCode = new HashMap<String, String>();
		Map<String, String> mapCodeName = new HashMap<String, String>();
		Map<String, Map<String, String>> codeNameMap = new HashMap<String, Map<String, String>>();
		try {
			JSONArray jsonArray = new JSONArray(jsonText);
			for (int i = 0; i < jsonArray.length(); i++){
				JSONObject obj = jsonArray.getJSONObject(i);
				String mediaName = obj.getString("name");
				String mediacode = obj.getString("code");
				String categoryCode = obj.getString("category");
				String categoryName = obj.getString("classification");
				if (categoryName.equals("가판")) {
					Log.d("test", "category : " + categoryName);
				}
				// Entries with an empty name still add their code to the category's media string;
				// getMediaCallback later drops codes that have no name.
				if (!mediaName.isEmpty()) {
					mPaperNames += mediaName + "_";
					mapNameCode.put(mediaName, mediacode);
					mapCodeName.put(mediacode, mediaName);
				}
				if (!mapCategoryCode.containsKey(categoryName)) {
					mapCategoryCode.put(categoryName, categoryCode);
				}
				if (!mapCodeCategory.containsKey(categoryCode)) {
					mapCodeCategory.put(categoryCode, categoryName);
				}

				// Codes AAAA then BBBB in one category give "AAAA_BBBB_"; the remove before put
				// has the same effect as overwriting.
				String media = "";
				if (mapCategoryMedia.containsKey(categoryCode)) {
					media = mapCategoryMedia.get(categoryCode);
					mapCategoryMedia.remove(categoryCode);
				}
				media += mediacode + "_";
				mapCategoryMedia.put(categoryCode, media);
				// Keeps category codes unique; getMediaCallback sorts them afterwards.
				if (!arCategoryCodeList.contains(categoryCode)) {
					arCategoryCodeList.add(categoryCode);
				}
			}
			codeNameMap.put("mapNameCode", mapNameCode);
			codeNameMap.put("mapCodeName", mapCodeName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On malformed JSON the returned map has neither key, the shared maps hold only the
		// entries read so far, and getMediaCallback's putAll fails inside its catch, so the grid
		// is not rebuilt.
		return codeNameMap;
	}

}
