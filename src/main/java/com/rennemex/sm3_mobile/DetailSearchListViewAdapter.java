/*
 * Renders one row per Article in the detail-search result list and wires each row's scrap and
 * share buttons to the owning DetailSearchActivity and its PlaceholderFragment. The row's
 * background, title colour, button visibility and info line are all recomputed on every getView
 * call from the adapter's lists plus the activity's mApp flags and its isMultiSelect flag.
 * selected_List is shared with the caller, and mSelectedIndex is set from outside. A caller that
 * changes either must trigger a redraw for rows to reflect it. Scrap clicks are routed to one of
 * five fragment methods, chosen by the article's scrapped flag and two app settings.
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

import java.util.ArrayList;
import java.util.List;

public class DetailSearchListViewAdapter extends BaseAdapter {
    private Context mContext = null;
    public List<Article> mlistArticle = null;
    /**
     * -1 means no row is highlighted; getView compares it with each row position, so it must be
     * reset or a redraw forced when the list changes.
     */
    public int mSelectedIndex = -1;
    private DetailSearchActivity.PlaceholderFragment mParentFragment = null;
    private final int resId;
    /**
     * The constructor replaces this empty list with the caller's list, so the two share one
     * instance and membership is tested with contains, i.e. Article.equals.
     */
    public List<Article> selected_List = new ArrayList<Article>();
    LayoutInflater inflator;
    /**
     * The context must be a DetailSearchActivity, because getView and both click listeners cast it
     * to read mApp, isMultiSelect and shareFile.
     */
    public DetailSearchListViewAdapter(Context context, int resource, List<Article> list, DetailSearchActivity.PlaceholderFragment parentFragment,  List<Article> selected_list) {
        mContext = context;
        mlistArticle = list;
        resId = resource;
        mParentFragment = parentFragment;
        inflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selected_List = selected_list;
    }

    @Override
    public int getCount() {
        return mlistArticle.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public String getItem(int position) {
        // Returns the article's serial string rather than the Article, so callers needing the
        // object must go through mlistArticle.
        return mlistArticle.get(position).serial;
    }

    public void changeList(List<Article> list)
    {
        // Only the reference is swapped; the list is not copied, and mSelectedIndex is left
        // untouched, so it may now point at a different article.
        mlistArticle = list;

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // first time
        if( v == null ) {
            // Recycled rows keep the background, text colour, visibility and listener of the
            // article they showed before, which is why every one of those is set again below on
            // both branches.
            v = inflator.inflate(resId, null);
        }

        // Background priority: a row in selected_List is grey even if it is also mSelectedIndex;
        // otherwise the selected row is pink and the rest white, e.g. position 3 selected and in
        // selected_List ends grey.
        if( mSelectedIndex == position)
        {
            v.setBackgroundColor(Color.rgb(255, 226, 231));
        }
        else
        {
            v.setBackgroundColor(Color.WHITE);
        }
        // 멀티선택
        if(selected_List.contains(mlistArticle.get(position))) {
            v.setBackgroundColor(Color.rgb(238, 238, 238));
        } else if( mSelectedIndex != position ) {
            v.setBackgroundColor(Color.WHITE);
        }
        final Article article = mlistArticle.get(position);
        new AQuery(v.getContext());

        final TextView titleTextView = (TextView)v.findViewById(R.id.textViewTitle);
        TextView contentsTextView = (TextView)v.findViewById(R.id.textViewContents);
        TextView infoTextView = (TextView)v.findViewById(R.id.textViewArticleInfo);

        titleTextView.setText(article.title);

        Button scrapButton = (Button)v.findViewById(R.id.buttonScrap);
        // Final visibility before the online-article block: multi-select gives INVISIBLE (keeping
        // layout space), scrap disabled without multi-select gives GONE, otherwise VISIBLE.
        if( !((DetailSearchActivity)mContext).mApp.mEnableScrap)
        {
            scrapButton.setVisibility(View.GONE);
        }
        if(((DetailSearchActivity)mContext).isMultiSelect) {
            scrapButton.setVisibility(View.INVISIBLE);
        }
        if(!((DetailSearchActivity)mContext).isMultiSelect && ((DetailSearchActivity)mContext).mApp.mEnableScrap) {
            scrapButton.setVisibility(View.VISIBLE);
        }
        // The listener reads the Article back from the tag, so the tag must be set on every bind
        // or a recycled row would act on its previous article.
        scrapButton.setTag(mlistArticle.get(position));
        scrapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Article item = (Article) v.getTag();

                // 스크랩 설정 되었으면...
                if( item.scrapped )
                {
                    if( ((DetailSearchActivity)mContext).mApp.mScrapBookEnable ) {
                        if( ((DetailSearchActivity)mContext).mApp.mScrapCloudEnable ) {
                            mParentFragment.ScrapArticleSync(item);
                        }else{
                            mParentFragment.ScrapArticle5(item);
                        }
                    } else {
                        // 스크랩 삭제
                        mParentFragment.ScrapDel(item.serial, item.scrapID);
                    }
                }
                // 스크랩 설정 되지 않았으면....
                else
                {
                    if( ((DetailSearchActivity)mContext).mApp.mScrapBookEnable ) {
                        if( ((DetailSearchActivity)mContext).mApp.mScrapCloudEnable ) {
                            mParentFragment.ScrapFolderMenu(item);
                        } else {
                            mParentFragment.ScrapArticle5(item);
                        }
                    } else {
                        // 스크랩 추가
                        mParentFragment.ScrapAdd(item.serial, item.title);
                    }
                }
            }
        });

        // A scrapped article shows a red title and the clear icon; both must be reset for
        // unscrapped rows because views are recycled.
        if( mlistArticle.get(position).scrapped )
        {
            // 글자 빨간색으로
            titleTextView.setTextColor(Color.RED);

            scrapButton.setBackgroundResource(R.drawable.ic_scrap_clear_g);
        }
        else
        {
            titleTextView.setTextColor(Color.BLACK);

            scrapButton.setBackgroundResource(R.drawable.ic_scrap_g);
        }

        // Share
        Button shareButton = (Button)v.findViewById(R.id.buttonShare);
        if(((DetailSearchActivity)mContext).isMultiSelect) {
            shareButton.setVisibility(View.INVISIBLE);
        }
        if(!((DetailSearchActivity)mContext).isMultiSelect) {
            shareButton.setVisibility(View.VISIBLE);
        }

        shareButton.setTag(mlistArticle.get(position));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Article item = (Article) v.getTag();
                ((DetailSearchActivity)mContext).shareFile(item);
            }
        });

        // 내용 글자 숨김
        contentsTextView.setVisibility( View.GONE );

        // Holds the info line built from the serial for printed articles or from the online
        // date-time and media name for online ones.
        String s1;

        // 지령(코드 여부)에 따른 타이틀 structure
        if( article.isOnlineArticle == false ) {
            // Serial layout assumed here: characters 0-3, 4-5 and 6-7 are joined with dashes, 8-11
            // are looked up in mCodeNameMap, and 12-14 are upper-cased and suffixed with 면; a
            // serial shorter than 15 characters throws.
            String codeString = ((DetailSearchActivity)mContext).mApp.mCodeNameMap.get(article.serial.substring(8, 12));

            if( codeString == null ) {
                // Without a code name the lookup part is dropped, e.g. "AAAABBCCDDDDeee" gives
                // "AAAA-BB-CC EEE면" instead of "AAAA-BB-CC <name> EEE면".
                s1 = article.serial.substring(0,4) + "-" + article.serial.substring(4, 6) + "-" + article.serial.substring(6,8) + " " + article.serial.substring(12, 15).toUpperCase() + "면";
            } else {
                s1 = article.serial.substring(0,4) + "-" + article.serial.substring(4, 6) + "-" + article.serial.substring(6,8) + " " + codeString + " " + article.serial.substring(12, 15).toUpperCase() + "면";
            }
        } else {
            String medianame = article.online_medianame;
            String datetime = article.online_datetime;
            // online_datetime needs at least 14 characters, split as 4-2-2 then 2:2:2, e.g.
            // "AAAABBCCddmmss" becomes "AAAA-BB-CC dd:mm:ss [media]".
            s1 = datetime.substring(0,4) + "-" + datetime.substring(4, 6) + "-" + datetime.substring(6,8) + " " + datetime.substring(8,10) + ":" + datetime.substring(10, 12) + ":" + datetime.substring(12,14) + " [" + medianame + "]";
        }
        infoTextView.setText(s1);

        /* 온라인 기사 처리 ************************************************************************************************/
        if( article.isOnlineArticle == true ) {     // 온라인 처리
            // These settings run after the earlier visibility steps, so for online articles they
            // decide the scrap button's final state, including in multi-select mode.
            if(((DetailSearchActivity)mContext).mApp.mScrapBookEnable == false){
                scrapButton.setVisibility(View.GONE);
                contentsTextView.setVisibility(View.GONE);
            } else {
                // The scrap button shows only if the media code is in mCheckOnlineMediaList, or if
                // mCheckOn is 0, and scrapping is enabled.
                if ((((DetailSearchActivity) mContext).mApp.mCheckOnlineMediaList.contains(article.online_mediacode) ||((DetailSearchActivity) mContext).mApp.mCheckOn == 0) && ((DetailSearchActivity) mContext).mApp.mEnableScrap) {
                    scrapButton.setVisibility(View.VISIBLE);
                } else {
                    scrapButton.setVisibility(View.GONE);
                }
            }
        }
        return v;
    }

}
