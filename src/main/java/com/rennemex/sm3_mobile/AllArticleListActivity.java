package com.rennemex.sm3_mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every article of the open paper, grouped by page. PageJSONData holds only the pages, so each
 * page's articles are fetched with getArticleSpaceData. A pick returns the page's serial as
 * "OpenPageSerial".
 */
public class AllArticleListActivity extends Activity {

	private ExpandableListView mExListView = null;
	private SimpleExpandableListAdapter mAdapter = null;

	private ArrayList<String> mPageSerialList = new ArrayList<String>();
	private List<Map<String, String>> mPageNameList = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> mArticleTitleList = new ArrayList<List<Map<String, String>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_article_list);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("전체 기사");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		try {
			JSONArray jsonArray = new JSONArray(getIntent().getExtras().getString("PageJSONData"));
			boolean bTongpan = false;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				// The right half of a spread has no articles of its own: they come with the left
				// page (BothPage 1), as in the page viewers.
				if (bTongpan) {
					bTongpan = false;
					continue;
				}
				bTongpan = json.getString("BothPage").equals("1");

				Map<String, String> page = new HashMap<String, String>();
				page.put("name", json.getString("name") + " " + json.getString("sectionName"));
				mPageNameList.add(page);
				mPageSerialList.add(json.getString("serial"));
				mArticleTitleList.add(new ArrayList<Map<String, String>>());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mExListView = (ExpandableListView) findViewById(R.id.exListAllArticle);
		mAdapter = new SimpleExpandableListAdapter(this,
				mPageNameList, android.R.layout.simple_expandable_list_item_1, new String[] { "name" }, new int[] { android.R.id.text1 },
				mArticleTitleList, android.R.layout.simple_list_item_1, new String[] { "title" }, new int[] { android.R.id.text1 });
		mExListView.setAdapter(mAdapter);
		mExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Intent intent = new Intent();
				intent.putExtra("OpenPageSerial", mPageSerialList.get(groupPosition));
				setResult(RESULT_OK, intent);
				finish();
				return true;
			}
		});

		for (int i = 0; i < mPageSerialList.size(); i++) {
			getPageArticles(i);
		}
	}

	// 지면의 기사 목록 받기
	private void getPageArticles(final int index) {
		MyApplication.getServerAddr();	// 서버 주소 받기
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("page_serial", mPageSerialList.get(index));
		params.put("content_coordinates", "false");
		params.put("smid", MyApplication.mID);

		Call<ResponseBody> call = SMAPI.getSMRetrofitInstance().create(SMInterface.class).getArticleSpaceData(params);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					try {
						JSONArray jsonArray = new JSONArray(response.body().string());
						List<Map<String, String>> titles = mArticleTitleList.get(index);
						for (int i = 0; i < jsonArray.length(); i++) {
							Map<String, String> article = new HashMap<String, String>();
							article.put("title", jsonArray.getJSONObject(i).getString("title"));
							titles.add(article);
						}
						mAdapter.notifyDataSetChanged();
						mExListView.expandGroup(index);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("ERROR", "통신 에러 : " + call.toString());
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
