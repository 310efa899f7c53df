/*
 * Shows the articles of one newspaper page as a collapsible list above a detail panel holding the
 * selected article's title, image and HTML body. The page list and the first article list arrive
 * as JSON strings in the launching intent. MakePageList and MakeArticleArray parse them into
 * mPageList and arArticles, and the list adapter wraps arArticles directly. changeCurrentArticle
 * fills the detail panel, and picking another page in the action-bar spinner refetches that page's
 * articles through GetArticleInfo. Scrap toggling, sharing and several gesture paths all change
 * shared state (nTouchedArticle, mRefreshing, mAnimating and the list's layout weight), so that
 * state must stay consistent across callbacks.
 */
package com.rennemex.sm3_mobile;

import android.animation.ValueAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;

import java.io.File;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit on Android delivers enqueue callbacks on the main thread, and animator and Handler
 * callbacks also run there, so every callback in this activity touches views and lists without
 * extra synchronization.
 */
public class ArticleListActivity extends Activity {
    static final int REQUEST_CODE = 8001;
    /**
     * Used for every share intent started from the share dialog, so onActivityResult can recognise
     * the return and clear the progress overlay.
     */
    static final int REQUEST_CODE_SHARE = 8014;
    public ListView mList = null;
    private String mPaperName = null;
    private String mPageName = null;
    private String mArticleListString = null;
    private String mMemberNum = null;
    private String mID = null;
    /**
     * Index into arArticles of the article shown in the detail panel; -1 means none is selected,
     * and the scrap and share buttons check for that before indexing.
     */
    private int nTouchedArticle = 0;

    /**
     * The adapter is built over this same list object, so it is always rebuilt in place with
     * clear/add; replacing the reference would leave the adapter showing the old list.
     */
    private ArrayList<Article> arArticles = null;

    private ExScrollview mCurArticleSV = null;

    private TextView mTitleTV = null;
    private ImageView mArticleImageIV = null;
    private WebView mContentsWV = null;

    private AQuery aq = null;

    private String mOpenArticleServerPath = "";
    private String mOpenArticleSerial = "";
    private boolean mOpenArticleFileExist = false;
    /**
     * Set by the first tap on the article image and cleared by a second tap; the delayed open
     * handler only starts the viewer if it is still set when it runs.
     */
    private boolean mDoubleTab = false;

