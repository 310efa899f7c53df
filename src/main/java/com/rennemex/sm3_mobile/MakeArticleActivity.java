/*
 * Lets the user mark rectangles on a preview of a newspaper page, crops the marked areas into a
 * PNG, and registers the clipping with the server. The DragRectView callback keeps the rectangles
 * and builds a path scaled by 1.4285715 from preview to page pixels. The confirm button or the
 * save menu item calls CropNSave, which writes the PNG to the cache directory and fills arTemp.
 * Only if that succeeds does MyAsyncTask send arTemp over HTTP GET and act on the JSON reply. The
 * overridden finish always returns the result to the caller.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MakeArticleActivity extends Activity {
    /**
     * onCreate reads fixed character ranges 0-4, 4-6, 6-8 and 12-15 of this serial, so it must be
     * at least 15 characters long.
     */
    public String mPageSerial;
    /**
     * Preview image file. onCreate decodes it once for display, and CropNSave decodes it again and
     * enlarges it for cropping.
     */
    public String mPagePREFilePath;
    public String mPageServerFileURL;

    private DragRectView mDragView = null;
    private ZoomableImageView mORGImageView = null;
    private RelativeLayout mExplanationLayout = null;

    private EditText mTitleEdit;
    private Button mModeChangeBtn;
    /**
     * Union of the marked rectangles in page pixels. It is replaced on every rectangle callback,
     * and confirm or save only go ahead while it is non-empty.
     */
    private Path mArticlePath = null;
    private String mArticleFilePath;
    /**
     * Rectangles in preview coordinates, as handed over by DragRectView. CropNSave reads this
     * list, and it can only be reached after a callback has set it, because the path is empty
     * until then.
     */
    private ArrayList<Rect> mArticleRectList = null;
    /**
     * Set by CropNSave. Once true it stays true, so finish reports RESULT_OK even if the later
     * upload does not succeed.
     */
    private boolean mSuccess = false;    //기사 만들기 성공 여부
    private String mArticleTitle = "";   //사용자가 지정하는 기사 제목
    private String mArticleSerial = "";  //사용자가 만드는 기사 연번

    /**
     * True while drags draw crop rectangles, false while they zoom or pan the page. The mode
     * button flips it.
     */
    private boolean cropMode = true;
    /**
     * Filled by CropNSave, read by the background upload, and added to the application's list when
     * the server answers OVERLAP.
     */
    private Article arTemp = null;

    MyApplication mApp = null;
    String mServerAddr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_article);

        Bundle extras = getIntent().getExtras();
        // With no extras there is nothing to crop. finish still runs with mSuccess false, so the
        // caller gets RESULT_CANCELED.
        if (extras == null)
        {
            finish();
            return;
        }

        mApp = (MyApplication)getApplication();
        mServerAddr = MyApplication.getServerAddr();

        mArticlePath = new Path();

        mPageSerial = extras.getString("PageSerial");
        mPagePREFilePath = extras.getString("PageFilePath");
        mPageServerFileURL = extras.getString("PageServerFileURL");

        // The help overlay shows until it is touched or "never" is checked. The action bar is
        // hidden while the overlay covers the screen.
        SharedPreferences opt = getSharedPreferences("option", 0);
        boolean neverExplain = opt.getBoolean("ExplanationNever", false);
        mExplanationLayout = (RelativeLayout)findViewById(R.id.layoutExplanation);
        if (neverExplain)
            mExplanationLayout.setVisibility(View.GONE);
        else {
            getActionBar().hide();
            mExplanationLayout.setVisibility(View.VISIBLE);
        }
        mExplanationLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mExplanationLayout.setVisibility(View.GONE);
                getActionBar().show();
                // Returning false lets the touch go on to the views below after the overlay hides.
                return false;
            }
        });
        CheckBox cbExplanationNerver = (CheckBox)findViewById(R.id.checkExplanationNever);
        cbExplanationNerver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    mExplanationLayout.setVisibility(View.GONE);
                    getActionBar().show();
                    SharedPreferences option = getSharedPreferences("option", 0);
                    SharedPreferences.Editor editor = option.edit();
                    editor.putBoolean("ExplanationNever", true);
                    editor.apply();
                }
            }
        });



        Time now = new Time();
        now.setToNow();

        // Time.toString starts with a compact form like "…T134502", so characters 9 to 15 are the
        // hour, minute and second digits. Two articles from one page in the same second would
        // therefore share a serial.
        mArticleSerial = mPageSerial + "_U" + now.toString().substring(9,15);
        // The default title is built from the serial's year (0-4), month (4-6), day (6-8) and page
        // number (12-15).
        mArticleTitle = mPageSerial.substring(0,4) + "년 " + mPageSerial.substring(4,6)
                + "월 " + mPageSerial.substring(6,8) + "일 (신문 " + mPageSerial.substring(12,15) + "면) 기사";

        mDragView = (DragRectView)findViewById(R.id.dragRect);
        mORGImageView = (ZoomableImageView)findViewById(R.id.ivOrgImage);

        mModeChangeBtn = (Button)findViewById(R.id.buttonModeChange);
        mTitleEdit = (EditText) findViewById(R.id.editTextArticleTitle);
        mTitleEdit.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is swallowed so the title stays on a single line.
                if(keyCode == KeyEvent.KEYCODE_ENTER){
                    return true;
                }else{
                    return false;
                }
            }
        });
        Button bLastDel =(Button)findViewById(R.id.buttonLastRectDel);
        Button bAllDel =(Button)findViewById(R.id.buttonAllRectDel);
        Button bConfirm =(Button)findViewById(R.id.buttonConfirm);

        // The mode button's grey is overwritten a few lines below by the zoom-icon background.
        mModeChangeBtn.setBackgroundColor(Color.GRAY);
        bLastDel.setBackgroundColor(Color.GRAY);
        bAllDel.setBackgroundColor(Color.GRAY);
        bConfirm.setBackgroundColor(Color.GRAY);

        mTitleEdit.setText(mArticleTitle);
        Bitmap bitmap = BitmapFactory.decodeFile(mPagePREFilePath);
        mORGImageView.setImageBitmap(bitmap);
        mORGImageView.mMakeArticleMode = true;
        // DragRectView gets the size of the decoded preview bitmap, not of the enlarged page
        // image.
        mDragView.mOrgImgWidth = bitmap.getWidth();
        mDragView.mOrgImgHeight = bitmap.getHeight();

        arTemp = new Article();

        if (null != mDragView) {
            mDragView.setOnUpCallback(new DragRectView.OnUpCallback(){
                @Override
                public void onRectFinished(ArrayList<Rect> rectList) {
                    mArticlePath.reset();
                    mArticleRectList = rectList;
                    Path pathTop = new Path();
                    //미리보기 좌표를 원본 이미지 좌표로 변환하여 Path 생성
                    for (Rect r : mArticleRectList) {
                        // 1.4285715 is about 10/7. For example, the preview rectangle
                        // (70,140,210,280) becomes (100,200,300,400) in page pixels.
                        RectF rf = new RectF(r.left * 1.4285715f, r.top * 1.4285715f, r.right * 1.4285715f, r.bottom * 1.4285715f);
                        pathTop.addRect(rf, Path.Direction.CW);
                    }
                    mArticlePath = pathTop;
                }
            });
        }

        //모드 전환 버튼 설정
        mModeChangeBtn.setBackgroundResource(R.drawable.btn_zoom);
        mModeChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering crop mode copies the image view's zoom ratio and pan offsets into
                // DragRectView. This lets new rectangles be mapped from the zoomed view back to
                // preview coordinates.
                cropMode = !cropMode;
                if (null != mDragView)
                    mDragView.modeChange(cropMode);

                Toast t = null;
                if (false == cropMode) {
                    mModeChangeBtn.setBackgroundResource(R.drawable.btn_crop);
                    t = Toast.makeText(getApplicationContext(), "지면 확대/축소 모드입니다", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
                else {
                    mModeChangeBtn.setBackgroundResource(R.drawable.btn_zoom);
                    mDragView.mRatio = mORGImageView.mRatio;
                    mDragView.mLayoutStartX = (int)mORGImageView.mMoveX;
                    mDragView.mLayoutStartY = (int)mORGImageView.mMoveY;

                    t = Toast.makeText(getApplicationContext(), "기사 자르기 영역을 설정합니다", Toast.LENGTH_SHORT);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
            }
        });

        bLastDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDragView != null)
                    mDragView.delLastRect();
            }
        });
        bAllDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDragView != null)
                    mDragView.delAllRect();
            }
        });

        bConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mArticleTitle = mTitleEdit.getText().toString().trim();
                if (mArticleTitle.isEmpty())
                    Toast.makeText(MakeArticleActivity.this, "기사 제목을 입력하세요.", Toast.LENGTH_SHORT).show();

                // Both a title and at least one rectangle are needed. A missing title gets a
                // toast, but a missing rectangle is passed over silently.
                if (!mArticleTitle.isEmpty() && !mArticlePath.isEmpty()) {
                    Toast.makeText(MakeArticleActivity.this, "기사를 저장합니다.", Toast.LENGTH_LONG).show();;
                    // Cropping runs on the UI thread. The network upload starts only after the PNG
                    // has been written.
                    mSuccess = CropNSave();
                    if (mSuccess)
                        new MyAsyncTask().execute();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.make_article, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // Behaves like the confirm button, but first hides the keyboard and shows no "saving"
        // toast.
        if (id ==R.id.action_save )
        {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null)
                 imm.hideSoftInputFromWindow(((EditText)mTitleEdit).getWindowToken(), 0);

            mArticleTitle = mTitleEdit.getText().toString();
            mArticleTitle = mArticleTitle.trim();
            if (mArticleTitle.isEmpty())
                Toast.makeText(MakeArticleActivity.this, "기사 제목을 입력하세요.", Toast.LENGTH_SHORT).show();

            if (!mArticleTitle.isEmpty() && !mArticlePath.isEmpty()) {
                mSuccess = CropNSave();
                if (mSuccess)
                    new MyAsyncTask().execute();
            }
        }

        // The superclass result is returned even after the save item has been handled.
        return super.onOptionsItemSelected(item);
    }

    public class MyAsyncTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread, which is why the upload method posts its toasts through
            // runOnUiThread.
            return addHandmadeScrapToServer();
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // An empty reply comes from missing login data, an unbuilt article or a failed
            // request. The first two have already shown a toast.
            if (response == null || response.isEmpty())
                return;

            String strInsertResult = new String();
            String strMsgTemp = new String();
            try {
                JSONObject root = new JSONObject(response);                          // Json root

                // The reply must look like {"header":[{"state":…,"msg":…}]}. If parsing fails,
                // state stays empty and the last branch shows the raw reply.
                JSONArray ja = root.getJSONArray("header");
                int length = ja.length();
                if (length > 0) {
                    JSONObject jo = ja.getJSONObject(0);
                    strInsertResult = jo.getString("state");
                    strMsgTemp = jo.getString("msg");
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            if(strInsertResult.equalsIgnoreCase("INSERT")) //전송 성공
            {
                Toast.makeText(MakeArticleActivity.this, "기사를 잘 저장하였습니다.", Toast.LENGTH_SHORT).show();
                // Clearing the sync flag before refetching makes the application reload the scrap
                // list that now includes this article.
                mApp.successSyncScrap = false;
                mApp.getScrapArticleList();
                finish();
            } else if(strInsertResult.equalsIgnoreCase("OVERLAP")) //중복
            {
                // A duplicate still gets the local article added to the application's list before
                // the screen closes.
                mApp.addScrapArticle(arTemp);
                Toast.makeText(MakeArticleActivity.this, "이미 기사가 존재합니다.", Toast.LENGTH_SHORT).show();
                finish();
            } else if(strInsertResult.equalsIgnoreCase("Error2"))
            {
                // On Error2, FALSE or an unknown state the screen stays open, so the user can
                // retry.
                Toast.makeText(MakeArticleActivity.this, "알수 없는 문제가 발생하였습니다.\n" + strMsgTemp, Toast.LENGTH_SHORT).show();
            } else if(strInsertResult.equalsIgnoreCase("FALSE")) //저장 실패
            {
                Toast.makeText(MakeArticleActivity.this, "기사를 저장하지 못했습니다.\n" + strMsgTemp, Toast.LENGTH_SHORT).show();
            } else //리턴 값이 정상이 아니다
            {
                Toast.makeText(MakeArticleActivity.this, "돌아온 값의 형식이 이상합니다.\n" + response, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //기사 정보를 서버에 GET으로 전송하는 부분
    private String addHandmadeScrapToServer() {
        SharedPreferences pref = getSharedPreferences("login", 0);

        // The member number saved at login. Without it the request is not sent.
        String memberNum = pref.getString("MemberNum", "");
        if (memberNum == null || memberNum.isEmpty()) {
            runOnUiThread(() -> Toast.makeText(MakeArticleActivity.this, "로그인 정보에 문제가 있습니다. MemberNumber가 없습니다. 다시 로그인 후 작업하세요.", Toast.LENGTH_SHORT).show());
            return "";
        }

        // An empty serial means CropNSave has not filled arTemp.
        if (arTemp ==null || arTemp.serial.isEmpty()) {
            runOnUiThread(() -> Toast.makeText(MakeArticleActivity.this, "올바로 기사를 생성하지 못했습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show());
            return "";
        }

        String strScrapInfo = mServerAddr + "api/user_cutting.php";

        StringBuilder coordinate = new StringBuilder();
        Rect r;
        for (int i = 0; i < arTemp.rectList.size(); i++)
        {
            r = arTemp.rectList.get(i);
            // Each rectangle is sent as a closed polygon of five corner points (ten numbers):
            // top-left, top-right, bottom-right, bottom-left, then top-left again. For example,
            // (0,0,10,20) becomes "0,0,10,0,10,20,0,20,0,0". A comma goes between rectangles.
            if (i > 0)
                coordinate.append(",");
            coordinate.append(String.format("%d,%d,%d,%d,%d,%d,%d,%d,%d,%d", r.left, r.top, r.right, r.top,
                    r.right, r.bottom, r.left, r.bottom, r.left, r.top));
        }

        try {
            // Serial, title and coordinates are URL-encoded, while the member number and
            // MyApplication.mID are appended as they are. If encoding throws, the URL is left
            // without a query string.
            strScrapInfo += "?em_seq=" + memberNum + "&type=insert&command=tttt"
                    + "&cutting_serial=" + URLEncoder.encode(arTemp.serial, "UTF-8") + "&cutting_title=" + URLEncoder.encode(arTemp.title, "UTF-8")
                    + "&coordinate=" + URLEncoder.encode(coordinate.toString(), "UTF-8") + "&shape=shape_gon_draw" + "&smid=" + MyApplication.mID;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        DefaultHttpClient defaultClient = new DefaultHttpClient();


        HttpGet getRequest = new HttpGet(strScrapInfo);
        HttpResponse serverResponse = null;
        try {
            // On any exception serverResponse stays null, and the method returns an empty string.
            serverResponse = defaultClient.execute(getRequest);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //응답 HttpEntity로 받은 것을 문자열로 변환
        String strJSONTemp = "";
        if (serverResponse == null)
            return strJSONTemp;
        HttpEntity entity = serverResponse.getEntity();
        if (entity != null) {
            try {
                // The whole response body is read as text for onPostExecute to parse as JSON.
                strJSONTemp = EntityUtils.toString(entity);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return strJSONTemp;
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
    public void finish() {
        // The caller always gets success, page serial, PNG path and title, whether the screen
        // closes after an upload or by the back key.
        Intent intent = new Intent();
        Bundle bun = new Bundle();
        bun.putBoolean("MakeSuccess", mSuccess);
        bun.putString("PageSerial", mPageSerial);
        bun.putString("ArticleFilePath", mArticleFilePath);
        bun.putString("ArticleTitle", mArticleTitle);
        intent.putExtras(bun);
        if (mSuccess)
            setResult(RESULT_OK, intent);
        else
            setResult(RESULT_CANCELED, intent);

        super.finish();
    }

    private boolean CropNSave() {
        //미리보기 기준 Rect를 원본 이미지 기준 좌표로 변환
        ArrayList<Rect> listForCrop = new ArrayList<Rect>();
        // Integer page-pixel rectangles for the upload. The fractional part is cut off, so 71
        // becomes (int)101.43 = 101.
        for (Rect rectTemp : mArticleRectList)
        {
            Rect rectTemp2 = new Rect();
            rectTemp2.left = (int)(rectTemp.left  * 1.4285715f);
            rectTemp2.top = (int)(rectTemp.top  * 1.4285715f);
            rectTemp2.right = (int)(rectTemp.right  * 1.4285715f);
            rectTemp2.bottom = (int)(rectTemp.bottom  * 1.4285715f);

            listForCrop.add(rectTemp2);
        }

        //기사 연번(mArticleSerial)을 파일 명으로 사용한다
        String path = getCacheDir().getPath() + "/";
        String fileName = mArticleSerial + ".png";

        File f = new File(path, fileName);
        // A file left from an earlier crop with the same serial is removed first.
        if(f.exists()) {
            f.delete();
        }
        Bitmap orgSizeImg = BitmapFactory.decodeFile(mPagePREFilePath);
        // The path is in original-page pixels (10/7 of the preview), so the preview is brought to
        // that size before it is cropped.
        orgSizeImg = Bitmap.createScaledBitmap(orgSizeImg, (int)(orgSizeImg.getWidth() * 1.4285715f), (int)(orgSizeImg.getHeight() * 1.4285715f), true);

        Region mRegion = new Region();
        RectF r = new RectF();
        // The bounding box of all rectangles decides the size of the final image.
        mArticlePath.computeBounds(r, true);
        mRegion.setPath(mArticlePath, new Region((int)r.left, (int)r.top, (int)r.right, (int)r.bottom));
        // A full-size white canvas is clipped to the rectangles before drawing, so gaps inside the
        // bounding box stay white. For example, (100,200,300,400) plus (300,500,500,600) yields a
        // 400x400 image with white corners.
        Bitmap bmpCrop  = Bitmap.createBitmap(orgSizeImg.getWidth(), orgSizeImg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmpCrop);
        canvas.drawColor(Color.WHITE);
        canvas.clipPath(mArticlePath);
        canvas.drawBitmap(orgSizeImg, 0, 0, null);

        // Cuts the canvas down to the bounding box. Its top-left corner becomes (0,0) of the saved
        // PNG.
        bmpCrop = Bitmap.createBitmap(bmpCrop, (int)r.left, (int)r.top, (int)r.width(), (int)r.height());

        f = new File(path + fileName);
        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(f);
            // arTemp is filled only when the PNG was written completely. Otherwise the upload is
            // never started.
            if (bmpCrop.compress(Bitmap.CompressFormat.PNG, 100, fos))
            {
                mArticleFilePath = path + fileName;
                //기사 관련 데이터 모두 저장한다
                arTemp.serial = mArticleSerial;
                arTemp.title = mArticleTitle;
                arTemp.contents = mArticleTitle;
                arTemp.imgLocalPath = mArticleFilePath;
                // These truncated page-pixel rectangles are what the upload turns into polygon
                // coordinates.
                arTemp.rectList = listForCrop;
                arTemp.scrapped = true;
                arTemp.usermake = true;
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (fos != null)
                    fos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        // Reached when compression reports failure or any step throws. mSuccess then stays false.
        return false;
    }

    public void setPathRedraw(float f, int x, int y)
    {
        if (null == mDragView)
            return;

        // Passes a zoom factor and offset to the drag view so it can redraw its rectangles at the
        // new scale. Without a drag view the call does nothing.
        mDragView.setRedraw(f, x, y);
    }
}
