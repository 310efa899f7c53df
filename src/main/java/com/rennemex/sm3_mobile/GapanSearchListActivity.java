/*
 * Shows a list of search-result articles that arrive as a JSON string and marks the ones already
 * stored in the local scrap list kept in SharedPreferences. onCreate reads the extras and loads
 * the scrap list with parseLocalScrapList. MakeList then builds the Article list and checks each
 * serial against that scrap list, and the result is handed to the list adapter. MakeArticle gets a
 * full page image into the cache directory and opens MakeArticleActivity for a result, and an OK
 * result reloads the scrap list. The shared mRefreshing flag marks busy periods: while it is true,
 * dispatchTouchEvent drops every touch.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GapanSearchListActivity extends Activity{
    /**
     * Swipe limits used by onFling. A fling counts as horizontal only if its vertical drift is at
     * most 250 px, its horizontal travel is over 120 px and its horizontal velocity is over 200 px
     * per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * mSearchArticleListString holds the raw JSON array from the "SearchArticles" extra, which
     * MakeList parses.
     */
    private String mSearchArticleListString=null, mMemberNum=null;
    private String mID = null;
    public ListView mList=null;
    /**
     * arArticles holds the rows the list shows. arScrapList mirrors the stored scraps, and
     * parseLocalScrapList only appends to it.
     */
    private ArrayList<Article> arArticles = null;
    private ArrayList<Article> arScrapList = null;
    private Button btnScrap;
    private Button btnShare;

    private String mMediaName, mDate, mKeyword;
    private String mOpenArticleServerPath="";
    private String mOpenArticleSerial="";
    static final int REQUEST_CODE_CONFIG = 8003;
    static final int REQUEST_CODE_MAKE_ARTICLE = 8004;
    private boolean mDoubleTab = false;

    RelativeLayout mLayoutProgress;
    MyApplication mApp;
    /**
     * While true, every touch is dropped in dispatchTouchEvent and the progress overlay is
     * normally shown.
     */
    boolean mRefreshing = false;
    private AQuery aq = null;
    private int nTouchedArticle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gapan_search_list);
        arScrapList=new ArrayList<Article>();
        Intent mainintent = getIntent();
        Bundle bundle = mainintent.getExtras();
        // Without extras there is nothing to list, so the screen closes, and the return stops the
        // rest of setup.
        if(bundle == null){
            finish();
            return;
        }

        mSearchArticleListString = bundle.getString("SearchArticles");
        mMemberNum = bundle.getString("MemberNum");
        mID = bundle.getString("ID");

        mMediaName = bundle.getString("MediaName");
        mDate = bundle.getString("Date");
        mKeyword = bundle.getString("Keyword");

        getActionBar().setIcon(R.drawable.ic_actionbar);
        aq = new AQuery(this);
        mApp = (MyApplication)getApplication();
        mGestureDetector = new GestureDetector(this, swipeGestureListener);



        // The "Keyword" extra must be non-null. The title drops its first four characters only
        // when it is longer than four, so "abcdefg" shows as "efg" while "abcd" stays whole.
        String tempKeyword = mKeyword;
        if(tempKeyword.length() > 4)
            tempKeyword = tempKeyword.substring(4);

        getActionBar().setTitle("검색어:" + tempKeyword);
        getActionBar().setSubtitle(mMediaName + "/" + mDate );

        // This must be looked up before MakeList runs, because MakeList hides the overlay when it
        // ends.
        mLayoutProgress = (RelativeLayout) findViewById(R.id.progress_wait_page);

        // The scrap list is loaded first because MakeList sets each article's scrapped flag by
        // searching it.
        parseLocalScrapList();

        MakeList();
        GapanSearchArticleListViewAdapter adapter = new GapanSearchArticleListViewAdapter(GapanSearchListActivity.this, R.layout.article_list_item_gapan, arArticles, mMediaName, mDate, mKeyword);
        mList = (ListView) findViewById(R.id.listviewSearchArticles);
        mList.setAdapter(adapter);

        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setHomeButtonEnabled(true);
    }
    @Override
    public void finish(){
        super.finish();
        // The slide-out animation applies to every close, including the home button and the swipe.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case REQUEST_CODE_MAKE_ARTICLE:
                if(resultCode == android.app.Activity.RESULT_OK){
                    // parseLocalScrapList appends entries, so the list is cleared first to avoid
                    // duplicate scraps.
                    arScrapList.clear();
                    parseLocalScrapList();
                }
                break;
            case REQUEST_CODE_CONFIG:
                //설정화면에서 PageChangeMode가 -1이면 Login화면으로
                if(resultCode == android.app.Activity.RESULT_OK) {
                    // With RESULT_OK the settings screen is expected to return an Intent with
                    // extras, which this reads without a null check.
                    Bundle extras = data.getExtras();
                    int pageMode = extras.getInt("PageChangeMode");
                    if(pageMode == -1){
                        Intent mainintent = new Intent(this, LoginActivity.class);
                        mainintent.putExtras(new Bundle());
                        startActivity(mainintent);

                        finish();
                    }
                }
                break;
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //처리 중에는 모든 터치 받아들이지 않기.
        if(mRefreshing == true){
            // super is skipped here, so no view receives the event while the screen is busy.
            return false;
        }
        // Views get the event first, then the gesture detector sees the same event, and its answer
        // is what gets returned.
        super.dispatchTouchEvent(event);
        return mGestureDetector.onTouchEvent(event);
    }


    //로컬에 있는 스크랩 리스트 스트링을 얻음.
    private int parseLocalScrapList(){

        // The stored value is a list of entries separated by ◈. An entry without □ is a plain
        // serial. An entry with □ is a user-made clip in the form serial□title□rects, where the
        // rects are separated by ⊙ and each rect is four comma-separated ints.
        SharedPreferences sp = getSharedPreferences("LocalScrap", Activity.MODE_PRIVATE);
        String strScrapList = sp.getString("ScrapArticle", "");
        // If nothing is stored, the method returns -1 and leaves arScrapList untouched. Otherwise
        // it returns the list size.
        if(strScrapList.isEmpty()) return -1;

        String[] subtoken = strScrapList.split("◈");

        for(String token : subtoken){
            if(!token.isEmpty()){
                Article scrparticle = new Article();

                if(token.indexOf("□")>-1) {
                    // 형식: 시리얼□제목□left,top,right,bottom⊙...
                    String[] subToken = token.split("□");
                    // The entry needs at least three □ parts. For example,
                    // "S1□T□10,20,30,40⊙5,5,6,6" gives serial S1, title T and two rects.
                    scrparticle.serial = subToken[0];
                    scrparticle.title = subToken[1];
                    String[] rectToken = subToken[2].split("⊙");
                    ArrayList<Rect> showRect = new ArrayList<Rect>();
                    for(String rectStr : rectToken){
                        if(rectStr.isEmpty()) continue;
                        String[] rectStrToken = rectStr.split(",");
                        // A rect piece that does not split into exactly four parts is skipped. A
                        // non-numeric part makes Integer.parseInt throw NumberFormatException.
                        if(rectStrToken.length==4)
                        {
                            int x1=Integer.parseInt(rectStrToken[0]);
                            int y1=Integer.parseInt(rectStrToken[1]);
                            int x2=Integer.parseInt(rectStrToken[2]);
                            int y2=Integer.parseInt(rectStrToken[3]);
                            Rect rt = new Rect(x1,y1,x2,y2);
                            showRect.add(rt);
                        }
                    }
                    scrparticle.rectList = showRect;
                    scrparticle.scrapped = true;
                    scrparticle.usermake = true;
                    // A user-made clip uses its title as its contents.
                    scrparticle.contents = scrparticle.title;
                }
                else {
                    scrparticle.serial = token;
                    scrparticle.scrapped = true;
                }
                arScrapList.add(scrparticle);
            }
        }
        // The count covers the whole list, including entries appended by earlier calls.
        return arScrapList.size();
    }

    private boolean saveLocalScrap() {

        // Writes the same format that parseLocalScrapList reads. A plain article adds "serial◈",
        // and a user-made one adds "serial□title□l,t,r,b⊙l,t,r,b◈". Null entries are skipped.
        String strArticle="";
        for(Article article :arScrapList){
            if(article == null) continue;
            if(article.usermake==false)
                strArticle += article.serial + "◈";
            else{
                strArticle += article.serial + "□";
                strArticle += article.title +"□";
                String rectStr = "";
                for(Rect rect : article.rectList){
                    rectStr += rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom + "⊙";
                }
                // Removes the trailing ⊙ left by the loop, so "1,2,3,4⊙" becomes "1,2,3,4".
                rectStr = rectStr.substring(0, rectStr.length()-1); //마지막 캐릭터 빼기
                strArticle += rectStr + "◈";
            }
        }
        SharedPreferences sp = getSharedPreferences("LocalScrap", Activity.MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putString("ScrapArticle", strArticle);
        // commit writes synchronously and returns whether the write succeeded, and that result
        // becomes the return value.
        if (spe.commit())
            return true;
        return false;
    }
    private  void MakeList() {
        // The busy flag is held for the whole rebuild and cleared at the end, together with hiding
        // the overlay.
        mRefreshing = true;
        if (arArticles == null)
            arArticles = new ArrayList<Article>();
        else {
            arArticles.clear();
        }
        try {
            // Each element must be an object with "articleSerial". getString throws JSONException
            // if it is missing, which ends the loop, but articles already added stay in the list.
            JSONArray searcharticlelist = new JSONArray(mSearchArticleListString);
            for(int i =0 ; i < searcharticlelist.length(); i++) {
                JSONObject jsonArticle = searcharticlelist.getJSONObject(i);
                if(jsonArticle != null) {
                    Article article = new Article();
                    article.serial = jsonArticle.getString("articleSerial");
                    article.title = "";
                    article.contents = "";
                    // The image URL is built from the serial and the static MyApplication.mID, not
                    // from the "ID" extra held in mID.
                    String strImgPath = "https://search.solr.api.paperview.example/nsearch/paperDown?" + "filepath=" + article.serial + "&userid=" + MyApplication.mID + "&au=1";
                    article.imgServerPath = strImgPath;

                    boolean bscrapped = false;
                    // This is a linear search, so n articles against m scraps makes up to n×m
                    // serial comparisons. The first match marks the article as scrapped.
                    for(Article localArticle : arScrapList){
                        if(localArticle.serial.equals(article.serial)){
                            bscrapped = true;
                            break;
                        }
                    }
                    article.scrapped = bscrapped;
                    arArticles.add(article);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mRefreshing = false;
        mLayoutProgress.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case android.R.id.home: {
                // The home arrow closes the screen, and the item is then still passed on to super.
                finish();
                break;

            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posted with a delay to end a busy period: it clears the flag and hides the overlay.
     */
    class progresshandler implements Runnable{
        @Override
        public void run() {
            mRefreshing = false;
            mLayoutProgress.setVisibility(View.GONE);
        }

    }
    /**
     * Opens ArticleViewActivity with the image path, member number, ID and serial. CLEAR_TOP
     * removes any activities above an existing instance of it in the task.
     */
    public void ViewArticle(String serial, String textarticle, String contents, String filePath ){

        Intent intentViewArticle = new Intent(this, ArticleViewActivity.class);
        Bundle extras = new Bundle();

        extras.putString("ImagePath", filePath);
        extras.putString("MemberNum", mMemberNum);
        extras.putString("ID", mID);
        extras.putString("Serial", serial);

        intentViewArticle.putExtras(extras);
        intentViewArticle.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentViewArticle);
    }
    public void MakeArticle(String serial) {
        // The overlay stays up and touches stay blocked until the download fails or
        // openMakeArticle's delayed handler runs.
        mLayoutProgress.setVisibility(View.VISIBLE);
        mRefreshing = true;

        // The serial must have at least 15 characters, or substring throws. Its first 15
        // characters name the page, and the same prefix builds both the download URL and the cache
        // file name.
        final String pageserial = serial.substring(0, 15);
        final String strImgPath = MyApplication.checkHttpsConnection("https://search.solr.api.paperview.example/nsearch/paperDown?" + "filepath=" + pageserial +"org&userid=" + mID);

        final String filename = pageserial + "org.png";
        final String folder = this.getCacheDir().getPath() + "/";
        new File(folder).mkdirs();

        // The cache is checked only by whether the file exists, so a page saved earlier opens
        // without another download.
        boolean donwloaded = new File(folder, filename).exists();

        if (!donwloaded) {
            AjaxCallback<Bitmap> ajaxdownloadimg = new AjaxCallback<Bitmap>() {
                @Override
                public void callback(String url, Bitmap object, AjaxStatus status) {

                    // Only a 200 status saves the image. Any other code resets the busy state with
                    // no message shown.
                    if (status.getCode() == 200) {
                        File file = new File(folder + filename);

                        FileOutputStream outStream = null;

                        try {
                            outStream = new FileOutputStream(file);
                            // Only a successful compress opens the editor. If compress fails, or
                            // any step throws, the overlay is hidden and touches are enabled
                            // again.
                            if (object.compress(Bitmap.CompressFormat.JPEG, 90, outStream)) {
                                Toast.makeText(GapanSearchListActivity.this, "기사 자르기 준비중입니다.", Toast.LENGTH_SHORT).show();
                                openMakeArticle(pageserial, folder + filename, strImgPath);
                            } else {
                                mLayoutProgress.setVisibility(View.GONE);
                                mRefreshing = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mLayoutProgress.setVisibility(View.GONE);
                            mRefreshing = false;
                        } finally {
                            try {
                                // The stream is closed on every path once it has been opened.
                                if (outStream != null)
                                    outStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                mLayoutProgress.setVisibility(View.GONE);
                                mRefreshing = false;
                            }
                        }
                    } else {
                        mLayoutProgress.setVisibility(View.GONE);
                        mRefreshing = false;
                    }
                }
            };
            aq.ajax(strImgPath, Bitmap.class, ajaxdownloadimg);
        } else {
            openMakeArticle(pageserial, folder + filename, strImgPath);
        }
    }

    /** Opens MakeArticleActivity on the saved page image. */
    private void openMakeArticle(String pageserial, String pageFilePath, String strImgPath) {
        // Passes the page serial, the local file path and the server URL. The editor's result
        // comes back in onActivityResult under REQUEST_CODE_MAKE_ARTICLE.
        Intent makeArticleIntent = new Intent(GapanSearchListActivity.this, MakeArticleActivity.class);
        Bundle extras = new Bundle();
        extras.putString("PageSerial", pageserial);
        extras.putString("PageFilePath", pageFilePath);
        extras.putString("PageServerFileURL", strImgPath);

        makeArticleIntent.putExtras(extras);
        startActivityForResult(makeArticleIntent, REQUEST_CODE_MAKE_ARTICLE);

        // Touches are enabled at once, but the overlay stays for one more second until
        // progresshandler hides it and clears the flag again.
        mRefreshing = false;
        new Handler().postDelayed(new progresshandler(), 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }



    private GestureDetector mGestureDetector;
    /**
     * Every callback except onFling only logs. onFling is the only one that acts, closing the
     * screen.
     */
    GestureDetector.SimpleOnGestureListener swipeGestureListener = new  GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent event) {
            Log.w("TEST", "onDown = " + event.toString());
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Log.w("TEST", "onSingleTapUp = " + event.toString());
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Log.w("TEST", "onSingleTapConfirmed = " + event.toString());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            Log.w("TEST", "onLongPress = " + event.toString());
        }

        @Override
        public void onShowPress(MotionEvent event) {
            Log.w("TEST", "onShowPress = " + event.toString());
        }

        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent,
                                float distanceX, float distanceY) {
            Log.w("TEST", "onScroll / e1 = " + downEvent.toString());
            Log.w("TEST", "onScroll / e2 = " + currentEvent.toString());
            return true;

        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent currentEvent,
                               float velocityX, float velocityY) {

            // A drift over 250 px, for example from y=100 to y=400, means the move is not a
            // horizontal swipe, so it is not consumed.
            if (Math.abs(downEvent.getY() - currentEvent.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }

            // right to left swipe
            if(downEvent.getX() - currentEvent.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            }
            // left to right swipe
            else if(currentEvent.getX() - downEvent.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                //페이지 변경방지를 위해 상태 ON
                mRefreshing = true;
                // For example, a fling from x=50 to x=300 at 400 px/s moves 250 > 120 px, so the
                // screen closes. mRefreshing was set just before, so touches are dropped while it
                // closes.
                finish();

            }

            // down to up swipe
            else if (downEvent.getY() - currentEvent.getY() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {

            }
            // up to down swipe
            else if(currentEvent.getY() - downEvent.getY() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)  {

            }

            // Any fling within the drift limit is consumed, whether or not it matched a direction.
            return true;

        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return true;
        }


    };

    /**
     * Acts only while mDoubleTab is true. It opens the article stored in mOpenArticleServerPath
     * and mOpenArticleSerial, resets the flag and ends the busy state after 500 ms.
     */
    class openArticleVewhandler implements Runnable{
        @Override
        public void run() {
            if(mDoubleTab == false) return;
            Intent intentViewArticle = new Intent(GapanSearchListActivity.this, ArticleViewActivity.class);
            Bundle extras = new Bundle();

            extras.putString("ImagePath", mOpenArticleServerPath);
            extras.putString("MemberNum", mMemberNum);
            extras.putString("ID", mID);
            extras.putString("Serial", mOpenArticleSerial);

            intentViewArticle.putExtras(extras);
            intentViewArticle.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            GapanSearchListActivity.this.startActivity(intentViewArticle);
            mDoubleTab = false;
            new Handler().postDelayed(new progresshandler(), 500);
        }
    }


    public static class PlaceholderFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return null;
        }
    }
}