    private String mPageJSONData = null;
    /**
     * Pages in sorted order; mCurPage and the spinner positions index this vector and arPages in
     * parallel.
     */
    Vector<NewsPage> mPageList;
    /**
     * Orders pages by their sequence string using locale-aware text comparison, not by numeric
     * value, so sequence values need a form that sorts correctly as text.
     */
    private static final Comparator<NewsPage> pageComparator = new Comparator<NewsPage>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(NewsPage page1, NewsPage page2) {
            String t1 = page1.sequence;
            String t2 = page2.sequence;
            return collator.compare(t1, t2);
        }
    };

    private Button mSpanBtn = null;
    private TextView tvArticleInfo = null;

    /**
     * Input gate: while true, touch dispatch is swallowed, changeCurrentArticle does nothing and
     * the image tap does not open the viewer.
     */
    boolean mRefreshing = false;
    /**
     * Spinner titles, one per entry of mPageList at the same position.
     */
    ArrayList<String> arPages = null;
    /**
     * Spinner position of the shown page; sent back to the caller in finish.
     */
    private int mCurPage = 0;

    private String mFolderID = "";

    MyApplication mApp = null;

    private Button btnScrap = null;
    private Button btnShare = null;

    RelativeLayout mLayoutProgress;
    ProgressBar mProgressBar;
    ProgressDialog scrapProgressDialog;

    private String mGroupID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_list_view);
        mApp = (MyApplication) getApplication();
        mApp.mMainContext = this;

        aq = new AQuery(this);

        mGestureDetector = new GestureDetector(this, swipeGestureListener);

        // All page and article data comes from the extras, so the activity closes immediately when
        // they are absent.
        final Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }

        // Login values saved elsewhere; an empty member number later hides the scrap button, and
        // the ID is inserted into every image address.
        SharedPreferences pref = getSharedPreferences("login", 0);
        mMemberNum = pref.getString("MemberNum", "");
        mID = pref.getString("ID", "");


        mPageJSONData = extras.getString("PageJSONData");
        mPaperName = extras.getString("PaperName");
        mPageName = extras.getString("PageName");
        mCurPage = extras.getInt("CurPage");

        mArticleListString = extras.getString("ArticleListString");

        // ArticleIndex is treated as one-based: the decrement below turns 1 into index 0, and a
        // value of 0 becomes -1, meaning nothing is selected at startup.
        nTouchedArticle = extras.getInt("ArticleIndex");
        mFolderID = extras.getString("FolderID");

        mGroupID = extras.getString("GroupID");

        nTouchedArticle--;

        getActionBar().setIcon(R.drawable.ic_actionbar);
        mLayoutProgress = (RelativeLayout)findViewById(R.id.progress_wait_page);
        mProgressBar = (ProgressBar)findViewById(R.id.progressBarArticleList);

        scrapProgressDialog = new ProgressDialog(this);
        scrapProgressDialog.setMessage(getString(R.string.progress_scrap_message));
        scrapProgressDialog.setCancelable(false);
        scrapProgressDialog.setProgressStyle(R.style.Widget_AppCompat_ProgressBar_Horizontal);

        // Shows the wait overlay above everything; MakePageList hides it again when parsing ends.
        mLayoutProgress.bringToFront();
        mLayoutProgress.requestLayout();
        mProgressBar.setVisibility(View.VISIBLE);
        mLayoutProgress.setVisibility(View.VISIBLE);

        getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A third of the screen height is the upward drag distance that fully opens the list in
        // onScroll; for example, 1800 pixels gives 600.
        mDisplayHeight = metrics.heightPixels/3;

        mList = (ListView) findViewById(R.id.listViewArticles);
        mCurArticleSV = (ExScrollview)findViewById(R.id.scrollArticle);
        tvArticleInfo = (TextView) findViewById(R.id.textViewArticleInfo);

        btnScrap = (Button) findViewById(R.id.buttonScrap);
        // Scrap is hidden unless the application enables it; a second check further down also
        // hides it for a logged-out user.
        if(mApp.mEnableScrap == false) {
            btnScrap.setVisibility(View.GONE);
        }

        mSpanBtn = (Button) findViewById(R.id.buttonSpanList);
        mSpanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the expander while a refresh is in progress; otherwise it opens a hidden
                // list and closes a visible one.
                if(mRefreshing == true) return;
                if(mList != null) {
                    if(mList.getVisibility() == View.GONE) {
                        ListShowHideAnimation(true);
                    } else {
                        ListShowHideAnimation(false);
                    }
                }
            }
        });

        // Requests the scrap list from the application if it has not synced yet, since
        // MakeArticleArray marks scrapped articles from that list.
        if(mApp.successSyncScrap == false) {
            mApp.getScrapArticleList();
        }

        mPageList = new Vector<NewsPage>();
        arPages = new ArrayList<String>();
        // Pages are parsed before the articles, and both before the adapter and spinner are
        // created, because those views are built over the filled collections.
        MakePageList();


        arArticles = new ArrayList<Article>();
        this.MakeArticleArray();

        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        getActionBar().setTitle("");
        getActionBar().setIcon(R.drawable.ic_actionbar);


        mTitleTV = (TextView) findViewById(R.id.articleTitle);
        mArticleImageIV = (ImageView) findViewById(R.id.ivArticleImage);

        mContentsWV = (WebView) findViewById(R.id.tvArticleContents);


        // The adapter receives the live arArticles list, so later rebuilds only need
        // notifyDataSetChanged or invalidateViews.
        ArticleListViewAdapter adapter = new ArticleListViewAdapter(this, R.layout.article_list_item_with_info, arArticles,
                mPageName, mArticleListString, mMemberNum, aq);
        mList.setAdapter(adapter);


        // Shows the article the caller tapped and scrolls the list to it; skipped when the index
        // was 0 in the extras.
        if (nTouchedArticle >= 0) {
            changeCurrentArticle(arArticles.get(nTouchedArticle).serial);
            mList.setSelection(nTouchedArticle);
        }

        if(mMemberNum.isEmpty()) {
            btnScrap.setVisibility(View.GONE);
        }

        // Toggles the scrap state of the current article. In scrapbook mode both directions go
        // through ScrapArticle5, which picks add or remove from the article's flag; otherwise the
        // old add/delete endpoints are used. An analytics event is sent only when adding.
        btnScrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards against an empty list or no selection before indexing arArticles.
                if(arArticles.size() == 0 || nTouchedArticle < 0) return;
                Article curArticle = arArticles.get(nTouchedArticle);
                if(curArticle.scrapped == true) {
                    if(mApp.mScrapBookEnable == true) {
                        ScrapArticle5(curArticle);
                    } else {
                        ScrapDel(curArticle.serial, curArticle.scrapID);
                    }
                } else {
                    mApp.sendGoogleAnalyticsEventLog(curArticle.serial, "scrap", "select_content");
                    if(mApp.mScrapBookEnable == true) {
                        ScrapArticle5(curArticle);
                    } else {
                        ScrapAdd(curArticle.serial, curArticle.title);
                    }
                }
            }
        });

        btnShare = (Button)findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(arArticles.size() == 0 || nTouchedArticle < 0) return;
                Article curArticle = arArticles.get(nTouchedArticle);
                shareFile(curArticle);
            }
        });
        // The listener refetches articles only when the chosen position differs from mCurPage, so
        // the setSelectedNavigationItem call below, which selects the current page, does not start
        // a request.
        getActionBar().setListNavigationCallbacks(new PageSpinnerAdapter(ArticleListActivity.this, R.layout.spinner_selected_item, arPages, mPaperName), new ActionBar.OnNavigationListener()
                {
                    @Override
                    public boolean onNavigationItemSelected(int pos, long id)
                    {
                        if (mCurPage != pos)
                        {
                            mCurPage = pos;
                            GetArticleInfo();
                        }
                        return false;
                    }
                }
        );

        getActionBar().setSelectedNavigationItem(mCurPage);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Sets the expander icon to match the list's starting visibility: close icon when hidden,
        // open icon when shown.
        if(mList != null) {
            if(mList.getVisibility() == View.GONE) {
                mSpanBtn.setBackgroundResource(R.drawable.ic_expander_close);

            } else {
                mSpanBtn.setBackgroundResource(R.drawable.ic_expander_open);
            }
        }

    }

    /**
     * Clears any pending share article, then hands sharing to the application object; an
     * IOException is only printed.
     */
    public void shareFile(Article article) {
        mShareArticle = null;
        if(article == null) return;

        Toast.makeText(this, "기사 공유 준비 중…", Toast.LENGTH_SHORT).show();

        try {
            mApp.shareArticle(this, aq, article);
        } catch (IOException e) {
            e.printStackTrace();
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

    void sendGoogleAnalyticsEventLog(String category, String action, String label, Long value) {
    }

    /**
     * Adds an article to the scrap folder through the older endpoint. On success the server
     * returns the scrap id and article serial. The method then records a scrap entry in the
     * application's list, marks the matching article here and refreshes the title colour, button
     * and list.
     */
    public void ScrapAdd(final String serial, final String title) {
        Map<String, Object> data = new HashMap<>();
        data.put("folder_id", mFolderID);
        data.put("userid", MyApplication.mID);
        data.put("group_id", mApp.mGroupID);
        data.put("article_serial", serial);
        data.put("version", Build.VERSION.SDK_INT);
        data.put("device", Build.MODEL);
        data.put("os", "android");

        // The dialog is not cancelable and is dismissed in both onResponse and onFailure, so it
        // stays up for the whole request.
        scrapProgressDialog.show();

        Call<ResponseBody> call = SMAPI.getSMRetrofitInstance().create(SMInterface.class).scrapEditsm3m(data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                scrapProgressDialog.dismiss();
                // A non-success HTTP status only dismisses the dialog and shows no message; the
                // local scrap state is left unchanged.
                if (response.isSuccessful()) {
                    try {
                        String scrapList = response.body().string();
                        JSONObject resultJson = new JSONObject(scrapList);
                        String id = resultJson.getString("id");
                        String articleSerial = resultJson.getString("articleSerial");
                        // An empty id or serial in the reply leaves everything unchanged; a
                        // missing key throws inside the try block and has the same effect.
                        if (id.isEmpty() || articleSerial.isEmpty()) {
                            return;
                        }

                        Article article = new Article();
                        article.serial = articleSerial;
                        article.scrapID = id;
                        article.title = title;
                        // The scrap entry gets the same image address form that MakeArticleArray
                        // builds, with the serial and user ID inserted and the au=1 flag appended.
                        article.imgServerPath =
                                "https://search.example/nsearch/paperDown?filepath=" + article.serial + "&userid=" + mID + "&au=1";
                        mApp.addScrapArticle(article);

                        // Serials are compared ignoring case, and only the first match is updated.
                        for (Article art : arArticles) {
                            if (art.serial.equalsIgnoreCase(article.serial)) {
                                art.scrapped = true;
                                art.scrapID = id;
                                break;
                            }
                        }

                        // Reapplies the red or black title and the scrap icon for whichever
                        // article is currently selected, which may differ from the one just
                        // scrapped.
                        checkCurrentArticleScrapped();
                        ((ArticleListViewAdapter) mList.getAdapter()).notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                scrapProgressDialog.dismiss();
                Toast.makeText(ArticleListActivity.this, "통신 에러 : " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes a scrap through the older endpoint by its scrap id and, on success, clears the
     * scrapped flag and id of the matching local article.
     */
    public void ScrapDel(final String serial, final String scrapID) {
        // Without a scrap id there is nothing to delete, so no request is sent and no dialog is
        // shown.
        if(scrapID.isEmpty()) return;

        Map<String, Object> data = new HashMap<>();
        data.put("folder_id", mFolderID);
        data.put("id", scrapID);
        scrapProgressDialog.show();
        Call<ResponseBody> call = SMAPI.getSMRetrofitInstance().create(SMInterface.class).delScrap(data);
        call.enqueue(new Callback<ResponseBody>() {
                       @Override
                       public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                           scrapProgressDialog.dismiss();
                           if (response.isSuccessful()) {
                               try {
                                   String scrapList = response.body().string();
                                   JSONObject resultJson = new JSONObject(scrapList);
                                   // The reply must be JSON with a boolean status field; if that
                                   // read throws, the catch block skips the local update even
                                   // though the server call succeeded.
                                   boolean status = resultJson.getBoolean("status");
                                   mApp.delScrapArticle(serial);
                                   for(Article art : arArticles) {
                                       if(art.serial.equalsIgnoreCase(serial)) {
                                           art.scrapped = false;
                                           art.scrapID = "";
                                           break;
                                       }
                                   }
                                   checkCurrentArticleScrapped();
                                   ((ArticleListViewAdapter)mList.getAdapter()).notifyDataSetChanged();
                               }catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                       }
                       @Override
                       public void onFailure(Call<ResponseBody> call, Throwable t) {
                           scrapProgressDialog.dismiss();
                           Toast.makeText(ArticleListActivity.this, "통신 에러 : "+t.getMessage(), Toast.LENGTH_SHORT).show();
                       }
        });
    }

    /**
     * Scrapbook-mode toggle that uses one endpoint for both directions. The article's scrapped
     * flag at call time chooses whether the reply is handled as an add, which reads the new scrap
     * id, or as a removal.
     */
    public void ScrapArticle5(final Article article) {
        // Needs a logged-in ID, a group ID and an article serial; if any is empty, nothing is
        // sent.
        if(MyApplication.mID.isEmpty() || mApp.mGroupID.isEmpty() || article.serial.isEmpty()) return;
        MyApplication.getServerAddr();
        Map<String, Object> data = new HashMap<>();
        data.put("MemberID", MyApplication.mID);
        data.put("article_serial", article.serial);
        data.put("version", Build.VERSION.SDK_INT);
        data.put("device", Build.MODEL);
        data.put("os", "android");

        scrapProgressDialog.show();
        Call<ResponseBody> call = SMAPI.getSMRetrofitInstance().create(SMInterface.class).scrapEditsm5m(data);
        // The branch is chosen before the request returns, so it follows the flag the user saw
        // when pressing the button.
        if(article.scrapped == false) {
            call.enqueue(new Callback<ResponseBody>() {
                           @Override
                           public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                               scrapProgressDialog.dismiss();
                               if (response.isSuccessful()) {
                                   try {
                                       String scrapList = response.body().string();
                                       JSONObject resultJson = new JSONObject(scrapList);
                                       String id = resultJson.getString("id");
                                       Article art = new Article();
                                       art.serial = article.serial;
                                       art.scrapID = id;
                                       art.title = article.title;
                                       art.imgServerPath = "https://search.example/nsearch/paperDown?filepath=" + art.serial + "&userid=" + mID + "&au=1";
                                       mApp.addScrapArticle(art);

                                       // The loop variable shadows the method parameter of the
                                       // same name; inside the loop, article means each list
                                       // entry.
                                       for(Article article : arArticles) {
                                           if(article.serial.equalsIgnoreCase(art.serial)) {
                                               article.scrapped = true;
                                               article.scrapID = id;
                                               break;
                                           }
                                       }
                                       checkCurrentArticleScrapped();
                                       ((ArticleListViewAdapter)mList.getAdapter()).notifyDataSetChanged();
                                   }catch (Exception e) {
                                       e.printStackTrace();
                                   }
                               }
                           }
                           @Override
                           public void onFailure(Call<ResponseBody> call, Throwable t) {
                               scrapProgressDialog.dismiss();
                               Toast.makeText(ArticleListActivity.this, "통신 에러 : "+t.getMessage(), Toast.LENGTH_SHORT).show();
                           }
            });
        } else {
            call.enqueue(new Callback<ResponseBody>() {
                           @Override
                           public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                               scrapProgressDialog.dismiss();
                               if (response.isSuccessful()) {
                                   try {
                                       String scrapList = response.body().string();
                                       JSONObject resultJson = new JSONObject(scrapList);
                                       // Removal drops the scrap entry from the application's list
                                       // by serial before the local flags are updated.
                                       mApp.delScrapArticle(article.serial);
                                       for (Article art : arArticles) {
                                           if (art.serial.equalsIgnoreCase(article.serial)) {
                                               article.scrapped = false;
                                               break;
                                           }
                                       }
                                       checkCurrentArticleScrapped();

                                       ((ArticleListViewAdapter) mList.getAdapter()).notifyDataSetChanged();
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }
                               }
                           }

                           @Override
                           public void onFailure(Call<ResponseBody> call, Throwable t) {
                               scrapProgressDialog.dismiss();
                               Toast.makeText(ArticleListActivity.this, "통신 에러 : "+t.getMessage(), Toast.LENGTH_SHORT).show();
                           }
            });
        }
    }

    /**
     * Recomputes the scrapped flag and scrap id of every article on every page against the
     * application's scrap list, using exact serial matches. Articles with no match are reset to
     * not scrapped with an empty id.
     */
    private void CheckScrapArticle() {
        for(NewsPage np : mPageList) {
            for(Article art : np.articleList) {
                boolean scrapped = false;
                String scrapserial = "";
                for(Article a : mApp.mScrapArticleArray) {
                    if(a.serial.equals(art.serial)) {
                        scrapped = true;
                        scrapserial = a.scrapID;
                        break;
                    }
                }
                art.scrapped = scrapped;
                art.scrapID = scrapserial;
            }
        }
    }

    /**
     * Loads the article list of the page at mCurPage and replaces the current list with it. An
     * HTTP error clears the list and detail panel, a page with no articles does the same, and
     * otherwise the first article is shown.
     */
    private void GetArticleInfo() {
        NewsPage curPage = mPageList.get(mCurPage);
        if(curPage == null) return;

        MyApplication.getServerAddr();
        Map<String, Object> data = new HashMap<>();
        // The second half of a two-page spread (mode 2) asks for the first half's serial, so both
        // halves show the same article list.
        if(curPage.nTongpanMode != 2)
            data.put("page_serial", curPage.pageSerial);
        else
            data.put("page_serial", curPage.prevPageSerial);
        data.put("content_coordinates", "false");
        data.put("smid", MyApplication.mID);
        Call<ResponseBody> call = SMAPI.getSMRetrofitInstance().create(SMInterface.class).getArticleSpaceData(data);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (!response.isSuccessful()) {
                        clearCurrentArticle();
                        return;
                    }
                    String articleData = response.body().string();
                    // The new JSON replaces the stored string because MakeArticleArray always
                    // parses mArticleListString.
                    mArticleListString = articleData;
                    boolean hasArticles = MakeArticleArray();
                    mList.invalidateViews();
                    // Selection resets to the first article of the new page before it is shown.
                    nTouchedArticle = 0;
                    if (!hasArticles) {
                        clearCurrentArticle();
                        return;
                    }
                    changeCurrentArticle(arArticles.get(nTouchedArticle).serial);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only logged; the previous page's articles stay on screen.
                Log.d("ERROR", "통신 에러 : " + call.toString());
            }
        });
    }

    /**
     * Empties the article list and blanks the detail panel, including the image click handler, so
     * a stale article cannot be opened.
     */
    private void clearCurrentArticle() {
        arArticles.clear();
        ((ArticleListViewAdapter) mList.getAdapter()).notifyDataSetChanged();
        mTitleTV.setText("");
        mArticleImageIV.setImageBitmap(null);
        mArticleImageIV.setOnClickListener(null);
        mContentsWV.loadData("", "text/html; charset=UTF-8", null);
        tvArticleInfo.setText("");
    }

    /**
     * Swallows every touch while refreshing. Otherwise, when a finger lifts from a partly dragged
     * list (weight above 1, no animation running), it snaps the list fully open or closed. It then
     * dispatches normally and returns whatever the gesture detector reports.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(mRefreshing == true) return false;

        if(ev.getAction() == MotionEvent.ACTION_UP) {
            if(mAnimating == false) {
                if( mList.getVisibility() == View.VISIBLE) {
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mList.getLayoutParams();
                    if( param.weight > 1.0f) {
                        ListShowHideAnimation(param.weight);
                    }
                }
            }
        }
        // The normal dispatch result is discarded, and the gesture detector's result is returned
        // instead.
        super.dispatchTouchEvent(ev);
        return mGestureDetector.onTouchEvent(ev);
    }

    /**
     * Runs 500 ms after a single tap on the article image and opens the full article viewer with
     * the stored path and serial, unless a second tap has already cleared mDoubleTab.
     */
    class openArticleVewhandler implements Runnable {
        public void run() {
            if(mDoubleTab == false) return;
            Intent viewer = new Intent(ArticleListActivity.this, ArticleViewActivity.class);
            Bundle bun = new Bundle();
            bun.putString("ImagePath", mOpenArticleServerPath);
            bun.putString("MemberNum", mMemberNum);
            bun.putString("ID", mID);
            bun.putString("Serial", mOpenArticleSerial);
            bun.putBoolean("ArticleFileExist", mOpenArticleFileExist);
            viewer.putExtras(bun);
            // CLEAR_TOP reuses an existing viewer instance in the task rather than stacking
            // another one.
            viewer.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(viewer);
            mDoubleTab = false;

            // Clears the refresh gate and overlay half a second after the viewer starts.
            new Handler().postDelayed(new progresshandler(), 500);


        }
    }

    /**
     * Delayed reset of the refresh gate that also hides the wait overlay.
     */
    class progresshandler implements Runnable {
        public void run() {
            mRefreshing = false;
            mLayoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Always returns the current page position to the caller with RESULT_OK, including when finish
     * comes from a right swipe or the home button.
     */
    @Override
    public void finish() {

        Intent in = new Intent();
        Bundle bun = new Bundle();
        bun.putInt("CurPage", mCurPage);
        in.putExtras(bun);
        setResult(RESULT_OK, in);
        super.finish();

        // Replaces the default exit transition with a slide to the right.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    String mTempFileForDel = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mApp.mMainContext = this;
        switch (requestCode) {
            case REQUEST_CODE_SHARE:
            {
                mRefreshing = false;
                mLayoutProgress.setVisibility(View.GONE);

                // The temporary file is only scheduled for deletion when the process exits, not
                // removed immediately.
                if(mTempFileForDel.isEmpty() == false) {
                    File t_file = new File(mTempFileForDel);
                    t_file.deleteOnExit();
                    mTempFileForDel = "";
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Colours the title red and shows the clear icon when the selected article is scrapped, and
     * otherwise uses black and the plain scrap icon.
     */
    public void checkCurrentArticleScrapped() {
        Article curArticle = arArticles.get(nTouchedArticle);
        if(curArticle == null) return;
        if(curArticle.scrapped == false) {
            mTitleTV.setTextColor(Color.BLACK);
            btnScrap.setBackgroundResource(R.drawable.ic_scrap_g);
        } else {
            mTitleTV.setTextColor(Color.RED);
            btnScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
        }
    }


    /**
     * Finds the article with the given serial and shows it. The lookup ignores case and does not
     * stop at the first match, so with duplicate serials the last one is shown. Serials must be at
     * least 15 characters long for the date and page slices below. It ends by marking the row in
     * the adapter and scheduling the list to collapse.
     */
    public void changeCurrentArticle(String articleSerial) {
        if(mRefreshing == true) return;
        ScrollView sv = (ScrollView)findViewById(R.id.scrollArticle);
        // Every new article starts at the top of the scroll view.
        sv.setScrollY(0);
        for(int i = 0; i < arArticles.size(); i++){
            Article article = arArticles.get(i);
            String curImageUrl = MyApplication.checkHttpsConnection(article.imgServerPath);
            if (article != null && article.serial.equalsIgnoreCase(articleSerial)) {
                nTouchedArticle = i;
                mTitleTV.setText(article.title);
                if(article.scrapped == true) {
                    mTitleTV.setTextColor(Color.RED);
                    btnScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
                } else {
                    mTitleTV.setTextColor(Color.BLACK);
                    btnScrap.setBackgroundResource(R.drawable.ic_scrap_g);
                }
                mArticleImageIV.setImageBitmap(null);
                String imageName = article.serial;

                // Builds the info line from serial slices: characters 0-3, 4-5 and 6-7 joined with
                // hyphens, then characters 12-14 in upper case plus a page suffix. It is
                // overwritten further down once the code-name lookup is done.
                String tempInfo = imageName.substring(0, 4) + "-" + imageName.substring(4, 6) + "-" + imageName.substring(6, 8) + " " + imageName.substring(12, 15).toUpperCase() + "면";
                tvArticleInfo.setText(tempInfo);



                final ImageView articlesIV = mArticleImageIV;
                boolean cached = false;
                if (articlesIV != null) {
                    // A cached bitmap is shown at once; otherwise the image is downloaded below.
                    Bitmap image = aq.getCachedImage(curImageUrl);
                    if (image != null) {
                        getWindowManager().getDefaultDisplay();
                        DisplayMetrics metrics = getResources().getDisplayMetrics();
                        // ratio is screen width over image width. For example, a 900 px image on a
                        // 1080 px screen gives 1.2, so it is scaled up to 1080 px wide; a 600 px
                        // image gives 1.8, which is above 1.5, so it is shown unscaled.
                        float ratio = (float) metrics.widthPixels/(float) image.getWidth();
                        if (ratio == 0 || ratio > 1.5) {
                            articlesIV.setImageBitmap(image);
                        } else {
                            image = Bitmap.createScaledBitmap(image, (int) (image.getWidth() * ratio), (int) (image.getHeight() * ratio), false);
                            articlesIV.setImageBitmap(image);
                        }
                        cached = true;
                    }

                    // Only downloads when nothing was cached and an address exists; an empty
                    // address leaves the image blank.
                    if (!cached && !curImageUrl.isEmpty()) {
                        aq.id(articlesIV).image(curImageUrl, false, true, 0, 0, new BitmapAjaxCallback() {
                            @Override
                            public void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                                // On HTTP 200 the download applies the same width-ratio rule as
                                // the cached path. The callback always sets mArticleImageIV, even
                                // if another article was selected before it finished.
                                if (status.getCode() == 200) {
                                    getWindowManager().getDefaultDisplay();
                                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                                    float ratio = (float) metrics.widthPixels / (float) bm.getWidth();
                                    if (ratio == 0 || ratio > 1.5) {
                                        mArticleImageIV.setImageBitmap(bm);
                                    } else {
                                        Bitmap image = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * ratio), (int) (bm.getHeight() * ratio), false);
                                        mArticleImageIV.setImageBitmap(image);
                                    }
                                }
                            }
                        });
                    }
                }

                final String imagePath = curImageUrl;
                // A first tap arms mDoubleTab and schedules the viewer 500 ms later; a second tap
                // within that window disarms it, so the delayed open does nothing. A tap during a
                // refresh arms the flag but schedules nothing.
                mArticleImageIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mDoubleTab == true) {
                            mDoubleTab = false;
                            return;
                        }
                        mDoubleTab = true;
                        if(mRefreshing == true) return;

                        mOpenArticleServerPath = imagePath;
                        // Captures this article's serial for the viewer; the image path comes from
                        // the copy taken just above the listener.
                        mOpenArticleSerial = article.serial;
                        openArticleVewhandler ppp = new openArticleVewhandler();
                        new Handler().postDelayed(ppp, 500);
                    }
                });

                String curContents = article.contents;
                if (curContents == null)
                    curContents = "";


                // Passing a null base URL and explicit UTF-8 lets the HTML body render with the
                // correct encoding.
                mContentsWV.loadDataWithBaseURL(null, curContents, "text/html", "UTF-8", null);
                // Characters 8-11 of the serial are looked up in the application's code-name map;
                // when a name is found it is placed between the date and the page part of the info
                // line.
                String t_tempCodeName = mApp.mCodeNameMap.get(article.serial.substring(8,12));
                tempInfo = "";
                if(t_tempCodeName == null) {
                    tempInfo = article.serial.substring(0, 4) + "-" + article.serial.substring(4, 6) + "-" + article.serial.substring(6, 8) + " " + article.serial.substring(12, 15).toUpperCase() + "면";
                } else {
                    tempInfo = article.serial.substring(0, 4) + "-" + article.serial.substring(4, 6) + "-" + article.serial.substring(6, 8) + " " + t_tempCodeName + " " + article.serial.substring(12, 15).toUpperCase() + "면";
                }
                tvArticleInfo.setText(tempInfo);


                ArticleListViewAdapter adapter = (ArticleListViewAdapter)mList.getAdapter();
                // The adapter highlights the row at this index once the views are redrawn.
                adapter.mSelectedIndex = i;  //set index of selected article
                mList.invalidateViews();
                // Collapses the list 400 ms after an article is chosen, giving the detail panel
                // the space.
                new Handler().postDelayed(new HideListHandler(), 400);
            }
        }
    }

    /**
     * Parses the page JSON from the extras into NewsPage objects and marks two-page spreads. It
     * then sorts the pages by sequence and builds the spinner titles, and returns the page count.
     * A parse error keeps whatever pages were added before it.
     */
    public int MakePageList() {
        String lastpagename = "";

        // Raises the refresh gate for the duration of parsing; it is lowered and the overlay is
        // hidden at the end.
        mRefreshing = true;

        mPageList.clear();
        arPages.clear();

        String metadataListString = mPageJSONData;

        try {
            JSONArray metadataJson = new JSONArray(metadataListString);

            String imagepath_pre = "";
            boolean nextpageTongpan = false;
            String lastPageSerial = "";
            try
            {
                for(int i = 0; i< metadataJson.length(); i++) {
                    JSONObject item = metadataJson.getJSONObject(i);
                    NewsPage page = new NewsPage(this);
                    page.paperName = mPaperName;
                    page.pageSerial = item.getString("serial");
                    page.pageName = item.getString("name");
                    page.sequence = item.getString("sequence");
                    page.sectionName = item.getString("sectionName");
                    // Each page gets a preview and an original image address, both built from the
                    // page serial with a different suffix and the user ID.
                    page.imagepath_pre = "https://search.example/nsearch/paperDown?filepath=" + page.pageSerial + "p70&userid=" + mID;
                    page.imagepath_org = "https://search.example/nsearch/paperDown?filepath=" + page.pageSerial + "org&userid=" + mID;

                    int nTongPan = 0;
                    // BothPage must be numeric text; 1 marks the first half of a spread.
                    nTongPan = Integer.valueOf(item.getString("BothPage"));
                    // A page with mode 1 remembers its serial and preview image so that the next
                    // page parsed can become the second half. Detection follows JSON order, which
                    // is before sorting.
                    if(nTongPan == 1) {
                        nextpageTongpan = true;
                        lastPageSerial = page.pageSerial;
                        imagepath_pre = page.imagepath_pre;
                    } else if(nextpageTongpan == true) {
                        // second half of a two-page spread takes the first half's image and serial
                        nTongPan = 2;
                        page.imagepath_pre = imagepath_pre;
                        page.prevPageSerial = lastPageSerial;
                        lastPageSerial = "";
                        nextpageTongpan = false;
                    }
                    // Resulting modes: 0 for a normal page, 1 for the first half of a spread, 2
                    // for the page right after it.
                    page.nTongpanMode = nTongPan;


                    mPageList.add(page);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sorting happens after spread detection, so spreads are paired by their JSON order, not
        // by sequence.
        Collections.sort(mPageList, pageComparator);

        // A section name is appended in parentheses only when it differs from the previous page's.
        // For example, pages A and B in section X, then C in section Y, give the titles A(X), B
        // and C(Y).
        for(NewsPage item : mPageList) {
            String t_title = item.pageName;
            if(item.sectionName.equals(lastpagename) == false) {
                t_title += "(" + item.sectionName + ")";
            }
            arPages.add(t_title);
            lastpagename = item.sectionName;
        }
        mRefreshing = false;
        mLayoutProgress.setVisibility(View.GONE);
        return mPageList.size();
    }

    /**
     * Rebuilds arArticles from mArticleListString and marks each article scrapped when an entry in
     * the application's scrap list has exactly the same serial. It returns false when no article
     * was added, which also covers malformed JSON because the parse error is caught.
     */
    private boolean MakeArticleArray() {
        String curArticleArrayString = mArticleListString;
        // Clearing first means a parse failure leaves an empty list rather than the previous
        // page's articles.
        arArticles.clear();
        // Trims surrounding whitespace before parsing; the stored string must not be null at this
        // point.
        curArticleArrayString = curArticleArrayString.trim();
        boolean retVal = true;
        try {
            JSONArray articlesJson = new JSONArray(curArticleArrayString);
            for(int i = 0; i<articlesJson.length(); i++) {
                JSONObject articleJson = articlesJson.getJSONObject(i);
                if(articleJson != null) {
                    Article article = new Article();
                    article.contents = articleJson.getString("sp_content");
                    article.serial = articleJson.getString("serial");
                    article.pageCode = articleJson.getString("pageSerial");
                    article.title = articleJson.getString("title");

                    article.imgServerPath =
                            "https://search.example/nsearch/paperDown?filepath=" + article.serial + "&userid=" + mID + "&au=1";
                    // Each article's image address is built from its serial and the user ID, then
                    // passed through checkHttpsConnection before it is stored.
                    article.imgServerPath = MyApplication.checkHttpsConnection(article.imgServerPath);
                    String scrapID = "";
                    boolean scrapped = false;
                    // The scrap lookup stops at the first entry whose serial matches and copies
                    // that entry's scrap id.
                    for(Article art : mApp.mScrapArticleArray) {
                        if(art.serial.equals(article.serial)) {
                            scrapID = art.scrapID;
                            scrapped = true;
                            break;
                        }
                    }
                    article.scrapped = scrapped;
                    article.scrapID = scrapID;

                    arArticles.add(article);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Any non-empty list counts as success.
        if(arArticles.size() <= 0)
            retVal = false;

        return retVal;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.article_list_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if(id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // volume keys change the article text zoom
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up raises the text zoom by 20 until it passes 200. Starting at 100 it goes 120,
        // 140 and so on up to 220, and then stops. The key is consumed either way, so the system
        // volume does not change.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            WebSettings t_settings = mContentsWV.getSettings();
            if( t_settings.getTextZoom() > 200) return true;
            t_settings.setTextZoom(t_settings.getTextZoom()+20);
            return true;
        }
        // Volume down lowers the text zoom by 20 until it falls below 25. Starting at 100 it goes
        // 80, 60, 40 and 20, and then stops.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            WebSettings t_settings = mContentsWV.getSettings();
            if( t_settings.getTextZoom() < 25) return true;
            t_settings.setTextZoom(t_settings.getTextZoom()-20);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Scheduled by changeCurrentArticle to animate the list closed after an article is picked.
     */
    class HideListHandler implements Runnable {
            public void run() {
                ListShowHideAnimation(false);
            }
    }


    /**
     * A fragment whose onCreateView returns null, so it adds no view if it is attached.
     */
    public static class PlaceholderFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return null;
        }
    }

    /**
     * The article a retrying share is waiting on; shareFile clears it, and a null value stops the
     * retry handler.
     */
    Article mShareArticle = null;
    /**
     * Counts failed attempts to get the shared image file; the handler gives up once this passes
     * 8, which allows nine attempts 500 ms apart.
     */
    int mShareTryCount = 0;
    /**
     * Tries to get a local copy of the article image. If the file exists, it offers three share
     * methods, each started with REQUEST_CODE_SHARE. Otherwise it asks AQuery to cache the image
     * and retries after 500 ms.
     */
    class sharearticlehandler implements Runnable {
        public void run() {
            if(mShareTryCount > 8) return;
            if(mShareArticle == null) return;
            Article t_article = mShareArticle;
            File t_file = aq.makeSharedFile(t_article.imgServerPath, t_article.serial + ".png");
            if(t_file != null) {
                // The shared text is the title line followed by the article body with its HTML
                // tags removed.
                final String tempContents = "[기사제목] : " + t_article.title + "\n\n" + mApp.removeHtmlTag(t_article.contents);
                CharSequence[] shareList = new CharSequence[3];
                shareList[0] = "이메일 전송";
                shareList[1] = "카카오톡 전송";
                shareList[2] = "이미지 공유";
                final File tempfile = t_file;
                AlertDialog.Builder builder = new AlertDialog.Builder(ArticleListActivity.this);
                builder.setTitle("공유 방법 선택")
                        .setItems(shareList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch(which) {
                                    case 0:
                                    {
                                        // Email option: a chooser for a send intent with a fixed
                                        // subject, the text and the image file attached.
                                        Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                                        sendIntent.setType("plain/text");
                                        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "관심기사 메일 전송");
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, tempContents);
                                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempfile));
                                        startActivityForResult(Intent.createChooser(sendIntent, "메일 보내기:"), REQUEST_CODE_SHARE);
                                    }
                                    break;
                                    case 1:
                                    {
                                        PackageManager t_pkgManager = getPackageManager();
                                        // The messaging-app option first checks whether that
                                        // package can be launched; if not, it only shows a toast
                                        // and starts nothing.
                                        Intent t_kakaoIntent = t_pkgManager.getLaunchIntentForPackage("com.kakao.talk");
                                        if(t_kakaoIntent != null) {
                                            Intent shareintent = new Intent(android.content.Intent.ACTION_SEND);
                                            shareintent.setType("image/*");
                                            shareintent.putExtra(Intent.EXTRA_TEXT, tempContents);
                                            shareintent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempfile));

                                            shareintent.setPackage("com.kakao.talk");
                                            startActivityForResult(shareintent, REQUEST_CODE_SHARE);
                                        } else {
                                            Toast.makeText(ArticleListActivity.this, "카카오톡 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    break;
                                    case 2:
                                    {
                                        // Generic option: lets any app that accepts an image with
                                        // text handle the share through a chooser.
                                        Intent shareintent = new Intent(Intent.ACTION_SEND);
                                        shareintent.setType("image/*");
                                        shareintent.putExtra(Intent.EXTRA_TEXT, tempContents);
                                        shareintent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempfile));
                                        startActivityForResult(Intent.createChooser(shareintent, "선택:"), REQUEST_CODE_SHARE);
                                    }
                                    break;
                                }
                            }
                        });
                builder.create().show();
            } else {
                // The file was not ready, so the image is cached through AQuery and the handler
                // tries again later.
                aq.cache(t_article.imgServerPath, 0);
                mShareTryCount++;
                new Handler().postDelayed(new sharearticlehandler(), 500);
            }
        }
    }

    /**
     * True while any list weight animation runs; dispatchTouchEvent will not start a snap
     * animation during that time.
     */
    boolean mAnimating = false;
    /**
     * Y position where the current touch went down, recorded in onDown and used by onScroll to
     * measure the upward drag.
     */
    float mTouchStart = 0;
    /**
     * Drag distance that maps to the full weight range in onScroll; set to a third of the screen
     * height in onCreate.
     */
    int mDisplayHeight = 0;

    /**
     * Animates the list's layout weight. Weight 1 is the fully open state and 20 is the last state
     * before the list is hidden. Opening runs 20 to 1 over 500 ms; closing runs 1 to 20 and then
     * sets the list to GONE. The expander icon changes at the start, not the end.
     */
    public void ListShowHideAnimation(boolean bShow) {
        mAnimating = true;
        if(bShow == true) {
            mSpanBtn.setBackgroundResource(R.drawable.ic_expander_open);
            // The list only becomes VISIBLE on the frame where the value is 20, which is the first
            // frame, so it appears already at the collapsed weight and then grows.
            ValueAnimator animator = ValueAnimator.ofInt(20, 1);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int)animation.getAnimatedValue();
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mList.getLayoutParams();
                    param.weight = animatedValue;
                    mList.setLayoutParams(param);
                    // mAnimating clears only when the value reaches exactly 1, which an integer
                    // animator reaches on its last frame.
                    if(animatedValue == 20) {
                        mList.setVisibility(View.VISIBLE);
                    } else if(animatedValue == 1) {
                        mAnimating = false;
                    }
                }
            });

            animator.start();
        } else {
            mSpanBtn.setBackgroundResource(R.drawable.ic_expander_close);
            // Closing clears mAnimating only on the frame that reaches 20, the same frame that
            // hides the list.
            ValueAnimator animator = ValueAnimator.ofInt(1, 20);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int)animation.getAnimatedValue();
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mList.getLayoutParams();
                    param.weight = animatedValue;
                    mList.setLayoutParams(param);
                    if(animatedValue == 20) {
                        mList.setVisibility(View.GONE);
                        mAnimating = false;
                    }
                }
            });

            animator.start();
        }
    }
    /**
     * Snaps a partly dragged list to a final state. A weight below 5 opens fully to 1 over 500 ms;
     * anything else closes to 29 over 250 ms and is then hidden. For example, releasing at 3.2
     * opens the list and releasing at 12 closes it.
     */
    public void ListShowHideAnimation(float totalweight) {
        mAnimating = true;
        // The threshold of 5 sits near the open end, so a list has to be dragged almost fully open
        // to stay open.
        if(totalweight < 5) {
            mSpanBtn.setBackgroundResource(R.drawable.ic_expander_open);
            ValueAnimator animator = ValueAnimator.ofFloat(totalweight, 1.0f);
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float)animation.getAnimatedValue();
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mList.getLayoutParams();
                    param.weight = animatedValue;
                    mList.setLayoutParams(param);
                    if(animatedValue == 1) {
                        mAnimating = false;
                        mSpanBtn.setBackgroundResource(R.drawable.ic_expander_open);
                    }
                }
            });

            animator.start();
        } else {
            mSpanBtn.setBackgroundResource(R.drawable.ic_expander_close);
            // The close target of 29 matches the threshold at which onScroll hides the list during
            // a drag.
            ValueAnimator animator = ValueAnimator.ofFloat(totalweight, 29.0f);
            animator.setDuration(250);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatedValue = (float)animation.getAnimatedValue();
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mList.getLayoutParams();
                    param.weight = animatedValue;
                    mList.setLayoutParams(param);
                    if(animatedValue == 29.0f) {
                        mList.setVisibility(View.GONE);
                        mAnimating = false;
                    }
                }
            });

            animator.start();
        }
    }

    /**
     * Fling thresholds in pixels and pixels per second: 120 px minimum travel, 200 px/s minimum
     * speed, and 250 px maximum drift on the other axis before the fling is ignored.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private static final int SWIPE_MAX_OFF_PATH = 250;

    private GestureDetector mGestureDetector;

    int mScrollViewBottomDoubleCheck = 0;
    /**
     * Gesture handling for the whole window: double tap toggles the list, an upward drag at the
     * bottom of the article pulls the list open, a right swipe closes the activity, and an upward
     * fling at the bottom makes the hidden list bounce into view.
     */
    GestureDetector.SimpleOnGestureListener swipeGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        // Records the starting Y and returns true so that the detector keeps following the gesture
        // and can report scroll and fling.
        @Override
        public boolean onDown(MotionEvent e) {
            mTouchStart = e.getY();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The refresh gate is raised and lowered within this same call, around starting the
            // toggle animation.
            mRefreshing = true;
            mScrollViewBottomDoubleCheck = 0;
            if( mList != null ) {
                if(mList.getVisibility() == View.GONE) {
                    ListShowHideAnimation(true);
                } else {
                    ListShowHideAnimation(false);
                }
            }
            mRefreshing = false;
            return true;
        }

        // Only acts when the article scroll view is at its bottom, the finger has moved above
        // where it went down, and the list is not already fully open (weight 1). The weight then
        // follows the finger directly, with no animation.
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if(mCurArticleSV.checkIsBottom() == true) {
                if(mTouchStart > e2.getY()) {
                    if(mList != null) {
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mList.getLayoutParams();
                        if (param.weight != 1) {
                            // The drag is converted to weight over mDisplayHeight. For example,
                            // with a height of 600 px a 300 px drag gives 15, so the weight is 30
                            // - 15 + 1 = 16 and the list becomes visible because 16 is below 29. A
                            // 600 px drag gives 1, which is fully open.
                            float weight = (mTouchStart - e2.getY()) / mDisplayHeight * 30;
                            float curweight = 30 - weight + 1;
                            if (curweight < 1) curweight = 1;
                            param.weight = curweight;
                            mList.setLayoutParams(param);
                            // Reaching weight 1 only switches the icon to open, and weights from
                            // 29 upward hide the list and switch it to close.
                            if (curweight == 1) {
                                mSpanBtn.setBackgroundResource(R.drawable.ic_expander_open);
                            } else if (curweight < 29 && mList.getVisibility() == View.GONE) {
                                mList.setVisibility(View.VISIBLE);
                            } else if (curweight >= 29 && mList.getVisibility() == View.VISIBLE) {
                                mList.setVisibility(View.GONE);
                                mSpanBtn.setBackgroundResource(R.drawable.ic_expander_close);
                            }
                        }
                    }
                }
            }
            return false;
        }

        // Handles horizontal and vertical flings; a fling that drifts more than 250 px vertically
        // is ignored.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }
            // right to left swipe
            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // A left swipe only resets the bottom fling counter.
                mScrollViewBottomDoubleCheck = 0;
            }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // A right swipe raises the refresh gate so no further touches are handled, then
                // finishes the activity as a back gesture.
                mScrollViewBottomDoubleCheck = 0;
                mRefreshing = true;
                finish();
                return true;
            }  else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY){
                // An upward fling bounces the list only when the list is hidden and the article is
                // scrolled to its bottom.
                if( mList != null && mList.getVisibility() == View.GONE && mCurArticleSV.checkIsBottom() == true) {
                    mScrollViewBottomDoubleCheck++;
                    mAnimating = true;
                    // The value runs from 20 to -20 and the weight is its absolute value plus 5.
                    // The weight therefore goes 25, down to 5 at the midpoint, and back to 25, so
                    // the list peeks open and collapses again.
                    ValueAnimator animator = ValueAnimator.ofFloat(20.f, -20.f);
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // The list is shown on the first frame (20) and hidden again on the
                            // last (-20), where mAnimating also clears.
                            float animatedValue = Math.abs((float) animation.getAnimatedValue()) + 5;
                            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mList.getLayoutParams();
                            param.weight = animatedValue;
                            mList.setLayoutParams(param);
                            if ((float) animation.getAnimatedValue() == 20) {
                                mList.setVisibility(View.VISIBLE);
                            } else if ((float) animation.getAnimatedValue() == -20) {
                                mList.setVisibility(View.GONE);
                                mAnimating = false;
                            }
                        }
                    });

                    animator.start();
                    return true;
                }
            }  else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY){
                mScrollViewBottomDoubleCheck = 0;
            }
            return false;
        }
    };
}
