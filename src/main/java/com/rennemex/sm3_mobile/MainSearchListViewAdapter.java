/*
 * Binds a list of Article records into search-result rows, filling each row's title, an info line,
 * and scrap and share buttons. The constructor stores the article list, the shared selection list
 * and the parent fragment. getView reads flags from the hosting MainSearchActivity and its mApp on
 * every bind, so the context passed in must be that activity or the casts throw. Scrap clicks go
 * to the fragment's scrap methods, chosen by the article's scrapped state and the app's scrap-book
 * and cloud flags, while share clicks go to the activity's shareFile. Rows are reused through
 * convertView, so background, colors and visibilities are reset on each bind.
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

public class MainSearchListViewAdapter extends BaseAdapter {

	private Context mContext = null;
	public List<Article> mlistArticle = null;

	/**
	 * -1 matches no position, so no row gets this highlight until an index is assigned.
	 */
	public int mSelectedIndex = -1;
	private MainSearchActivity.PlaceholderFragment mParentFragment = null;
	/**
	 * The constructor replaces this with the caller's list, so rows reflect selections the caller
	 * adds or removes; membership relies on List.contains, that is Article.equals.
	 */
	public List<Article> selected_List = new ArrayList<>();
	private final int resId;

	public MainSearchListViewAdapter(Context context, int textViewResourceId, List<Article> objects, MainSearchActivity.PlaceholderFragment parentFragment, List<Article> list) {

		this.mContext = context;
		this.mlistArticle = objects;
		this.resId = textViewResourceId;
		mParentFragment = parentFragment;

		// Fetched once and reused for every row that arrives without a recycled view.
		inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selected_List = list;
	}

	@Override
	public int getCount() {
		return mlistArticle.size();
	}

	/**
	 * Returns the article's serial string rather than the Article itself.
	 */
	@Override
	public String getItem(int position) {
		return mlistArticle.get(position).serial;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	LayoutInflater inflator;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View listItem = convertView;

		if (listItem == null) {
			listItem = inflator.inflate(resId, null);
		}

		if (mSelectedIndex == position) {
			listItem.setBackgroundColor(Color.rgb(0xff, 0xe2, 0xe7));
		} else {
			listItem.setBackgroundColor(0xffffffff);
		}

		// Rows whose article is in the shared selection list turn gray; all others are white.
		if (selected_List.contains(mlistArticle.get(position))) {
			listItem.setBackgroundColor(Color.rgb(0xee, 0xee, 0xee));
		} else {
			listItem.setBackgroundColor(0xffffffff);
		}

		Article aArticle = mlistArticle.get(position);

		AQuery aq = new AQuery(listItem.getContext());

		TextView textViewTitle = (TextView) listItem.findViewById(R.id.textViewTitle);
		TextView textViewContents = (TextView) listItem.findViewById(R.id.textViewContents);
		TextView textViewArticleInfo = (TextView) listItem.findViewById(R.id.textViewArticleInfo);

		textViewTitle.setText(aArticle.title);

		Button buttonScrap;
		Button buttonShare;

		buttonScrap = (Button) listItem.findViewById(R.id.buttonScrap);

		// Four outcomes: scrap disabled in single-select gives GONE, multi-select gives INVISIBLE
		// whatever the flag, and scrap enabled in single-select gives VISIBLE.
		if (!((MainSearchActivity) mContext).mApp.mEnableScrap)
			buttonScrap.setVisibility(View.GONE);

		if (((MainSearchActivity) mContext).isMultiSelect) {
			buttonScrap.setVisibility(View.INVISIBLE);
		}

		if (!((MainSearchActivity) mContext).isMultiSelect && ((MainSearchActivity) mContext).mApp.mEnableScrap) {
			buttonScrap.setVisibility(View.VISIBLE);
		}

		// The click handler reads the row's article back from this tag.
		buttonScrap.setTag(mlistArticle.get(position));
		buttonScrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Article scrapedArticle = (Article) v.getTag();

				// For an already scrapped article with the scrap book on, cloud mode syncs and
				// local mode calls ScrapArticle5. With the scrap book off, the scrap is deleted by
				// serial and scrapID.
				if (scrapedArticle.scrapped == true) {
					if (((MainSearchActivity) mContext).mApp.mScrapBookEnable == true) {
						if (((MainSearchActivity) mContext).mApp.mScrapCloudEnable) {
							mParentFragment.ScrapArticleSync(scrapedArticle);
						} else {
							mParentFragment.ScrapArticle5(scrapedArticle);
						}
					} else {
						mParentFragment.ScrapDel(scrapedArticle.serial, scrapedArticle.scrapID);
					}
				} else {
					((MainSearchActivity) mContext).mApp.sendGoogleAnalyticsEventLog(scrapedArticle.serial, "scrap", "select_content");
					// For an article not yet scrapped, after logging the event, cloud mode opens
					// the folder menu and local mode calls ScrapArticle5. Without the scrap book,
					// the article is added by serial and title.
					if (((MainSearchActivity) mContext).mApp.mScrapBookEnable == true) {
						if (((MainSearchActivity) mContext).mApp.mScrapCloudEnable) {
							mParentFragment.ScrapFolderMenu(scrapedArticle);
						} else {
							mParentFragment.ScrapArticle5(scrapedArticle);
						}
					} else {
						mParentFragment.ScrapAdd(scrapedArticle.serial, scrapedArticle.title);
					}
				}
			}
		});

		// Scrapped titles turn red and the button shows the clear icon; the other state restores
		// black and the plain icon.
		if (mlistArticle.get(position).scrapped == true) {
			textViewTitle.setTextColor(Color.RED);
			buttonScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
		} else {
			textViewTitle.setTextColor(Color.BLACK);
			buttonScrap.setBackgroundResource(R.drawable.ic_scrap_g);
		}

		buttonShare = (Button) listItem.findViewById(R.id.buttonShare);

		if (((MainSearchActivity) mContext).isMultiSelect) {
			buttonShare.setVisibility(View.INVISIBLE);
		}

		if (!((MainSearchActivity) mContext).isMultiSelect) {
			buttonShare.setVisibility(View.VISIBLE);
		}

		buttonShare.setTag(mlistArticle.get(position));
		buttonShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Article shareArticle = (Article) v.getTag();

				((MainSearchActivity) mContext).shareFile(shareArticle);

			}
		});

		textViewContents.setVisibility(View.GONE);

		String desc = "";

		// Offline serials must be at least 15 characters long, or substring throws. When the
		// edition code at 8-12 has no entry in mCodeNameMap, the edition name is left out and only
		// the date and the upper-cased page field appear.
		if (!aArticle.isOnlineArticle) {
			// serial layout: yyyyMMdd, edition code (8-12), page (12-15)
			String edi = ((MainSearchActivity) mContext).mApp.mCodeNameMap.get(aArticle.serial.substring(8, 12));
			if (edi == null) {
				desc = aArticle.serial.substring(0, 4) + "-" + aArticle.serial.substring(4, 6) + "-" + aArticle.serial.substring(6, 8) + " " + aArticle.serial.substring(12, 15).toUpperCase() + "면";
			} else {
				desc = aArticle.serial.substring(0, 4) + "-" + aArticle.serial.substring(4, 6) + "-" + aArticle.serial.substring(6, 8) + " " + edi + " " + aArticle.serial.substring(12, 15).toUpperCase() + "면";
			}
		} else {
			String mediaName = aArticle.online_medianame;
			String date = aArticle.online_datetime;

			// online_datetime must hold at least 14 characters laid out as yyyyMMddHHmmss, which
			// becomes "yyyy-MM-dd HH:mm:ss [media name]".
			desc = date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8) + " " + date.substring(8, 10) + ":" + date.substring(10, 12) + ":" + date.substring(12, 14) + " [" + mediaName + "]";
		}

		// For online articles this overrides the earlier visibility, including the multi-select
		// case. Without the scrap book the button is hidden; otherwise it shows only when scrap is
		// enabled and either the media code is in mCheckOnlineMediaList or mCheckOn is 0.
		if (aArticle.isOnlineArticle) {
			if (!((MainSearchActivity) mContext).mApp.mScrapBookEnable) {
				buttonScrap.setVisibility(View.GONE);
				textViewContents.setVisibility(View.GONE);
			} else {
				if ((((MainSearchActivity) mContext).mApp.mCheckOnlineMediaList.contains(aArticle.online_mediacode) || ((MainSearchActivity) mContext).mApp.mCheckOn == 0) && ((MainSearchActivity) mContext).mApp.mEnableScrap) {
					buttonScrap.setVisibility(View.VISIBLE);
				} else {
					buttonScrap.setVisibility(View.GONE);
				}
			}
		}

		textViewArticleInfo.setText(desc);
		return listItem;
	}

}
