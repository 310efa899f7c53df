/*
 * Shows the user's scrapped articles as one swipeable tab per scrap folder. Each tab has a list of
 * that folder's articles and a detail pane for the chosen article. On start the activity requests
 * the folder list and stores it in mApp.mScrapFolderList; only then does it build the pager
 * adapter and the action-bar tabs. Each PlaceholderFragment reads its folder from that shared list
 * by position, requests the folder's articles, and fills in titles and texts with one asynchronous
 * request per article. The multi-select flag, action mode handle and selection list live on the
 * activity and are shared by every folder tab, so delete and share act on all selected articles at
 * once.
 */
package com.rennemex.sm3_mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements TabListener so that tapping a tab drives the ViewPager. The page-change listener set
 * in getXmlFolderListParse handles the other direction.
 */
public class ScrapListTabActivity extends Activity implements ActionBar.TabListener {
	/**
	 * Log tag used only when the online-view reply has a non-200 status.
	 */
	private static final String TAG = "ScrapListTabActivityt";
	
	Context mContext;
	AQuery aq = null;
	MyApplication mApp = null;
	/**
	 * Action mode started by a long press in any folder tab. It is null while no multi-select is
	 * running and is set back to null by onDestroyActionMode.
	 */
	ActionMode mActionMode;
	/**
	 * True while the action mode runs. Item taps then toggle the selection instead of opening the
	 * article.
	 */
	boolean isMultiSelect = false;
	
