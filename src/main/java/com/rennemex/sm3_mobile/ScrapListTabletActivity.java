/*
 * Shows the user's scrapped articles on a tablet as a list beside a swipeable pager of article
 * page images, with an overlay web view for article text. Both views read the shared
 * mApp.mScrapArticleArray. The pager's page-selected listener moves the list's selected row to
 * match, and deleting a scrap or finishing a sync resets both views to item 0. When the shared
 * array is empty and no sync has succeeded yet, getScrapArticleList finds or creates the SM_MOBILE
 * scrap folder on the server, loads its scraps into the application, and then getArticleTextData
 * fills in missing titles and text. Page images come through the AQuery cache, are shrunk to at
 * most 4096 pixels a side, and the next two pages in the paging direction are prefetched on
 * background threads.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every index used here, from the pager, the list selection or mCurScrapArticleIndex, is a
 * position in mApp.mScrapArticleArray, so the list and pager stay consistent only while that array
 * is changed through the flows in this class.
 */
public class ScrapListTabletActivity extends Activity {	
	
	private ListView mScrapListView = null;
	
	private ExtendedViewPager mScrapArticlePager = null;
	
	private RelativeLayout mContentsBack = null;
	private WebView mContentsWV = null;
	
	private ImageButton mScrapButton = null;
	private ImageButton mTextViewButton = null;
	private ImageButton mShareButton = null;
	private MenuItem mSearchItem = null;
	private MenuItem mOverflowMenuitem = null;
	/**
	 * Not read or written by any code in this class.
	 */
	private List<String> items = null;					
	
	private ArticleTouchImageAdapter mScrapPagerAdapter = null;
	private ProgressBar mProgressHori=null, mProgressCircle=null;
	
	private SearchData mSD = null;
	protected MyApplication mApp = null;
	
	private SearchHistory db;
	
	private AQuery aq = null;
	
