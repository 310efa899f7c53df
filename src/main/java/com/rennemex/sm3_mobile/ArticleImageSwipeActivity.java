/*
 * Shows every article of the current paper, taken page by page from the app's page list, as a
 * full-screen swipeable image pager, with an HTML text overlay, scrap toggling and sharing for the
 * selected article. makelist flattens the pages into mArticleList and finds the start index;
 * TouchImageAdapter then builds one zoomable page per article from the AQuery cache or a download,
 * may draw keyword highlights, and prefetches the neighbour in the swipe direction. A polling
 * runnable shows the progress overlay while the current page's image status is 0. Scrap taps are
 * routed by application flags to one of three back ends, and each success updates the app's scrap
 * list, the matching articles and the button icon. Leaving returns the page index, plus the
 * article index when switching to list view, as the activity result.
 */
package com.rennemex.sm3_mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;
import com.rennemex.sm3_mobile.http.RequestHttpURLConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleImageSwipeActivity extends Activity {

    private String mPaperName = "";
    private String mPageName = "";
    private String mDate = "";
    /**
     * AQuery instance for the image cache, page image downloads and sharing; ScrapArticleSync and
     * ScrapArticleTask create it again if it is null.
     */
    private AQuery aq;
    /**
     * Non-cancelable dialog that the Retrofit scrap calls show before enqueueing; both onResponse
     * and onFailure dismiss it, so every request path must reach one of them.
     */
    private ProgressDialog scrapProgressDialog;
    private ExtendedViewPager mViewPager;
    private TouchImageAdapter mPagerAdapter;
    private Context mContext;

    private RelativeLayout mLayoutProgress;
    private RelativeLayout mLayoutProgressCircular;
    private Button mRefreshBtn;

    private RelativeLayout vContentsBack = null;
    private WebView wvContents = null;
    /**
     * True while the HTML text overlay is visible; onBackPressed and onKeyDown check it so Back
     * closes the overlay and the volume keys change text zoom instead of their usual action.
     */
    boolean mTextShowMode = false;

    private ImageButton btnBack = null;
    private ImageButton btnShowText = null;
    private ImageButton btnScrap = null;
    private ImageButton btnShare = null;


    /**
     * Flat list of the same Article objects held in mApp.mCurPaperPageList, in page order; the
     * pager position equals the index in this list.
     */
    ArrayList<Article> mArticleList = null;
    private String mCurArticleSerial = "";
    /**
     * Index of the selected article in mArticleList, -1 until makelist finds mCurArticleSerial or
     * onCreate takes it from the pager.
     */
    private int mCurArticleIndex = -1;

    private boolean mIsFinish = false;

    /**
     * Polling runnable that toggles the progress overlays for the current page; it is posted on
     * hCheckCurPage first and then reposts itself on its own handler, so onDestroy removes it from
     * both.
     */
    private CheckCurPageImageHandler rCheckCurPage;
    private Handler hCheckCurPage;

    private boolean mRefreshing = false;

    private MyApplication mApp = null;
    /**
     * Placeholder image decoded once in onCreate and shared by every page whose image fails or has
     * no path; onDestroy recycles it.
     */
    private Bitmap bmpFail = null;

    /**
     * Builds the activity state in a fixed order: the page list must exist before makelist,
     * makelist must run before the pager adapter reads mArticleList, and the page listener is set
     * before setCurrentItem.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_image_swipe);

        Bundle extras = getIntent().getExtras();
        // Finishing here leaves mArticleList null, which the finish override treats as "close
        // without a result".
        if(extras == null) {
            finish();
            return;
        }

        mContext = this;

        bmpFail = BitmapFactory.decodeResource(getResources(), R.drawable.fail);

        hCheckCurPage = new Handler();
        rCheckCurPage = new CheckCurPageImageHandler();

        mCurArticleSerial = extras.getString("SelectedArticleSerial");

        mApp = (MyApplication)getApplication();
        // Points the application's shared context at this activity; onActivityResult sets it again
        // when another screen returns here.
        mApp.mMainContext = this;

        //액션바 설정
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
        }

        // Without the current paper's page list there are no articles to show, so the activity
        // closes before any view is set up.
        if(mApp.mCurPaperPageList == null){
            finish();
            return;
        }

        aq = new AQuery(this);
        scrapProgressDialog = new ProgressDialog(this);
        scrapProgressDialog.setMessage(getString(R.string.progress_scrap_message));
        scrapProgressDialog.setCancelable(false);
        scrapProgressDialog.setProgressStyle(R.style.Widget_AppCompat_ProgressBar_Horizontal);

        mLayoutProgressCircular = (RelativeLayout)findViewById(R.id.progress_circular);
        mLayoutProgress = (RelativeLayout)findViewById(R.id.progress_horizontal);
        mRefreshBtn = (Button)findViewById(R.id.buttonRefresh);

        vContentsBack = (RelativeLayout) findViewById(R.id.viewContentsBack);
        wvContents = (WebView) findViewById(R.id.webViewArticleContents);

        btnBack = (ImageButton) findViewById(R.id.buttonBack);
        btnShowText = (ImageButton) findViewById(R.id.buttonShowText);
        btnScrap = (ImageButton) findViewById(R.id.buttonScrap);
        btnShare = (ImageButton) findViewById(R.id.buttonShareArticle);

        // The scrap button is hidden entirely when the application disables scrapping, so its
        // click handler can only run when scrapping is enabled.
        if(!mApp.mEnableScrap)
            btnScrap.setVisibility(View.GONE);

        mArticleList = new ArrayList<>();
        // Fills mArticleList and sets mCurArticleIndex; both are read by the subtitle code, the
        // adapter and setCurrentItem below.
        makelist();


        // A serial's first 15 characters are read as date, media code and page: "YYYYMMDDCCCCPPP"
        // gives subtitle "YYYY-MM-DD [PPP…]" and title from mCodeNameMap.get("CCCC"). Any shorter
        // serial makes substring throw.
        if(!mCurArticleSerial.isEmpty()){
            String date = mCurArticleSerial.substring(0, 4) + "-" + mCurArticleSerial.substring(4, 6) + "-" + mCurArticleSerial.substring(6, 8);
            String mediaCode = mCurArticleSerial.substring(8, 12);
            String pageName = "[" + mCurArticleSerial.substring(12, 15) + "면]";
            getActionBar().setSubtitle(date + " " + pageName);

            // The title is left as the empty string set above when the code-to-name map is
            // missing; a code that the map lacks yields a null title.
            if(mApp.mCodeNameMap != null){
                String mediaName = mApp.mCodeNameMap.get(mediaCode);
                getActionBar().setTitle(mediaName);
            }
        }


        mViewPager = (ExtendedViewPager) findViewById(R.id.pager);
        mPagerAdapter = new TouchImageAdapter(this);
        mViewPager.setAdapter(mPagerAdapter);

        // Each selection updates the index, the title and subtitle, the scrap icon and the zoom of
        // the adjacent pages, then restarts the progress poll for the newly current page.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurArticleIndex = position;

                // An empty list has no article at any position, so the listener stops before
                // indexing it.
                if(mArticleList.size() == 0)
                    return;

                Article curArticle= mArticleList.get(mCurArticleIndex);

                // Logs an "article" event with the selected serial through the application's
                // logger.
                mApp.setLog("article", curArticle.serial);

                String date = curArticle.serial.substring(0, 4) + "-" + curArticle.serial.substring(4, 6) + "-" + curArticle.serial.substring(6, 8);

                String mediaCode = curArticle.serial.substring(8, 12);
                String mediaName = mApp.mCodeNameMap.get(mediaCode);
                String pageName = "[" + curArticle.serial.substring(12, 15) + "면]";
                getActionBar().setTitle(mediaName);
                getActionBar().setSubtitle(date + " " + pageName);

                // The icon follows the app-wide scrap list rather than the article's own scrapped
                // flag, so it reflects scraps made from other screens too.
                if(isScrapArticle(curArticle)){
                    btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                }else{
                    btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                }

                //이전 페이지가 zoom되어 있을 수 있기 때문에 이전 페이지가 있을 경우 zoom reset.
                if(mCurArticleIndex > 0){
                    TouchImageView preImage = (TouchImageView)mViewPager.findViewWithTag("ArticleIV_" + (mCurArticleIndex - 1));
                    if(preImage != null)
                        preImage.resetZoom();
                }

                // ViewPager keeps the page on each side alive, so both neighbours are reset;
                // otherwise a page swiped away while zoomed would still be zoomed when the user
                // comes back to it.
                if(mCurArticleIndex < mArticleList.size() -1){
                    TouchImageView preImage = (TouchImageView)mViewPager.findViewWithTag("ArticleIV_" + (mCurArticleIndex + 1));
                    if(preImage != null)
                        preImage.resetZoom();
                }

                // Re-arms the poller, which checks the new page every 10 ms and hides the progress
                // overlays once that page's image status is no longer 0.
                rCheckCurPage.bPower = true;
                hCheckCurPage.postDelayed(rCheckCurPage, 10);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }


            @Override
            public void onPageScrollStateChanged(int state) {
                // The refresh button is hidden as soon as the user starts dragging to another
                // page.
                if(state == ViewPager.SCROLL_STATE_DRAGGING)
                    mRefreshBtn.setVisibility(View.GONE);
            }
        });

        // mCurArticleIndex is -1 when makelist found no matching serial, and ViewPager treats a
        // negative item as page 0, so the index is then taken from the pager. The listener is
        // registered first so that a start on a later page goes through onPageSelected.
        mViewPager.setCurrentItem(mCurArticleIndex);
        if(mCurArticleIndex < 0)
            mCurArticleIndex = mViewPager.getCurrentItem();

        // Sets the scrap icon for the starting article; the size check also covers an empty list,
        // where the pager reports item 0.
        if(mCurArticleIndex > -1 && mArticleList.size() > mCurArticleIndex){
            Article a = mArticleList.get(mCurArticleIndex);
            if(a != null){
                if(isScrapArticle(a)){
                    btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                }else{
                    btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                }
            }
        }

        // Flashes the pressed colour, then closes; finish() reports the current page back to the
        // caller.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnBack.setBackgroundColor(Color.rgb(3, 108, 168));
                finish();
            }
        });

        // Opens the text overlay for the current article; the pressed colour is reset by
        // refreshButtonBackHandler 500 ms later.
        btnShowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShowText.setBackgroundColor(Color.rgb(3, 108, 168));
                Handler handler = new Handler();
                handler.postDelayed(new refreshButtonBackHandler(), 500);

                if(mArticleList.size() == 0)
                    return;

                Article curArticle= mArticleList.get(mCurArticleIndex);
                if(curArticle == null)
                    return;

                // Articles with null or empty contents, and those whose title is the fixed ad
                // label, get the same "no text provided" toast instead of the overlay.
                if(mArticleList.get(mCurArticleIndex).contents == null || mArticleList.get(mCurArticleIndex).contents.isEmpty()){
                    Toast.makeText(ArticleImageSwipeActivity.this, "이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", Toast.LENGTH_SHORT).show();
                }else{
                    if(mArticleList.get(mCurArticleIndex).title.equals("지면광고")){
                        Toast.makeText(ArticleImageSwipeActivity.this, "이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", Toast.LENGTH_SHORT).show();
                    }else{
                        // The contents string is loaded as UTF-8 HTML with a null base URL, and
                        // mTextShowMode is set so Back and the volume keys act on the overlay.
                        mTextShowMode = true;
                        vContentsBack.setVisibility(View.VISIBLE);
                        wvContents.setVisibility(View.VISIBLE);
                        wvContents.loadDataWithBaseURL(null, mArticleList.get(mCurArticleIndex).contents, "text/html", "UTF-8", null);
                    }
                }
            }
        });

        // Returning true consumes every touch on the overlay background, so touches on it do not
        // reach the views beneath it.
        vContentsBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // Toggles the scrap state of the current article; ScrapArticle picks add or remove from
        // the article's scrapped flag.
        btnScrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnScrap.setBackgroundColor(Color.rgb(3, 108, 168));
                Handler handler = new Handler();
                handler.postDelayed(new refreshButtonBackHandler(), 500);

                if(mArticleList.size() == 0)
                    return;

                Article curArticle= mArticleList.get(mCurArticleIndex);
                ScrapArticle(curArticle);
            }
        });

        // Hands the current article to the application's share routine; an IOException from it is
        // shown as a failure toast.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShare.setBackgroundColor(Color.rgb(3, 108, 168));
                Handler handler = new Handler();
                handler.postDelayed(new refreshButtonBackHandler(), 500);

                if(mArticleList.size() == 0)
                    return;

                Article curArticle= mArticleList.get(mCurArticleIndex);

                if(curArticle == null)
                    return;

                Toast.makeText(ArticleImageSwipeActivity.this, "기사 공유 준비 중…", Toast.LENGTH_SHORT).show();
                try {
                    mApp.shareArticle(ArticleImageSwipeActivity.this, aq, curArticle);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ArticleImageSwipeActivity.this, "기사 공유에 실패했습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Closes the text overlay; it has the same effect as pressing Back while mTextShowMode is
        // true.
        Button btnWebClose = (Button)findViewById(R.id.buttonCloseWeb);
        btnWebClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextShowMode = false;

                vContentsBack.setVisibility(View.INVISIBLE);
                wvContents.setVisibility(View.INVISIBLE);
            }
        });

        // Because getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager
        // destroy and rebuild every live page, which reloads their images; the current index is
        // then selected again.
        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPagerAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(mCurArticleIndex);
                mRefreshBtn.setVisibility(View.GONE);
            }
        });

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setIcon(R.drawable.ic_actionbar);
        }

        // First run of the poller, so the progress overlays show while the first page's image is
        // loading.
        rCheckCurPage.bPower = true;
        hCheckCurPage.postDelayed(rCheckCurPage, 10);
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
     * Stops the poller on both handlers before recycling bitmaps, so a pending run cannot touch
     * views after destruction.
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

        // Only pages still attached to the pager are found by their tag; each found page's bitmap
        // is recycled once, guarded by isRecycled.
        if(mArticleList != null && mArticleList.size() > 0){
            for(int i=0; i < mArticleList.size(); i++){
                TouchImageView pvImage = (TouchImageView)mViewPager.findViewWithTag("ArticleIV_" + i);
                if(pvImage != null){
                    if(pvImage.mBitmap != null && !pvImage.mBitmap.isRecycled()){
                        pvImage.mBitmap.recycle();
                        pvImage.mBitmap = null;
                    }
                }

                // Clears the adapter's position-to-view map entry for every index that still has
                // one.
                if(mPagerAdapter != null && mPagerAdapter.views != null && mPagerAdapter.views.get(i) != null){
                    mPagerAdapter.views.remove(i);
                }
            }
        }

        // bmpFail may still be the drawn image of a failed page, so it is recycled last, after the
        // page bitmaps.
        if(bmpFail != null){
            bmpFail.recycle();
            bmpFail = null;
        }
    }

    /**
     * Reports the page that holds the currently viewed article back to the caller with
     * ChangeViewMode 0, then plays the slide-out animation.
     */
    @Override
    public void finish(){
        // onCreate may finish before the article list exists
        if(mArticleList == null){
            super.finish();
            return;
        }

        // With an empty list there is no page to report, so the activity closes without a
        // result.
        if(mArticleList.size() == 0){
            super.finish();
            return;
        }

        // Reads the position from the pager itself rather than trusting mCurArticleIndex.
        mCurArticleIndex = mViewPager.getCurrentItem();

        Article selectedArticle = mArticleList.get(mCurArticleIndex);

        // Finds the page whose serial matches the first 15 characters of the article serial; if
        // none matches, page 0 is reported.
        int curPageIndex = 0;
        for(int i=0;i < mApp.mCurPaperPageList.size();i++){
            if(mApp.mCurPaperPageList.get(i).pageSerial.equalsIgnoreCase(   selectedArticle.serial.substring(0, 15) )){
                curPageIndex = i;
                break;
            }
        }

        // CurArticle is always 0 here; only the list-view menu path reports a real article index.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("CurPage", curPageIndex);
        bundle.putInt("CurArticle", 0);
        bundle.putInt("ChangeViewMode", 0);
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);

        super.finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * When the text overlay is open, Back only hides it and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        if(mTextShowMode == true){
            mTextShowMode = false;

            vContentsBack.setVisibility(View.INVISIBLE);
            wvContents.setVisibility(View.INVISIBLE);
        }else{
            super.onBackPressed();
        }
    }

    /**
     * While the text overlay is open, the volume keys change the WebView text size and return true
     * so the key is consumed; all other cases go to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(mTextShowMode) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                WebSettings settings = wvContents.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    int curTextZoom = settings.getTextZoom();
                    // Steps of 20 percent, stopping once the zoom is above 200: starting from 100
                    // it goes 120, 140 … 200, 220, and at 220 further presses do nothing.
                    if (curTextZoom > 200) {
                        return true;
                    }
                    curTextZoom += 20;
                    settings.setTextZoom(curTextZoom);
                } else {
                    // Before Ice Cream Sandwich the enum text size moves up one step, and LARGEST
                    // stays as it is.
                    WebSettings.TextSize textSize = settings.getTextSize();

                    if (textSize == WebSettings.TextSize.SMALLEST) {
                        settings.setTextSize(WebSettings.TextSize.SMALLER);
                    } else if (textSize == WebSettings.TextSize.SMALLER) {
                        settings.setTextSize(WebSettings.TextSize.NORMAL);
                    } else if (textSize == WebSettings.TextSize.NORMAL) {
                        settings.setTextSize(WebSettings.TextSize.LARGER);
                    } else if (textSize == WebSettings.TextSize.LARGER) {
                        settings.setTextSize(WebSettings.TextSize.LARGEST);
                    }
                }

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                WebSettings settings = wvContents.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    int curTextZoom = settings.getTextZoom();
                    // Steps down by 20 and stops once below 25: from 100 it goes 80, 60, 40, 20,
                    // and at 20 further presses do nothing.
                    if (curTextZoom < 25) {
                        return true;
                    }
                    curTextZoom -= 20;
                    settings.setTextZoom(curTextZoom);
                } else {
                    WebSettings.TextSize textSize = settings.getTextSize();

                    if (textSize == WebSettings.TextSize.SMALLER) {
                        settings.setTextSize(WebSettings.TextSize.SMALLEST);
                    } else if (textSize == WebSettings.TextSize.NORMAL) {
                        settings.setTextSize(WebSettings.TextSize.SMALLER);
                    } else if (textSize == WebSettings.TextSize.LARGER) {
                        settings.setTextSize(WebSettings.TextSize.NORMAL);
                    } else if (textSize == WebSettings.TextSize.LARGEST) {
                        settings.setTextSize(WebSettings.TextSize.LARGER);
                    }
                }

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Matches by serial, ignoring case, against the application-wide scrap list; it returns false
     * when that list is empty.
     */
    private boolean isScrapArticle(Article article){
        boolean bReturn = false;

        if(mApp.mScrapArticleArray.size() > 0){
            for(Article a : mApp.mScrapArticleArray){
                if(a.serial.equalsIgnoreCase(article.serial)){
                    bReturn = true;
                    break;
                }
            }
        }
        return bReturn;
    }

    /**
     * Flattens every non-null article of every page into mArticleList; pages that are null or have
     * no articles are skipped.
     */
    private void makelist() {
        for(NewsPage page : mApp.mCurPaperPageList){
            if(page == null || page.articleList == null || page.articleList.size() <= 0)
                continue;

            for(Article article : page.articleList){
                if(article== null)
                    continue;

                // An article without an image path gets the paper download URL built from its
                // serial and the user ID.
                if (article.imgServerPath.isEmpty()) {
                    article.imgServerPath = "https://search.newsarchive.example/nsearch/paperDown?filepath=" + article.serial + "&userid=" + MyApplication.mID + "&au=1";
                }

                // The flag is cleared first so that an article no longer in the app's scrap list
                // is shown as unscrapped; checkScrapped then sets it again for stored scraps.
                article.scrapped = false;
                checkScrapped(article);
                // The same object is added, not a copy, so changes made here (image path, scrap
                // fields) are also seen through mApp.mCurPaperPageList.
                mArticleList.add(article);
            }
        }

        // Finds the first article whose serial equals the requested one, ignoring case; with no
        // match the index stays -1.
        for(int i = 0;i < mArticleList.size();i++){
            if(mArticleList.get(i).serial.equalsIgnoreCase(mCurArticleSerial)){
                mCurArticleIndex = i;
                break;
            }
        }
    }

    /**
     * This copies book_num and scrapID from the stored scrap, which the cloud removal pair and
     * ScrapDel need.
     */
    private void checkScrapped(Article selectedArticle) {
        for (Article a : mApp.mScrapArticleArray) {
            if (a.serial.equalsIgnoreCase(selectedArticle.serial)) {
                selectedArticle.scrapped = true;
                selectedArticle.book_num = a.book_num;
                selectedArticle.scrapID = a.scrapID;
                break;
            }
        }
    }

    /**
     * Routing by flags. When already scrapped: book and cloud on → ScrapArticleSync removal; book
     * only → ScrapArticle5; neither → ScrapDel by scrapID. When not scrapped: book and cloud →
     * folder chooser then ScrapArticleSync; book only → ScrapArticle5; neither → ScrapAdd.
     */
    public void ScrapArticle(Article article){
        //스크랩 되어 있으면 삭제하기,
        if(article.scrapped){
            if(mApp.mScrapBookEnable){
                if(mApp.mScrapCloudEnable){
                    ScrapArticleSync(article);
                }else{
                    ScrapArticle5(article);
                }
            }else{
                ScrapDel(article.serial, article.scrapID);
            }
        }else{
            //Google Analytics
            mApp.sendGoogleAnalyticsEventLog(article.serial, "scrap", "select_content");

            //스크랩 되어 있지 않으면 스크랩하기
            if(mApp.mScrapBookEnable){
                if(mApp.mScrapCloudEnable){
                    ScrapFolderMenu(article);
                }else{
                    ScrapArticle5(article);
                }
            }else{
                ScrapAdd(article.serial, article.title);
            }
        }
    }

    /**
     * Adds a scrap through the scrapEditsm3m Retrofit call to the current folder and group; the
     * reply must carry a non-empty "id" and "articleSerial" before anything local changes.
     */
    public void ScrapAdd(String serial, String title){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("folder_id", mApp.mFolderID);
        params.put("userid", MyApplication.mID);
        params.put("article_serial", serial);
        params.put("group_id", mApp.mGroupID);
        params.put("version", android.os.Build.VERSION.SDK_INT);
        params.put("device", android.os.Build.MODEL);
        params.put("os", "android");

        scrapProgressDialog.show();
        SMAPI.getSMRetrofitInstance().create(SMInterface.class).scrapEditsm3m(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                scrapProgressDialog.dismiss();
                // A non-2xx reply only dismisses the dialog; a body that is not valid JSON or
                // lacks a key throws into the catch, and the local state stays unchanged.
                if(response.isSuccessful()){
                    try {
                        String res = response.body().string();
                        JSONObject insertResponse = new JSONObject(res);
                        String scrapID = insertResponse.getString("id");
                        String serial = insertResponse.getString("articleSerial");

                        if(!scrapID.isEmpty() && !serial.isEmpty()){
                            Article scrapAr = new Article();
                            scrapAr.serial = serial;
                            scrapAr.scrapID = scrapID;
                            scrapAr.title = title;
                            scrapAr.imgServerPath = "https://search.newsarchive.example/nsearch/paperDown?filepath=" + scrapAr.serial + "&userid=" + MyApplication.mID + "&au=1";
                            // A fresh Article with the returned serial, ID and title is stored in
                            // the app's scrap list, with its image path rebuilt from the serial.
                            mApp.addScrapArticle(scrapAr);

                            // Every list entry with that serial is marked, since the same serial
                            // may appear more than once.
                            for(Article ar : mArticleList){
                                if(ar.serial.equals(serial)){
                                    ar.scrapped = true;
                                    ar.scrapID = scrapID;
                                }
                            }
                            btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                scrapProgressDialog.dismiss();
                Toast.makeText(mContext, "통신 에러 : " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Removes a scrap by its server ID; with an empty scrapID no request is sent and nothing
     * changes.
     */
    public void ScrapDel(final String serial, String scrapID){
        if(!scrapID.isEmpty()){
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("folder_id", mApp.mFolderID);
            params.put("id", scrapID);

            scrapProgressDialog.show();
            SMAPI.getSMRetrofitInstance().create(SMInterface.class).delScrap(params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    scrapProgressDialog.dismiss();
                    if(response.isSuccessful()){
                        try {
                            String res = response.body().string();
                            JSONObject delResponse = new JSONObject(res);
                            boolean status = delResponse.getBoolean("status");

                            // Local removal happens whenever the reply parses as JSON with a
                            // boolean "status", whatever that value is.
                            mApp.delScrapArticle(serial);
                            for(Article ar : mArticleList){
                                if(ar.serial.equals(serial)){
                                    ar.scrapped = false;
                                    ar.scrapID = "";
                                }
                            }
                            btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    scrapProgressDialog.dismiss();
                    Toast.makeText(mContext, "통신 에러 : " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Scrap toggle for the scrapbook mode without cloud; it needs a non-empty user ID, group ID
     * and serial, otherwise it returns without showing the dialog.
     */
    public void ScrapArticle5(final Article article){

        if (!MyApplication.mID.isEmpty() && !mApp.mGroupID.isEmpty() && !article.serial.isEmpty()) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("MemberID", MyApplication.mID);
            params.put("article_serial", article.serial);
            params.put("version", android.os.Build.VERSION.SDK_INT);
            params.put("device", android.os.Build.MODEL);
            params.put("os", "android");

            scrapProgressDialog.show();

            // Add and remove send the same request with the same parameters; only the chosen
            // callback differs, and it updates local state according to the article's scrapped
            // flag.
            Call<ResponseBody> call = SMAPI.getSMRetrofitInstance().create(SMInterface.class).scrapEditsm5m(params);

            if(!article.scrapped){      //스크랩 등록
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        scrapProgressDialog.dismiss();
                        if (response.isSuccessful()) {
                            try {
                                String res = response.body().string();
                                JSONObject insertResponse = new JSONObject(res);
                                // The returned "id" becomes the scrapID of the new local scrap
                                // entry and of each matching list article.
                                String scrapID = insertResponse.getString("id");

                                Article scrapAr = new Article();
                                scrapAr.serial = article.serial;
                                scrapAr.scrapID = scrapID;
                                scrapAr.title = article.title;
                                scrapAr.imgServerPath = "https://search.newsarchive.example/nsearch/paperDown?filepath=" + scrapAr.serial + "&userid=" + MyApplication.mID + "&au=1";

                                mApp.addScrapArticle(scrapAr);

                                for (Article ar : mArticleList) {
                                    if (ar.serial.equals(article.serial)) {
                                        ar.scrapped = true;
                                        ar.scrapID = scrapID;
                                    }
                                }
                                btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        scrapProgressDialog.dismiss();
                        Toast.makeText(mContext, "통신 에러 : " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }else{      //스크랩 삭제
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        scrapProgressDialog.dismiss();
                        if (response.isSuccessful()) {
                            try {
                                String res = response.body().string();
                                JSONObject delResponse = new JSONObject(res);

                                // On a successful reply that parses as JSON, the scrap is dropped
                                // from the app list and all matching articles are cleared,
                                // whatever the body holds.
                                mApp.delScrapArticle(article.serial);

                                for (Article ar : mArticleList) {
                                    if (ar.serial.equals(article.serial)) {
                                        ar.scrapped = false;
                                        ar.scrapID = "";
                                    }
                                }
                                btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        scrapProgressDialog.dismiss();
                        Toast.makeText(mContext, "통신 에러 : " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Starts the cloud add or remove task; an article with an empty serial is ignored.
     */
    public void ScrapArticleSync(final Article article){
        if(aq == null)
            aq = new AQuery(this);

        if (!article.serial.isEmpty()){
            if(!article.scrapped){      //스크랩 등록
                new ScrapArticleTask(article).execute();
            }else{      //스크랩 삭제
                // The removal key joins serial and scrapbook number with "@", so serial S in book
                // 3 becomes "S@3".
                String serialPair = article.serial + "@" + article.book_num;
                new ScrapArticleTask(serialPair).execute();
            }
        }
    }

    /**
     * Fetches the user's scrapbook folders and shows them in a chooser dialog; picking one sets
     * book_num and starts the cloud add.
     */
    public void ScrapFolderMenu(final Article article) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("smId", MyApplication.mID.trim());
        params.put("groupId", mApp.mGroupID.trim());

        SMAPI.getSM5RetrofitInstance().create(SMInterface.class).listFolder(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String res = response.body().string();

                        XmlDom xml = new XmlDom(res);
                        // Reads each "info" element under "list" for its folderName and folderSeq;
                        // a malformed reply throws into the catch and no dialog appears.
                        List<XmlDom> lists = xml.child("list").tags("info");

                        List<String> listFolderNameArr = new ArrayList<>();
                        List<String> listFolderSeqArr = new ArrayList<>();

                        for (XmlDom item : lists) {
                            String folderName = item.text("folderName");
                            listFolderNameArr.add(folderName);

                            String folderSeq = item.text("folderSeq");
                            listFolderSeqArr.add(folderSeq);
                        }

                        // The two arrays run in parallel, so the dialog row index picks both the
                        // shown name and its folder sequence.
                        final String[] listFolderName = listFolderNameArr.toArray(new String[listFolderNameArr.size()]);
                        final String[] listFolderSeq = listFolderSeqArr.toArray(new String[listFolderSeqArr.size()]);

                        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(mContext);
                        alertDlgBuilder.setTitle("스크랩북 선택").setItems(listFolderName, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (article != null) {
                                    // The chosen folder's sequence is parsed as an int into
                                    // book_num; the article is still unscrapped, so
                                    // ScrapArticleSync takes the add branch.
                                    article.book_num = Integer.parseInt(listFolderSeq[which]);
                                    ScrapArticleSync(article);
                                }
                            }
                        });

                        AlertDialog alertDlg = alertDlgBuilder.create();
                        alertDlg.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed folder request is only logged; the user gets no dialog or toast.
                Log.d("ERROR", "통신 에러 : " + call.toString());
            }
        });
    }

    /**
     * Takes back the application's shared context after another activity returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mApp.mMainContext = this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.article_image_swipe, menu);
        return true;
    }

    /**
     * Home closes with the usual result; the list-view item reports the page and article positions
     * with ChangeViewMode 2.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home){
            finish();
        }else if(id == R.id.action_change_list_view){
            // With no articles there is nothing to report, so the menu item does nothing.
            if(mArticleList.size() == 0)
                return false;

            mCurArticleIndex = mViewPager.getCurrentItem();

            Article selectedArticle = mArticleList.get(mCurArticleIndex);

            int curPageIndex = 0;
            int curArticle = 0;
            boolean pageFound = false;
            // Finds the page whose serial equals the first 15 characters of the article serial,
            // ignoring case.
            loop : for (int i = 0; i < mApp.mCurPaperPageList.size(); i++) {
                NewsPage pa = mApp.mCurPaperPageList.get(i);

                if (pa.pageSerial.equalsIgnoreCase(selectedArticle.serial.substring(0, 15))) {
                    curPageIndex = i;
                    pageFound = true;
                    break loop;
                }

            }

            // Only when the page is found is the article's index within that page searched;
            // otherwise both indices stay 0.
            if (pageFound) {
                loop : for(int a = 0; a < mApp.mCurPaperPageList.get(curPageIndex).articleList.size(); a++) {
                    Article ac = mApp.mCurPaperPageList.get(curPageIndex).articleList.get(a);

                    if (ac.serial.equalsIgnoreCase(selectedArticle.serial)) {
                        curArticle = a;
                        break loop;
                    }
                }
            }

            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("CurPage", curPageIndex);
            bundle.putInt("CurArticle", curArticle);
            bundle.putInt("ChangeViewMode", 2);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);

            // super.finish() is called directly because the finish override would overwrite this
            // result with ChangeViewMode 0.
            super.finish();
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
            return false;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the saved highlight keywords to the page article's marker word list.
     */
    private void loadHighlightKeywords(TouchImageView touchImageView) {
        SharedPreferences preferences = getSharedPreferences("setting", MODE_PRIVATE);
        String keywords = preferences.getString("HighlightKeywords", "");

        // Splits on single spaces or newlines; an empty preference gives one empty string, and
        // consecutive separators give empty entries, all of which are added.
        String[] arrKeywords = keywords.split(" |\n");
        for (String k : arrKeywords) {
            touchImageView.mArticle.makerWordList.add(k);
        }

        Log.d("makerWordList", touchImageView.mArticle.makerWordList.toString());
    }

    /**
     * Loads the article image at position into the page, from the AQuery cache or by download, and
     * records the outcome in mImageStatus: 1 loaded, -1 failed download, 2 no image path.
     */
    private void downloadImageAndSetToTouchImageView(final TouchImageView touchImageView
            , int position, boolean enableWordMaker) {
        if (mArticleList.size() == 0) {
            return;
        }

        final Article newArticle = mArticleList.get(position);



        // The path is passed through MyApplication.checkHttpsConnection and the result is stored
        // back on the shared article.
        newArticle.imgServerPath = MyApplication.checkHttpsConnection(newArticle.imgServerPath);

        if(!newArticle.imgServerPath.isEmpty()) {
            Bitmap bmp = aq.getCachedImage(newArticle.imgServerPath);

            if (bmp != null) {

                // Bitmaps wider or taller than 3000 px are halved with filtering: 4000×2800
                // becomes 2000×1400, while 3000×3000 is kept as it is.
                if (bmp.getWidth() > 3000 || bmp.getHeight() > 3000) {
                    bmp = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * 0.5f), (int) (bmp.getHeight() * 0.5f), true);
                }

                setImageOnView(bmp, touchImageView);
                touchImageView.mImageStatus = 1;
                touchImageView.mBitmap = bmp;
            }
            else {
                // Downloads through AQuery with the memory cache off and the file cache on,
                // showing R.id.progressBar meanwhile; the callback below sets the image itself.
                aq.id(touchImageView).progress(R.id.progressBar).image(newArticle.imgServerPath, false, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    public void callback(String url, ImageView iv, Bitmap mBitmap, AjaxStatus status) {
                        // Any status other than 200 shows the shared fail bitmap and sets status
                        // -1, which ends the progress poll for that page.
                        if (status.getCode() == 200) {
                            if (mBitmap == null)
                                return;

                            if (mBitmap.getWidth() > 3000 || mBitmap.getHeight() > 3000) {
                                mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap.getWidth() * 0.5f), (int) (mBitmap.getHeight() * 0.5f), true);
                            }

                            setImageOnView(mBitmap, touchImageView);
                            touchImageView.mImageStatus = 1;
                            touchImageView.mBitmap = mBitmap;
                        } else {
                            touchImageView.setImageBitmap(bmpFail);
                            touchImageView.invalidate();
                            touchImageView.mImageStatus = -1;
                        }
                    }
                });
            }
        }else{
            // With no path there is nothing to fetch, so the fail image is shown with status 2.
            touchImageView.setImageBitmap(bmpFail);
            touchImageView.invalidate();
            touchImageView.mImageStatus = 2;
        }
    }

    /**
     * Sets the bitmap, resets zoom and redraws; notifyDataSetChanged then rebuilds every live page
     * through POSITION_NONE, which reloads them from the now-filled cache.
     */
    private void setImageOnView(Bitmap bitmap, TouchImageView img) {

        img.setImageBitmap(bitmap);

        img.resetZoom();
        img.invalidate();

        if(mPagerAdapter != null)
            mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Pager adapter with one TouchImageView per article; pages are built in instantiateItem and
     * their bitmaps recycled in destroyItem.
     */
    public class TouchImageAdapter extends PagerAdapter {
        /**
         * Live page views keyed by pager position, added in instantiateItem and removed in
         * destroyItem and onDestroy.
         */
        SparseArray<TouchImageView> views = new SparseArray<TouchImageView>();
        Context context;

        public TouchImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the shared list directly, so the page count follows any change to
            // mArticleList.
            return mArticleList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object == view;
        }

        /**
         * Builds the page for position, tags it "ArticleIV_<position>" for the lookups elsewhere,
         * fills it from the cache or starts a download, and may prefetch a neighbour.
         */
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            TouchImageView pvImage = new TouchImageView(context);
            pvImage.mEnableClick = false;

            if(mArticleList.size() > 0){
                pvImage.mArticle = mArticleList.get(position);
            }

            container.addView(pvImage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pvImage.setTag("ArticleIV_" + position);

            // A cached bitmap is used at once with status 1; otherwise
            // downloadImageAndSetToTouchImageView loads it.
            Bitmap bmp = aq.getCachedImage(MyApplication.checkHttpsConnection(pvImage.mArticle.imgServerPath));
            if(bmp != null){
                if(bmp.getWidth() > 3000 || bmp.getHeight() > 3000){
                    bmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * 0.5f), (int)(bmp.getHeight() * 0.5f), true);
                }

                pvImage.setImageBitmap(bmp);
                pvImage.mImageStatus = 1;
                pvImage.mBitmap = bmp;

                // When paper highlighting is on, the bitmap is scaled to screen width and
                // HighlightMaker draws over it with that same rate.
                if(mApp.EnablePaperHighlight){
                    // Rate = screen width / bitmap width: a 1080 px screen and a 2000 px image
                    // give 0.54, so the page is drawn at 1080×756 for a 1400 px tall image.
                    final float reductionRate = (float) getResources().getDisplayMetrics().widthPixels / bmp.getWidth();

                    // A rate of 0 or above 1.5 (image under two thirds of the screen width, e.g.
                    // 600 px on 1080 gives 1.8) keeps the original bitmap and highlights at rate
                    // 1.0.
                    if(reductionRate == 0 || reductionRate > 1.5){
                        pvImage.setImageBitmap(bmp);

                        HighlightMaker h = new HighlightMaker(aq, pvImage, bmp, 1.0f);
                        h.drawHighlight(pvImage.mArticle);
                    }
                    else{
                        int width = (int)(bmp.getWidth() * reductionRate);
                        int height = (int)(bmp.getHeight() * reductionRate);
                        Bitmap rsBmp = Bitmap.createScaledBitmap(bmp, width, height, false);

                        pvImage.setImageBitmap(rsBmp);

                        // Keywords are loaded only once per article, when its marker list is still
                        // empty, so rebuilding the page does not add them again.
                        if (pvImage.mArticle.makerWordList.isEmpty()) {
                            loadHighlightKeywords(pvImage);
                        }

                        HighlightMaker h = new HighlightMaker(aq, pvImage, rsBmp, reductionRate);
                        h.drawHighlight(pvImage.mArticle);
                    }
                }
            }
            else {
                downloadImageAndSetToTouchImageView(pvImage, position, true);
            }

            // Prefetches one neighbour in the direction of travel: position - 1 when the pager
            // moves backward past the current index, position + 1 when it moves forward; the ends
            // of the list are skipped.
            Article tempArticle = null;
            //다음 이미지 로드하기
            if (mArticleList.size() > 0) {
                if (mCurArticleIndex > position && position > 0) {
                    tempArticle = mArticleList.get(position - 1);
                }
                else if (mCurArticleIndex < position && position < mArticleList.size() - 1) {
                    tempArticle = mArticleList.get(position + 1);
                }
            }

            // Skips the prefetch when AQuery already has the file cached.
            if (tempArticle != null && aq.getCachedFile(MyApplication.checkHttpsConnection(tempArticle.imgServerPath)) == null) {
                final String url = MyApplication.checkHttpsConnection(tempArticle.imgServerPath);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a plain background thread so the fetch does not block the UI
                        // thread.
                        aq.cache(url, 0L);
                    }
                }).start();
            }
            views.put(position, pvImage);
            return pvImage;
        }

        /**
         * Recycles the page bitmaps only when they were loaded (status 1), so the shared fail
         * bitmap is never recycled here, then removes the view and its map entry.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            TouchImageView pvImage = (TouchImageView) object;

            // Both the drawable's bitmap and mBitmap are recycled because the highlight path can
            // show a scaled copy that is different from mBitmap.
            if(pvImage.mImageStatus == 1){
                if(pvImage.getDrawable() != null && ((BitmapDrawable)pvImage.getDrawable()).getBitmap() != null){
                    ((BitmapDrawable)pvImage.getDrawable()).getBitmap().recycle();
                }

                if(pvImage.mBitmap != null && !pvImage.mBitmap.isRecycled()){
                    pvImage.mBitmap.recycle();
                }
            }

            container.removeView(pvImage);
            views.remove(position);
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged rebuild all live pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Polls the current page every 10 ms: the progress overlays stay visible while its image
     * status is 0 and are hidden when it changes.
     */
    private class CheckCurPageImageHandler implements Runnable {
        private Handler handler = null;
        private TouchImageView img = null;
        /**
         * While true the runnable keeps reposting itself; onPageSelected and onCreate set it
         * before posting, and onDestroy clears it.
         */
        private boolean bPower = true;

        public void run() {
            if(bPower) {
                // The own handler is created on the first run, which is on the main thread.
                if (handler == null)
                    handler = new Handler();

                // A null view, when the page has not been built yet, leaves the overlays as they
                // are and the polling goes on.
                img = (TouchImageView)mViewPager.findViewWithTag("ArticleIV_" + mCurArticleIndex);
                if(img != null){
                    // Status 0 means no load outcome has been recorded for the page yet, so the
                    // progress overlays stay up.
                    if(img.mImageStatus == 0){
                        mLayoutProgress.setVisibility(View.VISIBLE);
                        mLayoutProgressCircular.setVisibility(View.VISIBLE);
                        bPower = true;
                    }else{
                        mLayoutProgress.setVisibility(View.GONE);
                        mLayoutProgressCircular.setVisibility(View.GONE);
                        bPower = false;
                        img = null;
                    }
                }
                // Posted on every run while on; after bPower turns false there is one more run,
                // which does nothing and stops the cycle.
                handler.postDelayed(rCheckCurPage, 10);
            }
        }
    }

    /**
     * Restores the normal colour of all four toolbar buttons; the click handlers post it 500 ms
     * after their pressed-colour flash.
     */
    class refreshButtonBackHandler implements Runnable{

        @Override
        public void run() {

            btnBack.setBackgroundColor(Color.rgb(6, 136, 190));
            btnShowText.setBackgroundColor(Color.rgb(6, 136, 190));
            btnScrap.setBackgroundColor(Color.rgb(6, 136, 190));
            btnShare.setBackgroundColor(Color.rgb(6, 136, 190));
        }
    }

    /**
     * Cloud scrap request on a background thread: built with an Article it adds, built with a
     * serial pair it removes, and ar being null marks the remove mode.
     */
    private class ScrapArticleTask extends AsyncTask<Void, Void, String> {
        private Article ar;
        private String serialPair;

        public ScrapArticleTask(Article article) {
            ar = article;
        }

        public ScrapArticleTask(String serialPair) {
            this.serialPair = serialPair;
        }

        /**
         * Runs off the UI thread; the smId and groupId parameters are sent in insertion order,
         * followed by the mode-specific fields.
         */
        @Override
        protected String doInBackground(Void... voids) {
            String rtnValue = "";

            if(aq == null)
                aq = new AQuery(mContext);

            LinkedHashMap<String, Object> pValue = new LinkedHashMap<>();
            pValue.put("smId", MyApplication.mID.trim());
            pValue.put("groupId", mApp.mGroupID.trim());

            RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();

            if (ar == null) {   //스크랩 삭제
                pValue.put("serialPair", serialPair);
                rtnValue = requestHttpURLConnection.request("https://sm5.clipbook.example/newAPI/articleDel.listShare", pValue);
            }else {     //스크랩 추가
                // The type field distinguishes online articles from paper articles.
                String categoryType = ar.isOnlineArticle ? "OnlineArticle" : "PaperArticle";

                pValue.put("folderSeq", Integer.toString(ar.book_num));
                pValue.put("articleSerial", ar.serial);
                pValue.put("type", categoryType);
                pValue.put("marker", "");
                pValue.put("contents", mApp.getArticleXml(ar));

                // Adds the scrap as a multipart request, with the article XML from the application
                // as contents and book_num as the folder.
                rtnValue = requestHttpURLConnection.multipart_request("https://sm5.clipbook.example/newAPI/articleIns.listShare", pValue, null);
            }

            return rtnValue;
        }

        /**
         * Runs on the UI thread, so it may update the views and the shared lists directly.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            boolean bSuccess = false;

            if(ar == null){     //스크랩 삭제
                try {
                    XmlDom xml = new XmlDom(s);

                    // Each "info" element in the reply names one removed serial; every one is
                    // taken out of the app list and cleared in mArticleList.
                    List<XmlDom> lists = xml.tags("info");

                    if (lists.size() > 0){
                        for (XmlDom item : lists) {
                            String articleSerial = item.text("articleSerial");

                            mApp.delScrapArticle(articleSerial);

                            for (Article ar : mArticleList) {
                                if (ar.serial.equals(articleSerial)) {
                                    ar.scrapped = false;
                                    ar.scrapID = "";
                                }
                            }
                        }

                        // The icon is reset only when the reply lists at least one removed
                        // article.
                        btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                    }
                } catch (Exception e) {
                    Log.d("testtest", "e: " + e);
                    e.printStackTrace();
                }
            }else {     //스크랩 등록
                try {
                    XmlDom xml = new XmlDom(s);

                    String success = xml.text("success");

                    // The add counts as successful only when the "success" text equals "true",
                    // ignoring case; a reply that cannot be parsed leaves it false.
                    if (success.equalsIgnoreCase("true")) bSuccess = true;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // On success the article object itself is marked and stored in the app's scrap
                // list with its image path rebuilt; a failed add leaves everything unchanged.
                if (bSuccess) {
                    ar.scrapped = true;
                    ar.usermake = false;

                    ar.imgServerPath = "https://search.newsarchive.example/nsearch/paperDown?filepath=" + ar.serial + "&userid=" + MyApplication.mID + "&au=1";

                    mApp.mScrapArticleArray.add(ar);

                    for (Article a : mArticleList) {
                        if (a.serial.equals(ar.serial)) {
                            a.scrapped = true;
                            // The cloud add returns no scrap ID, so matching articles get an empty
                            // scrapID; cloud removal uses the serial and book number instead.
                            a.scrapID = "";
                        }
                    }
                    btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                }
            }
        }
    }

}
