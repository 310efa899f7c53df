/*
 * Binds scrap articles from mlistArticle to rows of the given layout. It picks each row's
 * background from the multi-select list and mSelectedIndex, and builds an info line from the
 * article's serial or online fields. The caller owns both lists and the index and calls
 * notifyDataSetChanged after changing them. getItem returns the article's serial, not the Article.
 */
package com.rennemex.sm3_mobile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Scrap list rows: title and date/media/page. The current article (mSelectedIndex) is pink and the
 * rows picked in multi-select (selected_List) are grey. Item clicks are handled by the activity.
 */
public class ScrapListViewAdapter extends BaseAdapter {
	Context mContext = null;
	public List<Article> mlistArticle = null;
	public List<Article> selected_List = null;
	/**
	 * Position of the current article in mlistArticle; -1 marks none.
	 */
	public int mSelectedIndex = -1;
	private final int resId;
	LayoutInflater inflator;

	public ScrapListViewAdapter(Context context, int resource, List<Article> list, List<Article> selected_list) {
		mContext = context;
		resId = resource;
		mlistArticle = list;
		selected_List = selected_list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflator.inflate(resId, null);
		}

		final Article ar = mlistArticle.get(position);

		// 배경 색상설정 : 멀티선택 > 현재 기사 > 기본
		if (selected_List.contains(ar)) {
			// A selected row stays grey even when it is also at mSelectedIndex.
			v.setBackgroundColor(Color.rgb(238, 238, 238));
		} else if (mSelectedIndex == position) {
			v.setBackgroundColor(Color.rgb(255, 226, 231));
		} else {
			v.setBackgroundColor(Color.WHITE);
		}

		TextView tvTitle = (TextView) v.findViewById(R.id.textViewTitle);
		TextView tvArticleInfo = (TextView) v.findViewById(R.id.textViewArticleInfo);
		tvTitle.setText(ar.title);
		tvTitle.setTextColor(Color.BLACK);

		// 내용과 버튼은 숨김 (스크랩 삭제, 공유는 기사 보기 화면에서)
		v.findViewById(R.id.textViewContents).setVisibility(View.GONE);
		v.findViewById(R.id.buttonScrap).setVisibility(View.GONE);
		v.findViewById(R.id.buttonShare).setVisibility(View.GONE);

		if (!ar.isOnlineArticle) {
			// Offline serials must be at least 15 characters. Characters 8 to 11 look up a name in
			// mCodeNameMap, and characters 12 to 14 form the page label. Example:
			// "aaaabbccddddxyz" with no name for "dddd" shows "aaaa-bb-cc XYZ면".
			String codeName = ((MyApplication) mContext.getApplicationContext()).mCodeNameMap.get(ar.serial.substring(8, 12));
			if (codeName == null)
				tvArticleInfo.setText(ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " + ar.serial.substring(12, 15).toUpperCase() + "면");
			else
				tvArticleInfo.setText(ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " + codeName + " " + ar.serial.substring(12, 15).toUpperCase() + "면");
		} else {
			// 온라인 기사 정보는 나중에 받아오므로 받기 전에는 매체명만 표시
			String datetime = ar.online_datetime;
			// Example: "12345678901234" shows "1234-56-78 90:12:34 [media]"; any shorter value
			// shows only the bracketed media name.
			if (datetime.length() >= 14)
				tvArticleInfo.setText(datetime.substring(0, 4) + "-" + datetime.substring(4, 6) + "-" + datetime.substring(6, 8) + " " + datetime.substring(8, 10) + ":" + datetime.substring(10, 12) + ":" + datetime.substring(12, 14) + " [" + ar.online_medianame + "]");
			else
				tvArticleInfo.setText("[" + ar.online_medianame + "]");
		}

		return v;
	}
}
