/*
 * Shows the scrapped-article archive: a ListView over the application-wide mScrapArticleArray,
 * plus a detail pane that replaces the list when a row is picked. The detail pane holds the title,
 * the page image, the HTML body in a WebView and an info line. The options menu's refresh item
 * loads rows from one of two server lists, chosen by the ScrapBookEnable setting. getArticleData
 * then fills in missing titles and bodies, and changeCurrentArticle binds one article to the
 * detail pane. The shared mRefreshing flag blocks touches, article changes and the list button
 * while it is set, so every refresh path must clear it, and a long press starts an action mode for
 * deleting or sharing several articles.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;
import com.rennemex.sm3_mobile.api.SolrAPI;
import com.rennemex.sm3_mobile.api.SolrInterface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScrapListActivity extends Activity {
	public ListView mList = null;

	private String mMemberNum = null;
	private String mID = null;
	/**
	 * Index into mApp.mScrapArticleArray of the article in the detail pane, or -1 when the list is
	 * empty; the delete and share buttons act on the row at this index.
	 */
	public int nTouchedArticle = 0;
	static final int REQUEST_CODE = 8001;
	static final int REQUEST_CODE_CONFIG = 8001;
	static final int REQUEST_CODE_SHARE = 8014;

	private RelativeLayout mZeroArticleLayout;
	private FrameLayout mArticleViewLayout;
	private TextView mTitleTV, tvArticleInfo;
	private WebView mContentsWV;
	private ImageView mArticleImageIV;

	private Button btnDel,btnShare;
	private ExScrollview mCurArticleSV = null;

	AQuery aq = null;

	private float mClickX = 0, mClickY = 0;
	private Button mSpanBtn = null;

	/**
	 * Set while a server refresh is in flight; dispatchTouchEvent drops every touch and
	 * changeCurrentArticle returns at once while it is true.
	 */
	boolean mRefreshing = false;
	/**
	 * Server folder id that ScrapDel sends; one refresh path sets it to the id of the folder it
	 * finds, the other sets it to "0".
	 */
	private String mFolderID = "";
	private String mGroupID = "";
	MyApplication mApp = null;
	/**
	 * Path of a temporary share file; onActivityResult schedules it for deletion when a share
	 * activity returns, then empties it.
	 */
	String mTempFileForDel = "";

	RelativeLayout mLayoutProgress;
	ProgressBar mBarCenter;

	ScrapListViewAdapter adapter = null;
	Article mShareArticle = null;
	/**
	 * Counts how often sharearticlehandler has retried while waiting for the shared image file; it
	 * gives up once the count passes 8.
	 */
	int mShareTryCount = 0;
	/**
	 * Reset to 0 by double taps and by left, right and downward flings.
	 */
	int mScrollViewBottomDoubleCheck=0;
	boolean mAnimating = false;

	/**
	 * Fling limits in pixels and pixels per second: a fling counts only if it travels more than
	 * 120 along its axis, faster than 200, and drifts no more than 250 vertically.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private GestureDetector mGestureDetector;
	float mTouchStart = 0.0f;
	/**
	 * A third of the screen height, e.g. 640 on a 1920-pixel-tall display.
	 */
	int mDisplayHeight = 0;

	ActionMode mActionMode; // This field will contain the currently active
							// action mode
	boolean isMultiSelect = false;

	/**
	 * Articles picked in multi-select mode; the field is replaced by new lists in several places,
	 * so refreshAdapter must hand each new instance to the adapter.
	 */
	private ArrayList<Article> multiSelectList = new ArrayList<Article>();

	GestureDetector.SimpleOnGestureListener swipeGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			mTouchStart = e.getY();
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Wraps the list reveal in mRefreshing so dispatchTouchEvent ignores touches during
			// it; a double tap on the detail pane brings the list back.
			mRefreshing = true;
			mScrollViewBottomDoubleCheck = 0;
			if (mList != null)
			{
				if (mList.getVisibility() == View.GONE) {
					ListShowHide(true);
				}
			}
			mRefreshing = false;
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Any fling that drifts more than 250 pixels vertically is rejected before a direction
			// is tested, e.g. a vertical travel of 300 returns false at once.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// Horizontal tests come first, so a diagonal fling that qualifies both ways is handled
			// as horizontal; the method returns false in every case.
			if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// right to left swipe
				mScrollViewBottomDoubleCheck = 0;

			} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// left to right swipe
				mScrollViewBottomDoubleCheck = 0;

			}
			else if (((e1.getY() - e2.getY()) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)) {
				// bottom to top swipe: nothing to do

			}else if ((e2.getY() - e1.getY()) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				// top to bottom swipe
				mScrollViewBottomDoubleCheck = 0;

			}
			return false;

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_scrap_list);

		mApp = (MyApplication) getApplication();
		mApp.mMainContext = this;

		aq = new AQuery(this);

		mGestureDetector = new GestureDetector(this, swipeGestureListener);

		// Without extras there is nothing to show, so the activity closes before any view is set
		// up.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		}
		mMemberNum = extras.getString("MemberNum");
		mID = extras.getString("ID");
		mFolderID = extras.getString("FolderID");
		mGroupID = extras.getString("GroupID");

		getActionBar().setIcon(R.drawable.ic_actionbar);

		getWindowManager().getDefaultDisplay();
		mDisplayHeight = getResources().getDisplayMetrics().heightPixels / 3;

		mLayoutProgress = (RelativeLayout) findViewById(R.id.progress_wait_page);
		mBarCenter = (ProgressBar) findViewById(R.id.progressBarArticleSelect);

		btnDel = (Button) findViewById(R.id.buttonDel);

		mSpanBtn = (Button) findViewById(R.id.buttonSpanList);
		mSpanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button only reveals the list, and it is ignored mid-refresh.
				if (mRefreshing == true)
					return;

				if (findViewById(R.id.listViewArticles) == null)
					return;

				ListShowHide(true);
			}
		});

		getActionBar().setTitle("스크랩 보관함");

		mZeroArticleLayout = (RelativeLayout) findViewById(R.id.zeroScrapData);
		mArticleViewLayout = (FrameLayout) findViewById(R.id.articleViewLayout);
		mTitleTV = (TextView) findViewById(R.id.articleTitle);
		mArticleImageIV = (ImageView) findViewById(R.id.ivArticleImage);
		mContentsWV = (WebView) findViewById(R.id.tvArticleContents);
		tvArticleInfo = (TextView) findViewById(R.id.textViewArticleInfo);

		// scrap synced flag.
		mApp.successSyncScrap = (mApp.mScrapArticleArray.size()>0? true :false);

		// The list is whatever the application already holds. With rows, the first is preselected
		// and getArticleData starts fetching missing titles and bodies; otherwise -1 marks the
		// empty state, which is shown below.
		if (mApp.mScrapArticleArray.size() > 0) {
			nTouchedArticle = 0;
			getArticleData();

		} else {
			nTouchedArticle = -1;
		}
		
		mCurArticleSV = (ExScrollview) findViewById(R.id.scrollArticle);

		// The adapter gets the shared article list and the current selection list by reference.
		// Changes to either show after notifyDataSetChanged, but a replaced selection list needs
		// refreshAdapter.
		adapter = new ScrapListViewAdapter(this, R.layout.scrap_list_item, mApp.mScrapArticleArray,multiSelectList);
		mList = (ListView) findViewById(R.id.listViewArticles);
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View viewClicked, int nPosition, long id) {
				// In multi-select mode a tap toggles the row; otherwise it selects the article by
				// serial and, because bShowList is true, swaps to the detail pane 400 ms later.
				if (isMultiSelect){
					multi_select(nPosition);
				}else{
					changeCurrentArticle(mApp.mScrapArticleArray.get(nPosition).serial, true);
				}
			}
		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				// The first long press opens the action mode with an empty selection; later long
				// presses just toggle rows like taps.
				if(!isMultiSelect)
				{
					multiSelectList = new ArrayList<Article>();
					isMultiSelect = true;

					if (mActionMode == null)
					{
						mActionMode = startActionMode(mActionModeCallback);
					}

				}
				multi_select(position);
				adapter.notifyDataSetChanged();
				return true;
			}

		});

		if (nTouchedArticle < 0)
		{
			mZeroArticleLayout.setVisibility(View.VISIBLE);
		}

		btnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mApp.mScrapArticleArray.size() == 0) {
					return;
				}

				new AlertDialog.Builder(ScrapListActivity.this).setTitle("안내").setMessage("스크랩 보관함에서 기사를 삭제하시겠습니까?")
						.setPositiveButton("삭제", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Acts on the article at nTouchedArticle. ScrapDel removes it on
								// the server and, on success, from the local list, and ScrapDel5
								// is called on the application with the same serial. The list is
								// shown again at once, without waiting for the server.
								final Article ar = mApp.mScrapArticleArray.get(nTouchedArticle);
								final String strSerial = ar.serial;
								ScrapDel(strSerial,ar.scrapID);

								mApp.ScrapDel5(ar.serial);

								ListShowHide(true);
							}
						}).setNegativeButton("취소", null).show();
			}
		});

		btnShare = (Button) findViewById(R.id.buttonShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mApp.mScrapArticleArray.size() == 0) {
					return;
				}

				// Shares the article now in the detail pane; the empty-list check above makes sure
				// there is a row at the index.
				final Article ar = mApp.mScrapArticleArray.get(nTouchedArticle);
				shareFile(ar);
			}
		});

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// While refreshing, touches are swallowed and reach no view. Otherwise views get the event
		// first, and the return value comes from the gesture detector, so double taps and flings
		// are seen even over scrolling content.
		if (mRefreshing == true)
			return false;

		super.dispatchTouchEvent(ev);
		return mGestureDetector.onTouchEvent(ev);
	}

	public void ListShowHide(final boolean nMode) {

		// true shows the list and hides the detail pane and false does the reverse, so exactly one
		// of the two is visible after each call.
		if (nMode) {
			mList.setVisibility(View.VISIBLE);
			mArticleViewLayout.setVisibility(View.GONE);
		} else {
			mArticleViewLayout.setVisibility(View.VISIBLE);
			mList.setVisibility(View.GONE);
		}

	}

	public void shareFile(final Article ar)
	{
		// Clearing mShareArticle makes a pending sharearticlehandler retry stop at its null check.
		// Sharing itself is handed to the application, and an IOException from it is only logged.
		mShareArticle = null;
		if (ar == null) {
			return;
		}

		showMsg("기사 공유 준비 중…");

		try {
			mApp.shareArticle(this, aq, ar);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {

		// Back first closes the detail pane; only from the list does it leave the activity.
		if (mList.getVisibility() == View.GONE) {
			ListShowHide(true);
			return;
		}
		super.onBackPressed();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys change the WebView text zoom in steps of 20 and are consumed. Up stops once
		// the zoom is above 200, so from 100 it climbs to 220 and holds. Down stops below 25, so
		// from 100 it falls 80, 60, 40, 20 and then holds.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// enlarge webview font
			WebSettings websetting = mContentsWV.getSettings();
			if (websetting.getTextZoom() > 200) {
				return true;
			}
			websetting.setTextZoom(websetting.getTextZoom() + 20);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// shrink webview font
			WebSettings websetting = mContentsWV.getSettings();
			if (websetting.getTextZoom() < 25) {
				return true;
			}
			websetting.setTextZoom(websetting.getTextZoom() - 20);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Every close slides out to the right, including back presses and the home button.
		super.finish();

		overridePendingTransition(R.anim.anim_slide_in_right,R.anim.anim_slide_out_right);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void showMsg(String strMsg) {
		Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
	}

	// 요청이 실패하거나 계정이 없을 때: 비운 목록을 알리고 갱신 상태와 진행 표시를 푼다
	private void endRefresh() {
		// Leaves the list as the caller left it, usually emptied, and does not change
		// nTouchedArticle.
		adapter.notifyDataSetChanged();
		mRefreshing = false;
		mLayoutProgress.setVisibility(View.GONE);
	}

	/**
	 * Two chained requests: first the folder list, to find the folder named SM_MOBILE, then that
	 * folder's articles. The list is emptied up front, and mRefreshing stays set until the chain
	 * ends, answered or failed.
	 */
	public void getScrapArticleListRetrofit() {
		// Blocks touches and article changes until one of the exits below clears the flag.
		mRefreshing = true;
		mLayoutProgress.setVisibility(View.VISIBLE);
		
		if (aq == null) {
			aq = new AQuery(this);
		}
		// Clearing before the request leaves the list empty on screen until the chain finishes; on
		// any failure it stays empty.
		mApp.mScrapArticleArray.clear();

		SharedPreferences loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);
		String groupID = loginPrefs.getString("GroupID", "");
		String id = loginPrefs.getString("ID", "");

		// Both saved login values are required; if either is empty, no request is sent.
		if (groupID.isEmpty() == false && id.isEmpty() == false) {
			Time today = new Time();
			today.setToNow();

			String now = today.toString();
			String strDate = now.substring(0, 8); // yyyyMMdd

			Map<String, Object> options = new HashMap<>();
			options.put("date", strDate);
			options.put("group_id", groupID);

			// The device's Android ID goes out as the dummy parameter, next to the date and group
			// id.
			String ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

			options.put("dummy", ANDROID_ID);

			final SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
			Call<ResponseBody> call1 = smInterface.scrapFolderList(options);

			call1.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					if (response.isSuccessful()) {

						try {
							String body = response.body().string();
							JSONArray jsonResponse = new JSONArray(body);
							// Takes the first folder whose name is exactly SM_MOBILE. A missing id
							// or name key throws and ends the scan, leaving mFolderID as it was.
							for (int i = 0; i < jsonResponse.length(); i++) {
								JSONObject folder = jsonResponse.getJSONObject(i);
								if (folder != null) {
									String strID = folder.getString("id");
									String strName = folder.getString("name");
									if (strName.equals("SM_MOBILE")) {
										mFolderID = strID;
										break;
									}
								}
							}// for i

						} catch (Exception e) {
							e.printStackTrace();
						}

						// An empty id means no matching folder: the empty state is shown and the
						// sync counts as done without a second request. If an earlier refresh
						// already set mFolderID and no folder matches now, the old id is kept and
						// the second request still runs.
						if (mFolderID.isEmpty()) {
							mZeroArticleLayout.setVisibility(View.VISIBLE);
							adapter.notifyDataSetChanged();
							getArticleData();
							mRefreshing = false;
							mLayoutProgress.setVisibility(View.GONE);

							mApp.successSyncScrap = true;

							return;
						}

						Map<String, Object> options2 = new HashMap<>();
						options2.put("folder_id", mFolderID);

						// The second request runs only after the first answers, using the folder
						// id found there.
						Call<ResponseBody> call2 = smInterface.scrapArticleList(options2);
						call2.enqueue(new Callback<ResponseBody>() {
							@Override
							public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
								if (response.isSuccessful()) {
									// Cleared again so the list holds only this response's rows.
									mApp.mScrapArticleArray.clear();

									try {
										String body = response.body().string();
										JSONArray jsonResponse2 = new JSONArray(body);
										if (jsonResponse2.length() > 0) {
											mZeroArticleLayout.setVisibility(View.GONE);

											for (int i = 0; i < jsonResponse2.length(); i++) {
												try {
													JSONObject value = jsonResponse2.getJSONObject(i);
													if (value != null) {
														String strID = value.getString("id");
														String strSerial = value.getString("articleSerial");
														// Entries with an empty id or serial are skipped. An
														// entry missing a key throws and is skipped by the
														// inner catch, so one bad row does not stop the
														// rest.
														if (strID.isEmpty() || strSerial.isEmpty())
															continue;

														Article ar = new Article();
														ar.serial = MyApplication.removeSpeicalChar(strSerial);
														ar.scrapID = strID;
														ar.scrapped = true;
														ar.usermake = false;

														// The page image URL contains the cleaned serial and
														// the saved login ID; it is passed through
														// checkHttpsConnection and the result is stored.
														String imgUrl = "https://search.scrapnews.example/nsearch/paperDown?filepath=" + ar.serial + "&userid=" + id + "&au=1";
														ar.imgServerPath = MyApplication.checkHttpsConnection(imgUrl);

														mApp.mScrapArticleArray.add(ar);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											} // for i
										}
										else
										{
											mZeroArticleLayout.setVisibility(View.VISIBLE);
										}

										adapter.notifyDataSetChanged();
										getArticleData();

										// mRefreshing must be false before changeCurrentArticle is
										// called, because that method returns at once while the
										// flag is set.
										mRefreshing = false;
										mLayoutProgress.setVisibility(View.GONE);
										// The reloaded list is shown from its first row, as after a delete.
										nTouchedArticle = mApp.mScrapArticleArray.size() > 0 ? 0 : -1;
										changeCurrentArticle(nTouchedArticle == 0 ? mApp.mScrapArticleArray.get(0).serial : "", false);

										mApp.successSyncScrap = true;

									} catch (Exception e) {
										e.printStackTrace();
										endRefresh();
									}
								} else {
									endRefresh();
								}
							}

							@Override
							public void onFailure(Call<ResponseBody> call, Throwable t) {
								Log.d("ERROR", "통신 에러 : " + call.toString());
								endRefresh();
							}

						});

					} else {
						endRefresh();
					}

				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {

					Log.d("ERROR", "통신 에러 : " + call.toString());
					endRefresh();
				}

			});

		} else {
			endRefresh();
		}
	}

	/**
	 * Alternative refresh, used when the ScrapBookEnable setting is on: a single request keyed by
	 * the login ID returns the scrapped serials directly, with no folder lookup.
	 */
	public void getScrapArticleList5() {
		mRefreshing = true;
		mLayoutProgress.setVisibility(View.VISIBLE);

		if (aq == null) {
			aq = new AQuery(this);
		}
		if (mApp.mScrapArticleArray == null)
		{
			mApp.mScrapArticleArray = new ArrayList<Article>();
		}
		mApp.mScrapArticleArray.clear();
		// Marked unsynced until a response arrives; the response handler sets it back to true.
		mApp.successSyncScrap = false;

		SharedPreferences loginPrefs = getSharedPreferences("login", Context.MODE_PRIVATE);
		String groupID = loginPrefs.getString("GroupID", "");
		String id = loginPrefs.getString("ID", "");

		if (groupID.isEmpty() == false && id.isEmpty() == false) {

			MyApplication.getServerAddr();
			Map<String, Object> options = new HashMap<>();
			options.put("MemberID", id);

			// When mCheckOn equals 1, mode=PaperArticle is added to the request.
			if (mApp.mCheckOn == 1) {
				options.put("mode", "PaperArticle");
			}

			final SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
			Call<ResponseBody> call1 = smInterface.scrapSM5ArticleList(options);

			call1.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					if (response.isSuccessful()) {

						mApp.mScrapArticleArray.clear();

						try {
							String body = response.body().string();

							// Expects an object with a boolean success and an items array of
							// serial strings; when success is false the list stays empty.
							JSONObject jsonResponse = new JSONObject(body);
							Boolean success = jsonResponse.getBoolean("success");
							if (success) {
								JSONArray jsonArray = (JSONArray) jsonResponse.get("items");

								// These rows carry no per-scrap server id, so the folder id
								// becomes "0" and every article gets scrapID "9999"; ScrapDel
								// later sends these values.
								mFolderID = "0";

								if (jsonArray.length()>0)
								{
									mZeroArticleLayout.setVisibility(View.GONE);

									for (int i =0;i<jsonArray.length();i++) {

										Article ar = new Article();

										String serial = jsonArray.get(i).toString();
										ar.serial = MyApplication.removeSpeicalChar(serial);
										ar.scrapID = "9999";
										ar.scrapped = true;
										ar.usermake = false;

										String imgUrl = "https://search.scrapnews.example/nsearch/paperDown?filepath=" + ar.serial + "&userid=" + id + "&au=1";
										ar.imgServerPath = MyApplication.checkHttpsConnection(imgUrl);

										mApp.mScrapArticleArray.add(ar);
									}
								}
								else
								{
									mZeroArticleLayout.setVisibility(View.VISIBLE);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// An unsuccessful HTTP status shows a toast but still falls through to the
						// common finish below, as does a parse error.
						Toast.makeText(aq.getContext(), "스크랩 결과가 없습니다.", Toast.LENGTH_LONG).show();
					}

					adapter.notifyDataSetChanged();
					getArticleData();

					mRefreshing = false;
					mLayoutProgress.setVisibility(View.GONE);
					// Selects the first row, or uses -1 and a blank detail pane when nothing came
					// back; mRefreshing is already cleared, so changeCurrentArticle runs.
					nTouchedArticle = mApp.mScrapArticleArray.size() > 0 ? 0 : -1;
					changeCurrentArticle(nTouchedArticle == 0 ? mApp.mScrapArticleArray.get(0).serial : "", false);

					mApp.successSyncScrap = true;
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {

					Log.d("ERROR", "통신 에러 : " + call.toString());
					endRefresh();
				}

			});

		}
		else
		{
			// With no saved group id or login ID, the user is told and the refresh ends with the
			// list empty.
			Toast.makeText(aq.getContext(), "계정 정보가 없습니다.", Toast.LENGTH_LONG).show();
			endRefresh();
		}
	}

	/**
	 * Removes one scrap on the server using mFolderID and the scrap id. Only on a successful,
	 * parseable response does it remove the serial locally through delScrapArticle, then reselect
	 * the first row or blank the pane. Failures are only logged and leave the local list
	 * unchanged.
	 */
	public void ScrapDel(String removedSerial, String scrapID) {
		Map<String, Object> options = new HashMap<>();
		options.put("folder_id", mFolderID);
		options.put("id", scrapID);

		final String serial = removedSerial;

		final SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
		Call<ResponseBody> call1 = smInterface.delScrap(options);

		call1.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.isSuccessful()) {

					String body = null;
					try {
						body = response.body().string();

						JSONObject jsonResponse = new JSONObject(body);
						// A missing status key throws, which skips the local removal below.
						jsonResponse.getBoolean("status");

						mApp.delScrapArticle(serial);
						if (mApp.mScrapArticleArray.size() > 0)
							nTouchedArticle = 0;
						else
							nTouchedArticle = -1;

						if (mApp.mScrapArticleArray.size() > 0) {
							changeCurrentArticle(mApp.mScrapArticleArray.get(nTouchedArticle).serial, false);
						} else {
							changeCurrentArticle("", false);
						}

						// Scrolls the list back to its top row whenever any row remains.
						if (nTouchedArticle == 0)
							mList.smoothScrollToPosition(nTouchedArticle);

						mList.invalidateViews();
						checkCurrentArticleScrapped();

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

	/**
	 * Shows the empty-state layout once the last article is gone.
	 */
	public void checkCurrentArticleScrapped() {
		if (mApp.mScrapArticleArray.size() == 0) {
			mZeroArticleLayout.setVisibility(View.VISIBLE);
		} else {
			Article curAr = mApp.mScrapArticleArray.get(nTouchedArticle);
			if (curAr == null) {
			}
		}

	}

	/**
	 * Finds the article whose serial matches curSerial ignoring case, makes it current in both the
	 * detail pane and the adapter, and loads its image and body. With bShowList true, the detail
	 * pane replaces the list 400 ms later. An empty serial or empty list blanks the pane, and a
	 * serial with no match changes nothing.
	 */
	public void changeCurrentArticle(final String curSerial, boolean bShowList) {
		if (mRefreshing)
			return;

		if (curSerial.isEmpty() || mApp.mScrapArticleArray.size() == 0) {
			mArticleImageIV.setImageBitmap(null);
			tvArticleInfo.setText("");
			mTitleTV.setText("");
			mContentsWV.loadData("", "text/html; charset=UTF-8", null);
			return;
		}

		ScrollView sv = (ScrollView) findViewById(R.id.scrollArticle);
		// Each newly shown article starts at the top of the scroll view.
		sv.setScrollY(0);

		for (int i = 0; i < mApp.mScrapArticleArray.size(); i++) {
			final Article ar = mApp.mScrapArticleArray.get(i);
			if (ar.serial.equalsIgnoreCase(curSerial) == false)
				continue;

			nTouchedArticle = i;

			mTitleTV.setText(ar.title);
			mArticleImageIV.setImageBitmap(null);

			// Builds the default info line from the serial: characters 0–3, 4–5 and 6–7 joined by
			// dashes, then characters 12–14 upper-cased and followed by 면. It assumes a serial of
			// at least 15 characters, and the body branches below may overwrite it.
			tvArticleInfo.setText(ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " + ar.serial.substring(12, 15).toUpperCase()
					+ "면");
			ListView lv = (ListView) mList;
			((ScrapListViewAdapter) lv.getAdapter()).mSelectedIndex = i;

			// The image comes from the AQuery cache if it is there; otherwise it is downloaded,
			// and the download callback applies the same scaling.
			if (ar.imgServerPath.isEmpty() == false) {
				final String imgServerPath = MyApplication.checkHttpsConnection(ar.imgServerPath);
				boolean bLoadedFromCache = true;

				// Load cached image
				Bitmap bm = aq.getCachedImage(imgServerPath);
				if (bm != null) {
					getWindowManager().getDefaultDisplay();
					int tempWidth = getResources().getDisplayMetrics().widthPixels;

					// scale is screen width divided by bitmap width. Above 1.5 the bitmap is shown
					// as is; otherwise it is resized to screen width. E.g. a 1440-wide page on a
					// 1080-wide screen gives 0.75 and becomes 1080 wide, while a 600-wide one
					// gives 1.8 and stays unscaled.
					float scale = (float) tempWidth / (float) bm.getWidth();
					if (scale == 0 || scale > 1.5) {
						mArticleImageIV.setImageBitmap(bm);
					} else {
						Bitmap rbm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * scale), (int) (bm.getHeight() * scale), false);
						mArticleImageIV.setImageBitmap(rbm);
					}
				} else {
					bLoadedFromCache = false;
				}

				// Load not cached image
				if (bLoadedFromCache == false) {
					aq.id(mArticleImageIV).image(imgServerPath, false, true, 0, 0, new BitmapAjaxCallback() {
						@Override
						public void callback(String url, ImageView imageView, Bitmap bm, AjaxStatus status) {
							// Only an HTTP 200 result is displayed; any other status leaves the
							// image blank.
							if (status.getCode() == 200) {
								getWindowManager().getDefaultDisplay();
								int tempWidth = getResources().getDisplayMetrics().widthPixels;

								float scale = (float) tempWidth / (float) bm.getWidth();
								if (scale == 0 || scale > 1.5) {
									mArticleImageIV.setImageBitmap(bm);
								} else {
									Bitmap rbm = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * scale), (int) (bm.getHeight() * scale), false);
									mArticleImageIV.setImageBitmap(rbm);
								}
							}
						}
					});
				}

				// A fresh listener is attached on every article change, capturing that article and
				// its image URL.
				mArticleImageIV.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (mRefreshing)
							return false;

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							mClickX = event.getX();
							mClickY = event.getY();
							break;
						}
						// A release within 5 pixels of the press on both axes counts as a tap. It
						// opens ArticleViewActivity with the image path and serial, and 500 ms
						// later progresshandler clears the wait state. Returning true for
						// ACTION_DOWN is what keeps the later ACTION_UP coming to this listener.
						case MotionEvent.ACTION_UP: {
							// a tap without movement opens the full page image
							if (Math.abs(mClickX - event.getX()) < 5 && Math.abs(mClickY - event.getY()) < 5) {
								if (mApp.mScrapArticleArray.size() > 0) {
									Intent intent = new Intent(ScrapListActivity.this, ArticleViewActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("ImagePath", imgServerPath);
									bundle.putString("Serial", ar.serial);
									intent.putExtras(bundle);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									new Handler().postDelayed(new progresshandler(), 500);
								}
								return false;
							}
							break;
						}
						}

						return true;
					}

				});
			}

			// A title and body that are both present are shown directly; otherwise they are
			// fetched in the else branch.
			if (ar.contents.isEmpty() == false && ar.title.isEmpty() == false) {
				String infoText;
				if (ar.isOnlineArticle) {
					// An online article with mCheckOn equal to 1 opens its original page in a
					// browser instead, and the list is not swapped out.
					if (mApp.mCheckOn == 1) {
						// open the original article in the browser
						Uri uri = Uri.parse(ar.online_url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						startActivity(intent);
						infoText = "";
						bShowList = false;
					} else {
						// Cleans plain text before HTML display: CRLF becomes LF, runs of spaces
						// shrink, and Tweet and five other menu labels are dropped when they end a
						// line. Blank lines then collapse, and because each pass of three newlines
						// into two is non-overlapping, the repeats shrink long runs: six newlines
						// become four, then three, then two.
						String contents = ar.contents.replace("\r\n", "\n");
						contents = contents.replace("   ", "");
						contents = contents.replace("  ", " ");

						contents = contents.replace("Tweet\n", "\n");
						contents = contents.replace("글씨크기\n", "\n");
						contents = contents.replace("URL단축\n", "\n");
						contents = contents.replace("목록\n", "\n");
						contents = contents.replace("메일\n", "\n");
						contents = contents.replace("인쇄\n", "\n");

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

						// The remaining newlines become <br> because the WebView renders HTML.
						contents = contents.replace("\n", "<br>");

						// A link to the original article is placed in front of the body.
						final String originURL = "<a href=" + ar.online_url + " target='_blank'>" + "[원본 기사 열기]" +"</a><br><br>";

						mContentsWV.loadDataWithBaseURL(null, originURL + contents, "text/html", "UTF-8", null);

						// online_datetime is read as 14 digits, year, month, day, hour, minute and
						// second, followed by the media name in brackets.
						infoText = ar.online_datetime.substring(0, 4) + "-" + ar.online_datetime.substring(4, 6) + "-" + ar.online_datetime.substring(6, 8) + " "
								+ ar.online_datetime.substring(8, 10) + ":" + ar.online_datetime.substring(10, 12) + ":" + ar.online_datetime.substring(12, 14) + " "
								+ "["+ar.online_medianame+"]";
					}
				}else {
					mContentsWV.loadDataWithBaseURL(null, ar.contents, "text/html", "UTF-8", null);
					// Characters 8–11 of the serial look up a name in mCodeNameMap. When one is
					// found it goes between the date and the page; otherwise the line matches the
					// default set above.
					String save_code = mApp.mCodeNameMap.get(ar.serial.substring(8,12));
					infoText = save_code == null ? ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " "
							+ ar.serial.substring(12, 15).toUpperCase()
							+ "면" : ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " "
							+ save_code +" "+ ar.serial.substring(12, 15).toUpperCase()
							+ "면";
				}
				tvArticleInfo.setText(infoText);

			} else {
				// The article lacks a title or body, so both are fetched by serial and the views
				// are filled in the callback; if the response holds several entries, the last
				// one's values remain.
				MyApplication.getServerAddr();
				Map<String, Object> options = new HashMap<>();
				options.put("serial", ar.serial);
				options.put("content_coordinates", "false");
				options.put("smid", MyApplication.mID);

				final SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
				Call<ResponseBody> call1 = smInterface.getArticleSpaceData(options);

				call1.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						if (response.isSuccessful()) {

							try {
								String body = response.body().string();
								JSONArray jsonResponse = new JSONArray(body);
								for (int i = 0; i < jsonResponse.length(); i++) {
									JSONObject value = jsonResponse.getJSONObject(i);
									if (value != null) {
										ar.contents = value.getString("sp_content");
										ar.pageCode = value.getString("pageSerial");
										ar.title = value.getString("title");

										mTitleTV.setText(ar.title);
										mContentsWV.loadDataWithBaseURL(null, ar.contents, "text/html", "UTF-8", null);
										String save_code = mApp.mCodeNameMap.get(ar.serial.substring(8,12));
										String text = save_code == null ? ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " "
												+ ar.serial.substring(12, 15).toUpperCase()
												+ "면" : ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " "
												+ save_code +" "+ ar.serial.substring(12, 15).toUpperCase()
												+ "면";
										tvArticleInfo.setText(text);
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

			((ScrapListViewAdapter) mList.getAdapter()).notifyDataSetChanged();

			if (bShowList) {
				new Handler().postDelayed(new HideListHandler(), 400);
			}
		}
	}

	/**
	 * Fills title and body for every article missing either, with one request per article and all
	 * of them in flight at once. An 18-character serial goes to SMInterface.getArticleSpaceData;
	 * any other serial goes to SolrInterface.getOnlineView, whose XML supplies title, url and
	 * text. Each answer updates its article in place and redraws the list.
	 */
	private void getArticleData() {
		for (final Article ar : mApp.mScrapArticleArray) {
			if (ar == null || (ar.title.isEmpty() == false && ar.contents.isEmpty() == false)) {
				continue;
			}

			if (ar.serial.length() == 18) {
				Map<String, Object> options = new HashMap<>();
				options.put("serial", ar.serial);
				options.put("content_coordinates", "false");
				options.put("smid", MyApplication.mID);

				final SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
				Call<ResponseBody> call1 = smInterface.getArticleSpaceData(options);

				call1.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						if (response.isSuccessful()) {
							try {
								String body = response.body().string();
								JSONArray jsonResponse = new JSONArray(body);
								for (int i = 0; i < jsonResponse.length(); i++) {
									JSONObject value = jsonResponse.getJSONObject(i);
									if (value != null) {
										ar.contents = value.getString("sp_content");
										ar.pageCode = value.getString("pageSerial");
										ar.title = value.getString("title");
									}
									adapter.notifyDataSetChanged();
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
			} else {  // online article

				Map<String, Object> options = new HashMap<>();
				options.put("ver", "5.1.1.1");
				options.put("article_serial_id", ar.serial );
				options.put("showF", "true" );

				SolrInterface solrInterface = SolrAPI.getRxJavaRetrofitInstance().create(SolrInterface.class);
				Call<ResponseBody> call = solrInterface.getOnlineView( options );

				call.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						// Runs even on an unsuccessful status; a missing body then throws and is
						// only logged.
						try {
							String onLineResponse = response.body().string();

							XmlDom xd = new XmlDom(onLineResponse);
							String title = xd.text("title");
							String url = xd.text("url");
							String articleBody = xd.text("text");

							// Images get a full-width style and newlines become <br/>, so the body
							// renders as HTML.
							articleBody = articleBody.replace("<img", "<img style=\"width:100%\"");
							articleBody = articleBody.replace("\n", "<br/>");

							ar.title = title;
							ar.contents = articleBody;
							ar.online_url = url;

							adapter.notifyDataSetChanged();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						Log.d("test", "fail error =" + t.getMessage());
					}
				});
			}
		}
	}

	/**
	 * Home closes the activity, and the call still goes to the superclass for every item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home: {
			finish();
			break;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		mApp.mMainContext = this;

		// Shares started from the share dialog return here. The wait state is cleared, and the
		// temp file, if set, is scheduled for deletion when the VM exits.
		if (requestCode == REQUEST_CODE_SHARE) {
			mRefreshing = false;
			mLayoutProgress.setVisibility(View.GONE);

			if (!mTempFileForDel.isEmpty()) {
				File fileTemp = new File(mTempFileForDel);
				fileTemp.deleteOnExit();
				mTempFileForDel = "";
			}
		}
	}

	/**
	 * Posted 500 ms after the page image is opened, to clear the wait state.
	 */
	class progresshandler implements Runnable {
		@Override
		public void run() {
			mRefreshing = false;
			mLayoutProgress.setVisibility(View.GONE);
		}
	}

	class sharearticlehandler implements Runnable {
		@Override
		public void run() {

			// Polls for the downloaded share image every 500 ms. With the counter starting at 0,
			// it tries up to 9 times, about 4.5 seconds, before giving up without a message.
			if (mShareTryCount > 8) {
				return;
			}

			if (mShareArticle == null)
				return;

			final Article ar = mShareArticle;
			final String encodedPath = MyApplication.checkHttpsConnection(ar.imgServerPath);
			File fileImg = aq.makeSharedFile(encodedPath, ar.serial + ".png");
			// makeSharedFile returns null while the image is not yet available; aq.cache requests
			// it and the handler reposts itself.
			if (fileImg == null) {
				// download not completed
				aq.cache(encodedPath, 0);

				mShareTryCount++;
				new Handler().postDelayed(new sharearticlehandler(), 500);
				return;
			}

			final String extra_title = "[기사제목] : " + ar.title;
			final String article_contents = mApp.removeHtmlTag(ar.contents);
			final Uri uri = Uri.fromFile(fileImg);

			final String msg = extra_title + "\n\n" + article_contents;

			// Offers three targets: a mail chooser, a direct send to one messaging package, or a
			// general image chooser. Each passes the title and the tag-stripped body as text and
			// the image file as a stream, and returns through onActivityResult.
			final CharSequence[] items = { "이메일 전송", "카카오톡 전송", "이미지 공유" };

			AlertDialog.Builder builder = new AlertDialog.Builder(ScrapListActivity.this);
			builder.setTitle("공유 방법 선택").setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					switch (item) {
					case 0: {
						// 이메일
						Intent emailIntent = new Intent(Intent.ACTION_SEND);
						emailIntent.setType("plain/text");
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "관심기사 메일 전송");
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
						emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
						startActivityForResult(Intent.createChooser(emailIntent, "메일 보내기:"), REQUEST_CODE_SHARE);
						break;
					}
					case 1: {
						// 카카오톡
						PackageManager packageManager = getPackageManager();
						// The launch intent only shows that the package is installed; it is then
						// replaced by an ACTION_SEND aimed at that package.
						Intent kakaoIntent = packageManager.getLaunchIntentForPackage("com.kakao.talk");
						if (kakaoIntent != null) {
							kakaoIntent = new Intent(Intent.ACTION_SEND);
							kakaoIntent.setType("image/*");
							kakaoIntent.putExtra(Intent.EXTRA_TEXT, msg);
							kakaoIntent.putExtra(Intent.EXTRA_STREAM, uri);
							kakaoIntent.setPackage("com.kakao.talk");

							startActivityForResult(kakaoIntent, REQUEST_CODE_SHARE);
						} else {
							Toast.makeText(ScrapListActivity.this, "카카오톡 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
						}
						break;
					}
					case 2: {
						// 로컬 이미지 공유
						Intent sharedIntent = new Intent(android.content.Intent.ACTION_SEND);
						sharedIntent.setType("image/*");
						sharedIntent.putExtra(Intent.EXTRA_TEXT, msg);
						sharedIntent.putExtra(Intent.EXTRA_STREAM, uri);
						startActivityForResult(Intent.createChooser(sharedIntent, "선택:"), REQUEST_CODE_SHARE);
						break;
					}
					default:
						break;
					}

				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// ScrapBookEnable is read once, when the menu is built; it decides which refresh the menu
		// item runs and which icon it shows.
		SharedPreferences prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
		final boolean mScrapBookEnable = prefs.getBoolean("ScrapBookEnable", false);

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scrap_list, menu);

		MenuItem mAddAlertMenu = menu.findItem(R.id.ScrapBookImage);
		mAddAlertMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(final MenuItem item) {
				if (mScrapBookEnable) {
					getScrapArticleList5();
				} else {
					getScrapArticleListRetrofit();
				}

				return false;
			}
		});

		if (mScrapBookEnable) {
			mAddAlertMenu.setIcon(R.drawable.ic_sm5_24dp);
		} else {
			mAddAlertMenu.setIcon(R.drawable.ic_sm3_24dp);
		}

		return true;
	}

	/**
	 * Action mode for multi-select, started by the first long press on a row.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate a menu resource providing context menu items
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.action_stroage, menu);

			// The delete item is hidden when mEnableScrap is off.
			if (!mApp.mEnableScrap) {
				menu.findItem(R.id.selectScrap).setVisible(false);
			}

			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Handle item selection
			switch (item.getItemId()) {

			// delete selected scraps
			case R.id.selectScrap:
				select_scrap();
				break;

			// 파일 공유
			case R.id.selectShare: {
					if (multiSelectList.size() == 0) {
						showMsg(getString(R.string.error_not_select_list));
					} else {
						// Sharing the selected articles is handed to ShareTask, which receives the
						// current selection list.
						new ShareTask(ScrapListActivity.this, multiSelectList, mApp).execute();
						showMsg("기사 공유 준비 중…");
					}
				}
				break;
			case R.id.allCheck:
				all_select();
				showMsg("전체 선택");
				break;
			default:
				break;
			}
			// Returns false for every item; the action mode stays open except after a delete,
			// which finishes it.
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Ending the mode, whether by delete or by the user, drops the selection and redraws
			// the rows without marks.
			mActionMode = null;
			isMultiSelect = false;
			multiSelectList = new ArrayList<Article>();
			refreshAdapter();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false; // Return false if nothing is done
		}
	};

	/**
	 * Points the adapter at the current selection and article lists, which is needed because
	 * multiSelectList is replaced rather than cleared in several places.
	 */
	public void refreshAdapter() {
		adapter.selected_List = multiSelectList;
		adapter.mlistArticle = mApp.mScrapArticleArray;
		adapter.notifyDataSetChanged();
	}

	/**
	 * Toggles the row's article in the selection and sets the action mode title to the selection
	 * count; without an active mode nothing changes.
	 */
	public void multi_select(int position) {
		if (mActionMode != null) {
			if (multiSelectList.contains(mApp.mScrapArticleArray.get(position)))
				multiSelectList.remove(mApp.mScrapArticleArray.get(position));
			else
				multiSelectList.add(mApp.mScrapArticleArray.get(position));

			if (multiSelectList.size() > 0)
				mActionMode.setTitle("" + multiSelectList.size());
			else
				mActionMode.setTitle("0");

			refreshAdapter();
		}
	}

	public void all_select() {
		// Works as select-all or select-none: when every article is already selected the selection
		// empties, otherwise it becomes a copy of the full list. E.g. with 5 articles and 5
		// selected the title becomes 0; with 3 selected it becomes 5.
		if (mActionMode != null) {
			if (multiSelectList.size() == mApp.mScrapArticleArray.size())
				multiSelectList.clear();
			else
				multiSelectList = new ArrayList<Article>(mApp.mScrapArticleArray);

			if (multiSelectList.size() > 0)
				mActionMode.setTitle("" + multiSelectList.size());
			else
				mActionMode.setTitle("0");

			refreshAdapter();
		}
	}

	/**
	 * Sends one delete per selected article, then finishes the action mode, which resets the
	 * selection; the server deletions complete later, each reselecting the first row.
	 */
	public void select_scrap() {
		for (Article article : multiSelectList) {
			ScrapDel(article.serial, article.scrapID);
			mApp.ScrapDel5(article.serial);
		}
		mActionMode.finish();
	}

    /**
     * Posted 400 ms after a tap selects an article, then swaps the list for the detail pane.
     */
    class HideListHandler implements Runnable {
        @Override
        public void run() {
            ListShowHide(false);
        }
    }
}
