/*
 * Turns a list of Article objects into rows for AutoSearchNewsListActivity, casting its context to
 * that activity to read mApp settings and isMultiSelect and to call shareFile. Row backgrounds,
 * scrap click routing to the parent PlaceholderFragment, the share button and the subtitle follow
 * the same rules as AutoSearchArticleListViewAdapter. The difference lies in scrap button
 * visibility. Here online articles hide it only when the scrapbook is off, with no online media
 * list check.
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

public class AutoSearchListViewAdapter extends BaseAdapter {

	private Context mContext = null;
	public ArrayList<Article> mlistArticle = null;
	/**
	 * -1 means no row is marked as the single selection.
	 */
	public int mSelectedIndex = -1;
	/**
	 * The constructor swaps in the caller's list, so the caller and the adapter share one list.
	 */
	public List<Article> selected_List = new ArrayList<Article>();
	private AutoSearchNewsListActivity.PlaceholderFragment mParentFragment = null;


	private final int resId;
	LayoutInflater inflator;

	public AutoSearchListViewAdapter(Context context, int textViewResourceId, ArrayList<Article> listArticle, AutoSearchNewsListActivity.PlaceholderFragment parentFragment, List<Article> selected_arList) {
		mContext = context;
		mlistArticle = listArticle;
		resId = textViewResourceId;

		mParentFragment = parentFragment;

		inflator = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selected_List = selected_arList;
	}

	@Override
	public int getCount() {
		return mlistArticle.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives the serial string, not the Article.
		return mlistArticle.get(position).serial;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;

		// Recycled rows keep old state, so background, listeners and visibility are all set again
		// below.
		if(convertView == null){
			v = inflator.inflate(resId, null);
		}
		else {
			v = convertView;
		}

		if (mSelectedIndex == position){		//매칭될때 배경색 변경
			v.setBackgroundColor(Color.rgb(255, 226, 231));
		}
		else{
			v.setBackgroundColor(Color.WHITE);
		}
		// The gray multi-select color overrides the pink single selection; rows in neither stay
		// white.
		if(selected_List.contains(mlistArticle.get(position))){
			v.setBackgroundColor(Color.rgb(238,238,238));
		}
		else if (mSelectedIndex != position){
			v.setBackgroundColor(Color.WHITE);
		}



		Article article = mlistArticle.get(position);
		AQuery aq = new AQuery(v.getContext());

		TextView tvTitle = (TextView) v.findViewById(R.id.textViewTitle);
		TextView tvContents = (TextView) v.findViewById(R.id.textViewContents);
		TextView tvArticleInfo = (TextView) v.findViewById(R.id.textViewArticleInfo);

		tvTitle.setText(article.title);



		Button btScrap = (Button) v.findViewById(R.id.buttonScrap);

        // The tag carries the Article, so the click handler reads it from the clicked view.
        btScrap.setTag(mlistArticle.get(position));
        btScrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Article article = (Article)view.getTag();
				// Scrapped articles go to ScrapArticleSync, ScrapArticle5 or ScrapDel. Unscrapped
				// ones first send an analytics event, then go to ScrapFolderMenu, ScrapArticle5 or
				// ScrapAdd. In both cases the choice follows mScrapBookEnable, then
				// mScrapCloudEnable.
				if (article.scrapped) {

                    if (((AutoSearchNewsListActivity) mContext).mApp.mScrapBookEnable) {
						if(((AutoSearchNewsListActivity)mContext).mApp.mScrapCloudEnable) {
							mParentFragment.ScrapArticleSync(article);
						}else{
							mParentFragment.ScrapArticle5(article);
						}
					} else {
						mParentFragment.ScrapDel(article.serial, article.scrapID);
					}
				} else {
					((AutoSearchNewsListActivity)mContext).mApp.sendGoogleAnalyticsEventLog(article.serial, "scrap", "select_content");
                    if (((AutoSearchNewsListActivity) mContext).mApp.mScrapBookEnable) {
						if(((AutoSearchNewsListActivity)mContext).mApp.mScrapCloudEnable) {
							mParentFragment.ScrapFolderMenu(article);

						}else{
							mParentFragment.ScrapArticle5(article);
						}
					} else {
						mParentFragment.ScrapAdd(article.serial, article.title);
					}
				}
			}
		});

        // A red title and the clear icon mark a scrapped article.
        if (mlistArticle.get(position).scrapped == true) {
            tvTitle.setTextColor(Color.RED);
            btScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
        } else {
            tvTitle.setTextColor(Color.BLACK);
            btScrap.setBackgroundResource(R.drawable.ic_scrap_g);
        }




        // 스크랩북 가능 버튼
        if(!((AutoSearchNewsListActivity)this.mContext).mApp.mEnableScrap){
            btScrap.setVisibility(View.GONE);
        }

        // Together with the check above, scrap ends VISIBLE outside multi-select when enabled,
        // INVISIBLE in multi-select, and GONE when disabled outside multi-select.
        if(((AutoSearchNewsListActivity)this.mContext).isMultiSelect){
            btScrap.setVisibility(View.INVISIBLE);
        }

        if(!((AutoSearchNewsListActivity)this.mContext).isMultiSelect && ((AutoSearchNewsListActivity)this.mContext).mApp.mEnableScrap){
            btScrap.setVisibility(View.VISIBLE);
        }

		// During multi-select the share button is hidden but keeps its space.
		Button btnShare = (Button) v.findViewById(R.id.buttonShare);
		if(((AutoSearchNewsListActivity)this.mContext).isMultiSelect){
			btnShare.setVisibility(View.INVISIBLE);
		}

		if(!((AutoSearchNewsListActivity)this.mContext).isMultiSelect){
			btnShare.setVisibility(View.VISIBLE);
		}

		btnShare.setTag(mlistArticle.get(position));
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Article article = (Article)view.getTag();
				((AutoSearchNewsListActivity)mContext).shareFile(article);
			}
		});

		tvContents.setVisibility(View.GONE);

		// Runs after the other visibility checks, so for an online article with the scrapbook off,
		// GONE wins over all of them.
		if (article.isOnlineArticle) {
			if (!((AutoSearchNewsListActivity) mContext).mApp.mScrapBookEnable) {
				btScrap.setVisibility(View.GONE);
				tvContents.setVisibility(View.GONE);
			}
		}

		String subTitle = "";
		// The serial needs at least 15 characters: 0-7 become the dash-separated date, 8-11 the
		// mCodeNameMap key, and 12-14 the uppercased part before "면".
		if(!article.isOnlineArticle){
			String mediaName = ((AutoSearchNewsListActivity)mContext).mApp.mCodeNameMap.get(article.serial.substring(8, 12));
			if(mediaName==null){
				subTitle = article.serial.substring(0, 4) +"-"+ article.serial.substring(4, 6) +"-"+ article.serial.substring(6, 8) +" " + article.serial.substring(12, 15).toUpperCase() + "면";
			}else{
				subTitle = article.serial.substring(0, 4) +"-"+ article.serial.substring(4, 6) +"-"+ article.serial.substring(6, 8) +" "+ mediaName +" "+ article.serial.substring(12, 15).toUpperCase() +"면";
			}
		}
		else{
			// online_datetime needs at least 14 characters, printed as yyyy-MM-dd HH:mm:ss with
			// the media name in brackets.
			String mName = article.online_medianame;
			String yyyymmddhhmmss = article.online_datetime;
			subTitle = yyyymmddhhmmss.substring(0, 4) + "-" + yyyymmddhhmmss.substring(4, 6) + "-" + yyyymmddhhmmss.substring(6, 8)
				+ " " + yyyymmddhhmmss.substring(8, 10) + ":" + yyyymmddhhmmss.substring(10, 12) + ":" + yyyymmddhhmmss.substring(12, 14)
				+ " [" + mName + "]";
		}
		tvArticleInfo.setText(subTitle);

		return v;
	}

}
