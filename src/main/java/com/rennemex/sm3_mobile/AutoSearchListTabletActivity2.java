/*
 * Shows saved automatic keyword searches on a tablet: one key pager page per saved key, each
 * holding a paper tab and an online tab of article lists, next to a paged viewer for page images
 * and a paged viewer for online article text. makeAutoSearchDataList builds one AutoSearchData per
 * key. Each key after the first requests its paper list and then its online list, and merges new
 * articles into the first entry, mAllSearchData, which is then refreshed. mCurSearchKeyIndex
 * follows the key pager and decides which key's lists both article pagers read; every adapter
 * returns POSITION_NONE, so notifyDataSetChanged rebuilds all of its pages. Scrap and share
 * buttons act on the article at the current pager positions. While mRefreshing is set, all touch
 * input is dropped. initPager is posted one second after onCreate and gives the article pagers
 * their adapters.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;

import java.io.File;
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

/**
 * Keeps all screen state in package-visible fields. The inner adapters and AutoSearchData read and
 * update these fields through the enclosing instance, so they share one set of lists and indexes.
 */
public class AutoSearchListTabletActivity2 extends Activity {
    AutoSearchKeyPagerAdapter mAutoSearchDataPagerAdapter = null;
    ViewPager mAutoSearchDataViewPager = null;
    Spinner mAutoSearchKeySpinner = null;
    /**
     * Index of the key page on screen. Both article pager adapters read mAutoSearchDataList at
     * this index, so it must be valid before they build pages. It stays -1 until onCreate finds at
     * least one key.
     */
    int mCurSearchKeyIndex = -1;

    MyApplication mApp = null;
    AQuery aq = null;

    /**
     * One entry per item of mApp.mAutoSearchKeyList, in the same order as the spinner labels in
     * mAutoKeyStringList. Because the order matches, a spinner position and a key page position
     * name the same key.
     */
    ArrayList<AutoSearchData> mAutoSearchDataList = null;
    ArrayList<String> mAutoKeyStringList = null;
    /**
     * The same object as mAutoSearchDataList.get(0). It sends no request of its own; the other
     * keys add their articles to it after each fetch.
     */
    AutoSearchData mAllSearchData = null;


    LinearLayout		mLayoutPaperArticleView = null;
    LinearLayout		mLayoutOnlineArticleView = null;
    ExtendedViewPager	mPaperArticlePager = null;
    ArticleTouchImageAdapter mPaperPagerAdapter = null;

    ViewPager			mOnlineArticlePager = null;
    OnlineArticlePagerAdapter mOnlinePagerAdapter = null;

    ProgressBar mProgressHori = null;
    ProgressBar mProgressCircle = null;
    /**
     * Index of the last selected paper article. The image adapter compares each position it builds
     * with this index to pick the prefetch direction.
     */
    int			mCurPaperArticleIndex = -1;
    int			mCurOnlineArticleIndex = -1;

    /**
     * While true, dispatchTouchEvent drops every touch. It is set during start-up, sharing and
     * ScrapArticle. waitInitPagerHandler, waithandler or the ScrapArticle callbacks clear it.
     */
    boolean			mRefreshing = false;

    ImageButton		mScrapButton = null;
    ImageButton		mTextViewButton = null;
    ImageButton		mShareButton = null;

    ImageButton		mShareOnlineButton = null;
    ImageButton		mScrapOnlineButton = null;

    /**
     * True while the paper text overlay (mContentsBack with mContentsWV) is shown. The back key,
     * the volume keys and paper page changes all check it first.
     */
    boolean mTextShowMode = false;
    RelativeLayout mContentsBack = null;
    WebView mContentsWV = null;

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

        // Registers this activity as the application's current context. onActivityResult sets it
        // again whenever a started activity returns here.
        mApp = (MyApplication)getApplication();
        mApp.mMainContext = AutoSearchListTabletActivity2.this;
        aq = new AQuery(this);

        mProgressHori = (ProgressBar)findViewById(R.id.progressBarHori);
        mProgressCircle = (ProgressBar)findViewById(R.id.progressBarCircle);

        mContentsBack = (RelativeLayout)findViewById(R.id.layoutContentsBack);
        mContentsWV = (WebView)findViewById(R.id.webViewArticleContents);

        mLayoutPaperArticleView = (LinearLayout)findViewById(R.id.layoutPaperArticleView);
        mLayoutOnlineArticleView = (LinearLayout)findViewById(R.id.layoutOnlineArticleView);
        mPaperArticlePager = (ExtendedViewPager)findViewById(R.id.pagerPaperArticle);
        mOnlineArticlePager = (ViewPager)findViewById(R.id.pagerOnlineArticle);

        mAutoSearchDataList = new ArrayList<AutoSearchData>();
        mAutoKeyStringList = new ArrayList<String>();

        // Fills both lists and starts the per-key requests. It must run before the spinner adapter
        // and the key pager read these lists.
        makeAutoSearchDataList();

        mAutoSearchKeySpinner = (Spinner)findViewById(R.id.spinnerKeywordSelect);
        // The spinner shares mAutoKeyStringList, so spinner item i is key page i. Picking an item
        // pages the key pager, and the page listener selects the spinner item back.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mAutoKeyStringList);
        mAutoSearchKeySpinner.setAdapter(spinnerAdapter);
        mAutoSearchKeySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mAutoSearchDataViewPager.setCurrentItem(i, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mAutoSearchDataPagerAdapter = new AutoSearchKeyPagerAdapter(this);

        mAutoSearchDataViewPager = (ViewPager)findViewById(R.id.pagerAutoSearch);
        mAutoSearchDataViewPager.setAdapter(mAutoSearchDataPagerAdapter);

        // An empty list closes the screen before any page listener or button is wired. The list is
        // also empty when mApp.mAutoSearchKeyList is null, because makeAutoSearchDataList returns
        // early.
        if(mAutoSearchDataList.size() > 0) {
            mCurSearchKeyIndex = 0;
        }
        else {
            super.finish();
            return;
        }

        mAutoSearchDataViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Changing key page points both article pagers at the new key through
                // mCurSearchKeyIndex and sets the paper scrap icon from that key's first paper
                // article. mAllSearchData.refreshList then updates the new page's zero-result
                // layouts and lists. When those list views exist, it also notifies both article
                // adapters, so they rebuild from the new key's lists before they are moved to item
                // 0.
                mCurSearchKeyIndex = i;
                mAutoSearchKeySpinner.setSelection(i, true);

                AutoSearchData asd = mAutoSearchDataList.get(mCurSearchKeyIndex);
                if(asd.mPaperArticleList.size() != 0) {
                    boolean bscrapped = asd.mPaperArticleList.get(0).scrapped;
                    if(bscrapped == true) {
                        mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                    }
                    else {
                        mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                    }
                }

                if(mAllSearchData != null) {
                    mAllSearchData.refreshList(true, true, mCurSearchKeyIndex);
                    mPaperArticlePager.setCurrentItem(0, true);
                    mOnlineArticlePager.setCurrentItem(0, true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        mScrapButton = (ImageButton)findViewById(R.id.buttonScrap);
        mTextViewButton = (ImageButton)findViewById(R.id.buttonTextView);
        mShareButton = (ImageButton)findViewById(R.id.buttonShare);

        mShareOnlineButton = (ImageButton)findViewById(R.id.buttonShareOnline);
        mScrapOnlineButton = (ImageButton)findViewById(R.id.buttonScrapOnline);

        // With scrapping disabled, only the paper scrap button is greyed out; the online scrap and
        // share buttons are unaffected.
        if(mApp.mEnableScrap == false) mScrapButton.setEnabled(false);

        // When mCheckOn is 0, online scrap is offered for every article. Otherwise it is offered
        // only when the article's media code is listed. This check runs here and again when the
        // current online page is built or changes.
        if(mApp.mCheckOn == 0) {
            mScrapOnlineButton.setVisibility(View.VISIBLE);
        }
        else {
            mScrapOnlineButton.setVisibility(View.GONE);

            // The online pager has no adapter before initPager, so getCurrentItem gives its
            // initial 0. This check therefore looks at the first key's first online article, if
            // there is one.
            int nKeyIndex = mAutoSearchDataViewPager.getCurrentItem();
            int nOnlineArticleIndex = mOnlineArticlePager.getCurrentItem();

            AutoSearchData asd = mAutoSearchDataList.get(nKeyIndex);
            if(asd.mOnlineArticleList.size() > 0) {
                Article article = asd.mOnlineArticleList.get(nOnlineArticleIndex);

                if(mApp.mCheckOnlineMediaList.contains(article.online_mediacode)) {
                    mScrapOnlineButton.setVisibility(View.VISIBLE);
                }
                else {
                    mScrapOnlineButton.setVisibility(View.GONE);
                }
            }
        }

        mScrapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the key page and paper page from the pagers, not from the stored indexes,
                // so it acts on what is on screen. mScrapBookEnable picks the request.
                // ScrapArticle5 toggles through a single endpoint. ScrapArticle adds or deletes
                // using the folder and group ids.
                if(mAutoSearchDataList.size() == 0) return;

                int nKeyIndex = mAutoSearchDataViewPager.getCurrentItem();
                int position = mPaperArticlePager.getCurrentItem();

                AutoSearchData asd = mAutoSearchDataList.get(nKeyIndex);
                if(asd.mPaperArticleList.size() == 0) return;

                Article article = asd.mPaperArticleList.get(position);

                if(mApp.mScrapBookEnable == true) {
                    ScrapArticle5(article);
                }
                else {
                    ScrapArticle(article);
                }
            }
        });


        mScrapOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Online articles can be scrapped only through ScrapArticle5. With
                // mScrapBookEnable false, a click reads the article and then does nothing.
                if(mAutoSearchDataList.size() == 0) return;

                int nKeyIndex = mAutoSearchDataViewPager.getCurrentItem();
                int position = mOnlineArticlePager.getCurrentItem();

                AutoSearchData asd = mAutoSearchDataList.get(nKeyIndex);
                if(asd.mOnlineArticleList.size() == 0) return;

                Article article = asd.mOnlineArticleList.get(position);

                if(mApp.mScrapBookEnable == true) {
                    ScrapArticle5(article);
                }
            }
        });


        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mAutoSearchDataList.size() == 0) return;
                showMsg("기사 공유 준비 중…");

                // When the current key has no paper articles, the click returns after the message
                // has already been shown.
                int nKeyIndex = mAutoSearchDataViewPager.getCurrentItem();
                int position = mPaperArticlePager.getCurrentItem();

                AutoSearchData asd = mAutoSearchDataList.get(nKeyIndex);
                if(asd.mPaperArticleList.size() == 0) return;

                Article article = asd.mPaperArticleList.get(position);
                ShareArticle(article);

            }
        });

        mShareOnlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mAutoSearchDataList.size() == 0) return;

                int nKeyIndex = mAutoSearchDataViewPager.getCurrentItem();
                int position = mOnlineArticlePager.getCurrentItem();

                AutoSearchData asd = mAutoSearchDataList.get(nKeyIndex);
                if(asd.mOnlineArticleList.size() == 0) return;

                Article article = asd.mOnlineArticleList.get(position);
                ShareArticle(article);
            }
        });

        mTextViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mAutoSearchDataList.size() == 0) return;

                int nKeyIndex = mAutoSearchDataViewPager.getCurrentItem();
                int position = mPaperArticlePager.getCurrentItem();
                AutoSearchData asd = mAutoSearchDataList.get(nKeyIndex);
                if(asd.mPaperArticleList.size() == 0) return;

                Article article = asd.mPaperArticleList.get(position);
                // The overlay shows article.contents, which makePaperArticleList fills from a
                // separate request for each article. The toast appears instead when contents is
                // null or empty, for example before that answer arrives. An article whose title is
                // the print-advertisement label also gets the toast, even when it has text.
                if(article.contents != null && article.contents.isEmpty() == false) {
                    if(article.title.equals("지면광고")) {
                        Toast.makeText(AutoSearchListTabletActivity2.this, "이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mTextShowMode = true;

                    mContentsBack.setVisibility(View.VISIBLE);
                    mContentsWV.setVisibility(View.VISIBLE);
                    // Loaded with no base URL, so relative links in the text have nothing to
                    // resolve against.
                    mContentsWV.loadDataWithBaseURL(null, article.contents, "text/html", "UTF-8", null);
                }
                else {
                    Toast.makeText(AutoSearchListTabletActivity2.this, "이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", Toast.LENGTH_SHORT).show();
                }

            }
        });

        Button btnWeb = (Button)findViewById(R.id.buttonCloseWeb);
        btnWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the overlay; the WebView keeps the loaded text and zoom until
                // the next article replaces it.
                mTextShowMode = false;
                mContentsBack.setVisibility(View.INVISIBLE);
                mContentsWV.setVisibility(View.INVISIBLE);
            }
        });

        // Consumes every touch on the overlay background, so pages and lists beneath it do not
        // react while the text is shown.
        mContentsBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Touches stay blocked and the round spinner stays visible until the delayed
        // waitInitPagerHandler runs. Only then do the article pagers get their adapters.
        mRefreshing = true;
        mProgressCircle.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new waitInitPagerHandler(), 1000);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning to this screen rebuilds every key page, because the adapter answers
        // POSITION_NONE. Both article pagers are moved back to their first item.
        if(mAutoSearchDataPagerAdapter != null) mAutoSearchDataPagerAdapter.notifyDataSetChanged();

        if(mPaperArticlePager != null) {
            mPaperArticlePager.setCurrentItem(0, true);
        }
        if(mOnlineArticlePager != null) {
            mOnlineArticlePager.setCurrentItem(0, true);
        }

    }

  /**
   * Gives both article pagers their adapters and page listeners, rebuilds the key pages and sets
   * the paper scrap icon from the first key's first paper article. It reads
   * mAutoSearchDataList.get(0), so at least one key must exist. onCreate guarantees this before
   * posting the handler that calls it.
   */
  public void initPager() {

            mPaperPagerAdapter = new ArticleTouchImageAdapter();

            mPaperArticlePager.setAdapter(mPaperPagerAdapter);
            mPaperArticlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(final int i) {
                    // Keeps mCurPaperArticleIndex equal to the visible page, which sets the image
                    // adapter's prefetch direction. Sets the scrap icon for the page, highlights
                    // and scrolls to the matching row in the current key page's paper list, and
                    // closes the text overlay, which would otherwise show the previous page's
                    // text.
                    int nKeyIndex = mAutoSearchDataViewPager.getCurrentItem();
                    int nArticleIndex = mPaperArticlePager.getCurrentItem();

                    AutoSearchData asd = mAutoSearchDataList.get(nKeyIndex);
                    Article article = asd.mPaperArticleList.get(nArticleIndex);

                    mCurPaperArticleIndex = nArticleIndex;
                    if(article.scrapped == true) {
                        mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                    }
                    else {
                        mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                    }

                    mAutoSearchDataPagerAdapter.refreshPosition(i, 0, mCurSearchKeyIndex);

                    resetScreen();
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

            mOnlinePagerAdapter = new OnlineArticlePagerAdapter(this);

            mOnlineArticlePager.setAdapter(mOnlinePagerAdapter);
            mOnlineArticlePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(final int i) {
                    // Runs the media-code check again for the newly shown online article, sets the
                    // online scrap icon from its flag, and highlights the matching row in the
                    // current key page's online list.
                    int nKeyIndex = mAutoSearchDataViewPager.getCurrentItem();
                    int nArticleIndex = mOnlineArticlePager.getCurrentItem();

                    AutoSearchData asd = mAutoSearchDataList.get(nKeyIndex);
                    Article article = asd.mOnlineArticleList.get(nArticleIndex);

                    mCurOnlineArticleIndex = nArticleIndex;

                    if(mApp.mCheckOn != 0) {
                        mScrapOnlineButton.setVisibility(mApp.mCheckOnlineMediaList.contains(article.online_mediacode) ? View.VISIBLE : View.GONE);
                    }

                    if(article.scrapped == true) {
                        mScrapOnlineButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                    }
                    else {
                        mScrapOnlineButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                    }

                    mAutoSearchDataPagerAdapter.refreshPosition(i, 1, mCurSearchKeyIndex);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });


            // Rebuilds the key pages now that both article adapters exist, so refreshList calls
            // made from then on can reach them.
            mAutoSearchDataPagerAdapter.notifyDataSetChanged();

            // Reads the first key only. Until the fetch callbacks merge articles into
            // mAllSearchData, this list may be empty and the icon is left as it is.
            AutoSearchData asd = mAutoSearchDataList.get(0);
            if(asd.mPaperArticleList.size() != 0) {
                boolean bscrapped = asd.mPaperArticleList.get(0).scrapped;
                if(bscrapped == true) {
                    mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                }
                else {
                    mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                }
            }
    }

    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * The sharing itself is done by mApp.shareArticle. This method only blocks touches and shows
     * the spinner. waithandler clears both 300 ms later, whether or not an IOException was thrown.
     */
    public void ShareArticle(Article article) {
        if(article == null) return;
        showMsg("기사 공유 준비 중…");
        try {
            mRefreshing = true;
            mProgressCircle.setVisibility(View.VISIBLE);
            mApp.shareArticle(this, aq, article);

            new Handler().postDelayed(new waithandler(), 300);
        } catch (IOException e) {
            e.printStackTrace();
            new Handler().postDelayed(new waithandler(), 300);
        }
    }


    /**
     * Adds the article when its scrapped flag is false and deletes it otherwise. mRefreshing stays
     * true until the answer arrives, so the user cannot page away mid-request. The last statement
     * of each callback clears it whatever the status code.
     */
    public void ScrapArticle(final Article article) {
        mRefreshing = true;

        if(article.scrapped == false) {
            Map<String, Object> params = new HashMap<String, Object>();

            params.put("folder_id", mApp.mFolderID);
            params.put("group_id", mApp.mGroupID);
            params.put("article_serial", article.serial);
            params.put("userid", mApp.mID);

            params.put("version", Build.VERSION.SDK_INT);
            params.put("device", Build.MODEL);
            params.put("os", "android");

            String url = mApp.getServerAddr() + "scrap_edit_sm3m.php";
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {
                        if (status.getCode() == 200) {

                            if (json != null) {
                                String id = json.getString("id");
                                String articleSerial = json.getString("articleSerial");

                                // An answer is applied only when both id and articleSerial are
                                // non-empty. A new Article carrying the server id goes into the
                                // app's scrap list, and the article on screen is marked scrapped
                                // in place with the same id.
                                if (!id.isEmpty() && !articleSerial.isEmpty()) {
                                    Article ar = new Article();
                                    ar.serial = article.serial;
                                    ar.scrapID = id;
                                    ar.title = article.title;
                                    ar.scrapped = true;

                                    String strServerURL = article.serial;
                                    ar.imgServerPath = "https://search.example/nsearch/paperDown?filepath=" + strServerURL + "&userid=" + mApp.mID + "&au=1";

                                    mApp.addScrapArticle(ar);

                                    article.scrapped = true;
                                    article.scrapID = id;

                                    // The icon follows the paper article now on screen. Touches
                                    // stayed blocked while waiting, so this is normally the
                                    // article that was just scrapped.
                                    int position = mPaperArticlePager.getCurrentItem();
                                    boolean bScrapped = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(position).scrapped;
                                    if (bScrapped == true) {
                                        mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                                    } else {
                                        mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                                    }

                                    mAutoSearchDataPagerAdapter.refreshPosition(position, 0, mCurSearchKeyIndex);
                                }
                            }
                            mRefreshing = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mRefreshing = false;
                    }

                    mRefreshing = false;
                }

            });


        } else {
            Map<String, Object> params = new HashMap<String, Object>();

            params.put("folder_id", mApp.mFolderID);
            params.put("id", article.scrapID);

            String url = mApp.getServerAddr() + "scrap_delete.php";
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    try {
                        if (status.getCode() == 200) {

                            if (json != null) {
                                // A 200 answer whose body has a boolean status field removes the
                                // local scrap by serial and clears the article's flag and id. A
                                // missing field throws JSONException, which is caught, and nothing
                                // changes.
                                Boolean result = json.getBoolean("status");

                                mApp.delScrapArticle(article.serial);

                                article.scrapped = false;
                                article.scrapID = "";

                                int position = mPaperArticlePager.getCurrentItem();
                                boolean bScrapped = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(position).scrapped;
                                if (bScrapped == true) {
                                    mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                                } else {
                                    mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                                }

                                mAutoSearchDataPagerAdapter.refreshPosition(position, 0, mCurSearchKeyIndex);
                            }

                            mRefreshing = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mRefreshing = false;
                    }

                    mRefreshing = false;
                }

            });
        }
    }


    /** After an online scrap or unscrap, the online button and row follow the online article shown. */
    private void refreshOnlineScrapButton() {
        int position = mOnlineArticlePager.getCurrentItem();
        boolean bScrapped = mAutoSearchDataList.get(mCurSearchKeyIndex).mOnlineArticleList.get(position).scrapped;
        mScrapOnlineButton.setImageDrawable(getResources().getDrawable(bScrapped ? R.drawable.ic_scrap_clear : R.drawable.ic_scrap));
        mAutoSearchDataPagerAdapter.refreshPosition(position, 1, mCurSearchKeyIndex);
    }

    /**
     * Sends the same request, member id plus article serial, whether the article is scrapped or
     * not; the local flag only picks which callback applies the answer. Nothing is sent when the
     * user id, group id or serial is empty. Unlike ScrapArticle, it does not block touches while
     * waiting.
     */
    public void ScrapArticle5(final Article article) {
        if(mApp.mID.isEmpty() || mApp.mGroupID.isEmpty() || article.serial.isEmpty()) return;

        String url = mApp.getServerAddr() + "scrap_edit_sm5m.php";
        Map<String, Object> params = new HashMap<String, Object>();

        params.put("MemberID", mApp.mID);
        params.put("article_serial", article.serial);
        params.put("version", Build.VERSION.SDK_INT);
        params.put("device", Build.MODEL);
        params.put("os", "android");

        if(article.scrapped == false) {
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                   if(status.getCode() == 200) {
                       if(json != null) {
                           try {
                               String id = json.getString("id");

                               Article ar = new Article();
                               ar.serial = article.serial;
                               ar.title = article.title;

                               ar.scrapID = id;
                               ar.scrapped = true;

                               String strServerURL = article.serial;
                               ar.imgServerPath = "https://search.example/nsearch/paperDown?filepath=" + strServerURL + "&userid=" + mApp.mID + "&au=1";

                               mApp.addScrapArticle(ar);
                               // Only the flag is set on the shown article here. The server id is
                               // kept on the copy added to the app's scrap list.
                               article.scrapped = true;

                               // Online articles update the online button and list row through
                               // refreshOnlineScrapButton. Paper articles fall through to the
                               // paper button code below.
                               if(article.isOnlineArticle) {
                                   refreshOnlineScrapButton();
                                   return;
                               }

                               int position = mPaperArticlePager.getCurrentItem();
                               boolean bScrapped = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(position).scrapped;
                               if(bScrapped == true) {
                                   mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                               }
                               else {
                                   mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                               }

                               mAutoSearchDataPagerAdapter.refreshPosition(position, 0, mCurSearchKeyIndex);
                           } catch (Exception e) {
                               e.printStackTrace();
                           }
                       }
                   }
                }
            });
        }
        else {
            aq.ajax(url, params, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    if(status.getCode() == 200) {
                        if(json != null) {
                            try {
                                // Any 200 answer with a non-null body counts as a removal; the
                                // body's contents are not read.
                                mApp.delScrapArticle(article.serial);
                                article.scrapped = false;
                                article.scrapID = "";

                                if(article.isOnlineArticle) {
                                    refreshOnlineScrapButton();
                                    return;
                                }

                                int position = mPaperArticlePager.getCurrentItem();
                                boolean bScrapped = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(position).scrapped;
                                if(bScrapped == true) {
                                    mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                                }
                                else {
                                    mScrapButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                                }

                                mAutoSearchDataPagerAdapter.refreshPosition(position, 0, mCurSearchKeyIndex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Sets mApp.mMainContext back to this activity each time a started activity returns a
        // result.
        mApp.mMainContext = AutoSearchListTabletActivity2.this;
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        // Swallows every touch while mRefreshing is true, so buttons, pagers and lists ignore
        // input until the pending work clears it.
        if(mRefreshing == true) return false;

        return super.dispatchTouchEvent( ev );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys change text zoom instead of sound volume. While the overlay is open they act
        // on its WebView; otherwise they act on the WebView of the current online page. Each press
        // moves 20 points. From the WebView default of 100, up goes 120 through 220 and then stops
        // because 220 > 200. Down goes 80, 60, 40, 20 and then stops because 20 < 25. Other keys,
        // or no WebView found, fall through to the default handling.
        int nOnlineArticleIndex = mOnlineArticlePager.getCurrentItem();

        if(mTextShowMode == true) {
            if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                WebSettings webs = mContentsWV.getSettings();
                if(webs.getTextZoom() > 200) return true;

                int textZoom = webs.getTextZoom();
                webs.setTextZoom(textZoom + 20);

                return true;
            }
            else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                WebSettings webs = mContentsWV.getSettings();
                if(webs.getTextZoom() < 25) return true;

                int textZoom = webs.getTextZoom();
                webs.setTextZoom(textZoom - 20);

                return true;
            }
        }
        else {
            if(mLayoutOnlineArticleView.getVisibility() == View.VISIBLE) {
                // The tag lookup only finds pages the online pager currently holds. When the
                // online panel is hidden, or the page is gone, the key is not consumed here.
                WebView wv = (WebView)mOnlineArticlePager.findViewWithTag("mContentsWV_" + nOnlineArticleIndex);
                if(wv != null) {
                    WebSettings ws = wv.getSettings();
                    if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        if(ws.getTextZoom() > 200) return true;

                        int textZoom = ws.getTextZoom();
                        ws.setTextZoom(textZoom + 20);

                        return true;
                    }
                    else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        if(ws.getTextZoom() < 25) return true;

                        int textZoom = ws.getTextZoom();
                        ws.setTextZoom(textZoom - 20);

                        return true;
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private void resetScreen() {
        // Called on every paper page change, so the overlay never shows the text of a page that
        // has left the screen.
        if(mTextShowMode == true) {
            mTextShowMode = false;
            mContentsBack.setVisibility(View.INVISIBLE);
            mContentsWV.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes the text overlay first; only a second press leaves the screen.
        if(mTextShowMode == true) {
            mTextShowMode = false;
            mContentsBack.setVisibility(View.INVISIBLE);
            mContentsWV.setVisibility(View.INVISIBLE);
        }
        else {
            super.onBackPressed();
        }
    }

    /**
     * Builds one AutoSearchData and one spinner label per configured key. Index 0 becomes
     * mAllSearchData and requests nothing. Each later key starts its fetch at once; the callbacks
     * arrive later and merge into mAllSearchData, which was set during the first iteration.
     */
    private void makeAutoSearchDataList() {
        if(mApp.mAutoSearchKeyList == null) return;

        mAutoSearchDataList.clear();
        mAutoKeyStringList.clear();

        for(int i = 0; i < mApp.mAutoSearchKeyList.size(); i++) {
            AutoSearchKey ask = (AutoSearchKey)mApp.mAutoSearchKeyList.get(i);
            AutoSearchData asd = new AutoSearchData(this, ask);

            mAutoSearchDataList.add(asd);
            mAutoKeyStringList.add(ask.keywords);


            // the first entry collects the articles of all other keys
            if(i == 0) {
                mAllSearchData = asd;
            }
            else {
                asd.getSearchArticleList();
            }
        }

    }

    /**
     * Re-derives every article's scrapped flag and id from mApp.mScrapArticleArray by serial, for
     * both lists of every key. An article not found there is cleared to false with an empty id.
     * mAllSearchData holds the same Article objects, so they are visited more than once with the
     * same result. The cost is articles × scraps string comparisons.
     */
    public void checkAllScrapArticle() {
        for(AutoSearchData asd : mAutoSearchDataList) {
            if(asd.mPaperArticleList != null) {
                for(Article ar : asd.mPaperArticleList) {
                    boolean bfind = false;
                    String strScrapId = "";
                    for(Article scrap_ar : mApp.mScrapArticleArray) {
                        if(ar.serial.equals(scrap_ar.serial)) {
                            strScrapId = scrap_ar.scrapID;
                            bfind = true;
                            break;
                        }
                    }

                    ar.scrapped = bfind;
                    ar.scrapID = strScrapId;
                }
            }

            if(asd.mOnlineArticleList != null) {
                for(Article ar : asd.mOnlineArticleList) {
                    boolean bfind = false;
                    String strScrapId = "";

                    for(Article scrap_ar : mApp.mScrapArticleArray) {
                        if(ar.serial.equals(scrap_ar.serial)) {
                            strScrapId = scrap_ar.scrapID;
                            bfind = true;
                            break;
                        }
                    }

                    ar.scrapped = bfind;
                    ar.scrapID = strScrapId;
                }
            }
        }
    }

    /**
     * Shows the article with the given serial in the current key's paper pager (type 0) or online
     * pager (type 1) and hides the other panel. An unmatched serial selects index 0. Any other
     * type changes nothing.
     */
    public void changeCurrentArticle(int type, String serial) {
        int selectedIndex = mAutoSearchDataViewPager.getCurrentItem();

        AutoSearchData curData = mAutoSearchDataList.get(selectedIndex);
        if(curData == null) return;

        if(type == 0){
            int nIndex = 0;
            for(int i = 0; i < curData.mPaperArticleList.size(); i++) {
                Article ar = curData.mPaperArticleList.get(i);
                if(ar.serial.equals(serial)) {
                    nIndex = i;
                    break;
                }
            }

            mCurPaperArticleIndex = nIndex;
            mPaperArticlePager.setCurrentItem(nIndex, true);

            mLayoutPaperArticleView.setVisibility(View.VISIBLE);
            mLayoutOnlineArticleView.setVisibility(View.GONE);
        }
        else if(type == 1){
            int nIndex = 0;
            for(int i = 0; i < curData.mOnlineArticleList.size(); i++) {
                Article ar = curData.mOnlineArticleList.get(i);
                if(ar.serial.equals(serial)) {
                    nIndex = i;
                    break;
                }
            }

            mCurOnlineArticleIndex = nIndex;
            mOnlineArticlePager.setCurrentItem(nIndex, true);

            mLayoutOnlineArticleView.setVisibility(View.VISIBLE);
            mLayoutPaperArticleView.setVisibility(View.GONE);
        }
    }
    private void checkCurPageImage() {
        // Looks up the current paper page's image view by its ArticleIV_ tag. It returns whether
        // or not the view is found.
        TouchImageView iv = (TouchImageView)mPaperArticlePager.findViewWithTag("ArticleIV_" + mCurPaperArticleIndex);
        if(iv == null) return;
    }

    /**
     * Fills a page view with the image of the article at nIndex in the list at mCurSearchKeyIndex.
     * A bitmap already in AQuery's memory cache is set at once; otherwise it is downloaded, with
     * the horizontal bar showing progress, and set in the callback. mImageStatus becomes 1 once a
     * bitmap is set, which lets destroyItem recycle it. It becomes 2 when the article has no image
     * path.
     */
    private void loadArticleImageToTouchImageView(final TouchImageView img, final int nIndex) {
        AutoSearchData asd = mAutoSearchDataList.get(mCurSearchKeyIndex);
        final Article ar = asd.mPaperArticleList.get(nIndex);



        if(ar.imgServerPath.isEmpty() == false) {
            Bitmap bm = (Bitmap) aq.getCachedImage(ar.imgServerPath);
            if(bm != null) {
                // On the cached path, the round spinner is hidden only for page 0. The download
                // callback below hides it for any page.
                if(nIndex == 0) mProgressCircle.setVisibility(View.GONE);

                setImageOnView(bm, img, -1, true);

                img.invalidate();
                img.resetZoom();
                img.mImageStatus = 1;

                img.mBitmap = bm;

                mProgressHori.setVisibility(View.GONE);
            }
            else {
                mProgressHori.setVisibility(View.VISIBLE);
                // A non-200 status or a null bitmap leaves the view empty and mImageStatus
                // unchanged.
                aq.id(img).progress(R.id.progressBarHori).image(ar.imgServerPath, false, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        if (status.getCode() == 200) {
                            if (bm != null) {
                                if (nIndex == 0) mProgressCircle.setVisibility(View.GONE);

                                setImageOnView(bm, img, -1, true);

                                img.invalidate();
                                img.resetZoom();
                                img.mImageStatus = 1;

                                img.mBitmap = bm;

                                mProgressCircle.setVisibility(View.GONE);
                                checkCurPageImage();
                            }
                        }
                    }
                });
            }
        }
        else {
            img.mImageStatus = 2;
        }
    }

    /**
     * Does nothing when bAni is false. Otherwise, a bitmap larger than mApp.mMaxImageWidth ×
     * mMaxImageHeight is scaled by the smaller ratio. With a 1000×1500 limit, a 2000×2000 bitmap
     * gives ratios 0.5 and 0.75, so it becomes 1000×1000 with imgratio 0.5, and the source is
     * recycled. A bitmap within both limits is set unscaled, and imgratio is left as it was.
     */
    private void setImageOnView(Bitmap bm, TouchImageView iv, int nRealIndex, boolean bAni) {

        if(iv == null) return;

        if(bAni) {
            if(bm.getWidth() <= mApp.mMaxImageWidth && bm.getHeight() <= mApp.mMaxImageHeight) {
                iv.setImageBitmap(bm);
            }
            else {
                float minXRatio = (float)mApp.mMaxImageWidth / (float) bm.getWidth();
                float minYRatio = (float)mApp.mMaxImageHeight / (float) bm.getHeight();
                float imgratio = Math.min(minXRatio, minYRatio);

                Bitmap b = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * imgratio), (int) (bm.getHeight() * imgratio), true);
                iv.setImageBitmap(b);
                iv.imgratio = imgratio;

                bm.recycle();
            }

            // Image paths containing rate=70 force imgratio to 0.7, whatever the scaling above
            // produced.
            if(iv.mArticle.imgServerPath.indexOf("rate=70") > -1) {
                if (iv.imgratio != 0.7f) {
                    iv.imgratio = 0.7f;
                }
            }

            iv.resetZoom();

            if(mPaperPagerAdapter != null) mPaperPagerAdapter.notifyDataSetChanged();

            // Search-term markers are requested once per article. While the article has no marker
            // rectangles, the serial and user id are posted; the answer is stored in markerString
            // and turned into rectangles by makeMarkerPath. Existing rectangles are drawn
            // directly.
            if(iv != null && iv.mArticle != null) {
                if (iv.mArticle.searchMarkerRectList.size() == 0) {
                    final Article ar = iv.mArticle;

                    AQuery aq = new AQuery(iv);
                    Map<String, Object> params = new HashMap<String, Object>();

                    params.put("serial", iv.mArticle.serial);
                    params.put("smid", MyApplication.mID);

                    String addr = "http://marker.example/app/cp_search_term_highlighter_json.php";
                    aq.ajax(addr, params, String.class, new AjaxCallback<String>() {
                        @Override
                        public void callback(String url, String json, AjaxStatus status) {
                            if (status.getCode() == 200) {
                                ar.markerString = json;
                                ar.makeMarkerPath();


                                // Draws only when rectangles were produced and isGetMarkerData is
                                // false. The image pager is notified either way.
                                if (ar.searchMarkerRectList.size() > 0 && !ar.isGetMarkerData) {
                                    if (iv != null) {
                                        iv.drawMarker();
                                    }
                                }

                                mPaperPagerAdapter.notifyDataSetChanged();

                            }
                        }
                    });

                } else {
                    if (iv != null) {
                        iv.drawMarker();
                    }
                }
            }
        }
    }


    /**
     * Posted 300 ms after a share starts; unblocks touches and hides the round spinner.
     */
    class waithandler implements Runnable {
        public void run() {
            mRefreshing = false;
            mProgressCircle.setVisibility(View.GONE);
        }
    }

    /**
     * One page per key, each a TabHost with a paper tab and an online tab holding list views.
     * Every instantiateItem overwrites the adapter's view fields, so these fields only hold the
     * last page built. Later code finds a page's views by tags that embed the page index: mList1_,
     * mList2_, mZero1_, mZero2_.
     */
    public class AutoSearchKeyPagerAdapter extends PagerAdapter {
        Context mContext = null;
        LayoutInflater inflater = null;
        View mRootView = null;
        ListView mList1 = null;
        ListView mList2 = null;
        FrameLayout	mArticleViewLayout1 = null;
        FrameLayout	mArticleViewLayout2 = null;
        RelativeLayout mZeroArticleLayout1 = null;
        RelativeLayout mZeroArticleLayout2 = null;


        AutoSearchListViewTabletAdapter2 adapter1 = null;
        AutoSearchListViewTabletAdapter2 adapter2 = null;

        TabHost tabHost = null;
        public AutoSearchKeyPagerAdapter(Context con) {
            mContext = con;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = inflater.inflate(R.layout.fragment_auto_search_list_tab_in_tablet, null);

            AutoSearchData asd = mAutoSearchDataList.get(position);

            tabHost = (TabHost)mRootView.findViewById(R.id.tab_host);
            tabHost.setup();

            // The tab labels double as the tab tags. Tab 0 is paper and tab 1 is online, which
            // matches type 0 and 1 in refreshPosition and refreshZero.
            TabHost.TabSpec ts1 = tabHost.newTabSpec("지면기사");
            ts1.setIndicator("지면기사");
            ts1.setContent(R.id.tab1);
            tabHost.addTab(ts1);

            TabHost.TabSpec ts2 = tabHost.newTabSpec("온라인기사");
            ts2.setIndicator("온라인기사");
            ts2.setContent(R.id.tab2);
            tabHost.addTab(ts2);

            tabHost.setCurrentTab(0);

            mList1 = (ListView) mRootView.findViewById(R.id.listviewSearchArticles1);
            mList2 = (ListView)mRootView.findViewById(R.id.listviewSearchArticles2);

            mArticleViewLayout1 = (FrameLayout)mRootView.findViewById(R.id.articleViewLayout1);
            mArticleViewLayout2 = (FrameLayout)mRootView.findViewById(R.id.articleViewLayout2);
            mZeroArticleLayout1 = (RelativeLayout)mRootView.findViewById(R.id.zeroSearchData1);
            mZeroArticleLayout2 = (RelativeLayout)mRootView.findViewById(R.id.zeroSearchData2);

            // Each list view gets an adapter built over this key's own paper or online list, with
            // type 0 or 1.
            AutoSearchListViewTabletAdapter2 adapter1 = new AutoSearchListViewTabletAdapter2(mContext, R.layout.article_list_item_with_info, asd.mPaperArticleList, 0);
            AutoSearchListViewTabletAdapter2 adapter2 = new AutoSearchListViewTabletAdapter2(mContext, R.layout.article_list_item_with_info, asd.mOnlineArticleList, 1);

            mList1.setAdapter(adapter1);
            mList2.setAdapter(adapter2);
            mList1.invalidate();
            mList2.invalidate();

            mList1.setTag("mList1_" + position);
            mList2.setTag("mList2_" + position);

            // The flags are set true when the list is empty at build time, and an empty list shows
            // its zero-result layout. refreshZero later switches that layout as the lists fill.
            asd.paperOK = (asd.mPaperArticleList.size() == 0);
            if(asd.paperOK == true) mZeroArticleLayout1.setVisibility(View.VISIBLE);
            asd.onlineOK = (asd.mOnlineArticleList.size() == 0);
            if(asd.onlineOK == true) mZeroArticleLayout2.setVisibility(View.VISIBLE);

            mZeroArticleLayout1.setTag("mZero1_" + position);
            mZeroArticleLayout2.setTag("mZero2_" + position);

            container.addView(mRootView);

            // With online search disabled, the tab strip is hidden and only the first tab, paper,
            // is reachable.
            if(((AutoSearchListTabletActivity2)mContext).mApp.EnableOnline == false) {
                tabHost.getTabWidget().setVisibility(View.GONE);
            }
            return mRootView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Keys in reporter mode (mode 1) get a reporter prefix before their keywords.
            return (mAutoSearchDataList.get(position).mAsk.mode == 1 ? "[기자]" + mAutoSearchDataList.get(position).mAsk.keywords : mAutoSearchDataList.get(position).mAsk.keywords);
        }

        @Override
        public int getCount() {
            return mAutoSearchDataList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page. This is how
            // refilled lists and fresh tags reach the screen.
            return POSITION_NONE;
        }

        /**
         * Marks row i as selected and scrolls to it, in the paper list (type 0) or the online list
         * (any other type) of key page pageIndex. Does nothing when that page is not currently
         * built.
         */
        public void refreshPosition(int i, int type, int pageIndex) {
            if(type == 0) {
                ListView lv1 = (ListView)mAutoSearchDataViewPager.findViewWithTag("mList1_" + pageIndex);
                if(lv1 != null) {
                    AutoSearchListViewTabletAdapter2 adapter = (AutoSearchListViewTabletAdapter2)lv1.getAdapter();
                    if(adapter != null) {
                        adapter.mSelectedIndex = i;
                        adapter.notifyDataSetChanged();
                        lv1.smoothScrollToPosition(i);
                    }
                }
            }
            else {
                ListView lv2 = (ListView)mAutoSearchDataViewPager.findViewWithTag("mList2_" + pageIndex);
                if(lv2 != null) {
                    AutoSearchListViewTabletAdapter2 adapter = (AutoSearchListViewTabletAdapter2)lv2.getAdapter();
                    if(adapter != null) {
                        adapter.mSelectedIndex = i;
                        adapter.notifyDataSetChanged();
                        lv2.smoothScrollToPosition(i);
                    }
                }
            }
        }

        /**
         * Shows the zero-result layout when the chosen list of page pageIndex is empty and makes
         * it INVISIBLE otherwise. Type 0 means paper, anything else online. Pages that are not
         * built are skipped.
         */
        public void refreshZero(int type, int pageIndex) {

            AutoSearchData asd = mAutoSearchDataList.get(pageIndex);

            RelativeLayout mZeroArticleLayout1 = (RelativeLayout)mAutoSearchDataViewPager.findViewWithTag("mZero1_" + pageIndex);
            RelativeLayout mZeroArticleLayout2 = (RelativeLayout)mAutoSearchDataViewPager.findViewWithTag("mZero2_" + pageIndex);

            if(type == 0) {

                if(mZeroArticleLayout1 != null) {
                    if(asd.mPaperArticleList.size() != 0) {
                        mZeroArticleLayout1.setVisibility(View.INVISIBLE);
                    }
                    else {
                        mZeroArticleLayout1.setVisibility(mZeroArticleLayout1.VISIBLE);
                    }
                }
            }
            else {

                if(mZeroArticleLayout2 != null) {
                    if(asd.mOnlineArticleList.size() != 0) {
                        mZeroArticleLayout2.setVisibility(View.INVISIBLE);
                    }
                    else {
                        mZeroArticleLayout2.setVisibility(mZeroArticleLayout2.VISIBLE);
                    }
                }
            }
        }
    }


    /**
     * Pages the paper articles of the key at mCurSearchKeyIndex as zoomable images tagged
     * ArticleIV_<position>. getCount and each page read the list when called, so a change of key
     * only takes effect after notifyDataSetChanged.
     */
    public class ArticleTouchImageAdapter extends PagerAdapter {

        public ArticleTouchImageAdapter() {

        }

        @Override
        public int getCount() {

            return mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            TouchImageView img = (TouchImageView)object;

            // Bitmaps are recycled only when mImageStatus is 1, meaning a bitmap was set. Both the
            // drawable's bitmap and mBitmap are recycled. When they are one object, as for an
            // unscaled image, the isRecycled check skips the second call.
            if(img.mImageStatus == 1) {
                if (img.getDrawable() != null) {
                    if (((BitmapDrawable) img.getDrawable()).getBitmap() != null) {
                        ((BitmapDrawable) img.getDrawable()).getBitmap().recycle();
                    }
                }

                if (img.mBitmap != null && !img.mBitmap.isRecycled()) {
                    img.mBitmap.recycle();
                }
            }

            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final int nIndex = position;

            AutoSearchData asd = mAutoSearchDataList.get(mCurSearchKeyIndex);
            if(asd == null) return null;

            // An empty list, or a position at or past its end, gets no view.
            if(mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.size() == 0 ||
                    mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.size() <= position) return null;

            final TouchImageView img = new TouchImageView(container.getContext());
            img.mEnableClick = false;
            img.mArticle = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(position);
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            img.setTag("ArticleIV_" + position);

            // A memory-cached bitmap is applied here with the same scaling and rate=70 rule as
            // setImageOnView. A cache miss goes to loadArticleImageToTouchImageView, which may
            // download the image.
            Bitmap bm = new AQuery(img).getCachedImage(img.mArticle.imgServerPath);
            if(bm != null) {
                if(bm.getWidth() <= mApp.mMaxImageWidth && bm.getHeight() <= mApp.mMaxImageHeight) {
                    img.setImageBitmap(bm);
                }
                else {
                    float minXRatio = (float) mApp.mMaxImageWidth / (float) bm.getWidth();
                    float minYRatio = (float) mApp.mMaxImageHeight / (float) bm.getHeight();
                    float imgratio = Math.min(minXRatio, minYRatio);

                    Bitmap b = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * imgratio), (int) (bm.getHeight() * imgratio), true);
                    img.setImageBitmap(b);
                    img.imgratio = imgratio;

                    bm.recycle();
                }

                if(img.mArticle.imgServerPath.indexOf("rate=70") > -1) {
                  if (img.imgratio != 0.7f) {
                    img.imgratio = 0.7f;
                  }
                }

                img.mImageStatus = 1;
                img.mBitmap = bm;
                mProgressCircle.setVisibility(View.GONE);

                if(img != null && img.mArticle != null) {
                    // Unlike setImageOnView, this path skips the marker request when
                    // isGetMarkerData is true, and then draws whatever markers exist.
                    if(img.mArticle.searchMarkerRectList.size() == 0 && img.mArticle.isGetMarkerData == false) {

                        final Article ar = img.mArticle;

                        AQuery aq = new AQuery(img);
                        Map<String, Object> params = new HashMap<String, Object>();

                        params.put("serial", img.mArticle.serial);
                        params.put("smid", mApp.mID);

                        String addr = "http://marker.example/app/cp_search_term_highlighter_json.php";
                        aq.ajax(addr, params, String.class, new AjaxCallback<String>() {
                            @Override
                            public void callback(String url, String json, AjaxStatus status) {
                                if (status.getCode() == 200) {
                                    ar.markerString = json;
                                    ar.makeMarkerPath();


                                    if (ar.searchMarkerRectList.size() > 0) {
                                        if (img != null) {
                                            img.drawMarker();
                                        }
                                    }

                                    mPaperPagerAdapter.notifyDataSetChanged();

                                }
                            }
                        });

                    } else {
                        img.drawMarker();
                    }
                }
            }
            else {
                loadArticleImageToTouchImageView(img, position);
            }

            // prefetch the next two pages in the direction of paging
            Article ar1 = null;
            Article ar2 = null;

            if(mCurPaperArticleIndex > position && position > 0) {
                ar1 = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(position - 1);
                if(position - 2 >= 0) {
                    ar2 = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(position - 2);
                }
            }
            else if(mCurPaperArticleIndex < position) {
                // The forward bound is the list size. With 10 articles and position 5,
                // articles 6 and 7 are cached. Going backward, position 5 caches 4 and 3, and
                // position 0 caches nothing. When position equals mCurPaperArticleIndex, nothing
                // is prefetched. Because that index starts at -1, the first pages count as
                // forward.
                if(position + 1 < mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.size()) {
                    ar1 = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(position + 1);
                    if(position + 2 < mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.size()) {
                        ar2 = mAutoSearchDataList.get(mCurSearchKeyIndex).mPaperArticleList.get(position + 2);
                    }
                }
            }

            // Only images with no cached file are prefetched. Each one gets its own thread that
            // calls aq.cache, so later pages can be served from the cache.
            if(ar1 != null) {
                File f = aq.getCachedFile(ar1.imgServerPath);
                if (f == null) {
                    final String path = ar1.imgServerPath;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            aq.cache(path, 0);
                        }
                    }).start();

                }
            }

            if(ar2 != null) {
                File f = aq.getCachedFile(ar2.imgServerPath);
                if (f == null) {
                    final String path = ar2.imgServerPath;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            aq.cache(path, 0);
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
    }



    /**
     * Pages the online articles of the key at mCurSearchKeyIndex. Each page has a title, a
     * date-and-media line and a WebView tagged mContentsWV_<position>. Text is fetched once per
     * article and kept in article.contents; later builds of the same page reuse it.
     */
    public class OnlineArticlePagerAdapter extends PagerAdapter {
        Context mContext = null;
        LayoutInflater inflater = null;
        View mRootView = null;

        TextView mTitleTV = null;
        TextView mArticleInfoTV = null;
        WebView mContentsWV = null;

        Article mArticle = null;
        RelativeLayout mZeroArticleLayout = null;


        public OnlineArticlePagerAdapter(Context con) {
            mContext = con;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mRootView = inflater.inflate(R.layout.fragment_tablet_online_search_list, null);

            mArticle = mAutoSearchDataList.get(mCurSearchKeyIndex).mOnlineArticleList.get(position);

            // Only the page being built at the pager's current item updates the online scrap
            // button. Neighbouring pages built ahead of time leave it alone.
            if(mApp.mCheckOn != 0 && position == mOnlineArticlePager.getCurrentItem()) {
                mScrapOnlineButton.setVisibility(mApp.mCheckOnlineMediaList.contains(mArticle.online_mediacode) ? View.VISIBLE : View.GONE);
            }


            mTitleTV = (TextView) mRootView.findViewById(R.id.searchArticleTitle);
            mArticleInfoTV = (TextView) mRootView.findViewById(R.id.textViewArticleInfo);
            mContentsWV = (WebView) mRootView.findViewById(R.id.tvArticleContents);
            mZeroArticleLayout = (RelativeLayout)mRootView.findViewById(R.id.zeroSearchData);

            // The replaced title is written back into the shared Article, so the change persists
            // after this page is destroyed.
            mArticle.title = mArticle.title.replace("&lsquo;", "'");
            mTitleTV.setText(mArticle.title);

            String medianame = mArticle.online_medianame;
            String datetime = mArticle.online_datetime;

            // online_datetime must hold at least 14 characters in the form yyyyMMddHHmmss. It is
            // shown as yyyy-MM-dd HH:mm:ss followed by the media name in square brackets.
            datetime = datetime.substring(0, 4) + "-" + (datetime.substring(4, 6)) + "-"+ datetime.substring(6, 8) + " " + datetime.substring(8, 10) + ":"+ datetime.substring(10, 12)+ ":"+ datetime.substring(12, 14)
                    + " [" + medianame + "]";
            mArticleInfoTV.setText(datetime);

            mContentsWV.setTag("mContentsWV_" + position);
            // Placeholder text that stays until the answer arrives, and stays for good if the
            // answer fails or cannot be parsed.
            mContentsWV.loadData("<br><br>기사 내용을 받는 중입니다...", "text/html; charset=UTF-8",null);

            // contents must not be null here; an empty string means the text has not been fetched
            // yet.
            if (mArticle.contents.isEmpty() == true) {

                AQuery aq = new AQuery(mContentsWV);
                // The answer fills this page's view and article; the adapter's fields by then hold
                // the last page built.
                final WebView pageWV = mContentsWV;
                final Article pageArticle = mArticle;
                String addr = "https://search.example/nsearch/onlineView";

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("article_serial_id", mArticle.serial);

                // Full text is requested only when media checking is off or the article's media
                // code is listed. This is the same rule that decides whether online scrap is
                // offered.
                if (mApp.mCheckOnlineMediaList.contains(mArticle.online_mediacode) || mApp.mCheckOn == 0)
                  params.put("incContent", "true");

                aq.ajax(addr, params, String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String xml, AjaxStatus status) {

                        if (status.getCode() == 200) {
                            if (!xml.isEmpty()) {
                                String xmlString = xml.trim();

                                try {
                                    // The answer is parsed as XML and only its text child is used.
                                    // A SAXException leaves the placeholder and the empty
                                    // contents, so the next build of the page tries again.
                                    XmlDom xd = new XmlDom(xmlString);
                                    String strContent = xd.child("text").text();

                                    // The steps run in order. Spaces are collapsed first, so each
                                    // toolbar word is matched right before a newline. Then lines
                                    // holding a single space are dropped, and then newline runs
                                    // are shortened. Each replace handles non-overlapping matches,
                                    // so four newlines become three after one pass. After the
                                    // seven passes, any run of up to 28 newlines ends as two.
                                    strContent = strContent.replace("\r\n", "\n");
                                    strContent = strContent.replace("   ", "");
                                    strContent = strContent.replace("  ", " ");

                                    strContent = strContent.replace("Tweet\n", "\n");
                                    strContent = strContent.replace("글씨크기\n", "\n");
                                    strContent = strContent.replace("URL단축\n", "\n");
                                    strContent = strContent.replace("목록\n", "\n");
                                    strContent = strContent.replace("메일\n", "\n");
                                    strContent = strContent.replace("인쇄\n", "\n");

                                    strContent = strContent.replace("\n \n", "\n");
                                    strContent = strContent.replace("\n \n", "\n");
                                    strContent = strContent.replace("\n \n", "\n");

                                    strContent = strContent.replace("\n\n\n", "\n\n");
                                    strContent = strContent.replace("\n\n\n", "\n\n");
                                    strContent = strContent.replace("\n\n\n", "\n\n");
                                    strContent = strContent.replace("\n\n\n", "\n\n");
                                    strContent = strContent.replace("\n\n\n", "\n\n");
                                    strContent = strContent.replace("\n\n\n", "\n\n");
                                    strContent = strContent.replace("\n\n\n", "\n\n");

                                    strContent = strContent.replace("\n", "<br>");

                                    // Stored without the source link, so a later build adds the
                                    // link exactly once in the branch below.
                                    pageArticle.contents = strContent;

                                    String strLinkUrlHtml = "<a href=" + pageArticle.online_url + " target='_blank'>[원본 기사 열기]</a><br><br>";

                                    strContent = strLinkUrlHtml + strContent;
                                    pageWV.loadDataWithBaseURL(null, strContent, "text/html", "UTF-8", null);
                                } catch (SAXException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
            else {
                // Uses the text kept by an earlier fetch, prefixed with the same link to the
                // source article.
                String strContent = mArticle.contents;
                String strLinkUrlHtml = "<a href=" + mArticle.online_url + " target='_blank'>[원본 기사 열기]</a><br><br>";
                strContent = strLinkUrlHtml + strContent;
                mContentsWV.loadDataWithBaseURL(null, strContent, "text/html", "UTF-8", null);
            }

            container.addView(mRootView);
            return mRootView;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "[검색어]" + mAutoSearchDataList.get(mCurSearchKeyIndex).mAsk.keywords;
        }

        @Override
        public int getCount() {
            // Reads the list at mCurSearchKeyIndex each time, so it changes with the key page once
            // notifyDataSetChanged runs.
            return mAutoSearchDataList.get(mCurSearchKeyIndex).mOnlineArticleList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


    /**
     * Holds one key's paper and online article lists and fetches them. paperOK and onlineOK are
     * set true once the corresponding answer has been processed. The key pager also sets them from
     * whether a list is empty when a page is built.
     */
    public class AutoSearchData {
        public ArrayList<Article> mPaperArticleList = null;
        public ArrayList<Article> mOnlineArticleList = null;

        String mSearchPaperArticleListString = "";
        String mSearchOnlineArticleListString = "";

        Context mCon = null;
        AutoSearchKey mAsk = null;

        boolean paperOK = false;
        boolean onlineOK = false;

        AQuery aq = null;

        public AutoSearchData(Context con, AutoSearchKey ak) {
            mPaperArticleList = new ArrayList<Article>();
            mOnlineArticleList = new ArrayList<Article>();

            mCon = con;
            mAsk = ak;
            aq = new AQuery(con);
        }

        /**
         * Requests the key's paper articles for today only, with begin and end dates both today as
         * yyyyMMdd, up to 500 from offset 0. A key whose keywords equal the all-list label sends
         * nothing. In the callback, when online search is enabled and the key is in keyword mode
         * (0), the online list is requested with the same keyword, condition, dates and order.
         * Reporter mode (1) sends srch_obj reporter and sets onlineOK without an online request.
         */
        public void getSearchArticleList() {
            if(mAsk.keywords.equals("[전체 목록]")) return;

            String sp = "0";

            Calendar calNow = Calendar.getInstance();
            Calendar calDay2 = Calendar.getInstance();
            calDay2.add(Calendar.DATE, -2);

            Calendar calDay6 = Calendar.getInstance();
            calDay6.add(Calendar.DATE, -6);

            Calendar calToday = Calendar.getInstance();
            if (calToday.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                calToday.add(Calendar.DATE, -2);
            }
            else {
                calToday.add(Calendar.DATE, -1);
            }

            Date paperDateToday = calNow.getTime();
            Date paperDate2 = calDay2.getTime();
            Date paperDate6 = calDay6.getTime();
            Date paperDateToset = calToday.getTime();

            SimpleDateFormat sdfnow = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
            String date_begin = sdfnow.format(paperDateToday);
            String date_end = sdfnow.format(paperDateToday);

            String resultType = "map";

            String mediacodes = "";

            // Only four-character media codes are kept, each followed by an underscore: the codes
            // ABCD, XY and EFGH give ABCD_EFGH_.
            for(String mc : mAsk.arMediaCodes) {
                if(mc.length() == 4) mediacodes += mc + "_";
            }

            // Whitespace is normalised for the query. Trimming is followed by five passes that
            // turn double spaces into single ones, and then spaces become underscores. "a   b"
            // goes to "a  b", then "a b", and ends as "a_b".
            String keyword_input = mAsk.keywords.trim().replace("  ", " ").replace("  ", " ").replace("  ", " ").replace("  ", " ").replace("  ", " ").replace(" ", "_");
            String rm_keyword_input = mAsk.ex_keywords.trim().replace("  ", " ").replace("  ", " ").replace("  ", " ").replace("  ", " ").replace("  ", " ").replace(" ", "_");
            // option selects condition o, otherwise a; alignment selects order m:a, otherwise t:a.
            // The same order is computed again for the online request.
            String condition_input = mAsk.option ? "o" : "a";

            String srch_obj = mAsk.mode == 1 ? "reporter" : "";
            String keyword_check = "1";

            String head = "0";
            String so = mAsk.alignment ? "m:a" : "t:a";

            Map<String, Object> params = new HashMap<String, Object>();

            params.put("keyword", keyword_input);
            params.put("paper", mediacodes);
            params.put("resultType", resultType);
            params.put("rm_keyword", rm_keyword_input);

            params.put("condition", condition_input);
            params.put("begin_date", date_begin);
            params.put("end_date", date_end);

            params.put("keyword_check", keyword_check);
            params.put("srch_obj", srch_obj);
            params.put("head", head);

            params.put("sp", sp);
            params.put("pd", "500");
            params.put("so", so);
            params.put("sm_id", mApp.mID);
            // Both requests send the device's ANDROID_ID in the dummy parameter.
            params.put("dummy", Settings.Secure.getString(mCon.getContentResolver(), Settings.Secure.ANDROID_ID));

            String addr = "https://search.example/nsearch/paperListUTF8";
            aq.ajax(addr, params, String.class, new AjaxCallback<String>() {
                @Override
                public void callback(String url, String jsonString, AjaxStatus status) {
                    // A null answer becomes an empty string, which makePaperArticleList treats as
                    // no data, so paperOK is still set and the merge still runs.
                    mSearchPaperArticleListString = (jsonString != null) ? jsonString : "";
                    makePaperArticleList();

                    if(mApp.EnableOnline == false) return;

                    if(mAsk.mode == 0) {
                        String so = mAsk.alignment ? "m:a" : "t:a";

                        Map<String, Object> params = new HashMap<String, Object>();

                        params.put("keyword", keyword_input);
                        params.put("sm_id", mApp.mID);

                        params.put("condition", condition_input);
                        params.put("resultType", resultType);
                        params.put("begin_date", date_begin);

                        params.put("end_date", date_end);
                        params.put("sp", sp);
                        params.put("pd", "500");

                        params.put("so", so);
                        params.put("dummy", Settings.Secure.getString(mCon.getContentResolver(), Settings.Secure.ANDROID_ID));

                        String addr = "https://search.example/nsearch/onlineListUTF8";
                        aq.ajax(addr, params, String.class, new AjaxCallback<String>() {
                            @Override
                            public void callback(String url, String jsonString, AjaxStatus status) {
                                mSearchOnlineArticleListString = (jsonString != null) ? jsonString : "";
                                makeOnlineArticleList();
                            }
                        });
                    }
                    else {
                        onlineOK = true;
                    }
                }
            });
        }

        /**
         * Updates key page pageIndex after a list changes. It sets the zero-result layout, resets
         * the selection to row 0 with a scroll to the top, and rebuilds the matching article
         * pager. It is called on mAllSearchData, but pageIndex picks the page, so it serves
         * whichever page is shown. It does nothing before the key pager adapter exists, and skips
         * a page that is not built.
         */
        public void refreshList(boolean bPaper, boolean bOnline, int pageIndex) {
            if(mAutoSearchDataPagerAdapter == null) return;

            if(bPaper == true) {
                mAutoSearchDataPagerAdapter.refreshZero(0, pageIndex);
                ListView lv = (ListView)mAutoSearchDataViewPager.findViewWithTag("mList1_" + pageIndex);
                if(lv != null) {
                    AutoSearchListViewTabletAdapter2 adapter = (AutoSearchListViewTabletAdapter2)lv.getAdapter();
                    if(adapter != null) {
                        adapter.mSelectedIndex = 0;
                        adapter.notifyDataSetChanged();
                        lv.smoothScrollToPosition(0);

                    }

                    if(((AutoSearchListTabletActivity2)mCon).mPaperPagerAdapter != null) ((AutoSearchListTabletActivity2)mCon).mPaperPagerAdapter.notifyDataSetChanged();
                }
            }

            if(bOnline == true) {
                mAutoSearchDataPagerAdapter.refreshZero(1, pageIndex);
                ListView lv = (ListView)mAutoSearchDataViewPager.findViewWithTag("mList2_" + pageIndex);
                if(lv != null) {
                    AutoSearchListViewTabletAdapter2 adapter = (AutoSearchListViewTabletAdapter2)lv.getAdapter();
                    if(adapter != null) {
                        adapter.mSelectedIndex = 0;
                        adapter.notifyDataSetChanged();
                        lv.smoothScrollToPosition(0);
                    }
                    if(((AutoSearchListTabletActivity2)mCon).mOnlinePagerAdapter != null) ((AutoSearchListTabletActivity2)mCon).mOnlinePagerAdapter.notifyDataSetChanged();
                }
            }
        }

        /**
         * Rebuilds mPaperArticleList from the stored answer. An answer of four characters or
         * fewer, or one starting with no_data, leaves the list empty, but paperOK is still set and
         * the merge and refresh still run. Each article gets its page image path from its serial
         * and the user id, its scrap state from the app's scrap list, and its non-empty marker
         * keywords. Then a request for its text starts.
         */
        private void makePaperArticleList() {
            mPaperArticleList.clear();

            if(mSearchPaperArticleListString.length() <= 4 || mSearchPaperArticleListString.indexOf("no_data") == 0) {
            }
            else {
                try {
                    JSONObject jobj = new JSONObject(mSearchPaperArticleListString);
                    JSONArray items = jobj.getJSONArray("ArticleMap");
                    if (items != null) {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject rs = items.getJSONObject(i);
                            if (rs != null) {
                                Article article = new Article();
                                article.isOnlineArticle = false;

                                // JSONObject.opt returns null for a missing key, so a missing
                                // optional field is skipped. A missing title ends the loop in the
                                // catch below. Articles added before that point are kept.
                                if(rs.opt("articleSerial") != null)
                                    article.serial = rs.get("articleSerial").toString();
                                // Entities are decoded in a fixed order, with "&amp;" after the
                                // numeric quote forms, so text is decoded only one level deep.
                                // "&amp;#39;" becomes the literal "&#39;", not an apostrophe.
                                // Moving the "&amp;" step first would decode it twice. The online
                                // list applies the same chain.
                                article.title = rs.get("title").toString().replace("&#039;", "\'").replace("&#39;", "\'").replace("&#034;", "\"").replace("&#34;", "\"").replace("&middot;", "·").replace("&amp;", "&").replace("&#8220;", "\"").replace("&#8221;", "\"");

                                //기사의 section 추출
                                if(rs.opt("category") != null)
                                    article.category = rs.get("category").toString();

                                //기사의 writer 추출
                                if(rs.opt("writer") != null)
                                    article.reporter = rs.get("writer").toString();

                                JSONArray keywordsJsonArr = new JSONArray();
                                if(rs.opt("keywords") != null)
                                    keywordsJsonArr = rs.getJSONArray("keywords");

                                article.imgServerPath = "https://search.example/nsearch/paperDown?filepath=" + article.serial + "&userid=" + ((MyApplication) mApp).mID + "&au=1";

                                boolean bfind = false;
                                String strScrapId = "";

                                for (Article scrap_ar : ((AutoSearchListTabletActivity2)mCon).mApp.mScrapArticleArray) {
                                    if(scrap_ar.serial.equals(article.serial)) {
                                        strScrapId = scrap_ar.scrapID;
                                        bfind = true;
                                        break;
                                    }
                                }


                                article.scrapped = bfind;
                                article.scrapID = strScrapId;



                                for(int j = 0; j < keywordsJsonArr.length(); j++)
                                {
                                    String tmp = keywordsJsonArr.getString(j);
                                    if(!tmp.isEmpty())
                                        article.makerWordList.add(tmp);
                                }

                                String url = mApp.getServerAddr() + "article_space_data.php";
                                Map<String, Object> params = new HashMap<String, Object>();

                                params.put("serial", article.serial);
                                params.put("content_coordinates", "false");
                                params.put("smid", mApp.mID);

                                // The text answer is an array. Each entry's sp_content overwrites
                                // contents, so the last entry wins: with three entries, the
                                // third's text is kept. A failed request leaves contents
                                // untouched.
                                aq.ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {
                                    @Override
                                    public void callback(String url, JSONArray json, AjaxStatus status) {
                                        if (status.getCode() == 200) {
                                            if (json != null) {
                                                try {

                                                    for (int i = 0; i < json.length(); i++) {
                                                        JSONObject c = json.getJSONObject(i);
                                                        if (c != null) {
                                                            String strContent = c.getString("sp_content");
                                                            article.contents = strContent;
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                });

                                mPaperArticleList.add(article);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // Articles are merged into mAllSearchData by serial, compared ignoring case, so an
            // article found by two keys appears there once. The same Article object is added, so a
            // scrap change made through either list shows in both.
            paperOK = true;
            for(Article ar : mPaperArticleList) {
                boolean binsert = false;
                for(Article ar1 : ((AutoSearchListTabletActivity2)mCon).mAllSearchData.mPaperArticleList) {
                    if(ar1.serial.equalsIgnoreCase(ar.serial)) {
                        binsert = true;
                        break;
                    }
                }
                if(binsert == false) {
                    ((AutoSearchListTabletActivity2)mCon).mAllSearchData.mPaperArticleList.add(ar);
                }
            }

            ((AutoSearchListTabletActivity2)mCon).mAllSearchData.refreshList(true, false, mCurSearchKeyIndex);
        }

        /**
         * Works like makePaperArticleList but fills the online fields: link, time, media name and
         * code, and reference data. It requests no text; OnlineArticlePagerAdapter fetches the
         * content when the page is built.
         */
        private void makeOnlineArticleList() {
            mOnlineArticleList.clear();

            if(mSearchOnlineArticleListString.length() <= 4 || mSearchOnlineArticleListString.indexOf("no_data") == 0) {
            }
            else {
                try {
                    JSONObject jobj = new JSONObject(mSearchOnlineArticleListString);
                    JSONArray items = jobj.getJSONArray("ArticleMap");
                    if (items != null) {
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject rs = items.getJSONObject(i);
                            if (rs != null) {
                                Article article = new Article();
                                article.isOnlineArticle = true;

                                // As in the paper list, a missing optional key is skipped.
                                if(rs.opt("articleSerial") != null)
                                    article.serial = rs.get("articleSerial").toString();

                                article.title = rs.get("title").toString().replace("&#039;", "\'").replace("&#39;", "\'").replace("&#034;", "\"").replace("&#34;", "\"").replace("&middot;", "·").replace("&amp;", "&").replace("&#8220;", "\"").replace("&#8221;", "\"");

                                if(rs.opt("orgLink") != null)
                                    article.online_url = rs.get("orgLink").toString();

                                if(rs.opt("articleTime") != null)
                                    article.online_datetime = rs.get("articleTime").toString();

                                if(rs.opt("mdName") != null)
                                    article.online_medianame = rs.get("mdName").toString();

                                if(rs.opt("mdOid") != null)
                                    article.online_mediacode = rs.get("mdOid").toString();

                                if(rs.opt("refType") != null)
                                    article.setOnlineRefType(rs.get("refType"));

                                if(rs.opt("refName") != null)
                                    article.OnlineRefName = rs.get("refName").toString();

                                if(rs.opt("refLink") != null)
                                    article.OnlineRefLink = rs.get("refLink").toString();

                                boolean bfind = false;
                                String strScrapId = "";

                                for (Article scrap_ar : ((AutoSearchListTabletActivity2)mCon).mApp.mScrapArticleArray) {
                                    if(scrap_ar.serial.equals(article.serial)) {
                                        strScrapId = scrap_ar.scrapID;
                                        bfind = true;
                                        break;
                                    }
                                }


                                article.scrapped = bfind;
                                article.scrapID = strScrapId;

                                mOnlineArticleList.add(article);

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The same case-insensitive merge by serial as for paper articles, followed by a
            // refresh of only the online side of the page shown.
            onlineOK = true;
            for(Article ar : mOnlineArticleList) {
                boolean binsert = false;
                for(Article ar1 : ((AutoSearchListTabletActivity2)mCon).mAllSearchData.mOnlineArticleList) {
                    if(ar1.serial.equalsIgnoreCase(ar.serial)) {
                        binsert = true;
                        break;
                    }
                }
                if(binsert == false) {
                    ((AutoSearchListTabletActivity2)mCon).mAllSearchData.mOnlineArticleList.add(ar);
                }
            }

            ((AutoSearchListTabletActivity2)mCon).mAllSearchData.refreshList(false, true, mCurSearchKeyIndex);

        }

    }


    /**
     * Runs once, one second after onCreate. It unblocks touch, hides the round spinner and builds
     * the article pagers.
     */
    class waitInitPagerHandler implements Runnable {
        public void run() {
            mRefreshing = false;
            mProgressCircle.setVisibility(View.GONE);

            initPager();
        }
    }
}
