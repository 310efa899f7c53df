/*
 * Holds process-wide state for the news clipping client and runs most of its server calls;
 * activities read and write its public fields directly. onCreate tunes AQuery limits and registers
 * a connectivity receiver that raises a blocking dialog while the device is offline. Activity
 * resumes send a login log, which onTrimMemory pairs with a logout log. getCheckOn fetches a
 * service code, loads media lists by that code, then picks one of three scrap loaders; each loader
 * refills mScrapArticleArray in a callback and raises successSyncScrap. Share methods stamp a
 * header onto a page image and offer intent choices, and dialogs or toasts from callbacks need an
 * Activity in mMainContext.
 */
package com.rennemex.sm3_mobile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.Xml;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.multidex.MultiDexApplication;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rennemex.sm3_mobile.api.PushAPI;
import com.rennemex.sm3_mobile.api.PushInterface;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;
import com.facebook.stetho.Stetho;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance serves the whole process, so every public field here is shared state: a list or
 * flag written by a network callback is seen by every screen that reads it afterwards. Results
 * arrive later through enqueued Retrofit calls or AQuery callbacks, so callers that need loaded
 * data must wait on flags such as successSyncScrap rather than on a method's return.
 */
@SuppressWarnings("deprecation")
public class MyApplication extends MultiDexApplication {

    public static final String mobileWebServerAddr = "https://mobile-web.clipservice.example";

    /**
     * getServerAddr returns this value, and callers append script names such as
     * article_space_data.php or notice_m.php straight onto it, so the trailing slash is part of
     * the contract.
     */
    public static final String serviceServerAddr = "https://ap.clipservice.example/api/";
    public static final String sm3ServerAddr = "http://sm3.clipservice.example";
    public static final String sm5ServerAddr = "http://sm5.clipservice.example";
        static final String mncServerAddr = "https://mnc.clipservice.example";        // mnc 서버주소
        static final String filek1ServerAddr = "http://filek1.clipservice.example";

    /**
     * The paper and online search URLs below are concatenated from this base when the class loads,
     * so changing it moves all of them together.
     */
    public static final String searchSolrApiAddr = "https://search.solr.api.newsindex.example";        // 검색 api 주소
        static final String paperListUrl = searchSolrApiAddr + "/nsearch/paperListUTF8";            // 지면 기사 리스트 주소
        static final String paperFirstUrl = searchSolrApiAddr + "/nsearch/paperFirst";
        /**
         * Loaders build each scrap article's image path as this URL plus the query
         * filepath=<serial>&userid=<login id>&au=1, and the share code later downloads the page
         * image from that path.
         */
        static final String paperDownUrl = searchSolrApiAddr + "/nsearch/paperDown";
        static final String onlineListUrl = searchSolrApiAddr + "/nsearch/onlineListUTF8";
    public static final String onlineViewUrl = searchSolrApiAddr + "/nsearch/onlineView";
    static final String newsShareUrl = searchSolrApiAddr + "/nsearch/newsShare";

    public static final String smpServerAddr = "https://api.clipservice.example/damoa/";
        static final String listFolderUrl = sm5ServerAddr + "/newAPI/listFolder.listShare";
        /**
         * These listShare endpoints live on the sm5 server; getFolderList posts to articleAllUrl
         * through AQuery and expects an XML reply made of list/info elements.
         */
        static final String listArticleUrl = sm5ServerAddr + "/newAPI/listArticle.listShare";
        static final String articleInsUrl = sm5ServerAddr + "/newAPI/articleIns.listShare";
        static final String articleDelUrl = sm5ServerAddr + "/newAPI/articleDel.listShare";
        static final String articleAllUrl = sm5ServerAddr + "/newAPI/articleAll.listShare";
        static final String folderManipUrl = sm5ServerAddr + "/newAPI/folderManip.listShare";

    public static final String pushServerAddr = "https://push.clipservice.example";           // 푸시 api 주소
    static final String testPushServerAddr = "http://203.0.113.31/~clip_push";   // 테스트 푸시 api 주소

    /**
     * Gives the base URL for the scripts that searchShareArticle and getPopupWebView reach by
     * name. Both branches yield serviceServerAddr, so attaching a debugger does not change the
     * target.
     */
    public static String getServerAddr() {
        if (Debug.isDebuggerConnected())
            return serviceServerAddr;
        else
            return serviceServerAddr;
    }

    public static String getPushServerAddr() {
        if (Debug.isDebuggerConnected())
            return testPushServerAddr;
        else
            return testPushServerAddr;
    }

