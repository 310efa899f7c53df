/*
 * Binds each Article of a search result list to a row with its title, its body text with tags
 * removed, and a date-and-page label built from its serial, plus scrap and share buttons. The
 * context must be a SearchListActivity: each row reads that activity's multi-select flag, member
 * number and application settings, and each button click goes to one of its scrap or share
 * methods. When a row's body text is empty, the row fetches the article from the server
 * asynchronously. The reply fills in the Article, and also the on-screen text if the row still
 * shows that Article.
 */
package com.rennemex.sm3_mobile;

import android.content.Context;
import android.graphics.Color;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchArticleListViewAdapter extends BaseAdapter {
	private Context mContext = null;
	public List<Article> mlistArticle = null;
	/**
	 * The constructor replaces this empty list with list2, so the caller and the adapter share one
	 * selection list; membership is tested with contains, which relies on Article.equals.
	 */
	public List<Article> selected_List=new ArrayList<Article>();
	/**
	 * Position of the single highlighted row; -1 means no row is highlighted.
	 */
	public int mSelectedIndex = -1;
	private final int resId;
	private String mKeyword;
	private String mMediaName;
	private String mDate;
	
	LayoutInflater inflator;

	public SearchArticleListViewAdapter(Context context, int resId, List<Article> list, String mediaName, String date, String keyword, List<Article> list2) {

		this.mContext = context;
		this.mlistArticle = list;
		this.resId = resId;
		this.mMediaName = mediaName;
		this.mDate = date;
		this.mKeyword = keyword;
		inflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.selected_List = list2;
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
		
		
		// 배경 색상설정
		if(this.mSelectedIndex==pos){
			v.setBackgroundColor(Color.rgb(255, 226, 231));
		}else{
			v.setBackgroundColor(Color.WHITE);	
		}
		
		// A multi-selected row turns gray even when it is also mSelectedIndex; e.g. pos 3 in
		// selected_List with mSelectedIndex 3 ends gray, while pos 4 in neither ends white.
		if(this.selected_List.contains(mlistArticle.get(pos))){//다중선택
			v.setBackgroundColor(Color.rgb(238, 238, 238));
		}else if(this.mSelectedIndex!=pos){
			v.setBackgroundColor(Color.WHITE);	
		}
		
		final Article ar = mlistArticle.get(pos);

		
		AQuery aq = new AQuery(v.getContext());
		TextView tvTitle = (TextView) v.findViewById(R.id.textViewTitle);
		tvTitle.setText(ar.title);
		TextView tvArticleInfo = (TextView) v.findViewById(R.id.textViewArticleInfo);
		
		final String serial = mlistArticle.get(pos).serial;
		// The serial needs at least 15 characters: characters 0-3, 4-5 and 6-7 are joined with
		// hyphens, then 12-14 are upper-cased and followed by 면, e.g. AAAABBCCxxxxdef gives
		// AAAA-BB-CC DEF면.
		tvArticleInfo.setText(serial.substring(0,4)+"-"+serial.substring(4,6)+"-"+serial.substring(6,8)+" "+serial.substring(12, 15).toUpperCase()+"면");
		
		//스크랩 버튼
		final Button btnScrap = (Button) v.findViewById(R.id.buttonScrap);
		// Multi-select makes the button INVISIBLE, which keeps its space; the two checks below run
		// afterwards and set GONE when scrapping is disabled or the member number is empty,
		// overriding this.
		if(((SearchListActivity)mContext).isMultiSelect)
			btnScrap.setVisibility(View.INVISIBLE);
		else if(!((SearchListActivity)mContext).isMultiSelect)
			btnScrap.setVisibility(View.VISIBLE);
		if(!((SearchListActivity)mContext).mApp.mEnableScrap)
			btnScrap.setVisibility(View.GONE);
		// The tag carries the Article bound now, because a recycled row view gets a new tag and
		// listener on each bind; the click handler and the async reply below both read it back.
		btnScrap.setTag(mlistArticle.get(pos));
		if(((SearchListActivity)mContext).mMemberNum.isEmpty())
			btnScrap.setVisibility(View.GONE);

		
		btnScrap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Article ar = (Article) view.getTag();
				// Removing and adding each take one of three paths chosen by mScrapBookEnable and
				// mScrapCloudEnable: scrapbook with cloud, scrapbook only, or neither, which uses
				// ScrapDel or ScrapAdd.
				if(ar.scrapped){//스크랩해제
				
					if(((SearchListActivity)mContext).mApp.mScrapBookEnable)
					{
						if(((SearchListActivity)mContext).mApp.mScrapCloudEnable)
							((SearchListActivity)mContext).ScrapArticleSync(ar);
						else
							((SearchListActivity)mContext).ScrapArticle5(ar);
					}
					else
						((SearchListActivity)mContext).ScrapDel(ar.serial, ar.scrapID);
				}
				else{//스크랩등록
					
					((SearchListActivity)mContext).mApp.sendGoogleAnalyticsEventLog(ar.serial, "scrap", "select_content");
					if(((SearchListActivity)mContext).mApp.mScrapBookEnable)
					{
						if(((SearchListActivity)mContext).mApp.mScrapCloudEnable)
							((SearchListActivity)mContext).ScrapFolderMenu(ar);
						else
							((SearchListActivity)mContext).ScrapArticle5(ar);
					}
					else
						((SearchListActivity)mContext).ScrapAdd(ar.serial, ar.title);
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
		if(((SearchListActivity)mContext).isMultiSelect)
			btnShare.setVisibility(View.INVISIBLE);
		else if(!((SearchListActivity)mContext).isMultiSelect)
			btnShare.setVisibility(View.VISIBLE);
		
		btnShare.setTag(mlistArticle.get(pos));
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Article ar = (Article) view.getTag();
				((SearchListActivity)mContext).shareFile(ar);
			}
		});
		
		
		TextView tvContents = (TextView) v.findViewById(R.id.textViewContents);
		String contentText = ar.contents;
		// contents must be non-null; an empty string means the body has not been loaded yet, and
		// it triggers a request keyed by the serial.
		if(contentText.isEmpty())
		{
			// 본문이 비어 있으면 서버에서 기사 내용을 받아와 채운다
			Map<String,Object> params = new HashMap<>();
			params.put("serial", ar.serial);
			params.put("content_coordinates", "false");
			params.put("smid", ((SearchListActivity)mContext).mApp.mID);
			final String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			SMAPI.getSMRetrofitInstance().create(SMInterface.class)
					.getArticleSpaceData(params).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					if (response.isSuccessful() == true) {
						try {
							String json = response.body().string();
							JSONArray json_a = new JSONArray(json);
							// Each object in the array overwrites the same Article, so the last
							// entry wins; a missing key throws and is caught below, and any fields
							// set before it stay set.
							for(int i = 0; i < json_a.length(); i++) {
								JSONObject api_obj = json_a.getJSONObject(i);
								if (api_obj != null) {
									ar.contents = api_obj.getString("sp_content");
									ar.pageCode = api_obj.getString("pageSerial");
									ar.title = api_obj.getString("title");
									String ImgServerPath = "https://search.example/nsearch/paperDown?filepath=" + ar.serial + "&userid=" + ((SearchListActivity)mContext).mID + "&au=1";
									ar.imgServerPath = ImgServerPath;
									// Identity check against the button's current tag: the texts
									// change only while this view still shows this Article;
									// otherwise the data waits in the Article for its next bind.
									if (btnScrap.getTag() == ar) {
										tvTitle.setText(ar.title);
										String tmp = ar.contents;
										String parse = ((SearchListActivity)mContext).mApp.removeHtmlTag(tmp);
										tvContents.setText(parse);

										String ArticleInfo = ar.serial.substring(0, 4)+"-"+ar.serial.substring(4, 6)+"-"+ar.serial.substring(6, 8)+" "+ar.serial.substring(12, 15).toUpperCase()+"면";
										tvArticleInfo.setText(ArticleInfo);
									}
								}
							}
						} catch (Exception e) { e.printStackTrace(); }
					}
				}

				// A failed call changes nothing, so contents stays empty and the next bind of this
				// row sends the request again.
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {

				}
			});
		}
		else
		{
			String parse = ((SearchListActivity)mContext).mApp.removeHtmlTag(contentText);
			tvContents.setText(parse);
			tvArticleInfo.setText(mlistArticle.get(pos).serial.substring(0,4)+"-"+mlistArticle.get(pos).serial.substring(4,6)+"-"+mlistArticle.get(pos).serial.substring(6,8)+" "+mlistArticle.get(pos).serial.substring(12, 15).toUpperCase()+"면");
		}

		return v;
	}

}
