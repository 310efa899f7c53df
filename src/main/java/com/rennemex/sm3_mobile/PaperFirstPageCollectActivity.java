/*
 * Shows the front pages of several newspapers for one date as a swipeable, zoomable image pager.
 * The pager and an action-bar list navigation stay in sync through mCurPage. LoadFirstPaperList
 * sends the four-character codes from the intent to a search service and rebuilds the parallel
 * lists mPageList and arPages from the XML reply. For the first page it also requests article
 * regions and, optionally, highlight rectangles. TouchImageAdapter builds one TouchImageView per
 * page from cached or downloaded preview images and prefetches neighbouring pages. Tapping an
 * article region opens ArticleFirstImageSwipeActivity for a result, and onActivityResult can
 * reopen an article or move to another page.
 */
package com.rennemex.sm3_mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.androidquery.util.XmlDom;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;
import com.rennemex.sm3_mobile.api.SolrAPI;
import com.rennemex.sm3_mobile.api.SolrInterface;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PaperFirstPageCollectActivity extends Activity {

	// 컨텍스트 객체
	MyApplication mApp = null;
	// 액티비티 종료 여부
    private boolean mIsFinish = false;
	// 썸네일 이미지 로딩 실패 등을 표시하는 이미지 자원
	private Bitmap bmpFail = null;
	/**
	 * bmpNoo is shown for pages whose sectionName contains "누락" (status 2), and bmpFail after
	 * every download attempt fails (status -1).
	 */
	private Bitmap bmpNoo = null;
	// 지면 정보 저장 배열
	private ArrayList<NewsPage> mPageList = null;
	/**
	 * Display names for the navigation list, kept index-aligned with mPageList because both are
	 * cleared and filled in the same loop.
	 */
	private ArrayList<String> arPages = null;
	// 프로그레스 원
	private RelativeLayout mLayoutProgressCircular;
    /**
     * Horizontal progress bar, visible during a manual refresh and while the current page image is
     * still loading.
     */
    private RelativeLayout mLayoutProgress;
	// 아답터 객체
	private TouchImageAdapter mPagerAdapter;
	/**
	 * Feeds arPages to the action-bar list navigation; it must be notified whenever arPages
	 * changes.
	 */
	private PageSpinnerAdapter pageSpinnerAdapter = null;
	// 인자변수들
	private String mID;
	private String mMemberNum;
	private String mGroupID;
	private String mFolderID;
	private String mDate;
	private String mDateText;
	/**
	 * Index into mPageList of the page on screen; -1 until a page is selected, and
	 * setHighlightKeyword treats -1 as 0.
	 */
	private int mCurPage = -1;
	private ExtendedViewPager mViewPager;
    /**
     * hCheckCurPage drives the rCheckCurPage polling loop, and hRefresh drives the alternating
     * refreshhandler/netcheckhandler loop; onDestroy clears both.
     */
    private Handler hCheckCurPage;
    private Handler hRefresh;
    private CheckCurPageImageHandler rCheckCurPage;
    private Context mContext;
    private Menu mMenu;
    private MenuItem mOverflowMenuitem;
    private MenuItem mSearchItem;
	// 날짜 표시
    private TextView mDateTV;
    /**
     * When true, taps on page images are ignored: instantiateItem clears mEnableClick and the
     * click listener checks it too.
     */
    private boolean mIsChopan = false;
    private AQuery aq;

    /**
     * Shown while a new date loads; dismissed on success, on "no_data", on failure, or when the
     * polling loop sees the current image finish.
     */
    private ProgressDialog pDate;
    /**
     * Shown while the refresh menu action reloads the current page; dismissed by the refreshImage
     * callbacks.
     */
    private ProgressDialog pRefresh;
    /**
     * The date before the latest picker change, restored into mDate when the reload fails or the
     * server answers "no_data".
     */
    private String mOldDate;
    /**
     * 0 while the date picker is open, 1 once it is dismissed or cancelled; onDateSet does nothing
     * while it is 1.
     */
    private int nDateDlgSetCheck = 0;

    /**
     * True from the refresh menu press until a refreshImage callback reports the result; those
     * callbacks leave the view alone once it is false.
     */
    private boolean bRefreshProgress = false;
    private boolean bDateProgress = false;
   
    /**
     * Time.set takes a zero-based month, as DatePicker supplies it, and Time.toString begins with
     * the yyyyMMdd digits, so substring(0, 8) yields the same format mDate uses.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	if(nDateDlgSetCheck==1) return; 	//날짜설정창이 닫힌 뒤에는 처리하지 않는다.
        	Time time = new Time();
        	time.set(dayOfMonth, monthOfYear, year);
        	String NewDate = time.toString().substring(0, 8);
        	// Only a different date triggers a reload; the previous value is kept in mOldDate so a
        	// failed load can restore it.
        	if(!NewDate.equals(mDate)) {
       		 	pDate.setMessage("날짜 변경 중…");
       		 	pDate.show();
       		 	mOldDate = mDate;
       		 	mDate = NewDate;
       		 	SetDate();
       		 	invalidateOptionsMenu();
        	}
        }
    };
    /**
     * Created on the first date-menu press and reused afterwards through updateDate.
     */
    private DatePickerDialog datePickerDialog = null;
    /**
     * Set when the date changes or the page index is reset; after the list reloads it restarts the
     * refresh loop, selects navigation item 0 and is cleared.
     */
    private boolean FLAG_SET_DATE = false;
    /**
     * Title given to the spinner adapter and passed to the article screen as "PaperName".
     */
    private String mPaperName = "1면 모아보기";

    /**
     * Request code for ArticleFirstImageSwipeActivity; onActivityResult handles only this code.
     */
    static final int	REQUEST_CODE_1    = 8001;
    /**
     * Codes from the intent; only entries exactly four characters long are sent to the search
     * service.
     */
    private ArrayList<String> mSortedCodeList;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_paper_first_page_collect);
	    ActionBar actionBar = getActionBar();
	    // Up navigation is enabled here and handled as android.R.id.home in onOptionsItemSelected,
	    // which calls finish().
	    actionBar.setIcon(R.drawable.ic_actionbar);
        actionBar.setTitle("");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

		mApp = ((MyApplication) getApplication());
	    aq = new AQuery(this);
	    mContext = this;
	    mPageList = new ArrayList<NewsPage>();
	    pRefresh = new ProgressDialog(this);
	    hCheckCurPage = new Handler();
	    hRefresh = new Handler();
	    rCheckCurPage = new CheckCurPageImageHandler();
	    pDate = new ProgressDialog(this);
	    arPages = new ArrayList<String>();
	    jsonPaperArray = new JSONArray();
	    
	    // 뷰페이저
	    mViewPager = (ExtendedViewPager) findViewById(R.id.pager);
	    // The adapter reads mPageList directly, so it shows nothing until LoadFirstPaperList fills
	    // the list.
	    mPagerAdapter = new TouchImageAdapter();
	    mViewPager.setAdapter(mPagerAdapter);
	    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// Swiping keeps mCurPage and the action-bar selection in sync. Because getItemPosition
		// returns POSITION_NONE, notifyDataSetChanged makes the pager rebuild its page views.
		public void onPageSelected(int currPos) {
		    mCurPage = currPos;
		    mApp.setLog("page", mPageList.get(currPos).pageSerial);

		    mPagerAdapter.notifyDataSetChanged();
		    // mCurPage already equals the new position, so the navigation listener below does not
		    // call setCurrentItem again if it fires.
		    actionBar.setSelectedNavigationItem(mCurPage);

		    // 현재 페이지 원래대로 줌 해제
		    if (mCurPage > 0) {
			TouchImageView iv = (TouchImageView) mViewPager.findViewWithTag("ArticleIV_" + mCurPage);
			if (iv != null) {
			    iv.resetZoom();
			}
		    }
		    if (mCurPage < mPageList.size() - 1) {
			TouchImageView iv = (TouchImageView) mViewPager.findViewWithTag("ArticleIV_" + mCurPage);
			if (iv != null)
			    iv.resetZoom();
		    }
		}
	    });
	    
	    Bundle extras = getIntent().getExtras();
	
	    // Without extras there are no codes to query, so the screen closes at once.
	    if (extras == null) {
		finish();
		return;
	    } else {
		mSortedCodeList = extras.getStringArrayList("SortedCodeList");
		mID = extras.getString("ID");
	    mMemberNum  = extras.getString("MemberNum");
	    mGroupID = extras.getString("GroupID");
	    mFolderID = extras.getString("FolderID");
	    mDate = extras.getString("Date");
	    }
	
	    mLayoutProgressCircular = (RelativeLayout) findViewById(R.id.progress_wait);
	    mLayoutProgress = (RelativeLayout) findViewById(R.id.progress_horizontal);
	    bmpFail = BitmapFactory.decodeResource(getResources(), R.drawable.fail);
	    bmpNoo = BitmapFactory.decodeResource(getResources(), R.drawable.embargo);

	    // 날짜정보
	    if (mDate != null) {
		try {
		    // mDate is expected as yyyyMMdd; it is parsed and reformatted into the long Korean
		    // label with the weekday name.
		    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		    Date date = sdf.parse(mDate);

		    // 날짜를 포맷팅한다.
		    sdf = new SimpleDateFormat("yyyy년 M월 d일 (E)", Locale.KOREA);
		    mDateText = sdf.format(date);
		    mDateTV = (TextView) findViewById(R.id.tvDate);
		    mDateTV.setText(mDateText);
		} catch (ParseException e) {
		    e.printStackTrace();
		}
	    } else {
		Calendar cal = Calendar.getInstance();
		// 파라미터로 넘어온 값이 없는경우 기본날짜를 설정한다.
		if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
		    cal.add(Calendar.DATE, -1);
		}
		Date today = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		mDate = sdf.format(today);
		// 날짜를 포맷팅한다.
		sdf = new SimpleDateFormat("yyyy년 M월 d일 (E)", Locale.KOREA);
		mDateText = sdf.format(today);
		mDateTV = (TextView) findViewById(R.id.tvDate);
		mDateTV.setText(mDateText);
	    }

	    //------------------------------ Action Bar Setting ------------------------------//
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	    pageSpinnerAdapter = new PageSpinnerAdapter(this, R.layout.spinner_selected_item, arPages, mPaperName);
	    // Selecting an entry moves the pager only when it differs from mCurPage, which prevents a
	    // loop with onPageSelected. Every selection restarts the polling loop so the progress
	    // views match the newly chosen page.
	    actionBar.setListNavigationCallbacks(pageSpinnerAdapter, new ActionBar.OnNavigationListener() {
		@Override
		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		    if(mCurPage!=itemPosition){
			mCurPage = itemPosition;
			mViewPager.setCurrentItem(itemPosition,true);
		    }
		    rCheckCurPage.bPower = true;
		    hCheckCurPage.postDelayed(rCheckCurPage, 10);
		    return false;
		}
	    });

	    // The load is asynchronous; these notifications run on the still-empty lists, and the
	    // response handler notifies again once data arrives.
	    LoadFirstPaperList();
	    pageSpinnerAdapter.notifyDataSetChanged();
	    mPagerAdapter.notifyDataSetChanged();
	    invalidateOptionsMenu();
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if(pDate!=null){
		pDate.dismiss();
		pDate = null;
	    }
		// Clearing bPower makes the next pending run of the polling loop stop without reposting
		// itself.
		rCheckCurPage.bPower = false;
		hCheckCurPage.removeMessages(0);
		hRefresh.removeCallbacksAndMessages(null);
	}
	/**
	 * One JSON object per page is appended here (serial, both image paths and the last three
	 * serial characters).
	 */
	private JSONArray jsonPaperArray;
	/**
	 * Requests the first page of every selected paper for mDate and rebuilds mPageList and arPages
	 * from the XML reply. On failure or "no_data" it restores mOldDate and hides the progress
	 * views. On success it resets to page 0 when needed and restarts the refresh loop.
	 */
	private void LoadFirstPaperList() {

		mLayoutProgressCircular.setVisibility(View.VISIBLE);
	
		// The device ANDROID_ID is sent as the "dummy" request parameter.
		String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
	
		String pages = "";
		// Codes are joined with a trailing underscore, e.g. "A001", "B1", "C002" give "A001_C002_"
		// because "B1" is not four characters long.
		for(String code : mSortedCodeList){
		    if(code.length()==4){
			pages = pages + code + "_";
		    }
		}
	
		Map<String, Object> searchSets = new HashMap<String, Object>();
		searchSets.put("smId", mApp.mID);
		searchSets.put("tgtDate", mDate);
		searchSets.put("paper", pages);
		searchSets.put("dummy", android_id);
	
		// Retrofit 객체 생성
		Retrofit retrofit = SolrAPI.getSolrRetrofitInstance();
		SolrInterface apiService = retrofit.create(SolrInterface.class);
		apiService.searchPaperFirst(searchSets).enqueue(new Callback<ResponseBody>() {
		    @Override
		    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			if (response.isSuccessful()) {
			    try {
			 	   String xmlData = response.body().string();
				    // An empty body changes nothing, so the current lists and date stay as they
				    // are.
				    if (xmlData.isEmpty()) {
				    } else {
					 	xmlData = xmlData.trim();
					 	// The server answers the plain text "no_data" when nothing was published
					 	// on that date.
					 	if (xmlData.equals("no_data")) {
								String msg = "[" + mDate + "] 에는 발행되지 않았습니다.";
								showMsg(msg);
								if (mOldDate != null) mDate = mOldDate;
								pDate.dismiss();
								mLayoutProgressCircular.setVisibility(View.INVISIBLE);
					 	} else {
					 		// Both lists are cleared together so that their indexes keep matching
					 		// the pager positions.
					 		mPageList.clear();
							arPages.clear();
							   
							Calendar cal = Calendar.getInstance();
							// The label is rebuilt from mDate: characters 0–4 are the year, 4–6
							// the month (minus 1 for Calendar's zero-based months) and 6–8 the
							// day.
							cal.set(Integer.valueOf(mDate.substring(0, 4)), Integer.valueOf(mDate.substring(4, 6))-1, Integer.valueOf(mDate.substring(6, 8)));
							Date today = cal.getTime();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 M월 d일 (E)", Locale.KOREA);
							String afterString = sdf.format(today);
							mDateTV.setText(afterString);
	
			    	   try {
				    		    XmlDom doc = new XmlDom(xmlData);
				    		    // Each MdOid element is one paper; its id attribute is the code
				    		    // looked up in mCodeNameMap for the display name.
				    		    List<XmlDom> vectors = doc.tags("MdOid");
	
				    		    if(vectors.size() > 0){
				    		    	for(XmlDom upArticleInst : vectors){
				    		    		JSONObject newJObj = new JSONObject();
				    		    		
										List<XmlDom> v2 = upArticleInst.tags("Article");
										// The page serial is the first article's serial without
										// its last three characters, e.g. "ABC123045" gives
										// "ABC123". An MdOid with no Article element throws here,
										// and the outer catch ends the whole update.
										String a_id = v2.get(0).text("articleSerial");
										String paperPageCode = a_id.substring(0, a_id.length()-3);
										String code = upArticleInst.attr("id");
										String codeName = mApp.mCodeNameMap.get(code);
										
										arPages.add(codeName);
										
										final NewsPage page = new NewsPage(mContext);
										page.pageSerial = paperPageCode;
		
										// Both URLs carry the page serial and the user id; they
										// differ only in the suffix appended to the serial.
										String pre_img = "https://search.solr.api.example/nsearch/paperDown?filepath="+page.pageSerial+"p70&userid="+mApp.mID;
										String org_img = "https://search.solr.api.example/nsearch/paperDown?filepath="+page.pageSerial+"org&userid="+mApp.mID;
										page.imagepath_pre = pre_img;
										page.imagepath_org = org_img;
										// The last three characters of the page serial, stored as
										// "paperName" in the JSON entry.
										String pgName = page.pageSerial.substring(page.pageSerial.length() - 3, page.pageSerial.length());
											
										newJObj.put("serial", page.pageSerial);
										newJObj.put("imagepath_pre", page.imagepath_pre);
										newJObj.put("imagepath_org", page.imagepath_org);
										newJObj.put("paperName", pgName);
		
										jsonPaperArray.put(newJObj);
		
										mPageList.add(page);
				
										// 첫 지면만 기사 영역 정보를 바로 요청한다.
										if(upArticleInst==vectors.get(0)){
											mApp.getServerAddr();
											Map<String, Object> seekSets = new HashMap<String, Object>();
											seekSets.put("page_serial", page.pageSerial);
											seekSets.put("content_coordinates", "true");
											seekSets.put("smid", mApp.mID);
		
											// Kept final so the nested highlight requests below
											// can reuse the same service.
											final SMInterface smService = SMAPI.getSMRetrofitInstance().create(SMInterface.class); 
											smService.getArticleSpaceData(seekSets).enqueue(new Callback<ResponseBody>() {
											    @Override
											    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
												if (response.isSuccessful()) {
												    try {
												    	String jsonData = response.body().string();
					   							// The raw JSON stays on the page because
					   							// onActivityResult passes it on as
					   							// "ArticleListString".
					   							page.articleData  =	jsonData;
				
												JSONArray jsonArray = new JSONArray(jsonData);
			
												// Each element becomes an Article whose
												// "coordinates" entries are parsed from strings into
												// the points of its page region.
												for(int i=0; i<jsonArray.length(); i++){
													JSONObject obj = jsonArray.getJSONObject(i);
													if (obj != null) {
														Article at = new Article();
														at.contents = obj.getString("sp_content");
														at.serial = obj.getString("serial");
														at.pageCode = obj.getString("pageSerial");
														at.title = obj.getString("title");
														at.imgServerPath = "https://search.solr.api.example/nsearch/paperDown?filepath="+at.serial+"&userid="+mID+"&au=1";
				
													    JSONArray md5 = obj.getJSONArray("coordinates");
													    List<Point> pts = new ArrayList<Point>();
					
													    for(int il=0; il<md5.length(); il++){
														JSONObject objXY = md5.getJSONObject(il);
					
														Point pt = new Point(Integer.parseInt(objXY.getString("x")), Integer.parseInt(objXY.getString("y")));
														pts.add(pt);
													    }
													    at.ptCoordinate.addAll(pts);
				
													    page.articleList.add(at);
													    // Highlight keywords come from the
													    // "HighlightKeywords" preference, split on spaces or
													    // newlines. Each word is followed by "||||", e.g.
													    // "tax rate" is sent as "tax||||rate||||".
													    if(mApp.EnablePaperHighlight){
															String hkeywords = getSharedPreferences("setting", Activity.MODE_PRIVATE).getString("HighlightKeywords", "");
															String[] words = hkeywords.split(" |\n");
															for(String word : words){
																at.makerWordList.add(word);
															}
					
															// 서버로부터 다시 받아오기 위해 초기화
															
															at.searchMarkerRectList.clear();
					
															String searchwords="";
															for (String word : at.makerWordList ) {
																searchwords = searchwords +  word + "||||";
															}
															Map<String, Object> searchSets = new HashMap<String, Object>();
															searchSets.put("s", at.serial);
															searchSets.put("k", searchwords);
															searchSets.put("t", "1");
															smService.searchHighlighter(searchSets).enqueue(new Callback<ResponseBody>() {
															    @Override
															    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
																if (response.isSuccessful()) {
																    try {
																    	String jsonData = response.body().string();
																    	JSONArray jsonArray = new JSONArray(jsonData);
																	    for(int i=0; i<jsonArray.length(); i++){
																	    	JSONArray coord = (JSONArray)jsonArray.get(i);
																	    	// x1, y1, x2, y2
																			int x = Integer.parseInt(coord.get(0).toString());
																			int y = Integer.parseInt(coord.get(1).toString());
																			int w = Integer.parseInt(coord.get(2).toString());
																			int h = Integer.parseInt(coord.get(3).toString());
																	
																			// Rect takes left, top, right and bottom, so the
																			// third and fourth numbers are the opposite corner
																			// rather than a width and height.
																			Rect rt = new Rect(x, y, w, h);
																			at.searchMarkerRectList.add(rt);
																	    }
																	    // Set only after every rectangle is parsed; a parse
																	    // error leaves it unchanged.
																	    at.isGetMarkerData = true;
																	} catch (Exception e) {
																	    e.printStackTrace();
																	}
																    }
															
																}
															
															    @Override
															    public void onFailure(Call<ResponseBody> call, Throwable t) {
																	Log.d("ERROR", "통신 에러 : "+call.toString());
															    }
															});
														}
					
														// The views are refreshed after each article, so
														// article regions appear as soon as they are parsed.
														pageSpinnerAdapter.notifyDataSetChanged();
														mPagerAdapter.notifyDataSetChanged();
													}
												}
				    	    }
												    catch (Exception e) {
												    	e.printStackTrace();
												    }
												}
										    }
	
										    @Override
										    public void onFailure(Call<ResponseBody> call, Throwable t) {
												Log.d("ERROR", "통신 에러 : "+call.toString());
										    }
										});
				    		    	}
			
									else{
			        	
					    				// For every other paper, NewsPage is started as a daemon
					    				// thread, but only when its articleData holds fewer than
					    				// four characters and it is not already running.
					    				if(page.articleData.length()<4 && !page.bRunning){
					    					page.setDaemon(true);
					    					page.start();
					    				}
				    		    	}       
					    		}
				    		}
		
				    		pageSpinnerAdapter.notifyDataSetChanged();
				    		mPagerAdapter.notifyDataSetChanged();
				    		
				    		// A reload always returns to the first page; forcing FLAG_SET_DATE
				    		// also covers the case where mCurPage was not yet 0.
				    		if(mCurPage!=0){
				    			mCurPage = 0;
				    			FLAG_SET_DATE = true;
				    		}
				    		if(FLAG_SET_DATE){
				    			// Pending refresh runnables are removed first so only one
				    			// refreshhandler/netcheckhandler chain runs.
				    			hRefresh.removeCallbacksAndMessages(null);
				    			hRefresh.postDelayed(new refreshhandler(), 10);
				    			getActionBar().setSelectedNavigationItem(0);
				    			FLAG_SET_DATE = false;
				    		}
				    		if (pDate.isShowing()) {
				    		    pDate.dismiss();
				    		}
	
					    		} catch (SAXException e) {
					    		    e.printStackTrace();
					    		} catch (JSONException e) {
					    		    e.printStackTrace();
					    		} 
		    	   }
			   }
			    }
			    catch(Exception e){
			    	e.printStackTrace();
			    }
			} else {
				// An unsuccessful HTTP status is handled like a network failure: the previous date
				// comes back and the progress views close.
				if (mOldDate != null) mDate = mOldDate;
				if (pDate != null) pDate.dismiss();
				mLayoutProgressCircular.setVisibility(View.INVISIBLE);
			}
		    }
		    
		    @Override
		    public void onFailure(Call<ResponseBody> call, Throwable t) {
			Log.d("ERROR", "통신 에러 : "+call.toString());
			if (mOldDate != null) mDate = mOldDate;
			if (pDate != null) pDate.dismiss();
			mLayoutProgressCircular.setVisibility(View.INVISIBLE);
		    }
		});
	    }

	/**
	 * Every exit goes through here, so the caller always gets RESULT_OK with the "Finish" flag and
	 * the slide-out animation.
	 */
	@Override
	public void finish() {
	    //현재 액티비티의 종료여부를 전 화면에서 처리할 수 있도록 설정한다.
	    Intent mIntent = new Intent();
	    Bundle extras = new Bundle();
	    extras.putBoolean("Finish", mIsFinish);
	    mIntent.putExtras(extras);
	    setResult(RESULT_OK, mIntent);
	
	    super.finish();
	    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // The search action exists in the shared menu layout but is hidden on this screen.
	    getMenuInflater().inflate(R.menu.paper_zoom_swipe_page, menu);
	    mMenu = menu;
	    mSearchItem = mMenu.findItem(R.id.action_search);
	    mSearchItem.setVisible(false);
	    
	    for(int m=0; m<menu.size(); m++){
		MenuItem item = menu.getItem(m);
		if(item.getItemId()==R.id.action_overflow_menu){
		    mOverflowMenuitem = item;
		}
	    }
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // 액션바의 업버튼 클릭시 이전 화면으로 돌아간다.
	    int id = item.getItemId();
	    if (id == android.R.id.home) {
		finish();
	    }else if (id == R.id.action_setdate) {
		// A stored date of any length other than 8 is replaced by today, stepped back one day on a
		// Sunday (Time.weekDay 0).
		String date = mDate;
		if(date.length()==8) date = mDate;
		else {
			Time today = new Time();
			today.setToNow();
			
			if(today.weekDay==0){
				today.monthDay--;
			}
			date = today.toString().substring(0,8);
		}
		int year  = Integer.valueOf(date.substring(0, 4));
		int month = Integer.valueOf(date.substring(4, 6))-1;
		int day   = Integer.valueOf(date.substring(6, 8));
	    	//DatePickerDialog를 생성하여 값을 보여준다.
	    	//월은 '0'부터 시작하므로 1을 빼준다.
	    	//dateSetListenr는 설정버튼이 눌러졌을 때의 이벤트 처리 루틴이있는 곳이다.
	    	if(datePickerDialog==null){
	    		nDateDlgSetCheck = 0;
	    		datePickerDialog = new DatePickerDialog(this, mDateSetListener, year, month, day);
	    		// Both dismissal and cancellation set the flag to 1 so a late onDateSet call after
	    		// closing is ignored.
	    		datePickerDialog.setOnDismissListener(
	    				new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								nDateDlgSetCheck = 1;								
							}
						});
	    		datePickerDialog.setOnCancelListener(
	    				new DialogInterface.OnCancelListener() {
	    					@Override
	    					public void onCancel(DialogInterface dialog) {
	    						nDateDlgSetCheck = 1;
	    					}
	    				});
	    	}
	    	else{
	    		nDateDlgSetCheck = 0;
	        	datePickerDialog.updateDate(year, month, day);
	    	}
	    	datePickerDialog.show(); 
	    }else if (id == R.id.action_openscrap) {
    	Intent intent = null;
	    	// The tabbed scrap list is used only when both the cloud and the scrapbook features
	    	// are enabled.
	    	if(mApp.mScrapCloudEnable && mApp.mScrapBookEnable){
	    		intent = new Intent(this, ScrapListTabActivity.class);
	    	}else {
	    		intent = new Intent(this, ScrapListActivity.class);
	    	}
    	Bundle extras = new Bundle();
    	extras.putString("ID", mID);
    	extras.putString("MemberNum", mMemberNum);
    	extras.putString("FolderID", mFolderID);
    	extras.putString("GroupID", mGroupID);
    	intent.putExtras(extras);
    	startActivity(intent);
 		// The progress circle is hidden one second after the scrap screen starts.
 		new Handler().postDelayed(new progresshandler(), 1000);
	    }
	    else if (id == R.id.action_refresh) {
	    	// Refresh runs only when checkNetworkStatus reports a connection; refreshImage clears
	    	// caches and re-downloads the current page.
	    	if(mApp.checkNetworkStatus() != 0){
	    		bRefreshProgress = true;
	    		pRefresh.show();
	    		mPagerAdapter.refreshImage(mCurPage,true);
	    	}
	    }
	
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    mApp.mMainContext = this;
	
	    if (requestCode == REQUEST_CODE_1) {
		if (resultCode == RESULT_OK) {
		    // 보기 모드 전환 요청 처리
		    int curPage = data.getExtras().getInt("CurPage");
		    int curArticle = data.getExtras().getInt("CurArticle");
		    int chgMode = data.getExtras().getInt("ChangeViewMode");
		    
		    if(chgMode==1||chgMode==2){
				// A negative article index falls back to the first article.
				if(curArticle<0) curArticle = 0;
				int openMode=chgMode-1;
				NewsPage page = mPageList.get(curPage);
			
				if (page == null) {
				    mLayoutProgressCircular.setVisibility(View.GONE);
				    return;
				}
			
				if (page.articleList.size() > curArticle && curArticle >= 0) {
				    Article article = page.articleList.get(curArticle);
				    if (article == null) {
					mLayoutProgressCircular.setVisibility(View.GONE);
					return;
				    }
			
				    if (article.serial.isEmpty()) {
					mLayoutProgressCircular.setVisibility(View.GONE);
					return;
				    }
			        
				    //openMode : 0 = 선택 기사 serial 전달, 1 = 지면의 기사 목록 전달
				    if(openMode==0){
				    	try {
						    mApp.mCurPaperPageList = mPageList;
						    String serial = article.serial;
			
							Intent newIntent = new Intent(PaperFirstPageCollectActivity.this, ArticleFirstImageSwipeActivity.class);
							Bundle newExtras = new Bundle();
							newExtras.putString("SelectedArticleSerial", serial);
							newIntent.putExtras(newExtras);
							newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(newIntent, REQUEST_CODE_1);
				    		// The progress circle is hidden three seconds after the article screen
				    		// is launched.
				    		new Handler().postDelayed(new waithandler(), 3000);
							overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
				    	} catch (Exception e) {
				    	    e.printStackTrace();
				    	}
				    }
				    else{
				    	try {
							Intent newIntent = new Intent(PaperFirstPageCollectActivity.this, ArticleFirstImageSwipeActivity.class);
							Bundle newExtras = new Bundle();
							newExtras.putString("SelectedArticleSerial", article.serial);
							newExtras.putString("PaperName", mPaperName);
							newExtras.putString("PageName", page.pageName);
							newExtras.putString("MemberNum", mMemberNum);
							newExtras.putInt("CurPage", curPage);
							newExtras.putString("ID", mID);
							newExtras.putString("ArticleListString", page.articleData);
							newExtras.putInt("ArticleIndex", curArticle);
							newExtras.putString("FolderID", mFolderID);
							newExtras.putString("GroupID", mGroupID);
							newIntent.putExtras(newExtras);
							newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivityForResult(newIntent, REQUEST_CODE_1);
				    		new Handler().postDelayed(new waithandler(), 3000);
							overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
				    	} catch (Exception e) {
				    	    e.printStackTrace();
				    	}
				    }
				} else {
				    mLayoutProgressCircular.setVisibility(View.GONE);
				    return;
				}
				
		    }
		    
		    // Whatever the mode, the pager and navigation list move to the page the article screen
		    // ended on.
		    if (curPage != mCurPage) {
			mCurPage = curPage;
			getActionBar().setSelectedNavigationItem(mCurPage);
			mViewPager.setCurrentItem(mCurPage, true);
		    }
		}
	    }
	}

	// 날짜 변경 후 지면 목록을 다시 불러온다.
	private void SetDate() {
		bDateProgress = true;
		mCurPage = 0;
		FLAG_SET_DATE = true;
		if (mApp.checkNetworkStatus() == 0) {
			return;
		}
		LoadFirstPaperList();
	}

	/**
	 * Hides the progress circle; posted with a one-second delay after opening the scrap list.
	 */
	private class progresshandler implements Runnable{
    public void run(){
    	mLayoutProgressCircular.setVisibility(View.GONE);
    }
	}
	//일정 시간 후 진행 표시를 숨긴다.
	private class waithandler implements Runnable{
	public void run(){
		mLayoutProgressCircular.setVisibility(View.GONE);
	}
	}
	/**
	 * Polls every 10 ms for the view tagged with the current page. While its mImageStatus is 0 the
	 * progress views stay visible; any other status hides them, dismisses pDate and clears bPower.
	 * When the view is not attached yet it keeps polling. With bPower cleared it posts itself once
	 * more, and that run stops.
	 */
	private class CheckCurPageImageHandler implements Runnable{
		private Handler handler = null;
		private TouchImageView img = null;
		private boolean bPower = true;
		@Override
		public void run() {
			if(bPower){
				if(handler==null) handler = new Handler();
				img = (TouchImageView) mViewPager.findViewWithTag("ArticleIV_" + mCurPage);
				if(img!=null){
					if(img.mImageStatus!=0){
						mLayoutProgress.setVisibility(View.GONE);
						mLayoutProgressCircular.setVisibility(View.GONE);
						pDate.dismiss();
						bPower = false;
						img = null;
					}
					else{
						mLayoutProgress.setVisibility(View.VISIBLE);
						mLayoutProgressCircular.setVisibility(View.VISIBLE);
						bPower = true;
					}
				}
				handler.postDelayed(rCheckCurPage, 10);
			}
		}
	}
	
	// 네트워크가 사용 가능해지면 화면을 갱신한다.
	private class refreshhandler implements Runnable{
	public void run(){
	    if(mApp.mCheckNetEnable){
		mPagerAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mCurPage);
		mLayoutProgressCircular.setVisibility(View.GONE);
		hRefresh.postDelayed(new netcheckhandler(), 10);
	    }
	    else {
		hRefresh.postDelayed(new refreshhandler(), 10);
	    }
	}
	}
	
	// 네트워크 오류가 있는경우 refreshhandler 동작
	private class netcheckhandler implements Runnable{
	public void run(){
		if(!mApp.mCheckNetEnable){
			hRefresh.postDelayed(new refreshhandler(), 10);
		}
		else {
			hRefresh.postDelayed(new netcheckhandler(), 10);
		}
	}
	}
	
	
	/**
	 * One TouchImageView per page, tagged "ArticleIV_<position>" so other code can find it. views
	 * maps positions to live views for refreshImage.
	 */
	public class TouchImageAdapter extends PagerAdapter {
	    SparseArray<TouchImageView> views = new SparseArray<TouchImageView>();
	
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
		TouchImageView view = (TouchImageView) object;
		if (view.mImageStatus == 1) {
		    if (view.getDrawable() != null) {
			if (((BitmapDrawable) view.getDrawable()).getBitmap() != null) {
			    ((BitmapDrawable) view.getDrawable()).getBitmap().recycle();
			}
		    }
		    if(view.mBitmap!=null	&& !view.mBitmap.isRecycled())		
			view.mBitmap.recycle();
		}
		container.removeView(view);
		views.remove(position);
	    }
	
	    @Override
	    public View instantiateItem(ViewGroup container, final int position) {
		final TouchImageView img = new TouchImageView(container.getContext());
		
		if (mIsChopan)
		    img.mEnableClick = false;
		
		img.mPage = mPageList.get(position);
	    	if(img.mPage.articleList.size()>0)
	    		img.mArticle = img.mPage.articleList.get(0);
		
		container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		img.setTag("ArticleIV_" + position);
	    
		//누락 지면이 아니면 캐시된 이미지를 먼저 사용한다.
		if(!mPageList.get(position).sectionName.contains("누락")){
		    AQuery maq = new AQuery(img);
		    
		    String imgUrl = MyApplication.checkHttpsConnection(img.mPage.imagepath_pre);
		    
		    Bitmap bitmap = maq.getCachedImage(imgUrl);
		    if(bitmap!=null	&& 
		    mApp.imageColorCheck(bitmap, MyApplication.checkHttpsConnection(mPageList.get(position).imagepath_pre), true)){
		    // nTongpanMode 1 shows the left half and 2 the right half, e.g. a 2000-pixel-wide
		    // image yields columns 0–999 or 1000–1999.
		    if(img.mPage.nTongpanMode==1){
		    	img.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()/2, bitmap.getHeight()));
		    }
		    else if(img.mPage.nTongpanMode==2){
		    	img.setImageBitmap(Bitmap.createBitmap(bitmap, bitmap.getWidth()/2, 0, bitmap.getWidth()/2, bitmap.getHeight()));    	
		    }
		    else{
		    	img.setImageBitmap(bitmap);
		    }
		    img.resetZoom();
		    img.setArticleRegion();
			img.mImageStatus = 1;
			img.mBitmap = bitmap;
		    
			SharedPreferences prefs;
		    // The highlight setting is reread from preferences each time a page view is built.
		    prefs = getSharedPreferences("setting", Activity.MODE_PRIVATE);
		    mApp.EnablePaperHighlight = prefs.getBoolean("EnablePaperHighlight", false);
		    
		    if(mApp.EnablePaperHighlight){
			// Keyword highlights are drawn only on the page currently on screen.
			if(position == mCurPage){
			    img.loadHighlightKeywords();
			    setHighlightKeyword(aq, img, bitmap);
			}
		    }
		} else {
				downloadImageAndSetToTouchImageView(img, position, true);
		    }
		}else{ 
		    downloadImageAndSetToTouchImageView(img, position, true);
		}
	    
		// 이동 방향의 인접 페이지 두 장을 미리 캐시한다.
			NewsPage pageTemp = null;
			NewsPage pageG1 = null;
			
			// Prefetches two pages in the direction of travel. Forward, a page is taken while it
			// exists. With 5 pages at position 2, pages 3 and 4 are cached.
			if(mCurPage <= position || position <= 0){
			if(mCurPage<position){
			    if(position+1 < mPageList.size()){
				pageTemp = mPageList.get(position+1);
				if(position+2 < mPageList.size()){
				    pageG1 = mPageList.get(position+2);
				}
			    }
			}
			} else {
			pageTemp = mPageList.get(position - 1);
			if(position - 2 >= 0){
			    pageG1 = mPageList.get(position - 2);
			}
			}
	   
			if (pageTemp != null) {
				final String nextImgPath = MyApplication.checkHttpsConnection(pageTemp.imagepath_pre);
				// Each prefetch runs on its own thread and only when no cached file exists for
				// that URL.
				if (aq.getCachedFile(nextImgPath) == null) {
				    new Thread(new Runnable() {
					@Override
					public void run() {
					    aq.cache(nextImgPath, 0);
					}
				    }).start();
				}
			    }
		
			if (pageG1 != null) {
				final String next1ImgPath = MyApplication.checkHttpsConnection(pageG1.imagepath_pre);
				if (aq.getCachedFile(next1ImgPath) == null) {
				    new Thread(new Runnable() {
					@Override
					public void run() {
					    aq.cache(next1ImgPath, 0);
				    	}
			    }).start();
			}
		    }
			
		// A tap acts only on a loaded image while clicks are enabled. After DrawRegion, an
		// mCurPath above -1 is the index of the tapped article.
		img.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
				if (img.mImageStatus == 1 && !mIsChopan) {
					mLayoutProgressCircular.setVisibility(View.VISIBLE);
			    	img.DrawRegion();
					mCurPage = position;
		
					if(img.mCurPath>-1){
						OpenArticleList(img.mCurPath);
						mLayoutProgressCircular.setVisibility(View.GONE);
					}
					else{
						mLayoutProgressCircular.setVisibility(View.GONE);
					}
				}
		    }
		});
	
		// Registered so refreshImage can reach the view by position; destroyItem removes the
		// entry.
		views.put(position, img);
	
		return img;
	    }
	
	    // 썸네일 새로고침
	    public void refreshImage(final int index, final boolean refresh) {
	
	    	if (index < 0 || index >= mPageList.size())
				return;
		
		    final TouchImageView img = views.get(index);
		    if (img == null)
				return;
		
		    if (img.mImageStatus == 1) {
			if (img.getDrawable() != null) {
			    if (((BitmapDrawable) img.getDrawable()).getBitmap() != null) {
				((BitmapDrawable) img.getDrawable()).getBitmap().recycle();
			    }
			}
		    }
		    img.setImageBitmap(null);
		    img.invalidate();
		    DeleteFileCache();
		    final NewsPage np = mPageList.get(index);
		    
		    String imgUrl = MyApplication.checkHttpsConnection(np.imagepath_pre);
			  File cached = aq.getCachedFile(imgUrl);
			  if (cached != null) {
			  cached.delete();
			  }
		    
		    mLayoutProgress.setVisibility(View.VISIBLE);
		    ((AQuery) (((AQuery)aq.id(img)).progress(R.id.progressBar))).image(imgUrl, false, true, 0, 0, new BitmapAjaxCallback() {
			@Override
			public void callback(String url, android.widget.ImageView iv, Bitmap bitmap, AjaxStatus status) {
			    boolean chk = false;
			    if (status.getCode() == 200) {
				chk = mApp.imageColorCheck(bitmap, url, true);
			    }
			    // 이미지 로딩과 색상 검사에 성공한 경우
			    if (chk && bitmap != null && bRefreshProgress) {
				setImageOnView(bitmap, img, np.nTongpanMode);
				img.mImageStatus = 1;
				img.mBitmap = bitmap;
				mPagerAdapter.notifyDataSetChanged();
				if(refresh && bRefreshProgress){
				    showMsg("갱신되었습니다.");
				    pRefresh.dismiss();
				    bRefreshProgress = false;
				    mLayoutProgress.setVisibility(View.GONE);
				}
			    } else {
//				파일 로딩 실패 시 tally=Y 경로로 다시 시도
				String noTallyPath = mPageList.get(index).imagepath_pre.replace("&tally=N", "&tally=Y");
				
				String imgUrl2 = MyApplication.checkHttpsConnection(noTallyPath);
				((AQuery) (((AQuery)aq.id(img)).progress(R.id.progressBar))).image(imgUrl2, false, true, 0, 0, new BitmapAjaxCallback() {
				    @Override
				    public void callback(String url, android.widget.ImageView iv, Bitmap notallybitmap, AjaxStatus status) {
					
					boolean chk = false;
					if (status.getCode() == 200) {
						String imgUrl3 = MyApplication.checkHttpsConnection(url);
						chk = mApp.imageColorCheck(notallybitmap,imgUrl3, true);
					}
					// 이미지 로딩과 색상 검사에 성공한 경우
					if (chk && notallybitmap != null && bRefreshProgress) {
					    setImageOnView(notallybitmap, img, np.nTongpanMode);
					    img.mImageStatus = 1;
					    img.mBitmap = notallybitmap;
					    mPagerAdapter.notifyDataSetChanged();
					    if(refresh && bRefreshProgress){
						showMsg("갱신되었습니다.");
						pRefresh.dismiss();
						bRefreshProgress = false;
						mLayoutProgress.setVisibility(View.GONE);
					    }
					} else {
					// Only when both attempts fail does the view get bmpFail and status -1.
					if(bRefreshProgress){
						img.setImageBitmap(bmpFail);
						img.mImageStatus = -1;
						mPagerAdapter.notifyDataSetChanged();
						if(refresh && bRefreshProgress){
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
	
	    	    
	    @Override
	    public int getItemPosition(Object object){
	        // POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all page views,
	        // which also reruns their prefetching.
	        return POSITION_NONE;
	    }
	
	}
	
	/**
	 * Draws keyword highlights on the page image. widthRatio maps image pixels to screen pixels,
	 * e.g. a 1080-pixel screen and a 2160-pixel image give 0.5. Nothing is drawn unless the view
	 * has an article and the current page has articles.
	 */
	private void setHighlightKeyword(AQuery maq,	TouchImageView img, Bitmap bitmap) {
	
	    float widthRatio = getResources().getDisplayMetrics().widthPixels / (float)bitmap.getWidth();
	    if(mCurPage == -1) mCurPage = 0;
	    if(img.mArticle != null && mPageList.get(mCurPage).articleList.size()>0){
		// 리스트 초기화
		img.mArticle.searchMarkerRectList.clear();
		HighlightMaker hMaker = new HighlightMaker(maq, img, bitmap,	widthRatio);
		hMaker.drawPageHighLight(img.mPage);
	    }
	
	}
	/**
	 * Loads a page preview in up to three steps: the cache, a network download and then the
	 * alternate URL, ending with bmpFail (status -1). Pages whose section contains "누락" get bmpNoo
	 * (status 2) without any request. Every outcome sets a nonzero mImageStatus, which ends the
	 * polling loop for that page.
	 */
	private void downloadImageAndSetToTouchImageView(final TouchImageView img, final int index, final boolean bCheckColor) {
		
		final NewsPage np = mPageList.get(index);
		// 누락 지면이 아닌 경우
		if (!np.sectionName.contains("누락")) {
		    final String imgUrl = MyApplication.checkHttpsConnection(mPageList.get(index).imagepath_pre);
		    Bitmap bitmap = aq.getCachedImage(imgUrl);
	  			boolean chk = mApp.imageColorCheck(bitmap, imgUrl, bCheckColor);
		    // 캐시된 이미지가 있고 색상 검사에 성공한 경우
		    if (bitmap != null && chk) {
				setImageOnView(bitmap, img, np.nTongpanMode);
				img.setArticleRegion();
				img.mImageStatus = 1;
				img.mBitmap = bitmap;
		    } else {
		    	((AQuery) (((AQuery)aq.id(img)).progress(R.id.progressBarHori))).image(imgUrl, false, true, 0, 0, new BitmapAjaxCallback() {
					@Override
					public void callback(String url, android.widget.ImageView iv, Bitmap bitmap, AjaxStatus status) {
					    boolean chk = false;
					    if(status.getCode()==200){
					    	String imgUrl2 = MyApplication.checkHttpsConnection(url);
						chk = mApp.imageColorCheck(bitmap,imgUrl2, bCheckColor);
					    }
	
					    if (bitmap != null && chk) {
							setImageOnView(bitmap, img, np.nTongpanMode);
							img.setArticleRegion();
							img.mImageStatus = 1;
							img.mBitmap = bitmap;
					    } else {
							// 파일 로딩 실패 시 tally=Y 경로로 다시 시도
							String noTallyPath = mPageList.get(index).imagepath_pre.replace("&tally=N", "&tally=Y");
	
							String imgUrl3 = MyApplication.checkHttpsConnection(noTallyPath);
							((AQuery) (((AQuery)aq.id(img)).progress(R.id.progressBar))).image(imgUrl3, false, true, 0, 0, new BitmapAjaxCallback() {
							    @Override
							    public void callback(String url, android.widget.ImageView iv, Bitmap bitmap1, AjaxStatus status) {
								boolean chk = false;
								if(status.getCode()==200){
									chk = mApp.imageColorCheck(bitmap1,url, bCheckColor);
								}
	
								if (bitmap1 != null && chk) {
								    setImageOnView(bitmap1, img, np.nTongpanMode);
								    img.setArticleRegion();
								    img.mImageStatus = 1;
								    img.mBitmap = bitmap1;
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
		    }
		} else { 	// 누락 지면 처리
		    img.setImageBitmap(bmpNoo);
		    img.invalidate();
		    img.mImageStatus = 2;
		}
	}
	
	/**
	 * chopanMode uses the page's nTongpanMode values: 1 left half, 2 right half, anything else the
	 * whole image. The zoom is reset and the adapter notified, which rebuilds the page views.
	 */
	private void setImageOnView(Bitmap bitmap, TouchImageView targetView, int chopanMode) {
	    if (chopanMode == 1) {
		Bitmap scrap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() / 2, bitmap.getHeight());
		targetView.setImageBitmap(scrap);
	    } else if (chopanMode == 2) {
		Bitmap scrap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2, 0, bitmap.getWidth() / 2, bitmap.getHeight());
		targetView.setImageBitmap(scrap);
	    } else {
		targetView.setImageBitmap(bitmap);
	    }
	
	    targetView.resetZoom();
	    targetView.invalidate();
	    if (mPagerAdapter != null)
		mPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Opens the article at articleIdx on page mCurPage, so the caller must set mCurPage first, as
	 * the tap handler does. An out-of-range index, a null article or an empty serial only hides
	 * the progress circle.
	 */
	public void OpenArticleList(int articleIdx) {
		
	    jsonPaperArray.toString();
	    NewsPage page = mPageList.get(mCurPage);
	
	    if (page == null) {
		mLayoutProgressCircular.setVisibility(View.GONE);
		return;
	    }
	
	    if (page.articleList.size() > articleIdx && articleIdx >= 0) {
		Article article = page.articleList.get(articleIdx);
		if (article == null) {
		    mLayoutProgressCircular.setVisibility(View.GONE);
		    return;
		}
	
		if (article.serial.isEmpty()) {
		    mLayoutProgressCircular.setVisibility(View.GONE);
		    return;
		}
	    	// The article screen reads the page list through mApp.mCurPaperPageList, so it is
	    	// published before the launch.
	    	mApp.mCurPaperPageList = mPageList;
		    String serial = article.serial;
			//기사보기
			Intent intent;
			intent = new Intent(PaperFirstPageCollectActivity.this, ArticleFirstImageSwipeActivity.class);
			Bundle extras = new Bundle();
			extras.putString("SelectedArticleSerial", serial);
			intent.putExtras(extras);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);		            
		    startActivityForResult(intent, REQUEST_CODE_1);
	    }else{
	    	mLayoutProgressCircular.setVisibility(View.GONE);
	    }
	
	}

	public void showMsg(String msg) {
	    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Deletes every top-level file in the app cache directory, then clears AQuery's file cache
	 * asynchronously and its bitmap memory cache.
	 */
	private void DeleteFileCache(){
		File cacheDir = this.getCacheDir();
		File dir = new File(cacheDir.getPath());
		File [] lists = (dir).listFiles();
	
		for(File temp : lists){
			if(temp!=null)
				temp.delete();
		}
		AQUtility.cleanCacheAsync(this);
		BitmapAjaxCallback.clearCache();
		
	}
}
