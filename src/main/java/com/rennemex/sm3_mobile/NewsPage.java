package com.rennemex.sm3_mobile;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * One page of a paper. Pages other than the first load their article areas in run(), as a daemon
 * thread started by the page list screens.
 */
public class NewsPage extends Thread {
	Context mContext;

	String paperName = "";
	String pageSerial = "";
	String pageName = "";
	String sequence = "";
	String sectionName = "";
	String imagepath_pre = "";
	String imagepath_org = "";
	String prevPageSerial = "";
	String articleData = "";		// article_space_data 원본 JSON
	int nTongpanMode = 0;			// 0: 단면, 1: 통판 앞부분, 2: 통판 뒷부분
	ArrayList<Article> articleList = new ArrayList<Article>();
	boolean bRunning = false;

	public NewsPage(Context context) {
		mContext = context;
	}

	@Override
	public void run() {
		bRunning = true;
		try {
			Map<String, Object> params = new HashMap<String, Object>();
			// 통판 뒷부분의 기사는 앞부분 지면 코드로 저장되어 있음
			if (nTongpanMode == 2)
				params.put("page_serial", prevPageSerial);
			else
				params.put("page_serial", pageSerial);
			params.put("content_coordinates", "true");
			params.put("smid", MyApplication.mID);

			SMInterface smi = SMAPI.getSMRetrofitInstance().create(SMInterface.class);
			Response<ResponseBody> response = smi.getArticleSpaceData(params).execute();
			if (response.isSuccessful()) {
				final String strList = response.body().string();
				JSONArray jsonArray = new JSONArray(strList);
				final ArrayList<Article> list = new ArrayList<Article>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					if (json == null)
						continue;
					Article ar = new Article();
					ar.contents = json.getString("sp_content");
					ar.serial = json.getString("serial");
					ar.pageCode = json.getString("pageSerial");
					ar.title = json.getString("title");

					JSONArray regionArray = json.getJSONArray("coordinates");
					List<Point> listPoint = new ArrayList<Point>();
					for (int k = 0; k < regionArray.length(); k++) {
						JSONObject obj = regionArray.getJSONObject(k);
						listPoint.add(new Point(Integer.parseInt(obj.getString("x")), Integer.parseInt(obj.getString("y"))));
					}
					ar.ptCoordinate.addAll(listPoint);
					list.add(ar);
				}
				// 화면에서 읽는 목록이므로 main thread에서 채움
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						articleList.addAll(list);
						articleData = strList;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			bRunning = false;
		}
	}
}
