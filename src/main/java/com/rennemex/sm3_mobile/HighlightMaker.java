/*
 * Fetches keyword highlight boxes for articles from the server and paints them as translucent red
 * rectangles on a copy of a page bitmap, then shows that copy in the given ImageView.
 * drawHighlight handles one article: it asks searchHighlighter for the boxes, stores them without
 * duplicates in the article's searchMarkerRectList and passes them to setHighlight, which scales
 * them by the zoom ratio. drawPageHighLight sends one request per article of a page and converts
 * each reply into page coordinates. After every reply it repaints the whole page through
 * setPageArticleHighlight, using all lists gathered so far. The source bitmap itself is never
 * drawn on.
 */
package com.rennemex.sm3_mobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HighlightMaker {
    AQuery aq;
    ImageView view;
    Bitmap mBitmap;
    float ratio;
    /**
     * Spread mode taken from the page in drawPageHighLight: 0 shows the whole bitmap, 1 its left
     * half and any other value its right half. For a 2000-pixel-wide bitmap, mode 1 crops x 0–1000
     * and mode 2 crops x 1000–2000.
     */
    int tongpan = 0;

    public HighlightMaker(AQuery aq, ImageView view, Bitmap mBitmap, float zoomratio){

        this.aq = aq;
        this.view = view;
        this.mBitmap = mBitmap;
        this.ratio = zoomratio;
    }

    public void drawHighlight(final Article mArticle) {

        // Cleared before the request is sent, so old boxes are gone even when the request fails or
        // returns none.
        mArticle.searchMarkerRectList.clear();
        //마커 키워드를 "||||" 구분자로 연결
        String makerword = "";
        // Keywords are joined with "||||". A single keyword is sent bare, but with several, each
        // one, the last included, is followed by the separator, so ["a","b"] becomes "a||||b||||".
        // An empty list sends an empty string.
        for(String s:mArticle.makerWordList){
            if(mArticle.makerWordList.size() == 1){
                makerword = s;
            }else {
                makerword += s + "||||";
            }
        }

        HashMap<String, Object> params = new HashMap<>();
        // Query sent to searchHighlighter: s is the article serial, k the joined keywords and t
        // the fixed value "1".
        params.put("s", mArticle.serial);
        params.put("k", makerword);
        params.put("t","1");

        Retrofit retrofit = SMAPI.getSMRetrofitInstance();
        SMInterface smInterface = retrofit.create(SMInterface.class);
        Call<ResponseBody> call = smInterface.searchHighlighter(params);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String json_string = response.body().string();

                        // The body is read as a JSON array of four-number arrays in left, top,
                        // right, bottom order. Each value is parsed as a float and rounded, so
                        // 12.6 becomes 13.
                        JSONArray jarray = new JSONArray(json_string);
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONArray rect = (JSONArray) jarray.get(i);
                            int rleft = Math.round(Float.valueOf(rect.get(0).toString()));
                            int rtop = Math.round(Float.valueOf(rect.get(1).toString()));
                            int rright = Math.round(Float.valueOf(rect.get(2).toString()));
                            int rbottom = Math.round(Float.valueOf(rect.get(3).toString()));

                            // Rect equality compares all four edges, so a box repeated in the
                            // reply is stored once.
                            Rect r = new Rect(rleft, rtop, rright, rbottom);
                            //중복 좌표값 처리
                            if (mArticle.searchMarkerRectList.contains(r)) {
                                continue;
                            } else {
                                mArticle.searchMarkerRectList.add(r);
                            }
                        }
                        mArticle.isGetMarkerData = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An exception in the loop is only printed, and the boxes parsed before it
                    // stay in the list. Drawing then happens only when at least one box exists and
                    // the flag is set.
                    if (mArticle.searchMarkerRectList.size() > 0 && mArticle.isGetMarkerData) {
                        setHighlight(mArticle.searchMarkerRectList);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("ERROR", "통신 에러 : " + call.toString());
            }
        });
    }

    public void setHighlight(ArrayList<Rect> rectInfo)
    {
        Bitmap bitmap = null;

        if (mBitmap == null || mBitmap.isRecycled()) {
            return;
        }

        // Drawing goes onto a mutable ARGB_8888 copy, so mBitmap stays unmarked and each call
        // starts from the clean image instead of piling boxes on earlier ones.
        bitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);

        Canvas canvas = new Canvas(bitmap);

        Paint myPaint = new Paint();

        myPaint.setColor(Color.argb(60, 255, 0, 0)); // ARGB 형식의 반투명 빨간색
        for (Rect rect : rectInfo) {
            Path path = new Path();

            RectF myRect = new RectF();
            // Each edge is scaled by the zoom ratio: box (10, 20, 110, 40) with ratio 1.5 is drawn
            // at (15, 30, 165, 60).
            myRect.left = rect.left * ratio;
            myRect.top = rect.top * ratio;
            myRect.right = rect.right * ratio;
            myRect.bottom = rect.bottom * ratio;

            path.addRect(myRect, Path.Direction.CW);
            canvas.drawPath(path, myPaint);
        }
        view.setImageBitmap(bitmap);
        view.invalidate();

    }

    public void drawPageHighLight(final NewsPage mNewsPage){
        tongpan = mNewsPage.nTongpanMode;

        // Each article gets its own asynchronous request, so replies can arrive in any order, and
        // each reply repaints the page.
        for(final Article mArticle: mNewsPage.articleList){
            String makerword = "";

            for(String s:mArticle.makerWordList){
                if(mArticle.makerWordList.size() == 1){
                    makerword = s;
                }else {
                    makerword += s + "||||";
                }
            }

            HashMap<String, Object> params = new HashMap<>();
            params.put("s", mArticle.serial);
            params.put("k", makerword);
            params.put("t","1");

            Retrofit retrofit = SMAPI.getSMRetrofitInstance();
            SMInterface smInterface = retrofit.create(SMInterface.class);
            Call<ResponseBody> call = smInterface.searchHighlighter(params);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {

                            int rleft=0,rtop=0,rright=0,rbottom=0;
                            String json_string = response.body().string();

                            JSONArray jarray = new JSONArray(json_string);
                            // Cleared only once a reply arrives, so an article whose request fails
                            // keeps its previous boxes, and they stay in later repaints.
                            mArticle.searchMarkerRectList.clear();

                            for (int i = 0; i < jarray.length(); i++) {
                                JSONArray rect = (JSONArray) jarray.get(i);
                                //기사 좌표의 최솟값을 더한 뒤 0.7 배율로 좌표계산

                                ArrayList<Integer> xCoords = new ArrayList<Integer>();
                                ArrayList<Integer> yCoords= new ArrayList<Integer>();
                                for(Point mPoint : mArticle.ptCoordinate){
                                    xCoords.add(mPoint.x);
                                    yCoords.add(mPoint.y);
                                }

                                // The offset is the smallest x and the smallest y among the
                                // article's ptCoordinate points, taken separately. An empty point
                                // list makes Collections.min throw, and the catch below then skips
                                // this article's reply.
                                int minXCoord = Collections.min(xCoords);
                                int minYCoord = Collections.min(yCoords);
                                int rleft0 = Integer.parseInt(String.valueOf(rect.get(0) instanceof Double ? Math.round((Double)rect.get(0)):rect.get(0)));
                                int rtop0 = Integer.parseInt(String.valueOf(rect.get(1) instanceof Double ? Math.round((Double)rect.get(1)):rect.get(1)));
                                int rright0 = Integer.parseInt(String.valueOf(rect.get(2) instanceof Double ? Math.round((Double)rect.get(2)):rect.get(2)));
                                int rbottom0 = Integer.parseInt(String.valueOf(rect.get(3) instanceof Double ? Math.round((Double)rect.get(3)):rect.get(3)));

                                // Offset, then scale by 0.7: box (10, 20, 50, 30) with minimum
                                // point (100, 200) becomes (77, 154, 105, 161).
                                double left = (rleft0+minXCoord)*0.7 ;
                                rleft = Integer.parseInt(String.valueOf(Math.round(left)));

                                double top = (rtop0+minYCoord)*0.7 ;
                                rtop = Integer.parseInt(String.valueOf(Math.round(top)));

                                double right = (rright0+minXCoord)*0.7;
                                rright = Integer.parseInt(String.valueOf(Math.round(right)));

                                double bottom = (rbottom0+minYCoord)*0.7;
                                rbottom = Integer.parseInt(String.valueOf(Math.round(bottom)));

                                Rect r = new Rect(rleft, rtop, rright, rbottom);

                                //중복 좌표값 처리
                                if(mArticle.searchMarkerRectList.contains(r)){
                                    continue;
                                }else{
                                    mArticle.searchMarkerRectList.add(r);
                                }

                            }
                            Log.d("article_serial","title : "+mArticle.title+" | 형광펜 키워드 갯수 : "+mArticle.searchMarkerRectList.size());
                            // Repaints from every article's current list. Articles whose replies
                            // have not arrived yet add whatever they held before. isGetMarkerData
                            // is set only after this call returns.
                            setPageArticleHighlight(mNewsPage.articleList);
                            mArticle.isGetMarkerData = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d("ERROR", "통신 에러 : " + call.toString());
                }
            });
        }

    }
    public void setPageArticleHighlight(ArrayList<Article> articleList)
    {
        Bitmap bitmap = null;

        if(mBitmap == null)
            return;

        // Each repaint uses a fresh copy of the clean source, so boxes from one reply do not pile
        // up on a previous repaint's image.
        bitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);

        Paint myPaint = new Paint();

        myPaint.setColor(Color.argb(60, 255, 0, 0)); // ARGB 형식의 반투명 빨간색
        for(Article mArticle : articleList){

            // Duplicates within one article's list are dropped before drawing. Boxes repeated
            // across articles are still drawn twice, so their overlap looks darker.
            ArrayList<Rect> rectInfo = removeDuplicate(mArticle.searchMarkerRectList);
            if(rectInfo.size()>0){
                for (Rect rect : rectInfo) {

                    Path path = new Path();

                    RectF myRect = new RectF();
                    // Boxes are drawn as given, without the zoom ratio, because drawPageHighLight
                    // already converted them with its 0.7 factor.
                    myRect.left = rect.left;
                    myRect.top = rect.top;
                    myRect.right = rect.right;
                    myRect.bottom = rect.bottom;

                    path.addRect(myRect, Path.Direction.CW);
                    canvas.drawPath(path, myPaint);
                }
                // Runs after each article that has boxes; the view only changes if at least one
                // article has any. A spread page shows only its own half of the spread image.
                view.setImageBitmap(tongpan == 0 ? bitmap : Bitmap.createBitmap(bitmap, tongpan == 1 ? 0 : bitmap.getWidth() / 2, 0, bitmap.getWidth() / 2, bitmap.getHeight()));
                view.invalidate();
            }
        }


    }
    /**
     * Returns a new list that keeps the first occurrence of each Rect in the original order, and
     * leaves the input list unchanged. Equality compares all four edges, and each check scans the
     * kept list, so the cost grows with the square of the size.
     */
    public ArrayList<Rect> removeDuplicate(ArrayList<Rect> rectList) {
        ArrayList<Rect> rectList2 = new ArrayList<Rect>();
        for (Rect r : rectList) {
            if (rectList2.contains(r)) {
                continue;
            } else {
                rectList2.add(r);
            }
        }
        return rectList2;
    }

}
