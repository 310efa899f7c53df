/*
 * Shows every article of the paper pages held in the application's mCurPaperPageList as a
 * swipeable pager of zoomable article images, with buttons to view the article text, scrap or
 * unscrap it, and share it. onCreate flattens the pages into mArticleList, finds the start
 * position from the "SelectedArticleSerial" extra, and wires the pager. Each page change updates
 * the action bar from the serial, sets the scrap icon and restarts a polling runnable that shows
 * the progress layouts until the current page's image status leaves 0. Scrap toggling takes one of
 * several server paths chosen by the application's mScrapBookEnable and mScrapCloudEnable flags.
 * Each successful reply updates both the application's scrap list and the matching entries in
 * mArticleList. Closing the activity reports the current page index, and for the list-view menu
 * item also the article index, back to the caller through setResult.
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
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleFirstImageSwipeActivity extends Activity {
    /**
     * Flat list of the article objects taken from every page, in page order; it stays null if
     * onCreate bails out early, which the overridden finish checks.
     */
    ArrayList<Article> mArticleList = null;

    private MyApplication mApp = null;
    /**
     * Placeholder bitmap shown whenever an article image has no path or fails to download; it is
     * decoded once in onCreate.
     */
    private Bitmap bmpFail = null;

    private TouchImageAdapter mPagerAdapter;
    private ExtendedViewPager mViewPager;
    /**
     * Pager position of the shown article; it is -1 until makelist finds the requested serial, and
     * onCreate then clamps it to 0.
     */
    private int mCurArticleIndex = -1;
    private String mCurArticleSerial = "";

    private AQuery aq;                                        // 안드로이다 쿼리 라이브러리

    private RelativeLayout mLayoutProgressCircular;
    private RelativeLayout mLayoutProgress;

    private Button mRefreshBtn = null;

    private ImageButton btnBack = null;
    private ImageButton btnShowText = null;
    private ImageButton btnScrap = null;
    private ImageButton btnShare = null;
    private RelativeLayout vContentsBack = null;
    private WebView wvContents = null;

    /**
     * Set true while the web text overlay is shown and false when it is closed.
     */
    boolean mTextShowMode = false;

    private ProgressDialog scrapProgressDialog;
    private Context mContext;

    /**
     * Runnable that polls the current page's image status; hCheckCurPage starts it, and it then
     * reposts itself through its own handler.
     */
    private CheckCurPageImageHandler rCheckCurPage;
    private Handler hCheckCurPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_first_image_swipe);

        Bundle bundle = getIntent().getExtras();
        // Without extras there is no serial to open, so the activity closes. mArticleList is still
        // null here, so the overridden finish closes without a result.
        if(bundle == null) {
            finish();
            return;
        }

        mContext = this;

        bmpFail = BitmapFactory.decodeResource(getResources(), R.drawable.fail);

        hCheckCurPage = new Handler();
        rCheckCurPage = new CheckCurPageImageHandler();

        mCurArticleSerial = bundle.getString("SelectedArticleSerial");

        aq = new AQuery(this);//안드로이드 쿼리 객체 생성

        mApp = (MyApplication)getApplication();
        // Registers this activity as the application's current main context, which the application
        // code reads elsewhere.
        mApp.mMainContext = this;

        // 타이틀바 글자 제거
        ActionBar actionBar = getActionBar();
        if(actionBar != null) actionBar.setTitle("");

        // Nothing to show without the shared page list; this again finishes before mArticleList
        // exists.
        if(mApp.mCurPaperPageList == null) { finish(); return;}

        mArticleList = new ArrayList<>();
        makelist();
        // When no article matches the requested serial, the pager starts at the first article.
        if (mCurArticleIndex < 0) mCurArticleIndex = 0;

        if(!mCurArticleSerial.isEmpty()) {
            // The serial is parsed by position: characters 0–3, 4–5 and 6–7 form the dashed date,
            // 8–11 are a key looked up in mCodeNameMap for the paper name, and 12–14 are the page
            // number. Any serial shorter than 15 characters makes substring throw.
            String dateString = mCurArticleSerial.substring(0, 4) + "-" + mCurArticleSerial.substring(4, 6) + "-" + mCurArticleSerial.substring(6, 8);
            String cakey = mCurArticleSerial.substring(8, 12);
            String paperName = mApp.mCodeNameMap.get(cakey);
            String pageSerial = "[" + mCurArticleSerial.substring(12, 15) + "면" + "]";
            getActionBar().setTitle(paperName);
            getActionBar().setSubtitle(dateString + " " + pageSerial);
        }

        scrapProgressDialog = new ProgressDialog(this);
        scrapProgressDialog.setMessage(getString(R.string.progress_scrap_message));
        scrapProgressDialog.setCancelable(false);
        scrapProgressDialog.setProgressStyle(R.style.Widget_AppCompat_ProgressBar_Horizontal);

        mLayoutProgressCircular = (RelativeLayout)findViewById(R.id.progress_circular);
        mLayoutProgress = (RelativeLayout)findViewById(R.id.progress_horizontal);
        mRefreshBtn = (Button)findViewById(R.id.buttonRefresh); //다시시작
        btnBack = (ImageButton)findViewById(R.id.buttonBack);
        btnShowText = (ImageButton)findViewById(R.id.buttonShowText);
        btnScrap = (ImageButton)findViewById(R.id.buttonScrap);
        btnShare = (ImageButton)findViewById(R.id.buttonShareArticle);
        vContentsBack = (RelativeLayout)findViewById(R.id.viewContentsBack);
        wvContents = (WebView)findViewById(R.id.webViewArticleContents);

        mViewPager = (ExtendedViewPager)findViewById(R.id.pager);
        mPagerAdapter = new TouchImageAdapter(this);
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps one page on each side alive; onPageSelected resets the zoom of those neighbours,
        // which it finds by tag.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // The index is stored before the empty check so that other handlers read the new
                // position even when there are no articles.
                mCurArticleIndex = position;

                if (mArticleList.size() == 0) {
                    return;
                }
                Article curArticle = mArticleList.get(mCurArticleIndex);
                // Logs the article view through the application under the "article" key with the
                // serial.
                mApp.setLog("article", curArticle.serial);

                // The title and subtitle come from the same serial layout as in onCreate, so they
                // change as the user swipes.
                String dateString = curArticle.serial.substring(0, 4) + "-" + curArticle.serial.substring(4, 6) + "-" + curArticle.serial.substring(6, 8);
                String cakey = curArticle.serial.substring(8, 12);
                String paperName = mApp.mCodeNameMap.get(cakey);
                String pageSerial = "[" + curArticle.serial.substring(12, 15) + "면" + "]";
                getActionBar().setTitle(paperName);
                getActionBar().setSubtitle(dateString + " " + pageSerial);

                boolean scrap = isScrapArticle(curArticle);

                if (scrap) {
                    btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                } else {
                    btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                }

                // Neighbouring pages may still be zoomed from an earlier visit. Their tags
                // "ArticleIV_<position>" are set in instantiateItem, and a view that was already
                // destroyed is simply not found.
                if(mCurArticleIndex > 0) {
                    TouchImageView imageView = (TouchImageView) mViewPager.findViewWithTag("ArticleIV_" + (mCurArticleIndex - 1));
                    if(imageView != null) imageView.resetZoom();
                }

                if(mCurArticleIndex < mArticleList.size() - 1) {
                    TouchImageView imageView = (TouchImageView) mViewPager.findViewWithTag("ArticleIV_" + (mCurArticleIndex + 1));
                    if(imageView != null) imageView.resetZoom();
                }

                // Re-arms the poller so the progress overlay shows until the new page's image has
                // a non-zero status.
                rCheckCurPage.bPower = true;
                hCheckCurPage.postDelayed(rCheckCurPage, 10);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Jumps to the article that was asked for. The block below sets the scrap icon for that
        // start page directly instead of waiting for onPageSelected.
        mViewPager.setCurrentItem(mCurArticleIndex);

        if (mCurArticleIndex > -1) {
            if (mArticleList.size() > mCurArticleIndex) {
                Article curArticle = mArticleList.get(mCurArticleIndex);
                if (curArticle != null) {
                    boolean scrap = isScrapArticle(curArticle);
                    if (scrap) {
                        btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                    } else {
                        btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                    }
                }
            }
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnBack.setBackgroundColor(Color.rgb(3, 108, 168));
                finish();
            }
        });

        btnShowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShowText.setBackgroundColor(Color.rgb(3, 108, 168));
                // The pressed colour is reset after 500 ms by refreshButtonBackHandler, which
                // restores all four buttons at once.
                new Handler().postDelayed(new refreshButtonBackHandler(), 500);

                if (mArticleList.size() == 0) {
                    return;
                }

                Article curArticle = mArticleList.get(mCurArticleIndex);
                if (curArticle == null) {
                    return;
                }

                // A null or empty contents field means no text is available, so a toast is shown
                // instead of the overlay.
                if(mArticleList.get(mCurArticleIndex).contents == null || mArticleList.get(mCurArticleIndex).contents.isEmpty()){
                    Toast.makeText(ArticleFirstImageSwipeActivity.this, "이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", Toast.LENGTH_SHORT).show();
                }else {
                    // Articles whose title equals this literal get the same no-text toast even
                    // when they have contents.
                    if(mArticleList.get(mCurArticleIndex).title.equals("지면광고")){
                        Toast.makeText(ArticleFirstImageSwipeActivity.this, "이 기사는 신문사의 사정에 의해 텍스트가 제공되지 않습니다.", Toast.LENGTH_SHORT).show();
                    }else {
                        mTextShowMode = true;
                        vContentsBack.setVisibility(View.VISIBLE);
                        wvContents.setVisibility(View.VISIBLE);
                        // The contents are HTML and are loaded with a null base URL, so relative
                        // links inside them have no base to resolve against.
                        wvContents.loadDataWithBaseURL(null, mArticleList.get(mCurArticleIndex).contents, "text/html", "UTF-8", null);
                    }
                }
            }
        });

        // Consumes every touch on the text backdrop so gestures don't reach the pager or image
        // beneath while the text is shown.
        vContentsBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        btnScrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnScrap.setBackgroundColor(Color.rgb(3, 108, 168));
                new Handler().postDelayed(new refreshButtonBackHandler(), 500);

                if (mArticleList.size() == 0) {
                    return;
                }

                // seleted article
                Article selArticle = mArticleList.get(mCurArticleIndex);

                // ScrapArticle decides between adding and removing from the article's scrapped
                // flag, which makelist and the scrap callbacks keep current.
                ScrapArticle(selArticle);
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnShare.setBackgroundColor(Color.rgb(3, 108, 168));
                new Handler().postDelayed(new refreshButtonBackHandler(), 500);

                if (mArticleList.size() == 0) {
                    return;
                }

                // seleted article
                Article selArticle = mArticleList.get(mCurArticleIndex);
                if (selArticle == null) {
                    return;
                }

                Toast.makeText(ArticleFirstImageSwipeActivity.this, "기사 공유 준비 중…", Toast.LENGTH_SHORT).show();
                try {
                    // The application helper does the sharing and may throw IOException, which is
                    // reported with a toast here.
                    mApp.shareArticle(ArticleFirstImageSwipeActivity.this, aq, selArticle);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ArticleFirstImageSwipeActivity.this, "기사 공유에 실패했습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Button btnClose = (Button)findViewById(R.id.buttonCloseWeb);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextShowMode = false;
                vContentsBack.setVisibility(View.INVISIBLE);
                wvContents.setVisibility(View.INVISIBLE);
            }
        });

        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getItemPosition returns POSITION_NONE, so this makes the pager drop and rebuild
                // every page, and each one retries its image load.
                mPagerAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(mCurArticleIndex);
                mRefreshBtn.setVisibility(View.GONE);
            }
        });

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); //네비게이션 아이콘 활성화/비활성화
            actionBar.setHomeButtonEnabled(true); //홈 버튼 활성화/비활성화
            actionBar.setIcon(R.drawable.ic_actionbar); //로고 표시
        }

        rCheckCurPage.bPower = true;
        hCheckCurPage.postDelayed(rCheckCurPage, 10);
    }

    @Override
    protected void onDestroy() {
        // The runnable reposts itself through its own handler while the first posts go through
        // hCheckCurPage, so callbacks are removed from both. Clearing bPower also stops any run
        // already queued.
        if (rCheckCurPage != null) {
            rCheckCurPage.bPower = false;
            if (rCheckCurPage.handler != null) rCheckCurPage.handler.removeCallbacks(rCheckCurPage);
            if (hCheckCurPage != null) hCheckCurPage.removeCallbacks(rCheckCurPage);
        }
        super.onDestroy();
    }

    //타이틀바 메뉴 버튼 선택 처리 함수
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_change_list_view:
                if (mArticleList.size() == 0) {
                    return false;
                }
                // Reads the position from the pager itself rather than trusting mCurArticleIndex.
                mCurArticleIndex = mViewPager.getCurrentItem();
                Article article = mArticleList.get(mCurArticleIndex);

                int curPageIdx = 0, curArticleIdx = 0;
                for(int i = 0; i < mApp.mCurPaperPageList.size(); i++) {
                    NewsPage page = mApp.mCurPaperPageList.get(i);
                    // The first 15 characters of an article serial are matched, ignoring case,
                    // against a page serial. If no page matches, both indices stay 0.
                    if (page.pageSerial.equalsIgnoreCase(article.serial.substring(0, 15))) {
                        curPageIdx = i;

                        for (int k = 0; k < page.articleList.size(); k++) {
                            Article art = page.articleList.get(k);
                            if(art.serial.equalsIgnoreCase(article.serial)) {
                                curArticleIdx = k;
                                break;
                            }
                        }
                        break;
                    }
                }

                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("CurPage", curPageIdx);
                bundle.putInt("CurArticle", curArticleIdx);
                bundle.putInt("ChangeViewMode", 2);
                data.putExtras(bundle);
                setResult(RESULT_OK, data);
                // Calls super.finish directly so the overridden finish below does not replace this
                // result with ChangeViewMode 0.
                super.finish();
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
                return false;

            case android.R.id.home: //네비게이션 Up 버튼이 눌러졌을때
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        // With no articles, this closes the activity without setting a result.
        if (mArticleList == null || mArticleList.size() == 0) {
            super.finish();
            return;
        }
        // The caller always gets the page of the article now on screen, with article index 0 and
        // ChangeViewMode 0. Example: if the shown article's first 15 serial characters equal the
        // third page's serial, CurPage is 2.
        mCurArticleIndex = mViewPager.getCurrentItem();
        Article article = mArticleList.get(mCurArticleIndex);

        int curPageIdx = 0;
        for(int i = 0; i < mApp.mCurPaperPageList.size(); i++) {
            NewsPage page = mApp.mCurPaperPageList.get(i);
            if (page.pageSerial.equalsIgnoreCase(article.serial.substring(0, 15))) {
                curPageIdx = i;
                break;
            }
        }

        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("CurPage", curPageIdx);
        bundle.putInt("CurArticle", 0);
        bundle.putInt("ChangeViewMode", 0);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        super.finish();

        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    /**
     * Walks every page, skipping null pages, null article lists and null articles. Each article
     * object is added by reference, so the changes made here also apply to the objects in
     * mCurPaperPageList.
     */
    private void makelist() {
        for (NewsPage page : mApp.mCurPaperPageList) {
            if(page == null) continue;

            if (page.articleList == null) {
                continue;
            }

            if (page.articleList.size() > 0) {
                for (Article article : page.articleList) {
                    if (article == null) {
                        continue;
                    }

                    // Articles without an image path get the download URL built from their serial
                    // and the user ID.
                    if (article.imgServerPath.isEmpty()) {
                        article.imgServerPath = "https://search.paperview.example/nsearch/paperDown?filepath=" + article.serial + "&userid=" + MyApplication.mID + "&au=1";
                    }
                    // The flag is cleared before checkScrapped so that only a current match in the
                    // application's scrap list marks the article.
                    article.scrapped = false;

                    checkScrapped(article);

                    mArticleList.add(article);
                }
            }
        }

        // Picks the first article whose serial equals the requested one, ignoring case; if none
        // matches, the index stays -1.
        for(int i = 0; i < mArticleList.size(); i++) {
            if (mArticleList.get(i).serial.equalsIgnoreCase(mCurArticleSerial)) {
                mCurArticleIndex = i;
                break;
            }
        }
    }

    /**
     * Marks the article scrapped on the first serial match, ignoring case, and copies its
     * book_num and scrapID. ScrapArticleSync later sends that as "serial@book_num" to delete the
     * scrap; ScrapDel needs the scrapID.
     */
    private void checkScrapped(Article article) {
        for(Article scrap : mApp.mScrapArticleArray) {
            if(scrap.serial.equalsIgnoreCase(article.serial)) {
                article.scrapped = true;
                article.book_num = scrap.book_num;
                article.scrapID = scrap.scrapID;
                break;
            }
        }
    }

    /**
     * Routing by state and flags: a scrapped article goes to ScrapArticleSync (scrapbook and cloud
     * on), to ScrapArticle5 (scrapbook on, cloud off) or to ScrapDel (scrapbook off). An
     * unscrapped one is first logged to analytics, then goes to ScrapFolderMenu, ScrapArticle5 or
     * ScrapAdd under the same three conditions.
     */
    public void ScrapArticle(Article article) {
        if (article.scrapped) {
            if (mApp.mScrapBookEnable) {
                if (mApp.mScrapCloudEnable) {
                    ScrapArticleSync(article);
                } else {
                    ScrapArticle5(article);
                }
            } else {
                ScrapDel(article.serial, article.scrapID);
            }
        } else {
            mApp.sendGoogleAnalyticsEventLog(article.serial, "scrap", "select_content");

            if (mApp.mScrapBookEnable) {
                if (mApp.mScrapCloudEnable) {
                    ScrapFolderMenu(article);
                } else {
                    ScrapArticle5(article);
                }
            } else {
                ScrapAdd(article.serial, article.title);
            }
        }
    }

    /**
     * Adds a scrap through the API and, on a successful reply, records the returned scrap ID both
     * in the application and on every matching article in the pager list.
     */
    public void ScrapAdd(final String articleserial, final String articleTitle) {

        Map<String, Object> prm = new HashMap<>();
        prm.put("folder_id", mApp.mFolderID);
        prm.put("userid", MyApplication.mID);
        prm.put("article_serial", articleserial);
        prm.put("group_id", mApp.mGroupID);
        prm.put("version", Build.VERSION.SDK_INT);
        prm.put("device", Build.MODEL);
        prm.put("os", "android");

        // The dialog is not cancelable, so it blocks the screen until one of the callbacks below
        // dismisses it.
        scrapProgressDialog.show();

        SMInterface apiService = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> call = apiService.scrapEditsm3m(prm);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                scrapProgressDialog.dismiss();
                if(response.isSuccessful()) {
                    try{
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result) ;

                        // getString throws if either key is missing, and the catch below then
                        // skips every state change.
                        String scrapid = jsonObject.getString("id");
                        String serial = jsonObject.getString("articleSerial");

                        // An empty ID or serial means nothing was stored, so the local state is
                        // left unscrapped.
                        if(scrapid.isEmpty() || serial.isEmpty()) return;

                        Article article = new Article();
                        article.serial = serial;
                        article.scrapID = scrapid;
                        article.title = articleTitle;
                        article.imgServerPath = "https://search.paperview.example/nsearch/paperDown?filepath=" + article.serial + "&userid=" + MyApplication.mID + "&au=1";
                        mApp.addScrapArticle(article);

                        // Several list entries can share a serial; all of them are updated. This
                        // match is case-sensitive, unlike the one in checkScrapped.
                        for(Article art : mArticleList) {
                            if(art.serial.equals(serial)) {
                                art.scrapped = true;
                                art.scrapID = scrapid;
                            }
                        }
                        btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                    }catch(Exception e){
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
     * Deletes a scrap by its server ID; this needs the scrapID that checkScrapped or ScrapAdd
     * stored on the article.
     */
    public void ScrapDel(final String articleserial, String scrapID) {

        // Returns before any request or dialog when the ID is empty, so an article with no known
        // scrap ID stays marked as scrapped.
        if(scrapID.isEmpty()) return;

        Map<String, Object> prm = new HashMap<>();
        prm.put("folder_id", mApp.mFolderID);
        prm.put("id", scrapID);

        scrapProgressDialog.show();

        SMInterface apiService = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> call = apiService.delScrap(prm);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                scrapProgressDialog.dismiss();
                if(response.isSuccessful()) {
                    try{
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result) ;
                        // getBoolean throws if "status" is missing or not a boolean, which skips
                        // the local removal below. Its value does not gate the removal.
                        boolean status = jsonObject.getBoolean("status");

                        mApp.delScrapArticle(articleserial);

                        for(Article art : mArticleList) {
                            if(art.serial.equals(articleserial)) {
                                art.scrapped = false;
                                art.scrapID = "";
                            }
                        }

                        btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));

                    }catch(Exception e){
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
     * Both adding and removing send the same request; the local scrapped flag only picks which
     * callback interprets the reply.
     */
    public void ScrapArticle5(final Article article) {

        // Returns before showing the dialog if the user ID, the group ID or the serial is empty.
        if(MyApplication.mID.isEmpty() || mApp.mGroupID.isEmpty() || article.serial.isEmpty()) return;

        String newServerAddress = MyApplication.getServerAddr();

        Map<String, Object> prm = new HashMap<>();
        prm.put("MemberID", MyApplication.mID);
        prm.put("article_serial", article.serial);
        prm.put("version", Build.VERSION.SDK_INT);
        prm.put("device", Build.MODEL);
        prm.put("os", "android");

        scrapProgressDialog.show();

        SMInterface apiService = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> call = apiService.scrapEditsm5m(prm);

        // With the flag false, the reply's "id" becomes the new scrap ID of a new entry in the
        // application's scrap list and of the matching pager articles.
        if(article.scrapped == false) {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    scrapProgressDialog.dismiss();
                    if(response.isSuccessful()) {
                        try{
                            String result = response.body().string();
                            JSONObject jsonObject = new JSONObject(result) ;
                            String id = jsonObject.getString("id");

                            Article scrapArcicle = new Article();
                            scrapArcicle.serial = article.serial;
                            scrapArcicle.scrapID = id;
                            scrapArcicle.title = article.title;
                            scrapArcicle.imgServerPath = "https://search.paperview.example/nsearch/paperDown?filepath=" + scrapArcicle.serial + "&userid=" + MyApplication.mID + "&au=1";
                            mApp.addScrapArticle(scrapArcicle);

                            for(Article art : mArticleList) {
                                if(art.serial.equals(article.serial)) {
                                    art.scrapped = true;
                                    art.scrapID = id;
                                }
                            }

                            btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));

                        }catch(Exception e){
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
        } else {
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    scrapProgressDialog.dismiss();
                    if(response.isSuccessful()) {
                        try{
                            String result = response.body().string();
                            JSONObject jsonObject = new JSONObject(result) ;

                            // In this branch a successful reply removes the serial from the
                            // application list and clears the flag and ID on the matching
                            // articles; the parsed JSON is only checked for being valid.
                            mApp.delScrapArticle(article.serial);

                            for(Article art : mArticleList) {
                                if(art.serial.equals(article.serial)) {
                                    art.scrapped = false;
                                    art.scrapID = "";
                                }
                            }

                            btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));

                        }catch(Exception e){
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
     * A scrapped article is removed by sending "serial@book_num", using the book_num copied by
     * checkScrapped. An unscrapped one is added into the folder already stored in book_num, which
     * ScrapFolderMenu sets.
     */
    public void ScrapArticleSync(Article ar) {
        if (aq == null) {
            aq = new AQuery(this);
        }

        if (ar.serial.isEmpty()) {
            return;
        }

        if (ar.scrapped) {
            String serialPair = ar.serial + "@" + ar.book_num;
            new ScrapArticleTask(serialPair).execute();
        } else {
            // 스크랩 추가
            new ScrapArticleTask(ar).execute();
        }
    }

    /**
     * Fetches the user's scrapbook folders as XML, a list element of info entries, and shows their
     * names in a dialog. The chosen entry's folderSeq is parsed into book_num before
     * ScrapArticleSync adds the scrap.
     */
    public void ScrapFolderMenu(final Article ar) {

        Map<String, Object> param = new HashMap<>();
        param.put("smId", MyApplication.mID);
        param.put("groupId", mApp.mGroupID);

        SMInterface mService = SMAPI.getSM5RetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> call = mService.listFolder(param);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String result = response.body().string();
                        XmlDom xml = new XmlDom(result);
                        XmlDom xmlPage = xml.child("list");
                        List<XmlDom> articles = xmlPage.tags("info");

                        List<String> strings = new ArrayList<>();
                        List<String> strings2 = new ArrayList<>();
                        for (XmlDom mlt : articles) {
                            String name = mlt.text("folderName");
                            String serial = mlt.text("folderSeq");
                            strings.add(name);
                            strings2.add(serial);
                        }
                        // The two arrays are filled in the same order, so the dialog's clicked
                        // index selects the matching sequence.
                        final String[] folderNames = strings.toArray(new String[strings.size()]);
                        final String[] folderSeqs = strings2.toArray(new String[strings2.size()]);

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                        builder.setTitle("스크랩북 선택")
                                .setItems(folderNames, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (ar != null) {
                                            ar.book_num = Integer.parseInt(folderSeqs[which]);
                                            ScrapArticleSync(ar);
                                        }
                                    }
                                });

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failure is only logged here; no toast is shown.
                Log.d("ERROR", "통신 에러 : " + call.toString());
            }
        });
    }

    /**
     * Besides showing the bitmap, this calls notifyDataSetChanged; with POSITION_NONE the pager
     * rebuilds its pages, and they then find the image in the cache.
     */
    private void setImageOnView(final Bitmap bitmap, TouchImageView imageView) {
        imageView.setImageBitmap(bitmap);
        imageView.resetZoom();
        imageView.invalidate();
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits the stored keywords on single spaces or newlines and appends them to the article's
     * marker list. Consecutive separators produce empty entries, which are appended as well.
     */
    private void loadHighlightKeywords(TouchImageView ivImage) {
        SharedPreferences pref = getSharedPreferences("setting", Activity.MODE_PRIVATE);
        String tokens_s = pref.getString("HighlightKeywords", "");
        String[] words = tokens_s.split(" |\n");
        for(String word : words) {
            ivImage.mArticle.makerWordList.add(word);
        }
    }

    /**
     * Uses the cache first and downloads otherwise. mImageStatus ends at 1 (loaded), -1 (download
     * failed) or 2 (no path); any non-zero value stops the progress poller.
     */
    private void downloadImageAndSetToTouchImageView(final TouchImageView imageView, final int index, final boolean showImageOnView) {
        if (mArticleList.size() == 0) {
            return;
        }

        String curArticlePath = MyApplication.checkHttpsConnection(mArticleList.get(index).imgServerPath);
        if (!curArticlePath.isEmpty()) {
            Bitmap bitmap = aq.getCachedImage(curArticlePath);
            if (bitmap != null) {
                // Large images are halved on both sides; for example a 4000×2500 bitmap becomes
                // 2000×1250, while 3000×3000 is left as it is.
                if(bitmap.getWidth() > 3000 || bitmap.getHeight() > 3000) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * 0.5f), (int)(bitmap.getHeight() * 0.5f), true);
                }
                setImageOnView(bitmap, imageView);
                imageView.mImageStatus = 1;
                imageView.mBitmap = bitmap;
                return;
            }

            // AQuery downloads into the view with the progress bar. The callback replaces the
            // image only for HTTP 200 with a bitmap; a 200 reply without a bitmap leaves the
            // status unchanged.
            aq.id(imageView).progress(R.id.progressBar).image(curArticlePath, false, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                public void callback(String url, ImageView iv, Bitmap bmp, AjaxStatus status) {
                    if (status.getCode() == 200) {
                        if (bmp != null) {
                            if(bmp.getWidth() > 3000 || bmp.getHeight() > 3000) {
                                bmp = Bitmap.createScaledBitmap(bmp, (int)(bmp.getWidth() * 0.5f), (int)(bmp.getHeight() * 0.5f), true);
                            }
                            setImageOnView(bmp, imageView);
                            imageView.mImageStatus = 1;
                            imageView.mBitmap = bmp;
                        }
                    } else {
                        imageView.setImageBitmap(bmpFail); // error
                        imageView.invalidate();
                        imageView.mImageStatus = -1;
                    }
                }
            });
        } else {
            imageView.setImageBitmap(bmpFail); // error
            imageView.invalidate();
            imageView.mImageStatus = 2;
        }
    }

    /**
     * Looks for the serial in the application's scrap list, ignoring case. Unlike checkScrapped,
     * it only reports a match and does not change the article.
     */
    private boolean isScrapArticle(Article article) {
        if (mApp.mScrapArticleArray.size() > 0) {
            for (Article scrap : mApp.mScrapArticleArray) {
                if (scrap.serial.equalsIgnoreCase(article.serial)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds one TouchImageView per article position, keeping it in views keyed by position until
     * it is destroyed.
     */
    public class TouchImageAdapter extends PagerAdapter {
        SparseArray<TouchImageView> views = new SparseArray<>();
        Context ctx;
        public TouchImageAdapter(Context context) {
            ctx = context;
        }

        @Override
        public int getCount() {
            return mArticleList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {

            final TouchImageView touchImageView = new TouchImageView(ctx);
            touchImageView.mEnableClick = false;
            if (mArticleList.size() > 0) {
                touchImageView.mArticle = mArticleList.get(position);

            }

            container.addView(touchImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The tag lets onPageSelected and the poller find this page's view by position.
            touchImageView.setTag("ArticleIV_"+position);
            // A cached image is shown at once; otherwise the download path fills the view later.
            final String articlePath = MyApplication.checkHttpsConnection(touchImageView.mArticle.imgServerPath);
            Bitmap bitmap = aq.getCachedImage(articlePath);
            if(bitmap != null) {
                if(bitmap.getWidth() > 3000 || bitmap.getHeight() > 3000) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * 0.5f), (int)(bitmap.getHeight() * 0.5f), true);
                }
                touchImageView.setImageBitmap(bitmap);
                touchImageView.mImageStatus = 1;
                touchImageView.mBitmap = bitmap;

                // With highlighting on, the image is scaled to the screen width before markers are
                // drawn. For example, a 1080-pixel screen and a 2000-pixel image give a rate of
                // 0.54, so the image is drawn 1080 wide. A rate above 1.5, such as 1080/600 = 1.8,
                // keeps the original bitmap at 1.0.
                if(mApp.EnablePaperHighlight) {
                    float zoomRate = (float)getResources().getDisplayMetrics().widthPixels / bitmap.getWidth();
                    if (zoomRate != 0 && !(zoomRate > 1.5f)) {
                        Bitmap resize = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * zoomRate), (int) (bitmap.getHeight() * zoomRate), false);
                        touchImageView.setImageBitmap(resize);

                        // Keywords are loaded only when the article has none yet, so a page built
                        // again does not append them twice.
                        if(touchImageView.mArticle.makerWordList.isEmpty()) {
                            loadHighlightKeywords(touchImageView);
                        }
                        new HighlightMaker(aq, touchImageView, resize, zoomRate).drawHighlight(touchImageView.mArticle);
                    } else {
                        touchImageView.setImageBitmap(bitmap);

                        if(touchImageView.mArticle.makerWordList.isEmpty()) {
                            loadHighlightKeywords(touchImageView);
                        }
                        new HighlightMaker(aq, touchImageView, bitmap, 1.0f).drawHighlight(touchImageView.mArticle);
                    }
                }
            } else {
                downloadImageAndSetToTouchImageView(touchImageView, position, true);
            }

            // Prefetches the next image in the swipe direction: position − 1 when the current
            // index is past this position, position + 1 when it is before it. The equal case
            // prefetches nothing.
            Article nextArticle = null;
            if (mArticleList.size() > 0) {
                if (mCurArticleIndex > position && position > 0) {
                    nextArticle = mArticleList.get(position - 1);
                } else if (mCurArticleIndex < position && position < mArticleList.size() - 1) {
                    nextArticle = mArticleList.get(position + 1);
                }
            }

            if(nextArticle != null) {
                final String nextImgPath = MyApplication.checkHttpsConnection(nextArticle.imgServerPath);
                File file = aq.getCachedFile(nextImgPath);
                if (file == null) {
                    // Only files not yet in AQuery's cache are fetched, on a plain background
                    // thread so instantiateItem does not block.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            aq.cache(nextImgPath, 0);
                        }
                    }).start();
                }
            }

            views.put(position, touchImageView);
            return touchImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            TouchImageView imageView = (TouchImageView)object;
            // Bitmaps are recycled only for loaded pages (status 1), since the failure placeholder
            // is shared. Both the drawable's bitmap and mBitmap are recycled because highlighting
            // can leave them as different objects.
            if(imageView.mImageStatus == 1) {
                if(imageView.getDrawable() != null && ((BitmapDrawable) imageView.getDrawable()).getBitmap() != null) {
                    ((BitmapDrawable) imageView.getDrawable()).getBitmap().recycle();
                }
                if(imageView.mBitmap != null && imageView.mBitmap.isRecycled() == false) imageView.mBitmap.recycle();
            }

            container.removeView(imageView);
            views.remove(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every item as changed makes notifyDataSetChanged recreate all pages, which
            // the refresh button and setImageOnView depend on.
            return POSITION_NONE;
        }
    }

    /**
     * Every 10 ms it looks up the current page by tag. It shows both progress layouts while the
     * status is 0 and hides them and stops once the status changes. A missing view keeps it
     * polling.
     */
    private class CheckCurPageImageHandler implements Runnable {
        private Handler handler = null;
        private boolean bPower = true;
        private TouchImageView img = null;

        @Override
        public void run() {
            if(!bPower) return;

            if(handler == null) handler = new Handler();
            img = (TouchImageView)mViewPager.findViewWithTag("ArticleIV_" + mCurArticleIndex);
            if(img != null) {
                if(img.mImageStatus != 0) {
                    mLayoutProgress.setVisibility(View.GONE);
                    mLayoutProgressCircular.setVisibility(View.GONE);
                    bPower = false;
                    img = null;
                } else {
                    mLayoutProgress.setVisibility(View.VISIBLE);
                    mLayoutProgressCircular.setVisibility(View.VISIBLE);
                    bPower = true;
                }
            }
            // The runnable reposts itself even after bPower is cleared; the next run then returns
            // at the first check, which ends the chain.
            handler.postDelayed(rCheckCurPage, 10);
        }
    }

    // 백그라운드 스크랩 처리
    private class ScrapArticleTask extends AsyncTask<Void, Void, String> {
        /**
         * Exactly one of ar and serialPair is set by the constructor used; a null ar selects the
         * delete request.
         */
        private Article ar;
        private String serialPair;

        public ScrapArticleTask(Article article) {
            ar = article;
        }

        public ScrapArticleTask(String pair) {
            serialPair = pair;
        }

        @Override
        protected String doInBackground(Void... voids) {

            if (aq == null) {
                aq = new AQuery(mContext);
            }
            RequestHttpURLConnection request;
            Map<String, Object> params = new LinkedHashMap<String, Object>();

            // The user and group IDs are trimmed before they are sent in both requests.
            params.put("smId", MyApplication.mID.trim());
            params.put("groupId", mApp.mGroupID.trim());
            String result;

            request = new RequestHttpURLConnection();

            if (ar == null) {
                params.put("serialPair", serialPair);
                result = request.request("https://scrap.paperview.example/newAPI/articleDel.listShare", params);
            } else {
                String type = "PaperArticle";
                if (ar.isOnlineArticle) {
                    type = "OnlineArticle";
                }
                // The add request carries the folder sequence chosen in ScrapFolderMenu, a type
                // taken from isOnlineArticle, an empty marker and the article XML built by the
                // application.
                params.put("folderSeq", Integer.toString(ar.book_num));
                params.put("articleSerial", ar.serial);
                params.put("type", type);
                params.put("marker", "");
                params.put("contents", mApp.getArticleXml(ar));
                result = request.multipart_request("https://scrap.paperview.example/newAPI/articleIns.listShare", params, null);
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Each info entry in a delete reply names a removed serial, which is dropped from the
            // application list and cleared on the matching pager articles. The icon is reset only
            // when at least one entry came back.
            if(ar == null) {
                try {
                    XmlDom xml = new XmlDom(result);
                    List<XmlDom> articles = xml.tags("info");
                    if (articles.size() > 0) {
                        for (XmlDom article : articles) {
                            String serial = article.text("articleSerial");

                            mApp.delScrapArticle(serial);

                            for(Article art : mArticleList) {
                                if(art.serial.equals(serial)) {
                                    art.scrapped = false;
                                    art.scrapID = "";
                                }
                            }
                        }

                        btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap));
                    }

                } catch (Exception e) {
                    Log.d("testtest", "e: " + e);
                    e.printStackTrace();
                }
            } else {
                boolean success = false;
                try {
                    XmlDom xml = new XmlDom(result);
                    // The add counts as done only when the reply's success text is "true",
                    // ignoring case; a parse failure leaves success false and nothing changes.
                    String result_str = xml.text("success");
                    success = result_str.equalsIgnoreCase("true");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (success == true) {
                    ar.scrapped = true;
                    ar.usermake = false;
                    ar.imgServerPath = "https://search.paperview.example/nsearch/paperDown?filepath=" + ar.serial + "&userid=" + MyApplication.mID + "&au=1";
                    // The pager's own article object goes into the application's scrap list. Its
                    // scrapID stays empty here, so a later delete must take the book_num path
                    // rather than ScrapDel.
                    mApp.mScrapArticleArray.add(ar);

                    for(Article art : mArticleList) {
                        if(art.serial.equals(ar.serial)) {
                            art.scrapped = true;
                            art.scrapID = "";
                        }
                    }

                    btnScrap.setImageDrawable(getResources().getDrawable(R.drawable.ic_scrap_clear));
                }
            }
        }
    }

    // 버튼 선택 효과 해제
    class refreshButtonBackHandler implements Runnable {
        @Override
        public void run() {
            // All four buttons get their normal colour back, whichever one was pressed.
            btnBack.setBackgroundColor(Color.rgb(6, 136, 190));
            btnShowText.setBackgroundColor(Color.rgb(6, 136, 190));
            btnScrap.setBackgroundColor(Color.rgb(6, 136, 190));
            btnShare.setBackgroundColor(Color.rgb(6, 136, 190));
        }
    }
}