    /**
     * Passed to every startActivityForResult call in the share dialogs, so the calling activity
     * can tell returns from share targets apart from its other results in onActivityResult.
     */
    static final int REQUEST_CODE_SHARE = 8014;

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    /**
     * Request code handed to ActivityCompat.requestPermissions; the activity's
     * onRequestPermissionsResult must compare against it, and it can pass the grant array on to
     * verfyPermission.
     */
    static int PERMISSIONS_REQUEST_STROAGE = 1; // 확장저장소 수신 퍼미션 설정
    static String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE}; // 확장저장소 권한 설정
    /**
     * Only starts the system prompt. The answer arrives later in the activity's permission
     * callback, so code that runs right after this call cannot assume the storage permission is
     * held.
     */
    public static void requestExternalPermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, PERMISSIONS_REQUEST_STROAGE);
    }

    /**
     * Returns true only when the array is non-empty and each entry equals PERMISSION_GRANTED. An
     * empty array, which Android delivers when the request is interrupted, gives false; for
     * {GRANTED, DENIED} the loop returns false on the second entry.
     */
    public static boolean verfyPermission(int[] dummy) {
        if (dummy.length < 1) {
            return false;
        }

        for (int temp : dummy) {
            if (temp != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Empty until a scrap loader sets it: getScrapArticleList stores the id of the folder named
     * SM_MOBILE, and getScrapArticleList5 stores "0". It is never cleared at the start of a load,
     * so a value from an earlier run survives when the folder lookup finds nothing.
     */
    public String mFolderID = "";                               // 그룹 폴더 id
    public String mPremiumID = "";
    public String mGroupID = "";
    /**
     * Static login id that many methods use as a gate: setLog, sendRegistrationToServer, ScrapAdd5
     * and ScrapDel5 return early while it is empty, and the resume hook only logs once it is set.
     */
    public static String mID = "";
    public String mMemberNum = "";
    /**
     * Filled lazily from Settings.Secure.ANDROID_ID by sendRegistrationToServer when empty, then
     * reused by later registrations.
     */
    public static String mDeviceID = "";
    /**
     * Push registration token; sendRegistrationToServer sends nothing while this is empty, so the
     * token must be stored before that call.
     */
    public static String mRegId = "";

    /**
     * The four notice fields drive notiShowHandler: notiGet says the fetch finished, and
     * notiGetFail selects the error toast. notiEnbale, together with a non-null bmNoti of positive
     * width, lets the image be shown.
     */
    public Bitmap bmNoti = null;                                    // 공지사항 아이콘 이미지
    public boolean notiEnbale = false;                          // 공지사항 활성화여부
    public boolean notiGet = false;                                // 공지 이미지 완료여부
    public boolean notiGetFail = false;

    /**
     * Counts the 10 ms re-posts made by notiShowHandler; once it passes 2000, roughly twenty
     * seconds of waiting, further runs return at once. It is never reset here, so after one
     * timeout every later poll stops immediately.
     */
    int notiCount = 0;

    public boolean includeHighlight = false;                    // 하이라이터 적용여부

    public boolean EnablePaperHighlight = false;                    // 하이라이터 적용여부   (지면 기사)

    /**
     * Loaders clear and refill this list in place, and delScrapArticle and addScrapArticle edit it
     * one item at a time, so references held elsewhere keep seeing the current contents.
     */
    public ArrayList<Article> mScrapArticleArray = new ArrayList<>();         // 스크랩 기사 리스트
    public ArrayList<Article> mOnlineArticleArray = new ArrayList<>();      // 온라인 기사 리스트   (온라인 검색된 기사들이 저장됨)
    public ArrayList<Article> mOnlineScrapArticleArray = new ArrayList<>();   // 온라인 스크랩 기사 리스트

    /**
     * Set false when getScrapArticleList or getScrapArticleList5 starts, and true once a list
     * response has been handled, even when parsing threw part way. It stays false after an early
     * return for missing account data or after a network failure, so a waiter cannot tell those
     * cases from a slow reply.
     */
    public boolean successSyncScrap = false;                    // 스크랩 동기화 완료 여부

    /**
     * mCodeNameMap maps the four-character media code cut from serial positions 8 to 12 to a media
     * name. createHeader, fileMove, getArticleXml and the Glide share path call get on it, so it
     * must be filled before any of them runs.
     */
    public Map<String, String> mNameCodeMap = null;
    public Map<String, String> mCodeNameMap = null;

    /**
     * Activity context used to build AlertDialogs and toasts from callbacks, since an AlertDialog
     * needs an Activity window. The network receiver and checkNetStatus do nothing while it is
     * null, and shareArticle casts it to Activity on Android M and later.
     */
    public Context mMainContext = null;                         // 메인 Context
    private ImageView ivNoti = null;
    private RelativeLayout rl = null;
    private Context context = null;
    private Dialog webViewDialog = null;

    /**
     * Keeps a single offline dialog on screen: the receiver sets it false before calling
     * checkNetStatus, and only the dialog's button sets it back to true, once a network is up.
     */
    public boolean mCheckNetEnable = true;                  // 네트워크 상태 체크 여부
    /**
     * mScrapBookEnable and mScrapCloudEnable are reloaded from the "setting" preferences by
     * getCheckOn, which uses them to choose the scrap loader it calls.
     */
    public boolean mScrapBookEnable = false;                  // 스크랩북 사용여부

    public boolean mScrapCloudConfigEnable = false;                  // 스크랩 클라우드 설정/수정기능 사용여부

    public boolean EnableOnline = false;     // 온라인 검색 사이트 사용 여부
    public boolean EnableScraCloud = false;                  // 스크랩클라우드 사용 여부

    public boolean mScrapCloudEnable = false;                  // 스크랩클라우드 사용 여부
    public boolean mOnlineSearchEnable = true;               // 온라인 검색 기능이 가능한 상태 여부

    public String mPaperSearchString = "";                      // 지면 검색 문자열
    public String mOnlineSearchString = "";                     // 온라인 검색 문자열

    public ArrayList<String> arCategoryList = null;
    public HashMap<String, ArrayList<String>> mapCategoryGroupMedia = null;
    public ArrayList<NewsPage> mCurPaperPageList = null;            // NewsPage 리스트
    public ArrayList<SearchData> mSearchDataList = null;            // 검색어별 결과를 담은 SearchData 리스트
    public ArrayList<String> mSortedCodeList = null;

    public ArrayList<AutoSearchKey> mAutoSearchKeyList = null;
    public String mAutoSearchKeyString = "";

    public ArrayList<ScrapFolderListViewItem> mScrapFolderList = new ArrayList<>();

    public int mMaxImageWidth = 4096;                                // 이미지의 최대 너비
    public int mMaxImageHeight = 4096;                                // 이미지의 최대 높이

    /**
     * Underscore-joined md_oid values: each media response appends "<id>_" per item, so items A
     * and B leave "A_B_". Neither media loader clears this field or mCheckOnlineMediaList, so
     * repeated getCheckOn runs add the same ids again.
     */
    public String mPaperOnline = "";
    /**
     * Service code parsed from the getCheckOn reply. 0 and 3 load service-online media, and 2
     * loads paper-online media. getScrapArticleList5 adds mode=PaperArticle only while the code is
     * 1, the initial value.
     */
    public int mCheckOn = 1;
    public ArrayList<String> mCheckOnlineMediaList = new ArrayList<>();

    //--- OCR 지원 매체
    public ArrayList<String> mOCRPaperCodeList = new ArrayList<>();

    public boolean mEnableScrap = true;

    public boolean isPushed = false;
    /**
     * Defaults for the push settings. sendRegistrationToServer overwrites PushTime, PushTerm,
     * PushKeyword, PushGrant and PushFirstEdtion from the server's items object when registration
     * succeeds.
     */
    public String PushTime = "1";
    public String PushTerm = "15";
    public String PushKeyword = "";
    public boolean PushFirstEdtion = false;
    public boolean PushGrant = false;

    /**
     * Character class covering colon, backslash, slash, percent, asterisk, question mark, pipe,
     * double quote and angle brackets. isValidFileName looks for any match, and makeValidFileName
     * replaces every match.
     */
    final String ILLEGAL_EXP = "[:\\\\/%*?:|\"<>]";      // 파일명 생성시 특수문자 제거용 정규식

    /**
     * The AQuery cache and connection limits are set before any AQuery request can be made. The
     * connectivity receiver is registered here so offline detection covers the whole process.
     * CONNECTIVITY_ACTION is sticky, so the receiver fires once right away, and that first call
     * returns early because mMainContext is still null.
     */
    @Override
    public void onCreate() {
        Stetho.initializeWithDefaults(this);
        // Caps concurrent AQuery network requests at eight; further requests wait for a free slot.
        AjaxCallback.setNetworkLimit(8);
        BitmapAjaxCallback.setIconCacheLimit(20);
        BitmapAjaxCallback.setCacheLimit(50);
        BitmapAjaxCallback.setPixelLimit(8000000);
        // setMaxPixelLimit: 어떤 곳에서도 800만 픽셀 넘지 않음!
        BitmapAjaxCallback.setMaxPixelLimit(8000000);


        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver , filter);

        // Only the search data list is created at startup; the other search and category lists
        // stay null until code elsewhere assigns them.
        mSearchDataList = new ArrayList<>();
        super.onCreate();
        //------- setLog 앱 최초 실행시 생명주기 start
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Paired with onTrimMemory: UI_HIDDEN marks the app as backgrounded, and the first
                // activity resume afterwards clears the mark and sends one login log. isBackground
                // starts true, so the first resume after mID is set also logs; resumes while mID
                // is empty leave the mark set for a later resume.
                if (!mID.isEmpty()) {
                    if (isBackground == true) {
                        isBackground = false;
                        setLog("login", null);
                    }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        //------- setLog 앱 최초 실행시 생명주기 end
    }

    /**
     * True from process start and after every UI_HIDDEN trim, and false after the first logged
     * resume. This gives one login log per return to the foreground rather than one per activity.
     */
    boolean isBackground = true;
    /**
     * TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI leaves the screen, so the logout log
     * is sent here, carrying the number returned by the last login log. loginLogNum is not cleared
     * afterwards, so a later logout without a new login repeats that number.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // ----- set log -----
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            isBackground = true;
            if (!loginLogNum.isEmpty()) {
                setLog("logout", loginLogNum);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Frees AQuery's in-memory bitmap cache, which holds the page images fetched through it.
        BitmapAjaxCallback.clearCache();
    }



    /**
     * Chains up to three calls. It first lists the group's folders and looks for the one named
     * SM_MOBILE; if none is known, it creates that folder with getScrapFolderEdit and then lists
     * its articles, and otherwise it lists the known folder's articles directly. Account data
     * comes from the "login" preferences, not from mID and mGroupID. When either preference value
     * is empty, it returns before any request, leaving the list empty and successSyncScrap false.
     */
    public void getScrapArticleList() {                                 // 폴더 내의 데이터를 조회해 스크랩 기사 리스트 설정
        if (mScrapArticleArray == null) {
            mScrapArticleArray = new ArrayList<>();
        }
        mScrapArticleArray.clear();
        successSyncScrap = false;

        SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
        String groupID = prefs.getString("GroupID", "");
        String id = prefs.getString("ID", "");

        if (groupID.isEmpty() || id.isEmpty()) {
            return;
        }

        // Time.toString starts with the date as yyyyMMdd, so its first eight characters give
        // today's date for the date parameter of both folder calls.
        android.text.format.Time time = new android.text.format.Time();
        time.setToNow();
        final String date = time.toString().substring(0, 8);

        Map<String,Object> params = new HashMap<>();
        params.put("date", date);
        params.put("group_id", groupID);
        // The device's ANDROID_ID is sent under the dummy key, here and in setLog.
        params.put("dummy", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

        final SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> listCall = smInterface.scrapFolderList(params);
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String _JSONStr;
                try {
                        // Retrofit leaves body() null on an error status, so a failed reply throws
                        // here and ends in the outer catch with nothing loaded and
                        // successSyncScrap still false.
                        _JSONStr = response.body().string();
                    JSONArray jsonArray = new JSONArray(_JSONStr);
                    if (response.isSuccessful()) {
                        for (int i=0; i<jsonArray.length() ; i++) {
                            JSONObject itemData = null;
                            try {
                                itemData = jsonArray.getJSONObject(i);
                                if (itemData != null) {
                                    String id = itemData.getString("id");
                                    String name = itemData.getString("name");
                                    // Takes the first folder whose name is exactly SM_MOBILE. A
                                    // row that lacks id or name throws inside its own try, so only
                                    // that row is skipped.
                                    if (name.equals("SM_MOBILE")) {
                                        mFolderID = id;
                                        break;
                                    }
                                }
                            } catch (Exception e) { e.printStackTrace(); }
                        }
                    }

                    // An empty mFolderID after the scan means no SM_MOBILE folder was found and
                    // none was known from before, so the folder is created before articles are
                    // listed.
                    if (mFolderID.isEmpty()) {
                        Map<String,Object> params = new HashMap<>();
                        params.put("group_id", groupID);
                        params.put("date", date);
                        params.put("name", "SM_MOBILE");

                        final SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
                        Call<ResponseBody> listCall = smInterface.getScrapFolderEdit(params);
                        listCall.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                                String _JSONStr;
                                if (response.isSuccessful()) {
                                    try {
                                        _JSONStr = response.body().string();
                                        JSONObject jsonObject = new JSONObject(_JSONStr);
                                        String folderId = jsonObject.getString("id");

                                        // If creation returns an empty id, the callback stops
                                        // without listing articles, and successSyncScrap stays
                                        // false.
                                        if (!folderId.isEmpty()) {
                                            mFolderID = folderId;
                                        } else { return; }

                                        Map<String, Object> params = new HashMap<>();
                                        params.put("folder_id", mFolderID);
                                        Call<ResponseBody> listCall = smInterface.scrapArticleList(params);
                                        listCall.enqueue(new Callback<ResponseBody>() {
                                            @Override
                                            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                                                String _JSONStr;
                                                if (response.isSuccessful()) {
                                                    try {
                                                        // Cleared again in the callback because the list may
                                                        // have changed between the request and the reply,
                                                        // and a second load must not append to the first.
                                                        mScrapArticleArray.clear();
                                                        _JSONStr = response.body().string();
                                                        JSONArray jsonArray = new JSONArray(_JSONStr);
                                                        for (int i=0; i<jsonArray.length(); i++) {
                                                            JSONObject itemData = jsonArray.getJSONObject(i);
                                                            if (itemData != null) {
                                                                String scrapId = itemData.getString("id");
                                                                String serial = itemData.getString("articleSerial");
                                                                // Rows with an empty id or serial are dropped. A row
                                                                // missing either key makes getString throw; because
                                                                // the catch sits outside the loop, the remaining
                                                                // rows are skipped too, yet successSyncScrap is
                                                                // still set true below.
                                                                if (!scrapId.isEmpty() && !serial.isEmpty()) {
                                                                    Article article = new Article();
                                                                    article.serial = serial;
                                                                    article.scrapID = scrapId;
                                                                    article.scrapped = true;
                                                                    article.usermake = false;
                                                                    // Uses the id read from preferences at the start of
                                                                    // getScrapArticleList, which the callbacks capture,
                                                                    // not the static mID.
                                                                    article.imgServerPath = MyApplication.paperDownUrl + "?filepath=" + article.serial + "&userid=" + id + "&au=1";
                                                                    mScrapArticleArray.add(article);
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    successSyncScrap = true;
                                                }
                                            }

                                            @Override
                                            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                                                Log.d("ERROR", "통신 에러 : " + call.toString());
                                            }
                                        });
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
                        Map<String, Object> params = new HashMap<>();
                        params.put("folder_id", mFolderID);
                        Call<ResponseBody> listCall = smInterface.scrapArticleList(params);
                        listCall.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                                String _JSONStr;
                                if (response.isSuccessful()) {
                                    mScrapArticleArray.clear();
                                    try {
                                        _JSONStr = response.body().string();
                                        JSONArray jsonArray = new JSONArray(_JSONStr);
                                        for (int i=0; i<jsonArray.length(); i++) {
                                            JSONObject itemData = jsonArray.getJSONObject(i);
                                            if (itemData != null) {
                                                String scrapId = itemData.getString("id");
                                                String serial = itemData.getString("articleSerial");
                                                if (!scrapId.isEmpty() && !serial.isEmpty()) {
                                                    Article article = new Article();
                                                    article.serial = serial;
                                                    article.scrapID = scrapId;
                                                    article.scrapped = true;
                                                    article.usermake = false;
                                                    article.imgServerPath = MyApplication.paperDownUrl + "?filepath=" + article.serial + "&userid=" + id + "&au=1";
                                                    mScrapArticleArray.add(article);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // In this branch the flag is set even when the reply was not
                                // successful, which leaves the list empty.
                                successSyncScrap = true;
                            }

                            @Override
                            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                            }
                        });
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.d("ERROR", "통신 에러 : " + call.toString());
            }
        });
    }

    /**
     * Makes a single request keyed by the member id; the reply has the shape {success, items}.
     * Each item becomes an Article whose serial is the item's text passed through
     * removeSpeicalChar. Every scrap gets scrapID "9999", and mFolderID becomes "0". Toasts use
     * mMainContext, so it must hold an Activity when account data is missing or the reply is an
     * error.
     */
    public void getScrapArticleList5() {
        if (mScrapArticleArray == null) {
            mScrapArticleArray = new ArrayList<>();
        }
        mScrapArticleArray.clear();
        successSyncScrap = false;

        SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
        String groupID = prefs.getString("GroupID", "");
        String id = prefs.getString("ID", "");

        if (groupID.isEmpty() || id.isEmpty()) {
            Toast.makeText(mMainContext, "계정 정보가 없습니다.", Toast.LENGTH_LONG).show();
            return;
        }

        getServerAddr();
        Map<String, Object> params = new HashMap<>();
        params.put("MemberID", id);
        // mCheckOn stays 1 until getCheckOn stores the server code, so every call made before that
        // reply asks only for paper articles.
        if (mCheckOn == 1) {
            params.put("mode", "PaperArticle");
        }

        SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> listCall = smInterface.scrapSM5ArticleList(params);
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String jsonStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        mScrapArticleArray.clear();
                        // A reply with success false leaves the list empty after the clear above,
                        // while the flag below still goes true.
                        if (Boolean.valueOf(jsonObject.getBoolean("success"))) {
                            JSONArray itemArray = (JSONArray)jsonObject.get("items");
                            mFolderID = "0";
                            if (itemArray.length() > 0) {
                                for (int i=0; i<itemArray.length(); i++) {
                                    Article article = new Article();
                                    article.serial = removeSpeicalChar(itemArray.get(i).toString());
                                    article.scrapID = "9999";
                                    article.scrapped = true;
                                    article.usermake = false;
                                    article.imgServerPath = MyApplication.paperDownUrl + "?filepath=" + article.serial + "&userid=" + id + "&au=1";
                                    mScrapArticleArray.add(article);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The flag is still raised after this toast, so a waiter sees an empty but
                    // finished list.
                    Toast.makeText(mMainContext, "스크랩 결과가 없습니다.", Toast.LENGTH_LONG).show();
                }
                successSyncScrap = true;
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("ERROR", "통신 에러 : " + call.toString());
            }
        });
    }

    /**
     * Sends a fire-and-forget insert to the server. The reply is ignored and mScrapArticleArray is
     * not touched, so callers update the local list themselves, for example with addScrapArticle.
     * It reads the mID and mGroupID fields, so both must already be set; an empty value or an
     * empty serial sends nothing.
     */
    public void ScrapAdd5(String serial) {
        String smid = mID;
        String groupID = mGroupID;
        if (smid.isEmpty() || groupID.isEmpty() || serial.isEmpty()) { return; }
        Map<String,Object> params = new HashMap<>();
        params.put("id", smid);
        params.put("group_id", groupID);
        params.put("article_serial_id", serial);
        params.put("mode", "ins");

        SMInterface smInterface = SMAPI.getSM5RetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> listCall = smInterface.mobileScrapApi(params);
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {}
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("ERROR", "통신 에러 : " + call.toString());
            }
        });
    }

    /**
     * Delete counterpart of ScrapAdd5, sent with mode del. The caller must update the local list,
     * for example through delScrapArticle.
     */
    public void ScrapDel5(String serial) {
        String smid = mID;
        String groupID = mGroupID;
        if (smid.isEmpty() || groupID.isEmpty() || serial.isEmpty()) { return; }
        Map<String,Object> params = new HashMap<>();
        params.put("id", smid);
        params.put("group_id", groupID);
        params.put("article_serial_id", serial);
        params.put("mode", "del");

        SMInterface smInterface = SMAPI.getSM5RetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> listCall = smInterface.mobileScrapApi(params);
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {}
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("ERROR", "통신 에러 : " + call.toString());
            }
        });
    }

    /**
     * Entry point of the startup load chain. It reloads the scrap flags and asks the sm3 server
     * for the service code, sending the login id Base64-encoded as q. The media lists and one
     * scrap list are then loaded from the callback, so nothing is loaded when this call fails.
     */
    public void getCheckOn() {

        SharedPreferences prefs = getSharedPreferences("setting", MODE_PRIVATE);
        mScrapBookEnable = prefs.getBoolean("ScrapBookEnable", false);
        mScrapCloudEnable = prefs.getBoolean("ScrapCloudEnable", false);

        prefs = getSharedPreferences("login", MODE_PRIVATE);
        String id = prefs.getString("ID", "");

        Map<String,Object> params = new HashMap<>();
        // Base64.DEFAULT wraps lines and ends the output with a newline, so the q value carries a
        // trailing line break.
        params.put("q", Base64.encodeToString(id.getBytes(), Base64.DEFAULT));

        SMInterface smInterface = SMAPI.getSM3RetrofitInstance().create(SMInterface.class);
        Call<String> listCall = smInterface.getCheckOn(params);
        listCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String jsonStr = response.body().toString();
                    mCheckOn = Integer.parseInt(jsonStr);
                    // Codes 0 and 3 share the service-online loader, 2 uses the paper-online
                    // loader, and any other value loads no media list.
                    switch (mCheckOn) {
                        case 0:
                            getPaperServiceOnline();
                            break;
                        case 2:
                            getPaperOnline();
                            break;
                        case 3:
                            getPaperServiceOnline();
                            break;
                    }

                    // With scrapbook and cloud both on, getFolderList loads folders and their
                    // articles. With scrapbook alone, the single-call getScrapArticleList5 runs.
                    // With scrapbook off, the SM_MOBILE folder flow of getScrapArticleList runs.
                    if (mScrapBookEnable) {
                        if (mScrapCloudEnable) {
                            getFolderList();
                        } else {
                            getScrapArticleList5();
                        }
                    } else {
                        getScrapArticleList();
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("ERROR", "통신 에러 : " + call.toString());
            }
        });
    }

    /**
     * Fetches the media ids allowed for online service for the login id and appends each md_oid to
     * mPaperOnline and mCheckOnlineMediaList. A row without md_oid is skipped on its own, while a
     * body that is not a JSON array ends the whole parse in the outer catch.
     */
    public void getPaperServiceOnline() {
        SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
        String id = prefs.getString("ID", "");

        Map<String,Object> params = new HashMap<>();
        params.put("id", id);

        SMInterface smInterface = SMAPI.getSM3RetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> listCall = smInterface.paperServiceOnline(params);
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String jsonStr;
                if (response.isSuccessful()) {
                    try {
                        jsonStr = response.body().string();
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject itemData = null;
                            try {
                                itemData = jsonArray.getJSONObject(i);
                                if (itemData != null) {
                                    String _mdOid = itemData.getString("md_oid");
                                    mPaperOnline += _mdOid + "_";
                                    mCheckOnlineMediaList.add(_mdOid);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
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
    }

    /**
     * Parses like getPaperServiceOnline but calls paperOnline with mode 1. On an error reply
     * body() is null, so the read throws into the outer catch and nothing is added.
     */
    public void getPaperOnline() {
        SharedPreferences prefs = getSharedPreferences("login", MODE_PRIVATE);
        String id = prefs.getString("ID", "");

        Map<String,Object> params = new HashMap<>();
        params.put("id", id);
        params.put("mode", "1");

        SMInterface smInterface = SMAPI.getSM3RetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> listCall = smInterface.paperOnline(params);
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String jsonStr;
                try {
                    jsonStr = response.body().string();
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    for (int i=0; i<jsonArray.length(); i++) {
                        JSONObject itemData = null;
                        try {
                            itemData = jsonArray.getJSONObject(i);
                            if (itemData != null) {
                                String _mdOid = itemData.getString("md_oid");
                                mPaperOnline += _mdOid + "_";
                                mCheckOnlineMediaList.add(_mdOid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.d("ERROR", "통신 에러 : " + call.toString());
            }
        });
    }

    /**
     * Registers this device for push with the member id, device id, token, OS name and OS release.
     * On success, the reply's items object overwrites the five Push fields in order. A missing key
     * makes getString or getBoolean throw after the earlier fields were set: with keyword missing,
     * PushTime and PushTerm are new while PushGrant and PushFirstEdtion keep their old values.
     */
    public void sendRegistrationToServer() {                                    // 푸시 서버에 regID 전송
        String smId = mID;
        if (smId.isEmpty()) { return; }

        String regId = mRegId;
        if (regId.isEmpty()) { return; }

        // Read once and kept in the static field, so later calls reuse the same device id.
        if (mDeviceID.isEmpty()) {
            mDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        Map<String,Object> params = new HashMap<>();
        params.put("memberId", smId);
        params.put("deviceId", mDeviceID);
        params.put("regId", regId);
        params.put("OS", "Android" );
        params.put("device_info", android.os.Build.VERSION.RELEASE );   // 디바이스 OS 버전 정보 전송

        PushInterface pushInterface = PushAPI.getPushInstance().create(PushInterface.class);
        Call<ResponseBody> listCall = pushInterface.deviceRegister(params);
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String jsonStr = response.body().string();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    try {
                        if (Boolean.valueOf(jsonObject.getBoolean("success"))) {
                            JSONObject jObj = (JSONObject)jsonObject.get("items");

                            PushTime = jObj.getString("push_time");
                            PushTerm = jObj.getString("push_term");
                            PushKeyword = jObj.getString("keyword");
                            PushGrant = jObj.getBoolean("grant_value");
                            PushFirstEdtion = jObj.getBoolean("fe_value");
                        } else {
                            String error = jsonObject.getString("error");
                            // Shows the server's error text through mMainContext, which must hold
                            // an Activity at that moment.
                            Toast.makeText(mMainContext, error, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(mMainContext,"데이터 파싱 에러", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } catch (Exception e) { e.printStackTrace(); }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("ERROR", "통신 에러 : " + call.toString());
            }
        });
    }

    /**
     * Copies the caller's items into the shared list and marks the scrap sync as finished. It
     * serves code that builds the list itself instead of using a loader.
     */
    public void syncArticleList(ArrayList<Article> _list) {
        mScrapArticleArray.clear();
        mScrapArticleArray.addAll(_list);       // the same list: the scrap screens' adapters hold it
        successSyncScrap = true;
    }

    /**
     * Removes only the first article whose serial matches, ignoring case. The break is required:
     * if the for-each iterator went on after a removal from the ArrayList, its next step would
     * throw ConcurrentModificationException.
     */
    public void delScrapArticle(String _serial) {
        for (Article a : mScrapArticleArray) {
            if (a.serial.equalsIgnoreCase(_serial)) {
                mScrapArticleArray.remove(a);
                break;
            }
        }
    }

    /**
     * Works like delScrapArticle but on the online scrap list and with a case-sensitive match.
     */
    public void delOnlineScrapArticle(String _serial) {
        for (Article a : mOnlineScrapArticleArray) {
            if (a.serial.equals(_serial)) {
                mOnlineScrapArticleArray.remove(a);
                break;
            }
        }
    }

    /**
     * Sets the scrapped flag of the first online search result with this serial, so list views can
     * redraw its state; later duplicates keep their old flag.
     */
    public void upOnlineArticle(String _serial, Boolean _scrapped) {
        for (Article a : mOnlineArticleArray) {
            if (a.serial.equals(_serial)) {
                a.scrapped = _scrapped;
                break;
            }
        }
    }

    public void addScrapArticle(Article article) {
        mScrapArticleArray.add(article);
    }

    /**
     * Copies in 1 KB chunks and returns true only after every byte was written and both streams
     * were closed. It returns false for a null or missing source, for an unwritable destination
     * such as one in a missing directory, and for any read or write error. The finally block
     * closes both streams again, which has no effect on an already-closed file stream.
     */
    public boolean copyFile(File srcFile, String destFile) {           // 파일 복사
        boolean result = false;
        InputStream in = null;
        OutputStream out = null;
        if(srcFile != null && srcFile.exists()) {
            try {
                in = new FileInputStream(srcFile);
                out = new FileOutputStream(destFile);

                byte[] buf = new byte[1024];
                int len;
                while ((len=in.read(buf, 0, 1024)) != -1) {
                    out.write(buf, 0, len);
                }
                out.close();
                in.close();
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try { if (out != null) out.close(); } catch (IOException e) { e.printStackTrace(); }
                try { if (in != null) in.close(); } catch (IOException e) { e.printStackTrace(); }
            }
        }
        return result;
    }

    /**
     * mkdirs also creates missing parent directories. Its result is ignored, so a failure goes
     * unnoticed here.
     */
    public void makeDirectory(String dir_path){
        File dir = new File(dir_path);
        if(!dir.exists()){
            dir.mkdirs();
        }
    }

    /**
     * Replaces any existing file at the path with exactly these bytes.
     */
    public void writeFile(byte[] data, String filePath) throws IOException {
        FileOutputStream out = new FileOutputStream(filePath);
        out.write(data);
        out.close();
    }

    /**
     * Strips only these exact strings, so other markup, a <br> without the slash, or a font size
     * above 8 stays in place. Example: "<b>Title</b><br />" becomes "Title".
     */
    public String removeHtmlTag(String content) {    // 웹서버에서 받아 온 기사에 포함된 html 태그에 대해 문자를 제거
        content = content.replace("<b>", "");
        content = content.replace("<font size=\"1\">", "");
        content = content.replace("<font size=\"2\">", "");
        content = content.replace("<font size=\"3\">", "");
        content = content.replace("<font size=\"4\">", "");
        content = content.replace("<font size=\"5\">", "");
        content = content.replace("<font size=\"6\">", "");
        content = content.replace("<font size=\"7\">", "");
        content = content.replace("<font size=\"8\">", "");
        content = content.replace("<br />", "");
        content = content.replace("</font>", "");
        content = content.replace("</b>", "");
        return content;
    }

    /**
     * getNetworkInfo returns null on devices without that network type, which counts as not
     * connected; checkWifi and checkBluetooth follow the same pattern.
     */
    public boolean check3g() {                          // 3g 사용가능한지 체크
        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobile==null) { return false; }

        if (mobile.isConnected()) { return true; }
        return false;
    }

    public boolean checkWifi() {                        // wifi 사용 가능한지 체크
        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi==null) { return false; }

        if (wifi.isConnected()) { return true; }
        return false;
    }

    public boolean checkBluetooth() {                   // bluetooth 사용 가능한지 체크
        ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo bluetooth = manager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
        if (bluetooth==null) { return false; }

        if (bluetooth.isConnected()) { return true; }
        return false;
    }

    /**
     * Returns 0 with a toast when mobile, wifi and bluetooth are all down, 1 when only mobile data
     * is up, and 2 when wifi or bluetooth is up, whatever the state of mobile. Example: wifi plus
     * mobile gives 2. The toast uses the application context.
     */
    public int checkNetworkStatus() {                   // 네트워크 상태 체크
        int result = 0;
            if(!check3g() && !checkWifi() && !checkBluetooth()) {
                Toast.makeText(this, "네트워크에 연결되어 있지 않습니다. 확인 후 다시 시도해주세요" , Toast.LENGTH_SHORT).show();
                result = 0;
            } else if (check3g() && !checkWifi() && !checkBluetooth()) {
                result = 1;
            } else {
                result = 2;
            }
        return result;
    }

    /**
     * Gives the same 0, 1 or 2 result as checkNetworkStatus without the toast, for callers that
     * only need the value.
     */
    public int checkNetworkStatus2() {                   // 네트워크 상태 체크
        int result = 0;
        if(!check3g() && !checkWifi() && !checkBluetooth()) {
            result = 0;
        } else if (check3g() && !checkWifi() && !checkBluetooth()) {
            result = 1;
        } else {
            result = 2;
        }
        return result;
    }

    /**
     * Returns false only when premium checking is on, the bitmap exists, and the sampled diagonal
     * holds exactly one distinct color other than -1. Every other case returns true, including a
     * null bitmap and a strip with no readable pixels.
     */
    public boolean imageColorCheck(Bitmap _bmp, String _serial, boolean _enablePremium) {
        boolean result = true;
        if (!_enablePremium)
            return result;

        if (_bmp != null) {
            SparseIntArray colors = new SparseIntArray();
            int w = _bmp.getWidth();
            int h = _bmp.getWidth();

            // 이미지 우측 영역을 대각선 방향으로 훑으며 색상 종류를 수집
            int begin = w - (w / 13) * 5;
            // With w = 1300, w/13 = 100, so begin = 800 and the outer bound is 1000. The first
            // inner pass walks (800,300), (801,301) and onward until u reaches 1300 at v = 800,
            // which already ends the outer loop after 500 pixels. A bitmap narrower than 13 gives
            // begin = w and reads nothing.
            int u = begin;
            v:
            while (u < begin + (w / 13) * 2) {
                for (int v = 300; v < 1100 && u < w; u++, v++) {
                    int color;
                    try {
                        // getPixel throws IllegalArgumentException for coordinates outside the
                        // bitmap, such as a v beyond a short image's height; that pixel is then
                        // recorded as -1.
                        color = _bmp.getPixel(u, v);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        color = -1;
                    }
                    // -1 marks a failed read, but it is also the int value of opaque white, so
                    // white pixels are ignored the same way.
                    if (color != -1)
                        colors.put(color, 1);
                    // The label lets a second color leave both loops at once, since from then on
                    // the result can only be true.
                    if (colors.size() > 1)
                        break v;
                }
            }
            if (colors.size() != 1) {
                return result;
            }
            result = false;
        }
        return result;
    }

    /**
     * Clears old markers and sends the article's keywords to the highlighter, turning each
     * returned [left, top, right, bottom] array into a Rect. When the reply is successful,
     * shareArticle runs even if parsing failed; in that case isGetMarkerData keeps its earlier
     * value.
     */
    public void searchShareArticle(final Activity activity, AQuery aq, final Article article) {
        article.searchMarkerRectList.clear();
        String code = "";

        // The AQuery contents fetch runs alongside the highlighter request and neither waits for
        // the other, so shareArticle can start before contents, pageCode and title arrive. When
        // the reply has several rows, the last row's values win.
        if (article.contents.isEmpty()) {
            String url =  getServerAddr() + "article_space_data.php";

            Map<String,Object> params = new HashMap<>();
            params.put("serial", article.serial);
            params.put("content_coordinates", "false");
            params.put("smid", mID);
            new AQuery(this).ajax(url, params, JSONArray.class, new AjaxCallback<JSONArray>() {
                @Override
                public void callback(String url, JSONArray object, AjaxStatus status) {
                    try {
                        if (status.getCode() == HttpURLConnection.HTTP_OK) {
                            for (int j = 0; j < object.length(); j++) {
                                JSONObject jsonObject = object.getJSONObject(j);
                                if (jsonObject != null) {
                                    article.contents = jsonObject.getString("sp_content");
                                    article.pageCode = jsonObject.getString("pageSerial");
                                    article.title = jsonObject.getString("title");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Each keyword is followed by four pipes, including the last one, so ["a", "b"] becomes
        // "a||||b||||".
        for (String word : article.makerWordList) {
            code += word;
            code += "||||";
        }

        Map<String,Object> params = new HashMap<>();
        params.put("s", article.serial);
        params.put("k", code);
        params.put("t", "1");

        SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> listCall = smInterface.searchHighlighter(params);
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String jsonStr = response.body().string();
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element of the reply is itself an array; an element of another
                            // type fails the cast and stops the loop.
                            JSONArray result = (JSONArray) jsonArray.get(i);
                            Log.d("test", "JSONArray result : " + result.toString());

                            // Each entry must hold four integers. A non-integer value throws and
                            // skips the remaining rectangles, keeping those already added.
                            int l = Integer.parseInt(result.get(0).toString());
                            int t = Integer.parseInt(result.get(1).toString());
                            int r = Integer.parseInt(result.get(2).toString());
                            int b = Integer.parseInt(result.get(3).toString());
                            Rect r1 = new Rect(l, t, r, b);

                            article.searchMarkerRectList.add(r1);
                        }
                        article.isGetMarkerData = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        shareArticle(activity, aq, article);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                Log.d("ERROR", "통신 에러 : " + call.toString());
            }
        });
    }

    /**
     * Online articles are shared as a text with title, media line and link. Paper articles are
     * loaded as a page image through Glide, get the stored marker rectangles painted and the
     * header added, and are written as a PNG to the activity's cache directory with five share
     * choices. Unlike shareArticle, it sends no analytics event and builds the online dialog on
     * mMainContext.
     */
    public void searchShareArticle(final Activity activity, final Article article) {   // 온라인 기사는 링크 공유, 지면 기사는 마커를 그린 이미지 공유
        String articleTitle = article.title;
        final String serial = article.serial;
        String contents = article.contents;

        String online_medianame = article.online_medianame;
        String online_datetime = article.online_datetime;

        boolean isOnlineArticle = article.isOnlineArticle;
        String imgServerPath = article.imgServerPath;
        if (isOnlineArticle) {
            imgServerPath = article.online_url;
        }

        if(article.isOnlineArticle) {      // isOnlineArticle boolean 이용해서 온라인기사는 따로 인식
            // online_datetime must hold at least 14 characters in yyyyMMddHHmmss order; it is
            // reformatted as yyyy-MM-dd HH:mm:ss, and a shorter value makes substring throw.
            String mediaInfo = online_medianame+" | "+online_datetime.substring(0, 4)+"-"+online_datetime.substring(4, 6)+"-"+online_datetime.substring(6, 8)+" "+online_datetime.substring(8, 10)+":"+online_datetime.substring(10, 12)+":"+online_datetime.substring(12, 14);
            final String text = articleTitle+"\n"+mediaInfo+"\n[원본기사링크] : "+imgServerPath;
            final CharSequence[] onlineShareItems = {"제목 및 기사링크 공유", "카카오톡 전송"};
            AlertDialog.Builder builder = new AlertDialog.Builder(mMainContext);
            builder.setTitle("공유 방법 선택")
                    .setItems(onlineShareItems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch(which) {
                                case 0:     // 제목 및 기사링크 공유
                                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, text);
                                    activity.startActivityForResult(Intent.createChooser(intent, "공유 프로그램 선택:"), REQUEST_CODE_SHARE);
                                    break;
                                case 1:     // 카카오톡 전송
                                    // When the package is set and that app is absent,
                                    // startActivityForResult throws ActivityNotFoundException,
                                    // which the catch turns into a not-installed toast.
                                    try {
                                        Intent intent3 = new Intent(Intent.ACTION_SEND);
                                        intent3.setType("text/plain");
                                        intent3.putExtra(Intent.EXTRA_TEXT, text);
                                        intent3.setPackage("com.kakao.talk");
                                        activity.startActivityForResult(intent3, REQUEST_CODE_SHARE);
                                    } catch (Exception e) {
                                        Toast.makeText(activity, "카카오톡 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                            }
                        }
                    });
            builder.create().show();
        } else {
            // On API level 21 and lower, the https scheme is rewritten to http before loading.
            Glide
                    .with(mMainContext)
                    .asBitmap()
                    .load(MyApplication.checkHttpsConnection(article.imgServerPath))
                    .into(new SimpleTarget<Bitmap>(){
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                if (resource != null) {
                                    // Glide's bitmap may be immutable and a Canvas needs a mutable
                                    // one, so the image is copied as ARGB_8888 before the markers
                                    // are painted.
                                    Bitmap mutableBitmap = resource.copy(Bitmap.Config.ARGB_8888, true);        // 기사 원본 이미지
                                    Canvas canvas = new Canvas(mutableBitmap);
                                    Paint markerPaint = new Paint();
                                    // An alpha of 60 out of 255 makes each marker a faint red wash
                                    // over the text rather than an opaque block.
                                    markerPaint.setColor(Color.argb(60, 255, 0, 0));
                                    for (Rect rect : article.searchMarkerRectList) {
                                        Path mPath = new Path();
                                        RectF rectF = new RectF();
                                        rectF.left = rect.left*1.0f;
                                        rectF.top = rect.top*1.0f;
                                        rectF.right = rect.right*1.0f;
                                        rectF.bottom = rect.bottom*1.0f;
                                        mPath.addRect(rectF, Path.Direction.CW);
                                        canvas.drawPath(mPath, markerPaint);
                                    }

                                    // create merge bitmap
                                    mutableBitmap = createHeader(mutableBitmap, serial);
                                    String outterSDCardPath = Environment.getExternalStorageDirectory() + "/DCIM/Scrap/";

                                    String mediaCode = serial.substring(8, 12); // 매체 코드
                                    String mediaName = mCodeNameMap.get(mediaCode);   // 매체명

                                    // The name has the form yyyyMMdd_media_page면_millis.png, with
                                    // an underscore at index 8; fileMove relies on that underscore
                                    // to read the media name back out. A media code missing from
                                    // mCodeNameMap puts "null" into the name.
                                    String destFileName = serial.substring(0, 8) + "_" + mediaName + "_" + serial.substring(12, 15).toUpperCase() + "면_" + System.currentTimeMillis() + ".png";
                                    // The PNG is written to the cache directory, and other apps
                                    // reach it only through the FileProvider content URI built
                                    // below.
                                    File outFile = new File(activity.getCacheDir(), destFileName);
                                    try {
                                        OutputStream outputStream = new FileOutputStream(outFile);
                                        mutableBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                        outputStream.flush();
                                        outputStream.close();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    Uri uri = null;
                                    ArrayList<Uri> pathList  = new ArrayList<>();
                                    try {
                                        // The authority string must match the provider declared
                                        // for the app; on a mismatch getUriForFile throws, which
                                        // is caught here.
                                        uri = FileProvider.getUriForFile(activity, "com.rennemex.sm3_mobile.shareprovider", outFile);
                                        pathList.add(uri);
                                    } catch (Exception e) { e.printStackTrace(); }

                                    final String shareBody = "[기사제목] : " + articleTitle + "\n\n" + removeHtmlTag(contents); // 기사제목 + 본문내용

                                    // 기사 제목, 본문 등 공유 items
                                    final CharSequence[] items = {"이메일 전송", "카카오톡 전송", "이미지 및 본문 공유", "이미지 공유", "이미지 저장"};

                                    final File finalOutFile = outFile;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle("공유 방법 선택")
                                            .setItems(items, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The URI is built again at click time from the same
                                                    // file, so each choice shares the PNG written above.
                                                    Uri fileUri = FileProvider.getUriForFile(activity, "com.rennemex.sm3_mobile.shareprovider", finalOutFile);
                                                    switch(which) {
                                                        case 0:     // 이메일 전송
                                                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                                            intent.setType("plain/text");
                                                            intent.putExtra(Intent.EXTRA_SUBJECT, "관심기사 메일 전송");
                                                            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
                                                            activity.startActivityForResult(Intent.createChooser(intent, "메일 보내기:"), MyApplication.REQUEST_CODE_SHARE);
                                                            break;
                                                        case 1:     // 카카오톡 전송
                                                            // This path checks that the app is present through
                                                            // its launch intent before sending, instead of
                                                            // catching the start failure as the online branch
                                                            // does.
                                                            Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.kakao.talk");
                                                            if (launchIntent != null) {
                                                                Intent intent3 = new Intent(Intent.ACTION_SEND);
                                                                intent3.setType("image/*");
                                                                intent3.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                                intent3.putExtra(Intent.EXTRA_STREAM, fileUri);
                                                                intent3.setPackage("com.kakao.talk");
                                                                activity.startActivityForResult(intent3, MyApplication.REQUEST_CODE_SHARE);
                                                            } else {
                                                                Toast.makeText(activity, "카카오톡 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
                                                            }
                                                            break;
                                                        case 2:     // 이미지 및 본문 공유
                                                            Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
                                                            intent2.setType("image/*");
                                                            intent2.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                            intent2.putExtra(Intent.EXTRA_STREAM, fileUri);
                                                            activity.startActivityForResult(Intent.createChooser(intent2, "선택:"), REQUEST_CODE_SHARE);
                                                            break;
                                                        case 3:     // 이미지 공유
                                                            Intent intent4 = new Intent(android.content.Intent.ACTION_SEND);
                                                            intent4.setType("image/*");
                                                            intent4.putExtra(Intent.EXTRA_STREAM, fileUri);
                                                            activity.startActivityForResult(Intent.createChooser(intent4, "선택:"), REQUEST_CODE_SHARE);
                                                            break;
                                                        case 4:     // 이미지 저장
                                                            // Moves the cached PNG into the public DCIM/Scrap
                                                            // folder under a name built from media, title and
                                                            // date.
                                                            fileMove(activity, finalOutFile, articleTitle);
                                                    }
                                                }
                                            });
                                    builder.create().show();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Logs a share analytics event, then shares online articles as text through a two-choice
     * dialog and hands paper articles to ShareTask. On Android M and later, it first asks for
     * storage permission through mMainContext cast to Activity. The prompt is asynchronous, so
     * ShareTask starts before the user answers.
     */
    public void shareArticle(final Activity activity, AQuery aq, final Article article) throws IOException {                           // 기사 공유 시
        final String articleTitle = article.title;
        final String serial = article.serial;
        final String contents = article.contents;

        final String online_medianame = article.online_medianame;
        final String online_datetime = article.online_datetime;

        boolean isOnlineArticle = article.isOnlineArticle;
        String imgServerPath = article.imgServerPath;
        if (isOnlineArticle) {
            imgServerPath = article.online_url;
        }

        sendGoogleAnalyticsEventLog(serial, "share", "share");

        if(isOnlineArticle) {      // isOnlineArticle boolean 이용해서 온라인기사는 따로 인식
            String mediaInfo = online_medianame+" | "+online_datetime.substring(0, 4)+"-"+online_datetime.substring(4, 6)+"-"+online_datetime.substring(6, 8)+" "+online_datetime.substring(8, 10)+":"+online_datetime.substring(10, 12)+":"+online_datetime.substring(12, 14);
            final String text = articleTitle+"\n"+mediaInfo+"\n[원본기사링크] : "+imgServerPath;
            final CharSequence[] onlineShareItems = {"제목 및 기사링크 공유", "카카오톡 전송"};

            // A null activity cannot host the dialog, so the online share stops here, after the
            // analytics event has already been sent.
            if(activity==null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("공유 방법 선택")
                    .setItems(onlineShareItems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch(which) {
                                case 0:     // 제목 및 기사링크 공유
                                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, text);
                                    activity.startActivityForResult(Intent.createChooser(intent, "공유 프로그램 선택:"), REQUEST_CODE_SHARE);
                                    break;
                                case 1:     // 카카오톡 전송
                                    try{
                                        Intent intent3 = new Intent(Intent.ACTION_SEND);
                                        intent3.setType("text/plain");
                                        intent3.putExtra(Intent.EXTRA_TEXT, text);
                                        intent3.setPackage("com.kakao.talk");
                                        activity.startActivityForResult(intent3, REQUEST_CODE_SHARE);
                                    }catch(Exception e) {
                                        Toast.makeText(activity, "카카오톡 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                            }
                        }
                    });
            builder.create().show();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestExternalPermissions((Activity) mMainContext);
            }

            new ShareTask(activity, article, this, true).execute();
        }
    }

    /**
     * Variant that takes the fields directly. Its online text carries the title and link without
     * the media line and adds a mail subject. Paper images are downloaded by the given AQuery into
     * SM3_Mobile on external storage, stamped with the header, and written back to the same path
     * by convertBitmapToFile. They are then offered through the same five choices as the Glide
     * path.
     */
    public void shareArticle(final Activity activity, AQuery aq, final String articleTitle, final String articleUrl, final String contents, final String serial, boolean isOnlineArticle) throws IOException {                           // 기사 공유 시

        String imgServerPath = articleUrl;
        sendGoogleAnalyticsEventLog(serial, "share", "share");

        if(isOnlineArticle) {      // isOnlineArticle boolean 이용해서 온라인기사는 따로 인식
            final String text = "[기사제목] : " + articleTitle + "\n\n [원본기사링크] : " + imgServerPath;
            final CharSequence[] onlineShareItems = {"제목 및 기사링크 공유", "카카오톡 전송"};
            if(activity==null) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("공유 방법 선택")
                    .setItems(onlineShareItems, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch(which) {
                                case 0:     // 제목 및 기사링크 공유
                                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_SUBJECT, "관심기사 공유");
                                    intent.putExtra(Intent.EXTRA_TEXT, text);
                                    activity.startActivityForResult(Intent.createChooser(intent, "공유 프로그램 선택:"), REQUEST_CODE_SHARE);
                                    break;
                                case 1:     // 카카오톡 전송
                                    try{
                                        Intent intent3 = new Intent(Intent.ACTION_SEND);
                                        intent3.setType("text/plain");
                                        intent3.putExtra(Intent.EXTRA_TEXT, text);
                                        intent3.setPackage("com.kakao.talk");
                                        activity.startActivityForResult(intent3, REQUEST_CODE_SHARE);
                                    }catch(Exception e) {
                                        Toast.makeText(activity, "카카오톡 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                            }
                        }
                    });
            builder.create().show();

        } else {
            // 이미지 전송 (카카오톡 친구, 이미지 저장)
            File root = new File(Environment.getExternalStorageDirectory()+"/SM3_Mobile");
            // The download target is named by serial alone, so a second share of the same article
            // reuses the same path.
            File outFile = new File(root, serial + ".png");

            aq.download(MyApplication.checkHttpsConnection(articleUrl), outFile, new AjaxCallback<File>() {
                @Override
                public void callback(String url, final File file, AjaxStatus status) {
                    if (file != null) {
                        // A file that cannot be decoded gives null and leads to the header failure
                        // toast, while a failed download passes a null file and leads to the
                        // download failure toast.
                        Bitmap mutableBitmap = createHeader(file, serial);
                        if(mutableBitmap != null) {
                            try {
                                // Overwrites the downloaded serial.png with the stamped image, so
                                // the shared file and the saved file are the same path.
                                File src = convertBitmapToFile(mutableBitmap, serial);
                                final String shareBody = "[기사제목] : " + articleTitle + "\n\n" + removeHtmlTag(contents); // 기사제목 + 본문내용

                                // 기사 제목, 본문 등 공유 items
                                final CharSequence[] items = {"이메일 전송", "카카오톡 전송", "이미지 및 본문 공유", "이미지 공유", "이미지 저장"};

                                if(activity==null) {
                                    return;
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setTitle("공유 방법 선택")
                                        .setItems(items, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch(which) {
                                                    case 0:     // 이메일 전송
                                                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                                        intent.setType("plain/text");
                                                        intent.putExtra(Intent.EXTRA_SUBJECT, "관심기사 메일 전송");
                                                        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.rennemex.sm3_mobile.shareprovider", src));
                                                        activity.startActivityForResult(Intent.createChooser(intent, "메일 보내기:"), REQUEST_CODE_SHARE);
                                                        break;
                                                    case 1:     // 카카오톡 전송
                                                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.kakao.talk");
                                                        if(launchIntent != null) {
                                                            Intent intent3 = new Intent(Intent.ACTION_SEND);
                                                            intent3.setType("image/*");
                                                            intent3.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                            intent3.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.rennemex.sm3_mobile.shareprovider", src));
                                                            intent3.setPackage("com.kakao.talk");
                                                            activity.startActivityForResult(intent3, REQUEST_CODE_SHARE);
                                                        } else {
                                                            Toast.makeText(activity, "카카오톡 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
                                                        }
                                                        break;
                                                    case 2:     // 이미지 및 본문 공유
                                                        Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
                                                        intent2.setType("image/*");
                                                        intent2.putExtra(Intent.EXTRA_TEXT, shareBody);
                                                        intent2.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.rennemex.sm3_mobile.shareprovider", src));
                                                        activity.startActivityForResult(Intent.createChooser(intent2, "선택:"), REQUEST_CODE_SHARE);
                                                        break;
                                                    case 3:     // 이미지 공유
                                                        Intent intent4 = new Intent(android.content.Intent.ACTION_SEND);
                                                        intent4.setType("image/*");
                                                        intent4.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, "com.rennemex.sm3_mobile.shareprovider", src));
                                                        activity.startActivityForResult(Intent.createChooser(intent4, "선택:"), REQUEST_CODE_SHARE);
                                                        break;
                                                    case 4:     // 이미지 저장
                                                        fileMove(activity, src, articleTitle);
                                                }
                                            }
                                        });
                                builder.create().show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "헤더 정보 생성에 실패했습니다. \n다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "다운로드에 실패했습니다. \n다시 시도해주세요.", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            // Runs as soon as the download is queued, without waiting for it, and deletes every
            // file left in SM3_Mobile by earlier shares. When the directory does not exist, list
            // returns null and nothing is deleted.
            String[] removeFileList = root.list();
            if(removeFileList != null) {
                for (int i = 0; i < removeFileList.length; i++) {
                    File f = new File(Environment.getExternalStorageDirectory() + "/SM3_Mobile/" + removeFileList[i]);
                    if(f.exists()) {
                        f.delete();
                    }
                }
            }
        }

    }

    /*
     * 기사 공유/확장보기에서 작은 기사 이미지 저장시 확장기사 헤더 추가를 위한 함수
     * @param : File
     * @return : Bitmap
     */
    public Bitmap createHeader(File _src, String _serial) {
        // Decodes the file, then draws the same header as the Bitmap overload. It returns null
        // when the file cannot be decoded, and callers test for that. The serial needs at least 15
        // characters: positions 0 to 8 hold the yyyyMMdd date, 8 to 12 the media code and 12 to 15
        // the page.
        Bitmap resource = BitmapFactory.decodeFile(_src.getAbsolutePath());     // 기사 이미지 파일 read
        if (resource == null) return null;

        Bitmap emptyHeader = null;

        // 헤더가 들어갈 공간 배경 이미지 생성
        if(resource.getWidth() < 400) {
            // The header canvas is 400x50 for images under 400 px wide, 520x55 for widths from 400
            // to 519, and the image width by 60 otherwise. The two small canvases are scaled to
            // the image width after the text is drawn, so the text shrinks in proportion.
            emptyHeader = Bitmap.createBitmap(400, 50, Bitmap.Config.ARGB_8888);
        } else if(400 <= resource.getWidth() && resource.getWidth() < 520){
            emptyHeader = Bitmap.createBitmap(520, 55, Bitmap.Config.ARGB_8888);
        } else {
            emptyHeader = Bitmap.createBitmap(resource.getWidth(), 60, Bitmap.Config.ARGB_8888);
        }


        Calendar cal = Calendar.getInstance();
        // Calendar months start at 0, hence the minus one. Only the weekday is read from this
        // date, so the current time of day left in cal does not matter.
        cal.set(Integer.valueOf(_serial.substring(0, 4)), Integer.valueOf(_serial.substring(4, 6)) - 1, Integer.valueOf(_serial.substring(6, 8)));
        Date date = cal.getTime();
        // Formats the weekday as a short Korean name in parentheses, which sits between the date
        // and the page in the header text.
        SimpleDateFormat dayFormat = new SimpleDateFormat("(E)", Locale.KOREA);
        String koreanDay = dayFormat.format(date);

        String mediaCode = _serial.substring(8, 12); // 매체 코드
        String mediaName = mCodeNameMap.get(mediaCode);   // 매체명
        // An unknown media code leaves the left side of the header blank instead of printing null.
        if (mediaName == null) mediaName = "";

        // The page letters are uppercased with Locale.ENGLISH so that a device locale with special
        // case rules, such as the Turkish dotted i, cannot change them.
        String _date = _serial.substring(0, 4) + "-" + _serial.substring(4, 6) + "-" + _serial.substring(6, 8) + " " + koreanDay + " " + _serial.substring(12, 15).toUpperCase(Locale.ENGLISH) + "면";       // 기사 날짜

        Canvas canvas = new Canvas(emptyHeader);
        // A new ARGB_8888 bitmap starts fully transparent, so the header is filled with opaque
        // white before the text is drawn.
        canvas.drawARGB(255, 255, 255, 255);

        Paint paint = new Paint();
        paint.setColor(Color.rgb(50, 50, 50));

        // set mediaName, date, page
        Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        paint.setTypeface(typeface);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        if (resource.getWidth() < 400) {
            paint.setTextSize(20f);         // 글자 크기 설정
        } else if (400 <= resource.getWidth() && resource.getWidth() < 520){
            paint.setTextSize(25f);         // 글자 크기 설정
        } else {
            paint.setTextSize(30f);         // 글자 크기 설정
        }
        paint.setTextAlign(Paint.Align.LEFT);           // 글자 정렬
        // Baselines sit 10 px below the vertical middle: 35 on a 50 px canvas, 37 on 55 and 40 on
        // 60. The media name starts 20 px from the left, and the date is right-aligned 20 px from
        // the right edge.
        canvas.drawText(mediaName, 20, canvas.getHeight()/2+10, paint);                // 캔버스북에 상단에 text 넣음
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(_date, canvas.getWidth() - 20, canvas.getHeight()/2+10, paint);         // 캔버스북의 상단에 text 넣음
        if(resource.getWidth() < 400) {
            // Example: a 300 px image gives a 400x50 header scaled to 300 by 50*300/400 = 37,
            // since integer division drops the .5. A 450 px image gives a 520x55 header scaled to
            // 450 by 55*450/520 = 47. The widths come out exactly equal to the image width, so
            // mergeBitmap lines them up.
            emptyHeader = Bitmap.createScaledBitmap(emptyHeader, (emptyHeader.getWidth() * resource.getWidth()) / 400, (emptyHeader.getHeight() * resource.getWidth()) / 400, false);
        } else if(400 <= resource.getWidth() && resource.getWidth() < 520){
            emptyHeader = Bitmap.createScaledBitmap(emptyHeader, (emptyHeader.getWidth() * resource.getWidth()) / 520, (emptyHeader.getHeight() * resource.getWidth()) / 520, false);

        }

        Bitmap result = mergeBitmap(emptyHeader, resource);

        return result;
    }

    /*
     * 기사 공유/확장보기에서 작은 기사 이미지 저장시 확장기사 헤더 추가를 위한 함수
     * @param : Bitmap
     * @return : Bitmap
     */
    public Bitmap createHeader(Bitmap resource, String _serial) {
        // Draws the same header as the File overload for a bitmap that is already decoded.
        // resource must not be null, since there is no decode step here to fail. The Glide share
        // path passes its marker-painted copy.
        Bitmap emptyHeader = null;

        // 헤더가 들어갈 공간 배경 이미지 생성
        if(resource.getWidth() < 400) {
            emptyHeader = Bitmap.createBitmap(400, 50, Bitmap.Config.ARGB_8888);
        } else if(400 <= resource.getWidth() && resource.getWidth() < 520){
            emptyHeader = Bitmap.createBitmap(520, 55, Bitmap.Config.ARGB_8888);
        } else {
            emptyHeader = Bitmap.createBitmap(resource.getWidth(), 60, Bitmap.Config.ARGB_8888);
        }

        Calendar cal = Calendar.getInstance();
        cal.set(Integer.valueOf(_serial.substring(0, 4)), Integer.valueOf(_serial.substring(4, 6)) - 1, Integer.valueOf(_serial.substring(6, 8)));
        Date date = cal.getTime();
        SimpleDateFormat dayFormat = new SimpleDateFormat("(E)", Locale.KOREA);
        String koreanDay = dayFormat.format(date);

        String mediaCode = _serial.substring(8, 12); // 매체 코드
        String mediaName = mCodeNameMap.get(mediaCode);   // 매체명
        if (mediaName == null) mediaName = "";

        String _date = _serial.substring(0, 4) + "-" + _serial.substring(4, 6) + "-" + _serial.substring(6, 8) + " " + koreanDay + " " + _serial.substring(12, 15).toUpperCase(Locale.ENGLISH) + "면";       // 기사 날짜

        Canvas canvas = new Canvas(emptyHeader);
        canvas.drawARGB(255, 255, 255, 255);

        Paint paint = new Paint();
        paint.setColor(Color.rgb(50, 50, 50));

        // set mediaName, date, page
        Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        paint.setTypeface(typeface);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        if (resource.getWidth() < 400) {
            paint.setTextSize(20f);         // 글자 크기 설정
        } else if (400 <= resource.getWidth() && resource.getWidth() < 520){
            paint.setTextSize(25f);         // 글자 크기 설정
        } else {
            paint.setTextSize(30f);         // 글자 크기 설정
        }
        paint.setTextAlign(Paint.Align.LEFT);           // 글자 정렬
        canvas.drawText(mediaName, 20, canvas.getHeight()/2+10, paint);                // 캔버스북에 상단에 text 넣음
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(_date, canvas.getWidth() - 20, canvas.getHeight()/2+10, paint);         // 캔버스북의 상단에 text 넣음
        if(resource.getWidth() < 400) {
            emptyHeader = Bitmap.createScaledBitmap(emptyHeader, (emptyHeader.getWidth() * resource.getWidth()) / 400, (emptyHeader.getHeight() * resource.getWidth()) / 400, false);
        } else if(400 <= resource.getWidth() && resource.getWidth() < 520){
            emptyHeader = Bitmap.createScaledBitmap(emptyHeader, (emptyHeader.getWidth() * resource.getWidth()) / 520, (emptyHeader.getHeight() * resource.getWidth()) / 520, false);

        }

        Bitmap result = mergeBitmap(emptyHeader, resource);

        return result;
    }

    /**
     * Stacks the header above the image in a new bitmap as wide as the image and as tall as both
     * together. A header of another width would be cropped or leave a transparent strip, which the
     * scaling in createHeader prevents.
     */
    public Bitmap mergeBitmap(Bitmap _empty, Bitmap _resource) {
        Bitmap result = Bitmap.createBitmap(_resource.getWidth(), _empty.getHeight() + _resource.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(_empty, 0f, 0f, null);
        canvas.drawBitmap(_resource, 0f, _empty.getHeight(), null);

        return result;
    }

    /**
     * Writes the bitmap as a PNG to SM3_Mobile/<serial>.png on external storage, replacing any
     * file there. PNG is lossless, so the quality argument 0 has no effect. The whole image is
     * buffered in memory before writing, and the directory must already exist.
     */
    public File convertBitmapToFile(Bitmap _bitmap, String _serial) throws Exception {
        File root = new File(Environment.getExternalStorageDirectory() + "/SM3_Mobile");
        File imageFile = new File(root, _serial + ".png");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        _bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        byte[] bitmapData = bos.toByteArray();

        FileOutputStream fos = new FileOutputStream(imageFile);
        fos.write(bitmapData);
        fos.flush();
        fos.close();

        return imageFile;
    }

    /**
     * Reads the media name from one of two file name forms. If index 8 holds an underscore, as in
     * names written by searchShareArticle, the name is the text from index 9 up to the next
     * underscore. Otherwise, as in <serial>.png, the code at positions 8 to 12 is looked up in
     * mCodeNameMap. The copy is named media_title_yyyyMMdd.png in DCIM/Scrap, with illegal
     * characters removed.
     */
    public void fileMove(final Context context, File _src, String _articleTitle){     // 기사 이미지 저장
        String mediaCode = _src.getName().substring(8, 12); // 매체 코드
        String date = _src.getName().substring(0, 8);       // 날짜
        final String mediaName = _src.getName().charAt(8) == '_' ? _src.getName().substring(9, _src.getName().indexOf('_', 9)) : mCodeNameMap.get(mediaCode);   // 매체명
        String filename = mediaName + "_" + _articleTitle +"_" + date + ".png";     // 파일명 세팅
        if(!isValidFileName(filename)){         // 파일명에 허용되지 않는 특수문자가 포함되어 있을경우.
            filename = makeValidFileName(filename, "");     // 파일명에 포함된 특수문자를 전체 삭제해주는 메소드
        }

        try {
            File root = new File(Environment.getExternalStorageDirectory() + "/DCIM/Scrap/");
            File newFile = new File(root, filename);

            if (!root.isDirectory())
                root.mkdirs();

            // A rename is tried first and the copy only if it fails, for example across storage
            // volumes. After a successful rename, the delete finds nothing at the old path; after
            // a copy, it removes the original.
            if (_src.renameTo(newFile) || copyFile(_src, newFile.getAbsolutePath())) {
                _src.delete();
                // Asks the media scanner to index the new file, so gallery apps list it without
                // waiting for a rescan.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(newFile)));
                Toast.makeText(context, "다운로드 성공", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "다운로드 실패", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.d("MainActivity", "e: " + e);
            e.printStackTrace();
        }
    }

    /**
     * 파일명에 특수문자 여부확인
     */
    public boolean isValidFileName(String fileName){
        // Null or blank names count as invalid, so they fall through to makeValidFileName, which
        // replaces them entirely.
        if(fileName == null || fileName.trim().length() == 0)
            return false;
        Pattern pattern = Pattern.compile(ILLEGAL_EXP);

        return !pattern.matcher(fileName).find();
    }

    /**
     * 파일명에 특수문자 제거
     */
    public String makeValidFileName(String fileName, String replace){
        // Null or blank input, or a null replacement, returns the current time in milliseconds as
        // the whole name, with no extension. Otherwise each illegal character is replaced:
        // "a:b?.png" with "" becomes "ab.png".
        if(fileName == null || fileName.trim().length() == 0 || replace == null)
            return String.valueOf(System.currentTimeMillis());
        return fileName.replaceAll(ILLEGAL_EXP, replace);
    }

    /*
    * Play 스토어의 마켓 버전을 확인하는 메서드
    * @return Play 스토어에서 체크한 앱의 버전이 최신일 경우 return value 는 2!
    */
    private int needUpdate = -1;
    /**
     * Holds "0" until getMarketVersion reads the installed versionName into it.
     */
    String device_version = "0";
    /**
     * Compares the store version from MarketVersionChecker with the installed versionName and
     * stores the verdict in needUpdate, declared above. The verdict is 1 when the store version is
     * newer, 2 otherwise, and 0 when either step throws; -1 means the method has not run yet.
     */
    public int getMarketVersion() {
        try {
            String marketVersion = null;
            marketVersion = MarketVersionChecker.getMarketVersionCustomize(this.getPackageName());
            device_version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

            // A positive result means the store version sorts after the installed one.
            if(compareVersion(marketVersion, device_version) > 0) {
                Log.d("getMarketVersion", "업데이트가 필요합니다. (현재 버전: "+marketVersion+"/ 최신 버전: "+device_version+")");
                needUpdate = 1;
                System.out.println("update");
                System.out.println(marketVersion + " ---" + device_version);
            } else {
                Log.d("getMarketVersion", "앱이 최신버전입니다. (현재 버전: "+marketVersion+"/ 최신 버전: "+device_version+")");
                needUpdate = 2;
                System.out.println("notupdate");
                System.out.println(marketVersion + " ---" + device_version);
            }
        } catch (Exception e) {
            Log.d("getMarketVersion", "Play 스토어에서 해당 앱을 찾을 수가 없습니다. 스토어를 통해 앱을 설치해 주시기 바랍니다.");
            needUpdate = 0;
            Log.d("getMarketVersion", "Play 스토어가 설치되지 않았습니다.");
        }
        return needUpdate;
    }

    /**
     * Compares dotted versions numerically, segment by segment, after stripping non-digits;
     * missing or empty segments count as 0. "1.2.10" against "1.2.9" is positive because 10 > 9,
     * "1.2" against "1.2.0" is 0, and "1.3-beta" against "1.3" is 0 because "3-beta" reduces to 3.
     * A null argument or a segment too large for a long throws, which getMarketVersion turns into
     * 0.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].replaceAll("\\D", "") : "";
            String sb = i < pb.length ? pb[i].replaceAll("\\D", "") : "";
            long na = sa.isEmpty() ? 0 : Long.parseLong(sa);
            long nb = sb.isEmpty() ? 0 : Long.parseLong(sb);
            if (na != nb) return Long.compare(na, nb);
        }
        return 0;
    }

    /**
     * Set from the message field of a successful login log reply. onTrimMemory sends it as the
     * value of the logout log, so each logout carries the number of the login before it.
     */
    String loginLogNum = "";            // 로그인 로그 index (로그아웃시 로그아웃 로그 전송에 사용)
    /**
     * Sends one usage log for the logged-in member with the type, an optional value, SDK level,
     * device model, OS name and ANDROID_ID. An empty type or empty mID sends nothing. The login
     * type first logs the analytics LOGIN event, and its successful reply stores the returned
     * number in loginLogNum.
     */
    public void setLog(final String type, String value) {
        if (type.isEmpty()) { return; }
        if (mID.isEmpty()) { return; }

        switch (type) {
            case "login":
                sendGoogleAnalyticsEventLog();
                break;
            case "logout":
                break;
            default:
                break;
        }

        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Map<String,Object> params = new HashMap<>();
        params.put("MemberID", mID);                            // login id
        params.put("type", type);
        if (value != null) {
            params.put("value", value);                             // 값, 고유번호 들어옴.
        }
        // SDK_INT is sent as an integer, so the server receives the API level, not the release
        // name.
        params.put("version", android.os.Build.VERSION.SDK_INT );
        params.put("device", android.os.Build.MODEL );
        params.put("os", "android" );
        params.put("dummy", androidId);

        getServerAddr();
        SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> listCall = smInterface.log(params);
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String _JSONStr;
                if (response.isSuccessful()) {
                    try {
                        _JSONStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(_JSONStr);
                        Boolean result = jsonObject.getBoolean("success");
                        String logNumber = jsonObject.getString("message");
                        // Only a successful login reply replaces loginLogNum; logout replies are
                        // parsed but change nothing.
                        if ( (result) && (type.equalsIgnoreCase("login")) ) {
                            loginLogNum = logNumber;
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
    }

    /**
     * Logs the standard analytics LOGIN event without parameters; setLog calls it only for login
     * entries.
     */
    private void sendGoogleAnalyticsEventLog() {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
    }

    /**
     * Uses sendType as the event name and sends the serial as the item id. shareArticle passes
     * "share" for both the content type and the event name.
     */
    void sendGoogleAnalyticsEventLog(String serialNumber, String fulltext, String sendType) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, serialNumber);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, fulltext);
        mFirebaseAnalytics.logEvent(sendType, bundle);
    }

    /**
     * Logs the version name and code of the installed system WebView package; when that package is
     * absent, the lookup throws and nothing is logged.
     */
    public void checkWebViewVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo("com.google.android.webview", 0);
            Log.d("DEVLOG", "version name: "+info.versionName);
            Log.d("DEVLOG", "version code: "+info.versionCode);
        }
        catch (PackageManager.NameNotFoundException e) {
        }
    }

    /**
     * Asks the notice endpoint for this member. When the reply body is not empty, it shows a
     * dialog whose WebView loads the notice_m.php page; the reply itself only decides whether the
     * dialog appears. With images true, an extra button stores today's yyyyMMdd under NoticeEnable
     * in the "setting" preferences. The dialog is built on mMainContext, which must be an
     * Activity.
     */
    public void getPopupWebView(boolean images) {
        final boolean _images = images;
        // The URL is built once before the request and captured by the callback, with https
        // rewritten to http on API level 21 and lower.
        String url = checkHttpsConnection(getServerAddr()+"notice_m.php?smid="+mID);

        Map<String,Object> params = new HashMap<>();
        params.put("smid", mID);

        SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> listCall = smInterface.notice(params);
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String _JSONStr;
                if (response.isSuccessful()) {
                    try {
                        _JSONStr = response.body().string();
                        if (!_JSONStr.isEmpty()) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(mMainContext);
                            WebView webView = new WebView(mMainContext);
                            webView.getSettings().setDefaultTextEncodingName("utf-8");
                            webView.getSettings().setJavaScriptEnabled(true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Lets an https page load http subresources on Lollipop and later,
                                // where the WebView blocks mixed content by default.
                                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                            }
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    // Plain http links open in an external viewer, while https and
                                    // other schemes return false and load inside the dialog.
                                    if (url != null && url.startsWith("http://")) {
                                        view.getContext().startActivity(
                                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }

                                // Matches WebViewClient's method signature, so it overrides the
                                // method without the annotation. The load waits until the user
                                // picks proceed or cancel, and error types not listed get the
                                // generic message.
                                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(mMainContext);
                                    String message = "";
                                    if (error != null) {
                                        switch (error.getPrimaryError()) {
                                            case SslError.SSL_UNTRUSTED:
                                                message = "이 사이트의 보안 인증서는 신뢰할 수 없습니다.\n";
                                                break;
                                            case SslError.SSL_EXPIRED:
                                                message = "이 사이트의 보안 인증서가 만료되었습니다.\n";
                                                break;
                                            case SslError.SSL_IDMISMATCH:
                                                message = "이 사이트의 보안 인증서 ID가 일치하지 않습니다.\n";
                                                break;
                                            case SslError.SSL_NOTYETVALID:
                                                message = "이 사이트의 보안 인증서가 아직 유효하지 않습니다.\n";
                                                break;
                                            default:
                                                message = "보안 인증서에 오류가 있습니다.\n";
                                                break;
                                        }
                                    }
                                    message += "계속 진행하시겠습니까?";

                                    builder.setMessage(message);
                                    builder.setPositiveButton("진행", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            handler.proceed();
                                        }
                                    });
                                    builder.setNegativeButton("쥐소", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            handler.cancel();
                                        }
                                    });
                                    final AlertDialog dialog = builder.create();
                                    dialog.show();
                                }
                            });
                            webView.loadUrl(url);
                            webView.setDownloadListener(new DownloadListener() {
                                @Override
                                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                                    // Hands downloads to the system DownloadManager, forwarding
                                    // the WebView's cookies and user agent so the request carries
                                    // the same session. The file goes to the public Downloads
                                    // folder under the name guessed from the URL, content
                                    // disposition and MIME type.
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                    request.setMimeType(mimetype);
                                    String cookies = CookieManager.getInstance().getCookie(url);
                                    request.addRequestHeader("cookie", cookies);
                                    request.addRequestHeader("User-Agent", userAgent);
                                    request.setDescription("파일 다운로드중...");
                                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                                    request.allowScanningByMediaScanner();
                                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimetype));

                                    DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
                                    if (dm != null) {
                                        dm.enqueue(request);
                                    }
                                    Toast.makeText(getApplicationContext(), "파일 다운로드중...", Toast.LENGTH_LONG).show();

                                }
                            });

                            builder.setView(webView);
                            if (_images)
                                builder.setNegativeButton("하루동안 열지 않기", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        java.util.Calendar calendar= java.util.Calendar.getInstance();
                                        java.util.Date date= calendar.getTime();
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
                                        String dNow = dateFormat.format(date);

                                        SharedPreferences prefs2 = getSharedPreferences("setting", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs2.edit();
                                        editor.putString("NoticeEnable", dNow);
                                        editor.apply();

                                        Toast.makeText(mMainContext, "※ 공지사항 보기 \n설정 > 공지사항 보기", Toast.LENGTH_LONG).show();

                                        dialog.dismiss();
                                    }
                                });
                            builder.setPositiveButton("닫기", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("ERROR", "통신 에러 : "+call.toString());
            }
        });

    }

    /*
     * 공지사항 타이머 클래스
     */
    class notiShowHandler implements Runnable{
        /**
         * Polls every 10 ms on a new Handler until notiGet is true, then shows the notice image or
         * a failure toast. new Handler() binds to the calling thread's Looper, so the first run
         * must happen on a Looper thread such as the main thread. The image is shown only when
         * notiEnbale is set, bmNoti has width, and both rl and ivNoti are non-null.
         */
        public void run() {
            if(notiCount > 2000){
                return;
            }
            // Each retry posts a fresh instance, and after 2000 retries notiCount makes every
            // later run return at once.
            if (!notiGet) {
                notiCount++;
                Handler m = new Handler();
                m.postDelayed(new notiShowHandler(), 10);
            } else {
                if(!notiGetFail) {
                    if (notiEnbale) {
                        if (bmNoti == null) {
                            return;
                        }
                        if((rl != null) && (ivNoti != null) && (bmNoti.getWidth() > 0)) {
                            ivNoti.setImageBitmap(bmNoti);
                            rl.setVisibility(View.VISIBLE);
                            ivNoti.invalidate();
                        }
                    }
                } else {
                    // The toast uses the context field, not mMainContext, and is skipped while
                    // that field is null.
                    if(context!=null) {
                        Toast.makeText(context, "공지사항 이미지를 정상적으로 받아오지 못했습니다.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Sends two independent requests with the same trimmed member and group ids: the AQuery XML
     * call for all scraps fills mScrapArticleArray, and the Retrofit folder call fills
     * mScrapFolderList. Either may finish first. Unlike the other loaders, it never touches
     * successSyncScrap.
     */
    public void getFolderList() {           // 폴더 리스트와 폴더 내 스크랩 기사 가져오기
        Map<String,Object> params = new HashMap<>();
        params.put("smId", mID.trim());
        params.put("groupId", mGroupID.trim());

        new AQuery(this).ajax(articleAllUrl, params, XmlDom.class, new AjaxCallback<XmlDom>() {
            @Override
            public void callback(String url, XmlDom xml, AjaxStatus status) {
                // A failed AQuery call passes a null XmlDom, which the parser ignores, so the
                // previous article list stays in place.
                getXmlScrapListParse(xml);
            }
        });

        SMInterface smInterface = SMAPI.getSM5RetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> listCall = smInterface.listFolder(params);
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String xmlStr = response.body().string();
                        XmlDom xmlDom = new XmlDom(xmlStr);
                        getXmlFolderListParse(xmlDom);
                    } catch (Exception e) { e.printStackTrace(); }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("ERROR", "통신 에러 : "+call.toString());
            }
        });
    }

    private void getXmlFolderListParse(XmlDom _xarg0) {                 // 폴더 리스트에 대한 xml 파싱
        if (_xarg0 == null) { return; }
        try {
            List<XmlDom> lists = _xarg0.child("list").tags("info");
            // The folder list is replaced by a new object rather than cleared, so anything holding
            // the old reference keeps the old folders.
            mScrapFolderList = new ArrayList<ScrapFolderListViewItem>();

            for ( XmlDom dom : lists ) {
                ScrapFolderListViewItem viewItem = new ScrapFolderListViewItem();
                viewItem.setFolderName(dom.text("folderName"));
                // A non-integer order or seq throws, and because the catch sits outside the loop,
                // parsing stops there, keeping the folders read so far.
                viewItem.setFolderOrder(Integer.parseInt(dom.text("folderOrder")));
                viewItem.setFolderSeq(Integer.parseInt(dom.text("folderSeq")));

                mScrapFolderList.add(viewItem);
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    private void getXmlScrapListParse(XmlDom _xarg0) {      // 폴더 내의 데이터를 조회해 스크랩 기사 리스트 설정(파싱)
        if (_xarg0 == null) { return; }
        try {
            List<XmlDom> lists = _xarg0.child("list").tags("info");

            String articleType;
            String articleSerial;
            String folderSeq = "";
            String seq = "";

            // Cleared in place before filling. A non-integer folderSeq stops parsing part way and
            // keeps the articles read before it.
            mScrapArticleArray.clear();
            for ( XmlDom dom : lists ) {
                articleType = dom.text("articleType");
                articleSerial = dom.text("articleSerial");
                folderSeq = dom.text("folderSeq");
                seq = dom.text("seq");

                Article article = new Article();
                article.serial = articleSerial;
                // book_num holds the folder's sequence and scrapID the scrap's own seq, both taken
                // as text from the same info element.
                article.book_num = Integer.parseInt(folderSeq);
                article.scrapID = seq;
                article.scrapped = true;
                article.usermake = false;
                article.imgServerPath = MyApplication.paperDownUrl + "?filepath=" + articleSerial + "&userid=" + mID + "&au=1";

                mScrapArticleArray.add(article);
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes one article into the document shape Rennemex/version/Scrap/Article and returns it
     * Base64-encoded, or "" when serialization throws. Paper articles get their page name,
     * yyyy-MM-dd date and media name from the serial and mCodeNameMap. Online articles take date
     * and media from their own fields and add URL, contents, HTML, reference and default font
     * tags.
     */
    public String getArticleXml(Article article) {          // 파싱된 데이터를 조합해 xml 문자열 생성
        XmlSerializer xmlSerializer;

        xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String temp="";

        try {
            xmlSerializer.setOutput(writer);

            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "Rennemex");
            xmlSerializer.startTag("", "version");
            xmlSerializer.text("1.0.0.0");
            xmlSerializer.endTag("", "version");
            xmlSerializer.startTag("", "Scrap");
            xmlSerializer.startTag("", "Article");

            xmlSerializer.startTag("", "nArticleMode");
            temp = article.isOnlineArticle ? "OnlineArticle" : "PaperArticle";
            xmlSerializer.text(temp);
            xmlSerializer.endTag("", "nArticleMode");

            xmlSerializer.startTag("", "strSerial");
            xmlSerializer.text(article.serial);
            xmlSerializer.endTag("", "strSerial");

            xmlSerializer.startTag("", "strCoordinate");
            xmlSerializer.text("");
            xmlSerializer.endTag("", "strCoordinate");

            xmlSerializer.startTag("", "strTitle");
            xmlSerializer.text(article.title);
            xmlSerializer.endTag("", "strTitle");

            xmlSerializer.startTag("", "strPageName");

            // The page name comes from serial positions 12 to 15, so online articles leave
            // strPageName empty.
            if(!article.isOnlineArticle){
                temp = article.serial.substring(12, 15).toUpperCase()+"면";
                xmlSerializer.text(temp);
            }
            xmlSerializer.endTag("", "strPageName");

            xmlSerializer.startTag("", "strCategory");
            xmlSerializer.text(article.category);
            xmlSerializer.endTag("", "strCategory");

            xmlSerializer.startTag("", "strReporter");
            xmlSerializer.text(article.reporter);
            xmlSerializer.endTag("", "strReporter");

            xmlSerializer.startTag("", "strContents");
            xmlSerializer.text("<![CDATA[]]");
            xmlSerializer.endTag("", "strContents");

            xmlSerializer.startTag("", "sizeOrgArticlePixel");
            xmlSerializer.text("");
            xmlSerializer.endTag("", "sizeOrgArticlePixel");

            xmlSerializer.startTag("", "strGroupName");
            xmlSerializer.text(article.book_name);
            xmlSerializer.endTag("", "strGroupName");

            xmlSerializer.startTag("", "strMediaDate");
            if (article.isOnlineArticle)
                temp = article.online_articledate;
            else
                temp = article.serial.substring(0, 4)+"-"+article.serial.substring(4, 6)+"-"+article.serial.substring(6, 8);
            xmlSerializer.text(temp);
            xmlSerializer.endTag("", "strMediaDate");

            xmlSerializer.startTag("", "strMediaData");
            if (article.isOnlineArticle)
                temp = article.online_medianame;
            else {
                String mediaCode = article.serial.substring(8, 12); // 매체 코드
                String mediaName = mCodeNameMap.get(mediaCode);     // 매체명
                temp = mediaName;
            }
            xmlSerializer.text(temp);
            xmlSerializer.endTag("", "strMediaData");

            if(article.isOnlineArticle){        // 온라인 기사 추가 태그
                xmlSerializer.startTag("", "strOnlineArticleURL");
                xmlSerializer.text(article.online_url);
                xmlSerializer.endTag("", "strOnlineArticleURL");

                xmlSerializer.startTag("", "strOnlineArticleDateTime");
                xmlSerializer.text(article.online_datetime);
                xmlSerializer.endTag("", "strOnlineArticleDateTime");

                xmlSerializer.startTag("", "strOnlineArticleMediaCode");
                xmlSerializer.text(article.online_mediacode);
                xmlSerializer.endTag("", "strOnlineArticleMediaCode");

                xmlSerializer.startTag("", "strOnlineArticleContents");     // 온라인. 기사 내용
                // When no contents are stored, a link element pointing at online_url is written as
                // the contents text.
                if (article.contents.isEmpty())
                    xmlSerializer.text("<![CDATA[<a href='" + article.online_url + "' target=_new></a>]]");
                else
                    xmlSerializer.text(article.contents);
                xmlSerializer.endTag("", "strOnlineArticleContents");

                xmlSerializer.startTag("", "strOnlineArticleHTML");         // 온라인 기사 html
                xmlSerializer.text(article.strOnlineArticleHTML);
                xmlSerializer.endTag("", "strOnlineArticleHTML");

                xmlSerializer.startTag("", "strOnlineArticleViewHTML");
                xmlSerializer.text(article.strOnlineArticleViewHTML);
                xmlSerializer.endTag("", "strOnlineArticleViewHTML");

                xmlSerializer.startTag("", "OnlineRefType");
                xmlSerializer.text(Integer.toString(article.OnlineRefType));
                xmlSerializer.endTag("", "OnlineRefType");

                xmlSerializer.startTag("", "OnlineRefName");
                xmlSerializer.text(article.OnlineRefName);
                xmlSerializer.endTag("", "OnlineRefName");

                xmlSerializer.startTag("", "OnlineRefLink");
                xmlSerializer.text(article.OnlineRefLink);
                xmlSerializer.endTag("", "OnlineRefLink");

                xmlSerializer.startTag("", "strExtentedArticleTitleDefaultFontName");
                xmlSerializer.text("맑은 고딕");
                xmlSerializer.endTag("", "strExtentedArticleTitleDefaultFontName");

                xmlSerializer.startTag("", "nExtentedArticleTitleDefaultFontSize");
                xmlSerializer.text("17");
                xmlSerializer.endTag("", "nExtentedArticleTitleDefaultFontSize");

                xmlSerializer.startTag("", "colExtentedArticleTitleDefaultFontColor");
                xmlSerializer.text("255,0,0,0");
                xmlSerializer.endTag("", "colExtentedArticleTitleDefaultFontColor");

                xmlSerializer.startTag("", "strExtentedArticleContentsDefaultFontName");
                xmlSerializer.text("맑은 고딕");
                xmlSerializer.endTag("", "strExtentedArticleContentsDefaultFontName");

                xmlSerializer.startTag("", "nExtentedArticleContentsDefaultFontSize");
                xmlSerializer.text("10");
                xmlSerializer.endTag("", "nExtentedArticleContentsDefaultFontSize");

                xmlSerializer.startTag("", "colExtentedArticleContentsDefaultFontColor");
                xmlSerializer.text("255,0,0,0");
                xmlSerializer.endTag("", "colExtentedArticleContentsDefaultFontColor");

            }

            xmlSerializer.startTag("", "colMarker");
            xmlSerializer.text("");
            xmlSerializer.endTag("", "colMarker");

            xmlSerializer.startTag("", "strTempBoxGUID");
            xmlSerializer.text("");
            xmlSerializer.endTag("", "strTempBoxGUID");

            xmlSerializer.endTag("", "Article");
            xmlSerializer.endTag("", "Scrap");
            xmlSerializer.endTag("", "Rennemex");

            xmlSerializer.endDocument();

            String res = writer.toString();
            Log.d("testtest", "XML ======> \n" + res);
            return getBase64encode(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Encodes the string's bytes in the platform default charset, which is UTF-8 on Android.
     * DEFAULT breaks the output into 76-character lines and ends it with a newline.
     */
    public static String getBase64encode(String _xml) {
        String result = Base64.encodeToString(_xml.getBytes(), Base64.DEFAULT);
        return result;
    }

    /**
     * Appends the "code" of each OCR-capable medium in the reply to mOCRPaperCodeList, skipping
     * rows without a code one by one. The list is never cleared here, so a second call repeats the
     * codes.
     */
    public void getOCRMediaList() {
        HashMap<String, Object> params = new HashMap<>();

        SMInterface smInterface = SMAPI.getSM3RetrofitInstance().create(SMInterface.class);
        Call<ResponseBody> listCall = smInterface.ocrMedia(params);
        listCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                String _JSONStr;
                if (response.isSuccessful()) {
                    try {
                        _JSONStr = response.body().string();
                        JSONArray jsonArray = new JSONArray(_JSONStr);
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject itemData = null;
                            try {
                                itemData = jsonArray.getJSONObject(i);
                                if (itemData != null) {
                                    mOCRPaperCodeList.add(itemData.get("code").toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("ERROR", "통신 에러 : "+call.toString());
            }
        });
    }

    /**
     * Keeps Hangul syllables, ASCII letters and digits, and whitespace, and drops everything else:
     * "A-01_x" becomes "A01x". getScrapArticleList5 uses it to turn each scrap item's text into a
     * serial.
     */
    public static String removeSpeicalChar(String tempVal) {
        String filter = "[^가-힣xfe0-9a-zA-Z\\s]";
        String result = tempVal.replaceAll(filter, "");
        return result;
    }

    /**
     * Parses the part after the first '?', or the whole string when there is none, into name/value
     * pairs without URL decoding. "a=1&b" gives {a=1, b=""}, "k=x=y" keeps only "x" as k's value,
     * a repeated name keeps its last value, and null returns null.
     */
    public static Map<String,Object> getQueryMap(String query) {
        if (query == null)
            return null;

        String url = query;

        int queryPos = url.indexOf("?");
        if (queryPos >= 0) {
            url = url.substring(queryPos + 1);
        }
        String[] params = url.split("&");
        Map<String, Object> map = new HashMap<String, Object>();
        for (String param : params) {
            String[] pair = param.split("=");
            String name = pair[0];
            String value = pair.length > 1 ? pair[1] : "";
            map.put(name, value);
        }
        return map;
    }

    /*
     * SDK 21 이하에서 https 를 http 로 변환하는 메소드
     * param (String)
     * return (String)
     */
    public static String checkHttpsConnection(String url) {
        if (Build.VERSION.SDK_INT <= 21) {
            return url.replace("https://", "http://");
        } else {
            return url;
        }
    }

    /*
     * 날짜 비교를 위한 메소드
     * param (날짜(String), 기준 날짜로부터 며칠 전)
     * return (String)
     */
    public static String getDaysAgo(String s_date, int days) {
        // Subtracts days from a yyyyMMdd string, or from today when s_date is null, and returns
        // the result as yyyyMMdd. Input that is not exactly 8 characters long returns "", and
        // non-digits throw NumberFormatException. Calendar.add handles rollover, so subtracting 1
        // from the first of a month gives the previous month's last day, and a negative days moves
        // forward.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        String date = s_date != null ? s_date : format.format(new Date(System.currentTimeMillis()));
        String result = "";

        if(date.length() == 8) {
            int year = Integer.valueOf(date.substring(0, 4));
            int month = Integer.valueOf(date.substring(4, 6));
            int day = Integer.valueOf(date.substring(6, 8));
            Calendar cal = Calendar.getInstance();
            cal.set(year, month - 1, day);
            cal.add(Calendar.DATE, -days);

            result = format.format(cal.getTime());
        }


        return result;
    }

    /*
     * 현재 날짜 기준 며칠 전 날짜를 구하기 위한 메소드
     * param (며칠 전)
     * return (String)
     */
    public static String getSomeDayAgo(int days) {
        // Applies the same arithmetic as getDaysAgo to today's date in the device's time zone.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

        String s_date = sdf.format(date);
        String result = "";

        int year = Integer.valueOf(s_date.substring(0, 4));
        int month = Integer.valueOf(s_date.substring(4, 6));
        int day = Integer.valueOf(s_date.substring(6, 8));
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, day);
        cal.add(Calendar.DATE, -days);

        result =  sdf.format(cal.getTime());


        return result;
    }

    /*
     * ArrayList 내의 중복값을 제거하기 위한 메소드
     * param (ArrayList<String>)
     * return (ArrayList<String>)
     */
    public ArrayList<String> uniqueArrayList(ArrayList<String> arrayList){
        // Returns a new list holding the first occurrence of each value in its original order: [a,
        // b, a, c, b] gives [a, b, c]. The input list is left unchanged.
        ArrayList<String> temp = new ArrayList<>();

        for (String code : arrayList) {
            if (!temp.contains(code))
                temp.add(code);
        }

        return temp;
    }

    /*
     * 네트워크 상태 체크 리시버
     */
    private final BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver(){
        // Runs for every connectivity broadcast but acts only when an Activity context is known
        // and no offline dialog is up. It reacts only when mobile, wifi and bluetooth are all
        // disconnected, so a change that leaves any of them connected does nothing.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mMainContext == null) {
                return;
            }
            if (!mCheckNetEnable) { // 네트워크 체크 중복수행 방지
                return;
            }

            if (!check3g() && !checkWifi() && !checkBluetooth()) {
                mCheckNetEnable = false;
                checkNetStatus();
            }
        }
    };

    /*
     * 네트워크 연결 오류 AlertDialog 생성
     */
    public void checkNetStatus() {
        // Shows a non-cancelable offline dialog whose button checks again: if still offline it
        // shows a new dialog, and if online it re-enables the receiver. If mMainContext is null,
        // nothing is shown and mCheckNetEnable stays false, so the receiver stays silent until
        // something sets it true.
        if(mMainContext == null) {
            return;
        }

        new AlertDialog.Builder(mMainContext)
                .setTitle("네트워크 연결 오류")
                .setMessage("네트워크에 연결할수 없습니다.\n" +
                        "네트워크 연결 후 '확인' 버튼을 눌러주세요.\n" +
                        "(정상적으로 동작하지 않으면 종료 후 다시 실행해 주세요.)")
                .setCancelable(false)
                .setNeutralButton("확인",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (!check3g() && !checkWifi() && !checkBluetooth()) {
                                    checkNetStatus();
                                } else {
                                    mCheckNetEnable = true;
                                }
                            }
                        }
                )
                .show();
    }
}
