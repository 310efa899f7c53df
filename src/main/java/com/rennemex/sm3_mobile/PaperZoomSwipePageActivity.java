/*
 * Shows one newspaper issue as a swipeable, zoomable pager of page images, with an action-bar
 * drop-down of page titles kept in step with the pager. MakeList parses the current page-list JSON
 * into mPageList and arPages, and the adapters are notified after each rebuild. That JSON comes
 * from the launching intent, from a date change or from a timer-driven refresh. TouchImageAdapter
 * loads each page image from AQuery's cache or downloads it, retrying once with an altered query,
 * and shows one half of the image when a page is half of a two-page spread. Tapping an article
 * region opens an article viewer, and the options menu adds search, date picking, article
 * cropping, scrap lists, refresh and a full article list. A self-reposting Runnable keeps the
 * progress overlay up until the current page's image status leaves 0.
 */
package com.rennemex.sm3_mobile;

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
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 종이 지면보기 화면 클래스
 *
 */
public class PaperZoomSwipePageActivity extends Activity {
	/**
	 * Request codes for child screens. onActivityResult acts only on REQUEST_CODE_ALL_LIST,
	 * REQUEST_CODE_MAKE_ARTICLE, REQUEST_CODE_CONFIG and REQUEST_CODE_1, so a result for any other
	 * code, including a search result, is ignored.
	 */
	static final int REQUEST_CODE_1 = 8001;
	static final int REQUEST_CODE_SEARCH = 8002;
	static final int REQUEST_CODE_CONFIG = 8003;
	static final int REQUEST_CODE_MAKE_ARTICLE = 8004;
	static final int REQUEST_CODE_VIEW_INFO = 8005;
	static final int REQUEST_CODE_BIDINFO = 8006;
	static final int REQUEST_CODE_GAPAN_SEARCH = 8007;
	static final int REQUEST_CODE_GK00_LOGIN = 8008;
	static final int REQUEST_CODE_PAYMENT = 8010;
	static final int REQUEST_CODE_ALL_LIST = 8011;

	private MyApplication mApp = null;

	/**
	 * bmpFail is shown after both download attempts for a page fail (image status -1). bmpNoo is
	 * shown for pages whose section name marks them as missing (status 2). onDestroy recycles
	 * both.
	 */
	private Bitmap bmpFail = null;
	private Bitmap bmpNoo = null;

	private Menu mMenu;

	/**
	 * aq serves the pager's image loads, cache lookups and metadata requests; aq_back is a second
	 * instance used only for background caching.
	 */
	private AQuery aq, aq_back;

	private Context mContext = null;
	/**
	 * MakeList rebuilds mPageList in place, and TouchImageAdapter.getCount reads its size
	 * directly. Before an article viewer opens, the same list is also stored on the application
	 * object.
	 */
	private ArrayList<NewsPage> mPageList = null;	// 지면 목록 저장 변수
	/**
	 * Holds one drop-down title per page, in the same sorted order as mPageList, so a drop-down
	 * position and a pager position name the same page.
	 */
	private ArrayList<String> arPages;	// 지면 명 배열
	private PageSpinnerAdapter pageSpinnerAdapter = null;

	private RelativeLayout mLayoutProgressCircular;		// 메인 프로그래스 뷰
	private RelativeLayout mLayoutProgress;		// 메인 프로그래스 뷰
	private Button mRefreshBtn;

	/**
	 * mPageJSONData is the page-list JSON currently shown. mPageJSONData2 is the snapshot that the
	 * date dialog's cancel button restores.
	 */
	private String mPageJSONData;
	private String mPageJSONData2;
	private String mPaperName;	// 신문사 명
	private String mPaperCode;
	private String mMemberNum;	// 회원번호
	private String mID;		// 회원아이디
	private String mFolderID = "";
	private String mGroupID = "";

	/**
	 * mDate is the issue date as yyyyMMdd and mDateText is its display label. mOldDate and
	 * mDateText2 hold the previous values so that a failed or cancelled date change can roll back.
	 */
	private String mDate;
	private String mOldDate;
	private String mDateText;
	private String mDateText2;

	/**
	 * Holds 0 while the date picker is open. The dialog's dismiss and cancel listeners set it to
	 * 1, so any onDateSet call arriving after the dialog has closed is ignored.
	 */
	private int nDateDlgSetCheck = 0;

	/**
	 * Holds -1 until a page is chosen. instantiateItem and setHighlightKeyword both treat -1 as
	 * page 0.
	 */
	private int mCurPage = -1;	// 현재 페이지 번호
	private int mDownIndex = -1;

	/**
	 * mIsFinish is returned to the caller as the "Finish" extra and becomes true only on logout
	 * from settings. mIsChopan disables tap-to-open on page images.
	 */
	private boolean mIsFinish = false;
	private boolean mIsChopan = false;

	private String mSearchKeyword = "";

	/**
	 * The flag is volatile because it is set on the Timer's thread in refreshPageList and cleared
	 * in the network callback. While it is true, timer ticks skip starting another page-list
	 * request.
	 */
	private Timer timerPageList = null;
	private volatile boolean bRefreshPageList = false;

	/**
	 * Stays true while a manual or rework refresh is running. Image callbacks apply their result
	 * only while it is true, so pressing cancel makes late results be dropped.
	 */
	private boolean bRefreshProgress = false;
	private ProgressDialog pRefresh;

	private DatePickerDialog datePickerDialog = null;
	/**
	 * Each flag is cleared by its dialog's cancel button. A network response that arrives after
	 * the cancel checks the flag and does nothing.
	 */
	private boolean bSearchProgress = false;
	private boolean bDateProgress = false;

	private TextView mDateTV;

	/**
	 * Records whether the search view is expanded, so that back, the menu key and onPause collapse
	 * it before doing anything else.
	 */
	public boolean bSearchViewExpand = false;
	private SearchHistory db;

	/**
	 * Holds the search-history suggestions that loadHistory built for the current prefix.
	 */
	private List<String> items = null;
	private MenuItem mOverflowMenuitem = null;
	private ProgressDialog pSearch, pDate;
	/**
	 * hCheckCurPage posts the page-image poll. hRefresh drives the two-state network watch loop of
	 * netcheckhandler and refreshhandler.
	 */
	private Handler hCheckCurPage;
	private Handler hRefresh;
	private CheckCurPageImageHandler rCheckCurPage;

	private MenuItem mSearchItem = null;

	private TouchImageAdapter mPagerAdapter;
	private ExtendedViewPager mViewPager;

	/**
	 * Turns a picked date into yyyyMMdd. android.text.format.Time.toString starts with the date in
	 * that form, so its first eight characters are kept. monthOfYear is zero-based, which is also
	 * how Time stores the month.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			if (nDateDlgSetCheck == 1)
				return;

			Time time = new Time();
			time.set(dayOfMonth, monthOfYear, year);
			String newDate = time.toString().substring(0, 8);
			// Only a date that differs from the current one starts a change. The old date is saved
			// for rollback, the progress dialog is shown, and SetDate sends the request.
			if (!newDate.equals(mDate)) {
				pDate.setMessage("날짜 변경 중…");
				pDate.show();
				mOldDate = mDate;
				mDate = newDate;
				SetDate();

				invalidateOptionsMenu();

				// SetDate sets bDateProgress synchronously before its request returns, so this
				// runs while mPageJSONData and mDateText still hold the old issue. The snapshot is
				// what the cancel button restores.
				if (bDateProgress) {
					mPageJSONData2 = mPageJSONData;
					mDateText2 = mDateText;
				}
			}
		}
	};

	/**
	 * Polls every 10 ms while bPower is true. While the current page's view has image status 0 it
	 * shows both progress overlays. Once the status is nonzero it hides them, dismisses pDate and
	 * clears bPower. If no view with the page's tag exists yet, it keeps polling. It lazily makes
	 * its own Handler, so it can be queued on two handlers, and onDestroy removes it from both.
	 */
	private class CheckCurPageImageHandler implements Runnable {
		private Handler handler = null;
		private TouchImageView img = null;
		private boolean bPower = true;

		@Override
		public void run() {
			if (bPower) {
				if (handler == null)
					handler = new Handler();

				// The tag "ArticleIV_" plus the page position is set by instantiateItem. It is the
				// only link between a page index and its live view.
				img = (TouchImageView)mViewPager.findViewWithTag("ArticleIV_" + mCurPage);
				if (img != null) {
					if (img.mImageStatus == 0) { // empty
						mLayoutProgress.setVisibility(View.VISIBLE);
						mLayoutProgressCircular.setVisibility(View.VISIBLE);
						bPower = true;
					} else {
						mLayoutProgress.setVisibility(View.GONE);
						mLayoutProgressCircular.setVisibility(View.GONE);
						pDate.dismiss();
						bPower = false;
						img = null;
					}
				}

				// The repost also happens on the pass that clears bPower. The next run then sees
				// false and stops.
				handler.postDelayed(rCheckCurPage, 10);
			}
		}

	}

	/**
	 * Set by a successful date change when the pager was not on page 0. It makes the response
	 * handler move the pager and the drop-down back to item 0 after the adapters have been
	 * notified.
	 */
	private boolean FLAG_SET_DATE = false;

