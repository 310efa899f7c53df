/*
 * Shows the results of one keyword search on a tablet as two list-and-pager pairs, one for paper
 * articles drawn as page images and one for online articles shown as text, with buttons to switch
 * between them. onCreate looks up the SearchData whose key came in the intent extras, sorts the
 * paper articles by the user's stored media order, and wires the list adapters, pagers and the
 * scrap, share and text buttons. A query submitted in the action-bar SearchView starts a new
 * SearchData fetch and polls it every 10 ms until both halves report finished. refreshAllList then
 * rebinds every adapter to the new data. The current search data, the two current indices and
 * mRefreshing are shared by all listeners, callbacks and pager adapters; while mRefreshing is true
 * every touch is dropped.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;

import java.io.IOException;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class SearchListTabletActivity extends Activity {

	/**
	 * Static so that the nested static PlaceholderFragment can read mCheckOnlineMediaList and
	 * mCheckOn; assigned in onCreate.
	 */
	static MyApplication mApp;
	
	/**
	 * 0 while the paper list is shown, 1 while the online list is shown, as set by listModeChange.
	 */
	int mListMode = 0;
	
	Button mPaperListButton = null;
	Button mOnlineListButton = null;
	Button mAirListButton = null;
	ListView mPaperListView = null;
	ListView mOnlineListView = null;
	/**
	 * -1 means no paper article is selected. Besides tracking the selection, instantiateItem
	 * compares it with the page position to choose the prefetch direction.
	 */
	int mCurPaperArticleIndex = -1;
	/**
	 * -1 until the online list is first shown or refreshed; listModeChange uses -1 to run the
	 * first-time selection of the online list.
	 */
	int mCurOnlineArticleIndex = -1;
	LinearLayout mLayoutPaperArticleView = null;
	LinearLayout mLayoutOnlineArticleView = null;
	ExtendedViewPager mPaperArticlePager = null;
	ArticleTouchImageAdapter mPaperPagerAdapter = null;
	ViewPager mOnlineArticlePager = null;	
	SectionsPagerAdapter mOnlinePagerAdapter = null;
	/**
	 * Key taken from the intent extra "SearchDataKey", matched against mKeyID of the entries in
	 * mApp.mSearchDataList.
	 */
	String mCurSearchDataKey = "";
	/**
	 * Both list adapters and both pager adapters read their lists from this object, so replacing
	 * it (as getSearchDataWaitHandler does) must be followed by refreshAllList.
	 */
	SearchData mCurSearchData = null;
	
	AQuery aq = null;
	
	ProgressBar mProgressHori = null;
	ProgressBar mProgressCircle = null;
	/**
	 * While true, dispatchTouchEvent drops every touch, so the user cannot act during a share, a
	 * ScrapArticle request or a running search.
	 */
	boolean mRefreshing = false;
	
	public MenuItem mSearchItem = null;
	
    public String mSearchKeyword = "";
    /**
     * Set when the SearchView expands and cleared when it closes; resetScreen and onBackPressed
     * collapse the view when it is set.
     */
    public boolean bSearchViewExpand = false;	
	private SearchHistory db;
	/**
	 * History queries that match the current prefix, newest first; rebuilt in place by each
	 * loadHistory call and handed to the suggestions adapter.
	 */
	private List<String> items = null;
	private Menu mMenu;
	/**
	 * The search started by search(); getSearchDataWaitHandler polls its finish flags.
	 */
	private SearchData mSD = null;
	
	ImageButton mScrapButton = null;
	ImageButton mTextViewButton = null;
	ImageButton mShareButton = null;
	ImageButton mShareOnlineButton = null;
	ImageButton mScrapOnlineButton = null;
	/**
	 * True while the paper article's text overlay is visible; volume keys then zoom that WebView
	 * and Back closes it.
	 */
	boolean mTextShowMode = false;
	RelativeLayout mContentsBack = null;
	WebView mContentsWV = null;
	
	/**
	 * Media codes in the user's preferred order, built once in onCreate from the "MediaOrder"
	 * preference; read by articleComparator.
	 */
	ArrayList<String> arSortedCodeList = null;
	
	/**
	 * Orders paper articles by the user's media order. Characters 8 to 11 of the serial are looked
	 * up in arSortedCodeList, so every serial must have at least 12 characters or substring
	 * throws. Codes missing from the list sort after listed ones and compare as equal among
	 * themselves. Collections.sort is stable, so such articles keep their relative order.
	 */
	private final Comparator<Article> articleComparator = new Comparator<Article>() { 
        // Example: with arSortedCodeList = [K1, K2], an article coded K2 gets index 1 and one with
        // an unlisted code gets index 2 (the list size), so the K2 article sorts first.
        public int compare(Article a, Article b){
            int nResult = 0;
            
            String code_a = a.serial.substring(8,12);
            String code_b = b.serial.substring(8,12);
    		if(code_a==null || code_b==null) {
    			return nResult;
            }
    		else if(code_a.isEmpty() || code_b.isEmpty())
    			return nResult;

    		int idx_a = arSortedCodeList.indexOf(code_a);
    		int idx_b = arSortedCodeList.indexOf(code_b);
    		// An unlisted code takes the index one past the last listed code, which places it
    		// after every listed code.
    		if(idx_a<0)
    			idx_a = arSortedCodeList.size();
    		if(idx_b<0)
    			idx_b = arSortedCodeList.size();
    		if(idx_a>idx_b)
    			nResult = 1;
    		else if(idx_a<idx_b)
    			nResult = -1;
    		
    		return nResult;
        }
    }; 
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list_tablet);
		
		// The same application object is recorded as the current main context here and again in
		// onActivityResult, so it points at this activity after it regains focus.
		mApp = (MyApplication)this.getApplication();
		
		mApp.mMainContext = this;
		
		aq = new AQuery(this);
		db = new SearchHistory(this);
		
		Bundle extras = getIntent().getExtras();
		// Without extras there is no search key; the return keeps the rest of onCreate from
		// touching views and data after finish.
		if(extras==null) {
			finish();
			return;
		}
		mCurSearchDataKey = extras.getString("SearchDataKey");
		
		arSortedCodeList = new ArrayList<String>();
        // MediaOrder holds media names joined by "_". For "A_B" the split gives ["A","B"], and
        // each name is mapped to a code through mNameCodeMap. Names with no code are skipped, as
        // is the single empty piece that split yields for an empty preference.
        SharedPreferences pref = getSharedPreferences("setting", Activity.MODE_PRIVATE);
        String names = pref.getString("MediaOrder", "");
        String temp[] = names.split("_");
        if(mApp.mNameCodeMap!=null) {
	        for(String item : temp) {
	        	if(item.isEmpty())
	        		continue;
	    		String code = mApp.mNameCodeMap.get(item);
	    		if(code!=null) arSortedCodeList.add(code);
	        }
        }
		
		mProgressHori = (ProgressBar)findViewById(R.id.progressBarHori);
		mProgressCircle = (ProgressBar)findViewById(R.id.progressBarCircle);

		mPaperListView = (ListView)findViewById(R.id.listViewPaperArticle);
		mOnlineListView = (ListView)findViewById(R.id.listViewOnlineArticle);
		
		mContentsBack = (RelativeLayout)findViewById(R.id.layoutContentsBack);
		mContentsWV = (WebView)findViewById(R.id.webViewArticleContents);
		
		mPaperListButton = (Button)findViewById(R.id.buttonPaperSearchList);
		mPaperListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listModeChange(0);
			}
		});
  
		mOnlineListButton = (Button)findViewById(R.id.buttonOnlineSearchList);
		mOnlineListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listModeChange(1);
			}
		});
		// With online search disabled the online list button is removed from the layout, so the
		// user cannot switch to mode 1 from here.
		if(!mApp.EnableOnline)
			mOnlineListButton.setVisibility(View.GONE);
  
		mAirListButton = (Button)findViewById(R.id.buttonAirSearchList);
	    mAirListButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is not cancelable, so it closes only through one of its two buttons;
				// the positive one hands off to openClippingOn and the negative one does nothing.
				new AlertDialog.Builder(SearchListTabletActivity.this)
				.setTitle("스크랩마스터 알림")
				.setMessage("※ 방송저작권 관련 문제로 인해 현재 별도 앱으로 서비스 중입니다.\n현재 서비스중인 ClippingOn을 실행(설치)하시려면 '예'를 눌러주세요.")
				.setCancelable(false)
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openClippingOn();
					}
				})
				.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.show();
			}
		});
	    
	    mLayoutPaperArticleView = (LinearLayout)findViewById(R.id.layoutPaperArticleView);
	    mLayoutOnlineArticleView = (LinearLayout)findViewById(R.id.layoutOnlineArticleView);
	    
	    mPaperArticlePager = (ExtendedViewPager)findViewById(R.id.pagerPaperArticle);
	    mOnlineArticlePager = (ViewPager)findViewById(R.id.pagerOnlineArticle);
	    
	    // Falls back to an empty SearchData when no entry matches the key, so later code always
	    // has non-null article lists to bind.
	    for(SearchData sd : mApp.mSearchDataList) {
	    	if(sd.mKeyID.equals(mCurSearchDataKey)) {
	    		mCurSearchData = sd;
	    		break;
	    	}
	    }
	    if(mCurSearchData==null)
	    	mCurSearchData = new SearchData(mApp);
	    
	    // Sorting before any adapter is bound keeps list rows and pager pages on the same indices.
	    Collections.sort(mCurSearchData.mPaperArticleList, articleComparator);

	    
	    
	    // Both list adapters wrap the very list objects of mCurSearchData, so later changes to
	    // those lists appear after notifyDataSetChanged. The online adapter is marked with mMode
	    // 1.
	    SearchArticleListViewTabletAdapter PaperListAdapter = new SearchArticleListViewTabletAdapter(this,R.layout.article_list_item_with_info, mCurSearchData.mPaperArticleList);
	    mPaperListView.setAdapter(PaperListAdapter);
	    
	    SearchArticleListViewTabletAdapter OnlineListAdapter = new SearchArticleListViewTabletAdapter(this,R.layout.article_list_item_with_info, mCurSearchData.mOnlineArticleList);
	    OnlineListAdapter.mMode = 1;
	    mOnlineListView.setAdapter(OnlineListAdapter);
	    
	    mPaperPagerAdapter = new ArticleTouchImageAdapter();
	    mPaperArticlePager.setAdapter(mPaperPagerAdapter);
	    mPaperArticlePager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int arg0) {
				// Paging keeps the list in step: it scrolls to the new page, marks it selected,
				// refreshes the scrap icon (which also redraws the list) and closes the search
				// view and the text overlay.
				mCurPaperArticleIndex = arg0;
				mPaperListView.smoothScrollToPosition(mCurPaperArticleIndex);
		    	((SearchArticleListViewTabletAdapter)mPaperListView.getAdapter()).mSelectedIndex = mCurPaperArticleIndex;	    			
				
				Article art = mCurSearchData.mPaperArticleList.get(mCurPaperArticleIndex);
				checkArticleScrap(art);
				resetScreen();
			}
		});

	    // Fragments come from the activity's platform FragmentManager; getItemId offsets in this
	    // adapter decide whether an existing fragment is reused.
	    mOnlinePagerAdapter = new SectionsPagerAdapter(getFragmentManager());
	    mOnlineArticlePager.setAdapter(mOnlinePagerAdapter);
	    mOnlineArticlePager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int arg0) {
				// Unlike the paper listener, this one redraws the list itself, since there is no
				// scrap-icon refresh on the online side to do it.
				mCurOnlineArticleIndex = arg0;
				mOnlineListView.smoothScrollToPosition(mCurOnlineArticleIndex);
		    	((SearchArticleListViewTabletAdapter)mOnlineListView.getAdapter()).mSelectedIndex = mCurOnlineArticleIndex;
		    	((SearchArticleListViewTabletAdapter)mOnlineListView.getAdapter()).notifyDataSetChanged();
		    	resetScreen();
			}
		});
	    
	    // Starts in paper mode. mCurOnlineArticleIndex is still -1 here, so the first switch to
	    // online mode selects its first article.
	    listModeChange(0);
	    
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setHomeButtonEnabled(true);
	    
	    mScrapButton = (ImageButton)findViewById(R.id.buttonScrap);
	    mTextViewButton = (ImageButton)findViewById(R.id.buttonTextView);
	    mShareButton = (ImageButton)findViewById(R.id.buttonShare);
	    mShareOnlineButton = (ImageButton)findViewById(R.id.buttonShareOnline);
	    mScrapOnlineButton = (ImageButton)findViewById(R.id.buttonScrapOnline);
	    
	    if(!mApp.mEnableScrap)
	    	mScrapButton.setVisibility(View.GONE);
	    
		// Checked once, for the online pager's current item at creation (item 0). The online scrap
		// button is hidden when that article's media code is not in mCheckOnlineMediaList and
		// mCheckOn is non-zero.
		int index = mOnlineArticlePager.getCurrentItem();
		if(mCurSearchData.mOnlineArticleList.size()>0) {
			Article article = mCurSearchData.mOnlineArticleList.get(index);
			if(!mApp.mCheckOnlineMediaList.contains(article.online_mediacode) && mApp.mCheckOn!=0) 
				mScrapOnlineButton.setVisibility(View.GONE);
			else
				mScrapOnlineButton.setVisibility(View.VISIBLE);
		}
	    
	    // Acts on the page shown in the pager, not the list selection. ScrapArticle5 is used when
	    // mScrapBookEnable is set and ScrapArticle otherwise; each one scraps or unscraps
	    // depending on art.scrapped.
	    mScrapButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	if(mCurSearchData.mPaperArticleList.size()==0)
		    		return;
		    	int index = mPaperArticlePager.getCurrentItem();
		    	Article art = mCurSearchData.mPaperArticleList.get(index);
		    	if(mApp.mScrapBookEnable)
		    		ScrapArticle5(art);
		    	else 
                    ScrapArticle(art);
			}
		});

	    // For online articles only the ScrapArticle5 path exists; with mScrapBookEnable off a
	    // click does nothing.
	    mScrapOnlineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	if(mCurSearchData.mOnlineArticleList.size()==0)
		    		return;
		    	int index = mOnlineArticlePager.getCurrentItem();
		    	Article art = mCurSearchData.mOnlineArticleList.get(index);
		    	if(mApp.mScrapBookEnable)
		    		ScrapArticle5(art);
			}
		});

	    mShareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	if(mCurSearchData.mPaperArticleList.size()==0)
		    		return;
		    	int index = mPaperArticlePager.getCurrentItem();
		    	Article art = mCurSearchData.mPaperArticleList.get(index);
		    	ShareArticle(art);
			}
		});
	    
	    mShareOnlineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	if(mCurSearchData.mOnlineArticleList.size()==0)
		    		return;
		    	int index = mOnlineArticlePager.getCurrentItem();
		    	Article art = mCurSearchData.mOnlineArticleList.get(index);
		    	ShareArticle(art);
			}
		});

	    // Shows the paper article's HTML contents in the overlay WebView. An article with empty or
	    // null contents, or one with the fixed title checked here, gets the same toast instead.
	    mTextViewButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
		    	if(mCurSearchData.mPaperArticleList.size()==0)
		    		return;
		    	int index = mPaperArticlePager.getCurrentItem();
		    	Article art = mCurSearchData.mPaperArticleList.get(index);
		    	if(art.contents!=null && !art.contents.isEmpty()) {
		    		if(art.title.equals("지면광고")) {
                		Toast.makeText(SearchListTabletActivity.this, "이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", Toast.LENGTH_SHORT).show();
		    		}
		    		else {
		    			mTextShowMode = true;
		    			mContentsBack.setVisibility(View.VISIBLE);
		    			mContentsWV.setVisibility(View.VISIBLE);
		    			// With a null base URL the WebView renders the string as UTF-8 HTML.
		    			mContentsWV.loadDataWithBaseURL(null, art.contents, "text/html", "UTF-8", null);
		    		}
		    	}
		    	else
            		Toast.makeText(SearchListTabletActivity.this, "이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", Toast.LENGTH_SHORT).show();
			}
		});
	    
	    // Closing hides the overlay but leaves its WebView content and text zoom as they are.
	    Button btnCloseWeb = (Button)findViewById(R.id.buttonCloseWeb);
	    btnCloseWeb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
    			mTextShowMode = false;
    			mContentsBack.setVisibility(View.INVISIBLE);
    			mContentsWV.setVisibility(View.INVISIBLE);
			}
		});
	    
	    // A touch on the dim background closes the overlay; returning false leaves the touch
	    // unconsumed.
	    mContentsBack.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
    			mTextShowMode = false;
    			mContentsBack.setVisibility(View.INVISIBLE);
    			mContentsWV.setVisibility(View.INVISIBLE);
				return false;
			}
		});
	    
	    // The first paper article is selected by setting the fields directly instead of through
	    // the page-change listener; the pager refresh and setCurrentItem(0) then show page 0.
	    if(mCurSearchData.mPaperArticleList.size()>0) {
	    	mCurPaperArticleIndex = 0;
	    	mPaperListView.smoothScrollToPosition(mCurPaperArticleIndex);
	    	((SearchArticleListViewTabletAdapter)mPaperListView.getAdapter()).mSelectedIndex = mCurPaperArticleIndex;
	    	checkArticleScrap(mCurSearchData.mPaperArticleList.get(mCurPaperArticleIndex));
	    	mPaperPagerAdapter.notifyDataSetChanged();
	    	mPaperArticlePager.setCurrentItem(0);
	    }
	}
	
	/**
	 * Blocks touches and shows the spinner around mApp.shareArticle; the spinner is cleared 300 ms
	 * later by waithandler, or at once if the share throws IOException. A null article does
	 * nothing.
	 */
	public void ShareArticle(Article art) {
		if(art==null) 
			return;

		try {
			mRefreshing = true;
			mProgressCircle.setVisibility(View.VISIBLE);

			mApp.shareArticle(this, aq, art);

			Handler handle = new Handler();
			handle.postDelayed(new waithandler(), 300);			
		} catch (IOException e) {
			e.printStackTrace();
			mRefreshing = false;
			mProgressCircle.setVisibility(View.GONE);
		}			
	}
	
	/**
	 * Posted through a Handler created on the UI thread, so it runs there and may touch the
	 * spinner view.
	 */
	class waithandler implements Runnable {
		@Override
		public void run() {
			mRefreshing = false;
			mProgressCircle.setVisibility(View.GONE);
		}
	}		
	
	/**
	 * Toggles the scrap state of a paper article through two endpoints. An unscrapped article is
	 * posted to the edit endpoint with folder, group, user, serial and device data; the reply must
	 * carry a non-empty "id" and "articleSerial". A scrapped article is posted to the delete
	 * endpoint with its scrapID. mRefreshing is set before the request and cleared at the end of
	 * each callback, whatever the status code.
	 */
	public void ScrapArticle(final Article art) {
		mRefreshing = true;
		
		if (art.scrapped==false) {
	        Map<String,Object> scrapparams = new HashMap<String, Object>();
	        scrapparams.put("folder_id", mApp.mFolderID);
	        scrapparams.put("group_id", mApp.mGroupID);
	        scrapparams.put("userid", MyApplication.mID);
	        scrapparams.put("article_serial", art.serial);
	        scrapparams.put("version", Build.VERSION.SDK_INT);
	        scrapparams.put("device", Build.MODEL);
	        scrapparams.put("os", "android");
	        
	        String url = MyApplication.getServerAddr() + "scrap_edit_sm3m.php";

	        aq.ajax(url, scrapparams, JSONObject.class, new AjaxCallback<JSONObject>() {
	        	@Override
	        	public void callback(String url, JSONObject json, AjaxStatus status) {
	        		if(status.getCode()==200) {
			            try
			            {
			            	if(json!=null)
			            	{
				            	String ScrapID = json.getString("id");
				                String ArticleSerial = json.getString("articleSerial");
				                // An empty id or serial in the reply leaves both the article and
				                // the app's scrap list unchanged.
				                if(ScrapID.isEmpty() || ArticleSerial.isEmpty())
				                {
	
				                }
				                else
				                {
				                	// A separate Article goes into the app's scrap list, holding
				                	// the serial, title, new scrap id and an image path built from
				                	// the serial and user id.
				                	Article scrapedArt = new Article();
				                	scrapedArt.serial = art.serial;
				                	scrapedArt.scrapID = ScrapID;
				                	scrapedArt.title = art.title;
									scrapedArt.scrapped = true;
				                	scrapedArt.imgServerPath =  "https://search-api.example/nsearch/paperDown?filepath=" + art.serial + "&userid=" + MyApplication.mID + "&au=1";

				                	mApp.addScrapArticle(scrapedArt);
				                	
					                art.scrapped = true;
					                art.scrapID = ScrapID;
					                // The inner art shadows the parameter: the icon is refreshed
					                // for whatever page the pager shows when the reply arrives,
					                // which may differ from the article that was scrapped.
					                int index = mPaperArticlePager.getCurrentItem();
					            	Article art = mCurSearchData.mPaperArticleList.get(index);
					            	checkArticleScrap(art);
				                }
			            	}
			            	mRefreshing = false;
			            }
			            catch(JSONException e)
			            {
			                // error making json
			                e.printStackTrace();
			                mRefreshing = false;
			            }
	        		}	  
	        		mRefreshing = false;
	            }
	        });
		} else {
	        Map<String,Object> scrapparams = new HashMap<String, Object>();
	        scrapparams.put("folder_id", mApp.mFolderID);
	        scrapparams.put("id", art.scrapID);

	        String url = MyApplication.getServerAddr() + "scrap_delete.php";

	        aq.ajax(url, scrapparams, JSONObject.class, new AjaxCallback<JSONObject>() {
	        	@Override
	        	public void callback(String url, JSONObject json, AjaxStatus status) {
	        		if(status.getCode()==200) {
			            try
			            {
			            	if(json!=null) {
			            		// The value of "status" is read but not checked; a missing or
			            		// non-boolean entry throws JSONException, which skips the local
			            		// removal.
			            		json.getBoolean("status");
			            		mApp.delScrapArticle(art.serial);
				                art.scrapped = false;
				                art.scrapID = "";
				                
				                int index = mPaperArticlePager.getCurrentItem();
				            	Article art = mCurSearchData.mPaperArticleList.get(index);
				            	checkArticleScrap(art);
			            	}	
			            	mRefreshing = false;
			            }
			            catch(JSONException e)
			            {
			                // error making json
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
	 * Unlike ScrapArticle, both branches post the same parameters to the same endpoint, and only
	 * the handling of the reply differs. It returns without a request when the user id, group id
	 * or serial is empty, and it does not set mRefreshing, so touches stay enabled while it waits.
	 */
	public void ScrapArticle5(final Article art) {
		if(MyApplication.mID.isEmpty() || mApp.mGroupID.isEmpty() || art.serial.isEmpty())
			return;
		
		String url = MyApplication.getServerAddr() + "scrap_edit_sm5m.php";
		Map<String,Object> p = new HashMap<String, Object>();
		p.put("MemberID", MyApplication.mID);
		p.put("article_serial", art.serial);
		p.put("version", Build.VERSION.SDK_INT);
		p.put("device", Build.MODEL);
		p.put("os", "android");
		if(art.scrapped==false) {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
	        	@Override
	        	public void callback(String url, JSONObject json, AjaxStatus status) {
	        		if(status.getCode()==200) {
	        			if(json!=null) {
	    				    try {
			            		// A reply without "id" throws inside the try; the exception is
			            		// printed and the article stays unscrapped locally.
			            		String ScrapID = json.getString("id");
			            		
			                	Article scrapedArt = new Article();
			                	scrapedArt.serial = art.serial;
			                	scrapedArt.title = art.title;
			                	scrapedArt.scrapID = ScrapID;
			                	scrapedArt.scrapped = true;
			                	scrapedArt.imgServerPath =  "https://search-api.example/nsearch/paperDown?filepath=" + art.serial + "&userid=" + MyApplication.mID + "&au=1";
								mApp.addScrapArticle(scrapedArt);
			                	
			                	art.scrapped = true;
								// As in ScrapArticle, the icon refresh follows the paper pager's
								// current page, even when the article came from the online list.
								int index = mPaperArticlePager.getCurrentItem();
								Article art = mCurSearchData.mPaperArticleList.get(index);
								checkArticleScrap(art);

			    			} 
			    		    catch(Exception e) {
			    			    // error making json
			    			    e.printStackTrace();
			    		    }	        				
	        			}
	        		}	
	        	}
			};

			aq.ajax(url, p, JSONObject.class, cb);
			
		} else {
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>(){
	        	@Override
	        	public void callback(String url, JSONObject json, AjaxStatus status) {
	        		if(status.getCode()==200) {
	        			if(json!=null) {
	    				    try {
	    				    	// Any 200 reply with a non-null body removes the article from the
	    				    	// app's scrap list and clears its local scrap fields.
	    				    	mApp.delScrapArticle(art.serial);
								art.scrapped = false;
								art.scrapID = "";
								int index = mPaperArticlePager.getCurrentItem();
								Article art = mCurSearchData.mPaperArticleList.get(index);
								checkArticleScrap(art);

			    			} 
			    		    catch(Exception e) {
			    			    // error making json
			    			    e.printStackTrace();
			    		    }	        				

	        			}
	        		}	
	        	}
			};
			
			aq.ajax(url, p, JSONObject.class, cb);	   
		}
	}	
	
	/**
	 * Chooses the cleared or normal scrap icon from art.scrapped, then redraws the paper list so
	 * its rows reflect the change. Nothing happens while the paper list is empty.
	 */
	private void checkArticleScrap(Article art) {
		if(mCurSearchData.mPaperArticleList != null && mCurSearchData.mPaperArticleList.size()>0) {
			if(art.scrapped){
				mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
			} else {
				mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
			}
			
		    ((SearchArticleListViewTabletAdapter)mPaperListView.getAdapter()).notifyDataSetChanged();
		}
	}	
	
	/**
	 * The activated state goes to the button of the list being hidden, and visibility is switched
	 * for both the lists and the article layouts. Modes other than 0 and 1 change only mListMode.
	 */
	private void listModeChange(int mode) {
		mListMode = mode;
		
		if(mode==0) {
			mPaperListView.setVisibility(View.VISIBLE);
			mOnlineListView.setVisibility(View.GONE);
			mPaperListButton.setActivated(false);
			mOnlineListButton.setActivated(true);
			
			mLayoutPaperArticleView.setVisibility(View.VISIBLE);
			mLayoutOnlineArticleView.setVisibility(View.GONE);
		}
		else if(mode==1) {
			mOnlineListView.setVisibility(View.VISIBLE);
			mPaperListView.setVisibility(View.GONE);
			mOnlineListButton.setActivated(false);
			mPaperListButton.setActivated(true);

		    // The online side is initialised on its first display only: index 0 selected, list
		    // scrolled and redrawn, pager set to page 0.
		    if(mCurOnlineArticleIndex==-1 && mCurSearchData.mOnlineArticleList.size()>0) {
		    	mCurOnlineArticleIndex = 0;
		    	mOnlineListView.smoothScrollToPosition(0);
		    	((SearchArticleListViewTabletAdapter)mOnlineListView.getAdapter()).mSelectedIndex = mCurOnlineArticleIndex;
		    	((SearchArticleListViewTabletAdapter)mOnlineListView.getAdapter()).notifyDataSetChanged();
		    	mOnlineArticlePager.setCurrentItem(0);
		    }
			
			mLayoutOnlineArticleView.setVisibility(View.VISIBLE);
			mLayoutPaperArticleView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Checks for the other app by asking PackageManager for its package info;
	 * NameNotFoundException means it is not installed, and a store page for that package is opened
	 * through a market URI instead.
	 */
	public void openClippingOn() {
        boolean isInstalled = false;
        try
        {
            getPackageManager().getPackageInfo("com.rennemex.ClipPingOn", PackageManager.GET_META_DATA);
            isInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            isInstalled = false;
        }

        if(isInstalled)
        {
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.rennemex.ClipPingOn");
            startActivity(LaunchIntent);
        }
        else
        {
        	Uri uri = Uri.parse("market://details?id=com.rennemex.ClipPingOn");
            Intent i = new Intent("android.intent.action.VIEW", uri);
            startActivity(i);
        }
	}	
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode,resultCode,data);
        mApp.mMainContext = this;
    }	
	
	/**
	 * mMenu must be stored before loadHistory runs, because loadHistory reads the SearchView
	 * through it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.search_list_tablet, menu);
		mMenu = menu;
		
		mSearchItem = menu.findItem(R.id.action_search);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		final SearchView searchView = (SearchView) mSearchItem.getActionView();
		
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));			
		searchView.setIconifiedByDefault(true);
		
		searchView.setQueryHint("검색어 입력");
		
		loadHistory("");
		
		// Back or Menu on the SearchView rebuilds the options menu; returning false lets the key
		// continue to its normal handling.
		searchView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK || 
					keyCode == KeyEvent.KEYCODE_MENU) {
					invalidateOptionsMenu();
				}
				return false;
			}
		});

		searchView.setOnQueryTextListener(new OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Limits the query to 20 characters: a 21-character entry is replaced by its first
				// 20 without submitting, and the suggestions are reloaded for the text received.
				if(newText.length()>20) {
					searchView.setQuery(newText.substring(0, 20), false);
				}
				loadHistory(newText);
				return false;
			}
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// The raw query is kept in mSearchKeyword; search() trims and normalises its own
				// copy. Returning false leaves the SearchView's default submit handling in place.
				mSearchKeyword = query;
				search(mSearchKeyword);
				return false;
			}
		});
		
		searchView.setOnSearchClickListener(new OnClickListener() {
			//검색이 확장될 때 호출되는 리스너
			@Override
			public void onClick(View v) {
				loadHistory("");
				bSearchViewExpand = true;
			}
		});
		
		searchView.setOnCloseListener(new OnCloseListener() {
			//검색이 닫힐 때 호출되는 리스너
			@Override
			public boolean onClose() {
				bSearchViewExpand = false;
				return false;
			}
		});
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}	
	
	/**
	 * Filters all history entries to those starting with query, case-sensitive, so "" keeps them
	 * all. The order is reversed so the entries stored last come first, and the result becomes a
	 * two-column "_id"/"text" cursor for the suggestions adapter. It needs mMenu, so it may run
	 * only from onCreateOptionsMenu on.
	 */
	public void loadHistory(String query) {
		List<SearchHistoryInfo> items = db.getAllInfo();
		
		if(this.items == null)
			this.items = new ArrayList<String>();
		else
			this.items.clear();

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getQuery().startsWith(query, 0))
				this.items.add(items.get(i).getQuery());
		}

		Collections.reverse(this.items); // 역정렬
		// The history database is closed after each read; search() reopens it through its own
		// calls.
		db.close();
		
		String[] columns = new String[] {
				"_id",
				"text"
		};
		// One array is refilled for each row, with _id set to the row's position in the filtered
		// list.
		Object[] temp = new Object[]{0,"default"};
		
		MatrixCursor cursor = new MatrixCursor(columns);

		for (int i = 0; i < this.items.size(); i++) {
			temp[0] = i;
			temp[1] = this.items.get(i);
			cursor.addRow(temp);
		}

		SearchView search = (SearchView) mMenu.findItem(R.id.action_search).getActionView();
		search.setSuggestionsAdapter(new SearchHistoryAdapter(this, cursor, this.items, 2));
		search.getSuggestionsAdapter().notifyDataSetChanged();		
	}
	
    /**
     * Collapses the search view first, so it closes even when the trimmed query turns out empty
     * and nothing is searched.
     */
    public void search(String query)
    {
        if(mSearchItem!=null) {
            SearchView searchView = (SearchView)mSearchItem.getActionView();
            searchView.setQuery("", false);
            searchView.setIconified(true);
            mSearchItem.collapseActionView();
        }
		
		// The search date is today, or the day before when today is Sunday; start and end date are
		// both set to that one day in yyyyMMdd form.
		Calendar cal = Calendar.getInstance();
		if(cal.get(Calendar.DAY_OF_WEEK)==Calendar.SUNDAY)
			cal.add(Calendar.DAY_OF_MONTH, -1);
		Date oneDayAgo = cal.getTime();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		String yesterdate = fmt.format(oneDayAgo); 
		
		// 임시로 자름
		query = query.trim().replace("  ", " ").replace("  ", " ").replace("  ", " ").replace("  ", " ").replace("  ", " ");

		if (query.length() == 0)
			return;

		boolean check = false;
		List<SearchHistoryInfo> items = db.getAllInfo();
		// A query already in history, compared case-insensitively, goes through addInfoSame
		// instead of being added again.
		for (SearchHistoryInfo it : items) {
			if (it.getQuery().equalsIgnoreCase(query)) {
				check = true;
				// 이미 질의한 데이터에 대해서 날짜만 현재 날짜로 바꿔준다.
				db.addInfoSame(new SearchHistoryInfo(query));
				break;
			}
		}
		if (check == false) {
			db.addInfo(new SearchHistoryInfo(query));
		}
		
		db.close();
		
		mProgressCircle.setVisibility(View.VISIBLE);
		mRefreshing = true;
		
		// A new search over the app's sorted media codes for a single day, with keywords combined
		// by AND and no excluded words. It is added to mApp.mSearchDataList before fetching, so
		// its key can later be found there.
		SearchData sd = new SearchData(mApp);
		sd.mMediaCodeList = mApp.mSortedCodeList;
		sd.mKeywords = query;
		sd.mExKeywords = "";
		sd.mStartDate = yesterdate;
		sd.mEndDate = yesterdate;
		sd.mIsOR = false;
		sd.mIsReporter = false;
		mApp.mSearchDataList.add(sd);
		mSD = sd;
		sd.getSearchArticleList();
		
		Handler handle = new Handler();
		handle.postDelayed(new getSearchDataWaitHandler(), 10);
    }
    
    /**
     * Reposts itself every 10 ms while either finish flag of mSD is false. Once both are true it
     * makes mSD the current search and calls refreshAllList; only then are mRefreshing and the
     * spinner cleared.
     */
    class getSearchDataWaitHandler implements Runnable {
		@Override
        public void run() {
			if(mSD==null) {
				mRefreshing = false;
				mProgressCircle.setVisibility(View.GONE);
				return;
			}
			if(mSD.mIsPaperFinish && mSD.mIsOnlineFinish) {
				mCurSearchDataKey = mSD.mKeyID;
				mCurSearchData = mSD;
				refreshAllList();
				
				mRefreshing = false;
				mProgressCircle.setVisibility(View.GONE);
				return;
			}
			else {
				Handler handle = new Handler();
				handle.postDelayed(new getSearchDataWaitHandler(), 10);
			}
		}
	}
	
	
	/**
	 * Rebinds every view to the current search data: paper mode is shown, the paper list is
	 * re-sorted, both list adapters get the new lists, and each side selects its first article or
	 * -1 when empty.
	 */
	public void refreshAllList() {
		listModeChange(0);
		
		Collections.sort(mCurSearchData.mPaperArticleList, articleComparator);
		
	    ((SearchArticleListViewTabletAdapter)mPaperListView.getAdapter()).changelist(mCurSearchData.mPaperArticleList);
	    ((SearchArticleListViewTabletAdapter)mOnlineListView.getAdapter()).changelist(mCurSearchData.mOnlineArticleList);
	    // Raising mBaseId by 2^32 gives every online page a new item id, so FragmentPagerAdapter
	    // builds fresh fragments instead of reusing ones tied to the old articles. Position 3 goes
	    // from id 3 to 4294967299.
	    mOnlinePagerAdapter.mBaseId += 1L << 32;
	    
	    if(mCurSearchData.mPaperArticleList.size()>0) {
	    	mCurPaperArticleIndex = 0;
	    	mPaperListView.smoothScrollToPosition(mCurPaperArticleIndex);
	    	((SearchArticleListViewTabletAdapter)mPaperListView.getAdapter()).mSelectedIndex = mCurPaperArticleIndex;
	    	((SearchArticleListViewTabletAdapter)mPaperListView.getAdapter()).notifyDataSetChanged();
	    	mPaperPagerAdapter.notifyDataSetChanged();
	    	mPaperArticlePager.setCurrentItem(0);
	    }
	    else {
	    	mCurPaperArticleIndex = -1;
	    	((SearchArticleListViewTabletAdapter)mPaperListView.getAdapter()).notifyDataSetChanged();
	    	mPaperPagerAdapter.notifyDataSetChanged();
	    }
    	
	    if(mCurSearchData.mOnlineArticleList.size()>0) {
	    	mCurOnlineArticleIndex = 0;
	    	mOnlineListView.smoothScrollToPosition(mCurOnlineArticleIndex);
	    	((SearchArticleListViewTabletAdapter)mOnlineListView.getAdapter()).mSelectedIndex = mCurOnlineArticleIndex;
	    	((SearchArticleListViewTabletAdapter)mOnlineListView.getAdapter()).notifyDataSetChanged();
	    	mOnlinePagerAdapter.notifyDataSetChanged();
	    	mOnlineArticlePager.setCurrentItem(0);
	    }
	    else {
	    	mCurOnlineArticleIndex = -1;
	    	((SearchArticleListViewTabletAdapter)mOnlineListView.getAdapter()).notifyDataSetChanged();
	    	mOnlinePagerAdapter.notifyDataSetChanged();
	    }
	    
	}
	
	/**
	 * Returning false drops the touch for the whole window while a share, a scrap or a search is
	 * running.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mRefreshing)
			return false;
		
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Volume keys change text zoom in 20-point steps, in the text overlay when it is shown and
	 * otherwise in the visible online fragment. The limit is checked before each step: 200 still
	 * rises to 220 and then stops, and 40 falls to 20 and then stops. Returning true consumes the
	 * key, so the device volume is left unchanged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int onlineIndex = mOnlineArticlePager.getCurrentItem();
		
		if(mTextShowMode) {
		    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
		    	WebSettings settings = mContentsWV.getSettings();
		    	if(settings.getTextZoom()>200) return true;
		    	settings.setTextZoom(settings.getTextZoom() + 20);
		    	return true;
		    }
		    else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
		    	WebSettings settings = mContentsWV.getSettings();
		    	if(settings.getTextZoom()<25) return true;
		    	settings.setTextZoom(settings.getTextZoom() - 20);
		    	return true;
		    }
		} else {
			if(mLayoutOnlineArticleView.getVisibility()==View.VISIBLE) {
				// The fragment registered for the current online page; null when it has not been
				// instantiated, in which case the keys fall through to the default handling.
				PlaceholderFragment f = (PlaceholderFragment)mOnlinePagerAdapter.getRegisteredFragment(onlineIndex);
				if(f != null) {
			    	WebSettings settings = f.mContentsWV.getSettings();
				    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				    	if(settings.getTextZoom()>200) return true;
				    	settings.setTextZoom(settings.getTextZoom() + 20);
				    	return true;
				    }
				    else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				    	if(settings.getTextZoom()<25) return true;
				    	settings.setTextZoom(settings.getTextZoom() - 20);
				    	return true;
				    }
				}
			}
		}
			
	    return super.onKeyDown(keyCode, event);
	}	
	
	/**
	 * Collapses an expanded SearchView and closes the text overlay; called on each page change and
	 * by changeCurrentArticle.
	 */
	private void resetScreen() {
		if (bSearchViewExpand) {
			SearchView searchView = (SearchView) mSearchItem.getActionView();
			searchView.setQuery("", false);
			searchView.setIconified(true);
			bSearchViewExpand = false;
		}
		if(mTextShowMode) {
			mTextShowMode = false;
			mContentsBack.setVisibility(View.INVISIBLE);
			mContentsWV.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Back closes the expanded SearchView first, then the text overlay, and only then leaves the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (bSearchViewExpand) {
			SearchView searchView = (SearchView) mSearchItem.getActionView();
			searchView.setQuery("", false);
			searchView.setIconified(true);
			bSearchViewExpand = false;
		} else if(mTextShowMode) {
			mTextShowMode = false;
			mContentsBack.setVisibility(View.INVISIBLE);
			mContentsWV.setVisibility(View.INVISIBLE);
		} else {
			super.onBackPressed();
		}
	}	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Menu key releases are consumed so they do not reach the default handling.
		if( event.getAction() == KeyEvent.ACTION_UP )
	    {
	        if( keyCode == KeyEvent.KEYCODE_MENU )
	        	return true;
	    }
	    return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Type 0 shows the paper article with the given serial and type 1 the online one; an unknown
	 * serial selects index 0. Only the article layouts are switched; the lists, list buttons and
	 * mListMode stay as they are.
	 */
	public void changeCurrentArticle(int type, String serial) {
		resetScreen();
		
		if(type==0) {
			int idx = 0;
			for(int i=0; i<mCurSearchData.mPaperArticleList.size(); i++) {
				Article art = mCurSearchData.mPaperArticleList.get(i);
				if(art.serial.equals(serial)) {
					idx = i;
					break;
				}
			}
			mCurPaperArticleIndex = idx;
			mPaperArticlePager.setCurrentItem(idx, true);
			
			mLayoutPaperArticleView.setVisibility(View.VISIBLE);
			mLayoutOnlineArticleView.setVisibility(View.GONE);
		}
		else if(type==1) {
			int idx = 0;
			for(int i=0; i<mCurSearchData.mOnlineArticleList.size(); i++) {
				Article art = mCurSearchData.mOnlineArticleList.get(i);
				if(art.serial.equals(serial)) {
					idx = i;
					break;
				}					
			}
			mCurOnlineArticleIndex = idx;
			mOnlineArticlePager.setCurrentItem(idx, true);
			
			mLayoutOnlineArticleView.setVisibility(View.VISIBLE);
			mLayoutPaperArticleView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds one TouchImageView per paper article from mCurSearchData. Since getItemPosition
	 * returns POSITION_NONE, each notifyDataSetChanged rebuilds every page; marker replies and
	 * onResume rely on this to redraw.
	 */
	public class ArticleTouchImageAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			return mCurSearchData.mPaperArticleList.size();
		}
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// Clicks are disabled on the page image, and the view is tagged "ArticleIV_" plus its
			// position.
			final TouchImageView img = new TouchImageView(container.getContext());
			img.mEnableClick = false;
			img.mArticle = mCurSearchData.mPaperArticleList.get(position);
			
			container.addView(img, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			img.setTag("ArticleIV_"+position);
			
			// A cached bitmap is shown at once; otherwise loadArticleImageToTouchImageView fetches
			// it from the server.
			Bitmap imgFromCache = new AQuery(img).getCachedImage(img.mArticle.imgServerPath);
			if(imgFromCache!=null) {
				// Oversized images are scaled by the smaller of the two ratios to keep their
				// aspect. With a 1000x1500 maximum, a 2000x2000 bitmap gets min(0.5, 0.75) = 0.5
				// and becomes 1000x1000; imgratio is set to 0.5 and the cached original is
				// recycled.
				if(imgFromCache.getWidth()>mApp.mMaxImageWidth || imgFromCache.getHeight()>mApp.mMaxImageHeight)
				{
					float ratio = Math.min(
					        (float) mApp.mMaxImageWidth/ imgFromCache.getWidth(),
					        (float) mApp.mMaxImageHeight / imgFromCache.getHeight());
					int width = (int) (ratio * imgFromCache.getWidth());
					int height = (int) (ratio * imgFromCache.getHeight());
					Bitmap resizedBitmap = Bitmap.createScaledBitmap(imgFromCache, width, height, true);
					img.setImageBitmap(resizedBitmap);
					img.imgratio = ratio;
					imgFromCache.recycle();
				}
				else
				{
					img.setImageBitmap(imgFromCache);
				}
				// Paths containing "rate=70" set imgratio to 0.7 whether or not the bitmap was
				// scaled.
				if(img.mArticle.imgServerPath.indexOf("rate=70") > -1) {
					if(img.imgratio!=0.7f)
						img.imgratio = 0.7f;
				}				
				// image loaded
				img.mImageStatus = 1;
				mProgressCircle.setVisibility(View.GONE);
				
				if (img.mArticle != null) {
					// Marker data is requested only once per article: when it has no marker
					// rectangles and isGetMarkerData is false. On a 200 reply the markers are
					// parsed and drawn, and all pages are rebuilt.
					if (img.mArticle.searchMarkerRectList.size() == 0 && img.mArticle.isGetMarkerData==false) {
						final Article ar = img.mArticle;
						final AQuery a = new AQuery(img);

						Map<String, Object> p = new HashMap<String, Object>();
						p.put("serial", img.mArticle.serial);

						String c = "http://marker.example/scrapmaster/cp_search_term_highlighter_json.php";

						a.ajax(c, p, String.class, new AjaxCallback<String>() {
							@Override
							public void callback(String url, String jsonString, AjaxStatus status) {
								if (status.getCode() == 200) {
									ar.markerString = jsonString;
									ar.makeMarkerPath();
									if(ar.searchMarkerRectList.size()>0) {
										if(img!=null)
											img.drawMarker();
									}
									
									mPaperPagerAdapter.notifyDataSetChanged();								
								}
							}
						});

					} 
					else {
						img.drawMarker();
					}
				}				
				
			}
			else {
				// 이미지를 캐시에서 불러오지 못했으면 서버로 부터 받아옴.
				loadArticleImageToTouchImageView(img, position);
			}
			
			// Prefetches the next two images in the direction of travel. With current index 3 and
			// position 4, items 5 and 6 are cached if they exist; with position 2, items 1 and 0.
			// When position equals the current index nothing is prefetched.
			String beforenextImagePath = null;
			String afterimagePath = null;
		    if(mCurPaperArticleIndex>position && position>0) {
		    	beforenextImagePath = mCurSearchData.mPaperArticleList.get(position-1).imgServerPath;
		    	if(position-2>=0)
		    		afterimagePath = mCurSearchData.mPaperArticleList.get(position-2).imgServerPath;
		    }
		    else if(mCurPaperArticleIndex<position) {
		    	if(position+1<mCurSearchData.mPaperArticleList.size()) {
			    	beforenextImagePath = mCurSearchData.mPaperArticleList.get(position+1).imgServerPath;
			    	if(position+2<mCurSearchData.mPaperArticleList.size())
			    		afterimagePath = mCurSearchData.mPaperArticleList.get(position+2).imgServerPath;
		    	}
		    }
		    // Images not yet in the file cache are downloaded on a plain background thread;
		    // nothing in this code joins or tracks it.
		    if(beforenextImagePath!=null) {
		    	if(aq.getCachedFile(beforenextImagePath)==null) {
		    		final String beforenextImagePath_f = beforenextImagePath;
					new Thread(new Runnable() {
					   public void run() {
							aq.cache(beforenextImagePath_f, 0);
					   }
					}).start();		    		
		    	}
		    }
		    if(afterimagePath!=null) {
		    	if(aq.getCachedFile(afterimagePath)==null) {
		    		final String afterimagePath_f = afterimagePath;
					new Thread(new Runnable() {
					   public void run() {
							aq.cache(afterimagePath_f, 0);
					   }
					}).start();
		    	}
		    }
		    
			return img;
		}

		/**
		 * Recycles the view's drawing-cache bitmap, if there is one, before removing the page
		 * view.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			TouchImageView iv = (TouchImageView) object;
			Bitmap bmp = iv.getDrawingCache();
			if (bmp != null)
				bmp.recycle();
			((ViewPager) container).removeView(iv);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/**
	 * Uses the activity's AQuery cache first and otherwise downloads with the horizontal progress
	 * bar. A null bitmap only hides the spinner. mImageStatus becomes 1 once the image is shown
	 * and 2 when the article has no image path.
	 */
	private void loadArticleImageToTouchImageView(final TouchImageView img, final int nIndex) {
		Article art = mCurSearchData.mPaperArticleList.get(nIndex);
		if(!art.imgServerPath.isEmpty()) {
			Bitmap imgFromCache = aq.getCachedImage(art.imgServerPath);
			if(imgFromCache!=null) {
				// The circular spinner is hidden for page 0, the first page shown after onCreate
				// and refreshAllList.
				if(nIndex==0)
					mProgressCircle.setVisibility(View.GONE);
				
				setImageOnView(imgFromCache, img);
				
				// image loaded
				img.mImageStatus = 1;
				mProgressHori.setVisibility(View.GONE);
			}
			else {
				mProgressHori.setVisibility(View.VISIBLE);

				((AQuery)aq.id(img).progress(R.id.progressBarHori)).image(art.imgServerPath,false,true,0,0,new BitmapAjaxCallback()
				{
					@Override
					public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
						if(nIndex==0)
							mProgressCircle.setVisibility(View.GONE);
						
						if(bm==null) {
							mProgressCircle.setVisibility(View.GONE);
							return;
						}
						setImageOnView(bm, img);
						
						img.mImageStatus = 1;
						mProgressCircle.setVisibility(View.GONE);
						
					}
				});
			}
		}
		else
			// no image path
			img.mImageStatus = 2;
	}
	
	/**
	 * Scales the bitmap as instantiateItem does, resets zoom and then loads markers. Markers are
	 * requested whenever the article has no marker rectangles, and a reply draws them only while
	 * isGetMarkerData is false. A null view does nothing.
	 */
	public void setImageOnView(Bitmap orgimg, final TouchImageView imgView) {
		if(imgView==null) return;
		
		if(orgimg.getWidth()>mApp.mMaxImageWidth || orgimg.getHeight()>mApp.mMaxImageHeight)
		{
			float ratio = Math.min(
			        (float) mApp.mMaxImageWidth/ orgimg.getWidth(),
			        (float) mApp.mMaxImageHeight / orgimg.getHeight());
			int width = (int) (ratio * orgimg.getWidth());
			int height = (int) (ratio * orgimg.getHeight());
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(orgimg, width, height, true);
			imgView.setImageBitmap(resizedBitmap);
			imgView.imgratio = ratio;
			orgimg.recycle();
		}
		else
		{
			imgView.setImageBitmap(orgimg);
		}
		
		if(imgView.mArticle.imgServerPath.indexOf("rate=70") > -1) {
			if(imgView.imgratio!=0.7f)
				imgView.imgratio = 0.7f;
		}
		imgView.resetZoom();
		
		if (imgView.mArticle != null) {
			if (imgView.mArticle.searchMarkerRectList.size() == 0) {
				final Article ar = imgView.mArticle;
				final AQuery a = new AQuery(imgView);

				Map<String, Object> p = new HashMap<String, Object>();
				p.put("serial", imgView.mArticle.serial);

				String c = "http://marker.example/scrapmaster/cp_search_term_highlighter_json.php";

				a.ajax(c, p, String.class, new AjaxCallback<String>() {
					@Override
					public void callback(String url, String jsonString, AjaxStatus status) {
						if (status.getCode() == 200) {
							ar.markerString = jsonString;
							ar.makeMarkerPath();
							if(ar.searchMarkerRectList.size()>0 && !ar.isGetMarkerData) {
								if(imgView!=null)
									imgView.drawMarker();
							}
							mPaperPagerAdapter.notifyDataSetChanged();								
						}
					}
				});

			} 
			else {
				if(imgView!=null)
					imgView.drawMarker();
			}
		}			
	}	
	
	/**
	 * registeredFragments maps each live page position to its fragment, so onKeyDown can reach the
	 * shown WebView; entries are removed when the page is destroyed.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
		long mBaseId = 0;
		
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The fragment receives the Article object itself; its arguments bundle stays empty.
			return PlaceholderFragment.newInstance(mCurSearchData.mOnlineArticleList.get(position));
		}

		@Override
		public int getCount() {
			return mCurSearchData.mOnlineArticleList.size();
		}

		@Override
		public long getItemId(int position) {
			// Item ids are mBaseId plus the position, so raising mBaseId in refreshAllList forces
			// new fragments.
			return mBaseId + position;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return "[검색어]" + mCurSearchData.mKeywords;
		}

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        Fragment fragment = (Fragment) super.instantiateItem(container, position);
	        registeredFragments.put(position, fragment);
	        return fragment;
	    }

	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	        registeredFragments.remove(position);
	        super.destroyItem(container, position, object);
	    }

	    public Fragment getRegisteredFragment(int position) {
	        return registeredFragments.get(position);
	    }		
	}	
	
	/**
	 * Shows one online article: title, a date-and-media line and the body in a WebView, fetching
	 * the body when the article has none.
	 */
	public static class PlaceholderFragment extends Fragment {
		private AQuery aq = null;
		
		Article mArticle = null;
		
		View mRootView = null;
		private TextView mTitleTV;
		private TextView mArticleInfoTV;
		private WebView mContentsWV;
		private RelativeLayout mZeroArticleLayout;
		
	    public static PlaceholderFragment newInstance(Article data) {
	    	PlaceholderFragment fragment = new PlaceholderFragment();
	        fragment.mArticle = data;
	        Bundle args = new Bundle();
	        fragment.setArguments(args);
	        return fragment;
	    }		
	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

	    	mRootView = inflater.inflate(R.layout.fragment_tablet_online_search_list, container, false);
			// A fragment created without newInstance has no article, for example when the
			// framework rebuilds it, and shows only the bare layout.
			if(mArticle==null)
				return mRootView;
				
			aq = new AQuery(mRootView);
			
			mTitleTV = (TextView)mRootView.findViewById(R.id.searchArticleTitle);
			mArticleInfoTV = (TextView)mRootView.findViewById(R.id.textViewArticleInfo);
			mContentsWV = (WebView)mRootView.findViewById(R.id.tvArticleContents);
			mZeroArticleLayout = (RelativeLayout)mRootView.findViewById(R.id.zeroSearchData);
			
	        mTitleTV.setText(mArticle.title);
	        String info = mArticle.online_medianame;
	        String strdate = mArticle.online_datetime;
	        String datetime;
	        // online_datetime needs at least 14 digits in yyyyMMddHHmmss form, or substring
	        // throws; it is shown as yyyy-MM-dd HH:mm:ss followed by the media name in brackets.
	        datetime = strdate.substring(0,4) + "-" + strdate.substring(4,6) + "-" + strdate.substring(6,8)
	        		 + " " + strdate.substring(8,10) + ":" + strdate.substring(10,12) + ":" + strdate.substring(12,14)
	        		 + " [" + info + "]";
	        
	        mArticleInfoTV.setText(datetime);
	        
	        // A placeholder notice is shown until the body arrives or is loaded from the article.
	        mContentsWV.loadData("<br><br>기사 내용을 받는 중입니다...", "text/html; charset=UTF-8", null);
	        
	        if(mArticle.contents.isEmpty())
	        {
	        	AQuery a = new AQuery(mContentsWV);
				
				String url = "https://search-api.example/nsearch/onlineView";
				Map<String, Object> params = new HashMap<String, Object>();

				params.put("article_serial_id", mArticle.serial);
                // Full content is requested under the same rule that shows the online scrap
                // button: the media code is listed in mCheckOnlineMediaList or mCheckOn is 0.
                if(mApp.mCheckOnlineMediaList.contains(mArticle.online_mediacode) || mApp.mCheckOn==0)
                    params.put("incContent", "true");
				
				AjaxCallback<String> cb = new AjaxCallback<String>(){
					@Override
					public void callback(String url, String xmlString, AjaxStatus status) {
						// The body is the "text" child of the XML reply. It is HTML-escaped, then
						// whitespace and a fixed set of label words directly before a line break
						// are removed.
						if(status.getCode()==200 && !xmlString.isEmpty()) {
								xmlString = xmlString.trim(); 
							try {
								XmlDom xml = new XmlDom(xmlString);
								String contents = xml.child("text").text();
								contents = TextUtils.htmlEncode(contents);
								
		                        contents = contents.replace("\r\n", "\n");
		                        contents = contents.replace("   ", "");
		                        contents = contents.replace("  ", " ");
		                        contents = contents.replace("Tweet\n", "\n");
		                        contents = contents.replace("글씨크기\n", "\n");
		                        contents = contents.replace("URL단축\n", "\n");
		                        contents = contents.replace("목록\n", "\n");
		                        contents = contents.replace("메일\n", "\n");
		                        contents = contents.replace("인쇄\n", "\n");
		                        
		                        // Each replace handles non-overlapping matches, so runs are
		                        // shortened in passes. Five newlines become four after the first
		                        // "\n\n\n" pass, three after the second and two after the third.
		                        contents = contents.replace("\n \n", "\n");
		                        contents = contents.replace("\n \n", "\n");
		                        contents = contents.replace("\n \n", "\n");
		                        
		                        contents = contents.replace("\n\n\n", "\n\n");
		                        contents = contents.replace("\n\n\n", "\n\n");
		                        contents = contents.replace("\n\n\n", "\n\n");
		                        contents = contents.replace("\n\n\n", "\n\n");
		                        contents = contents.replace("\n\n\n", "\n\n");
		                        contents = contents.replace("\n\n\n", "\n\n");
		                        contents = contents.replace("\n\n\n", "\n\n");
		                        contents = contents.replace("\n", "<br>");
		                        
								// The cleaned body is stored on the article, so a later fragment
								// for it skips the request.
								mArticle.contents = contents;
								// An escaped link to online_url is placed above the body;
								// String.valueOf turns a null URL into the text "null".
								contents = "<a href=\""+TextUtils.htmlEncode(String.valueOf(mArticle.online_url))+"\" target='_blank'>[원본 기사 열기]</a><br><br>"+contents;
								
								mContentsWV.loadDataWithBaseURL(null, contents, "text/html", "UTF-8", null);
								
							} catch (SAXException e) {
								e.printStackTrace();
							}
						}
					}
				};

				a.ajax(url, params, String.class, cb);
	       
	        }
	        else
	        {
	        	String contents = mArticle.contents;
	        	// Same link header as after a fetch, over the body already stored on the article.
	        	contents = "<a href=\""+TextUtils.htmlEncode(String.valueOf(mArticle.online_url))+"\" target='_blank'>[원본 기사 열기]</a><br><br>"+contents;
	        	mContentsWV.loadDataWithBaseURL(null, contents, "text/html", "UTF-8", null);
	        }
	
			return mRootView;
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
	
	/**
	 * Rebuilds the paper pages on return, reloading each from the image cache when it is still
	 * there.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if(mPaperPagerAdapter!=null)
			mPaperPagerAdapter.notifyDataSetChanged();
		
	}	
}
