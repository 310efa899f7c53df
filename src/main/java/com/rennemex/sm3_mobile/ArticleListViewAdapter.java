/*
 * Adapts a list of Article objects to list rows for ArticleListActivity: each row shows the title,
 * the contents with HTML tags removed, an info line cut from fixed positions of the serial, and
 * scrap and share buttons. Button and row taps are forwarded to methods of the hosting activity,
 * so the Context passed in must be an ArticleListActivity. mSelectedIndex picks the one
 * highlighted row, and each article's scrapped flag sets the title colour and scrap icon.
 */
package com.rennemex.sm3_mobile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;

class ArticleListViewAdapter extends BaseAdapter {
   private Context mContext=null;
   private List<Article> mlistArticle = null;
   private final int resId;
   private String mCategory;
   private String mArticleListString;
   private String mMemberNum = null;
   private AQuery aq = null;
   /**
    * Public so the activity can move the highlight; the row at this position gets a pink
    * background.
    */
   public int mSelectedIndex = 0;

   LayoutInflater inflator;

   public ArticleListViewAdapter(Context context,int resource,List<Article> objects, String strCategory, String strArticleListString, String strMemberNum, AQuery aq){
      mContext=context;
      mlistArticle=objects;
      resId=resource;
      mCategory = strCategory;
      mArticleListString = strArticleListString;
      mMemberNum = strMemberNum;
      this.aq = aq;
      inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   @Override
   public int getCount() {
      return mlistArticle.size();
   }

   @Override
   public String getItem(int position) {
      // Returns the article's serial rather than the Article itself.
      return mlistArticle.get(position).serial;
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(final int pos, View convertView, ViewGroup parent) {
      View listItemView=convertView;
      if(null==convertView){

         listItemView =inflator.inflate(resId, null);
      }

      // Both branches are needed because a recycled convertView keeps the background of the row it
      // showed before.
      if(mSelectedIndex == pos)
      {
         listItemView.setBackgroundColor(Color.rgb(255, 226, 231));
      }
      else
      {
         listItemView.setBackgroundColor(Color.WHITE);
      }

      TextView textViewTitle=(TextView) listItemView.findViewById(R.id.textViewTitle);
         textViewTitle.setText(mlistArticle.get(pos).title);

      TextView textViewArticleInfo=(TextView) listItemView.findViewById(R.id.textViewArticleInfo);
      String strSerial = mlistArticle.get(pos).serial;
      // The serial holds year at 0-3, month at 4-5, day at 6-7, a code at 8-11 and a page sequence
      // at 12-14, so it must be at least 15 characters; "YYYYMMDDCCCCa01…" shows as "YYYY-MM-DD
      // A01면".
      String strDate = strSerial.substring(0, 4) + "-" + strSerial.substring(4, 6) + "-" + strSerial.substring(6, 8);
      String strSequence = strSerial.substring(12, 15);
      textViewArticleInfo.setText(strDate + " " + strSequence.toUpperCase() + "면");

      Button btnScrap = (Button) listItemView.findViewById(R.id.buttonScrap);
      // The listener reads the article from the tag instead of the captured position.
      btnScrap.setTag(mlistArticle.get(pos));// 버튼마다 해당 기사를 Tag로 저장
      // Hidden when there is no member number or scrapping is disabled in the application.
      if (mMemberNum.isEmpty() || !((ArticleListActivity)mContext).mApp.mEnableScrap) {
         btnScrap.setVisibility(View.GONE);
      }
      btnScrap.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Article article = (Article) v.getTag();
            // With the scrapbook enabled both states go to ScrapArticle5; otherwise a scrapped
            // article is removed by serial and scrapID and an unscrapped one added by serial and
            // title.
            if(article.scrapped)
            {
               if (((ArticleListActivity)mContext).mApp.mScrapBookEnable)
               {
                  ((ArticleListActivity)mContext).ScrapArticle5(article);
               }
               else
               {
                  ((ArticleListActivity)mContext).ScrapDel(article.serial, article.scrapID);
               }
            }
            else
            {
               ((ArticleListActivity)mContext).mApp.sendGoogleAnalyticsEventLog(article.serial, "scrap","select_content");
               if (((ArticleListActivity)mContext).mApp.mScrapBookEnable)
                 {
                     ((ArticleListActivity)mContext).ScrapArticle5(article);
                 }
               else
               {
                  ((ArticleListActivity)mContext).ScrapAdd(article.serial, article.title);
               }
            }
         }});

      // Scrapped articles show a red title and the clear-scrap icon.
      if(true == mlistArticle.get(pos).scrapped)
      {
         textViewTitle.setTextColor(Color.RED);
         btnScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
      }
      else
      {
         textViewTitle.setTextColor(Color.BLACK);
         btnScrap.setBackgroundResource(R.drawable.ic_scrap_g);
      }

      Button btnShare = (Button)listItemView.findViewById((R.id.buttonShare));
      btnShare.setTag(mlistArticle.get(pos));
     btnShare.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v){
            Article article = (Article) v.getTag();
             ((ArticleListActivity)mContext).shareFile(article);
         }
      });

      TextView textViewContents=(TextView) listItemView.findViewById(R.id.textViewContents);
      String strContent = mlistArticle.get(pos).contents;


      textViewContents.setText(((ArticleListActivity)mContext).mApp.removeHtmlTag(strContent));
      // The code at 8-11 is looked up in mCodeNameMap; when found, the info line set above is
      // replaced by one with the name between date and page, otherwise the same text is set again.
      String strPaperName = mlistArticle.get(pos).serial.substring(8, 12);
      String strCheckPaperName = ((ArticleListActivity)mContext).mApp.mCodeNameMap.get(strPaperName);
      if(null != strCheckPaperName)
      {
         strSerial = mlistArticle.get(pos).serial;
         strDate = strSerial.substring(0, 4) + "-" + strSerial.substring(4, 6) + "-" + strSerial.substring(6, 8);
         strSequence = strSerial.substring(12, 15);
         strDate += (" " + strCheckPaperName);
         strSequence = strSequence.toUpperCase();
         strDate += (" " +  strSequence + "면");
         textViewArticleInfo.setText(strDate);
      } else {
         strDate = mlistArticle.get(pos).serial.substring(0, 4) + "-" + mlistArticle.get(pos).serial.substring(4, 6)
            + "-" + mlistArticle.get(pos).serial.substring(6, 8)+" "+ mlistArticle.get(pos).serial.substring(12,15).toUpperCase()+ "면";

         textViewArticleInfo.setText(strDate);
      }


      // A row tap passes the serial of the article at this position to changeCurrentArticle.
      listItemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ((ArticleListActivity)mContext).changeCurrentArticle(mlistArticle.get(pos).serial);
         }
      });
      return listItemView;
   }



}
