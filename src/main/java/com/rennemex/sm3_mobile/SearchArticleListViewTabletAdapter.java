/*
 * Tablet list adapter that shows each Article's title and an info line, with scrap and share
 * buttons that hand the Article to the SearchListTabletActivity used as context. It handles two
 * kinds of article. Regular ones are labelled by date, an optional code name and a page, all taken
 * from the serial. Online ones are labelled by their own timestamp and media name. Tapping a row
 * passes its serial to changeCurrentArticle, and changelist swaps in a new list and redraws.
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

public class SearchArticleListViewTabletAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<Article> mlistArticle = null;

	/**
	 * Passed unchanged to changeCurrentArticle on row clicks; nothing in this class changes it
	 * from 0.
	 */
	int mMode = 0 ;

	public int mSelectedIndex = -1;

	LayoutInflater inflator;
	private final int resId;

	public SearchArticleListViewTabletAdapter(Context context, int resId, List<Article> list) {
		mContext = context;
		mlistArticle = list;
		this.resId = resId;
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
	
	/**
	 * Replaces the list reference rather than copying into it, and notifyDataSetChanged makes the
	 * list view rebind every visible row from the new list.
	 */
	public void changelist(List<Article> list){
		this.mlistArticle=list; 
		
		// 화면 갱신
		notifyDataSetChanged();
	}

	

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		final View v;
		if (view == null) {
			v = inflator.inflate(resId, null);
		} else {
			v = view;
		}
		
		// 배경 색상설정
		if(this.mSelectedIndex==pos){
			v.setBackgroundColor(Color.rgb(255, 226, 231));
		}else{
			v.setBackgroundColor(Color.WHITE);	
		}
		
		final Article ar = mlistArticle.get(pos);

		
		AQuery aq = new AQuery(v.getContext());
		TextView tvTitle = (TextView) v.findViewById(R.id.textViewTitle);
		TextView tvContents = (TextView) v.findViewById(R.id.textViewContents);
		TextView tvArticleInfo = (TextView) v.findViewById(R.id.textViewArticleInfo);

		tvTitle.setText(ar.title);
		
		//스크랩 버튼
		final Button btnScrap = (Button) v.findViewById(R.id.buttonScrap);
		if(!((SearchListTabletActivity)mContext).mApp.mEnableScrap)
			btnScrap.setVisibility(View.GONE);
		else
			btnScrap.setVisibility(View.VISIBLE);
		btnScrap.setTag(mlistArticle.get(pos));
	
		btnScrap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Article ar = (Article) view.getTag();
				// Clicks on online articles do nothing; other articles go to ScrapArticle5 when
				// scrapbook mode is on, and to ScrapArticle otherwise.
				if(!ar.isOnlineArticle)//온라인 기사가 아닐때만 스크랩 동작.......
				{
					if(((SearchListTabletActivity)mContext).mApp.mScrapBookEnable)
						((SearchListTabletActivity)mContext).ScrapArticle5(ar);
					else
						((SearchListTabletActivity)mContext).ScrapArticle(ar);
				}
			}
		});
		if(mlistArticle.get(pos).scrapped){
			tvTitle.setTextColor(Color.RED);
			btnScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
		}
		else{
			tvTitle.setTextColor(Color.BLACK);
			btnScrap.setBackgroundResource(R.drawable.ic_scrap_g);
		}
		
		//Share Area
		final Button btnShare = (Button) v.findViewById(R.id.buttonShare);
		btnShare.setTag(mlistArticle.get(pos));
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Article ar = (Article) view.getTag();
				((SearchListTabletActivity)mContext).ShareArticle(ar);
			}
		});
		
		// Body text is never shown in these rows.
		tvContents.setVisibility(View.GONE);
		
		//통합검색결과인 경우 버튼조절.....
		if(ar.isOnlineArticle)
		{
			if(!((SearchListTabletActivity)mContext).mApp.mScrapBookEnable)//SM5스크랩 기능 사용 여부....
				btnScrap.setVisibility(View.GONE);
			
			// For online articles this if/else sets the button's final visibility: it is hidden
			// only when mCheckOn is non-zero and the media code is absent from
			// mCheckOnlineMediaList, so with mCheckOn 0 the button always shows.
			if(!((SearchListTabletActivity)mContext).mApp.mCheckOnlineMediaList.contains(ar.online_mediacode) && !(((SearchListTabletActivity)mContext).mApp.mCheckOn == 0))
				btnScrap.setVisibility(View.GONE);
			else
				btnScrap.setVisibility(View.VISIBLE);
		}
		
		if(!ar.isOnlineArticle)
		{
			final String serial = ar.serial;
			// Characters 8-11 of the serial are looked up in mCodeNameMap; when a name is found it
			// sits between the date and the page, e.g. AAAABBCCKKKKdef gives AAAA-BB-CC name DEF면.
			String codeName = ((SearchListTabletActivity)mContext).mApp.mCodeNameMap.get(serial.substring(8, 12));
			if(codeName == null)
				tvArticleInfo.setText(serial.substring(0,4)+"-"+serial.substring(4,6)+"-"+serial.substring(6,8)+" "+serial.substring(12, 15).toUpperCase()+"면");
			else
				tvArticleInfo.setText(serial.substring(0,4)+"-"+serial.substring(4,6)+"-"+serial.substring(6,8)+" "+codeName+" "+serial.substring(12, 15).toUpperCase()+"면");
		}
		else
		{
			final String mediaName = ar.online_medianame;
			final String datetime = ar.online_datetime;
			// online_datetime needs at least 14 characters: groups 0-3, 4-5 and 6-7 are joined by
			// hyphens, groups 8-9, 10-11 and 12-13 by colons, and the media name follows in
			// brackets.
			tvArticleInfo.setText(datetime.substring(0,4)+"-"+datetime.substring(4,6)+"-"+datetime.substring(6,8)+" "+datetime.substring(8,10)+":"+datetime.substring(10,12)+":"+datetime.substring(12,14)+" ["+mediaName+"]");
		}
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((SearchListTabletActivity)mContext).changeCurrentArticle(mMode, mlistArticle.get(pos).serial);
			}
		});
		
		return v;
	}

	
	
	
}
