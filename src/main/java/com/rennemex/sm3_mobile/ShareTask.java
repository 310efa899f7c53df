/*
 * Prepares news articles for sharing off the UI thread, then hands them to a share target.
 * doInBackground builds the share text for every article and, only when no article in the batch is
 * online, downloads each page image through Glide, draws translucent red boxes over the marker
 * rectangles, adds a header and writes a highlighted and a plain PNG beside the cached file. Their
 * FileProvider URIs go into urisList as highlight/plain pairs. onPostExecute then either opens
 * ShareDialog, whose buttons reach onShareClickListener, or starts a chooser at once; both paths
 * take even or odd URIs according to mApp.includeHighlight.
 */
package com.rennemex.sm3_mobile;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/*
    <AsyncTask<Void, Integer, Void>
     - 매개변수 1: doInBackground()의 매개변수 타입(파라미터 타입)
     - 매개변수 2: onProgressUpdate()의 매개변수 타입
     - 매개변수 3: doInBackground()의 return 타입, onPostExecute()의 매개변수 타입
 */

class ShareTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Articles to share; the single-article constructor wraps one article, while the list
     * constructor stores the caller's list object itself.
     */
    private ArrayList<Article> newsList = new ArrayList<Article>();
    private ArrayList<Uri> highlightUriList = new ArrayList<Uri>();

    /**
     * Filled in pairs per page image: highlighted file first, plain file second, so even indexes
     * are highlighted and odd indexes are plain.
     */
    private ArrayList<Uri> urisList = new ArrayList<Uri>();
    private ProgressDialog asyncDialog;

    /**
     * Share text built up across all articles in doInBackground and sent as EXTRA_TEXT by
     * onPostExecute.
     */
    private String text = "";

    /**
     * Only the single-article constructor can set this; with the list constructor it stays false,
     * so onPostExecute goes straight to the chooser.
     */
    private boolean selectMenu = false;

    private MyApplication mApp;
    private ShareDialog shareDialog;

    /**
     * One derived entry per non-online article, carrying the image request URL in imgServerPath
     * plus the serial and marker rectangles; read again by the save-image button.
     */
    private ArrayList<Article> imageList = new ArrayList<>();

    /**
     * Used for the progress dialog, Glide, FileProvider URIs and starting share activities, so it
     * must be able to show dialogs.
     */
    private final Context context;

    public ShareTask(Context context, Article articles, MyApplication app, boolean menu) {
        this.context = context;
        newsList.add(articles);
        mApp = app;
        selectMenu = menu;
    }

    public ShareTask(Context context, ArrayList<Article> articles, MyApplication app) {
        this.context = context;
        newsList = articles;
        mApp = app;
    }

    @Override
    protected void onPreExecute() {
        asyncDialog = new ProgressDialog(context);
        asyncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        asyncDialog.setCancelable(false);
        asyncDialog.setMessage("기사 공유 준비 중…");
        // One progress step per article; the range is reset later for the image phase.
        asyncDialog.setMax(newsList.size());
        asyncDialog.show();

        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Set when any article is online; it becomes the task result and decides whether images
        // are built and how onPostExecute shares.
        boolean isOnlineArticle = false;

        urisList = new ArrayList<>();

        try {

            int cnt = 0;
            for (Article article : newsList) {

                // Separates each article's block from the previous one with a blank line.
                if (!text.isEmpty()) text += "\n\n";



                if (article.isOnlineArticle) {
                    // The value must have at least 14 characters; characters 0-8 become XXXX-XX-XX
                    // and 8-14 become XX:XX:XX. Shorter input throws, and the outer catch then
                    // ends the whole loop.
                    String datetime = article.online_datetime;
                    String date = datetime.substring(0, 4)
                            + "-" + datetime.substring(4, 6)
                            + "-" + datetime.substring(6, 8);

                    date += " " + datetime.substring(8, 10)
                            + ":" + datetime.substring(10, 12)
                            + ":" + datetime.substring(12, 14);

                    text += article.title + "\n";
                    text += article.online_medianame + " | " + date + " \n";
                    text += " [원본 기사 링크] : " + article.online_url + "\n";
                    isOnlineArticle = true;
                }
                else {

                    // Key for the second parameter, formed from a fixed prefix followed by
                    // MyApplication.mID.
                    String utcDateStr = "ENC_KEY_PLACEHOLDER" + MyApplication.mID;
                    String scrapInfo = "paperSerial=" + article.serial + "&timeLimit=&incHeader=false";
                    // ev1 carries the encrypted ID and ev2 the encrypted scrap query; both are
                    // URL-encoded as UTF-8 so the ciphertext survives as query values.
                    String enScrapInfo = URLEncoder.encode(EncryptUtil.enc3DES(MyApplication.mID, "ENC_KEY_PLACEHOLDER"), "UTF-8")
                            + "&ev2=" + URLEncoder.encode(EncryptUtil.enc3DES(scrapInfo, utcDateStr), "UTF-8");

                    String url = "https://search.newsshare.example/nsearch/newsShare?ev1=" + enScrapInfo;

                    // Serial characters 8-12 are the code looked up in mCodeNameMap; a missing
                    // code yields null, which is printed as the text "null".
                    String codeName = mApp.mCodeNameMap.get(article.serial.substring(8, 12));

                    text += article.title + "\n";
                    // The serial must have at least 15 characters: 0-8 are shown as XXXX-XX-XX and
                    // 12-15 give the page label, upper-cased and followed by 면.
                    text += codeName + " | " + article.serial.substring(0, 4)
                            + "-" +
                            article.serial.substring(4, 6)
                            + "-" +
                            article.serial.substring(6, 8)
                            + " " + article.serial.substring(12, 15).toUpperCase() + "면\n";

                    // A fresh Article carries the request URL, so the page image is later fetched
                    // from the share endpoint rather than the article's own imgServerPath.
                    Article article2 = new Article();
                    article2.imgServerPath = url;
                    article2.serial = article.serial;
                    article2.searchMarkerRectList = article.searchMarkerRectList;
                    imageList.add(article2);
                }
                // The value is set before the increment, so the bar ends one step short of its
                // maximum.
                asyncDialog.setProgress(cnt);
                cnt++;
            }

            // If even one online article is present, no images are made and the share is text
            // only.
            if (!isOnlineArticle) {

                // The progress bar now counts page images instead of articles.
                asyncDialog.setMax(imageList.size());
                asyncDialog.setProgress(0);

                int imgcnt = 0;
                for (Article article : imageList) {

                    String codeName = mApp.mCodeNameMap.get(article.serial.substring(8, 12));
                    // Both names embed separately taken millisecond timestamps and differ by the
                    // trailing 2, so the highlighted and plain files never share a name.
                    String fileName = article.serial.substring(0, 8) + "_" + codeName + "_" + article.serial.substring(12, 15).toUpperCase() + "면_"+System.currentTimeMillis()+ ".png";
                    String fileName2 = article.serial.substring(0, 8) + "_" + codeName + "_" + article.serial.substring(12, 15).toUpperCase() + "면_"+System.currentTimeMillis()+ "2.png";

                    File f = null;
                    // If the download fails, getImage returns null, the next line throws, and the
                    // outer catch stops the image loop, keeping the URIs already gathered.
                    f = getImage(MyApplication.checkHttpsConnection(article.imgServerPath));

                    Bitmap originBMP = BitmapFactory.decodeFile(f.getPath());
                    // Two mutable ARGB_8888 copies are needed because the decoded bitmap may be
                    // immutable: one receives highlights, the other stays clean.
                    Bitmap newBMPHighLight = originBMP.copy(Bitmap.Config.ARGB_8888, true);
                    Bitmap newBMP = originBMP.copy(Bitmap.Config.ARGB_8888, true);
                    Canvas cv = new Canvas(newBMPHighLight);
                    Paint paint = new Paint();
                    // Alpha 60 of 255 keeps the red boxes translucent so the text under them stays
                    // readable.
                    paint.setColor(Color.argb(60, 255, 0, 0));

                    // Marker rectangles are in the page bitmap's pixel coordinates; each is
                    // converted to a float rectangle and filled as a path on the highlight copy.
                    for (Rect rect : article.searchMarkerRectList) {

                        Path path = new Path();
                        RectF rect2 = new RectF();

                        rect2.left = rect.left * 1.0f;
                        rect2.top = rect.top * 1.0f;
                        rect2.right = rect.right * 1.0f;
                        rect2.bottom = rect.bottom * 1.0f;

                        path.addRect(rect2, Path.Direction.CW);

                        cv.drawPath(path, paint);

                    }

                    Bitmap bitmapHighLight = mApp.createHeader(newBMPHighLight, article.serial);
                    Bitmap bitmap = mApp.createHeader(newBMP, article.serial);

                    // The new files go into the directory that holds the Glide cache file; the
                    // variable name does not mean video content.
                    File highlightFile = new File(getFilePath(f.getPath()), fileName);
                    File videoFile = new File(getFilePath(f.getPath()), fileName2);
                    OutputStream outputStream = null;
                    OutputStream outputStream2 = null;

                    try {

                        outputStream = new FileOutputStream(highlightFile);
                        outputStream2 = new FileOutputStream(videoFile);

                        // PNG is lossless, so the quality argument of 100 has no effect.
                        bitmapHighLight.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream2);
                        outputStream.flush();
                        outputStream.close();
                        outputStream2.flush();
                        outputStream2.close();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // The authority must match a FileProvider declared in the manifest, and its
                    // paths must cover the cache directory, or getUriForFile throws.
                    Uri contentUri2 = FileProvider.getUriForFile(context, "com.rennemex.sm3_mobile.shareprovider", highlightFile);
                    Uri contentUri = FileProvider.getUriForFile(context, "com.rennemex.sm3_mobile.shareprovider", videoFile);

                    // Order matters: with two pages the list becomes [h0, p0, h1, p1], and
                    // choosing highlights picks indexes 0 and 2.
                    urisList.add(contentUri2);
                    urisList.add(contentUri);

                    asyncDialog.setProgress(imgcnt);
                    imgcnt++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOnlineArticle;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread, so the progress dialog is dismissed before any follow-up UI is
        // shown.
        asyncDialog.dismiss();

        if (result == null) return;

        // Menu mode uses only the first article for its serial and the dialog options.
        if(selectMenu) {
            Article article = newsList.get(0);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final CharSequence[] items = {"카카오톡 전송", "이미지 및 본문 공유", "이미지 공유", "이미지 저장"};

            final String newsTitle = article.title;
            final String newsContents = removeHtmlTag(article.contents);

            // The window is sized after show: full width, height fitting its content, anchored to
            // the bottom with a transparent background so the layout's own shape is visible.
            shareDialog = new ShareDialog(context, items, onShareClickListener);
            shareDialog.getWindow().setGravity(Gravity.BOTTOM);
            shareDialog.show();
            Window window = shareDialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Matching is by simple class name, so the highlight row is hidden only for hosts with
            // exactly these two names.
            String className = context.getClass().getSimpleName();

            if (className.equals("ScrapListActivity") || className.equals("ArticleImageSwipeActivity")) {
                LinearLayout layoutHighlight = (LinearLayout) shareDialog.findViewById(R.id.layoutHighlight);
                layoutHighlight.setVisibility(View.GONE);
            }

            // For paper codes listed in mOCRPaperCodeList, the highlight switch is hidden and the
            // body-share label is shown instead.
            String paperID = article.serial.substring(8, 12);

            if (mApp.mOCRPaperCodeList.contains(paperID)) {
                Switch switchHL = (Switch) shareDialog.findViewById(R.id.switchHighlight);
                switchHL.setVisibility(View.GONE);

                TextView textBody = (TextView) shareDialog.findViewById(R.id.textShareBody);
                textBody.setVisibility(View.VISIBLE);
            }

            Switch switchHL = (Switch) shareDialog.findViewById(R.id.switchHighlight);
            // The switch starts from the application-wide flag and writes back to it, so the
            // choice lasts across tasks and is read when the click listener picks URIs.
            switchHL.setChecked(mApp.includeHighlight);

            switchHL.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mApp.includeHighlight = true;
                    }
                    else {
                        mApp.includeHighlight = false;
                    }
                }
            });
        }
        else {
            // Direct share: even indexes give highlighted pages, odd indexes give plain pages,
            // matching the pair order built in doInBackground.
            ArrayList<Uri> list = new ArrayList<Uri>();
            if (mApp.includeHighlight) {
                for (int i = 0; i < urisList.size(); i++) {
                    if (i % 2 == 0) list.add(urisList.get(i));
                }
            }
            else {
                for (int i = 0; i < urisList.size(); i++) {
                    if (i % 2 == 1) list.add(urisList.get(i));
                }
            }
            Intent i = new Intent();

            // 온라인 기사가 포함된 경우
            if (result) {
                // With an online article no images exist, so only the text is sent.
                i.setAction(Intent.ACTION_SEND);
                i.setType("text/plain");

                i.putExtra(Intent.EXTRA_TEXT, text);

            }
            else {
                // 이미지와 본문 공유하는 경우
                i.setAction(Intent.ACTION_SEND_MULTIPLE);

                i.putExtra(Intent.EXTRA_TEXT, text);

                // Image share: the accumulated text travels as EXTRA_TEXT alongside the selected
                // image URIs.
                i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
                i.setType("image/*");
            }

            // A chooser is always shown, so the user picks the target app each time.
            context.startActivity(Intent.createChooser(i, context.getString(R.string.action_shared)));
        }
    }

    // 공유할 이미지 디스크 캐시에서 가져오기
    private File getImage(String url) {
        // downloadOnly(...).get() blocks until Glide has the file, so this must run off the main
        // thread, as it does from doInBackground; any failure is logged and yields null.
        try {
            return Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception ex) {
            Log.w("SHARE", "Sharing " + url + " failed", ex);
            return null;
        }
    }

    private String getFilePath(String fullPath) {
        // Keeps everything up to and including the last slash, e.g. /a/b/c.0 gives /a/b/; a path
        // with no slash gives an empty string.
        return fullPath.substring(0, fullPath.lastIndexOf("/")+1);
    }

    private void share(Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Shared image");
        intent.putExtra(Intent.EXTRA_TEXT, "Look what I found!");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        context.startActivity(Intent.createChooser(intent, "Share image"));
    }

    private String removeHtmlTag(String target) {
        // Only these literal tags are removed (font sizes 1 to 8 among them); other markup stays,
        // and a null argument throws.
        target = target.replace("<b>", "");
        target = target.replace("<font size=\"1\">", "");
        target = target.replace("<font size=\"2\">", "");
        target = target.replace("<font size=\"3\">", "");
        target = target.replace("<font size=\"4\">", "");
        target = target.replace("<font size=\"5\">", "");
        target = target.replace("<font size=\"6\">", "");
        target = target.replace("<font size=\"7\">", "");
        target = target.replace("<font size=\"8\">", "");
        target = target.replace("<br />", "");
        target = target.replace("</font>", "");
        target = target.replace("</b>", "");

        return target;
    }

    private View.OnClickListener onShareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 다이얼로그 띄운후 클릭한 버튼별로 동작 다르게 할때...
            if (selectMenu) {
                // The body text is rebuilt on every click from the first article as a title line,
                // a blank line, then the tag-stripped contents.
                Article article = newsList.get(0);
                String newsTitle = article.title;
                String newsContents = removeHtmlTag(article.contents);

                String extraText ="[기사제목] : " + newsTitle + "\n\n"+ newsContents;

                // Same even/odd choice as the direct-share path, driven by the current state of
                // the highlight switch.
                ArrayList<Uri> list = new ArrayList<Uri>();
                if (mApp.includeHighlight) {
                    for (int i = 0; i < urisList.size(); i++) {
                        if (i % 2 == 0) list.add(urisList.get(i));
                    }
                }
                else {
                    for (int i = 0; i < urisList.size(); i++) {
                        if (i % 2 == 1) list.add(urisList.get(i));
                    }
                }
                switch (v.getId()) {
                    case R.id.buttonShareKakao: // 카카오톡 공유하기
                        // A launch intent exists only when the Kakao package is installed; if so,
                        // the images go straight to it without a chooser.
                        if (context.getPackageManager().getLaunchIntentForPackage("com.kakao.talk") != null) {

                            final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            intent.setType("image/*");
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
                            intent.setPackage("com.kakao.talk");
                            context.startActivity(intent);
                        }
                        else {
                            Toast.makeText(context, "카카오톡 앱이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.buttonShareImageBody: {// 이미지 및 본문 공유하기
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_TEXT, extraText);

                        intent.putExtra(Intent.EXTRA_STREAM, list);

                        // 전체 공유 목록을 List 형태로 저장한다.
                        PackageManager pm = mApp.getPackageManager();
                        List<ResolveInfo> share = pm.queryIntentActivities(intent, 0);

                        List<ResolveInfo> list2;
                        // On API 23 and later, MATCH_ALL lists every matching activity, not only
                        // those that answer default intents.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            list2 = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                        } else {
                            list2 = context.getPackageManager().queryIntentActivities(intent, 0);
                        }
                        // The exclusion chooser is shown only when some app can take the intent;
                        // with none, nothing happens before the dialog closes.
                        if (!list2.isEmpty()) {
                            shareExcludeKakao(list2, intent);
                        }
                        break;
                    }
                    case R.id.buttonShareImage: // 이미지 공유하기
                        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("image/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
                        context.startActivity(Intent.createChooser(intent, "선택:"));
                        break;
                    case R.id.buttonShareBody: // 본문 공유하기
                        final Intent intentBody = new Intent(Intent.ACTION_SEND);
                        intentBody.setType("text/plain");
                        intentBody.putExtra(Intent.EXTRA_TEXT, extraText);
                        context.startActivity(Intent.createChooser(intentBody, "선택:"));
                        break;
                    case R.id.buttonSaveImage: {
                        // Runs once per page entry, but the bitmap read is always the file named
                        // by the last path segment of the first selected URI, URL-decoded and
                        // looked up in Glide's disk cache directory under the app cache dir.
                        for (Article article2 : imageList) {
                            File directory = null;
                            String codeName = mApp.mCodeNameMap.get(article2.serial.substring(8, 12));
                            String fileName = article2.serial.substring(0, 8) + "_" + codeName + "_" + article2.serial.substring(12, 15).toUpperCase() + "면_"+System.currentTimeMillis()+ ".png";

                            if (!list.isEmpty()) {
                                String uri = list.get(0).toString();

                                String[] uris = uri.split("/");
                                String decodedFileName = URLDecoder.decode(uris[uris.length-1]);

                                Bitmap bitmap = BitmapFactory.decodeFile(context.getCacheDir().getAbsolutePath() + "/image_manager_disk_cache/" + decodedFileName);

                                // Saved under DCIM/Scrap on shared storage; the folder is created
                                // on the first save if it is absent.
                                directory = new File(Environment.getExternalStorageDirectory() + "/DCIM/Scrap/");

                                File file = new File(directory, fileName);
                                String filePath = directory + fileName;
                                OutputStream outputStream = null;
                                try {

                                    if (!(directory.isDirectory()))
                                        directory.mkdirs();
                                    Toast.makeText(context, "파일 다운로드중...", Toast.LENGTH_LONG).show();

                                    outputStream = new FileOutputStream(file);

                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                    outputStream.flush();
                                    outputStream.close();
                                    if (file.exists()) {
                                        Toast.makeText(context, "다운로드 완료", Toast.LENGTH_SHORT).show();
                                        // 아래 코드를 사용하지 않으면 저장이 완료가 되어도 앨범에 즉시 반영이 되지 않는다.
                                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

                                    }
                                    else {
                                        Toast.makeText(context, "다운로드 실패", Toast.LENGTH_SHORT).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    }
                }
            }
            // Runs for every button, and also when menu mode is off, closing the dialog after the
            // chosen action starts.
            shareDialog.dismiss();
        }
    };

    /**
     * Collects every resolved activity whose package contains the Kakao package name and passes
     * them as EXTRA_EXCLUDE_COMPONENTS to a chooser. For example, with three matches of which one
     * is Kakao, the chooser offers two apps; if all matches are Kakao, a toast is shown instead.
     */
    private void shareExcludeKakao(List<ResolveInfo> packageNames, Intent intent) {
        int index = 0;

        List<ComponentName> toBeRemoved = new ArrayList<>();
        for (ResolveInfo entry : packageNames) {
            String packageName = entry.activityInfo.packageName;
            String name = entry.activityInfo.name;
            if (packageName.toLowerCase().contains("com.kakao.talk")) {
                toBeRemoved.add(new ComponentName(packageName, name));
            }
        }
        // The exclusion extra takes a ComponentName array, so the collected list is copied into
        // one of the same size.
        ComponentName[] arr = new ComponentName[toBeRemoved.size()];
        index = 0;
        for (ComponentName entry : toBeRemoved) {
            arr[index++] = entry;
        }
        if (toBeRemoved.size() == packageNames.size()) {
            Toast.makeText(context, "공유할 앱이 존재하지 않습니다.", Toast.LENGTH_SHORT).show();
        }
        else {
            Intent chooser = Intent.createChooser(intent, "공유할 앱 선택");
            chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, arr);
            context.startActivity(chooser);
        }
    }
}