	/**
	 * Articles selected across all folder tabs. The list object is replaced at each new
	 * multi-select and when the mode ends. Because of that, refreshAdapter hands the current
	 * object to every fragment adapter.
	 */
	private ArrayList<Article> multiSelectList = new ArrayList<Article>();
	ActionBar actionBar;
	/**
	 * The {@link FragmentPagerAdapter} that provides a fragment for each
	 * scrap folder. It keeps every loaded fragment in memory.
	 */
	private SectionsPagerAdapter mSectionsPagerAdapter;
	
	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	private ViewPager mViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scrap_list_tab);
		aq = new AQuery(this);
		
		mApp = (MyApplication) getApplication();
		mApp.mMainContext = this;
		mContext = this;
		
		// Set up the action bar.
		actionBar = getActionBar();
		// Tab navigation mode must be set before getXmlFolderListParse calls addTab.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setIcon(R.drawable.ic_actionbar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		// Set up the ViewPager; the adapter is set once the folder list is loaded.
		mViewPager = findViewById(R.id.container);
		// The request is asynchronous, so the pager has no adapter until the reply is parsed.
		// onBackPressed checks for that null adapter.
		getFolderList();
		

	}
	
	private void showMsg(String msg) {
		Toast msg_t = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		msg_t.setGravity(Gravity.CENTER, 0, 0);
		msg_t.show();
	}
	
	/**
	 * Shares one article through mApp.shareArticle, and a null article does nothing. Paper
	 * articles pass their page-image download path and online articles pass their web URL.
	 * mApp.mEnableScrap only chooses the toast text; the same share call follows in both cases.
	 */
	public void shareFile(Article ar) {
		if (ar == null)
			return;
		
		if (!mApp.mEnableScrap) {
			showMsg("기사 다운로드 중…");
		} else {
			showMsg("기사 공유 준비 중…");
		}
		
		
		try {
			String url;
			if (!ar.isOnlineArticle) {
				url = ar.imgServerPath;
			} else {
				url  = ar.online_url;
			}
			mApp.shareArticle(this, aq, ar.title, url, ar.contents, ar.serial, ar.isOnlineArticle);
		} catch (IOException e) {
			e.printStackTrace();
			showMsg("기사 공유에 실패했습니다.");
		}
	}
	
	/**
	 * Posts the trimmed member and group ids to the folder-list service, after passing the path
	 * through checkHttpsConnection. Only a 200 reply is parsed. Any other status leaves the screen
	 * without tabs and shows no message.
	 */
	public void getFolderList() {
		if (aq == null)
			aq = new AQuery(this);
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("smId", mApp.mID.trim());
		params.put("groupId", mApp.mGroupID.trim());
		String path = "http://share-api.example/newAPI/listFolder.listShare";
		path = MyApplication.checkHttpsConnection(path);
		aq.ajax(path, params, XmlDom.class, new AjaxCallback<XmlDom>(){
			@Override
			public void callback(String url, XmlDom xml, AjaxStatus status) {
				super.callback(url, xml, status);
				if(status.getCode() == 200)
					getXmlFolderListParse(xml);
			}
		});
	}
	
	/**
	 * Rebuilds mApp.mScrapFolderList from the reply's list/info nodes in reply order, so tab
	 * position i maps to folder i. A non-numeric folderOrder or folderSeq throws
	 * NumberFormatException. That exception is caught after the partial list is stored but before
	 * the adapter and tabs are created.
	 */
	private void getXmlFolderListParse(XmlDom xml) {
		if (xml == null)
			return;
		
		try {
			List<XmlDom> list = xml.child("list").tags("info");
			mApp.mScrapFolderList = new ArrayList<ScrapFolderListViewItem>();
			for(XmlDom info : list) {
				ScrapFolderListViewItem item = new ScrapFolderListViewItem();
				item.setFolderName(info.text("folderName"));
				item.setFolderOrder(Integer.parseInt(info.text("folderOrder")));
				item.setFolderSeq(Integer.parseInt(info.text("folderSeq")));
				
				mApp.mScrapFolderList.add(item);
			}
			
			// Create the adapter that will return a fragment for each scrap folder.
			mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
			// The adapter has to be attached after the list is filled, because getCount reads the
			// list's size.
			mViewPager.setAdapter(mSectionsPagerAdapter);
			
			
			// For each of the sections in the app, add a tab to the action bar.
			

			for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
				// Create a tab with text corresponding to the page title defined by
				// the adapter. Also specify this Activity object, which implements
				// the TabListener interface, as the callback (listener) for when
				// this tab is selected.
				actionBar.addTab(
						actionBar.newTab()
								.setText(mSectionsPagerAdapter.getPageTitle(i))
								.setTabListener(this));
			}
			
			// When swiping between different sections, select the corresponding
			// tab.
			mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Together with onTabSelected, this keeps tab and page in step in both
					// directions: a swipe selects the tab, and a tab tap moves the pager.
					actionBar.setSelectedNavigationItem(position);
				}
			});
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		
		/**
		 * Fragments currently attached, keyed by page position. Entries are added in
		 * instantiateItem and removed in destroyItem, so refreshAdapter and onBackPressed only
		 * reach live fragments.
		 */
		SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/**
		 * A new fragment carries only its position; it looks up its own folder in
		 * mApp.mScrapFolderList.
		 */
		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a PlaceholderFragment (defined as a static inner class below).
			return PlaceholderFragment.newInstance(position);
		}
		
		@Override
		public int getCount() {
			// One page per scrap folder.
			return mApp.mScrapFolderList.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// getCount is zero when the list is empty, so the null title is only a guard.
			return mApp.mScrapFolderList.size() > 0 ? mApp.mScrapFolderList.get(position).getFolderName() : null;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter returns the fragment it already holds for this position, or
			// creates one through getItem. Either way, the result is recorded here.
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
	 * A fragment showing the scrapped articles of one folder.
	 */
	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a
		 * fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";
		private AQuery aq = null;
		private Context mContext = null;
		View rootView = null;
		private ListView mList = null;
		ScrapListTabAdapter adapter = null;
		private SwipeRefreshLayout mSwipeRefreshLayout;
		RelativeLayout mLayoutProgress;
		private RelativeLayout mZeroArticleLayout;
		private FrameLayout mArticleViewLayout;
		private TextView mTitleTV, tvArticleInfo;
		private Button btnSpan, btnScrap, btnShare;
		private ArrayList<Article> mArticleList = new ArrayList<Article>();
		private ScrapFolderListViewItem mFolderItem = new ScrapFolderListViewItem();
		/**
		 * Index in mArticleList of the article shown in the detail pane, which the share and
		 * delete buttons act on. It stays 0 until an article is tapped, so before that those
		 * buttons act on the first article.
		 */
		private int nTouchedArticle = 0;
		/**
		 * Page position, equal to this folder's index in mApp.mScrapFolderList.
		 */
		private int mParam;
		/**
		 * Guards changeCurrentArticle against re-entry and blocks image taps while set. It is
		 * cleared when that method returns, not when its requests finish.
		 */
		private boolean mFragRefreshing = false;
		/**
		 * Toggled by each image tap. The first tap sets it and schedules the viewer; a second tap
		 * within 500 ms clears it, so the scheduled run does nothing.
		 */
		private boolean mDoubleTab = false;
		
		/**
		 * Path and serial of the article that the delayed viewer launch will open, captured at tap
		 * time.
		 */
		private String mOpenArticleServerPath = "";
		private String mOpenArticleSerial = "";
		MyApplication mApp;
		
		private ExScrollview	mDetailView;
		private ImageView	mArticleImageIV;
		private WebView	mContentsWV;
		/**
		 * Returns a new instance of this fragment for the given section
		 * number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}
		
		public PlaceholderFragment() {
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
		                         Bundle savedInstanceState) {
			rootView = inflater.inflate(
					R.layout.fragment_scrap_list_tab, container, false);
			// The argument is the page position given to newInstance.
			mParam = getArguments().getInt(ARG_SECTION_NUMBER);
			
			mContext = rootView.getContext();
			
			aq = new AQuery(mContext);
			
			// The cast requires the inflated view's context to be ScrapListTabActivity; mApp is
			// taken from that activity.
			mApp = ((ScrapListTabActivity)mContext).mApp;
			
			mList = (ListView)rootView.findViewById(R.id.listViewArticles);
			mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_layout);
			mLayoutProgress = rootView.findViewById(R.id.progress_wait_page);
			mZeroArticleLayout = rootView.findViewById(R.id.zeroScrapData);
			mArticleViewLayout = rootView.findViewById(R.id.articleViewLayout);
			mTitleTV = rootView.findViewById(R.id.articleTitle);
			mArticleImageIV = rootView.findViewById(R.id.ivArticleImage);
			mContentsWV = rootView.findViewById(R.id.tvArticleContents);
			tvArticleInfo = rootView.findViewById(R.id.textViewArticleInfo);
			mDetailView = rootView.findViewById(R.id.scrollSearchArticle);
			btnSpan = rootView.findViewById(R.id.buttonSpanList);
			btnScrap = rootView.findViewById(R.id.buttonScrap);
			btnShare = rootView.findViewById(R.id.buttonShare);
			// The progress view stays up until getXmlScrapListParse hides it, so it remains
			// visible when no request is made.
			if (mLayoutProgress.getVisibility() == View.GONE) {
				mLayoutProgress.setVisibility(View.VISIBLE);
			}
			
			btnSpan.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(mSwipeRefreshLayout != null) {
						// Leaves the detail pane and shows the article list again.
						ListShowHide(true);
					}
				}
			});
			
			btnShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mArticleList.size() == 0) {
						return;
					}
					
					Article ar = mArticleList.get(nTouchedArticle);
					((ScrapListTabActivity)mContext).shareFile(ar);
				}
			});
			
			btnScrap.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mArticleList.size() == 0) {
						return;
					}
					
					Article ar = mArticleList.get(nTouchedArticle);
					select_scrap(ar);
				}
			});
			
			// Articles are requested only once the folder list is loaded. A folder whose seq is
			// not positive gets no request.
			if (((ScrapListTabActivity)mContext).mApp.mScrapFolderList.size() > 0) {
				mFolderItem = ((ScrapListTabActivity)mContext).mApp.mScrapFolderList.get(mParam);
				int nFolderSeq = mFolderItem.getFolderSeq();
				if (nFolderSeq > 0) {
					getFolderScrapList(nFolderSeq);
				}
			}
			
			mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					int nFolderSeq = mFolderItem.getFolderSeq();
					getFolderScrapList(nFolderSeq);
					// The spinner stops at once. The reload finishes asynchronously and rebuilds
					// the list and adapter when its reply arrives.
					mSwipeRefreshLayout.setRefreshing(false);
				}
			});
			
			return rootView;
		}
		
		/**
		 * true shows the article list and hides the detail pane; false does the reverse. Each
		 * visibility is changed only when it differs from the target.
		 */
		public void ListShowHide(boolean isFinish) {
			if (isFinish) {
				if (mArticleViewLayout.getVisibility() == View.VISIBLE) {
					mArticleViewLayout.setVisibility(View.GONE);
				}
				
				if (mSwipeRefreshLayout.getVisibility() == View.GONE) {
					mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (mArticleViewLayout.getVisibility() == View.GONE) {
					mArticleViewLayout.setVisibility(View.VISIBLE);
				}
				
				if (mSwipeRefreshLayout.getVisibility() == View.VISIBLE) {
					mSwipeRefreshLayout.setVisibility(View.GONE);
				}
			}
		}
		
		public void refresh() {
			if (mArticleList.size() == 0) {
				mZeroArticleLayout.setVisibility(View.VISIBLE);
			} else {
				mSwipeRefreshLayout.setVisibility(View.VISIBLE);
				
				mList.scrollTo(0, 0);
				mArticleViewLayout.setVisibility(View.GONE);
			}
		}
		
		/**
		 * Sends nothing for a non-positive folder seq. mArticleList is replaced with a new empty
		 * list before the request is sent, and the reply fills that new list. Only a 200 reply is
		 * parsed.
		 */
		public void getFolderScrapList(int nFolderSeq) {
			if (nFolderSeq <= 0)
				return;
			
			if (aq == null)
				aq = new AQuery(mContext);
			
			mArticleList = new ArrayList<Article>();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("smId", mApp.mID.trim());
			params.put("groupId", mApp.mGroupID.trim());
			params.put("folderSeq", nFolderSeq);
			String path = "http://share-api.example/newAPI/listArticle.listShare";
			path = MyApplication.checkHttpsConnection(path);
			aq.ajax(path, params, XmlDom.class, new AjaxCallback<XmlDom>(){
				@Override
				public void callback(String url, XmlDom xml, AjaxStatus status) {
					super.callback(url, xml, status);
					if(status.getCode() == 200)
						getXmlScrapListParse(xml);
				}
			});
		}
		
		/**
		 * Builds one Article per list/info node. A PaperArticle gets a page-image download path
		 * built from its serial and the member id; every other type is marked online and gets its
		 * data later from getArticleData. If a node fails to parse, the articles added before it
		 * are kept, and the adapter and listeners are still set up for them.
		 */
		private void getXmlScrapListParse(XmlDom xml) {
			if (xml == null)
				return;
			
			try {
				List<XmlDom> list = xml.child("list").tags("info");
				for(XmlDom info : list) {
					Article ar = new Article();
					String aType = info.text("articleType");
					ar.serial = info.text("articleSerial");
					ar.scrapID = info.text("seq");
					ar.book_num = Integer.parseInt(info.text("folderSeq"));
					
					if (aType.equalsIgnoreCase("PaperArticle")) {
						ar.imgServerPath = "https://search-api.example/nsearch/paperDown?filepath=" + ar.serial + "&userid=" + mApp.mID + "&au=1";
						ar.isOnlineArticle = false;
					} else {
						ar.isOnlineArticle = true;
					}
					
					ar.scrapped = true;
					ar.usermake = false;
					mArticleList.add(ar);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A new adapter is made on each parse. It is given this fragment's article list and
			// the activity's current selection list.
			adapter = new ScrapListTabAdapter(mContext, R.layout.scrap_list_item, this, mArticleList, ((ScrapListTabActivity)getActivity()).multiSelectList);
			
			mList.setAdapter(adapter);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
					// In multi-select mode a tap toggles the item's selection; otherwise it opens
					// the article in the detail pane and then hides the list.
					if(((ScrapListTabActivity)getActivity()).isMultiSelect){
						multi_select(pos, 0);
					}else{
						changeCurrentArticle(mArticleList.get(pos).serial, true);
					}
				}
			});
			
			mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View v, int pos, long l) {
					// The first long press starts multi-select with a fresh selection list and
					// starts the action mode once. The pressed item is then toggled, so it becomes
					// the first selection.
					if(!((ScrapListTabActivity)getActivity()).isMultiSelect) {
						((ScrapListTabActivity)getActivity()).multiSelectList = new ArrayList<Article>();
						((ScrapListTabActivity)getActivity()).isMultiSelect = true;
						
						if(((ScrapListTabActivity)getActivity()).mActionMode == null){
							((ScrapListTabActivity)getActivity()).mActionMode = getActivity().startActionMode(mActionModeCallback);
						}
					}
					
					multi_select(pos, 0);
					return true;
				}
			});
			
			if (mArticleList.size() == 0) {
				if (mZeroArticleLayout.getVisibility() == View.GONE) {
					mZeroArticleLayout.setVisibility(View.VISIBLE);
				}
			} else {
				if (mZeroArticleLayout.getVisibility() == View.VISIBLE) {
					mZeroArticleLayout.setVisibility(View.GONE);
				}
				
				// One thread per article. Each thread only issues an asynchronous request, and the
				// replies update the article and notify the adapter.
				for (Article ar : mArticleList)
				{
					new ArticleDataThread(ar).start();
				}

				getListArticleRefresh();
			}
			
			// Hidden after every parse that reaches this point, whether or not the folder has
			// articles.
			if (mLayoutProgress.getVisibility() == View.VISIBLE) {
				mLayoutProgress.setVisibility(View.GONE);
			}
		}
		
		/* 낱개 스크랩 삭제 */
		public void select_scrap(Article ar) {
			// The delete key is the serial and folder seq joined by @. For example, serial S in
			// folder 7 gives S@7.
			ScrapArticleDelete(ar.serial + "@" + ar.book_num);
		}
		
		/* multi selected scrap 삭제 */
		private void select_scrap() {
			// Joins the pair of every selected article with a slash, so two selections give
			// S1@3/S2@5. The selection may span several folders.
			String serialPair = "";
			
			for (Article ar : ((ScrapListTabActivity)getActivity()).multiSelectList) {
				if (!serialPair.isEmpty())
					serialPair += "/";
				
				serialPair += ar.serial + "@" + ar.book_num;
			}
			
			// The request is issued first. Finishing the mode then runs onDestroyActionMode, which
			// clears the shared selection; the pair string is already built by then.
			ScrapArticleDelete(serialPair);
			((ScrapListTabActivity)getActivity()).mActionMode.finish();
		}
		
		private void ScrapArticleDelete(String serialPair) {
			if (aq == null)
				aq = new AQuery(mContext);
			
			// An empty pair string sends no request.
			if (serialPair.isEmpty())
				return;

			Map<String, Object> params = new HashMap<String, Object>();
			params.put("smId", mApp.mID.trim());
			params.put("groupId", mApp.mGroupID.trim());
			params.put("serialPair", serialPair);
			String path = "http://share-api.example/newAPI/articleDel.listShare";
			path = MyApplication.checkHttpsConnection(path);
			aq.ajax(path, params, XmlDom.class, new AjaxCallback<XmlDom>(){
				@Override
				public void callback(String url, XmlDom xml, AjaxStatus status) {
					super.callback(url, xml, status);
					if(status.getCode() == 200) {
						if (xml == null)
							return;
						
						try {
							// The reply lists the serials the server deleted, and only those are
							// removed locally.
							List<XmlDom> list = xml.child("list").tags("info");
							if(list.size() > 0) {
								for(XmlDom info : list) {
									String serial = info.text("articleSerial");
									delScrapArticle(serial);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after any 200 reply with a non-null body, even if parsing failed
						// part way.
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
		
		public void getListArticleRefresh(){
			// Retry loading articles whose title is still empty after 2 seconds.
			final TimerTask task = new TimerTask() {
				@Override
				public void run() {
					for(final Article ar : mArticleList){
						// An empty title marks an article whose data reply has not been applied
						// yet.
						if(ar.title.isEmpty()){
							new ArticleDataThread(ar).start();
						}
					}
				}
			};
			// The task runs once, on the main thread. Articles still untitled after the retry are not tried again.
			new Handler().postDelayed(task, 2000);
		}
		
		/**
		 * Fills an article's title, text and media fields. An 18-character serial is treated as a
		 * paper article and fetched as JSON from the article-space service. Any other length goes
		 * to the online-view service as XML. Both calls are asynchronous, and each successful
		 * reply notifies the list adapter.
		 */
		private void getArticleData(final Article ar) {
			if (ar == null)
				return;
			
			if(ar.serial.length() == 18){
				MyApplication.getServerAddr();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("serial", ar.serial);
				params.put("content_coordinates", "false");
				
				SMInterface anInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
				Call<ResponseBody> service;
				service = anInterface.getArticleSpaceData(params);
				
				service.enqueue(new Callback<ResponseBody>() {
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						if(response.isSuccessful()) {
							try {
								String result = response.body().string();
								JSONArray data = new JSONArray(result);
								// Every array element writes the same fields, so the values from
								// the last element are the ones kept.
								for(int j = 0; j < data.length(); j ++) {
									JSONObject temp_data = data.getJSONObject(j);
									if (temp_data != null) {
										ar.contents = temp_data.getString("sp_content");
										ar.pageCode = temp_data.getString("pageSerial");
										ar.title = temp_data.getString("title");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							adapter.notifyDataSetChanged();
						}
					}
					
					public void onFailure(Call<ResponseBody> call, Throwable t) {
						String err_msg = "통신 에러 : " + call.toString();
						Log.d("ERROR", err_msg);
					}
				});
			} else {
				String path = "https://search-api.example/nsearch/onlineView";
				path = MyApplication.checkHttpsConnection(path);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("article_serial_id", ar.serial);
				// Full text is requested only when the article's media code is in
				// mCheckOnlineMediaList or mCheckOn is 0. The code is known only after a first reply.
				if(mApp.mCheckOnlineMediaList.indexOf(ar.online_mediacode) != -1 || mApp.mCheckOn == 0){
					params.put("incContent", "true");
				}
				aq.ajax(path, params, XmlDom.class, new AjaxCallback<XmlDom>(){
					
					@Override
					public void callback(String url, XmlDom xml, AjaxStatus status) {
						
						// Other statuses are only logged, and the article keeps its empty fields
						// until the timed retry.
						if(status.getCode() == 200) {
							try {
								ar.title = xml.text("title");
								ar.online_medianame = xml.text("mediaName");
								ar.online_mediacode = xml.text("mediaCode");
								ar.online_datetime = xml.text("update");
								ar.online_url = xml.text("url");
								
								// Normalises the text in steps. CRLF becomes LF, runs of three
								// spaces are removed and double spaces collapsed. Then any line
								// ending in one of the listed toolbar labels is reduced to a bare
								// newline.
								String contents = xml.text("text").replace("\r\n", "\n").replace("   ", "").replace("  ", " ");
								contents = contents.replace("Tweet\n", "\n");
								contents = contents.replace("글씨크기\n", "\n");
								contents = contents.replace("URL단축\n", "\n");
								contents = contents.replace("목록\n", "\n");
								contents = contents.replace("메일\n", "\n");
								contents = contents.replace("인쇄\n", "\n");
								// Each call drops lines that hold a single space. Repeating the
								// call catches lines that the previous pass left adjacent.
								contents = contents.replace("\n \n", "\n").replace("\n \n", "\n").replace("\n \n", "\n");
								// Each pass turns every three consecutive newlines into two. A run
								// of four becomes three after one pass and two after the next, so
								// repeated passes bring longer runs down to one blank line.
								contents = contents.replace("\n\n\n", "\n\n").replace("\n\n\n", "\n\n").replace("\n\n\n", "\n\n").replace("\n\n\n", "\n\n").replace("\n\n\n", "\n\n").replace("\n\n\n", "\n\n").replace("\n\n\n", "\n\n");
								// The text is escaped before newlines become <br>. Characters such
								// as < in the text then show literally, while the inserted <br>
								// tags stay markup.
								contents = TextUtils.htmlEncode(contents);
								contents = contents.replace("\n", "<br>");
								// ar.contents keeps the text without the source link; only the
								// WebView copy gets the link prefixed.
								ar.contents = contents;
								
								String content_url = "<a href=\"" + TextUtils.htmlEncode(ar.online_url) + "\" target='_blank'>[원본 기사 열기]</a><br><br>";
								contents = content_url + contents;
								
								// The WebView is written only when this article is still the one
								// shown; a reply for another item only refreshes the list.
								if (nTouchedArticle < mArticleList.size() && mArticleList.get(nTouchedArticle) == ar)
									mContentsWV.loadDataWithBaseURL(null, contents, "text/html", "UTF-8", null);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							adapter.notifyDataSetChanged();
							// The media code arrives with this reply, so a medium in the check list
							// is asked again, now with its full text.
							if (!params.containsKey("incContent") && mApp.mCheckOnlineMediaList.contains(ar.online_mediacode))
								getArticleData(ar);
						} else{
							Log.d(TAG, "callback: " + status.getCode());
						}
						
					}
				});
			}
			
		}
		
		/**
		 * Shows the article with the given serial in the detail pane and marks it selected in the
		 * list. When mIsShrink is true, the pane also switches from list to detail after 500 ms.
		 * Cached fields are shown first. Paper images and missing paper text are fetched and
		 * applied when they arrive.
		 */
		public void changeCurrentArticle(String serial, boolean mIsShrink) {
			if (mFragRefreshing)
				return;
			
			mFragRefreshing = true;
			
			// An empty serial or an empty list clears every detail view and leaves nTouchedArticle
			// unchanged.
			if (serial.isEmpty() || mArticleList.size() == 0) {
				mArticleImageIV.setImageBitmap(null);
				tvArticleInfo.setText("");
				mTitleTV.setText("");
				mContentsWV.loadData("", "text/html; charset=UTF-8", null);
				mFragRefreshing = false;
				return;
			}
			
			for (int i = 0; i < mArticleList.size(); i++) {
				final Article ar = mArticleList.get(i);
				
				// Matching ignores case, and the loop does not stop at a match. If serials repeat,
				// the last match becomes nTouchedArticle.
				if (ar.serial.equalsIgnoreCase(serial)) {
					nTouchedArticle = i;
					
					mTitleTV.setText(ar.title);
					mArticleImageIV.setImageBitmap(null);
					
					// Needs a serial of at least 15 characters. For serial abcdefghijklmnopqr, the
					// label is abcd-ef-gh MNO followed by the page suffix.
					final String info = ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " +
							ar.serial.substring(12, 15).toUpperCase() + "면";
					tvArticleInfo.setText(info);
					
					// Only paper articles have an image path, so online articles skip the image
					// and its tap handler.
					if (!ar.imgServerPath.isEmpty()) { // 온라인 기사인 경우는 이미지 url이 비어있음...
						aq.ajaxCancel();
						boolean cached = false;
						Bitmap bmp = aq.getCachedImage(ar.imgServerPath);
						if (bmp != null) {
							DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
							int scrWidth = displaymetrics.widthPixels;
							
							// The scale fits the image to the screen width. On a 1080-pixel screen
							// a 2000-pixel image gives 0.54 and is resized to 1080 wide. A
							// 600-pixel image gives 1.8, which is above 1.5, so it is shown
							// unscaled with highlight factor 1.0.
							float scale = (float) scrWidth / bmp.getWidth();
							if (scale == 0 || scale > 1.5f) {
								mArticleImageIV.setImageBitmap(bmp);
								new HighlightMaker(aq, mArticleImageIV, bmp, 1.0f).drawHighlight(ar);
								// The highlight rectangles are kept so the viewer can receive them
								// in the Rect extra.
								mOpenArticleRect = ar.searchMarkerRectList;
							} else {
								int newWidth = (int) (bmp.getWidth() * scale);
								int newHeight = (int) (bmp.getHeight() * scale);
								Bitmap resize = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, false);
								
								mArticleImageIV.setImageBitmap(resize);
								new HighlightMaker(aq, mArticleImageIV, resize, scale).drawHighlight(ar);
								mOpenArticleRect = ar.searchMarkerRectList;
							}
							
							cached = true;
						}
						
						// The download callback repeats the same fit-to-width and highlight steps.
						// A non-200 status or a null bitmap leaves the image blank.
						if (!cached) {
							String path = ar.imgServerPath;
							path = MyApplication.checkHttpsConnection(path);
							aq.id(mArticleImageIV).image(path, false, true, 0, 0, new BitmapAjaxCallback() {
								@Override
								protected void callback(String url, ImageView iv, Bitmap bmp, AjaxStatus status) {
									if (status.getCode() == 200 && bmp != null) {
										DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
										int scrWidth = displaymetrics.widthPixels;
										
										float scale = (float) scrWidth / bmp.getWidth();
										if (scale == 0 || scale > 1.5f) {
											mArticleImageIV.setImageBitmap(bmp);
											new HighlightMaker(aq, mArticleImageIV, bmp, 1.0f).drawHighlight(ar);
											mOpenArticleRect = ar.searchMarkerRectList;
										} else {
											int newWidth = (int) (bmp.getWidth() * scale);
											int newHeight = (int) (bmp.getHeight() * scale);
											Bitmap resize = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, false);
											
											mArticleImageIV.setImageBitmap(resize);
											new HighlightMaker(aq, mArticleImageIV, resize, scale).drawHighlight(ar);
											mOpenArticleRect = ar.searchMarkerRectList;
										}
									}
								}
							});
						}
						
						// A single tap opens the page viewer after 500 ms; a second tap within
						// that time cancels the opening. Taps are ignored while mFragRefreshing is
						// set.
						mArticleImageIV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mDoubleTab) {
									mDoubleTab = false;
									return;    // 더블 탭이면 하지 않는다.
								} else {
									mDoubleTab = true;
								}
								
								if (mFragRefreshing)
									return;
								
								mOpenArticleServerPath = ar.imgServerPath;
								mOpenArticleSerial = ar.serial;
								Handler handler = new Handler();
								handler.postDelayed(new openArticleVewhandler(), 500);
							}
						});
					}
					
					// Paper articles without contents are fetched here. The callback fills title,
					// contents, page code and image path, then updates the detail views.
					if (ar.contents.isEmpty() && !ar.isOnlineArticle) {
						MyApplication.getServerAddr();
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("serial", ar.serial);
						params.put("content_coordinates", "false");
						
						SMInterface anInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
						Call<ResponseBody> service;
						service = anInterface.getArticleSpaceData(params);
						
						service.enqueue(new Callback<ResponseBody>() {
							public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
								if(response.isSuccessful()) {
									try {
										String result = response.body().string();
										JSONArray data = new JSONArray(result);
										for(int j = 0; j < data.length(); j ++) {
											JSONObject temp_data = data.getJSONObject(j);
											if (temp_data != null) {
												ar.contents = temp_data.getString("sp_content");
												ar.pageCode = temp_data.getString("pageSerial");
												ar.title = temp_data.getString("title");
												// The image path is rebuilt the same way
												// getXmlScrapListParse builds it.
												ar.imgServerPath = "https://search-api.example/nsearch/paperDown?filepath=" + ar.serial + "&userid=" + mApp.mID + "&au=1";
												
												mTitleTV.setText(ar.title);
												mContentsWV.loadDataWithBaseURL(null, ar.contents, "text/html", "UTF-8", null);
												
												// Serial characters 8 to 11 are looked up in
												// mCodeNameMap. When found, the name is placed
												// between the dashed part and the page part of the
												// label.
												String codeName = ((ScrapListTabActivity)getActivity()).mApp.mCodeNameMap.get(ar.serial.substring(8, 12));
												String info;
												if (codeName == null) {
													info = ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " +
															ar.serial.substring(12, 15).toUpperCase() + "면";
												} else {
													info = ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " +
															codeName + " " + ar.serial.substring(12, 15).toUpperCase() + "면";
												}
												
												tvArticleInfo.setText(info);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									adapter.notifyDataSetChanged();
								}
							}
							
							public void onFailure(Call<ResponseBody> call, Throwable t) {
								String err_msg = "통신 에러 : " + call.toString();
								Log.d("ERROR", err_msg);
							}
						});
					} else {
						// This branch also covers online articles, whose text is filled only by
						// getArticleData.
						mContentsWV.loadDataWithBaseURL(null, ar.contents, "text/html", "UTF-8", null);
						
						String codeName = ((ScrapListTabActivity)getActivity()).mApp.mCodeNameMap.get(ar.serial.substring(8, 12));
						String pageInfo;
						if (codeName == null) {
							pageInfo = ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " +
									ar.serial.substring(12, 15).toUpperCase() + "면";
						} else {
							pageInfo = ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " +
									codeName + " " + ar.serial.substring(12, 15).toUpperCase() + "면";
						}
						
						tvArticleInfo.setText(pageInfo);
					}
					
					// Marks the matched row so the adapter can draw it as current.
					adapter.mSelectedIndex = i;
					adapter.notifyDataSetChanged();
					
					if (mIsShrink) {
						/** 일정 시간 후 listview 숨김 */
						Handler mHandler = new Handler();
						// Switches from the list to the detail pane after the delay.
						mHandler.postDelayed(new HideListHandler(), 500);
					}
				}
			}
			
			// Cleared here even though the image and text requests may still be running.
			mFragRefreshing = false;
		}
		
		/**
		 * Posted by changeCurrentArticle to switch to the detail pane.
		 */
		class HideListHandler implements Runnable {
			@Override
			public void run() {
				ListShowHide(false);
			}
		};
		/**
		 * Highlight rectangles from the latest drawHighlight, sent to the viewer as the Rect
		 * extra. It is null until an image has been shown.
		 */
		private ArrayList<Rect> mOpenArticleRect = null;
		private class openArticleVewhandler implements Runnable {
			@Override
			public void run() {
				// Opens the viewer only if no second tap arrived during the delay.
				if (!mDoubleTab)
					return;
				
				Intent in = new Intent(mContext, ArticleViewActivity.class);
				Bundle info = new Bundle();
				info.putString("ImagePath", mOpenArticleServerPath);
				info.putString("MemberNum", mApp.mMemberNum);
				info.putString("ID", mApp.mID);
				info.putString("Serial", mOpenArticleSerial);
				info.putParcelableArrayList("Rect", mOpenArticleRect);
				info.putBoolean("highlight", true);
				in.putExtras(info);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
				// Resets the flag so the next tap starts a new single-or-double decision.
				mDoubleTab = false;
			}
		}
		
		/**
		 * Runs getArticleData off the main thread. Exceptions raised while issuing the request are
		 * logged and dropped.
		 */
		private class ArticleDataThread extends Thread{
			private Article ar;
			
			public ArticleDataThread(Article ar) {
				this.ar = ar;
			}
			
			@Override
			public void run() {
				try {
					getArticleData(ar);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * Toggles the article at index in the shared selection using the list's contains and
		 * remove. It is ignored when no action mode is running. The mode title then shows the
		 * selection count, and every live folder adapter is refreshed.
		 */
		public void multi_select(int index, int px){
			if(((ScrapListTabActivity)getActivity()).mActionMode != null) {
				if(((ScrapListTabActivity)getActivity()).multiSelectList.contains(mArticleList.get(index))) {
					((ScrapListTabActivity)getActivity()).multiSelectList.remove(mArticleList.get(index));
				}else{
					((ScrapListTabActivity)getActivity()).multiSelectList.add(mArticleList.get(index));
				}
				
				if (((ScrapListTabActivity)getActivity()).multiSelectList.size() > 0) {
					((ScrapListTabActivity)getActivity()).mActionMode.setTitle(""+((ScrapListTabActivity)getActivity()).multiSelectList.size());
				} else {
					((ScrapListTabActivity)getActivity()).mActionMode.setTitle("0");
				}
				((ScrapListTabActivity)getActivity()).refreshAdapter();
			}
		}
		private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu){
				
				mode.getMenuInflater().inflate(R.menu.action_main, menu);
				// Without scrap permission the delete item is hidden and only share remains.
				if(!mApp.mEnableScrap){
					menu.findItem(R.id.selectScrap).setVisible(false);
				}
				return true;
			}
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu){
				// Returning false means the menu is not changed after creation.
				return false;
			}
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item){
				switch(item.getItemId()){
					case R.id.selectScrap:
						select_scrap();
						break;
					case R.id.selectShare:
						// Sharing an empty selection only shows the error message.
						if(((ScrapListTabActivity)getActivity()).multiSelectList.size() == 0){
							((ScrapListTabActivity)getActivity()).showMsg(getString(R.string.error_not_select_list));
						}else{
							new ShareTask(getActivity(), ((ScrapListTabActivity)getActivity()).multiSelectList, mApp).execute();
							((ScrapListTabActivity)getActivity()).showMsg("기사 공유 준비 중…");
						}
						break;
				}
				return false;
			}
			
			// Whether the mode ends by finish or by the user, this resets the shared flag, handle
			// and selection and redraws every folder list.
			@Override
			public void onDestroyActionMode(ActionMode mode){
				((ScrapListTabActivity)getActivity()).mActionMode = null;
				((ScrapListTabActivity)getActivity()).isMultiSelect = false;
				((ScrapListTabActivity)getActivity()).multiSelectList = new ArrayList<Article>();
				((ScrapListTabActivity)getActivity()).refreshAdapter();
			}
		};
		
		private void delScrapArticle(String serial) {
			// - 스크랩 북에서 해당 serial의 기사를 삭제
			for (Article ar : mArticleList) {
				if (ar.serial.equals(serial)) {
					mArticleList.remove(ar);
					// Stopping right after remove only deletes the first match and avoids
					// continuing the for-each over a modified list, which can throw
					// ConcurrentModificationException.
					break;
				}
			}
			
			// - mApp에서 해당 serial 기사 삭제
			mApp.delScrapArticle(serial);
			// Returns to the list, because the deleted article may be the one on screen.
			ListShowHide(true);
		}
	}
	
	/**
	 * Walks positions 0 to folder count minus one and updates only the fragments the pager holds
	 * that already have an adapter. Each adapter receives the activity's current selection list
	 * and the fragment's current article list, since both objects are replaced elsewhere.
	 */
	public void refreshAdapter() {
    int i = 0;
    for (ScrapFolderListViewItem item : mApp.mScrapFolderList) {
      PlaceholderFragment fragment = (PlaceholderFragment) mSectionsPagerAdapter.getRegisteredFragment(i);
      if (null != fragment && null != fragment.adapter) {
        fragment.adapter.selected_List = multiSelectList;
        fragment.adapter.mlistArticle = fragment.mArticleList;
        fragment.adapter.notifyDataSetChanged();
      }
      i = i + 1;
    }
  }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		SharedPreferences setting = getSharedPreferences("setting", 0);
		final boolean mScrapBookEnable = setting.getBoolean("ScrapBookEnable", false);
    // Stores the cloud setting on the shared application object as well as reading it for the
    // click check.
    mApp.mScrapCloudEnable = setting.getBoolean("ScrapCloudEnable", false);
		
		getMenuInflater().inflate(R.menu.scrap_list, menu);
		
		MenuItem item = menu.findItem(R.id.ScrapBookImage);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The tap recreates the activity only when both the scrap-book and scrap-cloud
				// settings are on; otherwise it does nothing.
				if (mScrapBookEnable && mApp.mScrapCloudEnable) {
					recreate();
				}
				return false;
			}
		});
		
		// The icon reflects the scrap-book setting alone.
		if (mScrapBookEnable) {
			item.setIcon(R.drawable.ic_sm5_24dp);
		} else {
			item.setIcon(R.drawable.ic_sm3_24dp);
		}
		
		return true;
	}
	
	@Override
	public void onBackPressed() {
		int position = mViewPager.getCurrentItem();
		PlaceholderFragment fragment = mSectionsPagerAdapter == null ? null : (PlaceholderFragment) mSectionsPagerAdapter.getRegisteredFragment(position);
		// When the current folder's detail pane is showing, Back returns to its list. Otherwise,
		// including before the adapter exists, Back goes to the default handling.
		if (fragment != null && fragment.mSwipeRefreshLayout.getVisibility() == View.GONE) {
			fragment.ListShowHide(true);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The Home/Up button closes this screen.
		final int id = item.getItemId();
		if (id == android.R.id.home) {
			// Home closes this screen, and the item is still passed to the default handling.
			finish();
		} 
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in
		// the ViewPager.
		mViewPager.setCurrentItem(tab.getPosition());
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
	
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
	}
}
