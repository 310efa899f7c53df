/*
 * Adapts a list of Article objects to rows for ArticleListSwipeActivity, with title, plain-text
 * contents, an info line cut from the serial, and scrap and share buttons. Scrap taps go to the
 * parent PlaceholderFragment when the scrapbook is enabled, choosing sync or folder-menu flows
 * when cloud scrapping is also enabled, and to the activity otherwise. When an article has no
 * contents yet, the row starts an asynchronous getArticleSpaceData request, fills the article from
 * the reply, and updates the row views only if the row still shows that article. The Context must
 * be an ArticleListSwipeActivity.
 */
package com.rennemex.sm3_mobile;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleSwipeListViewAdapter extends BaseAdapter {
   private Context mContext=null;
   private List<Article> mlistArticle = null;
   private final int resId;
   /**
    * -1 means no row is highlighted until the owner sets a position.
    */
   public int mSelectedIndex = -1;
   private ArticleListSwipeActivity.PlaceholderFragment mParentFragment = null;
   LayoutInflater inflator;

   public ArticleSwipeListViewAdapter(Context context,int resource,List<Article> objects, ArticleListSwipeActivity.PlaceholderFragment objParentFragment){
      mContext=context;
      mlistArticle=objects;
      resId=resource;
      mParentFragment = objParentFragment;

      inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   @Override
   public int getCount() {
      return mlistArticle.size();
   }

   @Override
   public String getItem(int position) {
      return mlistArticle.get(position).serial;
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(final int pos, View convertView, ViewGroup parent) {
      View listItemView=convertView;
      if(null == convertView){
         listItemView =inflator.inflate(resId, null);
      }

      // Both branches reset the background that a recycled view may carry.
      if(mSelectedIndex == pos)
      {
         listItemView.setBackgroundColor(Color.rgb(255, 226, 231));
      }
      else
      {
         listItemView.setBackgroundColor(Color.WHITE);
      }

      final Article article = mlistArticle.get(pos);
      new AQuery(listItemView.getContext());

      final TextView tvTitle = (TextView)listItemView.findViewById(R.id.textViewTitle);
      final TextView tvContents = (TextView)listItemView.findViewById(R.id.textViewContents);
      final TextView tvArticleInfo = (TextView)listItemView.findViewById(R.id.textViewArticleInfo);

      tvTitle.setText(article.title);
      // The tag marks which article this row currently shows; the network callback compares
      // against it because list rows are recycled while a request is pending.
      tvTitle.setTag(article);

      Button btnScrap = (Button)listItemView.findViewById(R.id.buttonScrap);
      // Scrap button is hidden when the application disables scrapping.
      if (!(((ArticleListSwipeActivity)mContext).mApp.mEnableScrap)){
         btnScrap.setVisibility(View.GONE);
      }
      btnScrap.setTag(mlistArticle.get(pos));
      btnScrap.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Article article = (Article) v.getTag();
            // Scrapped: scrapbook with cloud goes to ScrapArticleSync, scrapbook without cloud to
            // ScrapArticle5, and no scrapbook to ScrapDel with serial and scrapID.
            if(article.scrapped)
            {
               if (((ArticleListSwipeActivity)mContext).mApp.mScrapBookEnable) {
                  if ( ((ArticleListSwipeActivity)mContext).mApp.mScrapCloudEnable ) {
                     mParentFragment.ScrapArticleSync(article);
                  } else {
                     mParentFragment.ScrapArticle5(article);
                  }
               }
               else
               {
                  ((ArticleListSwipeActivity)mContext).ScrapDel(article.serial, article.scrapID);
               }
            }
            else
            {
               ((ArticleListSwipeActivity)mContext).mApp.sendGoogleAnalyticsEventLog(article.serial, "scrap","select_content");
               // Unscrapped: scrapbook with cloud opens ScrapFolderMenu, scrapbook without cloud
               // goes to ScrapArticle5, and no scrapbook to ScrapAdd with serial and title.
               if (((ArticleListSwipeActivity)mContext).mApp.mScrapBookEnable)
               {
                  if(((ArticleListSwipeActivity)mContext).mApp.mScrapCloudEnable)
                  {
                     mParentFragment.ScrapFolderMenu(article);
                  }
                  else
                  {
                     mParentFragment.ScrapArticle5(article);
                  }
               }
               else
               {
                  ((ArticleListSwipeActivity)mContext).ScrapAdd(article.serial, article.title);
               }
            }
         }});

      // Scrapped articles show a red title and the clear-scrap icon.
      if(true == mlistArticle.get(pos).scrapped)
      {
         tvTitle.setTextColor(Color.RED);
         btnScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
      }
      else
      {
         tvTitle.setTextColor(Color.BLACK);
         btnScrap.setBackgroundResource(R.drawable.ic_scrap_g);
      }



      Button btnShare = (Button)listItemView.findViewById((R.id.buttonShare));
      btnShare.setTag(mlistArticle.get(pos));
      btnShare.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v){
            Article article = (Article) v.getTag();
            ((ArticleListSwipeActivity)mContext).shareFile(article);
         }
      });
      // Once the reply fills article.contents, a later getView for this article takes the else
      // branch and makes no request.
      if (article.contents.isEmpty()) {
         // 본문이 없으면 서버에서 기사 정보를 받아 채운다.
         MyApplication myApp = ((ArticleListSwipeActivity)mContext).mApp;
         MyApplication.getServerAddr();

         retrofit2.Retrofit  retrofit = SMAPI.getSMRetrofitInstance();
         SMInterface apiService = retrofit.create(SMInterface.class);

         // Request asks for the article by serial and sets content_coordinates to "false".
         Map<String, Object> param = new HashMap<>();

         param.put("serial", article.serial);
         param.put("content_coordinates","false");

         Call<ResponseBody> api = apiService.getArticleSpaceData(param);

         api.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
               try {
                  // Any failure reading or parsing the reply, including an absent body, is caught
                  // below and only printed.
                  String data = response.body().string();
                  JSONArray array = new JSONArray(data);

                  // Each object overwrites the same article fields, so with several objects the
                  // last one's values remain.
                  for(int i = 0; i < array.length(); i++) {
                     JSONObject jsonObject = array.getJSONObject(i);

                     if(null != jsonObject) {
                        article.contents = jsonObject.getString("sp_content");
                        article.pageCode = jsonObject.getString("pageSerial");
                        article.title = jsonObject.getString("title");
                        // Image download address built from the serial and the activity's mID,
                        // stored for later image loading.
                        String requestImgUrl = "https://search.solr.api.paperview.example/nsearch/paperDown?filepath=" + article.serial + "&userid=" + ((ArticleListSwipeActivity) mContext).mID + "&au=1";
                        article.imgServerPath = requestImgUrl;

                        // The article is still updated when the row has moved on; only the views
                        // are left alone.
                        if (tvTitle.getTag() != article) {
                           continue;
                        }

                        // Retrofit delivers callbacks on the Android main thread, so the views
                        // captured at request time are set directly while the row still shows
                        // this article.
                        tvTitle.setText(article.title);

                        String strContent = article.contents;
                        String displayStrContent = ((ArticleListSwipeActivity)mContext).mApp.removeHtmlTag(strContent);
                        tvContents.setText(displayStrContent);

                        // Info line uses the same serial layout and code-name lookup as the else
                        // branch.
                        String strCode = article.serial.substring(8, 12);
                        String strCodeName = ((ArticleListSwipeActivity) mContext).mApp.mCodeNameMap.get(strCode);
                        String displayStrDate = "";

                        if(null == strCodeName) {
                           displayStrDate = article.serial.substring(0, 4) + "-" + article.serial.substring(4, 6) + "-"
                              + article.serial.substring(6, 8) + " " + article.serial.substring(12, 15).toUpperCase() + "면";
                        } else {
                           displayStrDate = article.serial.substring(0, 4) + "-" + article.serial.substring(4, 6) + "-"
                              + article.serial.substring(6, 8) + " " + strCodeName + " " + article.serial.substring(12, 15).toUpperCase() + "면";
                        }

                        tvArticleInfo.setText(displayStrDate);
                     }
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
               // Failure only logs; contents stay empty, so the next getView for this article
               // sends the request again.
               Log.d("ERROR", "통신 에러 : " + call.toString());
            }

         });

      }else {

         // Contents already present: fill the contents and info line straight from the article.
         String strContent = article.contents;
         String displayStrContent = ((ArticleListSwipeActivity) mContext).mApp.removeHtmlTag(strContent);
         tvContents.setText(displayStrContent);

         String strCode = article.serial.substring(8, 12);
         String strCodeName = ((ArticleListSwipeActivity) mContext).mApp.mCodeNameMap.get(strCode);
         String displayStrDate = "";

         if (null == strCodeName) {
            displayStrDate = article.serial.substring(0, 4) + "-" + article.serial.substring(4, 6) + "-"
               + article.serial.substring(6, 8) + " " + article.serial.substring(12, 15).toUpperCase() + "면";
         } else {
            displayStrDate = article.serial.substring(0, 4) + "-" + article.serial.substring(4, 6) + "-"
               + article.serial.substring(6, 8) + " " + strCodeName + " " + article.serial.substring(12, 15).toUpperCase() + "면";
         }

         tvArticleInfo.setText(displayStrDate);

      }


      // A row tap calls changeCurrentArticle with this position's serial and true.
      listItemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ((ArticleListSwipeActivity)mContext).changeCurrentArticle(mlistArticle.get(pos).serial, true);
         }
      });
      return listItemView;
   }



}
