/*
 * Shows one set of search results. It parses a JSON article list passed in the launching intent
 * into Article objects and shows them in a list. A tap on a row loads that article's page image,
 * highlight boxes and HTML text into a detail pane, which takes the list's place. Scrap state is
 * kept in step between the local arArticles list, the application's scrap array and one of several
 * server endpoints; the application's mScrapBookEnable and mScrapCloudEnable flags choose which
 * one. A long press starts an action mode whose multiSelectList drives batch scrap and share
 * calls, run as Retrofit callbacks, RxJava chains or an AsyncTask. Gestures are read by a
 * GestureDetector fed from dispatchTouchEvent, and while mRefreshing is set every touch is
 * dropped.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;
import com.rennemex.sm3_mobile.http.RequestHttpURLConnection;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import retrofit2.Retrofit;

public class SearchListActivity extends Activity {

	public String				mSearchArticleListString	= null;
	public String				mMemberNum					= null;
	public String				mID							= null;
	public ListView				mList						= null;
	/**
	 * Articles shown by the list. The adapter is built on this same list object, and
	 * nTouchedArticle indexes into it, so MakeList clears and refills it instead of replacing it.
	 */
	private ArrayList<Article>	arArticles					= null;
	/**
	 * Image path, serial and highlight rectangles of the article whose page image was tapped.
	 * openArticleVewhandler reads them after its delay to start the full-page view.
	 */
	private String				mOpenArticleServerPath		= "";
	private String				mOpenArticleSerial			= "";
	private ArrayList<Rect>		mOpenArticleRect			= null;
	/**
	 * Each tap on the article image toggles this flag. The first tap sets it and schedules the
	 * open; a second tap within 500 ms clears it, so the scheduled run returns without opening
	 * anything.
	 */
	private boolean				mDoubleTab					= false;
	/**
	 * While true, dispatchTouchEvent drops every touch. It is set by MakeList, the double tap
	 * handler and the right swipe, and cleared by onActivityResult for a share and by
	 * progresshandler.
	 */
	boolean						mRefreshing					= false;
	public AQuery				aq							= null;
	/**
	 * Index into arArticles of the article shown in the detail pane, set by changeCurrentArticle.
	 * The scrap and share buttons and checkCurrentArticleScrapped all act on this index.
	 */
	private int					nTouchedArticle				= 0;
	/**
	 * Folder and group IDs taken from the intent. Only ScrapAdd and ScrapDel send them; the batch
	 * paths use the application's own IDs.
	 */
	private String				mFolderID					= "";
	private String				mGroupID					= "";

	public String				mKeyword;
	public String				mMediaName;
	public String				mDate;

	private Button				mSpanBtn					= null;

	/**
	 * Request code used by all three share targets in sharearticlehandler; onActivityResult
	 * matches it to clear the busy state.
	 */
	static final int			REQUEST_CODE_SHARE			= 8014;
	static final int			REQUEST_CODE_CONFIG			= 8003;

	MyApplication				mApp						= null;
	/**
	 * Path of a temporary file. When a share returns, onActivityResult marks this file for
	 * deletion at VM exit and resets the path; an empty path skips that step.
	 */
	String						mTempFileForDel				= "";
	/**
	 * Article and attempt count read by sharearticlehandler. Once the count passes 8, the handler
	 * returns without trying again.
	 */
	Article						mShareArticle				= null;
	int							mShareTryCount				= 0;
	int							mScrollViewBottomDoubleCheck= 0;
	boolean						mAnimating					= false;
	private ExScrollview mCurArticleSV = null;
	float         mTouchStart                         =   0;
	/**
	 * One third of the screen height in pixels, set in onCreate.
	 */
	int						mDisplayHeight = 0;
	RelativeLayout mLayoutProgress;
	private Context mContext;


	/**
	 * Multi-select state. A long press turns it on and starts the action mode, taps then toggle
	 * entries, and onDestroyActionMode resets both fields. The list is replaced by a new object
	 * rather than cleared, so refreshAdapter must hand the new object to the adapter.
	 */
	boolean                 isMultiSelect                           =  false;
	private ArrayList<Article> multiSelectList = new ArrayList<>();
	ActionMode mActionMode;
	private ProgressDialog scrapProgressDialog;

	private FrameLayout mArticleViewLayout;
	private TextView mTitleTV;
	private ImageView mArticleImageIV;
	private WebView mContentsWV;
	private TextView tvArticleInfo;
	private Button btnScrap;
	private Button btnShare;
	private RelativeLayout mZeroArticleLayout;
	SearchArticleListViewAdapter adapter;




	/**
	 * Fling thresholds in pixels and pixels per second. A fling that travels more than 250 px
	 * vertically is ignored; otherwise a swipe needs more than 120 px of travel and more than 200
	 * px/s along its axis.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_list);


		mApp = (MyApplication) getApplication();
		// The application keeps this activity as its current context. onActivityResult sets it
		// again when a share returns.
		mApp.mMainContext = SearchListActivity.this;
		mContext = this;

		// Loads the application's scrap list when scrap book mode is off and no scrap sync has
		// succeeded yet. MakeList below compares each article with that list.
		if(mApp.mScrapBookEnable==false&&mApp.successSyncScrap==false){
			mApp.getScrapArticleList();
		}

		// Without extras there is nothing to show, so the activity closes and returns before any
		// view is looked up.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mSearchArticleListString = bundle.getString("SearchArticles");
			mMemberNum = bundle.getString("MemberNum");
			mID = bundle.getString("ID");
			mMediaName = bundle.getString("MediaName");
			mDate = bundle.getString("Date");
			mKeyword = bundle.getString("Keyword");
			mFolderID = bundle.getString("FolderID");
			mGroupID = bundle.getString("GroupID");
		} else {
			finish();
			return;
		}



		getActionBar().setIcon(R.drawable.ic_actionbar);
		getWindowManager().getDefaultDisplay();
		
		mDisplayHeight = getResources().getDisplayMetrics().heightPixels;
        mDisplayHeight/=3;
        
		aq = new AQuery(this);
		mGestureDetector = new GestureDetector(this, swipeGestureListener);

		scrapProgressDialog = new ProgressDialog(this);
		scrapProgressDialog.setMessage(getString(R.string.progress_scrap_message));
		scrapProgressDialog.setCancelable(false);
		scrapProgressDialog.setProgressStyle(R.style.Widget_AppCompat_ProgressBar_Horizontal);

		// The title carries the keyword and the subtitle carries the media name and date, all from
		// the intent.
		String search_topic_string = "검색어:" + mKeyword;
		getActionBar().setTitle(search_topic_string);
		getActionBar().setSubtitle(mMediaName + "/" + mDate);
		
		mLayoutProgress = (RelativeLayout) findViewById(R.id.progress_wait_page);



		// MakeList must run before the adapter is built, because it creates arArticles, which the
		// adapter receives. It also hides mLayoutProgress, which is why that view is looked up
		// just above.
		MakeList();

		mArticleViewLayout = (FrameLayout) findViewById(R.id.articleViewLayout);
		mTitleTV = (TextView) findViewById(R.id.articleTitle);
		mArticleImageIV = (ImageView) findViewById(R.id.ivArticleImage);
		mContentsWV = (WebView) findViewById(R.id.tvArticleContents);
		tvArticleInfo = (TextView) findViewById(R.id.textViewArticleInfo);
		mZeroArticleLayout = (RelativeLayout) findViewById(R.id.zeroSearchData);

		btnScrap = (Button) findViewById(R.id.buttonScrap);
		if (!mApp.mEnableScrap) btnScrap.setVisibility(View.GONE);
		// This check requires the MemberNum extra to be present, since isEmpty is called on it
		// directly.
		if (mMemberNum.isEmpty()) btnScrap.setVisibility(View.GONE);
		// Picks one of three scrap paths. In cloud scrap book mode the article goes through
		// ScrapArticleSync, or through a folder dialog for an add. In local scrap book mode it
		// goes through ScrapArticle5. Otherwise it goes through ScrapAdd or ScrapDel. A scrapped
		// article is removed and any other article is added.
		btnScrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With an empty result set, nTouchedArticle has no article to point at, so the
				// click does nothing.
				if (arArticles.size() == 0) return;

				Article ar = arArticles.get(nTouchedArticle);

				if (ar.scrapped){
					if(mApp.mScrapBookEnable){
						if(mApp.mScrapCloudEnable){
							ScrapArticleSync(ar);
						}else {
							ScrapArticle5(ar);
						}
					}else {
						ScrapDel(ar.serial, ar.scrapID);
					}
				}else {
					// The analytics event is logged only when adding, never when removing.
					mApp.sendGoogleAnalyticsEventLog(ar.serial,"scrap","select_content");

					if(mApp.mScrapBookEnable){
						if(mApp.mScrapCloudEnable){
							ScrapFolderMenu(ar);
						}else {
							ScrapArticle5(ar);
						}
					}else {
						ScrapAdd(ar.serial, ar.title);
					}
				}
			}
		});
		btnShare = (Button) findViewById(R.id.buttonShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (arArticles.size() == 0) return;

				Article ar = arArticles.get(nTouchedArticle);
				shareFile(ar);
			}
		});

		mSpanBtn = (Button) findViewById(R.id.buttonSpanList);
		mSpanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mList != null)
					ListShowHide(true);
			}
		});

		mCurArticleSV = (ExScrollview) findViewById(R.id.scrollSearchArticle);

		// The adapter shares arArticles and multiSelectList with this activity. It also gets the
		// media name, date and keyword, which it uses for row text.
		adapter = new SearchArticleListViewAdapter(this, R.layout.article_list_item_with_info, arArticles,
			mMediaName, mDate, mKeyword, multiSelectList);

		mList = (ListView) findViewById(R.id.listviewSearchArticles);
		mList.setAdapter(adapter);

		// In multi-select mode a tap toggles the row. Otherwise it opens the article by serial and
		// hides the list 400 ms later.
		mList.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (isMultiSelect){
					multi_select(i);
				}else{
					changeCurrentArticle(arArticles.get(i).serial,true);
				}
			}
		});

		// The first long press starts a fresh selection and the action mode. Every long press,
		// that one included, also toggles the pressed row. Returning true consumes the press, so
		// no click follows it.
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

				if (!isMultiSelect){
					multiSelectList= new ArrayList<>();
					isMultiSelect = true;

					if (mActionMode == null){
						mActionMode = startActionMode(mActionModeCallback);
					}
				}
				multi_select(i);
				adapter.notifyDataSetChanged();
				return true;
			}
		});

		// The empty-results layout is handled only when nTouchedArticle falls outside arArticles.
		// Since nTouchedArticle starts at 0, that happens when the list is empty, because 0 is not
		// below size 0, and the layout is then shown.
		if(nTouchedArticle<arArticles.size()&&nTouchedArticle>=0){
		}
		else {
			if(arArticles.size()==0){
				mZeroArticleLayout.setVisibility(View.VISIBLE);
			} else
				mZeroArticleLayout.setVisibility(View.INVISIBLE);

		}

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * The list and the detail pane are never visible together: true shows the list and removes the
	 * pane, and false does the opposite.
	 */
	public void ListShowHide(boolean bShowList){
		if (bShowList){
			mList.setVisibility(View.VISIBLE);
			mArticleViewLayout.setVisibility(View.GONE);
		}else{
			mArticleViewLayout.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets mShareArticle and hands the article, this activity and the AQuery instance to the
	 * application's searchShareArticle. Any exception is printed and dropped. A null article
	 * returns before the toast is shown.
	 */
	public void shareFile(Article ar)
	{
		mShareArticle = null;
		if(ar == null){
			return;
		}

		showMsg("기사 공유 준비 중…");

		try {

			mApp.searchShareArticle(this, aq, ar);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Every close passes through here, including back, home and the right swipe, so the slide-out
	 * animation is applied each time.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
	}
	
	/**
	 * While the detail pane is open, back returns to the list instead of closing the activity.
	 */
	public void onBackPressed ()
	{
		
		if(mList.getVisibility() == View.GONE){
			ListShowHide(true);
			return;
		}
	    super.onBackPressed ();	
	}
	
	// Volume keys zoom the article text
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Text zoom moves in steps of 20 percent. Volume up stops once zoom exceeds 200, so from
		// 100 the highest value reached is 220. Volume down stops below 25, so 100 goes to 80, 60,
		// 40, 20 and then stays at 20. Returning true keeps the key from changing the volume.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			WebSettings s = mContentsWV.getSettings();
			if (s.getTextZoom()>200) return true;
			s.setTextZoom(s.getTextZoom()+20);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			WebSettings s = mContentsWV.getSettings();
			if (s.getTextZoom()<25) return true;
			s.setTextZoom(s.getTextZoom()-20);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		mApp.mMainContext = SearchListActivity.this;
		if(requestCode == REQUEST_CODE_SHARE) {
			mRefreshing = false;
			mLayoutProgress.setVisibility(View.GONE);
			
			if(!mTempFileForDel.isEmpty())
			{
				File file=new File(mTempFileForDel);
				file.deleteOnExit ();
				mTempFileForDel="";
			}	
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


	GestureDetector.SimpleOnGestureListener swipeGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent event) {
			// Records the starting Y position of each gesture in mTouchStart.
			mTouchStart = event.getY();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// Brings the list back from the detail pane. mRefreshing is set and cleared within
			// this one call, so it blocks no later touches.
			mRefreshing = true;
			mScrollViewBottomDoubleCheck = 0;
			ListView list = (ListView)findViewById(R.id.listviewSearchArticles);
			if (list != null) {
				if (list.getVisibility() == View.GONE)
					ListShowHide(true);
			}
			mRefreshing = false;
			return true;
		}

		@Override
		public void onLongPress(MotionEvent event) {}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				mScrollViewBottomDoubleCheck = 0;
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				mScrollViewBottomDoubleCheck = 0;
				mRefreshing = true;
				finish();
                return true;
			} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				mScrollViewBottomDoubleCheck = 0;
			} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				mScrollViewBottomDoubleCheck = 0;
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mRefreshing)
			return false;
		
		super.dispatchTouchEvent(event);
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Adds one article through the scrapEditsm3m endpoint. On a reply with a non-empty id and
	 * articleSerial, a new Article holding the serial, scrap ID, title and page image URL goes
	 * into the application scrap list. The first row in arArticles with a matching serial is then
	 * marked scrapped with that ID.
	 */
	public void ScrapAdd(String strSerial, String strTitle) {

		Map<String, Object> params = new HashMap<>();
		params.put("folder_id",mFolderID);
		params.put("userid", mID);
		params.put("group_id", mGroupID);
		params.put("article_serial", strSerial);
		params.put("version", Build.VERSION.SDK_INT );
		params.put("device", Build.MODEL);
		params.put("os", "android");

		scrapProgressDialog.show();

		Retrofit retrofit = SMAPI.getSMRetrofitInstance();
		SMInterface smInterface = retrofit.create(SMInterface.class);
		Call<ResponseBody> call = smInterface.scrapEditsm3m(params);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
				scrapProgressDialog.dismiss();

				if (response.isSuccessful()) {
					String result = "";
					try {
						result = response.body().string();
						JSONObject jsonObject = new JSONObject(result);

						// getString throws when either key is missing, and the catch then leaves
						// all local state unchanged.
						String id = jsonObject.getString("id");
						String strSerial = jsonObject.getString("articleSerial");

						if (!id.isEmpty() && !strSerial.isEmpty()) {
							Article ar = new Article();
							ar.serial   = strSerial;
							ar.scrapID  = id;
							ar.title    = strTitle;

							String strURL  = "https://paper.service.example/nsearch/paperDown?filepath="+ar.serial+"&userid="+ mID+"&au=1";
							ar.imgServerPath = strURL;
							mApp.addScrapArticle(ar);

							Iterator<Article> it = arArticles.iterator();
							while ( it.hasNext() ) {
								Article arTmp = it.next();
								// Serials are compared ignoring case, and only the first matching
								// row is updated.
								if(arTmp.serial.equalsIgnoreCase(ar.serial)){
									arTmp.scrapped = true;
									arTmp.scrapID = id;
									break;
								}
							}
							checkCurrentArticleScrapped();

							SearchArticleListViewAdapter adapter = (SearchArticleListViewAdapter)mList.getAdapter();
							adapter.notifyDataSetChanged();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
				scrapProgressDialog.dismiss();
				Toast.makeText(mContext  , "통신 에러 : "+ t.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}



	/**
	 * An empty scrap ID skips the request entirely, so no dialog appears. getBoolean must find a
	 * boolean status field or the catch is taken. Once the reply parses, the serial is removed
	 * from the application list and the first matching row loses its flag and scrap ID.
	 */
	public void ScrapDel(String strSerial, String strScrapID) {

		if(!strScrapID.isEmpty()) {
			Map<String, Object> params = new HashMap<>();
			params.put("folder_id",mFolderID);
			params.put("id", strScrapID);

			scrapProgressDialog.show();

			Retrofit retrofit = SMAPI.getSMRetrofitInstance();
			SMInterface smInterface = retrofit.create(SMInterface.class);
			Call<ResponseBody> call = smInterface.delScrap(params);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
					scrapProgressDialog.dismiss();

					if (response.isSuccessful()) {
						String result = "";
						try {
							result = response.body().string();
							JSONObject jsonObject = new JSONObject(result);

							jsonObject.getBoolean("status");

							mApp.delScrapArticle(strSerial);

							Iterator<Article> it = arArticles.iterator();
							while ( it.hasNext() ) {
								Article arTmp = it.next();
								if(arTmp.serial.equalsIgnoreCase(strSerial)){
									arTmp.scrapped = false;
									arTmp.scrapID = "";
									break;
								}
							}

							checkCurrentArticleScrapped();

							SearchArticleListViewAdapter adapter = (SearchArticleListViewAdapter)mList.getAdapter();
							adapter.notifyDataSetChanged();
							return;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
					scrapProgressDialog.dismiss();
					Toast.makeText(mContext  , "통신 에러 : "+ t.getMessage(), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Runs a ScrapArticleTask in the background. A scrapped article is deleted by serial pair; any
	 * other article is inserted into the folder in its book_num. An empty serial returns without
	 * sending a request.
	 */
	public void ScrapArticleSync(Article ar){
		if(aq==null) {
			aq = new AQuery(this);
		}


		if(ar.serial.isEmpty())
			return;

		if (ar.scrapped) {
			// A scrapped article is removed by its "serial@folderSeq" pair
			String serialPair = ar.serial + "@" + ar.book_num;
			new ScrapArticleTask(serialPair).execute();
		} else {
			new ScrapArticleTask(ar).execute();
		}
	}



	/**
	 * Fetches the folder list as XML from listFolder and shows a dialog of folder names; the
	 * chosen folderSeq becomes book_num. When an article is passed, only that article is scrapped.
	 * When null is passed, every article in multiSelectList is scrapped and the action mode then
	 * ends.
	 */
	public void ScrapFolderMenu(final Article ar){
		Map<String, Object> params = new HashMap<>();
		params.put("smId",MyApplication.mID);
		params.put("groupId",mApp.mGroupID);
		Retrofit retrofit = SMAPI.getSM5RetrofitInstance();
		SMInterface smInterface = retrofit.create(SMInterface.class);
		Call<ResponseBody> call = smInterface.listFolder(params);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

				if (response.isSuccessful()) {
					String result = "";
					try {
						result = response.body().string();
						XmlDom xmlDom = new XmlDom(result);
						List<String> folderNameList=new ArrayList<String>();
						List<String> folderSeqList=new ArrayList<String>();

						try {
							// Reads the info nodes under list. folderNameList and folderSeqList
							// stay parallel, so the dialog's index picks the matching sequence
							// number.
							List<XmlDom> list = xmlDom.child("list").tags("info");
							for(XmlDom xd:list) {
								folderNameList.add(xd.text("folderName"));
								folderSeqList.add(xd.text("folderSeq"));
							}

							String folderKindsArr[] = folderNameList.toArray(new String[folderNameList.size()]);
							final String folderCodeArr[] =folderSeqList.toArray(new String[folderSeqList.size()]);

							AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							builder.setTitle("스크랩북 선택")
								.setItems(folderKindsArr, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										if (ar != null) {
											ar.book_num = Integer.parseInt(folderCodeArr[which]);
											ScrapArticleSync(ar);
										} else {
											Iterator<Article> it = multiSelectList.iterator();
											while (it.hasNext()) {
												Article article = it.next();

												// An online article whose media code is not in
												// mCheckOnlineMediaList is skipped with a message,
												// unless mCheckOn is 0.
												if(article.isOnlineArticle&&!mApp.mCheckOnlineMediaList.contains(article.online_mediacode)){
													if (mApp.mCheckOn==0){
													}else {
														showMsg(getString(R.string.error_not_online_scrap_media));
														continue;
													}
												}

												if(!article.scrapped){
													mApp.sendGoogleAnalyticsEventLog(article.serial, "scrap", "select_content");
												}
												article.book_num = Integer.parseInt(folderCodeArr[which]);
												ScrapArticleSync(article);
											}
											mActionMode.finish();
										}
									}
								});

							AlertDialog alertDialog = builder.create();
							alertDialog.show();

						}catch (Exception e){
							Log.d("testtest", "e: "+e);
							e.printStackTrace();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("ERROR", "통신 에러 : "+ call.toString());
			}
		});
	}

	/**
	 * Sends nothing unless the application ID, group ID and article serial are all non-empty. The
	 * same base params go to the delete or insert call, chosen by the article's scrapped flag.
	 */
	public void ScrapArticle5(Article ar){
		if (!MyApplication.mID.isEmpty() && !mApp.mGroupID.isEmpty()) {
			String mSerial=ar.serial;

			if (mSerial.isEmpty())
				return;

			Map<String, Object> params = new HashMap<>();
			params.put("smId", MyApplication.mID);
			params.put("articleSerial", ar.serial);
			params.put("groupId", mApp.mGroupID);

			if(ar.scrapped){
				delScrapArticle(ar, params);
			} else {
				addScrapArticle(ar, params);
			}
		}
	}

	/**
	 * Duplicates are removed from makerWordList first. An online article sends its words as
	 * searchKeyword joined by underscores; a print article sends them as colMarker joined by ◆. A
	 * single word is sent bare. With more words each one gets a trailing separator, so [a, b]
	 * becomes a_b_. An empty list sends an empty string.
	 */
	public void addScrapArticle(final Article ar, Map<String, Object> params){

		String keywords="";
		ar.makerWordList=mApp.uniqueArrayList(ar.makerWordList);
		if (ar.isOnlineArticle){
			for(String s:ar.makerWordList){
				if (ar.makerWordList.size()==1){
					keywords=s;
				}
				else
					keywords=keywords+s+"_";
			}
			params.put("searchKeyword",keywords);

		}else{
			for(String s:ar.makerWordList) {
				if (ar.makerWordList.size()==1){
					keywords=s;
				}
				else
					keywords=keywords+s+"◆";
			}
			params.put("colMarker", keywords);
		}

		Retrofit retrofit = SMAPI.getSMPRetrofitInstance();
		SMInterface smInterface = retrofit.create(SMInterface.class);
		Call<ResponseBody> call = smInterface.insScrapArticle(params);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					String result = "";
					try {
						result = response.body().string();
						JSONObject responseObj = new JSONObject(result);
						// The result field must exist as an int, or the catch is taken before
						// success is read.
						responseObj.getInt("result");
						Boolean rt = responseObj.getBoolean("success");

						// On success the passed article gets the page image URL and is added to
						// the application list. The local Article built here only supplies the
						// serial used to find the row to mark.
						if(rt){
							Article article = new Article();
							article.serial = ar.serial;
							article.title=ar.title;

							String strURL  = "https://paper.service.example/nsearch/paperDown?filepath=" +article.serial+ "&userid=" + mID + "&au=1";
							ar.imgServerPath = strURL;

							mApp.addScrapArticle(ar);

							Iterator<Article> it = arArticles.iterator();
							while ( it.hasNext() ) {
								Article arTmp = it.next();
								if(arTmp.serial.equalsIgnoreCase(article.serial)){
									arTmp.scrapped = true;
									break;
								}
							}
							checkCurrentArticleScrapped();
							SearchArticleListViewAdapter adapter = (SearchArticleListViewAdapter)mList.getAdapter();
							adapter.notifyDataSetChanged();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
				Toast.makeText(mContext, R.string.toast_msg_scrap_network_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * On success the serial is removed from the application list and the first matching row is
	 * unmarked. The scrap icon and adapter are refreshed after any reply that parses, even when
	 * success is false.
	 */
	public void delScrapArticle(final Article ar, Map<String, Object> params){
		Retrofit retrofit = SMAPI.getSMPRetrofitInstance();
		SMInterface smInterface = retrofit.create(SMInterface.class);
		Call<ResponseBody> call = smInterface.delScrapArticle(params);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					String result = "";
					try {
						result = response.body().string();

						JSONObject responseObj = new JSONObject(result);
						boolean rt= responseObj.getBoolean("success");

						if (rt) {
							mApp.delScrapArticle(ar.serial);

							Iterator<Article> it = arArticles.iterator();
							while ( it.hasNext() ) {
								Article arTmp = it.next();
								if(arTmp.serial.equalsIgnoreCase(ar.serial)){
									arTmp.scrapped = false;
									break;
								}
							}
						}

						checkCurrentArticleScrapped();
						refreshAdapter();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
				Toast.makeText(mContext, R.string.toast_msg_scrap_network_error, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showMsg(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Recolors the detail title and swaps the scrap icon for the article at nTouchedArticle. A
	 * scrapped article gets red text with the clear icon, and any other article gets black text
	 * with the plain icon. A null or empty list returns unchanged.
	 */
	public void checkCurrentArticleScrapped(){
		if(arArticles==null)
			return;
		if(arArticles.size()>0){
			Article ar = arArticles.get(nTouchedArticle);
			if(ar==null)
				return;
			if(ar.scrapped==false) {
				mTitleTV.setTextColor(Color.BLACK);
				btnScrap.setBackgroundResource(R.drawable.ic_scrap_g);
			}
			else{
				mTitleTV.setTextColor(Color.RED);
				btnScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
			}
		}
	}

	/**
	 * Every article whose serial matches, ignoring case, fills the detail pane in turn, because
	 * the loop does not break; the last match stays current. The pane gets the title, scrap color,
	 * page image with highlights, and HTML text; the text is fetched from the server when contents
	 * is empty. The view is logged even when no serial matches.
	 */
	public void changeCurrentArticle(String strSerial, boolean bShowList) {


		ScrollView scrollSearchArticle = (ScrollView)findViewById(R.id.scrollSearchArticle);
		// The pane scrolls back to the top, so a new article does not open at the previous
		// article's scroll position.
		scrollSearchArticle.setScrollY(0);

		for(int r=0; r<arArticles.size();r++){
			Article ar = arArticles.get(r);
			if(ar.serial.equalsIgnoreCase(strSerial)){

				nTouchedArticle = r;
				mTitleTV.setText(ar.title);

				if(ar.scrapped==false) {
					mTitleTV.setTextColor(Color.BLACK);
					btnScrap.setBackgroundResource(R.drawable.ic_scrap_g);
				}
				else{
					mTitleTV.setTextColor(Color.RED);
					btnScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
				}

				// Clears the previous page image so it is not shown while the new one loads.
				mArticleImageIV.setImageBitmap(null);
				// Characters 0 to 3, 4 to 5 and 6 to 7 of the serial form the date, and characters
				// 12 to 14, upper-cased, form the page label, with 면 appended. A serial of
				// abcdefgh____xyz gives abcd-ef-gh XYZ면. Serials shorter than 15 characters make
				// substring throw.
				String date = ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " + ar.serial.substring(12, 15).toUpperCase() + "면";
				tvArticleInfo.setText(date);
				if (!ar.imgServerPath.isEmpty()) {
					Glide.with(mArticleImageIV).asBitmap().load(MyApplication.checkHttpsConnection(ar.imgServerPath)).into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
							if (resource != null) {
								int screen_w=getResources().getDisplayMetrics().widthPixels;
								// The ratio is screen width over image width. At 1.5 or less the
								// image is rescaled to the screen width and highlights are drawn
								// with that ratio. Above 1.5 the image is used as it is, with
								// ratio 1. Example: a 1080 px screen and a 1440 px image give
								// 0.75, so the bitmap becomes 1080 px wide.
								float ratio=(float)screen_w/resource.getWidth();
								if(ratio!=0&&ratio<=1.5f){

									Bitmap bitmap = Bitmap.createScaledBitmap(resource, (int) (resource.getWidth() * ratio), (int)(resource.getHeight() * ratio), false);
									mArticleImageIV.setImageBitmap(bitmap);
									HighlightMaker t=new HighlightMaker(aq,mArticleImageIV,bitmap,ratio);
									t.drawHighlight(ar);
									mOpenArticleRect = ar.searchMarkerRectList;

								}
								else{
									mArticleImageIV.setImageBitmap(resource);
									HighlightMaker t=new HighlightMaker(aq,mArticleImageIV,resource,1f);
									t.drawHighlight(ar);
									mOpenArticleRect = ar.searchMarkerRectList;
								}



							}else {
								// With a null bitmap the same URL is requested again through
								// AQuery. Only an HTTP 200 reply with a bitmap is shown, scaled by
								// the same 1.5 rule.
								aq.id(mArticleImageIV).image(MyApplication.checkHttpsConnection(ar.imgServerPath), false, true, 0, 0, new BitmapAjaxCallback() {
										@Override
										public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
											if (status.getCode() == 200) {
												if (bm != null) {

													int screen_w=getResources().getDisplayMetrics().widthPixels;
													float ratio=(float)screen_w/bm.getWidth();
													if(ratio!=0&&ratio<=1.5f){

														Bitmap bitmap = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * ratio), (int)(bm.getHeight() * ratio), false);

														mArticleImageIV.setImageBitmap(bitmap);
														HighlightMaker t=new HighlightMaker(aq,mArticleImageIV,bitmap,ratio);
														t.drawHighlight(ar);
														mOpenArticleRect = ar.searchMarkerRectList;

													}
													else{
														mArticleImageIV.setImageBitmap(bm);
														HighlightMaker t=new HighlightMaker(aq,mArticleImageIV,bm,1f);
														t.drawHighlight(ar);
														mOpenArticleRect = ar.searchMarkerRectList;
													}

												}
											}
										}
									});
								}

							// The tap handler is attached only after the image is ready, and it
							// captures this article, so a tap opens the full page of the article
							// loaded here.
							mArticleImageIV.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									if(mDoubleTab){
										mDoubleTab=false;
									}
									else{
										mDoubleTab=true;
										if (mRefreshing)
											return;
										if (arArticles.size()==0)
											return;

										mOpenArticleServerPath = ar.imgServerPath;
										mOpenArticleSerial = ar.serial;

										// The open waits 500 ms, so a second tap inside that
										// window cancels it through mDoubleTab.
										new Handler().postDelayed(new openArticleVewhandler(), 500);
									}
								}
							});
						}
					});
				}
				// When contents is empty, the first view fetches sp_content, pageSerial and title
				// from getArticleSpaceData and stores them in the Article. Later views of the same
				// article then reuse the stored HTML without a request.
				if(ar.contents.isEmpty()){
					MyApplication.getServerAddr();
					Map<String, Object> params = new HashMap<>();
					params.put("serial", ar.serial);
					params.put("content_coordinates", "false");

					Retrofit retrofit = SMAPI.getSMRetrofitInstance();
					SMInterface smInterface = retrofit.create(SMInterface.class);

					Call<ResponseBody> call = smInterface.getArticleSpaceData(params);
					call.enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
							if (response.isSuccessful()) {
								String result = "";
								try {
									result = response.body().string();

									JSONArray jsonArray = new JSONArray(result);

									// Each object in the reply overwrites the same article's
									// fields, so the last object in the array wins.
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										if (jsonObject != null) {

											String strSPContent = jsonObject.getString("sp_content");
											String strPageCode = jsonObject.getString("pageSerial");
											String strTitle = jsonObject.getString("title");

											ar.contents = strSPContent;
											ar.pageCode = strPageCode;
											ar.title = strTitle;

											String imgServerPath = "https://paper.service.example/nsearch/paperDown?filepath=" + ar.serial + "&userid=" + MyApplication.mID + "&au=1";
											ar.imgServerPath = imgServerPath;

											mTitleTV.setText(ar.title);
											mContentsWV.loadDataWithBaseURL(null, ar.contents, "text/html", "UTF-8", null);
											tvArticleInfo.setText(ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " + ar.serial.substring(12, 15).toUpperCase() + "면");
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
							Log.d("ERROR", "통신 에러 : " + call.toString());
						}
					});
				} else {
					mContentsWV.loadDataWithBaseURL(null, ar.contents, "text/html", "UTF-8", null);
					tvArticleInfo.setText(ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " + ar.serial.substring(12, 15).toUpperCase() + "면");
				}


				// The adapter highlights row r as the selected one.
				SearchArticleListViewAdapter adapter = (SearchArticleListViewAdapter)mList.getAdapter();
				adapter.mSelectedIndex = r;
				adapter.notifyDataSetChanged();


				// HideListHandler swaps the list for the detail pane 400 ms after the selection.
				if(bShowList)
					new Handler().postDelayed(new HideListHandler(), 400);
			}
		}

		mApp.setLog("article",strSerial);


	}

	/**
	 * Shows the detail pane in place of the list when posted by changeCurrentArticle.
	 */
	class HideListHandler implements Runnable {
		@Override
		public void run() {
			ListShowHide(false);
		}
	}
	
	/**
	 * Rebuilds arArticles in place from the intent JSON. Each entry of ArticleMap becomes a print
	 * article with its title entities decoded and its category, writer, keywords and page image
	 * URL set. Its scrap state is copied from the first matching entry in mApp.mScrapArticleArray.
	 * mRefreshing blocks touches for the whole build, and the progress layout is hidden at the
	 * end.
	 */
	private void MakeList() {
		mRefreshing = true;
		if (arArticles == null) {
			arArticles = new ArrayList<Article>();
		} else {
			arArticles.clear();
		}

		try{

			// An input of four characters or fewer, or one that starts with no_data, leaves the
			// list empty.
			if(mSearchArticleListString.length()>4 &&  mSearchArticleListString.indexOf("no_data") != 0){
				JSONObject jsonObject = new JSONObject(mSearchArticleListString);
				JSONArray jsonArray = jsonObject.getJSONArray("ArticleMap");
				if(jsonArray != null){
					for(int i=0; i<jsonArray.length(); i++){

						JSONObject jsonArticleObject = jsonArray.getJSONObject(i);
						if(jsonArticleObject!=null){

							Article article = new Article();
							article.isOnlineArticle=false;

							// A missing optional key is skipped (opt). A missing title ends the
							// whole loop at the catch below, and only the articles added before it
							// are kept.
							if (jsonArticleObject.opt("articleSerial") != null)
								article.serial = jsonArticleObject.get("articleSerial").toString();
							article.title = jsonArticleObject.get("title").toString();

							// Entities are replaced in this order, and "&amp;" comes after the
							// numeric forms. So "&amp;#39;" becomes "&#39;" and stays that way,
							// not "'".
							article.title=article.title.replace("&#039;","'");
							article.title=article.title.replace("&#39;","'");

							article.title=article.title.replace("&#034;","\"");
							article.title=article.title.replace("&#34;","\"");

							article.title=article.title.replace("&middot;","·");
							article.title=article.title.replace("&amp;","&");

							article.title=article.title.replace("&#8220;","\"");
							article.title=article.title.replace("&#8221;","\"");

							if (jsonArticleObject.opt("category") != null)
								article.category = jsonArticleObject.get("category").toString();

							if (jsonArticleObject.opt("writer") != null)
								article.reporter = jsonArticleObject.get("writer").toString();

							JSONArray jsonKeywordArray=new JSONArray();

							if (jsonArticleObject.opt("keywords") != null)
							jsonKeywordArray=jsonArticleObject.getJSONArray("keywords");

							String strURL  = "https://paper.service.example/nsearch/paperDown?filepath=" +article.serial+ "&userid=" + MyApplication.mID + "&au=1";
							article.imgServerPath = strURL;
							String strScrapID = "";
							boolean bScrapped = false;

							// Serials are compared ignoring case. book_num and scrapID come from
							// the scrap entry, so later deletes can name the right folder and ID.
							Iterator<Article> it = mApp.mScrapArticleArray.iterator();
							while (it.hasNext()) {
								Article arTmp = it.next();
								if (arTmp.serial.equalsIgnoreCase(article.serial)) {
									article.book_num=arTmp.book_num;
									bScrapped = true;
									strScrapID = arTmp.scrapID;
									break;
								}
							}

							article.scrapped = bScrapped;
							article.scrapID = strScrapID;

							// Empty keywords are skipped, so makerWordList holds only non-empty
							// words.
							for (int j = 0; j < jsonKeywordArray.length(); j++){
								String strKeyword = jsonKeywordArray.getString(j);
								if (!strKeyword.isEmpty())
									article.makerWordList.add(strKeyword);
							}

							arArticles.add(article);
						}
					}
				}
			}
		}
		catch(JSONException e){
			Log.d("testtest", "1576 e: "+e);
			e.printStackTrace();
		}

		mRefreshing = false;
		mLayoutProgress.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
	
		// The home button closes the screen with the slide-out animation applied by finish.
		if (id == android.R.id.home) {
			finish();
		}
	
		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * Opens the full-page viewer for a serial and image path, passing the member number and ID
	 * along. FLAG_ACTIVITY_CLEAR_TOP brings an existing viewer in the task forward and closes any
	 * activities above it.
	 */
	public void ViewArticle(String strSerial, String strTitle, String strReporter, String strImagePath) {

		Intent newActivityIntent = new Intent(this , ArticleViewActivity.class);					
		Bundle bundle = new Bundle();
		bundle.putString("ImagePath", strImagePath);
		bundle.putString("MemberNum", mMemberNum);
		bundle.putString("ID", mID);
		bundle.putString("Serial", strSerial);
		
		newActivityIntent.putExtras(bundle);
		newActivityIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity(newActivityIntent);
	}

	/**
	 * A fragment that supplies no view of its own.
	 */
	public static class PlaceholderFragment extends Fragment {
		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			return null;
		}
	}

	/**
	 * Clears the busy flag and hides the progress layout, restoring touch input.
	 */
	class progresshandler implements Runnable {
		@Override
		public void run() {
			mRefreshing = false;
			mLayoutProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs 500 ms after the first tap on the page image; if a second tap cleared mDoubleTab in the
	 * meantime, it returns. Otherwise it opens the viewer with the stored rectangles and
	 * highlighting on, resets the tap flag, and clears the busy state 500 ms later.
	 */
	class openArticleVewhandler implements Runnable {
		@Override
		public void run() {
			if (!mDoubleTab)
				return;
			Intent articleViewIntent = new Intent(SearchListActivity.this, ArticleViewActivity.class);					
			
			Bundle bundle = new Bundle();
			bundle.putString("ImagePath", mOpenArticleServerPath);
			bundle.putString("MemberNum", mMemberNum);
			bundle.putString("ID", mID);
			bundle.putString("Serial", mOpenArticleSerial);
			bundle.putParcelableArrayList("Rect", mOpenArticleRect);
			bundle.putBoolean("highlight",true);
			articleViewIntent.putExtras(bundle);

			articleViewIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			startActivity(articleViewIntent);
			mDoubleTab = false;

			new Handler().postDelayed(new progresshandler(), 500);
		}
    }

	/**
	 * Talks to the cloud scrap book over RequestHttpURLConnection on a background thread, then
	 * updates shared state on the main thread. Exactly one field is set by the constructor: with
	 * an Article the task inserts, and with a serial pair (ar left null) it deletes.
	 */
	private class ScrapArticleTask extends AsyncTask<Void, Void, String> {

		private Article ar;
		private String serialPair;

		public ScrapArticleTask(Article ar){
			this.ar = ar;
		}

		public ScrapArticleTask(String serialPair){
			this.serialPair = serialPair;
		}

		@Override
		protected String doInBackground(Void... params) {
			if(aq == null){
				aq = new AQuery(mContext);
			}

			LinkedHashMap<String, Object> smParams = new LinkedHashMap<>();
			// The IDs are trimmed, so stray spaces stored in the application are not sent.
			smParams.put("smId", MyApplication.mID.trim());
			smParams.put("groupId", mApp.mGroupID.trim());

			RequestHttpURLConnection requestHttpURLConnection;
			String result = null;
			requestHttpURLConnection = new RequestHttpURLConnection();

			if (ar == null){
				smParams.put("serialPair", serialPair);
				result = requestHttpURLConnection.request("https://scrapbook.service.example/newAPI/articleDel.listShare", smParams);
			}else{
				String mediapath="";
				if(ar.isOnlineArticle){
					mediapath="OnlineArticle";
				}else{
					mediapath="PaperArticle";
				}
				// An insert sends the folder from book_num, a type chosen by the online flag, an
				// empty marker, and the article XML as contents, all as a multipart request.
				smParams.put("folderSeq", Integer.toString(ar.book_num));
				smParams.put("articleSerial", ar.serial);
				smParams.put("type", mediapath);
				smParams.put("marker", "");


				smParams.put("contents", mApp.getArticleXml(ar));
				result = requestHttpURLConnection.multipart_request("https://scrapbook.service.example/newAPI/articleIns.listShare", smParams,null);
			}

			return result;
		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if(ar == null){
				try {
					XmlDom xmlDom = new XmlDom(result);
					// The delete reply lists info nodes. Each articleSerial is removed from the
					// application list, and the first matching row loses its flag and scrap ID.
					List<XmlDom> list = xmlDom.tags("info");

					if(list.size()>0){
						for(XmlDom xd:list) {
							String serial = xd.text("articleSerial");
							mApp.delScrapArticle(serial);

							Iterator<Article> it = arArticles.iterator();
							while ( it.hasNext() ) {
								Article arTmp = it.next();
								if(arTmp.serial.equalsIgnoreCase(serial)){
									arTmp.scrapped = false;
									arTmp.scrapID = "";
									break;
								}
							}
						}
					}

				}catch (Exception e){
					Log.d("testtest", "e: "+e);
					e.printStackTrace();
				}
			} else {
				boolean rt = false;
				try {
					XmlDom xmlDom = new XmlDom(result);
					// An insert counts as done only when the success text equals true, ignoring
					// case; any parse failure leaves rt false.
					if (xmlDom.text("success").equalsIgnoreCase("true"))
						rt = true;
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (rt) {

					// When the task starts from the scrap button or the folder dialog, ar is the
					// same object the list holds, so setting scrapped updates that row directly.
					ar.scrapped = true;
					ar.usermake = false;
					ar.imgServerPath  = "https://paper.service.example/nsearch/paperDown?filepath="+ar.serial+"&userid="+ mID+"&au=1";
					mApp.mScrapArticleArray.add(ar);

				}
			}

			// Both modes end by refreshing the detail pane's scrap look and the list rows.
			checkCurrentArticleScrapped();

			SearchArticleListViewAdapter adapter2 = (SearchArticleListViewAdapter)mList.getAdapter();
			adapter2.notifyDataSetChanged();
		}

	}


	/**
	 * Tries to build a shared PNG of mShareArticle's page image. A null file triggers a cache
	 * request and another attempt 500 ms later, until mShareTryCount passes 8. Once the file
	 * exists, a dialog offers mail, a messaging app chosen by package name, or a general image
	 * share. Each option carries the title and the tag-stripped text.
	 */
	class sharearticlehandler implements Runnable {
        @Override
        public void run() {
        	
        	if(mShareTryCount>8)
        		return;
        	
        	if(mShareArticle==null)
        		return;

			Article ar = mShareArticle;

			File f = aq.makeSharedFile(MyApplication.checkHttpsConnection(ar.imgServerPath), ar.serial+".png");

			if (f!=null)
			{
				final File file = f;
				final String text = "[기사제목] : "+ar.title+"\n\n"+mApp.removeHtmlTag(ar.contents);

				final CharSequence[] items = { "이메일 전송", "카카오톡 전송", "이미지 공유" };

				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SearchListActivity.this);
				builder.setTitle("공유 방법 선택")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {

								switch (item) {
									case 0:
									{
										final Intent intent = new Intent(Intent.ACTION_SEND);
										intent.setType("plain/text");

										intent.putExtra(Intent.EXTRA_SUBJECT, "관심기사 메일 전송");
										intent.putExtra(Intent.EXTRA_TEXT, text);
										intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

										startActivityForResult(Intent.createChooser(intent, "메일 보내기:"), REQUEST_CODE_SHARE );
									}
									break;

									case 1:
									{
										// getLaunchIntentForPackage returns null when that app is
										// not installed, and a toast is shown instead.
										Intent ksendIntent = SearchListActivity.this.getPackageManager().getLaunchIntentForPackage("com.kakao.talk");
										if (ksendIntent != null) {

											Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
											shareIntent.setType("image/*");
											shareIntent.putExtra(Intent.EXTRA_TEXT, text);
											shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
											shareIntent.setPackage("com.kakao.talk");
											startActivityForResult(shareIntent, REQUEST_CODE_SHARE );
										}
										else
										{
											Toast.makeText(SearchListActivity.this, "카카오톡 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
										}
									}
									break;
									case 2:
									{
										Intent sharingIntent = new Intent(Intent.ACTION_SEND);
										sharingIntent.setType("image/*");
										sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
										sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
										startActivityForResult(Intent.createChooser(sharingIntent, "선택:"), REQUEST_CODE_SHARE);
									}
									break;

								}

							}
						});
				android.app.AlertDialog alert = builder.create();
				alert.show();
			}
			else
			{
				aq.cache(MyApplication.checkHttpsConnection(ar.imgServerPath), 0);
				mShareTryCount++;
				new Handler().postDelayed(new sharearticlehandler(), 500);
			}
        }
    }

	/**
	 * Re-points the adapter at the current selection and article lists. This is needed because
	 * multiSelectList is replaced by new objects when a selection starts or ends.
	 */
	public void refreshAdapter(){
		adapter.selected_List = multiSelectList;
		adapter.mlistArticle = arArticles;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Toggles row i in the selection and shows the count as the action mode title; nothing happens
	 * without an active action mode. Example: selecting rows 2 and 5, then 2 again, leaves one
	 * entry and the title 1.
	 */
	public void multi_select(int i){
		if (mActionMode!=null){
			if (multiSelectList.contains(arArticles.get(i)))
				multiSelectList.remove(arArticles.get(i));
			else
				multiSelectList.add(arArticles.get(i));

			if (multiSelectList.size()>0)
				mActionMode.setTitle(""+multiSelectList.size());
			else
				mActionMode.setTitle("0");

			refreshAdapter();
		}
	}

	/**
	 * With scrap book mode on, the batch goes through scrapSM5; otherwise it goes through
	 * scrapSM3.
	 */
	public void select_scrap(){
		if(mApp.mScrapBookEnable){
			scrapSM5();
		}else {
			scrapSM3();
		}
	}

	/**
	 * Splits the selection into scrapped and unscrapped print articles; online articles are only
	 * noted, and cause a refusal message and an end to the action mode. Unscrapped articles are
	 * added one after another, and each reply's id is recorded through addScrapID. Scrapped
	 * articles are unmarked locally and then deleted one by one. Each batch shows the progress
	 * dialog and dismisses it on success or error.
	 */
	public void scrapSM3(){

		ArrayList<Article>scrapExistArticle = new ArrayList<>();
		ArrayList<Article>scrapAbsentArticle = new ArrayList<>();
		boolean isOnlineArticle = false;

		for(Article art : multiSelectList){
			if (art.isOnlineArticle){
				isOnlineArticle=true;
			} else {
				if(art.scrapped){
					scrapExistArticle.add(art);
				}else {
					scrapAbsentArticle.add(art);
				}
			}
		}

		if(scrapAbsentArticle.size()>0) {
			Observable<Article> source = Observable.fromIterable(scrapAbsentArticle);
			long start = System.currentTimeMillis();
			scrapProgressDialog.show();
			// concatMap subscribes to each request only after the previous one completes, so
			// requests go out one at a time in selection order.
			source.concatMap(ar -> {

				Retrofit retrofit = SMAPI.getSMRetrofitInstance();
				SMInterface smInterface = retrofit.create(SMInterface.class);

				Map<String, Object> params = new HashMap<>();

				params.put("folder_id", mApp.mFolderID);
				params.put("group_id", mApp.mGroupID);
				params.put("userid", MyApplication.mID);
				params.put("article_serial", ar.serial);
				params.put("version", Build.VERSION.SDK_INT);
				params.put("device", Build.MODEL);
				params.put("os", "android");

				return smInterface.scrapMultiEditsm3m(params)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.doOnNext(responseBody -> {
							// A reply without an id throws here, which ends the whole chain in the
							// error handler and skips setNotify.
							JSONObject jsonObject = new JSONObject(responseBody.body().string());
							addScrapID(ar, jsonObject.getString("id"));
						});

			})
					.toList()
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.doAfterSuccess(list -> {
						// doAfterSuccess sits upstream of doOnSuccess, so it runs after the dialog
						// is dismissed and the time is logged, then refreshes the list and ends
						// the action mode.
						setNotify();
					})
					.doOnSuccess(list -> {
						scrapProgressDialog.dismiss();
					})
					.subscribe(list -> {
						Log.d("DEVLOG", "스크랩 추가 소요시간 : " + (System.currentTimeMillis() - start) / 1000 + "초");
					}, throwable -> {
						Log.d("DEVLOG",  "throwable : " + throwable.getMessage());
						scrapProgressDialog.dismiss();
					});
		}

		if(scrapExistArticle.size()>0){
			Observable<Article> source = Observable.fromIterable(scrapExistArticle);
			long start = System.currentTimeMillis();
			scrapProgressDialog.show();
			// This chain subscribes on the main thread, so the mapping lambda can call
			// checkCurrentArticleScrapped, which changes views. Each article is unmarked locally
			// before its delete request is sent.
			source.concatMap(ar -> {

				Retrofit retrofit = SMAPI.getSMRetrofitInstance();
				SMInterface smInterface = retrofit.create(SMInterface.class);

				Map<String, Object> params = new HashMap<>();
				params.put("folder_id", mApp.mFolderID);
				params.put("id", ar.scrapID);

				mApp.delScrapArticle(ar.serial);

				Iterator<Article> it = arArticles.iterator();
				while (it.hasNext()) {
					Article arTmp = it.next();
					if (arTmp.serial.equalsIgnoreCase(ar.serial)) {
						arTmp.scrapped = false;
						arTmp.scrapID = "";
						break;
					}
				}

				checkCurrentArticleScrapped();

				return smInterface.delMultiScrap(params)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.doOnNext(responseBody -> {
							Log.d("DEVLOG", ar.title + " 스크랩 해제 결과 : " + responseBody);
						});

			})
					.toList()
					.subscribeOn(AndroidSchedulers.mainThread())
					.observeOn(AndroidSchedulers.mainThread())
					.doAfterSuccess(list -> {
						setNotify();
					})
					.doOnSuccess(list -> {
						scrapProgressDialog.dismiss();
					})
					.subscribe(list -> {
						Log.d("DEVLOG", "스크랩 해제 소요시간 : " + (System.currentTimeMillis() - start) / 1000 + "초");
					}, throwable -> {
						Log.d("DEVLOG",  "throwable : " + throwable.getMessage());
						scrapProgressDialog.dismiss();
					});
		}

		// Online articles cannot be scrapped on this path, so the user is told and the action mode
		// ends.
		if (isOnlineArticle) {
			((SearchListActivity)mContext).showMsg(getString(R.string.show_msg_sm3_online_scrap_refuse));

			if(mActionMode!=null){
				mActionMode.finish();
			}
		}
	}

	/**
	 * Stores the server scrap ID on the article and marks the first matching row scrapped with the
	 * same ID. It then adds the article to the application list and refreshes the detail pane's
	 * scrap look. scrapSM3 calls it from doOnNext on the main thread.
	 */
	public void addScrapID(Article ar, String scrapID){
		Log.d("DEVLOG","addScrapID 호출");
		Log.d("DEVLOG","addScrapID: "+scrapID+" / "+ar.title);
		ar.scrapID = scrapID;

		Iterator<Article> it = arArticles.iterator();
		while ( it.hasNext() ) {
			Article arTmp = it.next();
			if(arTmp.serial.equalsIgnoreCase(ar.serial)){
				arTmp.scrapped = true;
				arTmp.scrapID = scrapID;
				break;
			}
		}
		mApp.addScrapArticle(ar);
		checkCurrentArticleScrapped();
	}

	/**
	 * Local state changes before each request. Unscrapped articles are added to the application
	 * list and marked, and scrapped ones are removed and unmarked; then the insert or delete is
	 * sent. When a request fails, its doOnError step restores that article and the chain stops.
	 * The error handler then refreshes views, ends the action mode and shows a network message.
	 * This path shows no progress dialog and includes online articles.
	 */
	public void scrapSM5(){
		ArrayList<Article>scrapExistArticle = new ArrayList<>();
		ArrayList<Article>scrapAbsentArticle = new ArrayList<>();

		for(Article art : multiSelectList){
			if(art.scrapped){
				scrapExistArticle.add(art);
			}else {
				scrapAbsentArticle.add(art);
			}
		}

		if(scrapAbsentArticle.size()>0) {
			Observable<Article> source = Observable.fromIterable(scrapAbsentArticle);
			long start = System.currentTimeMillis();


			source.concatMap(ar -> {

				Retrofit retrofit = SMAPI.getSMPRetrofitInstance();
				SMInterface smInterface = retrofit.create(SMInterface.class);

				Map<String, Object> params = new HashMap<>();


				params.put("smId",MyApplication.mID);
				params.put("articleSerial", ar.serial);
				params.put("groupId", mApp.mGroupID);

				// Adds searchKeyword or colMarker to the params, depending on whether the article
				// is online.
				params = setKeywordParam(ar, params);

				mApp.addScrapArticle(ar);
				Iterator<Article> it = arArticles.iterator();
				while (it.hasNext()) {
					Article arTmp = it.next();
					if (arTmp.serial.equalsIgnoreCase(ar.serial)) {
						arTmp.scrapped = true;
						break;
					}
				}

				checkCurrentArticleScrapped();

				return smInterface.insMultiScrapArticle(params)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.doOnNext(responseBody -> {
							Log.d("DEVLOG",  ar.title + " 스크랩 결과 : " + responseBody);
						})
						.doOnError(throwable -> {
							// The failed insert is taken back from the local scrap state.
							mApp.delScrapArticle(ar.serial);
							ar.scrapped = false;
						});
			})
					.toList()
					.subscribeOn(AndroidSchedulers.mainThread())
					.observeOn(AndroidSchedulers.mainThread())
					.doAfterSuccess(list -> {
						setNotify();
					})
					.doOnSuccess(list -> {
					    Log.d("DEVLOG", "doOnSuccess");
					})
					.subscribe(list -> {
						Log.d("DEVLOG", "스크랩 추가 소요시간 : " + (System.currentTimeMillis() - start) / 1000 + "초");
					}, throwable -> {
						Log.d("DEVLOG", "throwable : " + throwable.getMessage());
						checkCurrentArticleScrapped();
						setNotify();
						showMsg(getString(R.string.toast_msg_scrap_network_error));
					});
		}

		if(scrapExistArticle.size()>0){
			Observable<Article> source = Observable.fromIterable(scrapExistArticle);
			long start = System.currentTimeMillis();

			source.concatMap(ar -> {


				Retrofit retrofit = SMAPI.getSMPRetrofitInstance();
				SMInterface smInterface = retrofit.create(SMInterface.class);

				Map<String, Object> params = new HashMap<>();
				params.put("smId",MyApplication.mID);
				params.put("articleSerial", ar.serial);
				params.put("groupId", mApp.mGroupID);

				mApp.delScrapArticle(ar.serial);
				Iterator<Article> it = arArticles.iterator();
				while ( it.hasNext() ) {
					Article arTmp = it.next();
					if(arTmp.serial.equalsIgnoreCase(ar.serial)){
						arTmp.scrapped = false;
						break;
					}
				}

				checkCurrentArticleScrapped();

				return smInterface.delMultiScrapArticle(params)
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.doOnNext(responseBody -> {
							Log.d("DEVLOG",ar.title+" 스크랩 해제 결과 : "+responseBody);
						})
						.doOnError(throwable -> {
							// The failed delete is taken back from the local scrap state.
							mApp.addScrapArticle(ar);
							ar.scrapped = true;
						});
			})
					.toList()
					.subscribeOn(AndroidSchedulers.mainThread())
					.observeOn(AndroidSchedulers.mainThread() )
					.doAfterSuccess(list -> {
						setNotify();
					})
					.doOnSuccess(list -> {
						Log.d("DEVLOG", "doOnSuccess");
					})
					.subscribe(list -> {
						Log.d("DEVLOG","스크랩 해제 소요시간 : "+(System.currentTimeMillis()-start)/1000+"초");
					}, throwable -> {
						Log.d("DEVLOG", "throwable : " + throwable.getMessage());
						checkCurrentArticleScrapped();
						setNotify();
						showMsg(getString(R.string.toast_msg_scrap_network_error));
					});
		}
	}

	/**
	 * Joins keywords the same way as addScrapArticle, but removes duplicates only for print
	 * articles. So an online list [x, x] becomes x_x_. Returns the same map it was given.
	 */
	public Map<String, Object> setKeywordParam(Article ar, Map<String, Object> params){

		String keywords = "";

		if (ar.isOnlineArticle){
			for(String s: ar.makerWordList){
				if (ar.makerWordList.size()==1){
					keywords=s;
				}
				else
					keywords=keywords+s+"_";
			}
			params.put("searchKeyword",keywords);

		}else {
			ar.makerWordList=mApp.uniqueArrayList(ar.makerWordList);

			for(String s:ar.makerWordList) {
				if (ar.makerWordList.size()==1){
					keywords=s;
				}
				else
					keywords=keywords+s+"◆";
			}
			params.put("colMarker", keywords);

		}

		return params;
	}





	/**
	 * Refreshes the list rows and ends any active action mode, which also clears the selection
	 * through onDestroyActionMode.
	 */
	public void setNotify(){
		SearchArticleListViewAdapter adapter = (SearchArticleListViewAdapter)mList.getAdapter();
		adapter.notifyDataSetChanged();
		if(mActionMode!=null){
			mActionMode.finish();
		}
	}



	/**
	 * Scraps a batch through the single-article methods. Cloud mode opens the folder dialog for
	 * the whole selection. Scrap book mode calls ScrapArticle5 for each article after the online
	 * media check. Otherwise print articles go to ScrapDel or ScrapAdd, and online articles are
	 * reported once at the end.
	 */
	public void select_scrap_origin(){
		if(mApp.mScrapBookEnable&& mApp.mScrapCloudEnable){
			ScrapFolderMenu(null);
		}else {
			boolean isOnlineArticle = false;
			Iterator<Article> it = multiSelectList.iterator();
			while (it.hasNext()) {
				Article article = it.next();

				mApp.sendGoogleAnalyticsEventLog(article.serial, "scrap", "select_content");

				if(mApp.mScrapBookEnable){

					if(article.isOnlineArticle&&!mApp.mCheckOnlineMediaList.contains(article.online_mediacode)){
						if (mApp.mCheckOn==0){
						}else {
							showMsg(getString(R.string.error_not_online_scrap_media));
							continue;
						}
					}

					ScrapArticle5(article);
				}else{
					if(article.isOnlineArticle){
						isOnlineArticle = true;
					}
					else {

						if (article.scrapped) {
							ScrapDel(article.serial, article.scrapID);
						} else {
							ScrapAdd(article.serial, article.title);
						}
					}
				}
			}

			if(isOnlineArticle)
				showMsg("스크랩 마스터3는 온라인기사가 스크랩되지 않습니다.");

			mActionMode.finish();
		}
	}



	/**
	 * Inflates the action_main menu and hides the scrap item when scrapping is disabled. When the
	 * mode ends, mActionMode and the selection are reset, so the next long press starts a fresh
	 * selection.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(android.view.ActionMode actionMode, Menu menu) {
			MenuInflater menuInflater = actionMode.getMenuInflater();
			menuInflater.inflate(R.menu.action_main, menu);

			if(!mApp.mEnableScrap)
				menu.findItem(R.id.selectScrap).setVisible(false);


			return true;
		}

		@Override
		public boolean onPrepareActionMode(android.view.ActionMode actionMode, Menu menu) {
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(android.view.ActionMode actionMode, MenuItem menuItem) {
			switch (menuItem.getItemId()){
				case R.id.selectScrap:
					// An empty selection only shows a message; no request is made.
					if (multiSelectList.size()==0)
					{
						showMsg(getString(R.string.error_not_select_list));
					}else
						select_scrap();
					break;
				case R.id.selectShare:
					if (multiSelectList.size()==0)
						showMsg(getString(R.string.error_not_select_list));
                  	else {
							// ShareTask receives the selection list and the application and runs
							// the share in the background.
							new ShareTask(SearchListActivity.this, multiSelectList, mApp).execute();
							showMsg("기사 공유 준비 중…");
					}
					break;

			}
			return false;
		}

		@Override
		public void onDestroyActionMode(android.view.ActionMode actionMode) {
			mActionMode = null;
			isMultiSelect = false;
			// A new list object is made, and refreshAdapter passes it on so the adapter stops
			// showing the old selection.
			multiSelectList = new ArrayList<>();
			refreshAdapter();
		}
	};
}
