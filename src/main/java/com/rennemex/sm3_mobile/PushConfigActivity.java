/*
 * Shows the push settings held in MyApplication, lets the user edit them, and sends them to the
 * push server as a devicePush "update" request. onCreate fills the form from mApp. The save button
 * calls UpdatePushInfo, which reads the widgets and builds the request. When the server answers
 * with success true, it copies the sent values back into mApp, so mApp changes only on a confirmed
 * save. Every outcome ends in a toast.
 */
package com.rennemex.sm3_mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.rennemex.sm3_mobile.api.PushAPI;
import com.rennemex.sm3_mobile.api.PushInterface;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 푸시 알림 설정: deviceRegister 가 채운 mApp.PushGrant/PushFirstEdtion/PushTime/PushTerm/PushKeyword 를
 * 고쳐 devicePush(type=update)로 보낸다. 서버가 성공을 알리면 mApp 에도 반영한다.
 */
public class PushConfigActivity extends Activity {
	private MyApplication mApp;

	private CheckBox cbPushGrant;
	private CheckBox cbPushFirstEdition;
	private EditText editPushTime;
	private EditText editPushTerm;
	private EditText editPushKeyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_config);
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.ic_actionbar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mApp = (MyApplication) getApplication();
		// Registers this screen as the app's current context in the shared MyApplication field.
		mApp.mMainContext = this;

		cbPushGrant = (CheckBox) findViewById(R.id.cbPushGrant);
		cbPushFirstEdition = (CheckBox) findViewById(R.id.cbPushFirstEdition);
		editPushTime = (EditText) findViewById(R.id.editPushTime);
		editPushTerm = (EditText) findViewById(R.id.editPushTerm);
		editPushKeyword = (EditText) findViewById(R.id.editPushKeyword);

		cbPushGrant.setChecked(mApp.PushGrant);
		cbPushFirstEdition.setChecked(mApp.PushFirstEdtion);
		editPushTime.setText(mApp.PushTime);
		editPushTerm.setText(mApp.PushTerm);
		editPushKeyword.setText(mApp.PushKeyword);

		((Button) findViewById(R.id.btnPushSave)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UpdatePushInfo();
			}
		});
	}

	/** ConfigActivity.UpdatePushInfo 와 같은 devicePush 요청에 이 화면이 고치는 값을 더해 보낸다. */
	public void UpdatePushInfo() {
		// The values are captured as final locals so the callback stores exactly what was sent,
		// even if the form is edited while the request is pending.
		final boolean grant = cbPushGrant.isChecked();
		final boolean firstEdition = cbPushFirstEdition.isChecked();
		final String pushTime = editPushTime.getText().toString().trim();
		final String pushTerm = editPushTerm.getText().toString().trim();
		final String keyword = editPushKeyword.getText().toString().trim();

		// An empty stored device id is filled from the system ANDROID_ID before sending and kept
		// in the static field for later calls.
		if (MyApplication.mDeviceID.isEmpty()) {
			MyApplication.mDeviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		Map<String, Object> input = new HashMap<>();
		input.put("MemberId", MyApplication.mID.trim());
		input.put("DeviceId", MyApplication.mDeviceID.trim());
		// Booleans are sent as the strings "true" or "false".
		input.put("fe_value", firstEdition ? "true" : "false");
		input.put("grant_value", grant ? "true" : "false");
		input.put("push_time", pushTime);
		input.put("push_term", pushTerm);
		input.put("keyword", keyword);
		input.put("type", "update");

		PushInterface pushInterface = PushAPI.getPushInstance().create(PushInterface.class);
		// Retrofit's enqueue runs the request in the background and on Android delivers these
		// callbacks on the main thread, which lets them show toasts and update mApp directly.
		pushInterface.devicePush(input).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (response.isSuccessful()) {
					try {
						// The body must be a JSON object with a boolean "success"; a non-JSON
						// body, a missing key or a null body throws and ends in the parse-error
						// toast.
						JSONObject jsonObj = new JSONObject(response.body().string());
						if (jsonObj.getBoolean("success")) {
							mApp.PushGrant = grant;
							mApp.PushFirstEdtion = firstEdition;
							mApp.PushTime = pushTime;
							mApp.PushTerm = pushTerm;
							mApp.PushKeyword = keyword;
							showMsg("저장되었습니다.");
						} else {
							showMsg("푸시 설정을 저장하지 못했습니다.");
						}
					} catch (Exception e) {
						showMsg("데이터 파싱 에러");
						e.printStackTrace();
					}
				} else {
					// A non-2xx status lands here; onFailure covers requests that got no response
					// at all.
					showMsg("네트워크 에러");
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("ERROR", "통신 에러 : " + call.toString());
				showMsg("네트워크 에러");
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

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
