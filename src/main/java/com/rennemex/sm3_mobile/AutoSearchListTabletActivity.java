/*
 * Shows the results of the user's automatic searches on a tablet screen. There is one swipeable
 * page per search key, also chosen from a spinner, and each page holds tabbed lists of paper and
 * online articles. Beside them, a pager shows the chosen paper article as a zoomable page image or
 * the chosen online article as text. onCreate builds one AutoSearchData per key. Every entry
 * except the first queries the search service asynchronously and merges its results into the first
 * entry, which serves as the combined list. The article pagers are attached a second later and
 * read the lists of the key at mCurSearchKeyIndex.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class AutoSearchListTabletActivity extends Activity {

    /**
     * One page per search key. The scrap, share and text handlers read its current item to find
     * which key's article lists to index.
     */
    ViewPager mAutoSearchDataViewPager = null;
    /**
     * Static, so the last created activity's adapter is the one stored here. Its
     * registeredFragments map lets page listeners and scrap callbacks reach the list views of the
     * visible key.
     */
    static AutoSearchKeyPagerAdapter mAutoSearchDataPagerAdapter;
    Spinner mAutoSearchKeySpinner = null;
    /**
     * Stays -1 until onCreate finds at least one key. Both article pager adapters index
     * mAutoSearchDataList with it, so they must not be attached while it is negative.
     */
    int mCurSearchKeyIndex = -1; //요놈이 현재 화면

    MyApplication mApp = null;
    AQuery aq = null;

    /**
     * Built in the same loop as mAutoKeyStringList, so position i in both lists refers to the same
     * key. This keeps spinner positions and key pager positions interchangeable.
     */
    ArrayList<AutoSearchData> mAutoSearchDataList = null;
    ArrayList<String> mAutoKeyStringList = null;
    /**
     * Set to the entry at index 0. Every other entry appends its results here, skipping serials
     * already present, so this entry works as the combined list.
     */
    AutoSearchData mAllSearchData = null;

    LinearLayout mLayoutPaperArticleView = null;
    LinearLayout mLayoutOnlineArticleView = null;
    /**
     * Shows paper articles as TouchImageView pages built by ArticleTouchImageAdapter.
     * mOnlineArticlePager shows online articles as OnlineArticleFragment pages.
     */
    ExtendedViewPager mPaperArticlePager = null;
    ArticleTouchImageAdapter mPaperPagerAdapter = null;
    ViewPager mOnlineArticlePager = null;
    OnlineArticlePagerAdapter mOnlinePagerAdapter = null;

    ProgressBar mProgressHori = null;
    ProgressBar mProgressCircle = null;

    /**
     * Both start at -1 and are updated by the pagers' page listeners and by changeCurrentArticle.
     * ArticleTouchImageAdapter compares mCurPaperArticleIndex with the page being built to choose
     * which neighbours to prefetch.
     */
    int mCurPaperArticleIndex = -1;
    int mCurOnlineArticleIndex = -1;

    /**
     * While true, dispatchTouchEvent drops every touch. It is set during the one-second startup
     * delay, while a share starts, and while a scrap request of the older form is pending.
     */
    boolean mRefreshing = false;

    ImageButton mScrapButton = null;
    ImageButton mTextViewButton = null;
    ImageButton mShareButton = null;
    ImageButton mShareOnlineButton = null;

    /**
     * True while the text overlay WebView is shown. In that state the volume keys zoom the overlay
     * text and Back closes the overlay instead of the activity.
     */
    boolean mTextShowMode = false;

    RelativeLayout mContentsBack = null;
    WebView mContentsWV  = null;

    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_search_list_tablet);

        // Registers this activity as the application's current context. onActivityResult registers
        // it again after another screen returns.
        mApp = (MyApplication)getApplication();
        mApp.mMainContext = this;
        aq = new AQuery(this);

        mProgressHori = (ProgressBar) findViewById(R.id.progressBarHori);
        mProgressCircle = (ProgressBar) findViewById(R.id.progressBarCircle);

        mContentsBack = (RelativeLayout) findViewById(R.id.layoutContentsBack);
        mContentsWV = (WebView) findViewById(R.id.webViewArticleContents);

        mLayoutPaperArticleView = (LinearLayout) findViewById(R.id.layoutPaperArticleView);
        mLayoutOnlineArticleView = (LinearLayout) findViewById(R.id.layoutOnlineArticleView);
        mPaperArticlePager = (ExtendedViewPager) findViewById(R.id.pagerPaperArticle);
        mOnlineArticlePager = (ViewPager) findViewById(R.id.pagerOnlineArticle);

        mAutoSearchDataList = new ArrayList<>();
        mAutoKeyStringList = new ArrayList<>();
        // Must run before the spinner adapter is built, because the adapter wraps
        // mAutoKeyStringList and shows whatever that list holds.
        makeAutoSearchDataList();

        mAutoSearchKeySpinner = (Spinner) findViewById(R.id.spinnerKeywordSelect);

        // The adapter wraps mAutoKeyStringList itself, so spinner positions match key pager
        // positions one to one.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, mAutoKeyStringList);

        mAutoSearchKeySpinner.setAdapter(spinnerArrayAdapter);
        mAutoSearchKeySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected (AdapterView<?> parentView, View selectedItemView, int position, long id){
                // Keeps the key pager in step with the spinner. The pager's own listener sets the
                // spinner back, so either control can drive the other.
                mAutoSearchDataViewPager.setCurrentItem(position,true);
            }
            @Override
            public void onNothingSelected (AdapterView<?> parentView){
            }
        });


        // Built before the pager is found because setAdapter needs it. Its getCount is the size of
        // mAutoSearchDataList, which is already filled at this point.
        mAutoSearchDataPagerAdapter = new AutoSearchKeyPagerAdapter(getFragmentManager());
        mAutoSearchDataViewPager = (ViewPager) findViewById(R.id.pagerAutoSearch);
        mAutoSearchDataViewPager.setAdapter(mAutoSearchDataPagerAdapter);
        // With no keys the activity finishes. finish() does not return from onCreate, so the rest
        // of setup still runs. mCurSearchKeyIndex then stays -1, and waitInitPagerHandler skips
        // initPager for that reason.
        if(mAutoSearchDataList.size()>0) {
            mCurSearchKeyIndex =0;
        }
        else
        {
            super.finish();
        }

        // Switching keys changes which lists both article adapters read, since they index by
        // mCurSearchKeyIndex. The index is therefore updated first. Each adapter is then notified
        // so its pages are rebuilt from the new key's lists, and each pager jumps back to its
        // first article.
        mAutoSearchDataViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurSearchKeyIndex = position;
                mAutoSearchKeySpinner.setSelection(position,true);
                if(mPaperPagerAdapter != null) {
                    mPaperPagerAdapter.notifyDataSetChanged();
                    mPaperArticlePager.setCurrentItem(0,true);
                }
                if(mOnlinePagerAdapter != null) {
                    mOnlinePagerAdapter.notifyDataSetChanged();
                    mOnlineArticlePager.setCurrentItem(0,true);
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Shows the Up affordance. Its click arrives in onOptionsItemSelected as android.R.id.home
        // and finishes the activity.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        mScrapButton = (ImageButton) findViewById(R.id.buttonScrap);
        mTextViewButton = (ImageButton) findViewById(R.id.buttonTextView);
        mShareButton = (ImageButton) findViewById(R.id.buttonShare);
        mShareOnlineButton = (ImageButton) findViewById(R.id.buttonShareOnline);

        // When the application disables scrapping, the button stays visible but cannot be clicked.
        if(mApp.mEnableScrap == false)
        {
            mScrapButton.setEnabled(false);
        }

        // The size check returns without action when the current key has no paper article at the
        // pager position, for example when the list is empty and the position is 0.
        // mScrapBookEnable chooses between the two scrap request forms, ScrapArticle5 and
        // ScrapArticle.
        mScrapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nAutoSearchKey = mAutoSearchDataViewPager.getCurrentItem();
                int nPageIndex =  mPaperArticlePager.getCurrentItem();
                if(mAutoSearchDataList.get(nAutoSearchKey).mPaperArticleList.size() <= nPageIndex) return;
                Article article = mAutoSearchDataList.get(nAutoSearchKey).mPaperArticleList.get(nPageIndex);
                Log.d("MainActivity", "onClick: 이미지 선택 하는 부분");
                if(mApp.mScrapBookEnable )
                {
                    ScrapArticle5(article);
                }
                else {
                    ScrapArticle(article);
                }
            }
        });
        // Shares the paper article under the paper pager. The same bounds check as the scrap
        // button prevents an index error when the list is shorter than the position.
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nAutoSearchKey = mAutoSearchDataViewPager.getCurrentItem();
                int nPageIndex =  mPaperArticlePager.getCurrentItem();
                if(mAutoSearchDataList.get(nAutoSearchKey).mPaperArticleList.size() <= nPageIndex) return;
                Article article = mAutoSearchDataList.get(nAutoSearchKey).mPaperArticleList.get(nPageIndex);
                ShareArticle(article);
            }
        });
        // Same as the paper share button, but indexes the online list with the online pager's
        // position.
        mShareOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nAutoSearchKey = mAutoSearchDataViewPager.getCurrentItem();
                int nPageIndex =  mOnlineArticlePager.getCurrentItem();
                if(mAutoSearchDataList.get(nAutoSearchKey).mOnlineArticleList.size() <= nPageIndex) return;
                Article article = mAutoSearchDataList.get(nAutoSearchKey).mOnlineArticleList.get(nPageIndex);
                ShareArticle(article);
            }
        });
        // Opens the overlay with the paper article's text. article.contents is filled
        // asynchronously per article in makePaperArticleList. Until that reply arrives, or when it
        // carries no text, the toast is shown instead.
        mTextViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nAutoSearchKey = mAutoSearchDataViewPager.getCurrentItem();
                int nPageIndex =  mPaperArticlePager.getCurrentItem();
                if(mAutoSearchDataList.get(nAutoSearchKey).mPaperArticleList.size() <= nPageIndex) return;
                Article article = mAutoSearchDataList.get(nAutoSearchKey).mPaperArticleList.get(nPageIndex);

                if(article.contents != null && !article.contents.isEmpty()) {
                    // An article whose title equals this fixed string also gets the toast, even
                    // when it has contents.
                    if(article.title.equals("지면광고")) {
                        Toast.makeText(AutoSearchListTabletActivity.this, "이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        mTextShowMode = true;
                        mContentsBack.setVisibility(View.VISIBLE);
                        mContentsWV.setVisibility(View.VISIBLE);
                        // The contents are HTML from the article data request. They are loaded
                        // with no base URL, so only absolute links inside them resolve.
                        mContentsWV.loadDataWithBaseURL(null,article.contents, "text/html", "UTF-8", null );
                    }
                }
                else
                {
                    Toast.makeText(AutoSearchListTabletActivity.this, "이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Closes the text overlay. It does the same as resetScreen and the Back handling in
        // onBackPressed.
        Button closeb = (Button) findViewById(R.id.buttonCloseWeb);
        closeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextShowMode = false;
                mContentsBack.setVisibility(View.INVISIBLE);
                mContentsWV.setVisibility(View.INVISIBLE);
            }
        });
        // Any touch on the dimmed background closes the overlay. Returning false leaves the event
        // unconsumed, so the touch still goes on through normal dispatch.
        mContentsBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mTextShowMode = false;
                mContentsBack.setVisibility(View.INVISIBLE);
                mContentsWV.setVisibility(View.INVISIBLE);
                return false;
            }
        });

        // Blocks touches and shows the spinner until waitInitPagerHandler runs one second later.
        // That handler clears both and then attaches the article pagers.
        mRefreshing = true;
        mProgressCircle.setVisibility(View.VISIBLE);

        // set up the article pagers after a short delay
        new Handler().postDelayed(new waitInitPagerHandler(), 1000);
    }

    /**
     * Attaches both article pagers and their page listeners. Both adapters index
     * mAutoSearchDataList with mCurSearchKeyIndex, so this must run only after that index is 0 or
     * more. waitInitPagerHandler checks this before calling.
     */
    public void initPager()
    {
        mPaperPagerAdapter = new ArticleTouchImageAdapter();
        mPaperArticlePager.setAdapter(mPaperPagerAdapter);
        // Keeps three things in step with the selected paper page: the scrap button icon for that
        // article, mCurPaperArticleIndex, and the highlighted row in the visible key's paper list,
        // which is also scrolled into view.
        mPaperArticlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int nAutoSearchKey = mAutoSearchDataViewPager.getCurrentItem();
                int nPageIndex =  mPaperArticlePager.getCurrentItem();
                Article a = mAutoSearchDataList.get(nAutoSearchKey).mPaperArticleList.get(nPageIndex);
                if(a.scrapped)
                {
                    mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                }
                else
                {
                    mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                }

                mCurPaperArticleIndex = nPageIndex;
                // The fragment is null when the key pager has not created it or has destroyed it.
                // In that case only the icon and index are updated.
                AutoSearchKeyFragment frag = (AutoSearchKeyFragment) mAutoSearchDataPagerAdapter.getRegisteredFragment(mCurSearchKeyIndex);
                if(frag != null){
                    frag.nTouchedArticle1 = nPageIndex;
                    if(frag.mList1 != null){
                        AutoSearchListViewTabletAdapter list = (AutoSearchListViewTabletAdapter)frag.mList1.getAdapter();
                        if(list != null) {
                            list.mSelectedIndex = nPageIndex;
                            list.notifyDataSetChanged();
                        }
                        frag.mList1.smoothScrollToPosition(nPageIndex);
                    }
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Uses the activity's fragment manager. getItemId in this adapter includes the key index,
        // so fragments built for one key are not reused for another key at the same position.
        mOnlinePagerAdapter = new OnlineArticlePagerAdapter(getFragmentManager());
        mOnlineArticlePager.setAdapter(mOnlinePagerAdapter);
        // Mirrors the paper listener for the online list. It sets mCurOnlineArticleIndex and the
        // fragment's second list selection, and does not touch the scrap icon.
        mOnlineArticlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int nPageIndex =  mOnlineArticlePager.getCurrentItem();
                mCurOnlineArticleIndex = nPageIndex;
                AutoSearchKeyFragment frag = (AutoSearchKeyFragment) mAutoSearchDataPagerAdapter.getRegisteredFragment(mCurSearchKeyIndex);
                if(frag != null){
                    frag.nTouchedArticle2 = nPageIndex;
                    if(frag.mList2 != null){
                        AutoSearchListViewTabletAdapter list = (AutoSearchListViewTabletAdapter)frag.mList2.getAdapter();
                        if(list != null) {
                            list.mSelectedIndex = nPageIndex;
                            list.notifyDataSetChanged();
                        }
                        frag.mList2.smoothScrollToPosition(nPageIndex);
                    }
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });
    }

    /**
     * Touches are blocked, and the spinner shown, for a fixed 300 ms after the share call returns,
     * independent of when the share finishes.
     */
    public void ShareArticle(final Article article)
    {
        if(article == null)
            return;

        try {
            mRefreshing = true;
            mProgressCircle.setVisibility(View.VISIBLE);
            // mApp.shareArticle may throw IOException. In that case the catch clears the touch
            // block and spinner at once instead of waiting for waithandler.
            mApp.shareArticle(this, aq, article);

            Handler handler = new Handler();
            // After 300 ms, waithandler clears mRefreshing and hides the spinner.
            handler.postDelayed(new waithandler(), 300);
        } catch (IOException e) {
            e.printStackTrace();
            mRefreshing = false;
            mProgressCircle.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the scrap state of a paper article using two endpoints. An unscrapped article is
     * added to the application's folder and group, and a scrapped one is deleted by its scrapID.
     * mRefreshing blocks touches until the reply arrives. The local flags and the application's
     * scrap list change only after an HTTP 200 reply.
     */
    public void ScrapArticle(final Article article)
    {
        mRefreshing = true;
        if(!article.scrapped) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("folder_id", mApp.mFolderID);
            params.put("group_id", mApp.mGroupID);
            params.put("userid", MyApplication.mID);
            params.put("article_serial", article.serial);
            params.put("version", Build.VERSION.SDK_INT);
            params.put("device", Build.MODEL);
            params.put("os", "android");

            String serverURL = MyApplication.getServerAddr();
            serverURL += "scrap_edit_sm3m.php";
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    // The final reset after this status check runs for any status code, so a
                    // failed request also ends the touch block.
                    if (status.getCode() == 200) {
                        try {
                            if (json != null) {
                                String id = json.getString("id");
                                String articleSerial = json.getString("articleSerial");
                                // getString throws JSONException when either key is missing, and
                                // the catch below handles it. Present but empty values leave
                                // everything unchanged.
                                if (!id.isEmpty() && !articleSerial.isEmpty()) {

                                    // The application's scrap list gets a separate Article holding
                                    // only serial, returned scrap id, title, flag and image path.
                                    // The displayed article is then marked in place so its list
                                    // row and icon change.
                                    Article scrapArticle = new Article();
                                    scrapArticle.serial = article.serial;
                                    scrapArticle.scrapID = id;
                                    scrapArticle.title = article.title;
                                    scrapArticle.scrapped = true;
                                    scrapArticle.imgServerPath = "https://search-api.example/nsearch/paperDown?filepath=" + article.serial + "&userid=" + MyApplication.mID  + "&au=1";

                                    mApp.addScrapArticle(scrapArticle);
                                    article.scrapped = true;
                                    article.scrapID = id;

                                    // Recomputes the icon from the article now under the pager
                                    // rather than the one just scrapped. The user may have swiped
                                    // during the request, and the icon must match the visible
                                    // page.
                                    int nPageIndex =  mPaperArticlePager.getCurrentItem();
                                    Article a = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(nPageIndex);
                                    if(a.scrapped)
                                    {
                                        mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                                    }
                                    else
                                    {
                                        mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                                    }

                                    // The list adapter reads the articles' scrapped flags when
                                    // drawing, so a redraw shows the new scrap mark in the row.
                                    AutoSearchKeyFragment frag = (AutoSearchKeyFragment) mAutoSearchDataPagerAdapter.getRegisteredFragment(mCurSearchKeyIndex);
                                    if(frag != null && frag.mList1 != null){
                                        AutoSearchListViewTabletAdapter list = (AutoSearchListViewTabletAdapter)frag.mList1.getAdapter();
                                        if(list != null) {
                                            list.notifyDataSetChanged();
                                        }
                                    }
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
            };
            aq.ajax(serverURL, params, JSONObject.class, cb);

        }
        else
        {
            // Deletion needs only the folder and the scrap id stored when the article was scrapped
            // or matched against the application's scrap list.
            Map<String, Object> params = new HashMap<>();

            params.put("folder_id", mApp.mFolderID);
            params.put("id", article.scrapID);

            String serverURL = MyApplication.getServerAddr();
            serverURL += "scrap_delete.php";
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (status.getCode() == 200) {
                        try {
                            if (json != null) {
                                // The returned value is not used, but getBoolean throws
                                // JSONException when status is missing or not a boolean. That
                                // skips the local delete, and the catch clears mRefreshing.
                                json.getBoolean("status");
                                mApp.delScrapArticle(article.serial);
                                article.scrapped = false;
                                article.scrapID = "";

                                int nPageIndex =  mPaperArticlePager.getCurrentItem();
                                Article a = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(nPageIndex);
                                if(a.scrapped)
                                {
                                    mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                                }
                                else
                                {
                                    mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                                }
                                AutoSearchKeyFragment frag = (AutoSearchKeyFragment) mAutoSearchDataPagerAdapter.getRegisteredFragment(mCurSearchKeyIndex);
                                if(frag != null && frag.mList1 != null){
                                    AutoSearchListViewTabletAdapter list = (AutoSearchListViewTabletAdapter)frag.mList1.getAdapter();
                                    if(list != null) {
                                        list.notifyDataSetChanged();
                                    }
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
            };
            aq.ajax(serverURL, params, JSONObject.class, cb);

        }
    }

    /**
     * Scrap toggle for the newer scrap form. It returns at once when the user id, group id or
     * article serial is empty. Add and delete send the same URL and parameters, and only the
     * callback differs. This path leaves mRefreshing alone, so touches stay enabled during the
     * request.
     */
    public void ScrapArticle5(final Article article)
    {
        if(MyApplication.mID.isEmpty() || mApp.mGroupID.isEmpty() || article.serial.isEmpty())
        {
            return;
        }
        String url = mApp.getServerAddr() + "scrap_edit_sm5m.php";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("MemberID", mApp.mID);
        params.put("article_serial", article.serial);
        params.put("version", Build.VERSION.SDK_INT);
        params.put("device", Build.MODEL);
        params.put("os","android");

        if( !article.scrapped ) {
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (status.getCode() == 200){
                        try {
                            if(json != null) {
                                // Only the copy stored in the application's scrap list receives
                                // the returned id. The displayed article gets its scrapped flag
                                // set, and its scrapID is left as it was.
                                String id = json.getString("id");
                                String articleSerial = article.serial;

                                Article scrapArticle = new Article();
                                scrapArticle.serial = articleSerial;
                                scrapArticle.title = article.title;
                                scrapArticle.scrapID = id;
                                scrapArticle.scrapped = true;
                                scrapArticle.imgServerPath = "https://search-api.example/nsearch/paperDown?filepath=" + articleSerial + "&userid=" + MyApplication.mID + "&au=1";
                                mApp.addScrapArticle(scrapArticle);
                                article.scrapped = true;

                                int nPageIndex =  mPaperArticlePager.getCurrentItem();
                                Article a = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(nPageIndex);
                                if(a.scrapped)
                                {
                                    mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                                }
                                else
                                {
                                    mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                                }

                                AutoSearchKeyFragment frag = (AutoSearchKeyFragment) mAutoSearchDataPagerAdapter.getRegisteredFragment(mCurSearchKeyIndex);
                                if(frag != null && frag.mList1 != null){
                                    AutoSearchListViewTabletAdapter list = (AutoSearchListViewTabletAdapter)frag.mList1.getAdapter();
                                    if(list != null) {
                                        list.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            };
            aq.ajax(url, params, JSONObject.class, cb);

        }
        else
        {
            AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if (status.getCode() == 200){
                        try {
                            if(json != null) {
                                // Any reply body that parses as JSON counts as a successful
                                // removal. The article is removed locally by serial and its scrap
                                // id is cleared.
                                mApp.delScrapArticle(article.serial);
                                article.scrapped = false;
                                article.scrapID = "";

                                int nPageIndex =  mPaperArticlePager.getCurrentItem();
                                Article a = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(nPageIndex);
                                if(a.scrapped)
                                {
                                    mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                                }
                                else
                                {
                                    mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                                }
                                AutoSearchKeyFragment frag = (AutoSearchKeyFragment) mAutoSearchDataPagerAdapter.getRegisteredFragment(mCurSearchKeyIndex);
                                if(frag != null && frag.mList1 != null){
                                    AutoSearchListViewTabletAdapter list = (AutoSearchListViewTabletAdapter)frag.mList1.getAdapter();
                                    if(list != null) {
                                        list.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            aq.ajax(url, params, JSONObject.class, cb);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-registers this activity as the application's main context, because the returning
        // screen may have set another one.
        mApp.mMainContext = this;
    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent ev){
        if(mRefreshing){
            return false;
        }

        return super.dispatchTouchEvent(ev);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Only the Up button is handled. It finishes the activity and still passes the item on to
        // super.
        switch( item.getItemId() ) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int nOnlineIndex =  mOnlineArticlePager.getCurrentItem();

        if(mTextShowMode) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                WebSettings settings = mContentsWV.getSettings();
                if (settings.getTextZoom() > 200) {
                    return true;
                }
                settings.setTextZoom(settings.getTextZoom() + 20);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                WebSettings settings = mContentsWV.getSettings();
                if (settings.getTextZoom() < 25) {
                    return true;
                }
                settings.setTextZoom(settings.getTextZoom() - 20);
                return true;
            }
        }else if(mLayoutOnlineArticleView.getVisibility() == View.VISIBLE) {
            // Zooms the fragment registered at the online pager's current position. If none is
            // registered, the key falls through to super and changes the device volume.
            OnlineArticleFragment ofrag = (OnlineArticleFragment) mOnlinePagerAdapter.getRegisteredFragment(nOnlineIndex);
            if (ofrag != null) {
                WebSettings settings = ofrag.mContentsWV.getSettings();
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (settings.getTextZoom() > 200) {
                        return true;
                    }
                    settings.setTextZoom(settings.getTextZoom() + 20);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (settings.getTextZoom() < 25) {
                        return true;
                    }
                    settings.setTextZoom(settings.getTextZoom() - 20);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hides the text overlay if it is open, the same way the close button does.
     */
    private void resetScreen()
    {
        if(mTextShowMode)
        {
            mTextShowMode = false;
            mContentsBack.setVisibility(View.INVISIBLE);
            mContentsWV.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onBackPressed(){
        if(mTextShowMode)
        {
            mTextShowMode = false;
            mContentsBack.setVisibility(View.INVISIBLE);
            mContentsWV.setVisibility(View.INVISIBLE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Rebuilds both lists from the application's key list. Entry 0 becomes the combined list and
     * makes no request of its own. Every later entry starts its asynchronous search, whose results
     * merge into entry 0. A null key list leaves both lists empty, which makes onCreate finish the
     * activity.
     */
    private void makeAutoSearchDataList() //전체 검색어 처리
    {
        if(mApp.mAutoSearchKeyList == null)
        {
            return;
        }
        mAutoSearchDataList.clear();
        mAutoKeyStringList.clear();
        for(int i=0; i<mApp.mAutoSearchKeyList.size(); i++)
        {
            AutoSearchKey ask = mApp.mAutoSearchKeyList.get(i);
            AutoSearchData asd = new AutoSearchData(this,ask);
            mAutoSearchDataList.add(asd);
            mAutoKeyStringList.add(ask.keywords);
            if(i==0) //전체목록
            {
                mAllSearchData = asd; // 0번이 전체리스트.
            }
            else
            {
                // Returns before any result arrives. The lists fill later in makePaperArticleList
                // and makeOnlineArticleList on the reply callbacks.
                asd.getSearchArticleList();
            }
        }
    }

    /**
     * Resyncs every loaded article's scrapped flag and scrapID with the application's scrap list
     * by comparing serials. An article absent from that list is marked unscrapped with an empty
     * id. The scan is a nested loop, so its cost is articles times scraps.
     */
    public void checkAllScrapArticle() {

        for(AutoSearchData as : mAutoSearchDataList) {
            if (as.mPaperArticleList != null) {
                for (Article a : as.mPaperArticleList) {
                    boolean isScrap = false;
                    String scrapID = "";
                    for (Article s : mApp.mScrapArticleArray) {
                        if (a.serial.equals(s.serial)) {
                            isScrap = true;
                            scrapID = s.scrapID;
                            break;
                        }
                    }
                    a.scrapped = isScrap;
                    a.scrapID = scrapID;
                }
            }
            if (as.mOnlineArticleList != null) {
                for (Article a : as.mOnlineArticleList) {
                    boolean isScrap = false;
                    String scrapID = "";
                    for (Article s : mApp.mScrapArticleArray) {
                        if (a.serial.equals(s.serial)) {
                            isScrap = true;
                            scrapID = s.scrapID;
                            break;
                        }
                    }
                    a.scrapped = isScrap;
                    a.scrapID = scrapID;
                }
            }
        }
    }

    /**
     * Called with type 0 for a paper article or 1 for an online article. It finds the article's
     * position by serial in the current key's list, moves that pager there, and shows only that
     * article view. If no serial matches, index 0 is used, so the first article is shown. Other
     * type values do nothing.
     */
    public void changeCurrentArticle(int type, String serial) {
        int asindex = mAutoSearchDataViewPager.getCurrentItem();
        AutoSearchData as = mAutoSearchDataList.get(asindex);
        if (as == null) {
            return;
        }
        if (type == 0) {
            int index = 0;
            for (int i = 0; i < as.mPaperArticleList.size(); i++) {
                Article a = as.mPaperArticleList.get(i);
                if (a.serial.equals(serial)) {
                    index = i;
                    break;
                }
            }
            mCurPaperArticleIndex = index;
            mPaperArticlePager.setCurrentItem(index, true);
            mLayoutPaperArticleView.setVisibility(View.VISIBLE);
            mLayoutOnlineArticleView.setVisibility(View.GONE);
        } else if (type == 1) {
            int index = 0;
            for (int i = 0; i < as.mOnlineArticleList.size(); i++) {
                Article a = as.mOnlineArticleList.get(i);
                if (a.serial.equals(serial)) {
                    index = i;
                    break;
                }
            }
            mCurOnlineArticleIndex = index;
            mOnlineArticlePager.setCurrentItem(index, true);
            mLayoutOnlineArticleView.setVisibility(View.VISIBLE);
            mLayoutPaperArticleView.setVisibility(View.GONE);
        }
    }

    private void checkCurPageImage()
    {
        TouchImageView ti = (TouchImageView) mPaperArticlePager.findViewWithTag("ArticleIV_" + mCurPaperArticleIndex);
    }

    /**
     * Puts the paper article at nIndex of the current key into img. A cached bitmap is applied at
     * once. Otherwise AQuery downloads it and shows the horizontal bar meanwhile. mImageStatus
     * becomes 1 once an image is set and 2 when the article has no image path.
     */
    private void loadArticleImageToTouchImageView(final TouchImageView img, final int nIndex)
    {
        Article article = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(nIndex);
        if(!article.imgServerPath.isEmpty())
        {
            Bitmap cachedBitmap = aq.getCachedImage(article.imgServerPath);
            if(cachedBitmap != null)
            {
                // The circle spinner is hidden only when the first article's image is ready, since
                // that is the page shown when a key opens.
                if(nIndex == 0)
                {
                    mProgressCircle.setVisibility(View.GONE);
                }
                setImageOnView(cachedBitmap, img, -1, true);
                img.invalidate();
                img.resetZoom();
                img.mImageStatus = 1;
                mProgressHori.setVisibility(View.GONE);
            }
            else
            {
                mProgressHori.setVisibility(View.VISIBLE);
                // The bitmap is placed by setImageOnView inside this callback, which also scales
                // it and starts marker drawing.
                aq.id(img).progress(R.id.progressBarHori).image(article.imgServerPath, false, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    public void callback(String url, ImageView iv, Bitmap bitmap, AjaxStatus status) {
                        // On a failed status or a null bitmap, nothing is set and mImageStatus
                        // stays unchanged.
                        if (status.getCode() == 200 && bitmap != null) {
                            if(nIndex == 0)
                            {
                                mProgressCircle.setVisibility(View.GONE);
                            }
                            setImageOnView(bitmap, img, -1, true);
                            img.invalidate();
                            img.resetZoom();
                            img.mImageStatus = 1;
                            mProgressCircle.setVisibility(View.GONE);

                            checkCurPageImage();
                        }
                    }
                });
            }
        }
        else
        {
            img.mImageStatus = 2; //이미지없음 OR 텍스트
        }
    }

    /**
     * Scales bm down to fit mApp.mMaxImageWidth by mMaxImageHeight, keeping its aspect ratio, and
     * records the factor in imgratio. For example, a 3000×2000 bitmap with limits 1500×1500 gives
     * ratio min(0.5, 0.75) = 0.5, so the result is 1500×1000. Smaller bitmaps are set unscaled.
     * With bAdjust false, nothing happens.
     */
    private void setImageOnView(Bitmap bm, final TouchImageView ti, int nStartArticleIndex, boolean bAdjust)
    {
        if(ti == null)
        {
            return;
        }
        if(bAdjust) {
            if ((bm).getWidth() > mApp.mMaxImageWidth || (bm).getHeight() > mApp.mMaxImageHeight) {
                float ratio = Math.min(
                        (float) mApp.mMaxImageWidth / (bm).getWidth(),
                        (float) mApp.mMaxImageHeight / (bm).getHeight());
                int width = (int) ((bm).getWidth() * ratio);
                int height = (int) ((bm).getHeight() * ratio);

                Bitmap newbm = Bitmap.createScaledBitmap(bm, width, height, true);
                ti.setImageBitmap(newbm);
                ti.imgratio = ratio;
                bm.recycle();
            } else {
                ti.setImageBitmap(bm);
            }
            // For image paths containing this text, imgratio is set to 0.7 whatever the scaling
            // gave.
            if(ti.mArticle.imgServerPath.indexOf("rate=70") > -1)
            {
                if(ti.imgratio != 0.7f)
                    ti.imgratio = 0.7f;
            }

            ti.resetZoom();
            // The paper adapter's getItemPosition returns POSITION_NONE, so this notification
            // makes the pager rebuild every current page through instantiateItem.
            if(mPaperPagerAdapter != null) {
                mPaperPagerAdapter.notifyDataSetChanged();
            }

            if (ti.mArticle != null) {
                final Article ar = ti.mArticle;
                // Marker rectangles are fetched only when none are loaded yet. The reply string
                // goes into markerString, and makeMarkerPath turns it into searchMarkerRectList.
                // An article that already has rectangles is drawn at once.
                if (ar.searchMarkerRectList.size() == 0) {

                    AQuery maq = new AQuery(ti);
                    String serverURL = "http://highlight.example/marker/cp_search_term_highlighter_json.php";
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("serial", ti.mArticle.serial);
                    params.put("smid", MyApplication.mID);

                    AjaxCallback<String> cb = new AjaxCallback<String>() {
                        public void callback(String url, String json, AjaxStatus status) {
                            if (status.getCode() == 200) {
                                ar.markerString = json;
                                ar.makeMarkerPath();
                                if (ar.searchMarkerRectList.size() > 0) {
                                    // Markers are drawn from the callback only while
                                    // isGetMarkerData is false. In either case the pager is
                                    // refreshed afterwards.
                                    if(ar.isGetMarkerData == false) {
                                        if (ti != null) {
                                            ti.drawMarker();
                                        }
                                    }
                                }
                                mPaperPagerAdapter.notifyDataSetChanged();
                            }
                        }
                    };
                    maq.ajax(serverURL, params, String.class, cb);
                } else {
                    if (ti != null) {
                        ti.drawMarker();
                    }
                }
            }
        }
    }

    /**
     * One AutoSearchKeyFragment per search key. FragmentPagerAdapter calls getItem only when no
     * fragment exists yet for a position. registeredFragments tracks the live fragment per
     * position so the activity can reach its list views, and it is filled and cleared as pages are
     * instantiated and destroyed.
     */
    public class AutoSearchKeyPagerAdapter extends FragmentPagerAdapter {

        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
        public AutoSearchKeyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return AutoSearchKeyFragment.newInstance(mAutoSearchDataList.get(position), AutoSearchListTabletActivity.this);
        }

        @Override
        public int getCount() {
            return mAutoSearchDataList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Keys with mode 1 get a fixed prefix before their keywords in the title.
            if(mAutoSearchDataList.get(position).mAsk.mode == 1) {
                return "[기자]" + mAutoSearchDataList.get(position).mAsk.keywords;
            }
            return mAutoSearchDataList.get(position).mAsk.keywords;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Recorded even when the fragment was reused, so the map always holds the fragment now
            // attached at that position.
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

    //자동검색 플래그먼트
    public static class AutoSearchKeyFragment extends Fragment{

        /**
         * mList1 lists paper articles and mList2 lists online articles. They are public so the
         * activity and AutoSearchData can redraw them and move their selection.
         */
        public ListView mList1 = null;
        public ListView mList2 = null;
        private AQuery aq = null;
        private RelativeLayout mZeroArticleLayout1;
        private RelativeLayout mZeroArticleLayout2;

        private FrameLayout mArticleViewLayout1;
        private FrameLayout mArticleViewLayout2;

        /**
         * Set by the activity's pager listeners to the article position last shown from each list.
         */
        private int nTouchedArticle1 = 0;
        private int nTouchedArticle2 = 0;

        /**
         * mAsd and mContext are set directly by newInstance, not through the arguments bundle. A
         * fragment recreated by the system therefore has them null, and onCreateView then only
         * inflates the layout.
         */
        public AutoSearchData mAsd = null;
        View mRootView = null;

        private Context mContext = null;

        private boolean mFragRefreshing = false;
        TabHost tabHost = null;

        public static AutoSearchKeyFragment newInstance(AutoSearchData asd , Context context)
        {
            AutoSearchKeyFragment frag = new AutoSearchKeyFragment();
            frag.mAsd = asd;
            frag.mContext = context;

            frag.setRetainInstance(false);
            Bundle args = new Bundle();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.fragment_auto_search_list_tab_in_tablet, container, false);
            if(mAsd != null && mContext != null) {

                // Back-link through which AutoSearchData updates this fragment's lists and
                // empty-result layouts when its search replies arrive.
                mAsd.mFrag = this;

                aq = new AQuery(mRootView);

                tabHost = (TabHost)mRootView.findViewById(R.id.tab_host);
                // setup() must run before addTab on a TabHost obtained with findViewById. Tab 0
                // holds paper articles and tab 1 online articles.
                tabHost.setup();
                TabHost.TabSpec spec = tabHost.newTabSpec("지면기사");
                spec.setIndicator("지면기사");
                spec.setContent(R.id.tab1);
                tabHost.addTab(spec);
                spec = tabHost.newTabSpec("온라인기사");
                spec.setIndicator("온라인기사");
                spec.setContent(R.id.tab2);
                tabHost.addTab(spec);
                tabHost.setCurrentTab(0);



                mArticleViewLayout1 = (FrameLayout) mRootView.findViewById(R.id.articleViewLayout1);
                mList1 = (ListView) mRootView.findViewById(R.id.listviewSearchArticles1);
                mZeroArticleLayout1 = (RelativeLayout) mRootView.findViewById(R.id.zeroSearchData1);

                mArticleViewLayout2 = (FrameLayout) mRootView.findViewById(R.id.articleViewLayout2);
                mList2 = (ListView) mRootView.findViewById(R.id.listviewSearchArticles2);
                mZeroArticleLayout2 = (RelativeLayout) mRootView.findViewById(R.id.zeroSearchData2);

                //listView 2개

                AutoSearchListViewTabletAdapter adapter1 = new AutoSearchListViewTabletAdapter(mContext, R.layout.article_list_item_with_info, mAsd.mPaperArticleList, 0, this);
                // Both adapters wrap the data's own ArrayLists. When makePaperArticleList or
                // makeOnlineArticleList later fills them, a notifyDataSetChanged is enough to show
                // the rows. The integer argument, 0 or 1, tells the adapter which list it serves.
                mList1.setAdapter(adapter1);
                AutoSearchListViewTabletAdapter adapter2 = new AutoSearchListViewTabletAdapter(mContext, R.layout.article_list_item_with_info, mAsd.mOnlineArticleList, 1, this);
                mList2.setAdapter(adapter2);

                // At this point the flag is true only for an empty list, and then the
                // empty-results layout is shown. makePaperArticleList sets it to true after
                // parsing whatever the result.
                mAsd.paperOK = mAsd.mPaperArticleList.size()==0;
                if(mAsd.paperOK)
                {
                    mZeroArticleLayout1.setVisibility(View.VISIBLE);
                }
                mAsd.onlineOK = mAsd.mOnlineArticleList.size()==0;
                if(mAsd.onlineOK)
                {
                    mZeroArticleLayout2.setVisibility(View.VISIBLE);
                }
            }
            return mRootView;
        }

        /**
         * Resets the fragment to its first tab and to the top of each list, or to the empty layout
         * when a list is empty. It also hides any article view inside the tabs. It needs
         * onCreateView to have run with data, since tabHost and the layouts are set only there.
         */
        public void refresh() {
            tabHost.setCurrentTab(0);
            mAsd.paperOK = mAsd.mPaperArticleList.size() == 0;
            if (mAsd.paperOK) {
                mZeroArticleLayout1.setVisibility(View.VISIBLE);
            } else {
                mList1.setVisibility(View.VISIBLE);
                mList1.scrollTo(0, 0);
                mArticleViewLayout1.setVisibility(View.GONE);
            }
            mAsd.onlineOK = mAsd.mOnlineArticleList.size()==0;
            if(mAsd.onlineOK)
            {
                mZeroArticleLayout2.setVisibility(View.VISIBLE);
            } else {
                mList2.setVisibility(View.VISIBLE);
                mList2.scrollTo(0, 0);
                mArticleViewLayout2.setVisibility(View.GONE);
            }
        }

        /**
         * Same resync as the activity's checkAllScrapArticle, limited to this fragment's key. It
         * casts getActivity(), so it must run only while the fragment is attached to this activity
         * type.
         */
        public void checkScrappedArticle() {
            if (mAsd.mPaperArticleList != null) {
                for (Article a : mAsd.mPaperArticleList) {
                    boolean isScrap = false;
                    String scrapID = "";
                    for (Article s : ((AutoSearchListTabletActivity) getActivity()).mApp.mScrapArticleArray) {
                        if (a.serial.equals(s.serial)) {
                            isScrap = true;
                            scrapID = s.scrapID;
                            break;
                        }
                    }
                    a.scrapped = isScrap;
                    a.scrapID = scrapID;
                }
            }
            if (mAsd.mOnlineArticleList != null) {
                for (Article a : mAsd.mOnlineArticleList) {
                    boolean isScrap = false;
                    String scrapID = "";
                    for (Article s : ((AutoSearchListTabletActivity) getActivity()).mApp.mScrapArticleArray) {
                        if (a.serial.equals(s.serial)) {
                            isScrap = true;
                            scrapID = s.scrapID;
                            break;
                        }
                    }
                    a.scrapped = isScrap;
                    a.scrapID = scrapID;
                }
            }
        }
    }

    /**
     * Builds one TouchImageView page per paper article of the current key. getItemPosition returns
     * POSITION_NONE, so each notifyDataSetChanged discards and rebuilds every page. That is how
     * switching keys and finishing image or marker loads refresh the display.
     */
    public class ArticleTouchImageAdapter extends PagerAdapter {
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            AutoSearchData asd = mAutoSearchDataList.get(mCurSearchKeyIndex);
            if(asd == null)
            {
                return null;
            }
            // Returns null for a position past the end of the list, for example while a list is
            // being refilled.
            if(mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.size() !=0 && mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.size() > position ) {
                TouchImageView ti = new TouchImageView(container.getContext());
                ti.mEnableClick = false;
                ti.mArticle = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(position);
                container.addView(ti, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
                // The tag "ArticleIV_" plus the position lets other code find the view for a page
                // with findViewWithTag.
                ti.setTag("ArticleIV_" + position);

                // A cached bitmap is applied right here, using the same fit-to-limits scaling as
                // setImageOnView. Pages rebuilt by notifications therefore show at once without
                // reloading.
                Bitmap cachedBitmap = new AQuery(ti).getCachedImage(ti.mArticle.imgServerPath);
                if (cachedBitmap != null) {
                    if ((cachedBitmap).getWidth() > mApp.mMaxImageWidth || (cachedBitmap).getHeight() > mApp.mMaxImageHeight) {
                        float ratio = Math.min(
                                (float) mApp.mMaxImageWidth / (cachedBitmap).getWidth(),
                                (float) mApp.mMaxImageHeight / (cachedBitmap).getHeight());
                        int width = (int) ((cachedBitmap).getWidth() * ratio);
                        int height = (int) ((cachedBitmap).getHeight() * ratio);

                        Bitmap newbm = Bitmap.createScaledBitmap(cachedBitmap, width, height, true);
                        ti.setImageBitmap(newbm);
                        ti.imgratio = ratio;
                        cachedBitmap.recycle();
                    } else {
                        ti.setImageBitmap(cachedBitmap);
                    }

                    if (ti.mArticle.imgServerPath.indexOf("rate=70") > -1)
                    {
                        if (ti.imgratio != 0.7f)
                            ti.imgratio = 0.7f;
                    }
                    ti.mImageStatus = 1;
                    mProgressCircle.setVisibility(View.GONE);
                    if (ti.mArticle != null) {
                        // The marker request is sent only when no rectangles are loaded and
                        // isGetMarkerData is false. Otherwise existing markers are drawn at once.
                        if (ti.mArticle.searchMarkerRectList.size() == 0 && ti.mArticle.isGetMarkerData == false) {

                            final TouchImageView tivi = ti;
                            final Article ar = ti.mArticle;
                            AQuery maq = new AQuery(ti);
                            String serverURL = "http://highlight.example/marker/cp_search_term_highlighter_json.php";
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("serial", tivi.mArticle.serial);
                            params.put("smid", MyApplication.mID);

                            AjaxCallback<String> cb = new AjaxCallback<String>() {
                                public void callback(String url, String json, AjaxStatus status) {
                                    if (status.getCode() == 200) {
                                        ar.markerString = json;
                                        ar.makeMarkerPath();
                                        if (ar.searchMarkerRectList.size() > 0) {
                                            if (tivi != null) {
                                                tivi.drawMarker();
                                            }
                                        }
                                        mPaperPagerAdapter.notifyDataSetChanged();
                                    }
                                }
                            };
                            maq.ajax(serverURL, params, String.class, cb);
                        } else {
                            if (ti != null) {
                                ti.drawMarker();
                            }
                        }
                    }
                } else {
                    // No cached bitmap means an asynchronous download. The page appears empty
                    // until the callback sets the image.
                    loadArticleImageToTouchImageView(ti, position);
                }
                Article prev = null;
                Article next = null;
                // Guesses the swipe direction by comparing the last shown index with the page
                // being built, then prefetches the next two images further that way. With the
                // current index 5, building page 4 prefetches 3 and 2, and building page 6
                // prefetches 7 and 8 when they exist. Building the same index as the current one,
                // or page 0 while moving left, prefetches nothing.
                if(mCurPaperArticleIndex > position && position >0) //왼쪽으로 슬라이드
                {
                    prev = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(position-1);
                    if(position-2 >= 0)
                        next = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(position-2);
                }
                else if(mCurPaperArticleIndex < position )
                {
                    if(position+1 < mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.size())
                    {
                        prev = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(position+1);
                        if(position+2 <  mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.size())
                        {
                            next =  mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(position+2);
                        }
                    }
                }
                if(prev != null) {
                    // Only files missing from AQuery's file cache are fetched, each on its own
                    // thread, so the main thread is not blocked.
                    if (aq.getCachedFile(prev.imgServerPath) == null) {
                        final String url = prev.imgServerPath;
                        new Thread(new Runnable() {
                            public void run() {
                                aq.cache(url, 0);
                            }
                        }).start();
                    }
                }
                if(next != null) {
                    if (aq.getCachedFile(next.imgServerPath) == null) {
                        final String url = next.imgServerPath;
                        new Thread(new Runnable() {
                            public void run() {
                                aq.cache(url, 0);
                            }
                        }).start();
                    }
                }
                return ti;
            }
            return null;
        }
        @Override
        public int getCount() {
            // Reads the current key's list on each call, so the page count follows key switches
            // once the adapter is notified.
            return mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.size();
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((TouchImageView)object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the TouchImageViews themselves, so a page view matches its key object only
            // by identity.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages instead of
            // keeping ones from another key.
            return POSITION_NONE;
        }

    }


    /**
     * One OnlineArticleFragment per online article of the current key. It keeps its own
     * registeredFragments so onKeyDown can zoom the visible article's WebView.
     */
    public class OnlineArticlePagerAdapter extends FragmentPagerAdapter {

        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
        public OnlineArticlePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment with this item id exists. Because of getItemId, a new
            // key always gets new fragments.
            return OnlineArticleFragment.newInstance(mAutoSearchDataList.get(mCurSearchKeyIndex).mOnlineArticleList.get(position));
        }

        @Override
        public int getCount() {
            return mAutoSearchDataList.get(mCurSearchKeyIndex).mOnlineArticleList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // All pages share one title built from the current key's keywords.
            return "[검색어]"+ mAutoSearchDataList.get(mCurSearchKeyIndex).mAsk.keywords;
        }

        @Override
        public long getItemId(int position) {
            // FragmentPagerAdapter names its fragments by item id, so the key index goes into the
            // upper 32 bits and the position into the lower ones. For example, key 2 and position
            // 3 give (2 << 32) | 3 = 8589934595, which differs from key 0 and position 3.
            return ((long) mCurSearchKeyIndex << 32) | position;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged drop every page after a key switch, and with the new item
            // ids the replacements are built for the new key.
            return POSITION_NONE;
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
     * mArticle is set directly, not through the arguments bundle, and onCreateView shows no
     * article when it is null.
     */
    public static class OnlineArticleFragment extends Fragment {
        private AQuery aq = null;
        private TextView mTitleTV;
        private TextView mArticleInfoTV;
        private WebView mContentsWV;
        private RelativeLayout mZeroArticleLayout;

        Article mArticle = null;
        View mRootView = null;

        public static OnlineArticleFragment newInstance(Article a) {
            OnlineArticleFragment fragment = new OnlineArticleFragment();
            fragment.mArticle = a;
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Fills the title and info line, shows a loading placeholder, and then shows the
            // article text. The text is either already in mArticle.contents or fetched once and
            // stored there.
            mRootView = inflater.inflate(R.layout.fragment_tablet_online_search_list, container, false);
            aq = new AQuery(mRootView);

            mTitleTV = (TextView) mRootView.findViewById(R.id.searchArticleTitle);
            mArticleInfoTV = (TextView) mRootView.findViewById(R.id.textViewArticleInfo);
            mContentsWV = (WebView) mRootView.findViewById(R.id.tvArticleContents);
            mZeroArticleLayout = (RelativeLayout) mRootView.findViewById(R.id.zeroSearchData);
            if(mArticle == null) return mRootView;


            mTitleTV.setText(mArticle.title);
            String mediaName = mArticle.online_medianame;
            String dateTime = mArticle.online_datetime;
            // Expects at least 14 characters, split 4-2-2 and 2-2-2 into date and time joined by
            // dashes and colons, with the media name in brackets after them. A shorter or missing
            // value throws and stops onCreateView.
            dateTime = dateTime.substring(0,4) + "-" + dateTime.substring(4,6) + "-" + dateTime.substring(6,8) + " " + dateTime.substring(8,10) + ":" + dateTime.substring(10,12) + ":" + dateTime.substring(12,14) + " " +
                    "[" + mediaName + "]";
            mArticleInfoTV.setText(dateTime);
            mContentsWV.loadData("<br><br>기사 내용을 받는 중입니다...","text/html; charset=UTF-8",null);

            // Only an article without stored text triggers the request. Its reply stores the
            // cleaned text, so a later fragment for the same article skips the request.
            if(mArticle.contents.isEmpty()) {
                AQuery maq = new AQuery(mContentsWV);
                MyApplication mApp = ((AutoSearchListTabletActivity) getActivity()).mApp;
                Map<String,Object> params = new HashMap<>();
                params.put("article_serial_id",mArticle.serial);

                // Full content is requested only when the article's media code is in the
                // application's check list or when mCheckOn is 0.
                if(((AutoSearchListTabletActivity) getActivity()).mApp.mCheckOnlineMediaList.contains(mArticle.online_mediacode) || ((AutoSearchListTabletActivity) getActivity()).mApp.mCheckOn == 0)
                {
                    params.put("incContent","true");
                }



                maq.ajax("https://search-api.example/nsearch/onlineView", params, String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        if(status.getCode() == 200 && !object.isEmpty())
                        {
                            // The reply is XML. Its "text" child holds the article body, and a
                            // parse failure leaves the placeholder on screen.
                            String temp = object.trim();
                            XmlDom xml = null;
                                try {
                                    xml = new XmlDom(temp);
                                    String content = xml.child("text").text();
                                    // Cleans plain text for HTML display. It turns CRLF into LF,
                                    // drops runs of three spaces, folds double spaces, and removes
                                    // the listed label lines. Each replace is a single
                                    // left-to-right pass, so the repeated triple-newline folds
                                    // shrink longer runs step by step: five newlines become four,
                                    // then three, then two. Last, every newline becomes <br>.
                                    String newcontent = content
                                            .replace("\r\n","\n")
                                            .replace("   ","")
                                            .replace("  "," ")
                                            .replace("Tweet\n","\n")
                                            .replace("글씨크기\n","\n")
                                            .replace("URL단축\n","\n")
                                            .replace("목록\n","\n")
                                            .replace("메일\n","\n")
                                            .replace("인쇄\n","\n")
                                            .replace("\n \n","\n")
                                            .replace("\n \n","\n")
                                            .replace("\n \n","\n")
                                            .replace("\n\n\n","\n\n")
                                            .replace("\n\n\n","\n\n")
                                            .replace("\n\n\n","\n\n")
                                            .replace("\n\n\n","\n\n")
                                            .replace("\n\n\n","\n\n")
                                            .replace("\n\n\n","\n\n")
                                            .replace("\n\n\n","\n\n")
                                            .replace("\n","<br>")
                                            ;

                                    // The text is stored without the link, so the else branch can
                                    // add the link again without doubling it.
                                    mArticle.contents = newcontent;
                                    // The link to the source article is prepended only for
                                    // display.
                                    String url_link = "<a href="+mArticle.online_url + " target='_blank'>" + "[원본 기사 열기]</a><br><br>";
                                    newcontent = url_link + newcontent;
                                    mContentsWV.loadDataWithBaseURL(null, newcontent, "text/html", "UTF-8", null);

                                }catch (SAXException e){
                                    e.printStackTrace();
                                }

                        }
                    }
                });
            }
            else {
                String newcontent = mArticle.contents;
                String url_link = "<a href="+mArticle.online_url + " target='_blank'>" + "[원본 기사 열기]</a><br><br>";
                newcontent = url_link + newcontent;
                mContentsWV.loadDataWithBaseURL(null, newcontent, "text/html", "UTF-8", null);
            }

            return mRootView;
        }

    }



    /**
     * Holds one search key's paper and online results, plus the raw reply strings they are parsed
     * from. mFrag is set by the key's fragment when its view is created and is used to refresh
     * that view. paperOK and onlineOK become true once the matching list has been processed.
     */
    public static class AutoSearchData
    {
        public  ArrayList<Article> mPaperArticleList = null;
        public  ArrayList<Article> mOnlineArticleList = null;
        String mSearchPaperArticleListString = "";
        String mSearchOnlineArticleListString = "";
        Context mCon = null;
        AutoSearchKey mAsk = null;
        AutoSearchKeyFragment mFrag = null;
        boolean paperOK = false;
        boolean onlineOK = false;
        AQuery aq = null;

        public AutoSearchData(Context con, AutoSearchKey ask){
            mPaperArticleList = new ArrayList<>();
            mOnlineArticleList = new ArrayList<>();
            mCon = con;
            mAsk = ask;
            // The AQuery is bound to the activity context, so its requests and callbacks run for
            // this data even when no fragment exists yet.
            aq = new AQuery(con);
        }
        /**
         * Used on the combined entry after a key merges its results. It updates the empty-result
         * layouts and the list adapters of the chosen kinds, then notifies the matching article
         * pager adapter. It does nothing while no fragment is attached.
         */
        public void refreshlist(boolean bPaper, boolean bOnline)
        {
            if(mFrag != null) {
                if (bPaper) {
                    if (mPaperArticleList.size() == 0) {
                        mFrag.mZeroArticleLayout1.setVisibility(View.VISIBLE);
                    } else {
                        mFrag.mZeroArticleLayout1.setVisibility(View.INVISIBLE);
                    }
                    AutoSearchListViewTabletAdapter adapter = (AutoSearchListViewTabletAdapter) mFrag.mList1.getAdapter();
                    adapter.notifyDataSetChanged();

                    if (((AutoSearchListTabletActivity) mCon).mPaperPagerAdapter != null) {
                        ((AutoSearchListTabletActivity) mCon).mPaperPagerAdapter.notifyDataSetChanged();
                    }
                }
                if (bOnline) {
                    if (mOnlineArticleList.size() == 0) {
                        mFrag.mZeroArticleLayout2.setVisibility(View.VISIBLE);
                    } else {
                        mFrag.mZeroArticleLayout2.setVisibility(View.INVISIBLE);
                    }
                    AutoSearchListViewTabletAdapter adapter = (AutoSearchListViewTabletAdapter) mFrag.mList2.getAdapter();
                    adapter.notifyDataSetChanged();

                    if (((AutoSearchListTabletActivity) mCon).mOnlinePagerAdapter != null) {
                        ((AutoSearchListTabletActivity) mCon).mOnlinePagerAdapter.notifyDataSetChanged();
                    }
                }
            }
        }

        //변경대상 서치키를 검색
        public void getSearchArticleList() {
            // The combined entry's fixed label makes no request of its own, since its lists are
            // filled only by merges.
            if(mAsk.keywords.equals("[전체 목록]")) return;

            Calendar nowDate = Calendar.getInstance();
            Calendar  preDate = Calendar.getInstance();
            preDate.add(Calendar.DATE, -2);

            Calendar  preDate5 = Calendar.getInstance();
            preDate5.add(Calendar.DATE, -6);

            Calendar  preDate7 = Calendar.getInstance();
            if(preDate7.get(Calendar.DAY_OF_WEEK)==Calendar.MONDAY) {
                preDate7.add(Calendar.DATE, -2);
            } else{
                preDate7.add(Calendar.DATE, -1);
            }

            Date nowDate1 = nowDate.getTime();
            Date preDate1 = preDate.getTime();
            Date pre5date1 = preDate5.getTime();
            Date pre7date1 = preDate7.getTime();

            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
            // Begin and end date are both the current day in yyyyMMdd form, so each search covers
            // only today's articles.
            String startDay = df.format(nowDate1);
            String endDay   = df.format(nowDate1);

            String paperList = "";
            // Joins only four-character media codes, each followed by an underscore. For example,
            // codes "1001", "22" and "1002" give "1001_1002_".
            for (String mediacode : mAsk.arMediaCodes) {
                if(mediacode.length()==4) {
                    paperList += mediacode + "_";
                }
            }
            // Trims, folds double spaces in five passes, then turns each remaining space into an
            // underscore. For example, "a   b" with three spaces becomes "a  b", then "a b", then
            // "a_b".
            String strKeyword = mAsk.keywords.trim().replace("  "," ").replace("  "," ").replace("  "," ").replace("  "," ").replace("  "," ").replace(" ","_");
            String strExcept = mAsk.ex_keywords.trim().replace("  "," ").replace("  "," ").replace("  "," ").replace("  "," ").replace("  "," ").replace(" ","_");
            // option selects the "o" condition, otherwise "a". Mode 1 adds srch_obj=reporter, and
            // alignment switches so from "t:a" to "m:a".
            final String strCondition = mAsk.option ? "o" : "a";
            String strSrchObj = "";
            if(mAsk.mode==1) //기자
            {
                strSrchObj = "reporter";
            }
            String strSo = "t:a";
            if(mAsk.alignment) //정확도
                strSo = "m:a";

            Map<String,Object> params = new HashMap<>();
            params.put("keyword",strKeyword);
            params.put("paper",paperList);
            params.put("resultType","map");
            params.put("rm_keyword",strExcept);
            params.put("condition",strCondition);
            params.put("begin_date",startDay);
            params.put("end_date",endDay);
            params.put("keyword_check","1");
            params.put("srch_obj",strSrchObj);
            params.put("head","0");
            params.put("sp","0");
            params.put("pd","100");
            params.put("so",strSo);
            params.put("sm_id",((AutoSearchListTabletActivity)(mCon)).mApp.mID);

            String androidId = Settings.Secure.getString(mCon.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The device's ANDROID_ID is sent under the parameter name "dummy".
            params.put("dummy", androidId);

            // The paper search runs first, and the online search starts only from its callback, so
            // online results never arrive before paper ones. Keys with mode 1 make no online
            // request and only mark onlineOK, so their online list stays empty.
            aq.ajax("https://search-api.example/nsearch/paperListUTF8",params,String.class,new AjaxCallback<String>() {
                @Override
                public void callback(String url, String json, AjaxStatus status) {
                    // A null reply becomes an empty string, which makePaperArticleList treats as
                    // no data and turns into an empty list.
                    mSearchPaperArticleListString = json != null ? json : "";
                    makePaperArticleList();
                    if(mAsk.mode==0)
                    {
                        String oSo = "t:a";
                        if(mAsk.alignment) {
                            oSo = "m:a";
                        }
                        Map<String,Object> oparams = new HashMap<>();
                        oparams.put("keyword",strKeyword);
                        oparams.put("sm_id",((AutoSearchListTabletActivity) (mCon)).mApp.mID);
                        oparams.put("condition",strCondition);
                        oparams.put("begin_date",startDay);
                        oparams.put("end_date",endDay);
                        oparams.put("sp","0");
                        oparams.put("pd","100");
                        oparams.put("so",oSo);
                        String oandroidId = Settings.Secure.getString(mCon.getContentResolver(), Settings.Secure.ANDROID_ID);
                        oparams.put("dummy", oandroidId);

                        aq.ajax("https://search-api.example/nsearch/onlineListUTF8",oparams,String.class,new AjaxCallback<String>() {
                            @Override
                            public void callback(String url, String ojson, AjaxStatus status) {
                                mSearchOnlineArticleListString = ojson != null ? ojson : "";
                                makeOnlineArticleList();

                            }
                        });
                    }
                    else
                    {
                        onlineOK = true;
                    }
                }
            });
        }
        /**
         * Parses the paper reply into mPaperArticleList. Replies of four characters or fewer, or
         * starting with "no_data", leave the list empty. Each article's scrap state comes from the
         * application's scrap list, and its text is requested separately. Afterwards the list is
         * merged into the combined entry.
         */
        void makePaperArticleList()
        {

            mPaperArticleList.clear();

            // indexOf(...) != 0 rejects only replies beginning with "no_data". The marker
            // elsewhere in the reply does not stop parsing.
            if(mSearchPaperArticleListString.length() > 4 && mSearchPaperArticleListString.indexOf("no_data") != 0)
            {
                try {
                    JSONObject jo = new JSONObject(mSearchPaperArticleListString);
                    JSONArray ja = jo.getJSONArray("ArticleMap");
                    if(ja != null) {
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject obj = ja.getJSONObject(i);
                            if(obj != null){

                                final Article article = new Article();
                                article.isOnlineArticle = false;
                                // JSONObject.opt returns null for a missing key, so a missing
                                // optional key is skipped. A missing title still throws
                                // JSONException, which ends the whole loop through the outer
                                // catch, and items added before it stay in the list.
                                if(obj.opt("articleSerial") != null)
                                    article.serial = obj.get("articleSerial").toString();
                                // A missing title throws here. The replacements turn a fixed set
                                // of HTML entities into plain quote, middle-dot and ampersand
                                // characters.
                                article.title = obj.get("title").toString().replace("&#039;", "\'")
                                        .replace("&#39;", "\'")
                                        .replace("&#034;","\"")
                                        .replace("&#34;","\"")
                                        .replace("&middot;","·")
                                        .replace("&amp;","&")
                                        .replace("&#8220;","\"")
                                        .replace("&#8221;","\"");
                                if(obj.opt("category") != null)
                                    article.category = obj.get("category").toString();
                                if(obj.opt("writer") != null)
                                    article.reporter = obj.get("writer").toString();
                                JSONArray jaMakerWordlist = new JSONArray();
                                if(obj.opt("keywords") != null)
                                    jaMakerWordlist = obj.getJSONArray("keywords");

                                // The page image URL is built from the serial and the user id, so
                                // an article without a serial gets a path with an empty file part.
                                article.imgServerPath = "https://search-api.example/nsearch/paperDown?filepath=" + article.serial + "&userid=" + MyApplication.mID + "&au=1";
                                boolean isScrap = false;
                                String scrapID = "";
                                // Marks the article as scrapped when a serial in the application's
                                // scrap list matches, and copies that scrap id.
                                for(Article s: ((AutoSearchListTabletActivity)mCon).mApp.mScrapArticleArray) {
                                    if (s.serial.equals(article.serial)) {
                                        isScrap = true;
                                        scrapID = s.scrapID;
                                        break;
                                    }
                                }
                                article.scrapped = isScrap;
                                article.scrapID = scrapID;

                                for (int j = 0; j < jaMakerWordlist.length(); j++) {
                                    String temp = jaMakerWordlist.getString(j);
                                    if (!temp.isEmpty()) {
                                        article.makerWordList.add(temp);
                                    }
                                }
                                //article.contents 받아올것

                                MyApplication mApp = ((AutoSearchListTabletActivity) (mCon)).mApp;
                                String serverURL = mApp.getServerAddr()+ "article_space_data.php";
                                Map<String,Object> params = new HashMap<>();
                                params.put("serial",article.serial);
                                params.put("content_coordinates","false");
                                // One request per article fetches its text. When the reply array
                                // holds several objects, the last one's sp_content wins.
                                // article.contents stays as it was until this arrives, which is
                                // why the text button may show a toast at first.
                                aq.ajax(serverURL,params,JSONArray.class,new AjaxCallback<JSONArray>(){
                                    @Override
                                    public void callback(String url, JSONArray result, AjaxStatus status) {
                                        if (status.getCode() == 200 && result != null) {
                                            try{
                                                for(int i = 0; i < result.length(); i++)
                                                {
                                                    JSONObject temp = result.getJSONObject(i);
                                                    if(temp != null){
                                                        String content = temp.getString("sp_content");
                                                        article.contents = content;
                                                    }

                                                }

                                            }catch (JSONException e){
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                });

                                // The article is added before its text arrives, and the list and
                                // pager are notified for each article, so rows appear one by one.
                                mPaperArticleList.add(article);
                                if(mFrag != null) {
                                    if(mFrag.mList1 != null) {
                                        AutoSearchListViewTabletAdapter adapter1 = (AutoSearchListViewTabletAdapter) mFrag.mList1.getAdapter();
                                        adapter1.notifyDataSetChanged();
                                    }
                                    if(((AutoSearchListTabletActivity)mCon).mPaperPagerAdapter != null) {
                                        ((AutoSearchListTabletActivity) mCon).mPaperPagerAdapter.notifyDataSetChanged();
                                    }
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Set after parsing even when parsing failed, marking that this key's paper reply has
            // been handled.
            paperOK = true;
            if(mFrag != null) {
                if(mPaperArticleList.size()==0)
                {
                    mFrag.mZeroArticleLayout1.setVisibility(View.VISIBLE);
                }
                else{
                    mFrag.mZeroArticleLayout1.setVisibility(View.INVISIBLE);
                }
                // Switches the fragment back to the paper tab each time paper results arrive.
                mFrag.tabHost.setCurrentTab(0);
                AutoSearchListViewTabletAdapter adapter1 = (AutoSearchListViewTabletAdapter)mFrag.mList1.getAdapter();
                adapter1.notifyDataSetChanged();
            }
            // merge into the combined list, skipping articles already present
            for(Article a : mPaperArticleList)
            {
                boolean ok = false;
                for(Article aa : ((AutoSearchListTabletActivity) mCon).mAllSearchData.mPaperArticleList)
                {
                    // Serials are compared without regard to case. The combined list keeps the
                    // order in which keys' replies arrive and holds each serial once.
                    if(aa.serial.equalsIgnoreCase(a.serial))
                    {
                        ok = true;
                        break;
                    }
                }
                if(!ok)
                {
                    ((AutoSearchListTabletActivity) mCon).mAllSearchData.mPaperArticleList.add(a);
                }
            }
            ((AutoSearchListTabletActivity) mCon).mAllSearchData.refreshlist(true,false);
        }

        /**
         * Parses the online reply like the paper one, with the same rejection of short or
         * "no_data" replies. It reads link, time, media and reference fields when present and does
         * not request text. Online text is fetched later by OnlineArticleFragment when the article
         * is shown.
         */
        void makeOnlineArticleList()
        {
            mOnlineArticleList.clear();
            if( mSearchOnlineArticleListString.length() > 4 && mSearchOnlineArticleListString.indexOf("no_data") != 0 )
            {
                try {
                    JSONObject jo = new JSONObject(mSearchOnlineArticleListString);
                    JSONArray ja = jo.getJSONArray("ArticleMap");
                    if(ja != null)
                    {
                        for(int i = 0; i < ja.length() ; i++)
                        {
                            JSONObject obj = ja.getJSONObject(i);
                            if(obj != null) {
                                Article article = new Article();
                                article.isOnlineArticle = true;

                                if(obj.opt("articleSerial") != null)
                                    article.serial = obj.get("articleSerial").toString();
                                article.title = obj.get("title").toString().replace("&#039;", "\'").replace("&#39;","\'").replace("&#034;","\"").replace("&#34;","\"").replace("&middot;","·").replace("&amp;","&").replace("&#8220;","\"").replace("&#8221;","\"");
                                if(obj.opt("orgLink")!= null)
                                    article.online_url = obj.get("orgLink").toString();
                                if(obj.opt("articleTime") != null)
                                    article.online_datetime = obj.get("articleTime").toString();
                                if(obj.opt("mdName") != null)
                                    article.online_medianame = obj.get("mdName").toString();
                                if(obj.opt("mdOid") != null)
                                    article.online_mediacode = obj.get("mdOid").toString();
                                // refType is passed to the Article as the raw JSON value, without
                                // toString, unlike the other fields.
                                if(obj.opt("refType") != null)
                                    article.setOnlineRefType(obj.get("refType"));
                                if(obj.opt("refName") != null)
                                    article.OnlineRefName = obj.get("refName").toString();
                                if(obj.opt("refLink") != null)
                                    article.OnlineRefLink = obj.get("refLink").toString();

                                boolean isScrap = false;
                                String scrapID = "";
                                for(Article s: ((AutoSearchListTabletActivity)mCon).mApp.mScrapArticleArray) {
                                    if (s.serial.equals(article.serial)) {
                                        isScrap = true;
                                        scrapID = s.scrapID;
                                        break;
                                    }
                                }
                                article.scrapped = isScrap;
                                article.scrapID = scrapID;

                                mOnlineArticleList.add(article);
                            }
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Marks the online reply as handled, whatever the parse outcome.
            onlineOK = true;
            if(mFrag != null) {
                if(mOnlineArticleList.size()==0)
                {
                    mFrag.mZeroArticleLayout2.setVisibility(View.VISIBLE);
                }
                else{
                    mFrag.mZeroArticleLayout2.setVisibility(View.INVISIBLE);
                }
                AutoSearchListViewTabletAdapter adapter2 = (AutoSearchListViewTabletAdapter)mFrag.mList2.getAdapter();
                adapter2.notifyDataSetChanged();
            }
            // Merges into the combined online list with the same case-insensitive serial check as
            // the paper merge.
            for(Article a : mOnlineArticleList)
            {
                boolean ok = false;
                for(Article aa : ((AutoSearchListTabletActivity) mCon).mAllSearchData.mOnlineArticleList)
                {
                    if(aa.serial.equalsIgnoreCase(a.serial))
                    {
                        ok = true;
                        break;
                    }
                }
                if(!ok)
                {
                    ((AutoSearchListTabletActivity) mCon).mAllSearchData.mOnlineArticleList.add(a);
                }
            }
            ((AutoSearchListTabletActivity) mCon).mAllSearchData.refreshlist(false,true);
        }
    }




    /**
     * Run 300 ms after ShareArticle starts a share. It ends the touch block and hides the spinner
     * whether or not the share has finished.
     */
    class waithandler implements Runnable {
        public void run() {
            mRefreshing = false;
            mProgressCircle.setVisibility(View.GONE);
        }
    }

    /**
     * Run one second after onCreate. It clears the startup touch block and attaches the article
     * pagers, unless no key exists and mCurSearchKeyIndex is still -1.
     */
    class waitInitPagerHandler implements Runnable {
        public void run() {
            mRefreshing = false;
            mProgressCircle.setVisibility(View.GONE);
            if(mCurSearchKeyIndex < 0) return;
            initPager();
        }
    }
}