	// 지면보기 화면 생성
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_zoom_swipe_page);

		mApp = (MyApplication) getApplication();

		db = new SearchHistory(this);
		aq = new AQuery(this);
		aq_back = new AQuery(this);
		// The three progress dialogs are created once here. onDestroy dismisses them and sets them
		// to null.
		pRefresh = new ProgressDialog(this);
		pSearch = new ProgressDialog(this);
		pDate = new ProgressDialog(this);
		hCheckCurPage = new Handler();
		hRefresh = new Handler();
		rCheckCurPage = new CheckCurPageImageHandler();

		mPageList = new ArrayList<NewsPage>();
		arPages = new ArrayList<String>();
		mContext = this;

		bmpFail = BitmapFactory.decodeResource(getResources(), R.drawable.fail);
		bmpNoo = BitmapFactory.decodeResource(getResources(), R.drawable.embargo);

		mLayoutProgressCircular = (RelativeLayout) findViewById(R.id.progress_wait);
		mLayoutProgress = (RelativeLayout) findViewById(R.id.progress_horizontal);
		mRefreshBtn = (Button) findViewById(R.id.buttonRefresh);

		final RelativeLayout rl = (RelativeLayout) findViewById(R.id.notification);
		final ImageView iv = (ImageView) findViewById(R.id.imageViewNotification);

		pRefresh.setMessage("최신 지면으로 새로고침 합니다.");
		pRefresh.setCancelable(false);
		// Clearing bRefreshProgress here makes the pending refreshImage callbacks skip applying
		// their bitmaps.
		pRefresh.setButton(DialogInterface.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bRefreshProgress = false;
				dialog.dismiss();

				showMsg("지면 갱신에 실패했습니다. \n다시 새로고침 하시기 바랍니다.");
			}
		});

		pSearch.setCancelable(false);
		// Clearing bSearchProgress stops the search response from opening the result screen.
		pSearch.setButton(DialogInterface.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bSearchProgress = false;
				dialog.dismiss();
			}
		});

		pDate.setCancelable(false);
		pDate.setButton(DialogInterface.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The cancel is refused while checkNetworkStatus2 reports no network: only a
				// message is shown and the dialog stays. Otherwise the date, label and JSON
				// snapshot are restored, the list is rebuilt, the pager returns to page 0 and the
				// poll restarts. Clearing bDateProgress makes a late SetDate response ignore its
				// list.
				if (mApp.checkNetworkStatus2() == 0) {
					showMsg("네트워크 오류가 발생했습니다.");
					return;
				} else {
					bDateProgress = false;
					dialog.dismiss();

					showMsg("날짜 변경이 취소 되었습니다.");

					mDate = mOldDate;
					mDateText = mDateText2;

					mDateTV.setText(mDateText);

					// Cancels AQuery's outstanding requests so downloads for the abandoned date
					// stop.
					aq.ajaxCancel();

					mPageJSONData = mPageJSONData2;
					MakeList();

					mCurPage = 0;
					mViewPager.setCurrentItem(0);
					getActionBar().setSelectedNavigationItem(0);
					pageSpinnerAdapter.notifyDataSetChanged();
					mPagerAdapter.notifyDataSetChanged();

					invalidateOptionsMenu();

					rCheckCurPage.bPower = true;
					hCheckCurPage.postDelayed(rCheckCurPage, 10);
				}

			}
		});

		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.ic_actionbar);
		actionBar.setTitle("");

		Bundle bundle = getIntent().getExtras();
		// Without extras the screen closes at once. finish still returns RESULT_OK with Finish set
		// to false.
		if (bundle == null) {
			finish();
			return;
		}
		mPageJSONData = bundle.getString("PageJSONData");
		mPageJSONData2 = bundle.getString("PageJSONData");
		mPaperName = bundle.getString("PaperName");
		mID = bundle.getString("ID");
		mMemberNum = bundle.getString("MemberNum");
		mGroupID = bundle.getString("GroupID");
		mFolderID = bundle.getString("FolderID");

		rl.setVisibility(View.GONE);

		mApp.mMainContext = this;

		// The ID extra read above is replaced by the ID stored in the "login" preferences, or an
		// empty string if none is stored.
		mID = getSharedPreferences("login", Activity.MODE_PRIVATE).getString("ID", "");

		// MakeList has to run before the date is worked out below, because mDate and mPaperCode
		// are taken from the first page's serial.
		MakeList();

		// Starts the network watch loop, which reloads the page views after connectivity drops and
		// returns.
		hRefresh.postDelayed(new netcheckhandler(), 10);

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		pageSpinnerAdapter = new PageSpinnerAdapter(this, R.layout.spinner_selected_item, arPages, mPaperName);
		// Picking a title moves the pager, which fires onPageSelected. The image poll is restarted
		// even when the same page is picked again. Returning false leaves the event to default
		// handling.
		actionBar.setListNavigationCallbacks(pageSpinnerAdapter, new ActionBar.OnNavigationListener() {
			@Override public boolean onNavigationItemSelected(int itemPosition,  long itemId) {
				if (mCurPage != itemPosition) {
					mRefreshBtn.setVisibility(View.GONE);
					mCurPage = itemPosition;
					mViewPager.setCurrentItem(itemPosition, true);
				}

				rCheckCurPage.bPower = true;
				hCheckCurPage.postDelayed(rCheckCurPage, 10);

				return false;
			}
		});

		Calendar cal = Calendar.getInstance();
		Date Date = cal.getTime();
		// The serial must be at least 12 characters. Characters 0–7 become mDate and 8–11 become
		// mPaperCode. After MakeList's sort, index 0 is the page with the lowest sequence.
		if (mPageList.size() > 0 && !mPageList.get(0).pageSerial.isEmpty() && mPageList.get(0).pageSerial.length() > 11) {
			mDate = mPageList.get(0).pageSerial.substring(0, 8);
			mPaperCode = mPageList.get(0).pageSerial.substring(8, 12);

			mApp.setLog("page", mPageList.get(0).pageSerial);
		} else {
			//현재 날짜 세팅
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
			// With no usable serial, today's date is used and mPaperCode stays empty, so later
			// page-list requests send an empty media code.
			mDate = mDateText = formatter.format(Date);
			mPaperCode = "";
		}

		// A paper code containing "01" or "04" anywhere in it sets mIsChopan.
		if (mPaperCode.indexOf("01") >= 0 || mPaperCode.indexOf("04") >= 0) {
			mIsChopan = true;
		}

		// Calendar months are zero-based, so a "06" month field becomes 5. The label then shows
		// the matching month and weekday.
		cal.set(Integer.valueOf(mDate.substring(0, 4)),
				Integer.valueOf(mDate.substring(4, 6)) - 1,
				Integer.valueOf(mDate.substring(6, 8)));

		Date = cal.getTime();

		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy년 M월 d일 (E)", Locale.KOREA);
		mDateText = formatter2.format(Date);
		mDateText2 = mDateText;

		mDateTV = (TextView)findViewById(R.id.tvDate);
		mDateTV.setText(mDateText);

		mViewPager = (ExtendedViewPager) findViewById(R.id.pager);
		mPagerAdapter = new TouchImageAdapter();
		mViewPager.setAdapter(mPagerAdapter);
		// Each selection logs the page serial and syncs the drop-down. Because getItemPosition
		// returns POSITION_NONE, the notify rebuilds every live page view. Zoom is reset on the
		// two neighbours so they come back unzoomed.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurPage = position;
				mApp.setLog("page", mPageList.get(mCurPage).pageSerial);
				mPagerAdapter.notifyDataSetChanged();
				actionBar.setSelectedNavigationItem(mCurPage);

				// startTimerForPageList cancels and recreates the timer, so after every page
				// change the next list refresh comes 5 s later.
				if (mApp.checkNetworkStatus() != 0)
					startTimerForPageList();

				if (mCurPage > 0) {
					final TouchImageView imgRef = (TouchImageView)mViewPager.findViewWithTag("ArticleIV_" + (mCurPage - 1));
					if (imgRef != null) {
						imgRef.resetZoom();
					}
				}

				if (mCurPage < mPageList.size() - 1) {
					final TouchImageView imgRef = (TouchImageView)mViewPager.findViewWithTag("ArticleIV_" + (mCurPage + 1));
					if (imgRef != null) {
						imgRef.resetZoom();
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING. The refresh button hides as soon as
                // the user starts a swipe.
                if (arg0 == 1) {
                    mRefreshBtn.setVisibility(View.GONE);
                }
			}
		});

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		Button btn = (Button) findViewById(R.id.notification_close);
		// Stores in the "option" preferences whether to show the notification today and today's
		// yyyyMMdd, then hides the panel.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Date date = Calendar.getInstance().getTime();

				String todayDate = "";
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
				todayDate = formatter.format(date);

				CheckBox cb = (CheckBox) findViewById(R.id.checkBox_not_appear_1day);

				SharedPreferences pref = getSharedPreferences("option", Activity.MODE_PRIVATE);
				SharedPreferences.Editor prefEd = pref.edit();
				prefEd.putBoolean("ShowNotificationToday", !cb.isChecked());
				prefEd.putString("NotificationToday", todayDate);
				prefEd.commit();

				rl.setVisibility(View.GONE);
			}
		});

		// Notifying the adapter makes every live page view be re-created. Setting the current item
		// keeps the pager on the same page.
		mRefreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPagerAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(mCurPage);

				mRefreshBtn.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		// With no network, a non-cancelable alert is shown. Its button sends the task to the back,
		// finishes the activity and kills the process.
		if (mApp.checkNetworkStatus() == 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("네트워크 연결 오류");
			alert.setMessage("네트워크에 연결되어 있지 않습니다. 확인 후 다시 실행해주세요").setCancelable(false).setNeutralButton("확인",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							moveTaskToBack(true);
							finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					});
			alert.show();
		}

		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The list-refresh timer runs only between onStart and onPause.
		startTimerForPageList();
	}

	@Override
	public void onPause() {
		super.onPause();

		stopTimerForPageList();

		// Collapses an open search view and clears its query, so the screen comes back with the
		// search closed.
		if (bSearchViewExpand) {
			SearchView searchView = (SearchView) mSearchItem.getActionView();
			searchView.setQuery("", false);
			searchView.setIconified(true);

			bSearchViewExpand = false;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The handlers are stopped first so no queued poll touches views that are about to be
		// freed. After that the dialogs are closed, the timer is cancelled, bitmaps held by live
		// page views are recycled, and finally the two shared placeholder bitmaps are recycled.
		hRefresh.removeCallbacksAndMessages(null);
		rCheckCurPage.bPower = false;
		hCheckCurPage.removeCallbacks(rCheckCurPage);
		if (rCheckCurPage.handler != null)
			rCheckCurPage.handler.removeCallbacks(rCheckCurPage);

		if (pSearch != null) {
			pSearch.dismiss();
			pSearch = null;
		}

		if (pDate != null) {
			pDate.dismiss();
			pDate = null;
		}

		if (pRefresh != null) {
			pRefresh.dismiss();
			pRefresh = null;
		}

		if (timerPageList != null) {
			timerPageList.cancel();
		}

		if (mPageList != null && mPageList.size() > 0) {
			for (int i = 0; i < mPageList.size(); ++i) {
				TouchImageView img = (TouchImageView) mViewPager.findViewWithTag("ArticleIV_" + i);
				if (img != null) {
					if (img.mBitmap != null && !img.mBitmap.isRecycled()) {
						img.mBitmap.recycle();
						img.mBitmap = null;
					}
				}

				// Entries are removed from the adapter's position map so it no longer holds the
				// freed views.
				if(mPagerAdapter != null && mPagerAdapter.views != null && mPagerAdapter.views.get(i) != null)
					mPagerAdapter.views.remove(i);
			}
		}

		if (bmpNoo != null) {
			bmpNoo.recycle();
			bmpNoo = null;
		}

		if (bmpFail != null) {
			bmpFail.recycle();
			bmpFail = null;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		ev.getAction();
		return super.dispatchTouchEvent(ev);
	}

	// 활동 결과 수신 함수
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Sets this screen back as the application's main context after a child screen returns.
		mApp.mMainContext = this;

		switch (requestCode) {
		case REQUEST_CODE_ALL_LIST: // 모든 기사 보기
			// Finds the page whose serial matches OpenPageSerial and moves the drop-down and the
			// pager to it. If nothing matches, the current page is kept.
			if (resultCode == Activity.RESULT_OK) {
				String openSerial = intent.getExtras().getString("OpenPageSerial");
				for(int i = 0; i < mPageList.size(); i++) {
					NewsPage page = mPageList.get(i);

					if (page != null && page.pageSerial.equals(openSerial)) {
						mCurPage = i;
						getActionBar().setSelectedNavigationItem(mCurPage);
						mViewPager.setCurrentItem(mCurPage, true);

						break;
					}
				}
			}
			break;

		case REQUEST_CODE_MAKE_ARTICLE: // 기사 자르기
			if (resultCode == Activity.RESULT_OK) {
				showMsg("[" + intent.getExtras().getString("ArticleTitle") + "] 기사를 만들었습니다.");
			}
			break;

		case REQUEST_CODE_CONFIG: // 환경 설정 화면 true 일때 로그아웃
			// Flags are read from the "setting" preferences. On logout the login screen starts and
			// mIsFinish becomes true, so finish reports Finish=true. On a cache clear the pager
			// returns to page 0 and the flag is reset, so the clear is handled only once.
			if (resultCode == Activity.RESULT_OK) {
				SharedPreferences pref = getSharedPreferences("setting", Activity.MODE_PRIVATE);
				boolean bLogout = pref.getBoolean("LOGOUT", false);
				boolean bCacheClear = pref.getBoolean("CacheClear", false);

				if (bLogout) { 
					// 로그인 화면으로 이동
					Intent intent2 = new Intent(this, LoginActivity.class);

					Bundle bundle2 = new Bundle();
					intent.putExtras(bundle2);

					startActivity(intent2);
					mIsFinish = true;

					finish();
				} else if (bCacheClear) {
					// 캐시 비우기
					mCurPage = 0;
					mPagerAdapter.notifyDataSetChanged();
					mViewPager.setCurrentItem(0, true);

					SharedPreferences.Editor prefEd = getSharedPreferences("setting", Activity.MODE_PRIVATE).edit();
					prefEd.putBoolean("CacheClear", false);
					prefEd.commit();
				}
			}
			break;

		case REQUEST_CODE_1:
			// The viewer returns the page, the article and a view mode. Modes 1 and 2 reopen that
			// article in the image viewer or the list viewer. Each guard's break leaves the whole
			// switch, so the page sync at the end is skipped when a guard fails.
			if (resultCode == Activity.RESULT_OK) {
				int nCurPage = intent.getExtras().getInt("CurPage");
				int nCurArticle = intent.getExtras().getInt("CurArticle");
				int nChangeViewMode = intent.getExtras().getInt("ChangeViewMode");

				if (nChangeViewMode == 1 || nChangeViewMode == 2) {	// 분판, 통판 모드 중 한가지로 이동
					NewsPage np;

					// A negative article index is clamped to 0 before the bounds check.
					if (nCurArticle < 0) nCurArticle = 0;

					np = mPageList.get(nCurPage);
					if (np == null) {
						mLayoutProgressCircular.setVisibility(View.GONE);
						break;
					}

					if (np.articleList.size() <= nCurArticle || nCurArticle < 0) {
						mLayoutProgressCircular.setVisibility(View.GONE);
						break;
					}

					Article a = np.articleList.get(nCurArticle);
					if (a == null) {
						mLayoutProgressCircular.setVisibility(View.GONE);
						break;
					}

					if(a.serial.isEmpty()) {
						mLayoutProgressCircular.setVisibility(View.GONE);
						break;
					}

					if (nChangeViewMode == 1) {
						try {
							// The page list goes through the application object; only the article
							// serial goes in the extras.
							mApp.mCurPaperPageList = mPageList;

							String serial = a.serial;

							Intent intent2 = new Intent(this, ArticleImageSwipeActivity.class);

							Bundle bundle2 = new Bundle();
							bundle2.putString("SelectedArticleSerial", serial);

							intent2.putExtras(bundle2);
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivityForResult(intent2, REQUEST_CODE_1);

							// waithandler hides the overlay after 3 s, once the new screen has
							// started.
							new Handler().postDelayed(new waithandler(), 3000);
							overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
						} catch (Exception e) {
							e.printStackTrace();
						}						
					} else {
						try {
							Intent intent2 = new Intent(this, ArticleListSwipeActivity.class);

							Bundle bundle2 = new Bundle();
							bundle2.putString("PageJSONData", mPageJSONData);
							bundle2.putString("PaperName", mPaperName);
							bundle2.putString("PageName", np.pageName);
							bundle2.putString("MemberNum", mMemberNum);
							bundle2.putInt("CurPage", nCurPage);
							bundle2.putString("ID", mID);
							bundle2.putString("ArticleListString", np.articleData);
							bundle2.putInt("ArticleIndex", nCurArticle);
							bundle2.putString("FolderID", mFolderID);
							bundle2.putString("GroupID", mGroupID);

							intent2.putExtras(bundle2);
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivityForResult(intent2, REQUEST_CODE_1);

							new Handler().postDelayed(new waithandler(), 3000);
							overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}					
				}

				// When the viewer ended on another page, the drop-down and the pager follow it.
				if (nCurPage != mCurPage) {
					mCurPage = nCurPage;
					getActionBar().setSelectedNavigationItem(mCurPage);
					mViewPager.setCurrentItem(mCurPage, true);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void finish () {
		// Every exit, back and home included, returns RESULT_OK with the Finish flag. Only a
		// logout sets that flag to true.
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("Finish", mIsFinish);
		resultIntent.putExtras(bundle);
		setResult(Activity.RESULT_OK, resultIntent);

		super.finish();
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while mApp.mCheckNetEnable is false. Otherwise the first press only
		// collapses an open search view.
		if (mApp.mCheckNetEnable) {
			if (bSearchViewExpand) {
				SearchView v = (SearchView) mSearchItem.getActionView();
				v.setQuery("", false);
				v.setIconified(true);

				bSearchViewExpand = false;

				return;
			}

			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_MENU) {
			// A long press of the menu key is consumed.
			if (event.isLongPress()) {
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			// The menu key collapses search and, when scrap is enabled, opens the overflow submenu
			// through its own item id. The key is consumed either way.
			if(keyCode == KeyEvent.KEYCODE_MENU) {
				if (bSearchViewExpand) {
					SearchView v = (SearchView) mSearchItem.getActionView();
					v.setQuery("", false);
					v.setIconified(true);

					bSearchViewExpand = false;
				}

				if (mApp.mEnableScrap) {
					SubMenu subMenu = mOverflowMenuitem.getSubMenu();
					mMenu.performIdentifierAction(subMenu.getItem().getItemId(), 0);
				}
				return true;
			}

			return super.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	// 검색 기능
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.paper_zoom_swipe_page, menu);

		// loadHistory finds the search view through mMenu, so mMenu has to be set before the
		// loadHistory call below.
		mMenu = menu;

		for (int i = 0; i < mMenu.size(); ++i) {
			MenuItem item = mMenu.getItem(i);

			if (item.getItemId() == R.id.action_overflow_menu) {
				mOverflowMenuitem = item;

				// The overflow menu is shown only when scrapping is enabled.
				item.setVisible(mApp.mEnableScrap);
			}
		}

		mSearchItem = menu.findItem(R.id.action_search);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView searchView = (SearchView) mSearchItem.getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		searchView.setQueryHint("검색어 입력");
		loadHistory("");
		searchView.setOnKeyListener(new SearchView.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Key codes 4 and 82 are KEYCODE_BACK and KEYCODE_MENU. Either one rebuilds the
				// options menu.
				if (keyCode == 4 || keyCode == 82) {
					invalidateOptionsMenu();
				}

				return false;
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {	
			@Override
			public boolean onQueryTextSubmit(String query) {
				mSearchKeyword = query;

				search(mSearchKeyword);

				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Text longer than 20 characters is cut to its first 20. That setQuery call fires
				// this listener again with the shorter text.
				if (newText.length() > 20) {
					searchView.setQuery(newText.substring(0, 20), false);
				}

				loadHistory(newText);

				return false;
			}
		});

		searchView.setOnSearchClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				loadHistory("");

				bSearchViewExpand = true;
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				bSearchViewExpand = false;
				return false;
			}
		});

		return true;
	} // END CreateOptionsMenu

	/**
	 * Builds search suggestions from stored history entries that start with the query; the match
	 * is case-sensitive and an empty query matches every entry. The list is reversed from
	 * getAllInfo's order and put into a MatrixCursor. The cursor needs the "_id" column for the
	 * cursor adapter, and "text" holds the query.
	 */
	public void loadHistory(String query)
	{
		List<SearchHistoryInfo> infos = db.getAllInfo();

		if (items == null)
			items = new ArrayList<String>();
		else
			items.clear();

		for (SearchHistoryInfo info : infos)
		{
			if (info.getQuery().startsWith(query, 0))
			{
				items.add(info.getQuery());
			}
		}

		Collections.reverse(items);

		// The history database is closed after each read, and search reopens it through its own
		// calls.
		db.close();

		String[] columnNames = {"_id", "text"};
		Object[] temp = new Object[] {0, "default"};
		MatrixCursor matrixCursor = new MatrixCursor(columnNames);

		for(int i = 0; i < items.size(); i++) {
			temp[0] = i;
			temp[1] = items.get(i);
			matrixCursor.addRow(temp);
		}

		// A new suggestions adapter is attached on every call, so the list always reflects the
		// latest prefix.
		SearchView searchView = (SearchView) mMenu.findItem(R.id.action_search).getActionView();
		searchView.setSuggestionsAdapter(new SearchHistoryAdapter(this, matrixCursor, items, 3));

		searchView.getSuggestionsAdapter().notifyDataSetChanged();
	}

	// 기타 메뉴 처리
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home finishes and then breaks, so it still reaches the superclass call at the end.
			finish();
			break;

		case R.id.action_settings:
		{
			Intent intent = new Intent(PaperZoomSwipePageActivity.this, ConfigActivity.class);

			Bundle bundle = new Bundle();
			intent.putExtras(bundle);

			startActivityForResult(intent, REQUEST_CODE_CONFIG);
		}

			return true;

		case R.id.action_setdate:
		{
			String getDateStr = "";
			// If mDate is not 8 characters, today is used, moved back one day when it is a Sunday
			// (weekDay 0).
			if(mDate.length() == 8) {
				getDateStr = mDate;
			}else {
				Time today = new Time();
				today.setToNow();

				if(today.weekDay == 0) {
					today.monthDay--;
				}

				getDateStr = today.toString().substring(0, 8);
			}

			// Launch Date Picker Dialog
			int nYear = Integer.valueOf(getDateStr.substring(0, 4));
			int nMonth = Integer.valueOf(getDateStr.substring(4, 6)) - 1;
			int nDay = Integer.valueOf(getDateStr.substring(6, 8));

			// The picker is created once and later only has its date updated. nDateDlgSetCheck is
			// reset to 0 on every open so onDateSet works again.
			if (datePickerDialog == null) {
				nDateDlgSetCheck = 0;

				datePickerDialog = new DatePickerDialog(PaperZoomSwipePageActivity.this, mDateSetListener, nYear, nMonth, nDay);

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
			} else {
				nDateDlgSetCheck = 0;

				datePickerDialog.updateDate(nYear, nMonth, nDay);
			}

			datePickerDialog.show();
		}

			break;

		case R.id.action_makearticle:
		{
			// Cropping needs the preview image file in AQuery's cache. A missing page only gets a
			// message. In any other case the download is started so that a later try can find the
			// file.
			mLayoutProgressCircular.setVisibility(View.VISIBLE);
			NewsPage page = mPageList.get(mCurPage);
			String url = mPageList.get(mCurPage).imagepath_pre;
			File file = aq.getCachedFile(url);

			if (file == null) {
				if (page.pageName.contains("누락")) {
					showMsg("누락 지면입니다.");
					mLayoutProgressCircular.setVisibility(View.GONE);

					return true;
				}

				showMsg("기사 자르기를 할 수 없습니다.");
				mLayoutProgressCircular.setVisibility(View.GONE);

				aq.cache(url, 0);

				return true;
			}

			String pageSerial = page.pageSerial;
			// The right half of a spread shares the left page's image, so the previous page's
			// serial is sent with it.
			if (page.nTongpanMode == 2) {
				pageSerial = mPageList.get(mCurPage - 1).pageSerial;
			}

			Intent intent = new Intent(PaperZoomSwipePageActivity.this, MakeArticleActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("PageSerial", pageSerial);
			bundle.putString("PageFilePath", file.getAbsolutePath());
			bundle.putString("PageServerFileURL", page.imagepath_org);

			intent.putExtras(bundle);

			startActivityForResult(intent, REQUEST_CODE_MAKE_ARTICLE);

			// progresshandler hides the overlay after 1 s.
			new Handler().postDelayed(new progresshandler(), 1000);

			return true;
		}

		case R.id.action_openscrap:
		{
			Intent intent;
			
			// The tabbed scrap list opens only when both cloud and book scrapping are enabled.
			if (mApp.mScrapCloudEnable && mApp.mScrapBookEnable)
				intent = new Intent(PaperZoomSwipePageActivity.this, ScrapListTabActivity.class);
			else
				intent = new Intent(PaperZoomSwipePageActivity.this, ScrapListActivity.class);
			
			Bundle bundle = new Bundle();
			bundle.putString("ID", mID);
			bundle.putString("MemberNum", mMemberNum);
			bundle.putString("FolderID", mFolderID);
			bundle.putString("GroupID", mGroupID);

			intent.putExtras(bundle);

			startActivity(intent);

			new Handler().postDelayed(new progresshandler(), 1000);
		}

			break;

		case R.id.action_refresh:
		{
			// A manual refresh runs only when online. refreshImage with refresh true shows a
			// result message and closes pRefresh when it ends.
			if (mApp.checkNetworkStatus() != 0) {
				bRefreshProgress = true;
				pRefresh.show();

				mPagerAdapter.refreshImage(mCurPage, true);
			}
		}

			break;
			
		case R.id.action_all_list:
		{
			// Opening the list is posted 10 ms later, so this menu callback returns first.
			new Handler().postDelayed(new alllisthandler(), 10);
		}
			
			break;

		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs a keyword search over the current issue date for the current paper. It shows progress,
	 * closes the search view, saves the keyword to history and sends a map-style request. A
	 * non-empty body opens SearchListActivity, unless the search was cancelled in the meantime.
	 */
	public void search(String query) {
		bSearchProgress = true;

		pSearch.setMessage("검색어 : " + query + "\n검색결과 불러오는 중…");
		pSearch.show();

		if (mSearchItem != null) {
			SearchView v = (SearchView) mSearchItem.getActionView();
			v.setQuery("", false);
			v.setIconified(true);

			mSearchItem.collapseActionView();
		}

		// The date and paper code come from the first page's serial, and begin_date and end_date
		// are the same day.
		NewsPage np = mPageList.get(0);

		if (np == null) return;

		String pageSerial = np.pageSerial;
		String fromDate = pageSerial.substring(0, 8);
		String paperCode = pageSerial.substring(8, 12);
		String price = "500"; // 나열 기사 건수 n건, 전체 검색의 경우 전체 기사 수보다 큰 값.

		String keyword = query.trim();

		// Each pass shortens every run of spaces to half its length, rounded up. Five passes
		// reduce runs of up to 32 spaces to one, so 5 spaces become 3, then 2, then 1. The
		// remaining spaces then become underscores, so "a  b c" becomes "a_b_c".
		for (int i = 0; i < 5; ++i) {
			keyword = keyword.replace("  ", " ");
		}

		keyword = keyword.replace(" ", "_");

		// A keyword that is empty after trimming stops here, before any history write or request.
		if (keyword.length() == 0) return;

		boolean bExist = false;
		List<SearchHistoryInfo> infos = db.getAllInfo();

		// A case-insensitive match against history goes through addInfoSame, and a new keyword is
		// added with addInfo.
		for (SearchHistoryInfo info : infos) {			
			if (info.getQuery().equalsIgnoreCase(keyword)) {
				bExist = true;
				db.addInfoSame(new SearchHistoryInfo(keyword));

				break;
			}
		}

		if (!bExist) {
			db.addInfo(new SearchHistoryInfo(keyword));
		}

		db.close();

		HashMap<String, Object> jsonMap = new HashMap<String, Object>();

		jsonMap.put("keyword", keyword);
		jsonMap.put("paper", paperCode);
		jsonMap.put("rm_keyword", "");
		jsonMap.put("resultType", "map");

		jsonMap.put("condition", "a");
		jsonMap.put("begin_date", fromDate);
		jsonMap.put("end_date", fromDate);
		jsonMap.put("keyword_check", "1");
		jsonMap.put("srch_obj", "");
		jsonMap.put("head", "0");

		jsonMap.put("sp", "0");
		jsonMap.put("pd", price);
		jsonMap.put("so", "p:a");

		jsonMap.put("sm_id", MyApplication.mID);

		// The device's ANDROID_ID is sent as the "dummy" field.
		String deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		jsonMap.put("dummy", deviceid);

		// Clears the application-wide search strings before a new search starts.
		mApp.mPaperSearchString = "";
		mApp.mOnlineSearchString = "";

		SolrInterface solr = SolrAPI.getSolrRetrofitInstance().create(SolrInterface.class);
		Call<ResponseBody> call = solr.paperList(jsonMap);

		final String finalKeyword = keyword;
		final String finalFromDate = fromDate;

		call.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					try {
						String strList = response.body().string();
						String keyword = finalKeyword;
						String fromDate = finalFromDate;

						// An empty body closes the dialog and shows a retry message.
						if (strList.isEmpty()) {
							bSearchProgress = false;
							pSearch.dismiss();
							showMsg("데이터를 받지 못했습니다. 다시 시도해주세요.");

						} else {
							Intent searchIntent = new Intent(PaperZoomSwipePageActivity.this, SearchListActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("SearchArticles", strList);
							bundle.putString("MemberNum", mMemberNum);
							bundle.putString("ID", mID);
							bundle.putString("MediaName", mPaperName);
							bundle.putString("Date", fromDate);
							bundle.putString("Keyword", keyword);
							bundle.putString("FolderID", mFolderID);
							bundle.putString("GroupID", mGroupID);

							searchIntent.putExtras(bundle);
							searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							// The result screen opens only if the search was not cancelled in the
							// meantime.
							if (bSearchProgress) {
								bSearchProgress = false;
								pSearch.dismiss();

								startActivityForResult(searchIntent, REQUEST_CODE_SEARCH);
							} else {
								bundle.clear();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else { // 통신 오류
					bSearchProgress = false;
					pSearch.dismiss();

					showMsg("네트워크 통신에 문제가 있습니다. 잠시 후 다시 시도해 주시기 바랍니다.");
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("ERROR", "통신 에러 : " + call.toString());
			}
		});
	}

	// 날짜 변경 시 변경된 마지막 날짜로 지면 리스트를 재 파싱
	private void SetDate() {
		// Marks a date change as in progress. Both the cancel button and the response handler read
		// this flag.
		bDateProgress = true;

		// Offline, the change is not made: the previous date stays and the dialog closes.
		if (mApp.checkNetworkStatus() == 0) {
			mDate = mOldDate;
			pDate.dismiss();
			return;
		}

		{
			Calendar cal = Calendar.getInstance();
			cal.set(Integer.valueOf(mDate.substring(0, 4)),
					Integer.valueOf(mDate.substring(4, 6)) - 1,
					Integer.valueOf(mDate.substring(6, 8)));

			Date Date = cal.getTime();
			SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy년 M월 d일 (E)", Locale.KOREA);
			final String dateText = formatter2.format(Date);
			
			MyApplication.getServerAddr();	// 서버 주소 받기
			// Asks for the page list of mDate for mPaperCode.
			Map<String, Object> options = new HashMap<String, Object>();
			options.put("smid", MyApplication.mID);
			options.put("date", mDate);
			options.put("media",  mPaperCode);
			
			SMInterface smi = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
			Call<ResponseBody> call = smi.getPageList(options);
			call.enqueue(new Callback<ResponseBody>() {

				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					if (response.isSuccessful()) {
						try {
							String strList = response.body().string();
							// A body of 10 characters or fewer counts as "not published that day":
							// the date rolls back and a message is shown. pDate is not dismissed
							// here; the restarted poll dismisses it once the current page's image
							// has a nonzero status.
							if (strList.length() > 10) {
								pDate.setMessage("지면 정보 불러오는 중…");
								
								// After a cancel, the list is neither kept nor rebuilt.
								if (!bDateProgress) return;
								mPageJSONData = strList;	

								MakeList();

								// On page 0, the rework check runs for that page straight away. On
								// any other page, mCurPage becomes 0 and FLAG_SET_DATE moves the
								// pager below, after the adapters have been notified.
								if (mCurPage == 0) {
									refreshImageWithServer(mCurPage);
								} else {
									mCurPage = 0;

									FLAG_SET_DATE = true;
								}

								pageSpinnerAdapter.notifyDataSetChanged();
								mPagerAdapter.notifyDataSetChanged();

								mDateTV.setText(dateText);
								mDateText = dateText;
							} else {
								mDate = mOldDate;

								String msg = dateText + "에는 매체가 발행되지 않았습니다.";
								showMsg(msg);
							}
							
							invalidateOptionsMenu();
							
							if (FLAG_SET_DATE) {
		                        mViewPager.setCurrentItem(0);
		                        getActionBar().setSelectedNavigationItem(0);

		                        FLAG_SET_DATE = false;
							}

							// Restarting the poll is what finally closes pDate and the overlays
							// once the new first page has loaded.
							rCheckCurPage.bPower = true;
							hCheckCurPage.postDelayed(rCheckCurPage, 10);
												
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// An unsuccessful response or a failure restores the old date and closes
						// the dialog.
						mDate = mOldDate;
						pDate.dismiss();
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					Log.d("ERROR", "통신 에러 : " + call.toString());
					mDate = mOldDate;
					pDate.dismiss();
				}
			});
			
		}
	}

	/**
	 * Hides the circular overlay. It is posted after a child screen is started.
	 */
	private class progresshandler implements Runnable {
		@Override
		public void run() {
			mLayoutProgressCircular.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the overlay, opens the full article list with the current page JSON, and hides the
	 * overlay again after 1 s.
	 */
	private class alllisthandler implements Runnable {
		@Override
		public void run() {
			mLayoutProgressCircular.setVisibility(View.VISIBLE);
			
            Intent intent = new Intent(PaperZoomSwipePageActivity.this, AllArticleListActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("PageJSONData", mPageJSONData);
            intent.putExtras(bundle);
            
            startActivityForResult(intent, REQUEST_CODE_ALL_LIST);
			
			new Handler().postDelayed(new progresshandler(), 1000);
		}
	}

	private class waithandler implements Runnable {
		@Override
		public void run() {
			mLayoutProgressCircular.setVisibility(View.GONE);
		}
	}

	// 팝업 메시지 출력 함수
	public void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Creates one TouchImageView per page and records it by position in views. refreshImage and
	 * onDestroy use that map. Image status is 0 while empty, 1 when loaded, 2 for a missing page
	 * and -1 after a failed download.
	 */
	public class TouchImageAdapter extends PagerAdapter {

		SparseArray <TouchImageView> views = new SparseArray<TouchImageView>();

		@Override
		public int getCount() {
			return mPageList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public View instantiateItem(final ViewGroup container, final int position) {
			final TouchImageView img = new TouchImageView(container.getContext());

			// 초판인 경우에는 OpenArticleList() 함수가 실행 되지 않게 한다.
			if (mIsChopan) {
				img.mEnableClick = false;
			}

			img.mPage = mPageList.get(position);
			// The first article becomes the view's current article, and setHighlightKeyword needs
			// it.
			if (img.mPage.articleList.size() > 0) {
				img.mArticle = img.mPage.articleList.get(0);
			}

			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			img.setTag("ArticleIV_" + position);

			if (mPageList.get(position).sectionName.contains("누락")) {	// 누락 지면인 경우
				img.setImageBitmap(bmpNoo);
				img.invalidate();

				img.mImageStatus = 2;
			} else {
				AQuery imgQuery = new AQuery(img);
				// A cached bitmap is used only if mApp.imageColorCheck accepts it. Otherwise the
				// page is downloaded.
				Bitmap bmp = imgQuery.getCachedImage(MyApplication.checkHttpsConnection(img.mPage.imagepath_pre));

				if (bmp != null) {
					if (mApp.imageColorCheck(bmp, mPageList.get(position).imagepath_pre, true)) {
						if (img.mPage.nTongpanMode == 1) {	// 통판 왼쪽
							// A spread image holds two pages side by side. For a 2000 px wide
							// image, the left page is x 0–999 and the right page starts at x 1000,
							// both 1000 px wide. For an odd width such as 2001, the last column is
							// dropped.
							img.setImageBitmap(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() / 2, bmp.getHeight()));
						} else if (img.mPage.nTongpanMode == 2) { // 통판 오른쪽
							img.setImageBitmap(Bitmap.createBitmap(bmp, bmp.getWidth() / 2, 0, bmp.getWidth() / 2, bmp.getHeight()));
						} else {
							img.setImageBitmap(bmp);
						}
						img.resetZoom();
						img.setArticleRegion();
						img.mImageStatus = 1;
						img.mBitmap = bmp;

						SharedPreferences pref = getSharedPreferences("setting", Activity.MODE_PRIVATE);
						mApp.EnablePaperHighlight = pref.getBoolean("EnablePaperHighlight", false);
						if (mApp.EnablePaperHighlight) {
							// Highlights are drawn only on the current page (the first one until a
							// page is selected). The setting is re-read from preferences every time
							// a page is instantiated.
							if (position == Math.max(mCurPage, 0)) {
								img.loadHighlightKeywords();

								setHighlightKeyword(aq, img, bmp);
							}
						}
					} else {
						downloadImageAndSetToTouchImageView(img, position, true);
					}
				} else {
					downloadImageAndSetToTouchImageView(img, position, true);
				}
			}

			NewsPage prevPage = null;
			NewsPage nextPage2 = null;

			// 이웃 지면 이미지를 미리 캐시에 받아 둔다
			if (mCurPage > position && position > 0) {
				prevPage = mPageList.get(position - 1);
				if (position - 2 >= 0)
					nextPage2 = mPageList.get(position - 2);
			} else if (mCurPage < position) {
				if ((position + 1) < mPageList.size()) {
					prevPage = mPageList.get(position + 1);
					if (position + 2 < mPageList.size())
						nextPage2 = mPageList.get(position + 2);
				}
			}

			if (prevPage != null) {
				if (aq.getCachedFile(prevPage.imagepath_pre) == null) {
					final String finalImagePath = prevPage.imagepath_pre;

					new Thread(new Runnable() {
						public void run() {
							aq.cache(finalImagePath, 0);
						}
					}).start();
				}
			}

			if (nextPage2 != null) {
				if (aq.getCachedFile(nextPage2.imagepath_pre) == null) {
					final String finalImagePath = nextPage2.imagepath_pre;

					new Thread(new Runnable() {
						public void run() {
							aq.cache(finalImagePath, 0);
						}
					}).start();
				}
			}

			img.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Only a loaded page on a paper without mIsChopan reacts. mCurPage is set
					// before OpenArticleList because that method reads the page from mCurPage.
					if (img.mImageStatus == 1 && !mIsChopan) {
						mLayoutProgressCircular.setVisibility(View.VISIBLE);
						img.DrawRegion();

						mCurPage = position;
						// mCurPath is the article index chosen by the tap. Below 0 means no
						// article was hit, and the overlay is hidden.
						if (img.mCurPath > -1) {
							OpenArticleList(img.mCurPath);
						} else {
							mLayoutProgressCircular.setVisibility(View.GONE);
						}
					}
				}
			});
			
			views.put(position, img);
			
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			TouchImageView img = (TouchImageView) object;

			// For a loaded page, both the displayed bitmap and the source bitmap are recycled,
			// because every notify rebuilds all live pages.
			if (img.mImageStatus == 1) {
				if (img.getDrawable() != null) {
					if (((BitmapDrawable)img.getDrawable()).getBitmap() != null) {
						((BitmapDrawable)img.getDrawable()).getBitmap().recycle();
					}
				}
				if (img.mBitmap != null && !img.mBitmap.isRecycled()) {
					img.mBitmap.recycle();
				}
			}

			container.removeView(img);
			views.remove(position);
		}

		/**
		 * Reloads one page's image from the server. It clears the view, deletes every file in the
		 * cache directory and the page's cached file, and downloads again. A result counts only
		 * with status 200, a passing color check, a bitmap and bRefreshProgress still true.
		 * Otherwise one retry uses "&tally=Y" in place of "&tally=N", and if that also fails the
		 * fail bitmap is shown with status -1.
		 */
		public void refreshImage(final int nIndex, boolean refresh) {
			// Any index outside the list, including -1, does nothing. A position that currently
			// has no live view does nothing either.
			if (nIndex < 0 || nIndex >= mPageList.size()) return;

			final TouchImageView img = views.get(nIndex);

			if (img != null) {
				if (img.mImageStatus == 1) {
					if (img.getDrawable() != null) {
						if (((BitmapDrawable)img.getDrawable()).getBitmap() != null) {
							((BitmapDrawable)img.getDrawable()).getBitmap().recycle();
						}
					}
				}

				img.setImageBitmap(null);
				img.invalidate();

				DeleteFileCache();

				final NewsPage np = mPageList.get(nIndex);
				if (aq.getCachedFile(np.imagepath_pre) != null) {
					aq.getCachedFile(np.imagepath_pre).delete();
				}

				mLayoutProgress.setVisibility(View.VISIBLE);
				((AQuery)aq.id(img).progress(R.id.progressBar)).image(MyApplication.checkHttpsConnection(np.imagepath_pre), false, true, 0, 0, new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView imageView, Bitmap bmp, AjaxStatus status) {
						if (status.getCode() == 200 && mApp.imageColorCheck(bmp, url, true) && bmp != null && bRefreshProgress) {
							setImageOnView(bmp, img, np.nTongpanMode);
							img.mImageStatus = 1;
							img.mBitmap = bmp;

							mPagerAdapter.notifyDataSetChanged();

							if (refresh && bRefreshProgress) {
								showMsg("갱신되었습니다.");

								pRefresh.dismiss();
								bRefreshProgress = false;
								mLayoutProgress.setVisibility(View.GONE);
							}
						} else {
							// A cancelled refresh also reaches this retry. Its result is then
							// dropped because bRefreshProgress is false.
							String newImgPath = mPageList.get(nIndex).imagepath_pre;
							newImgPath = newImgPath.replace("&tally=N", "&tally=Y");
							newImgPath = MyApplication.checkHttpsConnection(newImgPath);
							((AQuery)((AQuery)aq.id(img).progress(R.id.progressBar))).image(newImgPath, false, true, 0, 0, new BitmapAjaxCallback() {
								@Override
								public void callback(String url, ImageView imageView, Bitmap bmp, AjaxStatus status) {
									if (status.getCode() == 200 && mApp.imageColorCheck(bmp, url, true) && bmp != null) {
										if (bRefreshProgress) {
											setImageOnView(bmp, img, np.nTongpanMode);
											img.mImageStatus = 1;
											img.mBitmap = bmp;

											mPagerAdapter.notifyDataSetChanged();

											if (refresh && bRefreshProgress) {
												showMsg("갱신되었습니다.");

												pRefresh.dismiss();
												bRefreshProgress = false;
												mLayoutProgress.setVisibility(View.GONE);
											}
										}
									} else {
										if (bRefreshProgress) {
											img.setImageBitmap(bmpFail);
											img.mImageStatus = -1;
											mPagerAdapter.notifyDataSetChanged();

											if (refresh && bRefreshProgress) {
												showMsg("해당 지면은 준비되지 않았습니다. \n잠시 후 다시 시도해주세요.");

												pRefresh.dismiss();
												bRefreshProgress = false;
												mLayoutProgress.setVisibility(View.GONE);
											}
										}											
									}
								}
							});
						}
					}
				});
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged destroy and re-create all live pages.
			// That is how list changes, refreshes and highlight results reach the screen.
			return POSITION_NONE;
		}
	}

	/**
	 * Sets a page's image: the missing-page bitmap for a missing page, an accepted cached bitmap
	 * if there is one, or else a download. The download uses the horizontal progress bar, retries
	 * once with "&tally=Y", and falls back to the fail bitmap with status -1.
	 */
	private void downloadImageAndSetToTouchImageView(final TouchImageView img, final int position, final boolean bCheckColor) {

		final NewsPage np = mPageList.get(position);

		if (!np.sectionName.contains("누락")) {
			Bitmap bmp = aq.getCachedImage(mPageList.get(position).imagepath_pre);
			boolean imageCheck = mApp.imageColorCheck(bmp, mPageList.get(position).imagepath_pre, bCheckColor);

			if (bmp == null || !imageCheck) {
				String newImgPath = MyApplication.checkHttpsConnection(mPageList.get(position).imagepath_pre);
				((AQuery)aq.id(img).progress(R.id.progressBarHori)).image(newImgPath, false, true, 0, 0, new BitmapAjaxCallback() {
					@Override
					public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
						boolean isGoodImage = status.getCode() == 200 && mApp.imageColorCheck(bitmap, url, bCheckColor);

						if (isGoodImage && bitmap != null) {
							setImageOnView(bitmap, img, np.nTongpanMode);
							img.setArticleRegion();
							img.mImageStatus = 1;
							img.mBitmap = bitmap;
						} else {
							String newImgPath = mPageList.get(position).imagepath_pre;
							newImgPath = newImgPath.replace("&tally=N", "&tally=Y");

							newImgPath = MyApplication.checkHttpsConnection(newImgPath);
							((AQuery)((AQuery)aq.id(img).progress(R.id.progressBar))).image(newImgPath, false, true, 0, 0, new BitmapAjaxCallback() {
								@Override
								public void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus status) {
									boolean isGoodImage = status.getCode() == 200 && mApp.imageColorCheck(bitmap, url, bCheckColor);

									if (isGoodImage && bitmap != null) {
										setImageOnView(bitmap, img, np.nTongpanMode);
										img.setArticleRegion();
										img.mImageStatus = 1;
										img.mBitmap = bitmap;
									} else {
										img.setImageBitmap(bmpFail);
										img.invalidate();

										img.mImageStatus = -1;
									}
								}
							});
						}
					}
				});
			} else {
				setImageOnView(bmp, img, np.nTongpanMode);
				img.setArticleRegion();
				img.mImageStatus = 1;
				img.mBitmap = bmp;
			}
		} else {
			img.setImageBitmap(bmpNoo);
			img.invalidate();
			img.mImageStatus = 2;
		}
	}

	/**
	 * The highlight scale is screen width over bitmap width, so a 1080 px screen and a 2160 px
	 * bitmap give 0.5. Old marker rectangles are cleared before HighlightMaker draws the page
	 * again.
	 */
	private void setHighlightKeyword(AQuery aq, TouchImageView img, Bitmap bmp) {
		float rate = (float)getResources().getDisplayMetrics().widthPixels / (float)bmp.getWidth();

		if (mCurPage == -1)
			mCurPage = 0;

		if (img.mArticle != null && mPageList.get(mCurPage).articleList.size() > 0) {
			img.mArticle.searchMarkerRectList.clear();

			HighlightMaker hm = new HighlightMaker(aq, img, bmp, rate);
			hm.drawPageHighLight(img.mPage);
		}
	}

	/**
	 * Shows either the whole bitmap or one half of a spread (mode 1 left, 2 right) and resets
	 * zoom. The adapter notify that follows re-creates every live page.
	 */
	private void setImageOnView(Bitmap bmp, TouchImageView img, int tongpan) {
		if (tongpan == 1) {	// 통판 왼쪽
			img.setImageBitmap(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() / 2, bmp.getHeight()));
		} else if (tongpan == 2) { // 통판 오른쪽
			img.setImageBitmap(Bitmap.createBitmap(bmp, bmp.getWidth() / 2, 0, bmp.getWidth() / 2, bmp.getHeight()));
		} else {
			img.setImageBitmap(bmp);
		}

		img.resetZoom();
		img.invalidate();

		if (mPagerAdapter != null)
			mPagerAdapter.notifyDataSetChanged();
	}

	// 지면 리스트 생성 및 설정
	public int MakeList() {
		String prevSection = "";
		mDownIndex = -1;
		mPageList.clear();
		arPages.clear();

		try {
			JSONArray jsonArray;
			jsonArray = new JSONArray(mPageJSONData);

			try {
				String strTongpanPrevUrl = "";
				String strTongpanPrevSerial = "";
				boolean bTongpan = false;

				int nTongpan = 0;

				for (int i = 0; i < jsonArray.length(); i++) {					
					JSONObject json = jsonArray.getJSONObject(i);

					final NewsPage np = new NewsPage(this);
					np.paperName = mPaperName;
					np.pageSerial = json.getString("serial");
					np.pageName = json.getString("name");
					np.sequence = json.getString("sequence");
					np.sectionName = json.getString("sectionName");
					np.imagepath_pre = "https://paper-search.example/nsearch/paperDown?filepath=" + np.pageSerial + "p70&userid=" + MyApplication.mID;
					np.imagepath_org = "https://paper-search.example/nsearch/paperDown?filepath=" + np.pageSerial + "org&userid=" + MyApplication.mID;

					// BothPage 1 marks the left half of a spread. Its preview URL and serial are
					// kept, and the next entry without 1 becomes the right half (mode 2) sharing
					// that image. For example, BothPage values 0, 1, 0 give modes 0, 1, 2, and the
					// third page uses the second page's image.
					nTongpan = Integer.valueOf(json.getString("BothPage"));
					if (nTongpan == 1) { // Tongpan Left Page
						strTongpanPrevUrl = np.imagepath_pre;
						strTongpanPrevSerial = np.pageSerial;
						bTongpan = true;

					} else {
						if (bTongpan) {
							np.imagepath_pre = strTongpanPrevUrl;
							np.prevPageSerial = strTongpanPrevSerial;

							strTongpanPrevUrl = "";
							strTongpanPrevSerial = "";
							bTongpan = false;

							nTongpan = 2;
						}
					}
					
					np.nTongpanMode = nTongpan;
					// A mode-0 page whose name has the spread marker pairs with the entry added
					// just before it: that one becomes mode 1 and this one becomes mode 2 with the
					// shared image.
					if (np.nTongpanMode == 0 && np.pageName.indexOf("통판)") != -1) {
						NewsPage np2 = mPageList.get(mPageList.size() - 1);
						np2.nTongpanMode = 1;

						np.nTongpanMode = 2;
						np.imagepath_pre = np2.imagepath_pre;
						np.prevPageSerial = np2.pageSerial;
					}

					mPageList.add(np);

					// Only the first page caches its preview here and fetches its article
					// coordinates. Other pages with less than 4 characters of article data start
					// the NewsPage's own daemon thread, unless it is already running.
					if (i == 0) {
						aq.cache(np.imagepath_pre, 0);
						
						MyApplication.getServerAddr();	// 서버 주소 받기
						Map<String, Object> options = new HashMap<String, Object>();
						options.put("page_serial", np.pageSerial);
						options.put("content_coordinates", "true");
						options.put("smid", MyApplication.mID);
						
						SMInterface smi = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
						Call<ResponseBody> call = smi.getArticleSpaceData(options);
						call.enqueue(new Callback<ResponseBody>() {

							@Override
							public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
								if (response.isSuccessful()) {
									try {
										String strList = response.body().string();
										// The raw article JSON is kept on the page because the
										// list viewer receives it as ArticleListString.
										if (strList != null) {
											np.articleData = strList;
											
											JSONArray jsonArray;
											jsonArray = new JSONArray(strList);
											
											for (int j = 0; j < jsonArray.length(); j++) {
												JSONObject json = jsonArray.getJSONObject(j);
												if (json != null) {
													Article ar = new Article();
													ar.contents = json.getString("sp_content");
													ar.serial = json.getString("serial");
													ar.pageCode = json.getString("pageSerial");
													ar.title = json.getString("title");
													ar.imgServerPath = "https://paper-search.example/nsearch/paperDown?filepath=" + ar.serial + "&userid=" + mID + "&au=1";
													
													JSONArray regionArray = json.getJSONArray("coordinates");
													List<Point> listPoint = new ArrayList<>();

													// 지면과 기사 좌표 정보 가져오는 코드
													for(int k = 0; k < regionArray.length(); k++){
														JSONObject obj = regionArray.getJSONObject(k);

														listPoint.add(new Point(
																Integer.parseInt(obj.getString("x")),
																Integer.parseInt(obj.getString("y"))
																));
													}

													ar.ptCoordinate.addAll(listPoint);
													np.articleList.add(ar);

													// With highlighting on, keywords from the
													// preferences are split on a space or a newline and
													// each is sent with "||||" after it, so "a b"
													// becomes "a||||b||||".
													if (mApp.EnablePaperHighlight) {
														SharedPreferences pref = getSharedPreferences("setting", Activity.MODE_PRIVATE);
														String keywords = pref.getString("HighlightKeywords", "");
														String delimiters = " |\n";

														for (String keyword : keywords.split(delimiters)) {
															ar.makerWordList.add(keyword);
														}

														ar.searchMarkerRectList.clear();

														String strKeywords = "";
														Iterator<String> it = ar.makerWordList.iterator();
														while (it.hasNext()) {
															strKeywords += it.next() + "||||";
														}

														Map<String, Object> options = new HashMap<String, Object>();
														options.put("s", ar.serial);
														options.put("k", strKeywords);
														options.put("t", "1");
														
														SMInterface smi = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
														Call<ResponseBody> highlightCall = smi.searchHighlighter(options);
														highlightCall.enqueue(new Callback<ResponseBody>() {

															@Override
															public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
																try {
																	String strList = response.body().string();
																	
																	JSONArray jsonArray;
																	jsonArray = new JSONArray(strList);
																	
																	// Each entry is a [left, top, right, bottom] array
																	// turned into a Rect. The adapter is notified
																	// whether parsing worked or not.
																	for(int i = 0; i < jsonArray.length(); i++){
																		JSONArray obj = (JSONArray)jsonArray.get(i);
																		int left = Integer.parseInt(obj.get(0).toString());
																		int top = Integer.parseInt(obj.get(1).toString());
																		int right = Integer.parseInt(obj.get(2).toString());
																		int bottom = Integer.parseInt(obj.get(3).toString());

																		Rect rect = new Rect(left, top, right, bottom);
																		ar.searchMarkerRectList.add(rect);
																	}
																	ar.isGetMarkerData = true;
																} catch (Exception e) {
																	e.printStackTrace();
																}
																
																mPagerAdapter.notifyDataSetChanged();
															}

															@Override
															public void onFailure(Call<ResponseBody> call, Throwable t) {
																Log.d("ERROR", "통신 에러 : " + call.toString());
															}
														});
													}
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}

							@Override
							public void onFailure(Call<ResponseBody> call, Throwable t) {
								Log.d("ERROR", "통신 에러 : " + call.toString());
							}
						});
					}
					else if (np.articleData.length() < 4 && !np.bRunning) {
						np.setDaemon(true);
						np.start();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Sequence is compared as text by a Collator, not as a number, so "10" sorts before "2".
		Collections.sort(mPageList, pageComparator);

		for (NewsPage np : mPageList) {
			String pageTitle = "";

			// A page in the same section as the one before it gets just its name. Missing and
			// spread pages also get just their name. Every other page gets its name followed by
			// the section in parentheses.
			if (np.sectionName.equals(prevSection))
				pageTitle = np.pageName;
			else
			if (np.pageName.contains("(누락)") || np.pageName.contains("통판"))
				pageTitle = np.pageName;
			else
				pageTitle = np.pageName + "(" + np.sectionName + ")";

			arPages.add(pageTitle);

			prevSection = np.sectionName;
		}

		mDownIndex = 0;

		mLayoutProgressCircular.setVisibility(View.GONE);

		return mPageList.size();
	}

	/**
	 * Orders pages by the sequence string using the default-locale Collator.
	 */
	private static final Comparator<NewsPage> pageComparator = new Comparator<NewsPage>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(NewsPage object1, NewsPage object2) {
			return collator.compare(object1.sequence, object2.sequence);
		}
	};

	private class imageDownHandler implements Runnable {
		public void run() {
			if (mDownIndex == -1 || mPageList.size() <= mDownIndex)
				return;

			NewsPage np = mPageList.get(mDownIndex);
			if (np == null) return;

			String strPagePath = np.imagepath_pre;
			if (strPagePath.isEmpty())
				return;

			aq_back.cache(strPagePath, 0);

			++mDownIndex;

			new Handler().postDelayed(new imageDownHandler(), 50);
		}
	}

	// 기사 목록 보기 화면 함수 (기사 선택시)
	public void OpenArticleList(int nArticleIndex) {
		NewsPage np;
		int nCurPage = mCurPage;

		np = mPageList.get(nCurPage);
		if (np == null) {
			mLayoutProgressCircular.setVisibility(View.GONE);
			return;
		}

		if (np.articleList.size() <= nArticleIndex || nArticleIndex < 0) {
			mLayoutProgressCircular.setVisibility(View.GONE);
			return;
		}

		Article ar = np.articleList.get(nArticleIndex);
		if (ar == null) {
			mLayoutProgressCircular.setVisibility(View.GONE);
			return;
		}

		if(ar.serial.isEmpty()) {
			mLayoutProgressCircular.setVisibility(View.GONE);
			return;
		}

		SharedPreferences pref = getSharedPreferences("setting", Activity.MODE_PRIVATE);
		int nMode = pref.getInt("PaperArticleViewMode", 0);

		if (nMode == 0) {
			try {
				mApp.mCurPaperPageList = mPageList;

				String serial = ar.serial;

				Intent intent = new Intent(this, ArticleImageSwipeActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("SelectedArticleSerial", serial);

				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivityForResult(intent, REQUEST_CODE_1);

				sendGoogleAnalyticsEventLog("Select Article", "Click", serial, 1L);

				new Handler().postDelayed(new waithandler(), 1000);
				overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} else {
			try {
				Intent intent = new Intent(this, ArticleListSwipeActivity.class);

				Bundle bundle = new Bundle();
				bundle.putString("PageJSONData", mPageJSONData);
				bundle.putString("PaperName", mPaperName);
				bundle.putString("PageName", np.pageName);
				bundle.putString("MemberNum", mMemberNum);
				bundle.putInt("CurPage", nCurPage);
				bundle.putString("ID", mID);
				bundle.putString("ArticleListString", np.articleData);
				bundle.putInt("ArticleIndex", nArticleIndex);
				bundle.putString("FolderID", mFolderID);
				bundle.putString("GroupID", mGroupID);

				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivityForResult(intent, REQUEST_CODE_1);

				Article a = np.articleList.get(nArticleIndex);

				sendGoogleAnalyticsEventLog("Select Article", "Click", a.serial, 1L);

				new Handler().postDelayed(new waithandler(), 1000);
				overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}

	private void sendGoogleAnalyticsEventLog(String category, String action, String label, Long value) {
	}

	/**
	 * The timer is always stopped and recreated, so the first refresh runs 5 s after this call and
	 * then every 10 s. The task runs on the Timer's own thread and skips while a request is still
	 * out.
	 */
	private void startTimerForPageList() {
		stopTimerForPageList();

		if (timerPageList == null) {
			timerPageList = new Timer();
			timerPageList.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {

					if (!bRefreshPageList) {
						refreshPageList();
					}
				}
			}, 5 * 1000, 10 * 1000);
		}
	}

	private void stopTimerForPageList() {
		if (timerPageList != null) {
			timerPageList.cancel();
			timerPageList = null;
		}
	}

	/**
	 * Fetches the list for the current date and paper. The Retrofit callbacks run on Android's
	 * main thread, so MakeList and the view updates run there. A body under 4 characters, or one
	 * equal to the current JSON ignoring case, changes nothing.
	 */
	private void refreshPageList() {
		bRefreshPageList = true;

		if (aq == null) {
			aq = new AQuery(this);
		}
		
		MyApplication.getServerAddr();	// 서버 주소 받기
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("smid", MyApplication.mID);
		options.put("date", mDate);
		options.put("media",  mPaperCode);
		
		SMInterface smi = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
		Call<ResponseBody> call = smi.getPageList(options);
		call.enqueue(new Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				// Clearing the flag first means the next tick can run even when this response
				// returns early.
				bRefreshPageList = false;	// 어떤 응답이든 다음 주기 갱신을 막지 않는다
				if (response.isSuccessful()) {
					try {
						String strList = response.body().string();
						if (strList != null && strList.length() >= 4) {
							if (mPageJSONData.equalsIgnoreCase(strList)) {
								return;
							}

							mPageJSONData = strList;
							MakeList();

							pageSpinnerAdapter.notifyDataSetChanged();
							mPagerAdapter.notifyDataSetChanged();

							invalidateOptionsMenu();

							showMsg("지면 목록이 갱신되었습니다.");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("ERROR", "통신 에러 : " + call.toString());
				bRefreshPageList = false;
			}
		});
		
	}

	/**
	 * Asks the server whether the cached page image has been reworked, sending the file's
	 * modification time as yyyyMMddHHmmss. A file under 100 bytes sends "0" instead. Without a
	 * cached file no request is made. A "true" answer starts a full refresh, but only if this page
	 * is still the current one.
	 */
	private void refreshImageWithServer(final int nIndex) {
		if (aq == null) aq = new AQuery(this);
		if (mPageList == null) return;

		final NewsPage np = mPageList.get(nIndex);
		final File f = aq.getCachedFile(np.imagepath_pre);
		if (f != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
			Date date = new Date(f.lastModified());

			String fileTime = formatter.format(date);
			String pageSerial = np.pageSerial;
			if (f.length() < 100)
				fileTime = "0";

			Map<String, Object> options = new HashMap<String, Object>();
			options.put("paper_code", mPaperCode);
			options.put("publish_time", fileTime);
			options.put("serial", pageSerial);
			options.put("userid", mID);
			
			SMInterface smi = SMAPI.getMobileWebRetrofitInstance().create(SMInterface.class);
			Call<ResponseBody> call = smi.feReworkCheck(options);
			call.enqueue(new Callback<ResponseBody>() {

				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					if (response.isSuccessful()) {
						try {
							String isRework = response.body().string();
							if (isRework != null) {
								if (nIndex != mCurPage) return;
								if (isRework.equalsIgnoreCase("true")) {
									bRefreshProgress = true;
									pRefresh.show();

									mPagerAdapter.refreshImage(nIndex, true);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					Log.d("ERROR", "통신 에러 : " + call.toString());
				}
			});
		}
	}

	/**
	 * Deletes every file directly under the app's cache directory, then asks AQuery to clean its
	 * cache in the background and clears the in-memory bitmap cache.
	 */
	private void DeleteFileCache() {
		String strPath = getCacheDir().getPath();	// AQuery 라이브러리가 사용하는 캐시 폴더.
		File[] files = new File(strPath).listFiles();

		for (File f : files) {
			if (f != null) {
				f.delete();
			}
		}

		AQUtility.cleanCacheAsync(this);

		BitmapAjaxCallback.clearCache();
	}

	//////////////////// No Response Handler ///////////////////////
	private class netcheckhandler implements Runnable {
		@Override
		public void run() {
			if (!mApp.mCheckNetEnable) {
				hRefresh.postDelayed(new refreshhandler(), 10);
			} else {
				hRefresh.postDelayed(new netcheckhandler(), 10);
			}
		}
	}

	/**
	 * Waits for mApp.mCheckNetEnable to become true again, then re-creates the page views on the
	 * current page and returns to watching. onDestroy ends the loop by clearing hRefresh.
	 */
	private class refreshhandler implements Runnable {
		@Override
		public void run() {
			if (mApp.mCheckNetEnable) {
				mPagerAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(mCurPage);
                mRefreshBtn.setVisibility(View.GONE);	

				hRefresh.postDelayed(new netcheckhandler(), 10);
			} else {
				hRefresh.postDelayed(new refreshhandler(), 10);
			}
		}
	}
}
