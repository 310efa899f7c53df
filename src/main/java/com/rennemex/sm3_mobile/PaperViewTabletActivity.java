/*
 * Shows one newspaper edition at a time on a tablet. It has a drawer of media grouped by category,
 * an expandable list of pages with their articles, a pager of page images and a pager of article
 * images, plus scrap, share, text view, keyword search and auto-search launching. Startup runs
 * SortPaperCodeByOrder, whose chained media list requests end in MakePaperList filling the drawer.
 * Choosing a media through setPaper loads the page list and one article list per page, then
 * getdatawaithandler polls until every page has answered before filling the list and both pagers.
 * The pagers, the list and the handlers share mPageList, mArticleList, mCurPage and mCurArticle,
 * and the mRefreshing flag drops all touches while a request or screen switch is in progress. A
 * Timer re-fetches the page list while a media is selected and rebuilds it through MakeList when
 * the reply text changes.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Base64;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Collator;
import java.text.DateFormat;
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
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperViewTabletActivity extends Activity implements
										NavigationMediaDrawerFragment.NavigationDrawerCallbacks {

	/**
	 * Current edition date as yyyyMMdd. onCreate sets it to today, or to Saturday when today is
	 * Sunday, and onDateSet replaces it; search also uses it as both start and end date.
	 */
	String mCurDate = "";
	/**
	 * Four-character code of the selected media, empty until setPaper accepts one. onStart, the
	 * refresh item and onActivityResult test it to know whether an edition is loaded.
	 */
	String mPaperCode = "";

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationMediaDrawerFragment mNavigationDrawerFragment;

    /**
     * Options menu stored by onCreateOptionsMenu; loadHistory and onKeyUp read it, so they need
     * the menu to exist first.
     */
    private Menu mMenu;
    
	/**
	 * Comma-separated media codes from the launching intent's CodeList extra; SortPaperCodeByOrder
	 * keeps only the four-character entries.
	 */
	String mCodeString = "";
	/**
	 * Names of every media returned by the media list requests, each followed by an underscore;
	 * handed to the media sort screen.
	 */
	private String mPaperNames = "";
    /**
     * User media order as underscore-joined names, stored under the MediaOrder preference;
     * MakePaperList builds and saves a default when fewer than three characters are stored.
     */
    private String mSortedPaperNames = "";
    
    Button mPaperSelectButton = null;
    Button mDateChangeButton = null;
    // 추가적인 데이터 세팅
    private DatePickerDialog mDatePickerDialog = null;
    /**
     * Gate for onDateSet: reset to 0 each time the date dialog is shown, set to 1 by its dismiss
     * and cancel listeners, and onDateSet does nothing while it is 1.
     */
    private int mDateDlgSetCheck = 0;
    
    // 날짜 선택 시 해당 날짜의 지면으로 변경
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if(mDateDlgSetCheck == 1){
				return;
			}
			
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, the same as the monthOfYear the picker passes, so
			// the value goes in unchanged.
			cal.set(year, monthOfYear, dayOfMonth);
			Date date = cal.getTime();
			
			DateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
			String strDate = fmt.format(date);
			
			// Reloads only when the picked day differs. SetDate reuses the media of the loaded
			// pages, so with no pages loaded only the button label changes.
			if(strDate.equals(mCurDate) == false){
				mCurDate = strDate;
				SetDate();
				
				DateFormat fmt2 = new SimpleDateFormat("yyyy년 M월 d일 (E)", Locale.KOREA);
				String date2 = fmt2.format(date);
				mDateChangeButton.setText(date2);
			}
		}
	};
    
    ExpandableListView mExlist = null;
    ExtendedViewPager mPageViewPager = null;
	PageTouchImageAdapter mPagePagerAdapter = null;
    ExtendedViewPager mArticleViewPager = null;
    ArticleTouchImageAdapter mArticlePagerAdapter = null;
	LinearLayout mLayoutPageView = null;
	LinearLayout mLayoutArticleView = null;
	
	ProgressBar mProgressHori;
    ProgressBar mProgressCircle;

    /**
     * While true, dispatchTouchEvent drops every touch; set before requests and screen switches
     * and cleared by waithandler, opendelayhandler and the failure paths.
     */
    boolean mRefreshing = false;
	
    
	public ArrayList<String> arSortedCodeList = null;
	public Map<String, String> mapCategoryCode;
	public Map<String, String> mapCodeCategory;
	public ArrayList<String> arCategoryList = null;
	public HashMap<String, ArrayList<String>> mapCategoryGroupMedia = null;
	public Map<String, String> mapCategoryMedia;
	public ArrayList<String> arCategoryNameList;
	public ArrayList<String> arCategoryCodeList;

	
	/**
	 * Loaded editions keyed by yyyyMMdd date plus media code; getPaperData and MakeList store the
	 * live mPageList object itself, not a copy.
	 */
	public HashMap<String,ArrayList<NewsPage>> mapPaperData = null; 
	/**
	 * Pages of the shown edition in sequence order; each NewsPage carries its own articleList,
	 * filled by that page's article request.
	 */
	ArrayList<NewsPage> mPageList = null;	
	/**
	 * Flat list of every article of every page in page order, rebuilt by getdatawaithandler; its
	 * indexes are the article pager positions.
	 */
	ArrayList<Article> mArticleList = null;
	AQuery aq = null;
	MyApplication mApp = null;
	
	/**
	 * When true, page images ignore taps, so no article can be opened from the page view.
	 */
	boolean mIsChopan = false;
    /**
     * Index of the shown page; the page adapter's constructor sets it to 0. The adapters also
     * compare it with the position being built to pick the prefetch direction.
     */
    int mCurPage = -1;
    /**
     * Index in mArticleList of the shown article, -1 until the article pager reports a selection;
     * onActivityResult skips the icon refresh while it is -1.
     */
    int mCurArticle = -1;
	boolean mWaiting = false;
	/**
	 * Number of pages whose article request has completed; compared with mPageList.size() in
	 * getdatawaithandler.
	 */
	int mGetArticleDataCount = 0;
	int mCurPaperArticleCount = 0;
	
	MenuItem mOverflowMenuitem = null;
    public MenuItem mSearchItem = null;				// 검색어 입력창 메뉴 아이템
	public String mSearchKeyword= "";				// 검색할 키워드
    public boolean bSearchViewExpand = false;		// 검색어 입력창이 현재 확장되어 있는지
	private List<String> items = null;				// 검색 기록 목록
	private SearchData mSD = null;
	
	ImageButton mScrapButton = null;
	ImageButton mTextViewButton = null;
	ImageButton mShareButton = null;
	
	/* 현재 지면 이미지 로딩이 끝나면 지면 정보 다이얼로그를 닫기 위해 사용 */
	private Handler hCheckCurPage;		
	/**
	 * Polls the current page image and dismisses pSetPaper once that image has loaded or failed;
	 * started by getdatawaithandler and stopped in onDestroy.
	 */
	private CheckCurPageImageHandler rCheckCurPage;	
		
	/**
	 * True while the article text overlay is shown; volume keys then change text size, and back or
	 * resetScreen closes it.
	 */
	boolean mTextShowMode = false; 
	
	// Text Screen View
	RelativeLayout mContentsBack = null;
	WebView mContentsWV = null;
	
	ProgressDialog pAutoSearch = null;
	ProgressDialog pSetPaper = null;
	
	/**
	 * Raw page list reply last parsed; refreshPageList compares new replies with it to decide
	 * whether to rebuild, and MakeList parses it again.
	 */
	private String mPageJSONData;
	private Timer timerPageList = null;
	/**
	 * True while a timer-driven refresh request is outstanding, so the next timer tick skips
	 * starting another one.
	 */
	private boolean bRefreshPageList = false;		// 지면정보가 리프레쉬 되고 있는지
	
	/**
	 * True while a manual refresh from the menu is in progress; the dialog's cancel button clears
	 * it, and refreshImage's callbacks then leave the page alone.
	 */
	private boolean bRefreshProgress = false;		// 진행중인지 여부
	private ProgressDialog pRefresh;
	private String papername = "";
	/**
	 * mapPaperData key of the edition being shown, which MakeList reuses when it stores the
	 * rebuilt list.
	 */
	private String paperkey = "";		// mapPaperData에서 사용되는 키값
	/**
	 * Placeholder bitmaps decoded once in onCreate: bmpFail for downloads that failed, bmpNoo for
	 * pages whose section name carries the marker tested in loadPageImageToTouchImageView. Both
	 * are recycled in onDestroy.
	 */
	private Bitmap bmpFail = null; 
	private Bitmap bmpNoo = null;
	
	/**
	 * yyyyMMdd date read from the NoticeEnable preference, compared with today to decide whether
	 * to open the notice.
	 */
	String mNoticeEnable = "";
	
    /**
     * Builds the whole screen: dialogs, placeholder bitmaps, data containers, the start date, list
     * and pager listeners and the buttons. Without intent extras the activity finishes before any
     * view is looked up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paper_view_tablet);

        aq = new AQuery(PaperViewTabletActivity.this);
        
        mApp = (MyApplication)getApplication();
        mApp.mMainContext = this;	// 화면 전환 시, SearchData의 Context를 재설정하기 위해
        
        // For search history 
        db = new SearchHistory(this);
     
        // Navigation Drawer
     	mNavigationDrawerFragment = (NavigationMediaDrawerFragment) getFragmentManager()
	                .findFragmentById(R.id.navigation_drawer);
    	mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
    	 
    	mNavigationDrawerFragment.mContext = this;
    	mNavigationDrawerFragment.mIsTablet = true;
       
    	// 자동검색 관련
    	pAutoSearch = new ProgressDialog(PaperViewTabletActivity.this);
        pAutoSearch.setCancelable(false);
        pAutoSearch.setMessage("검색 정보를 받는 중입니다. 잠시만 기다려 주세요.");
    	
        // 지면정보 받아오는 중
        pSetPaper = new ProgressDialog(PaperViewTabletActivity.this);
        pSetPaper.setCancelable(false);
        pSetPaper.setMessage("지면 정보를 받는 중입니다. 잠시만 기다려 주세요.");
        
        // 지면 새로고침 진행 중
        pRefresh = new ProgressDialog(PaperViewTabletActivity.this);
        pRefresh.setCancelable(false);
        pRefresh.setMessage("최신 지면으로 새로고침 합니다.");
        // Cancelling a manual refresh clears bRefreshProgress, which refreshImage's callbacks
        // test, so a result that arrives later is neither shown nor reported.
        pRefresh.setButton(DialogInterface.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlgInterface, int which) {
				bRefreshProgress = false;				
				dlgInterface.dismiss();
				showMsg("지면 갱신에 실패했습니다. \n다시 새로고침 하시기 바랍니다.");
			}
		});
        
		bmpFail = BitmapFactory.decodeResource(getResources(), R.drawable.fail);
		bmpNoo = BitmapFactory.decodeResource(getResources(), R.drawable.embargo);
				
        Bundle extras = getIntent().getExtras();		// Intent로 Bundle에 담아서 받는 방법
        // The CodeList extra is required; with no extras at all the activity closes at once.
        if(extras == null){
        	finish();
        	return;
        }
        
        // Created here so getdatawaithandler can later post rCheckCurPage on this handler.
        hCheckCurPage = new Handler();
		rCheckCurPage = new CheckCurPageImageHandler();
		
        mCodeString = extras.getString("CodeList");
    
        mProgressHori = (ProgressBar) findViewById(R.id.progressBarHori);
        // 지면 및 기사 확대보기 화면으로 전환 시, 돌아가는 원형의 Progress 화면
        mProgressCircle = (ProgressBar)findViewById(R.id.progressBarCircle);
        mLayoutPageView = (LinearLayout)findViewById(R.id.layoutPageView);
        mLayoutArticleView = (LinearLayout)findViewById(R.id.layoutArticleView);
    
        mContentsBack = (RelativeLayout)findViewById(R.id.layoutContentsBack);
		mContentsWV = (WebView)findViewById(R.id.webViewArticleContents);
    
        // MediaOrder and NoticeEnable come from the private setting preferences; MakePaperList
        // writes MediaOrder back when it holds no order.
        SharedPreferences prefs = getSharedPreferences("setting", MODE_PRIVATE);
     	mSortedPaperNames = prefs.getString("MediaOrder", "");
		mNoticeEnable = prefs.getString("NoticeEnable", "");
		
     	mapPaperData = new HashMap<String, ArrayList<NewsPage>>();
    	
     	mPageList = new ArrayList<NewsPage>();	
     	mArticleList = new ArrayList<Article>();
     	
		mapCategoryCode = new HashMap<String, String>();		// 상위 분류명이 Key
		mapCodeCategory = new HashMap<String, String>();		// 상위 분류 코드가 Key
		mapCategoryMedia = new HashMap<String, String>();		// 각 상위 분류 코드별 매체 매핑
		arCategoryNameList = new ArrayList<String>(); 			// 카테고리명을 가지고 있는 ArrayList
		arCategoryCodeList = new ArrayList<String>(); 			// 카테고리 코드를 가지고 있는 ArrayList
		arSortedCodeList = new ArrayList<String>();
		arCategoryList = new ArrayList<String>();			
		mapCategoryGroupMedia = new HashMap<String, ArrayList<String>>();
    
		// 일요일이면 전날(토요일) 날짜를 사용
		Calendar calendar = Calendar.getInstance();
		if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		Date date = calendar.getTime();
		DateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		// mCurDate is eight digits from here on, which the date button's parser relies on.
		mCurDate = fmt.format(date);
		
		// Only starts the asynchronous media list requests. Their callbacks come back after
		// onCreate has wired the list, pagers and buttons that MakePaperList and the later loads
		// use.
		SortPaperCodeByOrder();		// 신문사 코드를 가져옴
		
		// NoticeEnable holds a yyyyMMdd date. The notice opens whenever that date differs from
		// today's.
		if(mNoticeEnable.equals(fmt.format(new Date())) == false){
			// 공지사항 띄움
			mApp.getPopupWebView(true);
		}
		
		mExlist = (ExpandableListView)findViewById(R.id.expandableListViewPageAndArticle);
		PageAndArticleExListViewAdapter ela = new PageAndArticleExListViewAdapter(this, mPageList);
		mExlist.setAdapter(ela);
		
    	// Tapping an article row opens it in the article pager and highlights it; returning false
    	// keeps the list's default child click handling.
    	mExlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				String serial = mPageList.get(groupPosition).articleList.get(childPosition).serial;
				openArticle(serial);
				((PageAndArticleExListViewAdapter)mExlist.getExpandableListAdapter()).setCurItem(groupPosition, childPosition);
				return false;
			}
		});
		
    	// Tapping a page header shows that page instead of toggling the group; returning true
    	// consumes the click, so groups stay as getdatawaithandler expanded them.
    	mExlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				String pageSerial = mPageList.get(groupPosition).pageSerial;
				openPage(pageSerial);
				((PageAndArticleExListViewAdapter)mExlist.getExpandableListAdapter()).setCurItem(groupPosition, -1);
				return true;
			}
		});
	
		// 지면 이미지 화면
		mPageViewPager = (ExtendedViewPager)findViewById(R.id.pagerPage);
		mPagePagerAdapter = new PageTouchImageAdapter();
		mPageViewPager.setAdapter(mPagePagerAdapter);
		// Swiping pages keeps the list in step: the selected page becomes mCurPage, its header is
		// highlighted and scrolled to, and any overlay is closed.
		mPageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			// 인자 position은 현재 선택된 페이지를 얘기한다.
			@Override
			public void onPageSelected(int position) {
				mCurPage = position;
				((PageAndArticleExListViewAdapter)mExlist.getExpandableListAdapter()).setCurItem(position, -1);
				mExlist.setSelectedGroup(position);
				resetScreen();
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
		
    	// 기사 이미지 화면
		mArticleViewPager = (ExtendedViewPager)findViewById(R.id.pagerArticle);
		mArticlePagerAdapter = new ArticleTouchImageAdapter();
		mArticleViewPager.setAdapter(mArticlePagerAdapter);
		mArticleViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			
			@Override
			public void onPageSelected(int position) {
				// Maps the article back to its page by a case-insensitive serial search over every
				// page's articleList. If no page holds it, the child index stays -1, mCurPage
				// keeps its old value and the scrap icon is not updated.
				mCurArticle = position;
				Article article = mArticleList.get(mCurArticle);
				// 지면
				int selectedChild = -1;			// 초기화
				boolean brk = false;
				for(int i = 0; i < mPageList.size(); i++){
					NewsPage page = mPageList.get(i);
					//기사
					for(int j = 0; j < page.articleList.size(); j++){
						Article ar_A = page.articleList.get(j);
						if(article.serial.equalsIgnoreCase(ar_A.serial) == true){
							selectedChild = j;
							mCurPage = i;
							checkArticleScrap(article);
							brk = true;
							break;
						}
					}
					if(brk == true) break;
				}
				
				((PageAndArticleExListViewAdapter)mExlist.getExpandableListAdapter()).setCurItem(mCurPage, selectedChild);
				mExlist.setSelectedGroup(mCurPage);
				resetScreen();
				
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
		});
		
		mPaperSelectButton = (Button)findViewById(R.id.buttonSelectPaper);
		mDateChangeButton = (Button)findViewById(R.id.buttonChangeDate);    // 날짜변경버튼
    
		// Same label pattern as onDateSet uses, built from the date that may have been moved back
		// from Sunday.
		DateFormat fmt2 = new SimpleDateFormat("yyyy년 M월 d일 (E)", Locale.KOREA);
		String date2 = fmt2.format(date);
    
		mDateChangeButton.setText(date2);
		
		// Opens the media drawer only when it is closed, so repeated taps change nothing.
		mPaperSelectButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(mNavigationDrawerFragment.isDrawerOpen() == false) {         
		        	mNavigationDrawerFragment.open();
		        }
			}
		});
    
		mDateChangeButton.setOnClickListener(new View.OnClickListener() {    			// 날짜선택버튼 클릭 이벤트 처리
			@Override
			public void onClick(View v) {
				resetScreen();
				
				String dateString;
				
				// mCurDate normally holds eight digits; otherwise the picker starts from today,
				// stepped back a day on Sunday as in onCreate. Time.toString begins with yyyyMMdd,
				// so its first eight characters give the same layout.
				if(mCurDate.length() == 8){
					dateString = mCurDate;
				}else{
					Time now = new Time();
					now.setToNow();
					if(now.weekDay == 0) now.monthDay--;
					dateString = now.toString().substring(0, 8);
				}
				
				int nYear = Integer.valueOf(dateString.substring(0, 4));    
				int nMonth = Integer.valueOf(dateString.substring(4, 6)) - 1;    // DatePickerDialog 는 1을 뺀 값이 들어가야 함
				int nDay = Integer.valueOf(dateString.substring(6, 8));    
				
				// The dialog is created once and reused; later opens only move its date with
				// updateDate. Each open resets mDateDlgSetCheck to 0 so a pick is accepted until
				// the dialog is dismissed or cancelled.
				if(mDatePickerDialog == null) {
					mDateDlgSetCheck = 0;   //적용버튼 눌렀는지 체크
					
					mDatePickerDialog = new DatePickerDialog(PaperViewTabletActivity.this, mDateSetListener , nYear, nMonth, nDay);
					mDatePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
    						mDateDlgSetCheck = 1;
						}
					});
					
					mDatePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							mDateDlgSetCheck = 1;
						}
					});
					
				}
				else{
					mDateDlgSetCheck = 0;  //적용버튼 눌렀는지 체크
    			
					mDatePickerDialog.updateDate(nYear, nMonth, nDay);
				}
				mDatePickerDialog.show();    
			}
		});
    
		mScrapButton = (ImageButton)findViewById(R.id.buttonScrap);
		mTextViewButton = (ImageButton)findViewById(R.id.buttonTextView);
		mShareButton = (ImageButton)findViewById(R.id.buttonShare);
    
		// The scrap button is hidden entirely when the app has scrapping turned off.
		if(mApp.mEnableScrap == false) mScrapButton.setVisibility(View.GONE);
        
        mScrapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// All three article buttons act on the article at the article pager's current
            	// position, which indexes mArticleList.
            	int position = mArticleViewPager.getCurrentItem();
    			Article article = mArticleList.get(position);
    			
    			// mScrapBookEnable picks the request kind: ScrapArticle5 toggles through one
    			// endpoint keyed by member, ScrapArticle adds to or deletes from the current
    			// folder.
    			if(mApp.mScrapBookEnable){
    				ScrapArticle5(article);
    			}else{
    				ScrapArticle(article);
    			}
            }
        });    
    
    	mShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int position = mArticleViewPager.getCurrentItem();
				Article article = mArticleList.get(position);
				
				ShareArticle(article);
			}
		});
    
        mTextViewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int position = mArticleViewPager.getCurrentItem();
    			Article article = mArticleList.get(position);
    			
    			// Text is shown only when the article has content, and articles titled with the
    			// page-advertisement label get the no-text notice even then. The content is loaded
    			// into the WebView as HTML with no base URL.
    			if(article.contents != null && article.contents.isEmpty() == false){
    				if(article.title.equals("지면광고")){
    					Toast.makeText(PaperViewTabletActivity.this, "이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", Toast.LENGTH_SHORT).show();
    				}else{
    					mTextShowMode = true;
    					mContentsBack.setVisibility(View.VISIBLE);
    					mContentsWV.setVisibility(View.VISIBLE);
    					mContentsWV.loadDataWithBaseURL(null, article.contents, "text/html", "UTF-8", null);
    				}
    				
    			}else{
    				Toast.makeText(PaperViewTabletActivity.this, "이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", Toast.LENGTH_SHORT).show();
    			}
			}        	
        });
        
        // 닫기버튼
        Button closeButtonWeb = (Button)findViewById(R.id.buttonCloseWeb);
    	// Closing only hides the overlay; the WebView keeps its page until the next article's text
    	// replaces it.
    	closeButtonWeb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTextShowMode = false;
				mContentsBack.setVisibility(View.INVISIBLE);
				mContentsWV.setVisibility(View.INVISIBLE);
			}        	
        });
    	
    	mContentsBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    // 텍스트 화면 뒤쪽으로 터치 이벤트가 전달되지 않도록 소비
                    return true;
            }
    	});
    }

	/**
	 * Returns the screen to its plain state before most actions: closes the drawer, collapses an
	 * expanded search view with its query cleared, and hides the text overlay. Each step runs only
	 * when its flag says that part is open.
	 */
	private void resetScreen(){
		if(mNavigationDrawerFragment.isDrawerOpen() == true) {         
        	mNavigationDrawerFragment.close();
        }
        if(bSearchViewExpand == true) {
        	SearchView sv = (SearchView) mSearchItem.getActionView();
            sv.setQuery("", false);					
            sv.setIconified(true);					// 검색아이템이 collapse 된 형태로 보이게 된다.
            bSearchViewExpand = false;
        }
        if(mTextShowMode == true){
        	mTextShowMode = false;
			mContentsBack.setVisibility(View.INVISIBLE);
			mContentsWV.setVisibility(View.INVISIBLE);
        }
	}
		
    /**
     * Shares through MyApplication.shareArticle while touches are blocked. The flag is cleared by
     * waithandler 300 ms later on success, or at once when sharing throws IOException; a null
     * article returns after resetScreen without blocking.
     */
    public void ShareArticle(Article article){
    	
    	resetScreen();
    	
    	if(article == null) return;
    	
    	try {
			mRefreshing = true;
			mProgressCircle.setVisibility(View.VISIBLE);
		
			mApp.shareArticle(this, aq, article);
			// 잠시 후에 false 하기 위해서.
			new Handler().postDelayed(new waithandler(), 300);
	       
    	} catch (IOException e) {
			e.printStackTrace();
			mRefreshing = false;
			mProgressCircle.setVisibility(View.GONE);
		}
    }
    
    /**
     * Toggles the article's scrap in the current folder. Not yet scrapped: posts folder, user,
     * group, serial and device details to the edit endpoint, and a reply with non-empty id and
     * articleSerial records a new Article in the app's scrap list and marks this one. Already
     * scrapped: posts the folder and the stored scrapID to the delete endpoint. Touches stay
     * blocked until a reply of any status arrives.
     */
    public void ScrapArticle(final Article article){    	
    	mRefreshing = true;
    	
    	resetScreen();
    	
		if(article.scrapped == false){
        	Map<String, Object> params = new HashMap<String, Object>();
        	
        	params.put("folder_id", mApp.mFolderID);				// 현재 접속한 스크랩북이 어떤 것인지
        	params.put("userid", MyApplication.mID);
        	params.put("group_id", mApp.mGroupID);
        	params.put("article_serial", article.serial);
        	params.put("version", android.os.Build.VERSION.SDK_INT);		// 사용하는 안드로이드 버전
        	params.put("device", android.os.Build.MODEL);					// 사용한는 핸드폰 정보 
        	params.put("os", "android");
        	
        	// 스크랩북 편집
        	String url = MyApplication.getServerAddr() +  "scrap_edit_sm3m.php";
			
        	aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>(){
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                            if(status.getCode() == 200){
                                try {
                                    // getString throws JSONException when either key is missing,
                                    // so such a reply leaves the article unmarked and only
                                    // unblocks touches.
                                    if(object != null) {
                                        String re_id = object.getString("id");
                                        String re_articleSerial = object.getString("articleSerial");
                                        
                                        if(!re_id.isEmpty() && !re_articleSerial.isEmpty()){
                                            // 스크랩 기사 추가, 메모리에 저장하기 위한 것
                                            Article scrapArticle = new Article();
                                            scrapArticle.serial = article.serial;
                                            scrapArticle.scrapID = re_id;
                                            scrapArticle.title = article.title;
                                            scrapArticle.scrapped = true;

                                            scrapArticle.imgServerPath = "https://paperimage.example/nsearch/paperDown?filepath=" + article.serial + "&userid="+MyApplication.mID + "&au=1";
                                            mApp.addScrapArticle(scrapArticle);
                                            
                                            article.scrapped = true;
                                            article.scrapID = re_id;
                                            // The icon is refreshed from whichever article the
                                            // pager now shows, which can differ from the scrapped
                                            // one if the user swiped during the request.
                                            int pos = mArticleViewPager.getCurrentItem();
                                            Article article = mArticleList.get(pos);
                                            checkArticleScrap(article);
                                        }
                                    }
                                    mRefreshing = false;

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mRefreshing = false;
                                }
                            }														
                            mRefreshing = false;
                    }
            });
		}else{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("folder_id", mApp.mFolderID);					// 스크랩ID
			params.put("id", article.scrapID);
			
			String url = MyApplication.getServerAddr() +  "scrap_delete.php";
			
        	aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>(){
                    public void callback(String url, JSONObject object, AjaxStatus status) {
                            if(status.getCode() == 200){
                                    try {
                                        if(object != null) {
                                            // The local scrap is removed once the reply carries a
                                            // boolean status field; without it getBoolean throws
                                            // JSONException and the article stays marked.
                                            object.getBoolean("status");
                                            
                                            mApp.delScrapArticle(article.serial);
                                            article.scrapped = false;
                                            article.scrapID = "";
                                            
                                            int pos = mArticleViewPager.getCurrentItem();
											Article article = mArticleList.get(pos);
                                            checkArticleScrap(article);
                                        }
                                        mRefreshing = false;	
                                    } catch (JSONException e) {
                                            e.printStackTrace();
                                            mRefreshing = false;	
                                    }
                            }
                            mRefreshing = false;
                    }
            });		
		}
    } 

    /**
     * Scrap toggle for scrapbook mode; it returns silently unless user id, group id and article
     * serial are all non-empty. Both directions send the same member, serial and device parameters
     * to one endpoint, and the branch only decides how a 200 reply is applied: adding records the
     * returned id, removing clears it. No touch blocking is used, and other statuses change
     * nothing.
     */
    public void ScrapArticle5(final Article article){

		if(MyApplication.mID.isEmpty() == true || mApp.mGroupID.isEmpty() == true || article.serial.isEmpty() == true){
    		return;
    	}
        	
    	String url = MyApplication.getServerAddr() +  "scrap_edit_sm5m.php";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("MemberID", MyApplication.mID);
		params.put("article_serial", article.serial);
		params.put("version", android.os.Build.VERSION.SDK_INT);
		params.put("device", android.os.Build.MODEL);
		params.put("os", "android");
		
		if(article.scrapped == false){
			aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>(){
                public void callback(String url, JSONObject object, AjaxStatus status) {
                        if(status.getCode() == 200){
                                try {
                                    if(object != null) {
                                        String id = object.getString("id");
                                        
	                                	Article scrapArticle = new Article();
	                                	scrapArticle.serial = article.serial;
	                                    scrapArticle.title = article.title;
	                                	scrapArticle.scrapID = id;
	                                	scrapArticle.scrapped = true;
	                                	
	                                	scrapArticle.imgServerPath = "https://paperimage.example/nsearch/paperDown?filepath=" + article.serial + "&userid="+MyApplication.mID + "&au=1";
	                                	mApp.addScrapArticle(scrapArticle);
	                                	
	                                	article.scrapped = true;
	                                	int pos = mArticleViewPager.getCurrentItem();
										Article article = mArticleList.get(pos);
	                                	checkArticleScrap(article);
                                    }	
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                        }														
                    }
            });
		}else{		// 이미 스크랩 되어있는 상태
			aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>(){
					public void callback(String url, JSONObject object, AjaxStatus status) {
						if(status.getCode() == 200){
							try {
								if(object != null) {
									mApp.delScrapArticle(article.serial);
									article.scrapped = false;
									article.scrapID = "";
									
									int pos = mArticleViewPager.getCurrentItem();
									Article article = mArticleList.get(pos);
									checkArticleScrap(article);
								}														
							} catch (Exception e) {
								e.printStackTrace();
							}
						}														
					}
			});	
		}
    }
    
    /**
     * Sets the scrap button icon from article.scrapped and tells the list adapter to redraw; does
     * nothing while mArticleList is empty.
     */
    private void checkArticleScrap(Article article){
		if(mArticleList != null && mArticleList.size() > 0){
			if(article.scrapped == true){
				mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
			}else{
				mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
			}
			((PageAndArticleExListViewAdapter)mExlist.getExpandableListAdapter()).notifyDataSetChanged();
		}
    }
	
	/**
	 * Reloads the current media for the newly chosen mCurDate. Characters 8 to 11 of the first
	 * page serial are taken as the media code, the part after the eight-digit date that
	 * getPaperData's no-edition branch reads from characters 0 to 7.
	 */
	private void SetDate(){
		resetScreen();
		
		if(mPageList.size() > 0){
			setPaper( mPageList.get(0).pageSerial.substring(8,12) ); 
		}
	}
	
    // Activity 가 touch event 를 처리하기 전에 Dispatch 된다.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While mRefreshing is set every touch is dropped before any view sees it, so taps cannot
		// start a second request or screen switch.
		if(mRefreshing)
			return false;
		
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Turns mCodeString into the drawer data. Codes are split into groups of up to 100 per
	 * media_list request, and the requests run one after another: each callback merges its
	 * results, then starts the next group's request or, after the last, sorts categories and media
	 * and calls MakePaperList. The name and code maps are built locally and published to
	 * MyApplication at the end.
	 */
	private void SortPaperCodeByOrder(){
	    String url = "";

	    mPaperNames = "";
        Map<String, String> mapNameCode = new HashMap<String, String>();	// 맴버변수로 빼지 않고 함수 지역변수로 해서 쓰다가 마지막에 mApp 에 넣어주고 없애준다. 
		Map<String, String> mapCodeName = new HashMap<String, String>();

        mapNameCode.clear();
        mapCodeName.clear();
        mapCategoryCode.clear();
        mapCodeCategory.clear();
        mapCategoryMedia.clear();
        arCategoryNameList.clear();
        arCategoryCodeList.clear();
        arCategoryNameList.add("전체 매체");

        // Entries that are not exactly four characters are skipped and not counted.
        String[] piece = mCodeString.split(",");
        String url1 = "";
        String url2 = "";
        String url3 = "";

        // 100개 단위로 요청 파라미터를 나눔
        int cnt = 0;
        // cnt picks the batch: valid entries 0 to 99 go to url1, 100 to 199 to url2 and all the
        // rest to url3, each batch's first entry without a leading ampersand. With 250 valid codes
        // the batches hold 100, 100 and 50; with 350 the third holds 150.
        for( int i = 0; i < piece.length; i++ ) {
            String strTemp = piece[i];

            if (strTemp.length() == 4) {
                String strCode = strTemp.substring(2, 4);

                if (cnt == 0) {
                    url1 = url1 + "code[]=" + strTemp;
                } else if (cnt < 100) {
                    url1 = url1 + "&code[]=" + strTemp;
                } else if (cnt == 100) {
                    url2 = url2 + "code[]=" + strTemp;
                } else if (cnt < 200) {
                    url2 = url2 + "&code[]=" + strTemp;
                } else if (cnt == 200) {
                    url3 = url3 + "code[]=" + strTemp;
                } else {
                    url3 = url3 + "&code[]=" + strTemp;
                }

                cnt++;
            }
        }

		// "code[]=" is 7 characters, so a url1 shorter than 8 means no valid code was found; the
		// error dialog's only button finishes the activity.
		if (url1.length() < 8) {
			// ///////////////////////////////
			// 알림창
			// ///////////////////////////////
			AlertDialog.Builder alertDialogB = new AlertDialog.Builder(this);
			alertDialogB.setTitle("매체정보 받기 오류").setMessage("매체정보를 정상적으로 받지 못했습니다. 다시 실행해주세요.").setCancelable(false)
			.setNeutralButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
									finish();
            		}
    			}).show();

            return;
        }

		url = MyApplication.getServerAddr() + "media_list.php?" + url1;

		final String urlParam2 = url2;
		final String urlParam3 = url3;

		AjaxCallback<String> callback = new AjaxCallback<String>(){

			@Override
			public void callback(String url, String data, AjaxStatus status) {
				// A body of two characters or fewer, such as an empty JSON array, adds nothing but
				// the chain still continues. A JSONException stops this batch partway, keeping the
				// entries parsed before it.
				if (data != null && data.length() > 2) {
					try {
						JSONArray arData = new JSONArray(data);

						for (int i = 0; i < arData.length(); i++) {
							JSONObject job = arData.getJSONObject(i);
							String name = job.getString("name");
							String code = job.getString("code");
							String category = job.getString("category");
							String category_name = job.getString("classification");

							// Media with an empty name are left out of the name maps and
							// mPaperNames but are still added to their category's code string.
							if (!name.isEmpty()) {
								mPaperNames = mPaperNames + name + "_";

								mapNameCode.put(name, code);
								mapCodeName.put(code, name);
							}

							// Category
							if (mapCategoryCode.containsKey(category_name) == false) {
								mapCategoryCode.put(category_name, category);
							}

							if (mapCodeCategory.containsKey(category) == false) {
								mapCodeCategory.put(category, category_name);
							}

							// 상위 카테고리 코드 매체 매핑
							String strCode = "";

							// mapCategoryMedia collects each category's codes as an
							// underscore-terminated string, so two media in one category give
							// "AAAA_BBBB_".
							if (mapCategoryMedia.containsKey(category)) {
								strCode = mapCategoryMedia.get(category);
								mapCategoryMedia.remove(category);
							}

							strCode = strCode + code + "_";
							mapCategoryMedia.put(category, strCode);

							if (arCategoryCodeList.contains(category) == false) {
								arCategoryCodeList.add(category);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// The second batch is requested only after the first has been merged, so all
				// batches add to the same maps in order.
				if (!urlParam2.isEmpty()) {
					String new_url = MyApplication.getServerAddr() + "media_list.php?" + urlParam2;

					aq.ajax(new_url, String.class, new AjaxCallback<String>() {
						@Override
						public void callback(String url, String data, AjaxStatus status) {
							if (data != null && data.length() > 2) {
								try {
									JSONArray arData = new JSONArray(data);

									for (int i = 0; i < arData.length(); i++) {
										JSONObject job = arData.getJSONObject(i);
										String name = job.getString("name");
										String code = job.getString("code");
										String category = job.getString("category");
										String category_name = job.getString("classification");

										if (!name.isEmpty()) {
											mPaperNames = mPaperNames + name + "_";

											mapNameCode.put(name, code);
											mapCodeName.put(code, name);
										}

										// Category
										if (mapCategoryCode.containsKey(category_name) == false) {
											mapCategoryCode.put(category_name, category);
										}

										if (mapCodeCategory.containsKey(category) == false) {
											mapCodeCategory.put(category, category_name);
										}

										// 상위 카테고리 코드 매체 매핑
										String strCode = "";

										if (mapCategoryMedia.containsKey(category)) {
											strCode = mapCategoryMedia.get(category);
											mapCategoryMedia.remove(category);
										}

										strCode = strCode + code + "_";
										mapCategoryMedia.put(category, strCode);

										if (arCategoryCodeList.contains(category) == false) {
											arCategoryCodeList.add(category);
										}
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							if (!urlParam3.isEmpty()) {
								String new_url = MyApplication.getServerAddr() + "media_list.php?" + urlParam3;

								aq.ajax(new_url, String.class, new AjaxCallback<String>() {
									@Override
									public void callback(String url, String data, AjaxStatus status) {
										if (data != null && data.length() > 2) {
											try {
												JSONArray arData = new JSONArray(data);

												for (int i = 0; i < arData.length(); i++) {
													JSONObject job = arData.getJSONObject(i);
													String name = job.getString("name");
													String code = job.getString("code");
													String category = job.getString("category");
													String category_name = job.getString("classification");

													if (!name.isEmpty()) {
														mPaperNames = mPaperNames + name + "_";

														mapNameCode.put(name, code);
														mapCodeName.put(code, name);
													}

													// Category
													if (mapCategoryCode.containsKey(category_name) == false) {
														mapCategoryCode.put(category_name, category);
													}

													if (mapCodeCategory.containsKey(category) == false) {
														mapCodeCategory.put(category, category_name);
													}

													// 상위 카테고리 코드 매체 매핑
													String strCode = "";

													if (mapCategoryMedia.containsKey(category)) {
														strCode = mapCategoryMedia.get(category);
														mapCategoryMedia.remove(category);
													}

													strCode = strCode + code + "_";
													mapCategoryMedia.put(category, strCode);

													if (arCategoryCodeList.contains(category) == false) {
														arCategoryCodeList.add(category);
													}
												}

											} catch (JSONException e) {
												e.printStackTrace();
											}

										}

										// Finishing step: category codes are sorted with the
										// Collator, their names appended to arCategoryNameList
										// after the all-media entry, and each category's code
										// string is rewritten so its media appear in name order.
										Collections.sort(arCategoryCodeList, stringComparator);

										for (String cStr : arCategoryCodeList) {
											String strCategory = "";

											strCategory = mapCodeCategory.get(cStr);
											arCategoryNameList.add(strCategory);

											String strCodes = mapCategoryMedia.get(cStr);
											String strNames = "";

											String[] pieceCode = strCodes.split("_");
											ArrayList<String> arrayNames = new ArrayList<String>();

											for (int i = 0; i < pieceCode.length; i++) {
												String strCode = pieceCode[i];

												// split drops the trailing empty piece left by the
												// final underscore; codes with no known name are
												// dropped here.
												if (strCode.length() == 4 && mapCodeName.get(strCode) != null) {
													arrayNames.add(mapCodeName.get(strCode));
												}
											}

											Collections.sort(arrayNames, stringComparator);

											for (String str : arrayNames) {
												strNames = strNames + mapNameCode.get(str) + "_";
											}

											mapCategoryMedia.put(cStr, strNames);
										}

										// Drawer
										mApp.mCodeNameMap = mapCodeName;
										mApp.mNameCodeMap = mapNameCode;

										MakePaperList();
									}
								});
							} else {

								// Same finishing step as after the third batch, used when there is
								// no third batch.
								Collections.sort(arCategoryCodeList, stringComparator);

								for (String cStr : arCategoryCodeList) {
									String strCategory = "";

									strCategory = mapCodeCategory.get(cStr);
									arCategoryNameList.add(strCategory);

									String strCodes = mapCategoryMedia.get(cStr);
									String strNames = "";

									String[] pieceCode = strCodes.split("_");
									ArrayList<String> arrayNames = new ArrayList<String>();

									for (int i = 0; i < pieceCode.length; i++) {
										String strCode = pieceCode[i];

										if (strCode.length() == 4 && mapCodeName.get(strCode) != null) {
											arrayNames.add(mapCodeName.get(strCode));
										}
									}

									Collections.sort(arrayNames, stringComparator);

									for (String str : arrayNames) {
										strNames = strNames + mapNameCode.get(str) + "_";
									}

									mapCategoryMedia.put(cStr, strNames);
								}

								// Drawer
								mApp.mCodeNameMap = mapCodeName;
								mApp.mNameCodeMap = mapNameCode;

								MakePaperList();
							}
						}
					});

				}else{
					// Same finishing step, used when every code fitted in the first batch.
					Collections.sort(arCategoryCodeList, stringComparator);

					for (String cStr : arCategoryCodeList) {
						String strCategory = "";

						strCategory = mapCodeCategory.get(cStr);
						arCategoryNameList.add(strCategory);

						String strCodes = mapCategoryMedia.get(cStr);
						String strNames = "";

						String[] pieceCode = strCodes.split("_");
						ArrayList<String> arrayNames = new ArrayList<String>();

						for (int i = 0; i < pieceCode.length; i++) {
							String strCode = pieceCode[i];

							if (strCode.length() == 4 && mapCodeName.get(strCode) != null) {
								arrayNames.add(mapCodeName.get(strCode));
							}
						}

						Collections.sort(arrayNames, stringComparator);

						for (String str : arrayNames) {
							strNames = strNames + mapNameCode.get(str) + "_";
						}

						mapCategoryMedia.put(cStr, strNames);
					}

					// Drawer
					mApp.mCodeNameMap = mapCodeName;
					mApp.mNameCodeMap = mapNameCode;

					MakePaperList();
				}

			  }
			};

		aq.ajax(url, String.class, callback);
	}

	/**
	 * Compares with the default-locale Collator, so ordering follows the device language's text
	 * rules rather than raw character codes.
	 */
	private static final Comparator<String> stringComparator = new Comparator<String>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(String object1, String object2) {
			return collator.compare(object1, object2);
		}
	};

	/**
	 * Builds the ordered code list and the category groups for the drawer, then opens the drawer
	 * and clears the busy state. The order comes from mSortedPaperNames; names missing from
	 * mNameCodeMap, or mapping to a code that is not four characters, are dropped.
	 */
	public void MakePaperList(){
		
		// Empties the pages shown in the list and pagers; a new edition loads only when a media is
		// picked.
		mPageList.clear();
		arSortedCodeList.clear();
				
		// With fewer than three characters stored, the default order is every media category by
		// category, in the name-sorted order SortPaperCodeByOrder produced. It is saved under
		// MediaOrder so later launches start from it.
		if(mSortedPaperNames.length() < 3){
			for(String strCode : arCategoryCodeList){
				String strCodes = mapCategoryMedia.get(strCode);
				
				for(String singleCode : strCodes.split("_")){
					mSortedPaperNames += mApp.mCodeNameMap.get(singleCode) + "_";
				}
			}
			
			SharedPreferences prefs = getSharedPreferences("setting", MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString("MediaOrder", mSortedPaperNames); 
			prefsEditor.commit();
		}
		
		ArrayList<String> array = new ArrayList<String>();
		String[] piece = mSortedPaperNames.split("_");
		
		if(mApp.mNameCodeMap != null){
			for(String singlePaperName : piece){
				String strPaperCode = mApp.mNameCodeMap.get(singlePaperName);
				if(strPaperCode != null && strPaperCode.length() == 4){
					String strBurdenCheck = "1";
					strBurdenCheck = strPaperCode.substring(2, 4);
					array.add(strPaperCode);
				}
			}
		}
		
		arSortedCodeList = array;
		// The same list object is shared with MyApplication and with search, which passes it as
		// the media list.
		mApp.mSortedCodeList = array;		// 전역변수 Drawer 용 class변수
			
		////////////////////////////////////////
		// 분류별로 사용함.
		arCategoryList.clear();
		mapCategoryGroupMedia.clear();
		
		// arCategoryNameList begins with the all-media label, which is skipped so arCategoryList
		// holds only real categories; each maps to its codes split from mapCategoryMedia.
		for(String strCategoryName : arCategoryNameList){
			if(strCategoryName.equals("전체 매체")){
				continue;
			}
			
			arCategoryList.add(strCategoryName);

			String strCategoryCode = mapCategoryCode.get(strCategoryName);
							
			String mStrCode = mapCategoryMedia.get(strCategoryCode);
			String[] pieceCode2 = mStrCode.split("_");
			
			ArrayList<String> array2 = new ArrayList<String>();
			
			for(String str : pieceCode2){
				array2.add(str);
			} 
			
			mapCategoryGroupMedia.put(strCategoryName, array2);			
		}
		
		mApp.arCategoryList = this.arCategoryList;
		mApp.mapCategoryGroupMedia = this.mapCategoryGroupMedia;
		
		// The drawer opens by itself once its items are set, so the user can pick a media right
		// after startup.
		mNavigationDrawerFragment.setItems(arCategoryList, mapCategoryGroupMedia);
		if(mNavigationDrawerFragment.isDrawerOpen() == false) {         
        	mNavigationDrawerFragment.open();
        }
		
		mRefreshing = false;
		mProgressCircle.setVisibility(View.GONE);
	}
	
	// 보여지는 지면
	private void getPaperData(String date, String medicaCode){

		// Loads the edition for one date and media code. The page list reply fills mPageList,
		// builds page image paths and spread halves, then sends one article request per page, and
		// getdatawaithandler waits for all of them before anything is shown. A reply of four
		// characters or fewer is treated as no edition for that day.
		mRefreshing = true;
		pSetPaper.show();
		// The key is the eight-digit date followed by the four-character code, twelve characters
		// in all; paperkey keeps it for MakeList.
		String key = date+medicaCode;
		paperkey = date+medicaCode;
		papername = mApp.mCodeNameMap.get(medicaCode);
		
		ArrayList<NewsPage> pl = new ArrayList<NewsPage>();
		
		if(pl.size() == 0){
			String url = MyApplication.getServerAddr() +  "page_list.php";			// 기사 서버에 접속
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("smid", MyApplication.mID);
			params.put("date", date);
			params.put("media", medicaCode );
			
			// Reset before any article request is sent, since each article callback adds one and
			// getdatawaithandler compares the total with the page count.
			mGetArticleDataCount = 0;
			
			aq.ajax(url, params, String.class, new AjaxCallback<String>(){
				public void callback(String url, String data, AjaxStatus status) {
					if(status.getCode() == 200) {
						if(data.length() > 4){									// []보다 길다. 지면기사가 있다. 
							
							mPageList.clear();
							
							try {
								// refreshPageList compares later replies with this text to spot a
								// changed page list.
								mPageJSONData = data;		// 지면정보 백업
								
								JSONArray arData = new JSONArray(data);
				
								String strPreImagePath = "";
								String strBothPagePath = "";
								boolean bBothPage = false;			// 지면 광고 통판 체크 용도
								
								for(int i = 0; i < arData.length(); i++ ) {									 		
									JSONObject job = arData.getJSONObject(i);								// 기사 이미지
						      
									NewsPage np = new NewsPage(PaperViewTabletActivity.this);		// 지면 데이터
									np.paperName = papername;
									
									np.pageSerial = job.getString("serial");					// 지면 : 고유 코드 
									np.pageName = job.getString("name");						// 지면 : 지면 이름
									np.sequence = job.getString("sequence");
									np.sectionName = job.getString("sectionName");
									np.imagepath_pre = "https://paperimage.example/nsearch/paperDown?filepath=" + np.pageSerial + "p70" + "&userid=" + MyApplication.mID;
									np.imagepath_org = "https://paperimage.example/nsearch/paperDown?filepath=" + np.pageSerial + "org"     + "&userid=" + MyApplication.mID;
									
									// BothPage 1 marks the left half of a two-page spread. The
									// next page becomes the right half: it takes the left page's
									// preview path and serial, and its mode becomes 2, so both
									// halves crop one shared image. Pages with BothPage 0, 1, 0
									// get modes 0, 1, 2.
									int nBothPage = Integer.valueOf(job.getString("BothPage"));
									if(nBothPage == 1){
										bBothPage = true;				// 통판의 앞부분임..
										strBothPagePath = np.imagepath_pre;
										strPreImagePath = np.pageSerial;
									}else if(bBothPage == true){
										np.imagepath_pre = strBothPagePath;
										np.prevPageSerial = strPreImagePath;
										strBothPagePath = "";
										strPreImagePath = "";
										bBothPage = false;
										nBothPage = 2;						// 통판의 뒷부분				
									}
				            
									np.nTongpanMode = nBothPage;		// 통판 체크
									
									// A second spread rule: a page whose name contains the spread
									// marker text becomes the right half of the page before it,
									// which is switched to mode 1 and shares its image path.
									if(np.nTongpanMode == 0){
										if(np.pageName.indexOf("통판)") != -1){			// 통판 때문에 배열에 넣는 방식을 다르게 처리함. 
											NewsPage npOld = mPageList.get(mPageList.size()-1);
											npOld.nTongpanMode = 1;						// 이전 페이지 (앞부분임)
											np.nTongpanMode = 2;						// 통판 페이지 부분 추가 (뒷부분임.)
											np.imagepath_pre = npOld.imagepath_pre;		// 앞페이지 이미지 이름== 뒤페이지 이미지 이름
											np.prevPageSerial = npOld.pageSerial;		// 앞페이지 코드 
										}
									}
									
									// Added before its article request returns; the callback fills
									// np.articleList in place, so sorting mPageList later does not
									// disturb it.
									mPageList.add(np);											// 지면 이미지 읽어서 만들어 놓은 ArrayList에 추가 
									
									//////////////////////////////////////////////////////////////////////////////////////////////////////
									// 지면의 추출된 기사 데이터를 읽기
									String new_url = MyApplication.getServerAddr() +  "article_space_data.php";   // 기사 서버에 접속
									Map<String, Object> params = new HashMap<String, Object>();
									params.put("page_serial", np.pageSerial);
									params.put("content_coordinates", "true");			// 기사 본문
									params.put("smid", MyApplication.mID);
																		
									// One article request per page, sent without waiting for the
									// others; replies can arrive in any order.
									aq.ajax(new_url, params, String.class, new AjaxCallback<String>(){
										public void callback(String url, String data2, AjaxStatus status) {
											if(status.getCode() == 200) {
												np.articleData = data2;
												try {
													JSONArray arData2 = new JSONArray(data2);
													for(int j = 0; j < arData2.length(); j++ ){
														JSONObject job2 = arData2.getJSONObject(j);
												
														if(job2 != null){
															Article ar = new Article();
															ar.contents = job2.getString("sp_content");
									    					ar.serial = job2.getString("serial");
									    					ar.pageCode = job2.getString("pageSerial");
									    					ar.title = job2.getString("title");
									    					ar.imgServerPath = "https://paperimage.example/nsearch/paperDown?filepath=" + ar.serial + "&userid="+MyApplication.mID + "&au=1";
									    					
									    					JSONArray arData3 = job2.getJSONArray("coordinates");
									    					List<Point> points = new ArrayList<Point>();
									    					for(int k = 0; k < arData3.length(); k++){
									    						JSONObject job3 = arData3.getJSONObject(k); 
									    						int px = Integer.parseInt(job3.getString("x"));
									        					int py = Integer.parseInt(job3.getString("y"));
									        					
									        					points.add(new Point(px, py));
									        				}
									    					ar.ptCoordinate.addAll(points);
									    					np.articleList.add(ar);				// 지면 기사리스트에 추가			
														}
													}	
													// Counted for every response, parsed or not, so the
													// wait in getdatawaithandler ends once all pages answer.
													mGetArticleDataCount++;
												} catch (JSONException e) {
													e.printStackTrace();
													mGetArticleDataCount++;
												}
											}else{
												mGetArticleDataCount++;
											}
										} 
									}); 				
								}			
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// Pages are ordered by their sequence text once all requests are sent;
							// the values are compared as text, so "02" sorts before "10".
							Collections.sort(mPageList, pageComparator);
							mapPaperData.put(key, mPageList);
														
						    // The 10 ms delay lets this loop finish before getdatawaithandler
						    // starts comparing the reply count with mPageList.size().
						    new Handler().postDelayed(new getdatawaithandler(), 10);		// 함수 타이밍 기다리기
						}else{
							// 발행된 지면이 없음
							mRefreshing = false;
							mProgressCircle.setVisibility(View.GONE);
							pSetPaper.dismiss();
							
							mPagePagerAdapter.notifyDataSetChanged();
							
							String str = "[" + papername + "] 금일 발행되지 않았습니다.";
							Toast.makeText(PaperViewTabletActivity.this, str, Toast.LENGTH_SHORT).show();
							
							// 빈 목록을 저장
							ArrayList<NewsPage> a = new ArrayList<NewsPage>();	// 아무 것도 들어있지 않은 배열을 전달하기 
							// An empty list is stored under the key, recording that this date and
							// media have no edition.
							mapPaperData.put(key, a);
							
							mPageViewPager.setCurrentItem(0, true);		// 페이지를 처음으로 한다.

							// mPageList is not cleared in this branch, so when it still holds the
							// previous edition the date and label are set back from its first page
							// serial, characters 0 to 7.
							if(mPageList.size() > 0){
								mCurDate = mPageList.get(0).pageSerial.substring(0, 8);

								int nYear = Integer.valueOf(mCurDate.substring(0, 4));
								int nMonth = Integer.valueOf(mCurDate.substring(4, 6)) - 1;
								int nDay = Integer.valueOf(mCurDate.substring(6, 8));

								Calendar cal = Calendar.getInstance();
								cal.set(nYear, nMonth, nDay);
								Date date = cal.getTime();

								DateFormat fmt = new SimpleDateFormat("yyyy년 M월 d일 (E)", Locale.KOREA);
								String date2 = fmt.format(date);
					
								mDateChangeButton.setText(date2);
							}
							
							mLayoutPageView.setVisibility(View.VISIBLE);
							mLayoutArticleView.setVisibility(View.GONE);

						}
					}else{
						// A non-200 status shows an error and unblocks; mPageList keeps the
						// previous edition.
						showMsg("매체 정보를 받아오지 못했습니다.");
						mRefreshing = false;
						mProgressCircle.setVisibility(View.GONE);
						pSetPaper.dismiss();
					}
				}
			});			
		}else{
			mRefreshing = false;
			mProgressCircle.setVisibility(View.GONE);
			pSetPaper.dismiss();
			
			mPageList = pl;
			mGetArticleDataCount = pl.size();

			mArticleList.clear();
			
			for(NewsPage page : mPageList){
				for(Article ar : page.articleList){
					mArticleList.add(ar);
				}
			}			
		    
			new Handler().postDelayed(new getdatawaithandler(), 10);
		}
	}
	

	/**
	 * Orders pages by their sequence string with the default-locale Collator.
	 */
	private static final Comparator<NewsPage> pageComparator = new Comparator<NewsPage>() {
		private final Collator collator = Collator.getInstance();
		@Override
		public int compare(NewsPage object1, NewsPage object2) {
			return collator.compare(object1.sequence, object2.sequence);
		}
	}; 

	/**
	 * Pins the screen to landscape each time the activity resumes, and rebuilds the article views,
	 * since POSITION_NONE makes notifyDataSetChanged recreate every item.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Set to always be in landscape mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        
        if(mArticlePagerAdapter != null){
        	mArticlePagerAdapter.notifyDataSetChanged();
        }
	}

    /**
     * Inflates the menu, hides items the account cannot use and wires the SearchView. mMenu is
     * stored before loadHistory runs, because loadHistory looks up the search item through it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.paper_view_tablet, menu);
    	this.mMenu = menu;
    	for(int i =0;i< menu.size();i++){
    		MenuItem item = menu.getItem(i);
    		if(item.getItemId() == R.id.action_overflow_menu){
    			mOverflowMenuitem  = item;
    			if(item.hasSubMenu()){
    				SubMenu sub = mOverflowMenuitem.getSubMenu();
    				for(int j=0;j<sub.size();j++){
    					if(sub.getItem(j).getItemId() == R.id.action_mnc_viewer_open){
    						// The premium viewer item is hidden without a premium ID, and the
    						// online monitoring item when that feature is off.
    						if(mApp.mPremiumID.isEmpty()){
    							sub.getItem(j).setVisible(false);
    						} 
    					}
    					//지면/PC 모니터링 뷰 사용 가능하면
    					if(sub.getItem(j).getItemId() == R.id.action_online_monitoring_view){
    						if(!mApp.EnableOnline)
    							sub.getItem(j).setVisible(false);
    					}
    					
    				}
    			}
    		}
    		if(mApp.mEnableScrap == false){
    			if(item.getItemId() == R.id.action_go_scrap_view){
        			item.setVisible(false);
        		}
    		}
    	}
    	
    	
    	////////////////////////////////////////////
    	// 검색 설정
    	// Associate searchable configuration with the SearchView
		mSearchItem = menu.findItem(R.id.action_search);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		final SearchView searchView = (SearchView) mSearchItem.getActionView();
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		searchView.setQueryHint("검색어 입력");
		
		loadHistory("");

		searchView.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back or menu on the search field rebuilds the options menu, so
				// onCreateOptionsMenu sets the search view up again.
				if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU){ 
					invalidateOptionsMenu();
				}
				return false;
			}
		});
		
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
			@Override
			public boolean onQueryTextSubmit(String query) {
				mSearchKeyword = query;
				search(mSearchKeyword);
				return false;
			}
			@Override
			public boolean onQueryTextChange(String newText) {
				// Queries are capped at 20 characters: a 21-character text is cut back to its
				// first 20, and setQuery raises this listener again with the shorter text, which
				// also refreshes the suggestions.
				if(newText.length() > 20){
					String temp = newText.substring(0, 20);
					searchView.setQuery(temp, false);
				}
				
				loadHistory(newText);
				return false;
			}});
		
		searchView.setOnSearchClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				loadHistory("");
				bSearchViewExpand = true;			// 검색어 입력창 확장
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
    }

    /**
     * Rebuilds the shown edition from mPageJSONData the same way getPaperData does, with spread
     * modes and one article request per page, stores it under paperkey and starts
     * getdatawaithandler. The returned count is taken before the article replies arrive;
     * unparsable text returns 0 with the list emptied and no poll started.
     */
    public int MakeList(){
    	mPageList.clear();
    	mGetArticleDataCount = 0;
    	
    	JSONArray arData;
    	try {
			arData = new JSONArray(mPageJSONData);
    	} catch (JSONException e) {
    		e.printStackTrace();
    		return mPageList.size();
    	}
    	
    	try {
			String strPreImagePath = "";
			String strBothPagePath = "";
			boolean bBothPage = false;			// 지면 광고 통판 체크 용도
			
			for(int i = 0; i < arData.length(); i++ ) {
				JSONObject job = arData.getJSONObject(i);						// 기사 이미지
	      
				NewsPage np = new NewsPage(PaperViewTabletActivity.this);		// 지면 데이터
				np.paperName = papername;
				
				np.pageSerial = job.getString("serial");					// 지면 : 고유 코드 
				np.pageName = job.getString("name");						// 지면 : 지면 이름
				np.sequence = job.getString("sequence");
				np.sectionName = job.getString("sectionName");
				np.imagepath_pre = "https://paperimage.example/nsearch/paperDown?filepath=" + np.pageSerial + "p70" + "&userid=" + MyApplication.mID;
				np.imagepath_org = "https://paperimage.example/nsearch/paperDown?filepath=" + np.pageSerial + "org"     + "&userid=" + MyApplication.mID;
				
				int nBothPage = Integer.valueOf(job.getString("BothPage"));
				if(nBothPage == 1){
					bBothPage = true;				// 통판의 앞부분임..
					strBothPagePath = np.imagepath_pre;
					strPreImagePath = np.pageSerial;
				}else if(bBothPage == true){
					np.imagepath_pre = strBothPagePath;
					np.prevPageSerial = strPreImagePath;
					strBothPagePath = "";
					strPreImagePath = "";
					bBothPage = false;
					nBothPage = 2;						// 통판의 뒷부분				
				}
	            
				np.nTongpanMode = nBothPage;		// 통판 체크
				
				if(np.nTongpanMode == 0){
					if(np.pageName.indexOf("통판)") != -1){			// 통판 때문에 배열에 넣는 방식을 다르게 처리함. 
						NewsPage npOld = mPageList.get(mPageList.size()-1);
						npOld.nTongpanMode = 1;						// 이전 페이지 (앞부분임)
						np.nTongpanMode = 2;						// 통판 페이지 부분 추가 (뒷부분임.)
						np.imagepath_pre = npOld.imagepath_pre;		// 앞페이지 이미지 이름== 뒤페이지 이미지 이름
						np.prevPageSerial = npOld.pageSerial;		// 앞페이지 코드 
					}
				}
				
				mPageList.add(np);											// 지면 이미지 읽어서 만들어 놓은 ArrayList에 추가 
				
				//////////////////////////////////////////////////////////////////////////////////////////////////////
				// 지면의 추출된 기사 데이터를 읽기
				String url = MyApplication.getServerAddr() +  "article_space_data.php";   // 기사 서버에 접속
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("page_serial", np.pageSerial);
				params.put("content_coordinates", "true");			// 기사 본문
				params.put("smid", MyApplication.mID);
													
				aq.ajax(url, params, String.class, new AjaxCallback<String>(){
					@Override
					public void callback(String url, String data, AjaxStatus status) {
						if(status.getCode() == 200) {
							np.articleData = data;
							try {
								JSONArray arData2 = new JSONArray(data);
								for(int j = 0; j < arData2.length(); j++ ){
									JSONObject job2 = arData2.getJSONObject(j);
							
									if(job2 != null){
										Article ar = new Article();
										ar.contents = job2.getString("sp_content");
								    	ar.serial = job2.getString("serial");
								    	ar.pageCode = job2.getString("pageSerial");
								    	ar.title = job2.getString("title");
								    	ar.imgServerPath = "https://paperimage.example/nsearch/paperDown?filepath=" + ar.serial + "&userid="+MyApplication.mID + "&au=1";
								    	
								    	JSONArray arData3 = job2.getJSONArray("coordinates");
								    	List<Point> points = new ArrayList<Point>();
								    	for(int k = 0; k < arData3.length(); k++){
								    		JSONObject job3 = arData3.getJSONObject(k); 
								    		int px = Integer.parseInt(job3.getString("x"));
								        	int py = Integer.parseInt(job3.getString("y"));
								        					
								        	points.add(new Point(px, py));
								        }
								    	ar.ptCoordinate.addAll(points);
								    					
								        np.articleList.add(ar);				// 지면 기사리스트에 추가			
									}
								}	
								mGetArticleDataCount++;
							} catch (JSONException e) {
								e.printStackTrace();
								mGetArticleDataCount++;
							}
						}else{
							mGetArticleDataCount++;
						}
					} 
				}); 				
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Collections.sort(mPageList, pageComparator);
		mapPaperData.put(paperkey, mPageList);
									
	    new Handler().postDelayed(new getdatawaithandler(), 10);		// 함수 타이밍 기다리기
		
		return mPageList.size();
    }
    
	/**
	 * Handles returns from child screens: a sort result reloads the stored order, scrap and search
	 * results resync scrap flags, and a settings result with LOGOUT set goes to the login screen.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		mApp.mMainContext = this;		// 화면 전환 시, SearchData의 Context를 재설정
		SharedPreferences prefs = getSharedPreferences("setting", MODE_PRIVATE);
		switch(requestCode){
		case REQUEST_CODE_SORT_MEDIA:
			if (resultCode == RESULT_OK) {
				// Only the field changes; the new order takes effect the next time MakePaperList
				// runs.
				mSortedPaperNames = prefs.getString("MediaOrder", "");
			}
			break;
		case REQUEST_CODE_SCRAP:
		case REQUEST_CODE_SEARCH:
			// Flags are resynced only with an edition loaded and a successful scrap sync. For each
			// article the inner loop clears the flag on each non-matching scrap and sets it and
			// stops on a match, so the result is scrapped exactly when some scrap has the same
			// serial, ignoring case. With an empty scrap list every article is cleared.
			if(mPaperCode.length() == 4){
				if(mArticleList != null && mArticleList.size() > 0){
					for(int k = 0; k < mArticleList.size(); k++){
						Article article = mArticleList.get(k);
						if(mApp.successSyncScrap == true){
							if(mApp.mScrapArticleArray.size() > 0){
								for(Article scrapArticle : mApp.mScrapArticleArray){
									if(scrapArticle.serial.equalsIgnoreCase(mArticleList.get(k).serial)){
										article.scrapID = scrapArticle.scrapID;
										article.scrapped = true;
										break;
									}else{
										article.scrapID = "";
										article.scrapped = false;
									}
								}
							}else{
								article.scrapID = "";
								article.scrapped = false;
							}
						}
					}
					if(mCurArticle != -1) checkArticleScrap(mArticleList.get(mCurArticle));
				}
			}
			
			// 스크랩 상태 갱신
			PageAndArticleExListViewAdapter ela = ((PageAndArticleExListViewAdapter)mExlist.getExpandableListAdapter());
			ela.notifyDataSetChanged();
			break;
		case REQUEST_CODE_CONFIG:
			if(resultCode == RESULT_OK) {
				// SharedPreferences 에서 LOGOUT 인 경우 로그인 화면으로
				SharedPreferences pref3 = getSharedPreferences("setting", MODE_PRIVATE);
				boolean bLogout = pref3.getBoolean("LOGOUT", false);
				if(bLogout) {
					Intent intent3 = new Intent(this, LoginActivity.class);		
		    		Bundle bundle = new Bundle();
		    		intent3.putExtras(bundle);
		    		startActivity(intent3);
		    		finish();							// 화면을 완전히 종료
				}
			}
			break;
		}
	}

	/**
	 * Dispatches options items; most branches start their action and then fall through to super.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
        
        if(id == R.id.action_go_scrap_view) {
        	mRefreshing = false;
        	mProgressCircle.setVisibility(View.GONE);
            // With no scraps and no successful sync yet, the scrap list is requested first and the
            // scrap screen opens a second later; otherwise the first scrap's image is cached and
            // the screen opens after 10 ms.
            if(mApp.mScrapArticleArray.size() == 0 && mApp.successSyncScrap == false){
            	mApp.getScrapArticleList();
            	new Handler().postDelayed(new openscraphandler(), 1000);
            }else{
            	if(mApp.mScrapArticleArray.size() != 0){         
            		aq.cache(mApp.mScrapArticleArray.get(0).imgServerPath, 0);
                }
            	new Handler().postDelayed(new openscraphandler(), 10);
            }
    	}else if(id == R.id.action_detail_search){
    		Intent intent = new Intent(this, DetailSearchActivity.class);
    		Bundle bundle = new Bundle();
    		intent.putExtras(bundle);
    		startActivityForResult(intent,REQUEST_CODE_DETAIL_SEARCH);
    		return true;
    	}else if(id == R.id.action_go_autosearch_view) {
            // The auto-search dialog shows at once and the loader runs 500 ms later through
            // waithauthsearchandler, which picks the scrapbook or folder variant.
            pAutoSearch.show();
            
        	// 자동검색옵션 키워드 초기화 (autoSearchList 때문에)
    		mApp.mAutoSearchKeyString = "";
    		
    		showMsg("자동 검색 키워드를 불러오고 있습니다.\n단말기에 따라 다소 시간이 걸릴 수 있습니다.");
    		
            new Handler().postDelayed(new waithauthsearchandler(), 500);
            
        } else if (id == R.id.action_clipping_on_open) {
    		
    		// 클립핑온 앱 설치 확인 후 실행
    		try {
    			// Launches the companion app if its package is installed; a NameNotFoundException
    			// from the lookup opens its store listing instead.
    			getPackageManager().getPackageInfo("com.rennemex.ClipPingOn", PackageManager.GET_META_DATA);
    			
    			Intent intent = getPackageManager().getLaunchIntentForPackage("com.rennemex.ClipPingOn");
    			startActivity(intent);
    		} catch (PackageManager.NameNotFoundException e) {
    			// 설치되어 있지 않으면 마켓으로 이동
    			Uri uri = Uri.parse("market://details?id=com.rennemex.ClipPingOn");
    			Intent it = new Intent(Intent.ACTION_VIEW, uri);
    			startActivity(it);
    		}
    		
    	}else if(id == R.id.action_refresh) {		// 새로고침 
    		// A manual refresh needs a network status other than 0 and a selected media, and it
    		// reloads only the current page image, not the page list.
    		if(mApp.checkNetworkStatus() != 0){
    			if(mPaperCode.isEmpty()){
    				showMsg("선택된 매체가 없습니다. \n매체를 선택하세요.");
    			}else{
    				bRefreshProgress = true;
		    		pRefresh.show();
		    		mPagePagerAdapter.refreshImage(mCurPage, true);
    			}
    		}
    		
    	}else if(id == R.id.action_mnc_viewer_open) {	
    		if(mApp.mPremiumID.isEmpty() == false){
    			Intent intent = new Intent(this, PremiumViewerWebActivity.class);
        		Bundle bundle = new Bundle();
        		bundle.putString("PremiumID", mApp.mPremiumID);
        		intent.putExtras(bundle);
        		startActivity(intent);
        		return true;
    		}

        } else if (id == R.id.action_settings) {
        	Intent intentConfig = new Intent(this, ConfigActivity.class);
        	startActivityForResult(intentConfig, REQUEST_CODE_CONFIG);
        	return true;
        	
        } else if (id == R.id.action_sort_media) {
            Intent intent = new Intent(this, MediaSortTabletActivity.class);
            Bundle bundle = new Bundle();
            // The sort screen receives every media name, underscore-joined; its result is read
            // back from the MediaOrder preference in onActivityResult.
            bundle.putString("MediaNames", mPaperNames);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		startActivityForResult(intent, REQUEST_CODE_SORT_MEDIA);
    		new Handler().postDelayed(new waithandler(), 1000);
    		
    	}else if(id == R.id.action_online_monitoring_view) {
    		OpenOnlineMonitoringView();
    	}
    	
    	return super.onOptionsItemSelected(item);
    }
    private void showMsg(String msg){
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
    
    /**
     * Opens the online monitoring list for a logged-in user, passing member number and ID; does
     * nothing without an ID.
     */
    private void OpenOnlineMonitoringView(){
    	if(MyApplication.mID.isEmpty()){		// 아이디 없음 ..
    		return;
    	}

    	Intent intent = new Intent(this, OnlineMonitoringListActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("MemberNum", mApp.mMemberNum);
    	bundle.putString("ID", MyApplication.mID);
    	intent.putExtras(bundle);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivityForResult(intent, REQUEST_CODE);
    	new Handler().postDelayed(new waithandler(), 1000);
    }
    
    
    /* 자동검색 폴더 열기 함수*/ 
	private void OpenAutoSearchListSM3(){
		
		// Loads the auto-search keyword settings in folder mode and opens the auto-search list.
		// The keyword service answers with Base64 text of a zip; the first .ini entry is extracted
		// and its AutoSearch section turned into AutoSearchKey objects in mApp.mAutoSearchKeyList.
		// Without a folder ID nothing is requested.
		if(mApp.mFolderID.isEmpty()){
			pAutoSearch.dismiss();
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", MyApplication.mID);				// 로그인 아이디
		
		// 단말기 고유값
		final String dummy = Settings.Secure.getString(getContentResolver(),
                  Settings.Secure.ANDROID_ID);
		// The device's ANDROID_ID is sent as dummy and also names the temporary zip file.
		params.put("dummy", dummy);			// 더미값
		
		mRefreshing = true;
		mProgressCircle.setVisibility(View.VISIBLE);
		final String url = "http://keyword.example/keyword/keywordRead.php";
		
        aq.ajax(url, params, byte[].class, new AjaxCallback<byte[]>(){
            public void callback(String url, byte[] data, AjaxStatus status) {
			        if(status.getCode() == 200) {
			        	
			        	try{
			        		boolean bExistINI = true;
			        		
			        		int nDataSize = data.length;
			        		
			        		// Only replies under 50 bytes are checked for the not-found text;
			        		// longer replies go straight to decoding as zip data.
			        		if(nDataSize < 50){
			        			String strCheck = new String(data, "UTF-8");
			        			if(strCheck.indexOf("not found") != -1){
			        				bExistINI = false;
			        			}		// 설정 파일이 없을 경우
			        		}
			        		
				        	if(bExistINI == false){
				        		pAutoSearch.dismiss();
				        		Toast.makeText(PaperViewTabletActivity.this, "자동검색이 설정되지 않았습니다", Toast.LENGTH_SHORT).show();
								mRefreshing = false;
								mProgressCircle.setVisibility(View.INVISIBLE);
				        		return;
				        	}
			        		
			        		String strINIPath = Environment.getExternalStorageDirectory() + "/ziptemp/";
					       
					        mApp.makeDirectory(strINIPath);

					        String strFilePath = strINIPath + dummy + ".zip";
							
							String strZipPath = Environment.getExternalStorageDirectory() + "/unzipped/";
							mApp.makeDirectory(strZipPath);
							// The reply is Base64-decoded before writing, so the zip lands as
							// binary in ziptemp on external storage.
							byte[] buffer_ = Base64.decode(data, Base64.DEFAULT);				// Base64 디코딩
							mApp.writeFile(buffer_, strFilePath);

							String strIniFileName = "";
							
							try (FileInputStream fis = new FileInputStream(strFilePath);					// 파라미는 확장 디렉토리에 있는 파일 경로
								ZipInputStream zis = new ZipInputStream(fis)) {
							
							ZipEntry ze = null;
							
							// Only the first entry whose name contains .ini is extracted;
							// directories and other entries are skipped, and so is any entry that
							// zipEntryTarget places outside the unzip folder.
							while ((ze = zis.getNextEntry()) != null) {
								String strZipFileName = ze.getName();
								if (ze.isDirectory() == false) {
									if(strZipFileName.contains(".ini")){
										File outFile = zipEntryTarget(strZipPath, strZipFileName);
										if(outFile == null){
											continue;
										}
										try (FileOutputStream fout = new FileOutputStream(outFile)) {
										// Copies one byte per read until read returns -1 at the
										// end of the entry.
										int c = zis.read();
										while (c != -1){
											fout.write(c);
											c = zis.read();
										}
										
										zis.closeEntry();
										fout.close();
										}
										strIniFileName = strZipFileName;
										break;			// 한개의 .ini만 존재하므로 가져오고 빠져나감.
									}
								}
							}
							zis.close();	
							}
							
							String strIniText = "";
							if(!strIniFileName.isEmpty()){
								// 파일 읽어서 처리하기 
								FileInputStream fis2 = new FileInputStream(strZipPath + strIniFileName);
								
								// The .ini text is decoded as MS949 and its lines rejoined with
								// carriage returns, which the parser below splits on again.
								BufferedReader in = new BufferedReader(new InputStreamReader(fis2, "MS949"));				// ANSI Encoding

								String strLine = "";
								while( (strLine = in.readLine()) != null ) {
									strIniText += strLine + "\r";
								}

								in.close();
								
								fis2.close();
							}
							
							ArrayList<AutoSearchKey> cavahAutoSearchKeyList = new ArrayList<AutoSearchKey>();
							
							if(strIniText.isEmpty() == false){
								IniGroup ini = new IniGroup("AutoSearch");
								
								String[] totalLines2 = strIniText.split("\r");
								String strSectionTitle = "";
								
								for(String strLine: totalLines2){
									// A line starting with "[" and containing "]" is a section
									// header and its brackets are stripped, so "[AutoSearch]"
									// becomes "AutoSearch". Only key=value lines inside that
									// section are kept.
									if(strLine.trim().startsWith("[") && strLine.contains("]")){
										strSectionTitle = strLine.replace("[", "");
										strSectionTitle = strSectionTitle.replace("]","");
									}else{		
										// The key is everything before the first equals sign and
										// the value everything after, so "A=B=C" yields key "A"
										// and value "B=C"; lines where it is missing or first are
										// ignored.
										int nPos = strLine.indexOf("=");
										if(nPos > 0){
											if(strSectionTitle.equals("AutoSearch")){
												String strKey = strLine.substring(0, nPos);
												String strVaule = strLine.substring(nPos+1);
												
												ini.AddVaule(strKey, strVaule);	// ini 클래스에 넣어주고 값 뽑아서 사용
											}
										}
									}
								}

								///////////////////////////////////
								// 전체
								///////////////////////////////////
								AutoSearchKey akey = new AutoSearchKey(-1, 0, "[전체 목록]", "", "", true, false, true);			// 전체 목록이 우선 
								// The full-list entry, index -1, heads the list ahead of any
								// keyword entry.
								cavahAutoSearchKeyList.add(akey);			
								
								///////////////////////////////////
								// 바로 검색
								///////////////////////////////////
								Integer.valueOf(ini.GetVaule("SearchDuration", "0"));
								ini.GetVaule("Group", "기본 그룹");
								int nSearchCount = Integer.valueOf(ini.GetVaule("SearchCount", "0"));	// 자동 검색 갯수
								ini.GetVaule("ReporterSearchCount", "0");
								
								Integer.valueOf(ini.GetVaule("AutoSearchEnable", "1"));	// 자동 검색 사용 여부
								ini.GetVaule("IgnoreSearchGroup", "1");
								
								Integer.valueOf(ini.GetVaule("SukganBeforeDate", "0"));
								
								// Keyword slots 0 to SearchCount-1 are read. A slot is used only
								// if its AutoSearchAccept key exists, its value is above 0, and
								// both its search text and media are non-empty; SearchCount 3 with
								// slot 1 lacking its accept key yields at most slots 0 and 2.
								for(int i = 0; i < nSearchCount; i++ ){
									String strKey = "AutoSearchAccept" + Integer.toString(i);		// 키없으면 사용안함으로 간주.
									if(ini.ExistKey(strKey) == true){
										int nEnable = Integer.valueOf(ini.GetVaule(strKey, "1"));
										
										boolean bEnable = false;
										if(nEnable > 0) bEnable = true;
										boolean bAlignMent = false;
										// The alignment option comes from the local setting
										// preferences, not from the .ini file.
										bAlignMent = getSharedPreferences("setting", MODE_PRIVATE).getBoolean("AutoSearchAlignment", false);
										
										ini.GetVaule("AutoSearchFirstSearch" + Integer.toString(i), "0");
										String strSearch = ini.GetVaule("AutoSearch" + Integer.toString(i), "");
										String strExcept = ini.GetVaule("AutoExclude" + Integer.toString(i), "");
										boolean bIsOr = ini.GetVaule("AutoAndOr" + Integer.toString(i), "OR").equals("OR");
										ini.GetVaule("AutoMediaCount" + Integer.toString(i), "");
										String strMedia = ini.GetVaule("AutoMedia" + Integer.toString(i), "");
										ini.GetVaule("AutoGroup"+Integer.toString(i), "0");
										
										if(bEnable == true && strSearch.isEmpty() == false && strMedia.isEmpty() == false){		// 활성화 및 필요요소 검출 
											akey = new AutoSearchKey(i, 0, strSearch, strExcept, strMedia, bEnable, bAlignMent, bIsOr);
											
											cavahAutoSearchKeyList.add(akey);					// 바로 자동 검색 객체 생성
										}
									}
								}
								///////////////////////////////////
								// 주재기자 검색
								///////////////////////////////////
								for(int i = 0; i < 100; i++ ){ 
									// Reporter slots are probed for indexes 0 to 99 whatever
									// ReporterSearchCount says, and usable ones are added with
									// type 1.
									String strKey = "ReporterAutoSearchAccept" + Integer.toString(i);
								
									if(ini.ExistKey(strKey) == true){
										
										int nEnable = Integer.valueOf(ini.GetVaule(strKey, "1"));
										boolean bEnable = false;
										if(nEnable > 0) bEnable = true;
										
										boolean bAlignMent = false;
										bAlignMent = getSharedPreferences("setting", MODE_PRIVATE).getBoolean("AutoSearchAlignment", false);
										
										ini.GetVaule("ReporterAutoSearchFirstSearch" + Integer.toString(i), "0");
										String strSearch = ini.GetVaule("ReporterAutoSearch" + Integer.toString(i), "");
										String strExcept = ini.GetVaule("ReporterAutoExclude" + Integer.toString(i), "");
										boolean bIsOr = ini.GetVaule("ReporterAutoAndOr" + Integer.toString(i), "OR").equals("OR");
										ini.GetVaule("ReporterAutoMediaCount" + Integer.toString(i), "");
										String strMedia = ini.GetVaule("ReporterAutoMedia" + Integer.toString(i), "");
										ini.GetVaule("ReporterAutoGroup" + Integer.toString(i), "0");
										
										if(bEnable == true && strSearch.isEmpty() == false && strMedia.isEmpty() == false){		// 활성화 및 필요요소 검출 
											akey = new AutoSearchKey(i, 1, strSearch, strExcept, strMedia, bEnable, bAlignMent, bIsOr);
											
											cavahAutoSearchKeyList.add(akey);
										}
									}
								}
								
								// The new list replaces mApp.mAutoSearchKeyList wholesale before
								// the list screen opens.
								mApp.mAutoSearchKeyList = cavahAutoSearchKeyList;
															
								// Close dialog
				   				pAutoSearch.dismiss();
								
				   				Intent intent = new Intent(PaperViewTabletActivity.this, AutoSearchListTabletActivity2.class);
								Bundle bundle = new Bundle();
								intent.putExtras(bundle);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivityForResult(intent, REQUEST_CODE);
								overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);	
								new Handler().postDelayed(new waithandler(), 1000);		// 눌렀을 때 한번만 이벤트가 발생하도록.
							}else{
								pAutoSearch.dismiss();
								new Handler().postDelayed(new waithandler(), 3000);
							}

			        	}catch(IOException e){
			        		e.printStackTrace();
			        		mRefreshing = false;
			        		mProgressCircle.setVisibility(View.INVISIBLE);
			        		pAutoSearch.dismiss();
							return;
			        	}
			        }else{
			        	// Any non-200 status shows a network error and unblocks.
			        	pAutoSearch.dismiss();
			        	showMsg("네트워크 오류");
			        	mRefreshing = false;
						mProgressCircle.setVisibility(View.INVISIBLE);
			        }
            }
        });
	}
	
    /* 자동검색 폴더 열기 함수*/ 
	private void OpenAutoSearchListSM5(){
		
		// Scrapbook-mode variant of the auto-search loader: AQuery saves the settings zip named
		// after the user ID straight to a File, then the same extraction and parsing as
		// OpenAutoSearchListSM3 follow. Zip, IO and status failures close the dialog and unblock
		// without a message.
		if(mApp.mFolderID.isEmpty()){
			mRefreshing = false;
			pAutoSearch.dismiss();
			
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("sm_id", MyApplication.mID);				// 로그인 아이디
		params.put("fname", MyApplication.mID + "_searchinfo.zip");
		
		final String dummy = Settings.Secure.getString(getContentResolver(),
                  Settings.Secure.ANDROID_ID);
		
		params.put("dummy", dummy);			// 단말기 고유값
		
		mRefreshing = true;
		mProgressCircle.setVisibility(View.VISIBLE);
		final String url = "http://settings.example/Lable/settingLoad.php";		
		
		// 응답을 AQuery 가 File 로 받아서 callback 으로 전달해 준다.
        aq.ajax(url, params, File.class, new AjaxCallback<File>(){
            public void callback(String url, File file, AjaxStatus status) {
            	super.callback(url, file, status);
		        if(status.getCode() == 200) { 		
		        	try{
		        		String strZipPath = Environment.getExternalStorageDirectory() + "/unzipped/";
						mApp.makeDirectory(strZipPath);

						String strIniFileName = "";
						
						try (FileInputStream fis = new FileInputStream(file);
							ZipInputStream zis = new ZipInputStream(fis)) {
						
						ZipEntry ze = null;
						
						while ((ze = zis.getNextEntry()) != null) {
							String strZipFileName = ze.getName();
							if (ze.isDirectory()) {
								continue;
							} else if(strZipFileName.contains(".ini")){
								File outFile = zipEntryTarget(strZipPath, strZipFileName);
								if(outFile == null){
									continue;
								}
								try (FileOutputStream fout = new FileOutputStream(outFile)) {
								int c = zis.read();
								while (c != -1){
									fout.write(c);
									c = zis.read();
								}
								
								zis.closeEntry();
								fout.close();
								}
								strIniFileName = strZipFileName;
								
								break;			// 한개의 .ini만 존재하므로 가져오고 빠져나감.
							}
						}
						zis.close();	
						}
						
						String strIniText = "";
						if(!strIniFileName.isEmpty()){
							// 파일 읽어서 처리하기 
							FileInputStream fis2 = new FileInputStream(strZipPath + strIniFileName);
							
							BufferedReader in = new BufferedReader(new InputStreamReader(fis2, "MS949"));				// ANSI Encoding

							String strLine = "";
							while( (strLine = in.readLine()) != null ) {
								// Each line is trimmed as it is read, so indented headers and keys
								// still match, unlike in the folder-mode loader.
								strIniText += strLine.trim() + "\r";
							}

							in.close();
							
							fis2.close();
						}
						
						ArrayList<AutoSearchKey> cavahAutoSearchKeyList = new ArrayList<AutoSearchKey>();
						
						if(strIniText.isEmpty() == false){
							IniGroup ini = new IniGroup("AutoSearch");
							
							String[] totalLines2 = strIniText.split("\r");
							String strSectionTitle = "";
							
							for(String strLine: totalLines2){
								if(strLine.trim().startsWith("[") && strLine.contains("]")){
									strSectionTitle = strLine.replace("[", "");
									strSectionTitle = strSectionTitle.replace("]","");
								}else{		
									int nPos = strLine.indexOf("=");
									if(nPos > 0){
										if(strSectionTitle.equals("AutoSearch")){
											String strKey = strLine.substring(0, nPos);
											String strVaule = strLine.substring(nPos+1);
											
											ini.AddVaule(strKey, strVaule);	// ini 클래스에 넣어주고 값 뽑아서 사용
										}
									}
								}
							}

							///////////////////////////////////
							// 전체
							///////////////////////////////////
							AutoSearchKey akey = new AutoSearchKey(-1, 0, "[전체 목록]", "", "", true, false, true);			// 전체 목록이 우선 
							cavahAutoSearchKeyList.add(akey);			
							
							///////////////////////////////////
							// 바로 검색
							///////////////////////////////////
							int nSearchDuration = Integer.valueOf(ini.GetVaule("SearchDuration", "0"));
							
							ini.GetVaule("Group", "기본 그룹");
							int nSearchCount = Integer.valueOf(ini.GetVaule("SearchCount", "0"));	// 자동 검색 갯수
							ini.GetVaule("ReporterSearchCount", "0");
							
							Integer.valueOf(ini.GetVaule("AutoSearchEnable", "1"));	// 자동 검색 사용 여부
							ini.GetVaule("IgnoreSearchGroup", "1");
							
							Integer.valueOf(ini.GetVaule("SukganBeforeDate", "0"));
							
							for(int i = 0; i < nSearchCount; i++ ){
								String strKey = "AutoSearchAccept" + Integer.toString(i);		// 키없으면 사용안함으로 간주.
								if(ini.ExistKey(strKey) == true){
									int nEnable = Integer.valueOf(ini.GetVaule(strKey, "1"));
									
									boolean bEnable = false;
									if(nEnable > 0) bEnable = true;
									boolean bAlignMent = false;
									bAlignMent = getSharedPreferences("setting", MODE_PRIVATE).getBoolean("AutoSearchAlignment", false);
									
									ini.GetVaule("AutoSearchFirstSearch" + Integer.toString(i), "0");
									String strSearch = ini.GetVaule("AutoSearch" + Integer.toString(i), "");
									String strExcept = ini.GetVaule("AutoExclude" + Integer.toString(i), "");
									boolean bIsOr = ini.GetVaule("AutoAndOr" + Integer.toString(i), "OR").equals("OR");
									ini.GetVaule("AutoMediaCount" + Integer.toString(i), "");
									String strMedia = ini.GetVaule("AutoMedia" + Integer.toString(i), "");
									ini.GetVaule("AutoGroup"+Integer.toString(i), "0");
									
									if(bEnable == true && strSearch.isEmpty() == false && strMedia.isEmpty() == false){		// 활성화 및 필요요소 검출 
										akey = new AutoSearchKey(i, 0, strSearch, strExcept, strMedia, bEnable, bAlignMent, bIsOr);
										
										cavahAutoSearchKeyList.add(akey);					// 바로 자동 검색 객체 생성
									}
								}
							}
							///////////////////////////////////
							// 주재기자 검색
							///////////////////////////////////
							for(int i = 0; i < 100; i++ ){ 
								String strKey = "ReporterAutoSearchAccept" + Integer.toString(i);
							
								if(ini.ExistKey(strKey) == true){
									
									int nEnable = Integer.valueOf(ini.GetVaule(strKey, "1"));
									boolean bEnable = false;
									if(nEnable > 0) bEnable = true;
									
									boolean bAlignMent = false;
									bAlignMent = getSharedPreferences("setting", MODE_PRIVATE).getBoolean("AutoSearchAlignment", false);
									
									ini.GetVaule("ReporterAutoSearchFirstSearch" + Integer.toString(i), "0");
									String strSearch = ini.GetVaule("ReporterAutoSearch" + Integer.toString(i), "");
									String strExcept = ini.GetVaule("ReporterAutoExclude" + Integer.toString(i), "");
									boolean bIsOr = ini.GetVaule("ReporterAutoAndOr" + Integer.toString(i), "OR").equals("OR");
									ini.GetVaule("ReporterAutoMediaCount" + Integer.toString(i), "");
									String strMedia = ini.GetVaule("ReporterAutoMedia" + Integer.toString(i), "");
									ini.GetVaule("ReporterAutoGroup" + Integer.toString(i), "0");
									
									if(bEnable == true && strSearch.isEmpty() == false && strMedia.isEmpty() == false){		// 활성화 및 필요요소 검출 
										akey = new AutoSearchKey(i, 1, strSearch, strExcept, strMedia, bEnable, bAlignMent, bIsOr);
										
										cavahAutoSearchKeyList.add(akey);
									}
								}
							}
							
							mApp.mAutoSearchKeyList = cavahAutoSearchKeyList;
														
							// Close dialog
			   				pAutoSearch.dismiss();
			   				
			   				// 화면 전환
							Intent intent = new Intent(PaperViewTabletActivity.this, AutoSearchListTabletActivity2.class);
							Bundle bundle = new Bundle();
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(intent, REQUEST_CODE);
							overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);	
							new Handler().postDelayed(new waithandler(), 1000);		// 눌렀을 때 한번만 이벤트가 발생하도록.
						}else{
							pAutoSearch.dismiss();
							new Handler().postDelayed(new waithandler(), 3000);
						}

		        	}catch(ZipException e){
		        		// ZipException is a subclass of IOException, so its handler has to come
		        		// first; both do the same cleanup.
		        		e.printStackTrace();
		        		mRefreshing = false;
		        		pAutoSearch.dismiss();
						mProgressCircle.setVisibility(View.INVISIBLE);
						return;
		        	}catch(IOException e){
		        		e.printStackTrace();
		        		mRefreshing = false;
		        		pAutoSearch.dismiss();
						mProgressCircle.setVisibility(View.INVISIBLE);
						return;
		        	}
		        }else{
		        	mRefreshing = false;
		        	pAutoSearch.dismiss();
					mProgressCircle.setVisibility(View.INVISIBLE);				
					return;
		        }
            }
        });
	}
	
	
    // 압축 항목 이름을 대상 폴더 안의 파일로 변환한다. 폴더 밖을 가리키면 null
    private static File zipEntryTarget(String baseDir, String entryName) throws IOException {
        // Resolves an entry name inside baseDir and returns null when the canonical result is not
        // below it. With base /x/unzipped, "a/b.ini" gives /x/unzipped/a/b.ini, while "../b.ini"
        // resolves to /x/b.ini and fails the prefix test. Appending the separator stops a sibling
        // such as /x/unzipped2 from passing.
        File base = new File(baseDir).getCanonicalFile();
        File target = new File(base, entryName).getCanonicalFile();
        if(!target.getPath().startsWith(base.getPath() + File.separator)){
            return null;
        }
        return target;
    }

    /**
     * Opens the auto-search list when a key string is already loaded; otherwise it only clears the
     * busy state after three seconds.
     */
    private void openAutoSearchListActivity(){
        if(mApp.mAutoSearchKeyString.isEmpty() == false){
            Intent intent = new Intent(this, AutoSearchListTabletActivity2.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, REQUEST_CODE);
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);        
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left); 
            new Handler().postDelayed(new waithandler(), 1000);		// 눌렀을 때 한번만 이벤트가 발생하도록.
        }else{
            new Handler().postDelayed(new waithandler(), 3000);
        }
    }
    
	// Progress 화면을 Off 시켜 주는 Handler
	class waithandler implements Runnable{
		/**
		 * Clears the busy flag and hides the spinner; callers post it with a delay, so a flag set
		 * before the call keeps touches blocked that long.
		 */
		public void run(){
			mRefreshing = false;
			mProgressCircle.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs the scrapbook-mode loader when mScrapBookEnable is set, else the folder-mode one.
	 */
	class waithauthsearchandler implements Runnable{
		public void run(){
        	if(mApp.mScrapBookEnable){
        		OpenAutoSearchListSM5();
        	}else{
        		OpenAutoSearchListSM3();	
        	}
		}
	}
	
	/**
	 * Opens the scrap list after caching the first scrap's image; the REQUEST_CODE_SCRAP result
	 * makes onActivityResult resync the scrap flags.
	 */
	class openscraphandler implements Runnable{
		public void run(){
			if(mApp.mScrapArticleArray.size() > 0){
				aq.cache(mApp.mScrapArticleArray.get(0).imgServerPath, 0);
			}
			Intent intent = new Intent(PaperViewTabletActivity.this, ScrapListTabletActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, REQUEST_CODE_SCRAP);
			new Handler().postDelayed(new waithandler(), 1000);			// 눌렀을 때 한번만 이벤트가 발생하도록.
		}
	}
	
	
	/**
	 * Once every page's article reply is in, flattens the articles into mArticleList, marks
	 * scraps, refreshes the list and both pagers, expands every group and shows page 0. It then
	 * unblocks touches and starts rCheckCurPage, which closes pSetPaper when that page's image
	 * settles.
	 */
	private class getdatawaithandler implements Runnable{
		public void run() {
			// This runs again every 10 ms until every page's article request has answered.
			// mGetArticleDataCount rises once per callback, parsed or not, so it equals the page
			// count when all pages have answered. The nonzero test keeps an empty page
			// list from passing at once.
			if(mGetArticleDataCount != 0 && mGetArticleDataCount == mPageList.size() ){
				mArticleList.clear();
				
				for(NewsPage page : mPageList){
					for(Article ar : page.articleList){
						mArticleList.add(ar);
						
						// 기사가 늘어나니까 다시한번 스크랩 체크
						if(mApp.successSyncScrap == true){
							for(Article scrapArticle : mApp.mScrapArticleArray){
								if(scrapArticle.serial.equalsIgnoreCase(ar.serial) == true){
									ar.scrapID = scrapArticle.scrapID;
									ar.scrapped = true;
								}
							}
						}
					}
				}
				
				((PageAndArticleExListViewAdapter)mExlist.getExpandableListAdapter()).notifyDataSetChanged();
				
				for(int i = 0; i < mPageList.size(); i++){
					mExlist.expandGroup(i);
				}
				
				((PageTouchImageAdapter) mPageViewPager.getAdapter()).notifyDataSetChanged();
				((ArticleTouchImageAdapter) mArticleViewPager.getAdapter()).notifyDataSetChanged();
				
				// 전체 페이지와 기사데이터가 얻어졌다. 세팅 후 0 page로 바꾸기 
				mCurPage = 0;
				((PageAndArticleExListViewAdapter)mExlist.getExpandableListAdapter()).setCurItem(0, -1);
				openPage(mPageList.get(0).pageSerial);
				mExlist.setSelectedGroup(0);
		    	
		    	mRefreshing = false;
		    	// 현재 지면 이미지 로딩 확인
		    	rCheckCurPage.bPower = true;
		    	hCheckCurPage.postDelayed(rCheckCurPage, 10);
			}else{
				new Handler().postDelayed(new getdatawaithandler(), 10);		// 함수 타이밍 기다리기
			}
		}
	}
	
	// 현재 지면 이미지가 로딩되면 지면 정보 다이얼로그를 닫는다.
	private class CheckCurPageImageHandler implements Runnable{
		/**
		 * Polls every 10 ms for the view tagged PageIV_ plus mCurPage and stops once its
		 * mImageStatus is no longer 0 (1 loaded, -1 failed, 2 placeholder), dismissing pSetPaper.
		 * While that view does not exist yet it keeps polling; setting bPower false ends the chain
		 * at the next run.
		 */
		private Handler handler = null;
		private TouchImageView img = null;
		private boolean bPower = true;
		
		public void run() {
			if(bPower){
				if(handler == null){
					handler = new Handler();
				}
				
				img = (TouchImageView)mPageViewPager.findViewWithTag("PageIV_" + mCurPage);
				if(img != null){
					if(img.mImageStatus != 0){
						pSetPaper.dismiss();
						bPower = false;
						img = null;
					}else{
						bPower = true;
					}
				}
				// After the first run, posted from hCheckCurPage, it reposts itself through its
				// own handler; onDestroy removes it from both.
				handler.postDelayed(rCheckCurPage, 10);
			}
		}
	}
	
	// 기사 화면을 열어 주는 Handler
	class opendelayhandler implements Runnable{
		/**
		 * Switches from the page layout to the article layout and unblocks; openArticle posts it
		 * 300 ms after moving the article pager.
		 */
		public void run(){
			mRefreshing = false;
			mProgressCircle.setVisibility(View.GONE);
			
			mLayoutArticleView.setVisibility(View.VISIBLE);			// 지면 확대 화면 열기
			mLayoutPageView.setVisibility(View.GONE);
		}
	}
    
	/**
	 * Shows the page whose serial matches, ignoring case, in the page pager and returns to the
	 * page layout; an unknown serial changes nothing.
	 */
	private void openPage(String serial){
		for(int i = 0; i < mPageList.size(); i++){
			NewsPage page = mPageList.get(i);
			if(page != null && page.pageSerial.equalsIgnoreCase(serial)){
				mPageViewPager.setCurrentItem(i, true);
				mLayoutPageView.setVisibility(View.VISIBLE);
				mLayoutArticleView.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Finds the article by serial in mArticleList, moves the article pager there and keeps touches
	 * blocked until opendelayhandler swaps layouts 300 ms later. When nothing matches it only
	 * clears the busy state and the spinner, which page taps had shown.
	 */
	private void openArticle(String serial){
		boolean bFound = false;
		for(int i = 0; i < mArticleList.size(); i++){
			Article article = mArticleList.get(i);
			if(article != null && article.serial.equalsIgnoreCase(serial)){
				mArticleViewPager.setCurrentItem(i, true);
				checkArticleScrap(article);		// the pager may not move (same position), so onPageSelected would not set the icon
				mRefreshing = true;
				new Handler().postDelayed(new opendelayhandler(), 300);
				bFound = true;
				break;
			}
		}
		
		if(bFound == false){
			mRefreshing = false;
			mProgressCircle.setVisibility(View.GONE);
		}
	}
    
	/* Page & Article ViewPager Adapter */
	/* 지면 화면 Adapter */
	public class PageTouchImageAdapter extends PagerAdapter {
		/**
		 * Pager adapter for page images; views maps each live position to its view so refreshImage
		 * can find the page being shown.
		 */
		SparseArray<TouchImageView> views = new SparseArray<TouchImageView>();
		
		public PageTouchImageAdapter(){
			// Creating the adapter resets mCurPage to the first page.
			mCurPage = 0;
		}
		
		/**
		 * Builds a zoomable view for one page position and loads its image: from the memory cache
		 * when that passes imageColorCheck, otherwise through loadPageImageToTouchImageView. It
		 * then prefetches the next two pages' images in the swipe direction on background threads.
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			
			final TouchImageView img = new TouchImageView(container.getContext());		// TouchImageView
			
			if(mIsChopan){
				img.mEnableClick = false;
			}
			
			img.mPage = mPageList.get(position);
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			img.setTag("PageIV_" + position);	// 나중에 어느 페이지 이지 확인하기 위해 position을 집어 넣는다. 
			
			// Pages whose section name contains the marker text go straight to the loader, which
			// shows the bmpNoo placeholder without any request.
			if(mPageList.get(position).sectionName.contains("누락")){
				loadPageImageToTouchImageView(img, position, true);	
			}else{
				// 메모리에 cache 되어있는지 검사한다. 
				Bitmap bmp = new AQuery(img).getCachedImage(img.mPage.imagepath_pre);
				boolean bWarningImage = bmp != null && mApp.imageColorCheck(bmp, mPageList.get(position).imagepath_pre, true);
				
				// Bitmap 이 만들어 졌다면 해당 Bitmap을 imageView에 설정한다. 
				if(bmp != null && bWarningImage){	// Already upload.
					
					// Mode 1 keeps the left half and mode 2 the right half of the shared spread
					// image: a 2000-pixel-wide bitmap gives two 1000-pixel halves starting at x 0
					// and x 1000.
					if(img.mPage.nTongpanMode == 1){
						// 전반부
						img.setImageBitmap(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth()/2, bmp.getHeight()));
					}
					else if(img.mPage.nTongpanMode == 2){
						// 후반부
						img.setImageBitmap(Bitmap.createBitmap(bmp, bmp.getWidth()/2, 0, bmp.getWidth()/2, bmp.getHeight()));
					}
					else{
						img.setImageBitmap(bmp);
					}
					
					img.resetZoom();
					img.setArticleRegion();
					img.mImageStatus = 1;
					img.mBitmap = bmp;
					mProgressCircle.setVisibility(View.GONE);
					checkCurPageImage(false);

				}else{
					loadPageImageToTouchImageView(img, position, true);	
				}
			}
			
			// 이동 방향의 다음 두 페이지 이미지를 미리 캐시
			NewsPage nextArticle = null;
			NewsPage nextnextArticle = null;
			// Direction comes from mCurPage: a position below it means swiping back, so positions
			// minus 1 and 2 are cached; above it, plus 1 and 2; equal to it, nothing. With
			// mCurPage 5 and position 4, pages 3 and 2 are cached.
			if(mCurPage > position && position > 0){
				nextArticle = mPageList.get(position-1);
				if(position - 2 >= 0) nextnextArticle = mPageList.get(position-2);
				else nextnextArticle = null;
			}else{
				if(mCurPage < position){
					if(position + 1 < mPageList.size()){
						nextArticle = mPageList.get(position+1);
						if(position + 2 < mPageList.size()){
							nextnextArticle = mPageList.get(position+2);
						}else{
							nextnextArticle = null;
						}
					}
					else{
						nextArticle = null;
						nextnextArticle = null;
					}
				}
			}
			
			if (nextArticle != null){
				// A page is fetched only when AQuery has no cached file for it, each on its own
				// new thread.
				if(aq.getCachedFile(nextArticle.imagepath_pre) == null){
					final String strImagePath = nextArticle.imagepath_pre;
					new Thread(new Runnable(){
					    public void run(){
					    	aq.cache(strImagePath, 0);
					    }
					 }).start();
				}
			}
			
			if (nextnextArticle != null){
				if(aq.getCachedFile(nextnextArticle.imagepath_pre) == null){
					final String strImagePath = nextnextArticle.imagepath_pre;
					new Thread(new Runnable(){
					    public void run(){
					    	aq.cache(strImagePath, 0);
					    }
					 }).start();
				}
			}

			// 확대해야 하는 touch event
			img.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Taps act only on a loaded image (status 1) outside mIsChopan mode. After
					// DrawRegion, an mCurPath above -1 is used as the index into this page's
					// articleList; otherwise the spinner is hidden again.
					if(img.mImageStatus == 1 && !mIsChopan){														// 채판으로 넘어오지 않은 상태에서만
						mProgressCircle.setVisibility(View.VISIBLE);
						img.DrawRegion();
						mCurPage = position;
						if(img.mCurPath > -1){
							// 기사가 선택되었을 때만 진입한다.
							openArticle(img.mPage.articleList.get(img.mCurPath).serial);
						}else{
							mProgressCircle.setVisibility(View.GONE);
						}
					}
				}
			});
			views.put(position, img);
			return img;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live views,
			// which is how new page data and refreshed images reach the pager.
			return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			return mPageList.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			TouchImageView img = (TouchImageView)object;
			// Bitmaps are recycled only for views that finished loading with status 1, so the
			// bmpFail and bmpNoo placeholders shown with status -1 or 2 are not recycled here.
			if(img.mImageStatus == 1){
				if(img.getDrawable() != null && ((BitmapDrawable)img.getDrawable()).getBitmap() != null){
					((BitmapDrawable)img.getDrawable()).getBitmap().recycle();
				}
				if(img.mBitmap != null && !img.mBitmap.isRecycled()){
					img.mBitmap.recycle();
				}
			}
			
			views.remove(position);
			container.removeView(img);
		}
		
	    /* Refresh Image */
		public void refreshImage(int pagePosition, final boolean fromHere){				// 최신 지면으로 새로고침 ... 
			// Forces a fresh download of one page image for a manual refresh: drops the shown
			// bitmap, deletes AQuery's cached file and requests the image again. A failed or
			// rejected result triggers a second request with "&tally=N" replaced by "&tally=Y",
			// and a second failure shows bmpFail with status -1. Results are applied and reported
			// only while bRefreshProgress is still true; positions out of range or without a live
			// view return at once.
			if(pagePosition < 0 || pagePosition >= mPageList.size()){
				return;
			}
			
			final TouchImageView tImg = views.get(pagePosition);
			
			if(tImg == null){
				return;
			}
			
			if(tImg.mImageStatus == 1){
				if(tImg.getDrawable() != null && ((BitmapDrawable)tImg.getDrawable()).getBitmap() != null){
					((BitmapDrawable)tImg.getDrawable()).getBitmap().recycle();
				}
			}
			
			tImg.setImageBitmap(null);			// 새로 만들었으므로 해제
			tImg.invalidate();
			
			final NewsPage np = mPageList.get(pagePosition);
			
			if(aq.getCachedFile(np.imagepath_pre) != null){
				aq.getCachedFile(np.imagepath_pre).delete(); 	// 캐시된 이미지 삭제
			}
			mProgressCircle.setVisibility(View.VISIBLE);
			
			((AQuery)aq.id(tImg).progress(R.id.progressBar)).image(np.imagepath_pre, false, true, 0, 0, new BitmapAjaxCallback(){
	            public void callback(String url, ImageView iv, Bitmap bmp, AjaxStatus status) {
	            	boolean bWarningImage = false;
					
					// imageColorCheck runs only on 200 replies, and a bitmap failing it is handled
					// like a failed download.
					if(status.getCode() == 200){	// Success status code
						bWarningImage = mApp.imageColorCheck(bmp, url, true);
					}
		            if ((bmp != null) && (bWarningImage) && bRefreshProgress == true){ 
		            	setImageOnView(bmp, tImg, np.nTongpanMode);
		            	
		            	tImg.mImageStatus = 1;
						tImg.mBitmap = bmp; 
						mPagePagerAdapter.notifyDataSetChanged();
		            	
		            	if(fromHere == true && bRefreshProgress == true){		// 최신 지면으로 새로 고침 받아 오는 경우
		            		showMsg("갱신되었습니다.");
	            			pRefresh.dismiss();
	            			bRefreshProgress = false;
	    					mProgressCircle.setVisibility(View.GONE);
	            		}
		            }else{
		            	String imagepath_pre = mPageList.get(pagePosition).imagepath_pre.replace("&tally=N", "&tally=Y");
	            		((AQuery)aq.id(tImg).progress(R.id.progressBar)).image(imagepath_pre, false, true, 0, 0, new BitmapAjaxCallback(){
	            			public void callback(String url, ImageView iv, Bitmap bmp, AjaxStatus status) {
	            				
	            				boolean bWarningImage = false;
								if(status.getCode() == 200){	// Success status code
									bWarningImage = mApp.imageColorCheck(bmp, url, true);
								}
	            				
	            				if ((bmp != null) && (bWarningImage) && bRefreshProgress == true){
	            					setImageOnView(bmp, tImg, np.nTongpanMode);
	            					
	            					tImg.mImageStatus = 1;
	        						tImg.mBitmap = bmp;
	        						mPagePagerAdapter.notifyDataSetChanged();
	        						
	            					if(fromHere == true && bRefreshProgress == true){
	            						showMsg("갱신되었습니다.");
	            						pRefresh.dismiss();
	            						bRefreshProgress = false;
								    	mProgressCircle.setVisibility(View.GONE);
	            					}
	            				}else{
	            					if(bRefreshProgress == true){
		            					tImg.setImageBitmap(bmpFail);       // 실패 이미지 표시
										tImg.mImageStatus = -1;
		            					mPagePagerAdapter.notifyDataSetChanged();
		            					if(fromHere == true && bRefreshProgress == true){
			            					showMsg("해당 지면은 준비되지 않았습니다. \n잠시 후 다시 시도해주세요.");
			        						pRefresh.dismiss();
		            						bRefreshProgress = false;
				        					mProgressCircle.setVisibility(View.GONE);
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
	
	/* 기사 화면 Adapter */
	public class ArticleTouchImageAdapter extends PagerAdapter {
		/**
		 * Pager adapter for article images; unlike the page adapter it keeps no position map and
		 * its views never react to taps.
		 */
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			TouchImageView img = new TouchImageView(container.getContext());
			img.mEnableClick = false;
			
			img.mArticle = mArticleList.get(position);
			container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			img.setTag("ArticleIV_" + position);		// 나중에 어느 페이지 이지 확인하기 위해 position을 집어 넣는다. 
				
			// 메모리에 cache 되어있는지 검사한다. 
			Bitmap bmp = new AQuery(img).getCachedImage(img.mArticle.imgServerPath);
			// Bitmap 이 만들어 졌다면 해당 Bitmap을 imageView에 설정한다. 
			if(bmp != null){
				img.setImageBitmap(bmp);
				img.resetZoom();
				img.setArticleRegion();
				img.mImageStatus = 1;
				img.mBitmap = bmp;
				mProgressCircle.setVisibility(View.GONE);
				checkCurPageImage(true);
			}else{
				loadArticleImageToTouchImageView(img, position);
			}
			
			// 이동 방향의 다음 두 기사 이미지를 미리 캐시
			Article nextArticle = null;
			Article nextnextArticle = null;
			// Same prefetch direction rule as the page adapter, using mCurArticle.
			if(mCurArticle > position && position > 0 ){
				nextArticle = mArticleList.get(position-1);
				if(position - 2 >= 0) nextnextArticle = mArticleList.get(position-2);
				else nextnextArticle = null;
			}else{
				if(mCurArticle < position){
					if(position + 1 < mArticleList.size()){
						nextArticle = mArticleList.get(position+1);
						if(position + 2 < mArticleList.size())
							nextnextArticle = mArticleList.get(position+2);
						else
							nextnextArticle = null;
					}
					else{
						nextArticle = null;
						nextnextArticle = null;
					}
				}
			}
			
			if (nextArticle != null){
				if(aq.getCachedFile(nextArticle.imgServerPath) == null){
					final String strImagePath = nextArticle.imgServerPath;
					new Thread(new Runnable(){
					    public void run(){
					    	aq.cache(strImagePath, 0);
					    }
					 }).start();
				}
			}
			
			if (nextnextArticle != null){
				if(aq.getCachedFile(nextnextArticle.imgServerPath) == null){
					final String strImagePath = nextnextArticle.imgServerPath;
					new Thread(new Runnable(){
					    public void run(){
					    	aq.cache(strImagePath, 0);
					    }
					 }).start();
				}
			}
			
			return img;
		}
	
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}	
		
		@Override
		public int getCount() {
			return mArticleList.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			TouchImageView img = (TouchImageView)object;

			if(img.mImageStatus == 1){
				if(img.getDrawable() != null && ((BitmapDrawable)img.getDrawable()).getBitmap() != null){
					((BitmapDrawable)img.getDrawable()).getBitmap().recycle();
				}
				if(img.mBitmap != null && !img.mBitmap.isRecycled()){
					img.mBitmap.recycle();
				}
			}
			container.removeView(img);
		}
	}
	
	/**
	 * Shows a page bitmap, cropped to the left or right half for spread modes 1 and 2, resets zoom
	 * and rebuilds the page pager; refreshImage uses it.
	 */
	private void setImageOnView(Bitmap bmp, TouchImageView img, int tongpan){
		if(tongpan == 1){
			// 전반부
			img.setImageBitmap(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth()/2, bmp.getHeight()));
		}
		else if(tongpan == 2){
			// 후반부
			img.setImageBitmap(Bitmap.createBitmap(bmp, bmp.getWidth()/2, 0, bmp.getWidth()/2, bmp.getHeight()));
		}
		else{
			img.setImageBitmap(bmp);
		}
		
		img.resetZoom();
		img.invalidate();
		
		if(mPagePagerAdapter != null){
			mPagePagerAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Variant used by the loaders. A page bitmap is drawn only while the page layout is visible,
	 * and the loaders set status and mBitmap either way; article bitmaps are drawn whole whichever
	 * layout is showing.
	 */
	private void setImageOnView(Bitmap bmp, final TouchImageView img, int tongpan, boolean isArticle){
		if(img == null){
			return;
		}
		
		if(isArticle == false && mLayoutPageView.getVisibility() == View.VISIBLE){
			if(tongpan == 1){
				// 전반부
				img.setImageBitmap(Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth()/2, bmp.getHeight()));
			}
			else if(tongpan == 2){
				// 후반부
				img.setImageBitmap(Bitmap.createBitmap(bmp, bmp.getWidth()/2, 0, bmp.getWidth()/2, bmp.getHeight()));
			}
			else{
				img.setImageBitmap(bmp);
			}
			
			img.resetZoom();
			if(mPagePagerAdapter != null){
				mPagePagerAdapter.notifyDataSetChanged();
			}
			
			if(mLayoutPageView.getVisibility() == View.VISIBLE) checkCurPageImage(isArticle);		// 끝난 이미지가 현재 이미지인지 확인 
		}else if(isArticle == true){
			img.setImageBitmap(bmp);
			img.resetZoom();
			
			if(mArticlePagerAdapter != null){
				mArticlePagerAdapter.notifyDataSetChanged();
			}
			if(mLayoutArticleView.getVisibility() == View.VISIBLE) checkCurPageImage(isArticle);		// 끝난 이미지가 현재 이미지인지 확인 
		}
	}
	
	/**
	 * Loads a page image into its view. Marker-section pages get bmpNoo and status 2 with no
	 * request. Otherwise a memory-cached bitmap passing imageColorCheck is used at once; if not,
	 * the image is downloaded with the horizontal progress bar, retried once with "&tally=N"
	 * replaced by "&tally=Y", and on a second failure shown as bmpFail with status -1. Position 0
	 * also hides the startup spinner.
	 */
	private void loadPageImageToTouchImageView(final TouchImageView img, final int pos, final boolean isTouchImage){
		final NewsPage page = mPageList.get(pos);
		
		if(!page.sectionName.contains("누락")){
			Bitmap bmp = aq.getCachedImage(mPageList.get(pos).imagepath_pre);
			boolean bWarningImage = mApp.imageColorCheck(bmp, mPageList.get(pos).imagepath_pre, isTouchImage);
			if(bmp != null && bWarningImage){
			
				if(pos == 0){
					mProgressCircle.setVisibility(View.GONE);
				}	
			
				setImageOnView(bmp, img, page.nTongpanMode, false);
				
				img.invalidate();
				img.resetZoom();
				img.mImageStatus = 1;
				img.mBitmap = bmp;
				mProgressHori.setVisibility(View.GONE);
			}else{
				mProgressHori.setVisibility(View.VISIBLE);
				((AQuery)aq.id(img).progress(R.id.progressBarHori)).image(mPageList.get(pos).imagepath_pre, false, true, 0, 0, new BitmapAjaxCallback(){
	            	public void callback(String url, ImageView iv, Bitmap bmp, AjaxStatus status){
	            		mProgressHori.setVisibility(View.GONE); 

            			boolean bWarningImage = false;
						if(status.getCode() == 200){	// Success status code
							bWarningImage = mApp.imageColorCheck(bmp, url, isTouchImage);
						}
						
	            		if((bmp != null) && (bWarningImage)){ 
	            			
	            			if(pos == 0){
	            				mProgressCircle.setVisibility(View.GONE);
	            			}
	            			
	            			setImageOnView(bmp, img, page.nTongpanMode, false);
	            			
	            			img.invalidate();
	            			img.resetZoom();
	            			img.mImageStatus = 1;
	            			img.mBitmap = bmp;
	            			mProgressCircle.setVisibility(View.GONE);
	            		}else{
	            			String url2 = mPageList.get(pos).imagepath_pre.replace("&tally=N", "&tally=Y");
	            			mProgressHori.setVisibility(View.VISIBLE);
	            			((AQuery)aq.id(img).progress(R.id.progressBarHori)).image(url2, false, true, 0, 0, new BitmapAjaxCallback(){				
			            		@Override
	            				public void callback(String url, ImageView iv, Bitmap bmp, AjaxStatus status){
			            			mProgressHori.setVisibility(View.GONE);
			            			
			            			boolean bWarningImage = false;
									if(status.getCode() == 200){	// Success status code
										bWarningImage = mApp.imageColorCheck(bmp, url, isTouchImage);
									}
									
			            			if(pos == 0){
			            				mProgressCircle.setVisibility(View.GONE);
			            			}
			            			
			            			if((bmp != null) && (bWarningImage)){
			            				setImageOnView(bmp, img, page.nTongpanMode, false);
			            				
		            					img.invalidate();
		            					img.resetZoom();
		            					img.setArticleRegion();
		            					img.mImageStatus = 1;
		            					img.mBitmap = bmp;
			            			}else{
			            				if(bmpFail != null){
			            					img.setImageBitmap(bmpFail);
			            				}
			            				img.invalidate();
				            			img.mImageStatus = -1;
				            			
				            			checkCurPageImage(false);
			            			}
			            			
			            			mProgressHori.setVisibility(View.GONE);
			            		}
	            			});
	            		}
	            	}
	            });			
			}
		}else{
			img.setImageBitmap(bmpNoo);
			img.mImageStatus = 2;
			if(pos == 0){
				mProgressCircle.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads an article image from the memory cache or the network, with no retry; a failed
	 * download shows bmpFail with status -1. An empty image path sets status 2 and requests
	 * nothing.
	 */
	private void loadArticleImageToTouchImageView(final TouchImageView img, final int pos){
		final Article _page = mArticleList.get(pos);
		
		if(!_page.imgServerPath.isEmpty()){
			
			Bitmap bmp = aq.getCachedImage(_page.imgServerPath);
			
			if(bmp != null){
				
				if(pos == 0){
					mProgressCircle.setVisibility(View.GONE);
				}	
				
				setImageOnView(bmp, img, -1, true);				
				img.invalidate();
				img.resetZoom();
				img.mImageStatus = 1;
				img.mBitmap = bmp;
				mProgressHori.setVisibility(View.GONE);
			}else{
				
				mProgressHori.setVisibility(View.VISIBLE);
				
				((AQuery)aq.id(img).progress(R.id.progressBarHori)).image(_page.imgServerPath, false, true, 0, 0, new BitmapAjaxCallback(){
	            	@Override
					public void callback(String url, ImageView iv, Bitmap bmp, AjaxStatus status){
	            		
	            		mProgressHori.setVisibility(View.GONE);

	            		if(pos == 0){
	            			mProgressCircle.setVisibility(View.GONE);
	            		}
	            		
	            		setImageOnView(bmp != null ? bmp : bmpFail, img, -1, true);
	            		
	            		img.invalidate();
	            		img.resetZoom();
	            		img.mImageStatus = bmp != null ? 1 : -1;
	            		mProgressCircle.setVisibility(View.GONE);
	            		
	            		checkCurPageImage(true);
	            	}
	            });
			}
		}else{
			img.mImageStatus = 2;			// 다른 데이터 요청 불가
		}
	}
	
	// 현재 보이는 이미지뷰를 찾는다. 찾은 뒤의 추가 처리는 없음.
	private void checkCurPageImage(boolean isArticle){
		TouchImageView img = null;
		if(isArticle == false){
			img = (TouchImageView)mPageViewPager.findViewWithTag("PageIV_" + mCurPage);
		}else{
			img = (TouchImageView)mArticleViewPager.findViewWithTag("ArticleIV_" + mCurArticle);
		}
		
		if(img == null){
			return;
		}
	}
	
	/**
	 * Fills the search suggestions from saved history: keeps queries that start with the typed
	 * text (case-sensitive), reverses the order db.getAllInfo returned, and builds an _id and text
	 * cursor for SearchHistoryAdapter. An empty query keeps every entry. It needs mMenu, so it
	 * works only after onCreateOptionsMenu has stored it.
	 */
	public void loadHistory(String query){
		
		List<SearchHistoryInfo> items = db.getAllInfo();
		
		if(this.items == null){
			this.items = new ArrayList<String>();
		}else{
			this.items.clear();
		}
		
		for(SearchHistoryInfo item : items) {
			if(item.getQuery().startsWith(query, 0)){
				this.items.add(item.getQuery());
			}
		}
		
		Collections.reverse(this.items);
		db.close();
		
		// 검색 기록을 제안 목록용 Cursor 로 만든다.
		final String[] columns = new String[] {"_id", "text" };
		final Object[] rows = new Object[] { 0, "default" };

		MatrixCursor cursor = new MatrixCursor(columns);
		
		for(int i = 0; i < this.items.size(); i++){
			rows[0] = i;
			rows[1] = this.items.get(i);
			cursor.addRow(rows);
		}
		
		Menu menu = this.mMenu; 
		MenuItem item = menu.findItem(R.id.action_search);
		
		final SearchView searchView = (SearchView) item.getActionView();
		searchView.setSuggestionsAdapter(new SearchHistoryAdapter(this, cursor, this.items, 1));
		searchView.getSuggestionsAdapter().notifyDataSetChanged();
	}
	
	/**
	 * Selects a media by its four-character code, loads its edition for mCurDate and restarts the
	 * page list timer; codes of any other length are ignored.
	 */
	public void setPaper(String code){
		if(code.length() == 4){
			mPaperCode = code;
			
			resetScreen();
			String strName = mApp.mCodeNameMap.get(code);
			mPaperSelectButton.setText(strName);
			getPaperData(mCurDate, mPaperCode);
			startTimerForPageList();
		}
	}
	
    /**
     * In text mode the volume keys change the WebView text zoom by 20 and are consumed. Up acts
     * while zoom is at most 200 and down while it is at least 25, so from 100 the steps reach 220
     * going up and 20 going down.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(mTextShowMode == true){
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    WebSettings settings = mContentsWV.getSettings();
                    if(settings.getTextZoom() > 200){
                            return true;
                    }else{
                            settings.setTextZoom(settings.getTextZoom()+20);
                    }
                    return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    WebSettings settings = mContentsWV.getSettings();
                    if(settings.getTextZoom() < 25){
                            return true;
                    }else{
                            settings.setTextZoom(settings.getTextZoom()-20);
                    }
                    return true;
            }    	
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Back closes one layer at a time: the drawer, then an expanded search view, then the text
	 * overlay. With none open it asks to quit, and confirming sends the task back, finishes and
	 * kills the process.
	 */
	@Override
	public void onBackPressed() {
		if(mNavigationDrawerFragment.isDrawerOpen() == true){
			mNavigationDrawerFragment.close();
		}else if(bSearchViewExpand == true){
			SearchView sv = (SearchView) mSearchItem.getActionView();
            sv.setQuery("", false);		
            sv.setIconified(true);			// 검색아이템이 collapse 된 형태로 보이게 된다.
            bSearchViewExpand = false;
		} else if(mTextShowMode == true) {
			mTextShowMode = false;
			mContentsBack.setVisibility(View.INVISIBLE);
			mContentsWV.setVisibility(View.INVISIBLE);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("안내")
            .setMessage("앱을 종료하시겠습니까?")
            .setPositiveButton("종료", new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int which) {
            		PaperViewTabletActivity.this.moveTaskToBack(true);				// background로 보내버린다.
                    finish();														// 앱을 완전히 종료
                    android.os.Process.killProcess ( android.os.Process.myPid()); 	// 프로세스를 죽여서 완전히 종료 시켜 버린다.
            	}
            })
            .setNegativeButton("취소", null)
            .show();
		}
	}
	
	/**
	 * The hardware menu key closes the drawer and performs the overflow item's action;
	 * SubMenu.getItem returns the item representing the submenu, so this opens the overflow
	 * submenu.
	 */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if (event.getAction() == KeyEvent.ACTION_UP) {
    		if(keyCode == KeyEvent.KEYCODE_MENU){
    			if(mNavigationDrawerFragment.isDrawerOpen() == true){
    				mNavigationDrawerFragment.close();
    			}
    			SubMenu sub = mOverflowMenuitem.getSubMenu();
    			
    			mMenu.performIdentifierAction(sub.getItem().getItemId(), 0);
    			return true;
    		}
        }
    	return super.onKeyUp(keyCode, event);
    }
    
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		
	}
	
	/**
	 * Runs a keyword search over every media in arSortedCodeList for the single day mCurDate, then
	 * polls until both result sets are ready and opens the result list. An empty keyword returns
	 * before any search. A keyword already in history, compared ignoring case, is recorded with
	 * addInfoSame; a new one is added.
	 */
	public void search(String strKeyword){
		resetScreen();
		if(mSearchItem != null){
			SearchView sv = (SearchView) mSearchItem.getActionView();
			sv.setQuery("", false);	
			sv.setIconified(true);			// 검색아이템이 collapse 된 형태로 보이게 된다.
			mSearchItem.collapseActionView();
		}
		
		// strMediaCodes holds mCurDate and is used below as both start and end date.
		String strMediaCodes = mCurDate;
		
		strKeyword = strKeyword.trim();
		// Each pass turns pairs of spaces into one, so a run of n spaces becomes n/2 rounded up;
		// five passes reduce runs of up to 32 spaces to one, and 8 spaces go 4, 2, 1.
		strKeyword = strKeyword.replace("  ", " ");
		strKeyword = strKeyword.replace("  ", " ");
		strKeyword = strKeyword.replace("  ", " ");
		strKeyword = strKeyword.replace("  ", " ");
		strKeyword = strKeyword.replace("  ", " ");
		
		if(strKeyword.length() == 0){
			return;
		}else{
			boolean bSameKeyword = false;
			List<SearchHistoryInfo> arSearchList = db.getAllInfo();
			for(SearchHistoryInfo searchInfo : arSearchList){
				if(searchInfo.getQuery().equalsIgnoreCase(strKeyword) == true){
					bSameKeyword = true;
					db.addInfoSame(new SearchHistoryInfo(strKeyword));
					break;
				}
			}
			
			if(bSameKeyword == false){
				db.addInfo(new SearchHistoryInfo(strKeyword));	
			}
		}
		db.close();
		
		mProgressCircle.setVisibility(View.VISIBLE);
		mRefreshing = true;
		
		SearchData sd = new SearchData(mApp);
		sd.mMediaCodeList = arSortedCodeList;
		sd.mKeywords = strKeyword;
		sd.mExKeywords = "";
		
		sd.mStartDate = strMediaCodes;
		sd.mEndDate = strMediaCodes;
		
		sd.mIsOR = false;
		sd.mIsReporter = false;
		sd.mAlignment = false;
		
		// The SearchData is also kept in the app's list; the result screen receives only its
		// mKeyID.
		mApp.mSearchDataList.add(sd);
		mSD = sd;
		
		sd.getSearchArticleList();
		
		new Handler().postDelayed(new getSearchDataWaitHandler(), 10);
	}
	
	static final int REQUEST_CODE = 8000;				// 일반 화면 전환
	static final int REQUEST_CODE_CONFIG = 8010;		// 환경설정
	static final int REQUEST_CODE_SORT_MEDIA = 8001;	// 매체 순서조절
	static final int REQUEST_CODE_SEARCH = 8002;		// 검색
	static final int REQUEST_CODE_SCRAP = 8003;			// 스크랩
	static final int REQUEST_CODE_SELECT_PAPER = 8015;	// 지면선택
	static final int REQUEST_CODE_DETAIL_SEARCH = 8016;	// 상세검색
	

	/**
	 * Polls every 10 ms until mSD reports both paper and online results finished, then opens the
	 * result list; a null mSD just unblocks.
	 */
	class getSearchDataWaitHandler implements Runnable{
		public void run() {
			if(mSD == null){
				mRefreshing = false;
				mProgressCircle.setVisibility(View.GONE);
			}else if(mSD.mIsPaperFinish == true && mSD.mIsOnlineFinish == true){
				Intent intent = new Intent(PaperViewTabletActivity.this, SearchListTabletActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("SearchDataKey", mSD.mKeyID);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, REQUEST_CODE_SEARCH);
				new Handler().postDelayed(new waithandler(), 1000);			// 눌렀을 때 한번만 이벤트가 발생하도록.
			}else{
				new Handler().postDelayed(new getSearchDataWaitHandler(), 10);
			}
		}
	}
	
    private SearchHistory db;

	/**
	 * Restarts the page list timer when the screen returns with a media selected; onPause stops
	 * it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		if(!mPaperCode.isEmpty()){
			startTimerForPageList();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();

		if(bSearchViewExpand == true){
			SearchView sv = (SearchView) mSearchItem.getActionView();
	        sv.setQuery("", false);		
	        sv.setIconified(true);			// 검색아이템이 collapse 된 형태로 보이게 된다.
	        bSearchViewExpand = false;
		}
	}
	
	/**
	 * Stopping the timer here keeps refreshPageList from running while the screen is not in front.
	 */
	@Override
	public void onPause() {
		super.onPause();
		stopTimerForPageList();
		
		if(bSearchViewExpand == true){
			SearchView sv = (SearchView) mSearchItem.getActionView();
	        sv.setQuery("", false);		
	        sv.setIconified(true);			// 검색아이템이 collapse 된 형태로 보이게 된다.
	        bSearchViewExpand = false;
		}
	}

	/**
	 * Stops the current-page poll on both handlers, closes the refresh dialog, cancels the timer
	 * and frees the two placeholder bitmaps.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(rCheckCurPage != null){
			rCheckCurPage.bPower = false;
			hCheckCurPage.removeCallbacks(rCheckCurPage);
			if(rCheckCurPage.handler != null)
				rCheckCurPage.handler.removeCallbacks(rCheckCurPage);
		}
		
		if(pRefresh != null){
			pRefresh.dismiss();
			pRefresh = null;
		}
		
		if(timerPageList != null){
			timerPageList.cancel();
		}
		
		if(bmpNoo != null){
			bmpNoo.recycle();
			bmpNoo = null;
		}
		if(bmpFail != null){
			bmpFail.recycle();
			bmpFail = null;
		}
	}
	
	/**
	 * Cancels any running timer first, so at most one exists. The task runs 5 seconds after the
	 * start and then every 10 seconds on the timer's own thread, skipping a tick while a refresh
	 * is outstanding.
	 */
	private void startTimerForPageList(){
		stopTimerForPageList();
		
		if(timerPageList == null){
			timerPageList = new Timer();
			timerPageList.scheduleAtFixedRate(new TimerTask(){
				@Override
				public void run() {				// 지면정보를 리프레쉬
					if(bRefreshPageList == false){
						refreshPageList();
					}
				}}, 5000, 10000);
		}
	}
	
	private void stopTimerForPageList(){
		if(timerPageList != null){
			timerPageList.cancel();
			timerPageList = null;
		}
	}
	
	// 타이머에서 주기적으로 지면 목록을 다시 받아 변경 여부를 확인
    private void refreshPageList(){
    	// Re-requests the page list for mCurDate and mPaperCode and rebuilds only when the reply
    	// text differs from mPageJSONData, ignoring case. Replies under 4 characters, identical
    	// replies and failed requests just clear bRefreshPageList; a changed reply is stored,
    	// MakeList rebuilds pages and articles, and a toast reports the update.
    	bRefreshPageList = true;				// 핸들러 호출 중복 방지

    	// aq is created again when it is null, since the timer also reaches this method.
    	if(aq == null){
    		aq = new AQuery(this);
    	}
    	String url = MyApplication.getServerAddr() +  "page_list.php";			// 기사 서버에 접속
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("smid", MyApplication.mID);
		params.put("date", mCurDate);
		params.put("media", mPaperCode );
		
		aq.ajax(url, params, String.class, new AjaxCallback<String>(){
			
			@Override
			public void callback(String url, String data, AjaxStatus status) {		
				if(status.getCode() == 200 && data != null){
					if (data.length() < 4) { bRefreshPageList = false; return; }
					
					// 새로운 정보가 없다면, bRefreshPageList = false 해주고 리턴한다.

					if(data.equalsIgnoreCase(mPageJSONData)){
						bRefreshPageList = false;
					}else{
						mPageJSONData = data;	// 변경 백업
						MakeList();
									
						mPagePagerAdapter.notifyDataSetChanged();
						invalidateOptionsMenu();
						
						bRefreshPageList = false;
						showMsg("지면 목록이 갱신되었습니다.");
					}
				}else{
					bRefreshPageList = false;
				}
			}
		});
    }	
}
