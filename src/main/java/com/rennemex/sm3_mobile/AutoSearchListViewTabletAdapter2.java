package com.rennemex.sm3_mobile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

/**
 * Article rows of one auto-search keyword page (paper list, mode 0, or online list, mode 1) in
 * AutoSearchListTabletActivity2. mContext must be that activity.
 */
public class AutoSearchListViewTabletAdapter2 extends BaseAdapter {
	private Context mContext = null;
	private List<Article> mlistArticle = null;

	/**
	 * Passed unchanged to changeCurrentArticle when a row is clicked.
	 */
	int mMode = 0;

	public int mSelectedIndex = -1;

	LayoutInflater inflator;
	private final int resId;

	public AutoSearchListViewTabletAdapter2(Context context, int resId, List<Article> list, int mode) {
		mContext = context;
		mlistArticle = list;
		this.resId = resId;
		mMode = mode;
		inflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mlistArticle.size();
	}

	@Override
	public String getItem(int arg0) {
		return mlistArticle.get(arg0).serial;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		final View v;
		if (view == null) {
			v = inflator.inflate(resId, null);
		} else {
			v = view;
		}

		final AutoSearchListTabletActivity2 activity = (AutoSearchListTabletActivity2) mContext;

		// 배경 색상설정
		if (this.mSelectedIndex == pos) {
			v.setBackgroundColor(Color.rgb(255, 226, 231));
		} else {
			v.setBackgroundColor(Color.WHITE);
		}

		final Article ar = mlistArticle.get(pos);

		TextView tvTitle = (TextView) v.findViewById(R.id.textViewTitle);
		TextView tvContents = (TextView) v.findViewById(R.id.textViewContents);
		TextView tvArticleInfo = (TextView) v.findViewById(R.id.textViewArticleInfo);

		tvTitle.setText(ar.title);

		//스크랩 버튼
		final Button btnScrap = (Button) v.findViewById(R.id.buttonScrap);
		if (!activity.mApp.mEnableScrap)
			btnScrap.setVisibility(View.GONE);
		btnScrap.setTag(ar);
		btnScrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Article ar = (Article) view.getTag();
				if (activity.mApp.mScrapBookEnable)
					activity.ScrapArticle5(ar);
				else if (!ar.isOnlineArticle)
					activity.ScrapArticle(ar);
			}
		});
		if (ar.scrapped) {
			tvTitle.setTextColor(Color.RED);
			btnScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
		} else {
			tvTitle.setTextColor(Color.BLACK);
			btnScrap.setBackgroundResource(R.drawable.ic_scrap_g);
		}

		//Share Area
		final Button btnShare = (Button) v.findViewById(R.id.buttonShare);
		btnShare.setTag(ar);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.ShareArticle((Article) view.getTag());
			}
		});

		tvContents.setVisibility(View.GONE);

		//온라인 기사인 경우 버튼조절
		if (ar.isOnlineArticle) {
			if (!activity.mApp.mScrapBookEnable)
				btnScrap.setVisibility(View.GONE);
			else if (!activity.mApp.mCheckOnlineMediaList.contains(ar.online_mediacode) && !(activity.mApp.mCheckOn == 0))
				btnScrap.setVisibility(View.GONE);
			else
				btnScrap.setVisibility(View.VISIBLE);
		}

		if (!ar.isOnlineArticle) {
			final String serial = ar.serial;
			String codeName = activity.mApp.mCodeNameMap.get(serial.substring(8, 12));
			if (codeName == null)
				tvArticleInfo.setText(serial.substring(0, 4) + "-" + serial.substring(4, 6) + "-" + serial.substring(6, 8) + " " + serial.substring(12, 15).toUpperCase() + "면");
			else
				tvArticleInfo.setText(serial.substring(0, 4) + "-" + serial.substring(4, 6) + "-" + serial.substring(6, 8) + " " + codeName + " " + serial.substring(12, 15).toUpperCase() + "면");
		} else {
			final String mediaName = ar.online_medianame;
			final String datetime = ar.online_datetime;
			tvArticleInfo.setText(datetime.substring(0, 4) + "-" + datetime.substring(4, 6) + "-" + datetime.substring(6, 8) + " " + datetime.substring(8, 10) + ":" + datetime.substring(10, 12) + ":" + datetime.substring(12, 14) + " [" + mediaName + "]");
		}

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.changeCurrentArticle(mMode, mlistArticle.get(pos).serial);
			}
		});

		return v;
	}
}
