/*
 * Runs a two-stage article search and turns the JSON replies into Article lists.
 * getSearchArticleList sends the paper query. Only after a successful paper reply does it either
 * send the online query or mark the online results empty. makePaperArticleList and
 * makeOnlineArticleList each clear and refill their list from the stored raw reply, and mark
 * scrapped articles by matching serials against mApp.mScrapArticleArray. Each sets its finish flag
 * at the end, even when the JSON does not parse. Each paper article also starts its own coordinate
 * request, and those replies fill the article objects later.
 */
package com.rennemex.sm3_mobile;

import android.graphics.Point;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;
import com.rennemex.sm3_mobile.api.SolrAPI;
import com.rennemex.sm3_mobile.api.SolrInterface;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class SearchData implements SearchCallback {
  MyApplication  mApp = null;
  String  mKeyID = "";

  /**
   * The make methods clear and refill both lists in place, so references held elsewhere see the
   * new contents rather than a new list.
   */
  ArrayList<Article> mPaperArticleList = new ArrayList<Article>();
  ArrayList<Article> mOnlineArticleList = new ArrayList<Article>();

  String mKeywords = "";
  String mExKeywords = "";
  
  String mStartDate = "";
  String mEndDate = "";
  boolean mIsReporter = false;
  boolean mIsOR = false;
  boolean mAlignment = false;
  
  String codestring = "";

  /**
   * getSearchArticleList sends only codes of exactly four characters to the paper search and
   * ignores other entries.
   */
  ArrayList<String> mMediaCodeList = new ArrayList<>();

  /**
   * Set true at the end of makePaperArticleList and makeOnlineArticleList, or directly when the
   * online search is skipped; a transport failure or an exception before the make method finishes
   * leaves them unchanged.
   */
  boolean mIsPaperFinish = false;
  boolean mIsOnlineFinish = false;

  /**
   * Raw response bodies kept for the make methods; the online one is set to "no_data" when the
   * online search is skipped, which makeOnlineArticleList treats as empty.
   */
  public String mSeaechedPaperArticleDataString = "";
  public String mSeaechedOnlineArticleDataString = "";

  AQuery aq = null;

  /**
   * Each instance draws its own random UUID for mKeyID.
   */
  public  SearchData(MyApplication app) {
    mApp = (MyApplication)app;
    aq = new AQuery(mApp.getApplicationContext());
  
    mKeyID = UUID.randomUUID().toString();     
  }

  /**
   * Percent-encodes s as form data, e.g. "a b&c" becomes "a+b%26c". UTF-8 is always supported, so
   * the checked exception is only rethrown unchecked to keep it out of the signature.
   */
  public String urlEncodeUTF8(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new UnsupportedOperationException(e);
    }
  }

  /**
   * Starts the asynchronous search and returns at once; the results arrive through the enqueued
   * callbacks, which fill the raw strings and lists and set the finish flags.
   */
  public void getSearchArticleList() {
    String paperParam = "";
    // Joins the four-character media codes, each followed by "_": ["1001", "12", "2002"] gives
    // "1001_2002_", and an empty list gives "".
    for (String pCode : mMediaCodeList) {
      if (pCode.length() == 4)
        paperParam += (pCode + "_");
    }

    // Trims, then shrinks runs of spaces: each replace pass turns every pair of spaces into one,
    // so five passes reduce a run of up to 32 spaces to one. Words are then joined with "_", so "a
    // b  c" becomes "a_b_c".
    final String keywords = mKeywords.trim().replace("  ", " ")
        .replace("  ", " ").replace("  ", " ").replace("  ", " ")
        .replace("  ", " ").replace(" ", "_");
    final String exKeywods = mExKeywords.trim().replace("  ", " ")
        .replace("  ", " ").replace("  ", " ").replace("  ", " ")
        .replace("  ", " ").replace(" ", "_");

    // Flags become the request codes: OR search gives "o", else "a"; reporter search gives
    // "reporter", else empty; mAlignment gives "m:a", else "t:a".
    final String con = mIsOR ? "o" : "a";
    final String srchObj = mIsReporter ? "reporter" : "";
    final String so = mAlignment ? "m:a" : "t:a";
    // Final copies let the online request, which is built later inside the callback, use the
    // values captured now; onlineSO and the reporter/online check read the fields again when the
    // paper reply arrives.
    final String startDate = mStartDate;
    final String endDate = mEndDate;
    
    // Paper request map. Keyword, condition and dates are reused for the online request, while
    // "paper", "rm_keyword", "srch_obj", "head" and "keyword_check" go only to the paper search.
    Map<String, Object> req = new HashMap<>();
    req.put("keyword", keywords);
    req.put("paper", paperParam);
    req.put("rm_keyword", exKeywods);
    req.put("resultType", "map");
    req.put("condition", con);
    req.put("begin_date", mStartDate);
    req.put("end_date", mEndDate);
    req.put("keyword_check", "1");
    req.put("srch_obj", srchObj);
    req.put("head", "0");
    req.put("sp", "0");
    req.put("pd", "500");
    req.put("so", so);
    req.put("sm_id", MyApplication.mID);

        Log.d("testtest", "getSearchArticleList: " + req);

        // Builds an encoded query string that is used only for the debug log below; the call
        // itself passes req to SolrInterface.paperList.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> param : req.entrySet())
        {
            if (sb.length() > 0)
            {
                sb.append('&');
            }
            sb.append(String.format("%s=%s",
                    urlEncodeUTF8( param.getKey().toString()),
                    urlEncodeUTF8(param.getValue().toString())));
        }

        Log.d("DEBUG", "https://search.solr.api.example/nsearch/paperListUTF8?"+sb.toString());
        
        SolrInterface solrInterface = SolrAPI.getSolrRetrofitInstance().create(SolrInterface.class);
        Call<ResponseBody> call = solrInterface.paperList(req);
        // The online search is sent from inside this callback, so it never starts unless the paper
        // reply succeeded and its body was read.
        call.enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
        if(response.isSuccessful()) {
          try {
            // Any read or other non-JSON exception below is caught at the end of this block and
            // only printed; if it happens before makePaperArticleList finishes, mIsPaperFinish
            // stays unset.
            String bodyStr = response.body().string();
            if( bodyStr == null ) {
              showMsg("데이터를 받지 못했습니다.\n잠시 후 다시 시도해 주세요.");
              return;
            }
            
            mSeaechedPaperArticleDataString = bodyStr;
  
            makePaperArticleList();
            
String onlineSO = mAlignment ? "m:a" : "t:a";
            
            // With a reporter search, or with online disabled in MyApplication, no online request
            // is made: the online results are marked "no_data", cleared and finished immediately.
            if(mIsReporter == true || mApp.EnableOnline == false) {
              mSeaechedOnlineArticleDataString = "no_data";
              mOnlineArticleList.clear();
              mIsOnlineFinish = true;
            }
            else {

        // The online request map carries no media codes and no excluded keywords, and it sends the
        // device id as "dummy".
        Map<String, Object> mmap = new HashMap<>();
       
        mmap.put("keyword", keywords);
        mmap.put("sm_id", MyApplication.mID);
        mmap.put("resultType", "map");
        mmap.put("condition", con);
        mmap.put("begin_date", startDate);
        mmap.put("end_date", endDate);
        mmap.put("sp", "0");
        mmap.put("pd", "500");
        mmap.put("so", onlineSO);
        mmap.put("dummy", MyApplication.mDeviceID);

Call<ResponseBody> call2 = solrInterface.searchOnline(mmap);
        call2.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call2, retrofit2.Response<ResponseBody> response2) {
                  if(response2.isSuccessful()) {
                    try {
                      String bodyStr2 = response2.body().string();
                      if( bodyStr2 == null ) {
                        showMsg("데이터를 받지 못했습니다.\n잠시 후 다시 시도해 주세요.");
                        return;
                      }
          
                      mSeaechedOnlineArticleDataString = bodyStr2;
                      makeOnlineArticleList();
                    }catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                  else {
                    showMsg("네트워크 통신에 문제가 발생했습니다.\n잠시 후 다시 시도해 주세요.");
                  }
                }
  
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                  Log.d("ERROR", "통신 에러 : "+call.toString());
                }
              });
            }
          }catch (Exception e) {
            e.printStackTrace();
          }
        }
        else {
          showMsg("네트워크 통신에 문제가 발생했습니다.\n잠시 후 다시 시도해 주세요.");
        }
      }
      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        Log.d("ERROR", "통신 에러 : "+call.toString());
      }
    });
  }

  @Override
  public void callbackMethod() {
   
  }
  
  /**
   * Rebuilds mPaperArticleList from mSeaechedPaperArticleDataString and sets mIsPaperFinish at the
   * end, whether or not anything was parsed.
   */
  void makePaperArticleList() {
    mPaperArticleList.clear();
    // Bodies of four characters or fewer, such as "{}", and bodies beginning with "no_data"
    // produce an empty list.
    if(mSeaechedPaperArticleDataString.length() > 4 && mSeaechedPaperArticleDataString.indexOf("no_data") != 0) {
      try {
            JSONObject jsonObj = new JSONObject(mSeaechedPaperArticleDataString);
            // A missing "ArticleMap" throws a JSONException, caught below, which also leaves the
            // list empty.
            final JSONArray articleJsonArray = jsonObj.getJSONArray("ArticleMap");
            if (articleJsonArray != null) {
              for (int i = 0; i < articleJsonArray.length(); i++) {
                // A missing optional key is skipped (opt); a missing "title" ends the whole loop,
                // keeping the articles added so far.
                JSONObject articleJsonObj = articleJsonArray.getJSONObject(i);
                if (articleJsonObj != null)
                {
                  Article articleItem = new Article();
                  articleItem.isOnlineArticle = false;
                  if (articleJsonObj.opt("articleSerial") != null)
                  {
                    articleItem.serial = articleJsonObj.get("articleSerial").toString();
                  }

                  // "&amp;" is decoded after the numeric entities, so "&amp;#39;" becomes "&#39;"
                  // rather than "'".
                  articleItem.title = articleJsonObj.get("title").toString().replace("&#039;", "'").replace("&#39;", "'")
                          .replace("&#034;", "\"").replace("&#34;", "\"").replace("&middot;", "·")
                          .replace("&amp;", "&").replace("&#8220;", "\"").replace("&#8221;", "\"");

                  if (articleJsonObj.opt("category") != null)
                    articleItem.category = articleJsonObj.get("category").toString();
                  if (articleJsonObj.opt("writer") != null)
                    articleItem.reporter = articleJsonObj.get("writer").toString();

                  JSONArray word_array = new JSONArray();
                  if (articleJsonObj.opt("keywords") != null) {
                    word_array = articleJsonObj.getJSONArray("keywords");
                  }

                  // The image address combines the article serial with the user id from
                  // MyApplication.mID.
                  articleItem.imgServerPath = "https://search.solr.api.example/nsearch/paperDown?filepath=" + articleItem.serial
                      + "&userid=" + MyApplication.mID + "&au=1";

                  boolean isScrapped = false;
                  String scrapID = "";
                  // Marks the article as scrapped when any stored scrap has the same serial. The
                  // first match supplies scrapID; unlike in the online list, book_num is not
                  // copied.
                  for (Article scrapArticle : mApp.mScrapArticleArray) {
                    if (scrapArticle.serial.equals(articleItem.serial)) {
                      isScrapped = true;
                      scrapID = scrapArticle.scrapID;
                      break;
                    }
                  }

                  articleItem.scrapped = isScrapped;
                  articleItem.scrapID = scrapID;

                  // Empty keyword strings are dropped before they reach makerWordList.
                  for (int j = 0; j < word_array.length(); j++) {
                    String str = word_array.getString(j);
                    if (!str.isEmpty())
                      articleItem.makerWordList.add(str);
                  }

                  // 기사 영역 좌표 가져오기
                  MyApplication.getServerAddr();
                  
                  // One coordinate request is sent per paper article. Its points and text arrive after the
                  // article is already in the list and after mIsPaperFinish is set, so the flag
                  // does not cover coordinates.
                  Map<String, Object> mmap = new HashMap<>();
                  mmap.put("serial", articleItem.serial);
                  mmap.put("content_coordinates", "false");

                  Retrofit r2 = SMAPI.getSMRetrofitInstance();
                  SMInterface sm2 = r2.create(SMInterface.class);
                  Call<ResponseBody> call3 = sm2.getArticleSpaceData(mmap);

                  // The callback writes into this same object, which is also the one added to the
                  // list below, so coordinates and contents show up in mPaperArticleList once the
                  // reply arrives.
                  final Article article = articleItem;
                  call3.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call3, retrofit2.Response<ResponseBody> response3) {
                      try {
                        // Any failure here is caught and printed, including an unsuccessful reply
                        // with no body, a missing key or a non-numeric x or y; points already
                        // added are kept.
                        String bodyStr3 = response3.body().string();

                        JSONArray marr = new JSONArray(bodyStr3);
                        // Each element adds its points to ptCoordinate in order, and contents is
                        // overwritten each time, so with several elements the last "sp_content"
                        // wins.
                        for(int i = 0; i < marr.length(); i ++ ) {
                          JSONObject mjo = marr.getJSONObject(i);
                          if (mjo == null) continue;

                          JSONArray coordArr = mjo.getJSONArray("coordinates");
                          List<Point> list = new ArrayList<>();
                          for(int j =0; j < coordArr.length(); j ++) {
                            JSONObject coordObj = coordArr.getJSONObject(j);
                            int x = Integer.parseInt(coordObj.getString("x"));
                            int y = Integer.parseInt(coordObj.getString("y"));
                            list.add(new Point(x,y));
                          }

                          article.ptCoordinate.addAll(list);
                          article.contents = mjo.getString("sp_content");
                        }

                      }catch (Exception e) {
                        e.printStackTrace();
                      }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call3, Throwable t) {
                      Log.d("ERROR", "통신 에러 : "+call3.toString());
                    }
                  });

                  mPaperArticleList.add(articleItem);
                }
              }
            }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    mIsPaperFinish = true;
  }

  /**
   * Rebuilds mOnlineArticleList from the stored online body and sets mIsOnlineFinish at the end.
   * The same length and "no_data" checks as for the paper list apply.
   */
  void makeOnlineArticleList() {
    mOnlineArticleList.clear();

    if( mSeaechedOnlineArticleDataString.length() > 4 && mSeaechedOnlineArticleDataString.indexOf("no_data") != 0) {
      try
      {
        JSONObject jsonObj = new JSONObject(mSeaechedOnlineArticleDataString);
        // A missing "processInfo" or "Keywords" throws before any article is read, so the list
        // stays empty.
        JSONObject proInfoObj = jsonObj.getJSONObject("processInfo");
        JSONArray keyword_array = proInfoObj.getJSONArray("Keywords");
        ArrayList<String> mWordList = new ArrayList<String>();
        for (int i = 0 ; i < keyword_array.length() ; i++) {
          String str = keyword_array.getString(i);
          if(!str.isEmpty())
            mWordList.add(str);
        }

        JSONArray articleJsonArray = jsonObj.getJSONArray("ArticleMap");
        if (articleJsonArray != null)
        {
          for (int i = 0; i < articleJsonArray.length(); i++) {

            JSONObject articleJsonObj = articleJsonArray.getJSONObject(i);
            if (articleJsonObj != null) {
              Article articleItem = new Article();

              // Every article in this reply shares one mWordList instance, so changing one
              // article's makerWordList changes them all.
              articleItem.makerWordList = mWordList;
              articleItem.isOnlineArticle = true;

              if (articleJsonObj.opt("articleSerial") != null) {
                articleItem.serial = articleJsonObj.get("articleSerial").toString();
              }

              // Title entities are decoded in the same order as for paper articles.
              articleItem.title = articleJsonObj.get("title").toString()
                      .replace("&#039;", "'").replace("&#39;", "'")
                      .replace("&#034;", "\"").replace("&#34;", "\"")
                      .replace("&middot;", "·").replace("&amp;", "&")
                      .replace("&#8220;", "\"").replace("&#8221;", "\"");

              if (articleJsonObj.opt("orgLink") != null)
                articleItem.online_url = articleJsonObj.get("orgLink").toString();
              if (articleJsonObj.opt("articleTime") != null)
                articleItem.online_datetime = articleJsonObj.get("articleTime").toString();
              if (articleJsonObj.opt("mdName") != null)
                articleItem.online_medianame = articleJsonObj.get("mdName").toString();
              if (articleJsonObj.opt("mdOid") != null)
                articleItem.online_mediacode = articleJsonObj.get("mdOid").toString();
              // refType is passed as the raw JSON value rather than converted with toString.
              if (articleJsonObj.opt("refType") != null)
                articleItem.setOnlineRefType(articleJsonObj.get("refType"));
              if (articleJsonObj.opt("refName") != null)
                articleItem.OnlineRefName = articleJsonObj.get("refName").toString();
              if (articleJsonObj.opt("refLink") != null)
                articleItem.OnlineRefLink = articleJsonObj.get("refLink").toString();

              boolean isScrapped = false;
              String scrapID = "";
              // Matches scraps by serial as the paper list does, but also copies book_num from the
              // stored scrap.
              for (Article scrapArticle : mApp.mScrapArticleArray) {
                if (scrapArticle.serial.equals(articleItem.serial)) {
                  articleItem.book_num = scrapArticle.book_num;
                  isScrapped = true;
                  scrapID = scrapArticle.scrapID;
                  break;
                }
              }

              articleItem.scrapped = isScrapped;
              articleItem.scrapID = scrapID;

              mOnlineArticleList.add(articleItem);
            }
          }
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    mIsOnlineFinish = true;
  }

  /**
   * Shows a short Toast through the application context; used for unsuccessful replies and empty
   * bodies.
   */
  private void showMsg(final String str) {
    Toast toast = Toast.makeText(mApp.getApplicationContext(),
        str, Toast.LENGTH_SHORT);
    toast.show();
  }

}