	private String mSearchKeyword = "";
	private Menu mMenu;
	/**
	 * Set to true while a network action or share is in progress and cleared when it ends,
	 * including on failure paths; this class only writes it.
	 */
	private boolean mRefreshing = false;
	private boolean bSearchViewExpand = false;
	/**
	 * True while the text overlay (mContentsBack plus mContentsWV) is visible. While it is true
	 * the volume keys change text zoom, Back closes the overlay, and any page change closes it
	 * through resetScreen.
	 */
	private boolean mTextShowMode = false;
	/**
	 * -1 means nothing is selected yet. After that it tracks the pager's current page. The pager
	 * adapter compares it with the page being built to decide which neighbours to prefetch.
	 */
	private int mCurScrapArticleIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scrap_list_tablet);
		
		mApp = (MyApplication) this.getApplication();	
		aq = new AQuery(this);
		
		db = new SearchHistory(ScrapListTabletActivity.this);
		// The screen needs launch extras to run; without them it closes at once, before any view
		// lookups or listeners are set up.
		if (this.getIntent().getExtras() == null)
		{
			finish();
			return;
		}	 
		
		mProgressHori = (ProgressBar) findViewById(R.id.progressBarHori);
		mProgressCircle = (ProgressBar) findViewById(R.id.progressBarCircle);
		mContentsBack = (RelativeLayout) findViewById(R.id.layoutContentsBack);
		mContentsWV = (WebView) findViewById(R.id.webViewArticleContents);
		
		mScrapListView = (ListView) findViewById(R.id.listViewScrapArticle);		
		mScrapArticlePager = (ExtendedViewPager) findViewById(R.id.pagerScrapArticle);
		
		// The list adapter and the pager adapter both wrap the same shared array, so any change to
		// it needs notifyDataSetChanged on both adapters.
		ScrapArticleListViewTabletAdapter CA = new ScrapArticleListViewTabletAdapter(this, R.layout.scrap_list_item,mApp.mScrapArticleArray);
		mScrapListView.setAdapter(CA);

		mScrapPagerAdapter = new ArticleTouchImageAdapter();
		mScrapArticlePager.setAdapter(mScrapPagerAdapter);		
		mScrapArticlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {		
			@Override
			public void onPageSelected(int arg0) {
				 int index = mScrapArticlePager.getCurrentItem();
				 mCurScrapArticleIndex = index;
				 mScrapListView.smoothScrollToPosition(index);
				 
				 ((ScrapArticleListViewTabletAdapter)mScrapListView.getAdapter()).mSelectedIndex = index;
				 ((ScrapArticleListViewTabletAdapter)mScrapListView.getAdapter()).notifyDataSetChanged();
				 resetScreen();
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {				
			}
		});
		
		// If scraps are already held in memory, they are shown at once. Otherwise they are fetched
		// only when no earlier sync has succeeded, so an empty but synced folder does not trigger
		// a new request.
		if (mApp.mScrapArticleArray.size() > 0)
		{
			mCurScrapArticleIndex = 0;
			mScrapListView.smoothScrollToPosition(mCurScrapArticleIndex);			
			((ScrapArticleListViewTabletAdapter)mScrapListView.getAdapter()).mSelectedIndex = mCurScrapArticleIndex;
			((ScrapArticleListViewTabletAdapter)mScrapListView.getAdapter()).notifyDataSetChanged();					
			
			// Starts caching the first article's image early. The starthandler posted 100 ms later
			// then selects page 0 and refreshes the pager so that the first page can pick up the
			// cached bitmap.
			aq.cache(mApp.mScrapArticleArray.get(0).imgServerPath, 0);			
			Handler hd = new Handler();
			hd.postDelayed(new starthandler(), 100);
		}
		else
		{
			if (mApp.successSyncScrap == false)
			{	
				getScrapArticleList();
			}
		}
		
		// Runs against whatever the shared array holds right now. getScrapArticleList calls it
		// again after a sync has replaced the array.
		getArticleTextData();	
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        
        mScrapButton = (ImageButton)findViewById(R.id.buttonScrap);
        mTextViewButton = (ImageButton)findViewById(R.id.buttonTextView);        
        mShareButton = (ImageButton)findViewById(R.id.buttonShare);
        
        if (mApp.mEnableScrap == false)
        	mScrapButton.setVisibility(View.GONE);
        
        mScrapButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {	
				// Every button handler returns early on an empty array, because getCurrentItem
				// would otherwise index an empty list.
				if (mApp.mScrapArticleArray.size() == 0)
					return;
				
				int index = mScrapArticlePager.getCurrentItem();				
				final Article ar = mApp.mScrapArticleArray.get(index);		
				
				// Asks for confirmation before deleting. Only the positive button sends the server
				// delete request and calls ScrapDel5 with the article serial.
				new AlertDialog.Builder(ScrapListTabletActivity.this).setTitle("안내")
						.setMessage("스크랩 보관함에서 기사를 삭제하시겠습니까?")
						.setPositiveButton("삭제", new DialogInterface.OnClickListener() {							
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								ScrapArticle(ar);				
								mApp.ScrapDel5(ar.serial);
							}
						})
						.setNegativeButton("취소", null)
						.show();
			}
		});
        
        mShareButton.setOnClickListener(new View.OnClickListener() {			
        	@Override
			public void onClick(View arg0) {					
        		if (mApp.mScrapArticleArray.size() == 0)
					return;
        		showMsg("기사 공유 준비 중…");
	        	int index = mScrapArticlePager.getCurrentItem();				
				final Article ar = mApp.mScrapArticleArray.get(index);
				
				ShareArticle(ar);
			 }
		});
        
        mTextViewButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				if (mApp.mScrapArticleArray.size() == 0)
					return;
				int index = mScrapArticlePager.getCurrentItem();				
				final Article ar = mApp.mScrapArticleArray.get(index);
				// Text is shown only when the article has non-empty contents and its title is not
				// the fixed ad-page title. Both other cases show the same toast.
				if (ar.contents == null || ar.contents.isEmpty())
				{
					Toast.makeText(ScrapListTabletActivity.this, "이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", Toast.LENGTH_SHORT).show();
				}
				else
				{
					if (ar.title.equals("지면광고"))
					{
						Toast.makeText(ScrapListTabletActivity.this, "이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", Toast.LENGTH_SHORT).show();
					}
					else
					{						
						mTextShowMode = true;
						mContentsBack.setVisibility(View.VISIBLE);
						mContentsWV.setVisibility(View.VISIBLE);
		                // The contents are loaded as an HTML string with a null base URL, so the
		                // web view renders the stored markup as given.
		                mContentsWV.loadDataWithBaseURL(null,
														ar.contents, "text/html",
														"UTF-8",
														null);
					}
				}
			}
		});
        
        Button button = (Button)findViewById(R.id.buttonCloseWeb);
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the overlay in the same way as resetScreen and onBackPressed. All three
				// must clear mTextShowMode along with hiding both views.
				mTextShowMode = false;
				mContentsBack.setVisibility(View.INVISIBLE);
				mContentsWV.setVisibility(View.INVISIBLE);				
			}
		});
        
        // swallow touches so they don't reach the pager behind the text view
        mContentsBack.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});		
	}
	
	private void showMsg(String msg) {
		Toast.makeText(ScrapListTabletActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns at once on a null article. Otherwise it shows the spinner, passes the article to
	 * mApp.shareArticle, and hides the spinner 300 ms later through waithandler, whether or not
	 * sharing has finished by then. An IOException runs waithandler immediately and shows a
	 * failure toast.
	 */
	public void ShareArticle(final Article ar)
	{
		if (ar == null)
			return;
		
		showMsg("기사 공유 준비 중…");
		
		try {			
			mRefreshing = true;
			mProgressCircle.setVisibility(View.VISIBLE);
			mApp.shareArticle(ScrapListTabletActivity.this, aq, ar);
			Handler h=new Handler(); 				
			h.postDelayed(new waithandler(), 300);
			
		} 
		catch (IOException e) {
			e.printStackTrace();
			new waithandler().run();
			showMsg("기사 공유에 실패했습니다.");
		}
	}
	
	/**
	 * Sends the scrap id and the current folder id to scrap_delete.php. Only an HTTP 200 reply
	 * with a non-null JSON body removes the article from the shared array through delScrapArticle,
	 * after which both views are refreshed and moved back to item 0, or just refreshed when the
	 * list is now empty.
	 */
	public void ScrapArticle(final Article ar)
	{
		mRefreshing = true;
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("folder_id", mApp.mFolderID);
		params.put("id", ar.scrapID);
		String url = MyApplication.getServerAddr() + "scrap_delete.php";
		
		aq.ajax(url,
			params,
				JSONObject.class, new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json, AjaxStatus status) {

						if (status.getCode() == 200 ) {
							try {
								if (json != null) {
									json.getBoolean("status");				
									mApp.delScrapArticle(ar.serial);
									
									if (mApp.mScrapArticleArray.size() > 0)
									{
										mCurScrapArticleIndex = 0;
										
										((ScrapArticleListViewTabletAdapter)mScrapListView.getAdapter()).notifyDataSetChanged();
										mScrapListView.smoothScrollToPosition(mCurScrapArticleIndex);						
										((ScrapArticleListViewTabletAdapter)mScrapListView.getAdapter()).mSelectedIndex = mCurScrapArticleIndex;		
										
										// The pager adapter returns POSITION_NONE for every page,
										// so this call rebuilds all pages from the shortened array
										// instead of keeping a view for the deleted article.
										mScrapPagerAdapter.notifyDataSetChanged();
										mScrapArticlePager.setCurrentItem(0);
									}
									else
									{
										((ScrapArticleListViewTabletAdapter)mScrapListView.getAdapter()).notifyDataSetChanged();
										mScrapPagerAdapter.notifyDataSetChanged();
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
	}
	
	/**
	 * Closes the text overlay only when it is open. The pager listener calls it on every page
	 * change.
	 */
	private void resetScreen()
	{
		if (mTextShowMode == true)
		{			
			mTextShowMode = false;
			mContentsBack.setVisibility(View.INVISIBLE);
			mContentsWV.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home finishes the activity. Because the case has no break, control also falls
				// through to the superclass call.
				finish();
		}
		return super.onOptionsItemSelected(item);		
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {	
		if (mTextShowMode == true)
		{	
	        // Each volume-up press adds 20 to the text zoom unless it is already above 200.
	        // Starting from 100, presses give 120, 140 and so on up to 200, then 220, after which
	        // further presses do nothing.
	        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// Contents View
	        	WebSettings s = mContentsWV.getSettings();
				if (s.getTextZoom() > 200)
					return true;
	        	s.setTextZoom(s.getTextZoom()+20);
	            
	            return true;
	        }
	        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				// Contents View
	        	WebSettings s = mContentsWV.getSettings();
				// Each volume-down press subtracts 20 unless the zoom is already below 25. From
				// 100 the steps are 80, 60, 40 and then 20, which stops further decreases.
				if (s.getTextZoom() < 25)
					return true;
	        	s.setTextZoom(s.getTextZoom()-20);
	            
	            return true;
	        }
		}
        // Outside text mode the volume keys keep their normal behaviour.
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public void onBackPressed() {
		// Back first closes an open text overlay. Only a second Back press leaves the screen.
		if (mTextShowMode == true)
		{			
			mTextShowMode = false;
			mContentsBack.setVisibility(View.INVISIBLE);
			mContentsWV.setVisibility(View.INVISIBLE);
		}
		else
			super.onBackPressed();
	}
	
	/**
	 * Finds the first scrap whose serial matches, ignoring case, and scrolls the pager there with
	 * animation. The pager's page-selected listener then updates the list highlight. An unknown
	 * serial leaves everything unchanged.
	 */
	public void changeCurrentArticle(String articleSerial)
	{		
		int index = -1;
		for (int i=0; i<mApp.mScrapArticleArray.size(); i++)
		{
			if (mApp.mScrapArticleArray.get(i).serial.equalsIgnoreCase(articleSerial))
			{
				index = i;
				break;
			}
		}
		
		if (index > -1)
		{
			mCurScrapArticleIndex = index;
			mScrapArticlePager.setCurrentItem(index, true);
		}
	}
	
	private void getArticleTextData()
	{
		for (final Article ar : mApp.mScrapArticleArray)
		{
			// Requests data only for articles that are missing a title or contents. Each article
			// gets its own request, and its callback writes straight into that same Article
			// object.
			if (ar != null && (ar.title.isEmpty() || ar.contents.isEmpty()))
			{
		        String url = MyApplication.getServerAddr() + "article_space_data.php";
		        Map<String, Object> params = new HashMap<String, Object>();
		        params.put("serial", ar.serial);
		        params.put("content_coordinates", "false");
		        params.put("smid", MyApplication.mID);
		                
		        aq.ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {
		        	@Override
					public void callback(String url, JSONArray json, AjaxStatus status) {
		        		
						if(status.getCode() == 200) {
							if (json != null) {
			        			try {
				        			// If the reply holds several objects, each one overwrites
				        			// contents, pageCode and title, so the last object wins. The
				        			// list is refreshed after each object so that new titles
				        			// appear.
				        			for (int i=0; i<json.length(); i++)
				        			{
										JSONObject retobj = json.getJSONObject(i);
										if (retobj != null)
										{
											ar.contents = retobj.getString("sp_content");
											ar.pageCode = retobj.getString("pageSerial");
											ar.title = retobj.getString("title");
										}
							    		((ScrapArticleListViewTabletAdapter)mScrapListView.getAdapter()).notifyDataSetChanged();
				        			}  
			        			} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}					
					}
		        });
			}
		}
	}
	
	/**
	 * Chains up to three requests: list the group's scrap folders, create the SM_MOBILE folder if
	 * it is missing, then list the scraps in that folder. The spinner and mRefreshing are cleared
	 * on each path that ends the chain.
	 */
	private void getScrapArticleList()
	{		
		mRefreshing = true;		
		mProgressCircle.setVisibility(View.VISIBLE);
				
		if (aq == null)
			aq = new AQuery(this);
		
		// The result list is captured by the nested callbacks and cleared again before it is
		// filled, so only the final scrap_list reply ends up in it.
		final ArrayList<Article> arScrapList = new ArrayList<Article>();
		arScrapList.clear();
		
		final String groupID = mApp.mGroupID;
		final String id = MyApplication.mID;
		
		// Both the group id and the user id are required. If either is empty, the spinner is
		// stopped and nothing is requested.
		if (!groupID.isEmpty() && !id.isEmpty())
		{
			Time now = new Time();
			now.setToNow();
			
			CharSequence date_s = now.toString();
			
			// Time.toString starts with the date as yyyyMMdd followed by a T and the time, so the
			// first 8 characters are the date digits.
			final String date = ((String) date_s).substring(0, 8);
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("date", date);
			params.put("group_id", groupID);
			params.put("dummy", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
			String urlStr = MyApplication.getServerAddr() + "scrap_folder_list.php";
			
			aq.ajax(urlStr, params, JSONArray.class, new AjaxCallback<JSONArray>() {
				
				@Override
				public void callback(String url, JSONArray json, AjaxStatus status) {
					if (json != null) {
						// The folder id is cleared before the search. If no folder named SM_MOBILE
						// is found, or the reply is null, the empty id sends control to the
						// folder-creation branch below.
						mApp.mFolderID = "";
						for (int i = 0; i < json.length(); i++) {
							try {
								JSONObject retobj = json.getJSONObject(i);
								if (retobj != null) {
									String folderID = retobj.getString("id");
									String name = retobj.getString("name");
									if (name.equals("SM_MOBILE"))
									{
										mApp.mFolderID = folderID;
										break;
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					if (mApp.mFolderID.isEmpty()) {
						// no app folder yet: create it, then load its scraps
						Map<String, Object> params = new HashMap<String, Object>();								
						params.put("group_id", groupID);
						params.put("date", date);
						params.put("name", "SM_MOBILE");
						String urlStr = MyApplication.getServerAddr()
								+ "scrap_folder_edit.php";

						aq.ajax(urlStr, params, JSONObject.class, new AjaxCallback<JSONObject>() {

							@Override
							public void callback(String url, JSONObject json, AjaxStatus status) {
								// A null reply from the folder-creation request ends the chain
								// here and stops the spinner.
								if (json == null) {
									mRefreshing = false;
									mProgressCircle.setVisibility(View.GONE);
								}
								if (json != null) {
									try {
										String folderID = json.getString("id");
										if (!folderID.isEmpty()) {
											mApp.mFolderID = folderID;
											
											Map<String, Object> params = new HashMap<String, Object>();
											params.put("folder_id", folderID);
											String urlStr = MyApplication.getServerAddr() + "api/scrap_list.php";
											
											aq.ajax(urlStr, params, JSONArray.class, new AjaxCallback<JSONArray>() {

												@Override
												public void callback(String url, JSONArray json, AjaxStatus status) {
													// Only entries with both a non-empty scrap id and a
													// non-empty article serial become Articles. Each one
													// is marked as scrapped and not user-made, and its
													// image path is built from its serial and the user
													// id.
													if (status.getCode() == 200) {
														arScrapList.clear();
														for (int i = 0; i < json.length(); i++) {
															try {
																JSONObject retobj = json.getJSONObject(i);
																if (retobj != null) {
																	String scrapID = retobj.getString("id");
																	String articleSerial = retobj.getString("articleSerial");
																	if (!scrapID.isEmpty()
																			&& !articleSerial.isEmpty()) {
																		Article newArticle = new Article();
																		newArticle.serial = articleSerial;
																		newArticle.scrapID = scrapID;
																		newArticle.scrapped = true;
																		newArticle.usermake = false;
																		newArticle.imgServerPath = "https://paper-search.example/nsearch/paperDown?filepath="
																				+ newArticle.serial + "&userid="
																				+ id + "&au=1";
																		arScrapList.add(newArticle);
																	}
																}
															} catch (JSONException e) {
																e.printStackTrace();
															}
														}
														
														// Marking the sync as successful stops onCreate from
														// syncing again when this screen is reopened. The
														// list is then handed to the application, and text
														// is fetched for the new entries.
														mApp.successSyncScrap = true;														
														mApp.syncArticleList(arScrapList);														
														getArticleTextData();
													}
													// This runs even when the status is not 200, so
													// whatever the shared array already holds is
													// reselected at item 0.
													if (mApp.mScrapArticleArray.size() > 0)
													{
														mCurScrapArticleIndex = 0;
														mScrapListView.smoothScrollToPosition(mCurScrapArticleIndex);						
														((ScrapArticleListViewTabletAdapter)mScrapListView.getAdapter()).mSelectedIndex = mCurScrapArticleIndex;								
														((ScrapArticleListViewTabletAdapter)mScrapListView.getAdapter()).notifyDataSetChanged();
														mScrapPagerAdapter.notifyDataSetChanged();
														mScrapArticlePager.setCurrentItem(0);
													}
													mRefreshing = false;
													mProgressCircle.setVisibility(View.GONE);
												}
											});
										}
										else
										{
											mRefreshing = false;
											mProgressCircle.setVisibility(View.GONE);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										mRefreshing = false;
										mProgressCircle.setVisibility(View.GONE);
									}
								}											
							}
						});
					}
					else
					{
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("folder_id", mApp.mFolderID);
						String urlStr = MyApplication.getServerAddr() + "api/scrap_list.php";
						
						aq.ajax(urlStr, params, JSONArray.class, new AjaxCallback<JSONArray>() {

							@Override
							public void callback(String url, JSONArray json, AjaxStatus status) {
								// This is the same scrap-list handling as the folder-creation
								// path, used when the SM_MOBILE folder already exists.
								if (status.getCode() == 200) {
									arScrapList.clear();
									for (int i = 0; i < json.length(); i++) {
										try {
											JSONObject retobj = json.getJSONObject(i);
											if (retobj != null) {
												String scrapID = retobj.getString("id");
												String articleSerial = retobj.getString("articleSerial");
												if (!scrapID.isEmpty()
														&& !articleSerial.isEmpty()) {
													Article newArticle = new Article();
													newArticle.serial = articleSerial;
													newArticle.scrapID = scrapID;
													newArticle.scrapped = true;
													newArticle.usermake = false;
													newArticle.imgServerPath = "https://paper-search.example/nsearch/paperDown?filepath="
															+ newArticle.serial + "&userid="
															+ id + "&au=1";
													arScrapList.add(newArticle);
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
											mRefreshing = false;
											mProgressCircle.setVisibility(View.GONE);
										}
									}
									
									mApp.successSyncScrap = true;									
									mApp.syncArticleList(arScrapList);									
									getArticleTextData();
								}
								if (mApp.mScrapArticleArray.size() > 0)
								{
									mCurScrapArticleIndex = 0;
									mScrapListView.smoothScrollToPosition(mCurScrapArticleIndex);						
									((ScrapArticleListViewTabletAdapter)mScrapListView.getAdapter()).mSelectedIndex = mCurScrapArticleIndex;								
									((ScrapArticleListViewTabletAdapter)mScrapListView.getAdapter()).notifyDataSetChanged();
									mScrapPagerAdapter.notifyDataSetChanged();
									mScrapArticlePager.setCurrentItem(0);
								}
								mRefreshing = false;
								mProgressCircle.setVisibility(View.GONE);
							}
						});
					}
				}
			});								
		}
		else
		{
			mRefreshing = false;
			mProgressCircle.setVisibility(View.GONE);
		}
	}
	
	private void checkCurPageImage()
	{
		TouchImageView iv = (TouchImageView) mScrapArticlePager.findViewWithTag("ArticleIV_"+mCurScrapArticleIndex);
		if (iv == null)
			return;
	}
	
	/**
	 * If the bitmap is already in the AQuery memory cache, it is shown right away. Otherwise it is
	 * downloaded with the horizontal bar as the progress view. An article with an empty image path
	 * is marked as having no image.
	 */
	private void loadArticleImageToTouchImageView(final TouchImageView img, final int position)
	{
		final Article article = mApp.mScrapArticleArray.get(position);
		if (!article.imgServerPath.isEmpty())
		{
			Bitmap bm = aq.getCachedImage(article.imgServerPath);
			if (bm != null)
			{
				// Only page 0 hides the circle spinner on a cache hit, because that spinner covers
				// the first page shown at startup.
				if (position == 0)
					mProgressCircle.setVisibility(View.GONE);
				
				setImageOnView(bm, img);
				img.invalidate();
				img.resetZoom();	 		
				img.mImageStatus = 1; // loaded
				img.mBitmap = bm;
				mProgressHori.setVisibility(View.GONE);
			}
			else
			{
				mProgressHori.setVisibility(View.VISIBLE);
				
				aq.id(img).progress(R.id.progressBarHori).image(article.imgServerPath, false, true, 0, 0, new BitmapAjaxCallback()
		 				{@Override
		 					public void callback(String url, ImageView view, Bitmap bm, AjaxStatus status) {						
		 						
		 						mProgressHori.setVisibility(View.GONE);
		 						  
		 						// A failed download leaves the page empty and only hides both
		 						// progress indicators. The image status stays as it was.
		 						if (bm == null) {
		 							mProgressCircle.setVisibility(View.GONE);
		 							return;
		 						}
		 						
		 						setImageOnView(bm, img);
		 						
		 				        img.invalidate();
		 				        img.resetZoom();	 		
		 						img.mImageStatus = 1; // loaded
		 						img.mBitmap = bm;
		 						
		 						mProgressCircle.setVisibility(View.GONE);
		 					}
		 				});
			}
		}
		else
		{
			img.mImageStatus = 2; // no image
		}
	}
	
	/**
	 * Shrinks the bitmap before showing it and resets the zoom. It then notifies the pager
	 * adapter, which causes the pager to query its pages again.
	 */
	private void setImageOnView(Bitmap bm, TouchImageView view)
	{
		if (view == null)
			return;
		
        bm = minimizeBitmap(bm);		 						
					
		view.setImageBitmap(bm);
		view.resetZoom();
		if (mScrapPagerAdapter != null)
			mScrapPagerAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Scales the bitmap to 80% on each pass until neither side is above 4096. For example,
	 * 6000x3000 becomes 4800x2400 and then 3840x1920. A bitmap already within the limit is
	 * returned unchanged.
	 */
	private Bitmap minimizeBitmap(Bitmap bm)
	{
		int limit = 4096; 
		
		while(bm.getWidth() > limit || bm.getHeight() > limit)
		{
			double w = bm.getWidth();
			double h = bm.getHeight();
			w *= 0.8d;
			h *= 0.8d;
			bm = Bitmap.createScaledBitmap(bm, (int)w, (int)h, false);	
		}
		
		return bm;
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
	 * Builds one TouchImageView per scrapped article. Page count and content always come from the
	 * shared array at the moment the pager asks for them.
	 */
	public class ArticleTouchImageAdapter extends PagerAdapter {			
		@Override
		public int getCount() {
			return mApp.mScrapArticleArray.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			
			TouchImageView view = new TouchImageView(container.getContext());
			view.mEnableClick = false;
			view.mArticle = mApp.mScrapArticleArray.get(position);
			container.addView(view, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
			// The tag "ArticleIV_" plus the position lets checkCurPageImage find a page's view
			// with findViewWithTag.
			view.setTag("ArticleIV_"+position);
			// Uses a cached bitmap when one exists. Otherwise the load goes through
			// loadArticleImageToTouchImageView, which may download the image.
			Bitmap bm = new AQuery(view).getCachedImage(view.mArticle.imgServerPath);			
			
			if (bm != null)
			{				
				bm = minimizeBitmap(bm);
				
				view.setImageBitmap(bm);
				
				view.resetZoom();		
		 		view.setArticleRegion();
		 		view.mImageStatus = 1; // loaded
		 		view.mBitmap = bm;
		 		
		 		mProgressCircle.setVisibility(View.GONE);
		 		checkCurPageImage();
			}
			else
			{
				loadArticleImageToTouchImageView(view, position);
			}		
			
			// prefetch the next two images in the direction of paging
			Article prevAr = null, beforePrevAr = null;
			
			// The paging direction is inferred by comparing the current index with the page being
			// built. With the current index at 3 and page 4 being built, articles 5 and 6 are
			// prefetched if they exist; with page 2 being built, articles 1 and 0 are prefetched.
			// No prefetch happens when the two indexes are equal.
			if (mCurScrapArticleIndex > position && position > 0)
			{
				prevAr = mApp.mScrapArticleArray.get(position-1);
				
				if (position-2 >= 0)
					beforePrevAr = mApp.mScrapArticleArray.get(position-2);
			}
			else if (mCurScrapArticleIndex < position)
			{
				if (position+1 < mApp.mScrapArticleArray.size())
				{
					prevAr = mApp.mScrapArticleArray.get(position+1);
					
					if (position+2 < mApp.mScrapArticleArray.size())
						beforePrevAr = mApp.mScrapArticleArray.get(position+2);
				}
			}					
			
			if (prevAr != null)
			{
				// Only images that are not yet in AQuery's file cache are fetched. Each one is
				// fetched on its own thread so the download does not block pager layout.
				if (aq.getCachedFile(prevAr.imgServerPath) == null) {
					final String url = prevAr.imgServerPath; 
				    new Thread(new Runnable() {
				    public void run() {
				    	aq.cache(url, 0);
				    }
				    }).start(); 					
				}
			}
			
			if (beforePrevAr != null)
			{
				if (aq.getCachedFile(beforePrevAr.imgServerPath) == null) {
					final String url = beforePrevAr.imgServerPath; 
				    new Thread(new Runnable() {
				    public void run() {
				    	aq.cache(url, 0);
				    }
				    }).start(); 					
				}
			}
			
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			TouchImageView img = (TouchImageView)object;
			// Bitmaps are recycled only for pages whose image was marked as loaded, both the
			// displayed drawable and the stored mBitmap. The view is then removed from the pager.
			if (img.mImageStatus == 1)
			{
				if (img.getDrawable() != null && (( BitmapDrawable ) img.getDrawable()).getBitmap() != null)
				 	((BitmapDrawable) img.getDrawable()).getBitmap().recycle();
				if (img.mBitmap != null && !img.mBitmap.isRecycled())
					img.mBitmap.recycle();
			}
			container.removeView((TouchImageView)object);
		}			
		
		@Override
		public int getItemPosition (Object object){
		    // Returning POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all
		    // live pages, which keeps them aligned with the shared array after deletions and
		    // syncs.
		    return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	/**
	 * Posted 100 ms after onCreate. It selects page 0 and refreshes the pager once the first image
	 * has had time to reach the cache.
	 */
	class starthandler implements Runnable {
 	 	public void run() {
 	 		mScrapArticlePager.setCurrentItem(0);
 	 		mScrapPagerAdapter.notifyDataSetChanged();
 	 	}
 	}
	
	/**
	 * Clears the refreshing flag and hides the circle spinner. ShareArticle runs it after a delay,
	 * or immediately when sharing fails.
	 */
	class waithandler implements Runnable {
 	 	public void run() {
 	 		mRefreshing = false;
 	 		mProgressCircle.setVisibility(View.GONE);
 	 	}
 	}
}
