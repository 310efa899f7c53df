/*
 * Acts as the launch screen: it reads saved settings and login values, checks connectivity, asks
 * whether a newer market version exists, then either logs in automatically through the auth API or
 * hands off to LoginActivity. onCreate shows a network dialog or starts UpdateAsync. UpdateAsync
 * calls start() when no update is needed. start() requests storage permission on API 23 and above,
 * and the permission result, the dialog's cancel button or onResume after a settings visit then
 * chooses between async_login and loginopenhandler. A successful login copies account values into
 * MyApplication and preferences, registers the Firebase token and opens a tablet or phone paper
 * screen.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;
import android.view.View;

import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends Activity {

	private static final String TAG = "MainActivity";

	/**
	 * Loaded from the "login" preferences; async_login replaces mMemberNum with the number the
	 * server returns.
	 */
	String mID;
	String mPW;
	String mMemberNum;
	/**
	 * Cleared when the customize list contains MobileScrapDisable; LoginOK passes it on only when
	 * a group ID was returned.
	 */
	boolean mEnableScrap = true;
	boolean mAutoLogin = false;
	private String mGroupID = "";

	/**
	 * Must be a fresh list before async_login runs, because onResponse appends to it; every caller
	 * creates one first.
	 */
	ArrayList<String> mCodelist = null;
	MyApplication mApp = null;

	/**
	 * Media codes joined with a trailing comma, e.g. codes A and B give "A,B,".
	 */
	String mMediaListString;
	private String onPushActivity;

	/**
	 * 0 for phones, 1 for smallest width 600 to 699dp, 2 for 700dp and up.
	 */
	int mTabletMode = 0;
	/**
	 * Defaults to 1; with 1 even a tablet gets the phone flip screen in LoginOK.
	 */
	int mScreenMode = 0;
	boolean mScrapBookEnable = false;
	boolean mCellDataUseNotifyEnable = true;

	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_main);

		final Configuration configuration = getResources().getConfiguration();
		// Example: smallestScreenWidthDp 640 gives 1, 800 gives 2, 411 leaves 0.
		if (configuration.smallestScreenWidthDp >= 600 && configuration.smallestScreenWidthDp < 700) {
			mTabletMode = 1;
		} else if (configuration.smallestScreenWidthDp >= 700){
			mTabletMode = 2;
		}

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		SharedPreferences _pref = getSharedPreferences("setting", MODE_PRIVATE);
		mScreenMode = _pref.getInt("screenMode", 1);
		mScrapBookEnable = _pref.getBoolean("ScrapBookEnable", false);
		mCellDataUseNotifyEnable =_pref.getBoolean("CellDataUseNotifyEnable", true);

		// Token saved by a previous LoginOK; empty on first run until Firebase returns one.
		String mRegId = _pref.getString("mRegId", "");

		_pref = getSharedPreferences("login", MODE_PRIVATE);
		mID = _pref.getString("ID", "");
		mPW = _pref.getString("Password", "");
		mMemberNum = _pref.getString("MemberNum", "");
		mAutoLogin = _pref.getBoolean("AutoLogin", false);

		mApp = (MyApplication) getApplication();
		mApp.mMainContext = this;

		// The device ID is also sent as the "dummy" field of the login request.
		String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		MyApplication.mDeviceID = android_id;
		mApp.mScrapBookEnable = mScrapBookEnable;

		MyApplication.mRegId = mRegId;


		Bundle bundle = getIntent().getExtras();

		// Launched with profile true and ShowSplash false, the splash view is hidden;
		// onPushActivity is forwarded to PaperSelectFlipActivity after login.
		if (bundle != null) {
			bundle.getBundle("push");
			boolean Profile = bundle.getBoolean("profile");
			boolean ShowSplash = bundle.getBoolean("ShowSplash");
			onPushActivity = bundle.getString("onPushActivity");
			if(ShowSplash == false && Profile == true)
			{
				View v = findViewById(R.id.splash_view);
				if(v != null){
					v.setVisibility(View.INVISIBLE);					
				}
	
			}
		}
		
		Time time = new Time();
		time.setToNow();
		if(time.weekDay == 0)
		{
			time.monthDay -= 1;
		}


		// Status 0 shows a dialog that only exits; 1 with the cell notice enabled asks before
		// going on; any other value runs the update check at once. Only this last branch starts
		// the hRefresh polling loop.
		int networkStatus = mApp.checkNetworkStatus();
		if(networkStatus == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
					.setTitle("네트워크 연결 오류")
					.setMessage("네트워크에 연결되어 있지 않습니다. 확인 후 다시 실행해주세요")
					.setCancelable(false)
					.setNeutralButton("확인",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Moving the task back, finishing and killing the process
									// makes the app exit fully rather than return to an empty
									// screen.
									MainActivity.this.moveTaskToBack(true);
									MainActivity.this.finish();
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});
			builder.show();
		} else if (networkStatus == 1 && mCellDataUseNotifyEnable ){
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
					.setTitle("데이터 사용 알림")
					.setMessage("3G 를 이용하여 서비스를 이용하시면 별도의 데이터 사용료가 발생할 수 있습니다. 계속 이용하시겠습니까?")
					.setCancelable(false)
					.setPositiveButton("예",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Choosing yes runs the same update check as the direct path.
									aUpdate = new UpdateAsync();
									aUpdate.execute();
								}
							}).setNegativeButton("아니오",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									MainActivity.this.moveTaskToBack(true);
									MainActivity.this.finish();
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});
			builder.show();

		} else {
			aUpdate = new UpdateAsync();
			aUpdate.execute();
			hRefresh.postDelayed(new netcheckhandler(), 10);
		}
	}

	/**
	 * Set only when the user leaves for system settings from the permission dialog, so onResume
	 * reruns the login decision on return.
	 */
	private boolean mPermissionCheck = false;
	@Override
	public void onResume() {
		super.onResume();
		if (mPermissionCheck) {
			if(!mID.isEmpty() && !mMemberNum.isEmpty() && mAutoLogin ) {
				mCodelist = new ArrayList<String>();
				async_login();
			} else {
				new Handler().postDelayed(new loginopenhandler(), 1000);
			}
		}
	}

	private boolean mStarted = false;	// 네트워크 재연결 시 start가 다시 로그인하지 않도록
	/**
	 * Both the update check and the network poller call this, so mStarted makes only the first
	 * call act.
	 */
	private void start() {
		if (mStarted) return;
		mStarted = true;
		// On API 23 and up the login decision waits for onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			MyApplication.requestExternalPermissions(this);
		} else {
			if(!mID.isEmpty() && !mMemberNum.isEmpty() && mAutoLogin ) {
				mCodelist = new ArrayList<String>();
				async_login();
			} else {
				new Handler().postDelayed(new loginopenhandler(), 1000);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == MyApplication.PERMISSIONS_REQUEST_STROAGE) {
			// A denied grant shows the explanation dialog instead of logging in; other request
			// codes go to the superclass.
			if(MyApplication.verfyPermission(grantResults)) {
				if(!mID.isEmpty() && !mMemberNum.isEmpty() && mAutoLogin ) {
					mCodelist = new ArrayList<>();
					async_login();
				} else {
					new Handler().postDelayed(new loginopenhandler(), 1000);
				}
			} else {
				showRequestPermissionDialog();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * The settings button opens this app's details page, falling back to the application list when
	 * that page cannot be resolved; cancel goes on without the permission.
	 */
	private void showRequestPermissionDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage("파일을 다운로드 하기 위한 권한입니다.\n자동검색과 공유기능에 사용됩니다.\n설정에서 활성해 주세요.");
		builder.setPositiveButton("설정", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				try {
					final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
							.setData(Uri.parse("package:" + getPackageName()));
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
					final Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
					startActivity(intent);
				}
				mPermissionCheck = true;
			}
		});

		builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// Auto-login needs a saved ID, a saved member number and the AutoLogin flag;
				// otherwise the login screen opens after 1 second.
				if(!mID.isEmpty() && !mMemberNum.isEmpty() && mAutoLogin ) {
					mCodelist = new ArrayList<String>();
					async_login();
				} else {
					new Handler().postDelayed(new loginopenhandler(), 1000);
				}
			}
		});

		builder.create().show();
	}

	@Override
	public void onBackPressed() {
	}

	@Override
    public void onStart() {
        super.onStart();
	}	

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismisses the update dialog, cancels the version check and removes pending poller
		// runnables so none run against the destroyed activity.
		if (dUpdate != null) dUpdate.dismiss();
		if (aUpdate != null) aUpdate.cancel(true);
		hRefresh.removeCallbacksAndMessages(null);

	}

	@Override
	public void onActivityResult(int reqCode, int respCode, Intent data) {

		super.onActivityResult(reqCode, respCode, data);

		// Any returning result closes this screen.
		finish();
	}

	/**
	 * Sends id, pwd and device ID to the auth endpoint with Retrofit's enqueue, so the request
	 * runs off the calling thread and the outcome arrives in the callback.
	 */
	public void async_login() {
		Map<String, Object> jsonParams = new HashMap<>();
		jsonParams.put("id", mID);
		jsonParams.put("pwd", mPW);	// 저장된 값이 이미 SHA-1 해시다
		jsonParams.put("dummy", MyApplication.mDeviceID);

		Call<ResponseBody> response = SMAPI.getSMRetrofitInstance().create(SMInterface.class).getAuth(jsonParams);
		response.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					boolean status;
					StringBuilder ListString = new StringBuilder();
					// Login counts as successful only for an HTTP success whose JSON status is
					// "success"; a missing field or parse error is caught and counts as failure.
					if(response.isSuccessful()) {
						try {
							status = true;
							String result = response.body().string();
							JSONObject json = new JSONObject(result);

							if(json.getString("status").equals("success")){

								mMemberNum = json.getString("number");
								mGroupID = json.getString("groupId");
								JSONArray codeArray = json.getJSONArray("mediaCodes");

								for (int i = 0; i < codeArray.length(); i++) {
									String code = codeArray.getString(i);
									ListString.append(code);
									ListString.append(",");

									mCodelist.add(code);
								}

								// mSortedCodeList now refers to the same list object as mCodelist.
								mApp.mSortedCodeList = mCodelist;

								// a broken customize list does not fail the login
								try {
									JSONArray CustomizeArray = json.getJSONArray("customize");

									for (int i=0; i<CustomizeArray.length(); i++ )
									{
										String customizeString = CustomizeArray.getString(i);
										// MobileMNC with a non-null premiumID sets the premium ID
										// and MobileScrapDisable turns scrap off; OnlineSearch and
										// ScrapCloudEnable are checked independently of those two.
										if(customizeString.equals("MobileMNC") && !json.isNull("premiumID")){
											String mobilePremium = json.getString("premiumID");
											if(mobilePremium !=null) {
												mApp.mPremiumID = mobilePremium;
											}
									    } else if (customizeString.equals("MobileScrapDisable")) {
											mEnableScrap = false;
									    }

										if(customizeString.equals("OnlineSearch")) {
											mApp.EnableOnline = true;
										}

										if(customizeString.equals("ScrapCloudEnable")) {
											mApp.EnableScraCloud = true;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								// Neither cause branch takes any action; every non-success status
								// ends as a failed login.
								String error = json.getString("cause");
								if(error.equals("id")) {
									//IDが合っていない
								}
								else if(error.equals("pwd")) {
									//PWが合っていない
								}
								status = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
							status = false;
						}
					} else {
						status = false;
					}

					{
						int onLogin;
						// Passes 1 for success and 0 for failure as the event value.
						if (status) {
							onLogin = 1;
						} else {
							onLogin = 0;
						}
						sendGoogleAnalyticsEventLog("Process", "async_login()", "메인 화면에서 로그인 시도", (long) onLogin);
					}

					if(status == false){
						// Clearing MemberNum makes the auto-login check fail on the next launch,
						// so the user must log in by hand; the ID is kept.
						SharedPreferences _pref = getSharedPreferences("login", MODE_PRIVATE);
						SharedPreferences.Editor _edit = _pref.edit();
						_edit.putString("Password", "");
						_edit.putString("MemberNum", "");
						_edit.apply();

						new Handler().postDelayed(new loginopenhandler(), 1);
					} else {
						// On success the password stays as stored, and ID, member number and group
						// ID are saved for the next auto-login.
						SharedPreferences _pref = getSharedPreferences("login", MODE_PRIVATE);
						SharedPreferences.Editor _edit = _pref.edit();
						_edit.putString("ID", mID);
						_edit.putString("MemberNum", mMemberNum);
						_edit.putString("GroupID", mGroupID);
						_edit.apply();

						mMediaListString = ListString.toString();
						mApp.getCheckOn();
						LoginOK();
					}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				Log.d("ERROR", "통신 에러 : " + call.toString());
				new Handler().postDelayed(new loginopenhandler(), 1);
			}
		});
	}



	void sendGoogleAnalyticsEventLog(String cat, String act, String lab, Long val) {
	}

	private UpdateAsync aUpdate = null;
	
	/**
	 * Queries the market version in the background; 1 shows a forced update dialog, any other
	 * result calls start().
	 */
	private class UpdateAsync extends AsyncTask<Void, Void, Void> {
		private int needUpdate;

		@Override
		protected void onPreExecute() {
			needUpdate = 0;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				// The version is fetched only when checkNetworkStatus2 is non-zero; an exception
				// leaves needUpdate at 0, so start() still runs.
				if(mApp.checkNetworkStatus2() != 0)
				{
					needUpdate = mApp.getMarketVersion();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			if (needUpdate == 1) {

				dUpdate = new AlertDialog.Builder(MainActivity.this).setIcon(R.drawable.ic_actionbar).setMessage("해당 앱이 업데이트 되었습니다.\n지금 바로 최신 버전으로 업데이트 해주세요!").setTitle("업데이트 알림")
						.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								String app_pkg_name = getPackageName(); // 해당 어플리케이션 패키지명

								try {

									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_pkg_name)));

								} catch (android.content.ActivityNotFoundException anfe) {

									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app_pkg_name)));

								}
								// After opening the store the check runs again, so the dialog
								// returns while the market version still reports an update.
								aUpdate = new UpdateAsync();
								aUpdate.execute();
							}
						}).setCancelable(false).setNegativeButton("종료", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								MainActivity.this.moveTaskToBack(true);
								MainActivity.this.finish();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}).show();
			} else {
				start();
			}

		}
	}
	
	/**
	 * Kept so onDestroy can dismiss it.
	 */
	private AlertDialog dUpdate = null;
	/**
	 * Created with the activity, so the poller runnables run on the main thread.
	 */
	private Handler hRefresh = new Handler();

	/**
	 * Polls every 10 ms while mCheckNetEnable is false; once it turns true it calls start() and
	 * hands over to netcheckhandler.
	 */
	class refreshhandler implements Runnable {
		public void run() {
			
			if(mApp.mCheckNetEnable == true)
			{
				start();	
				hRefresh.postDelayed(new netcheckhandler(), 10);
				
			}
			else
			{
				hRefresh.postDelayed(new refreshhandler(), 10);
			}
		}
	}

	/**
	 * Polls every 10 ms while the network flag stays true and hands back to refreshhandler when it
	 * drops, so each reconnect calls start() again.
	 */
	class netcheckhandler implements Runnable {
		public void run() {
			if(mApp.mCheckNetEnable == false)
			{
				hRefresh.postDelayed(new refreshhandler(), 10);
			}
			else
			{
				hRefresh.postDelayed(new netcheckhandler(), 10);
			}
		}
	}
	
	
	/**
	 * Opens LoginActivity with empty extras and closes this screen.
	 */
	class loginopenhandler implements Runnable {
		public void run() {

			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			Bundle extras = new Bundle();
			intent.putExtras(extras);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Publishes the login result to MyApplication, requests the Firebase token asynchronously and
	 * then opens the paper screen without waiting for the token.
	 */
	public void LoginOK() {
	    final String TAG = "MainActivity";
		MyApplication.mID = mID;
		mApp.mGroupID = mGroupID;

		// Scrap stays enabled only when a group ID exists and the customize list did not disable
		// it.
		mApp.mEnableScrap = mGroupID.isEmpty() == false ? mEnableScrap : false;


		mApp.mMemberNum = mMemberNum;

		//내 아이디 regid 등록하는 부틀너 입니다. 지우면 안돼요.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult> () {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {

                    	// The token goes to MyApplication, is sent to the server and is saved in
                    	// "setting" so the next onCreate can restore it.
                    	String mRegId = instanceIdResult.getToken();
                    	MyApplication.mRegId = mRegId;
						Log.d(TAG, "onSuccess() returned: " + mRegId);
                        mApp.sendRegistrationToServer();

						SharedPreferences _pref = getSharedPreferences("setting", MODE_PRIVATE);
						SharedPreferences.Editor _edit = _pref.edit();
						_edit.putString("mRegId", mRegId);
						_edit.apply();

                    }
                });


		// Example: mTabletMode 2 with mScreenMode 0 opens the tablet view, which gets only
		// CodeList; mScreenMode 1 or a phone opens the flip screen with the full extras.
		if (mTabletMode != 0 && mScreenMode != 1) {
			Intent intent = new Intent(this, PaperViewTabletActivity.class);
			Bundle extras = new Bundle();
			extras.putString("CodeList", mMediaListString);
			intent.putExtras(extras);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, PaperSelectFlipActivity.class);
			Bundle extras = new Bundle();
			extras.putString("CodeList", mMediaListString);
			extras.putString("ID", mID);
			extras.putString("MemberNum", mMemberNum);
			extras.putString("GroupID", mGroupID);
			extras.putString("onPushActivity", onPushActivity);
			intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		// Finishing keeps this launch screen off the back stack.
		finish();
	}
	
}
