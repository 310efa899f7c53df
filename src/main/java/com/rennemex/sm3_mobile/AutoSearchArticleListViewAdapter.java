/*
 * Turns a list of Article objects into rows for AutoSearchListActivity. The context passed in must
 * be that activity, because getView casts it to read mApp settings and isMultiSelect and to call
 * shareFile. Each row gets a background from the single selected position and the shared
 * multi-select list, plus a scrap button whose visibility and click action depend on the
 * application's scrap flags. It also gets a share button and a subtitle built from the article's
 * serial or online timestamp. Scrap clicks are forwarded to the parent PlaceholderFragment's scrap
 * methods.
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

public class AutoSearchArticleListViewAdapter extends BaseAdapter {
	

	private Context mContext = null;
	public ArrayList<Article> mlistArticle = null;
	/**
	 * -1 means no row is marked as the single selection.
	 */
	public int mSelectedIndex = -1;
	/**
	 * The constructor replaces this with the caller's list, so the caller's changes to it show on
	 * the next redraw.
	 */
	public List<Article> selected_List = new ArrayList<Article>();
	private AutoSearchListActivity.PlaceholderFragment mParentFragment = null;


	private final int resId;
	LayoutInflater inflator;

	public AutoSearchArticleListViewAdapter(Context context, int textViewResourceId, ArrayList<Article> listArticle, AutoSearchListActivity.PlaceholderFragment parentFragment, List<Article> selected_arList) {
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
	public String getItem(int position) {
		// Returns the article's serial string, not the Article itself.
		return mlistArticle.get(position).serial;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;

		// A recycled row keeps its previous background, visibility and listeners, so every one of
		// them is set again below.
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
		// The multi-select list wins over the single selection. A row that is both selected and in
		// selected_List ends up gray (238,238,238), a row only at mSelectedIndex stays pink, and
		// any other row is white. The contains check relies on Article.equals.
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

        // 스크랩북 가능 버튼
        if(!((AutoSearchListActivity)this.mContext).mApp.mEnableScrap){
            btScrap.setVisibility(View.GONE);
        }

        if(((AutoSearchListActivity)this.mContext).isMultiSelect){
            btScrap.setVisibility(View.INVISIBLE);
        }

        if(!((AutoSearchListActivity)this.mContext).isMultiSelect && ((AutoSearchListActivity)this.mContext).mApp.mEnableScrap){
            btScrap.setVisibility(View.VISIBLE);
        }

		// The Article is kept in the tag, so the listener reads the row's article from the clicked
		// view instead of from a captured position.
		btScrap.setTag(mlistArticle.get(position));
		btScrap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Article article = (Article)view.getTag();
				// An already scrapped article goes to ScrapArticleSync with the cloud scrapbook,
				// to ScrapArticle5 with a non-cloud scrapbook, or to ScrapDel with its serial and
				// scrap ID when the scrapbook is off.
				if (article.scrapped) {

					if (((AutoSearchListActivity) mContext).mApp.mScrapBookEnable) {
						if(((AutoSearchListActivity)mContext).mApp.mScrapCloudEnable) {
							mParentFragment.ScrapArticleSync(article);
						}else{
							mParentFragment.ScrapArticle5(article);
						}
					} else {
						mParentFragment.ScrapDel(article.serial, article.scrapID);
					}
				} else {
					((AutoSearchListActivity)mContext).mApp.sendGoogleAnalyticsEventLog(article.serial, "scrap", "select_content");
					// Not yet scrapped, with the analytics event already sent: the cloud scrapbook
					// opens ScrapFolderMenu, a non-cloud one calls ScrapArticle5, and with the
					// scrapbook off ScrapAdd takes the serial and title.
					if (((AutoSearchListActivity) mContext).mApp.mScrapBookEnable) {
						if(((AutoSearchListActivity)mContext).mApp.mScrapCloudEnable) {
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



		// Scrapped articles show a red title and the clear-scrap icon; all others show black and
		// the plain icon.
		if (mlistArticle.get(position).scrapped == true) {
			tvTitle.setTextColor(Color.RED);
			btScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
		} else {
			tvTitle.setTextColor(Color.BLACK);
			btScrap.setBackgroundResource(R.drawable.ic_scrap_g);
		}

		Button btnShare = (Button) v.findViewById(R.id.buttonShare);
		if(((AutoSearchListActivity)this.mContext).isMultiSelect){
			btnShare.setVisibility(View.INVISIBLE);
		}

		if(!((AutoSearchListActivity)this.mContext).isMultiSelect){
			btnShare.setVisibility(View.VISIBLE);
		}
		btnShare.setTag(mlistArticle.get(position));
		// Sharing is delegated to the activity's shareFile with the tagged Article.
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Article article = (Article)view.getTag();
				((AutoSearchListActivity)mContext).shareFile(article);
			}
		});

		tvContents.setVisibility(View.GONE);

		// For online articles this runs after the multi-select checks, so its outcome replaces
		// theirs. Scrap is hidden when the scrapbook is off, or when mCheckOn is non-zero and the
		// article's online media code is not in mCheckOnlineMediaList; otherwise it is shown if
		// scrap is enabled.
		if (article.isOnlineArticle) {
			if (!((AutoSearchListActivity) mContext).mApp.mScrapBookEnable) {
				btScrap.setVisibility(View.GONE);
				tvContents.setVisibility(View.GONE);
			}
			else{
                if(!((AutoSearchListActivity)mContext).mApp.mCheckOnlineMediaList.contains(article.online_mediacode) && ((AutoSearchListActivity)mContext).mApp.mCheckOn!=0){
                    btScrap.setVisibility(View.GONE);
                }else if(((AutoSearchListActivity)mContext).mApp.mEnableScrap){
                    btScrap.setVisibility(View.VISIBLE);
                }
            }
		}

		String subTitle = "";
		// Print subtitles need a serial of at least 15 characters. Characters 0-3, 4-5 and 6-7
		// form the dash-joined date, 8-11 are looked up in mCodeNameMap, and 12-14 are uppercased
		// and followed by "면". The media name is left out when the lookup returns null.
		if(!article.isOnlineArticle){
			String mediaName = ((AutoSearchListActivity)mContext).mApp.mCodeNameMap.get(article.serial.substring(8, 12));
			if(mediaName==null){
				subTitle = article.serial.substring(0, 4) +"-"+ article.serial.substring(4, 6) +"-"+ article.serial.substring(6, 8) +" " + article.serial.substring(12, 15).toUpperCase() + "면";
			}else{
				subTitle = article.serial.substring(0, 4) +"-"+ article.serial.substring(4, 6) +"-"+ article.serial.substring(6, 8) +" "+ mediaName +" "+ article.serial.substring(12, 15).toUpperCase() +"면";
			}
		}
		else{
			// Online subtitles reformat the 14-character online_datetime as yyyy-MM-dd HH:mm:ss,
			// followed by the media name in brackets.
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
