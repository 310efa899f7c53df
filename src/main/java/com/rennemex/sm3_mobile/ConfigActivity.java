/*
 * Shows and edits app settings kept in the "setting" SharedPreferences file. The layout is picked
 * from the screen's smallest width and the stored screen mode. Each table row then either toggles
 * a preference, opens another settings screen, or asks for confirmation before clearing search
 * history or cached files. One Editor made in onCreate is shared by the row listeners. Logout
 * clears the saved password, wipes "setting", tells the server the device id, resets application
 * login state and closes. The first-edition push checkbox is sent to the push server, and the
 * application flag follows only a successful reply.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.rennemex.sm3_mobile.api.PushAPI;
import com.rennemex.sm3_mobile.api.PushInterface;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConfigActivity extends Activity {

	private TextView textSignInfo;
	private Button btnLogout;
	private CheckBox checkNetwork;
	private CheckBox checkFePush;
	private TextView textArticleContent;
	
	private MyApplication mApp;
	private AQuery aq = null;
	
	private SearchHistory db;
	int pagechangemode = 0;
	
	private TableRow tableScreen;
	private TableRow tableArticle;
	private TableRow tableNetwork;
	private TableRow tableFirstEdition;
	private TableRow tableHistory;
	private TableRow tableFile;
	private TableRow tableScrapBook;
	private TableRow tablePushSetting;
	private TableRow tableSearchSetting;
	private TableRow tableHighlightKeywordSetting;
	private TableRow tableNotice;
	
	private TextView textScreenMode;
	
	/**
	 * Screen mode, read from "screenMode" with default 1: 0 means landscape and 1 portrait. The
	 * value is also the index of the item checked in the mode dialog.
	 */
	int mScreenMode = 0;
	/**
	 * Paper article view mode stored under "PaperArticleViewMode": 0 shows images, 1 shows a list.
	 * It is the checked index in its dialog.
	 */
	int articleViewMode = 0;
	/**
	 * Width class from smallestScreenWidthDp: 0 below 600dp, 1 for 600 to 699dp, 2 for 700dp and
	 * up.
	 */
	int mTabletMode = 0;
	
	boolean mCellDataUseNotifyEnable = true;
	boolean mPushUseNotifyEnable = false;
	String mNoticeEnable = "";
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Configuration config = getResources().getConfiguration();
		// The Editor made here is captured by the row listeners and dialogs below, so all their
		// writes go through this one Editor on the "setting" file.
		SharedPreferences pref = getSharedPreferences("setting", 0);
		Editor editor = pref.edit();
		
		mScreenMode = pref.getInt("screenMode", 1);
		// For example 411dp leaves 0, 640dp gives 1 and 720dp gives 2; only zero versus nonzero
		// matters for layout and row visibility here.
		if(config.smallestScreenWidthDp >= 600 
				&& config.smallestScreenWidthDp < 700){
			mTabletMode = 1;
		}else if(config.smallestScreenWidthDp >= 700){
			mTabletMode = 2;
		}

		// The tablet layout needs both a wide screen and a mode other than portrait. A tablet
		// still on the default mode 1 gets the phone layout.
		if (mTabletMode != 0 && mScreenMode != 1) {//600dp이상
			setContentView(R.layout.activity_config_tablet);
		} else {
			setContentView(R.layout.activity_config);
		}

		tableScreen = (TableRow) findViewById(R.id.tableScreenMode);
		textScreenMode = (TextView) findViewById(R.id.textScreenMode);
		
		getActionBar().setIcon(R.drawable.ic_actionbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        
        tableNetwork = (TableRow) findViewById(R.id.tableNetwork);
		tableFirstEdition = (TableRow) findViewById(R.id.tableFirstEdition);
		tableHistory = (TableRow) findViewById(R.id.tableHistory);
		tableFile = (TableRow) findViewById(R.id.tableFile);
		tableScrapBook = (TableRow) findViewById(R.id.tableScrapBook);
		tablePushSetting = (TableRow)findViewById(R.id.tablePushSetting);
		tableSearchSetting = (TableRow)findViewById(R.id.tableSearchSetting);
		tableHighlightKeywordSetting = (TableRow)findViewById(R.id.tableHighlightKeyword);
		tableNotice = (TableRow)findViewById(R.id.tableNotice);
		checkNetwork = (CheckBox)findViewById(R.id.cbNetworkAlert);
		checkFePush = (CheckBox)findViewById(R.id.cbFirstEditionAlert);
		textArticleContent = (TextView) findViewById(R.id.textArticleContent);
		textSignInfo = (TextView)findViewById(R.id.textViewSignInfo);
		btnLogout = (Button)findViewById(R.id.btnLogout);
		db = new SearchHistory(ConfigActivity.this);

		mApp = (MyApplication)getApplication();
		// The application object keeps a reference to this activity as its main context.
		mApp.mMainContext = this;
		
		aq = new AQuery(this);

		mCellDataUseNotifyEnable = pref.getBoolean("CellDataUseNotifyEnable", true);
		mPushUseNotifyEnable = pref.getBoolean("PushUseNotifyEnable", true);
		mNoticeEnable = pref.getString("NoticeEnable", "");

		tableNotice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mApp.getPopupWebView(true);
			}
		});

		// The checkbox starts from the stored value, which is true when the key has never been
		// written.
		if(mCellDataUseNotifyEnable){
			checkNetwork.setChecked(true);
		}else{
			checkNetwork.setChecked(false);	
		}
		
		tableNetwork.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle comes first so that isChecked returns the new state, and that state
				// is what gets saved; apply() writes in the background.
				checkNetwork.toggle();
				
				if(checkNetwork.isChecked()){
					editor.putBoolean("CellDataUseNotifyEnable", true);
				}else{
					editor.putBoolean("CellDataUseNotifyEnable", false);
				}
				editor.apply();
			}
		});
		

		//푸쉬 관련 셋팅
		if(mApp.PushFirstEdtion){
			checkFePush.setChecked(true);
		}else{
			checkFePush.setChecked(false);	
		}
		
		// Toggling changes only the checkbox at once. The application's PushFirstEdtion flag
		// changes later in UpdatePushInfo, once the push server reports success.
		tableFirstEdition.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkFePush.toggle();
				UpdatePushInfo();	//푸쉬셋팅업데이트 
			}
		});
		

		tableScrapBook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent i;
				 i = new Intent(ConfigActivity.this, ScrapMasterConfigActivity.class);
				 // With CLEAR_TOP, if this settings screen is already in the task, the activities
				 // above it are removed instead of stacking a second copy.
				 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(i);
                 
                 overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			}
		});

		tablePushSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent i;
				 i = new Intent(ConfigActivity.this, PushConfigActivity.class);
				 i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                 startActivity(i);
                 
                 overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			}
		});
		
		// The push settings row is hidden when the application is not online.
		if(mApp.EnableOnline == false){
			tablePushSetting.setVisibility(View.GONE);
		}
		
		
		//화면넓이 600이상일 때만
		if(mTabletMode != 0){
			// The screen mode row is made visible only on 600dp or wider screens; its label
			// reflects the stored mode.
			tableScreen.setVisibility(View.VISIBLE); // 보여지게 한다.
			
			if(mScreenMode == 0){
				textScreenMode.setText(getString(R.string.table_screen_content_tablet));
			}else{
				textScreenMode.setText(getString(R.string.table_screen_content_phone));
			}
			
			// Label order must match the mode values, because the dialog uses mScreenMode as the
			// checked index and passes the tapped index back as which.
			final CharSequence[] modes = new CharSequence[]
					{"가로 보기", "세로 보기"};
			

			tableScreen.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
					builder.setTitle("화면 모드 설정")
					.setSingleChoiceItems(modes, mScreenMode, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// The old mode is kept so the restart notice appears only on a real
							// change. The layout is chosen only in onCreate, so a new mode shows
							// on the next launch.
							int oldMode = mScreenMode;
							
							switch (which) {
							case 0:
								mScreenMode = 0;//가로보기
								dialog.dismiss();
								break;
							case 1:
								mScreenMode = 1;//세로보기
								dialog.dismiss();
								break;
							}
							
							//모드가 바뀐 경우 안내
							if(oldMode != mScreenMode){
								//재실행시 적용 
								new AlertDialog.Builder(ConfigActivity.this)
									 .setTitle("안내")
									 .setMessage("변경된 사항은 재실행 시 적용됩니다.")
									 .setPositiveButton("확인",null)
									 .show();
							}

							// The mode is saved with the synchronous commit(), even when it did
							// not change.
							editor.putInt("screenMode", mScreenMode);
							editor.commit();
							
							if(mScreenMode == 0){
								textScreenMode.setText(getString(R.string.table_screen_content_tablet));
							}else{
								textScreenMode.setText(getString(R.string.table_screen_content_phone));
							}
						}
					});
					
					AlertDialog dialog = builder.create();
					// The cancel button has an empty handler; AlertDialog closes on any button
					// press, so the stored mode stays as it was.
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					dialog.show();
				}
			});
		}
		
		tableSearchSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent i = new Intent(ConfigActivity.this, SearchConfigActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                 
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			}
		});
		
		tableHighlightKeywordSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent i = new Intent(ConfigActivity.this, HighlightKeywordConfigActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                 
			}
		});		
		
		//폰 화면이고 가로 보기 모드일 때만 지면기사 보기 설정 표시
		if(mTabletMode == 0 && mScreenMode == 0){
			// The article row is looked up only in this phone-and-landscape case. In every other
			// case tableArticle stays null and the row is left as the layout defines it.
			tableArticle = (TableRow) findViewById(R.id.tableArticle);
			tableArticle.setVisibility(View.VISIBLE);
			
			// An absent key reads as 0, so the image view is the default.
			articleViewMode = pref.getInt("PaperArticleViewMode", 0);
			if(articleViewMode == 0){
				textArticleContent.setText(getString(R.string.table_article_content_image));
			}else{
				textArticleContent.setText(getString(R.string.table_article_content_list));
			}
			
			final CharSequence[] types = new CharSequence[]
					{"이미지 보기", "목록 보기"};
			
			tableArticle.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ConfigActivity.this);
					builder.setTitle("지면기사 보기 설정")
							.setSingleChoiceItems(types, articleViewMode, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										articleViewMode = 0;
										dialog.dismiss();
										break;
										
									case 1:
										articleViewMode = 1;
										dialog.dismiss();
										break;
									}
									
									// Each pick is written right away with commit() and the row
									// label is refreshed to match.
									editor.putInt("PaperArticleViewMode", articleViewMode);
									editor.commit();
									
									if(articleViewMode == 0){
										textArticleContent.setText(getString(R.string.table_article_content_image));
									}else{
										textArticleContent.setText(getString(R.string.table_article_content_list));
									}
								}
							});
					
					AlertDialog dialog  = builder.create();
					dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
						

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
					dialog.show();
				}
			});
		}

		tableHistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ConfigActivity.this)
								.setTitle("안내")
								.setMessage("저장된 검색 기록을 모두 삭제하시겠습니까?")
								.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// After all search history is deleted the SearchHistory
										// helper is closed. It was created once in onCreate.
										db.deleteAllInfo();
										db.close();
										
										showMsg("삭제되었습니다.");		
									}
								})
								.setNegativeButton("취소", null)
								.show();
			}
		});
		
		tableFile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ConfigActivity.this)
							   .setTitle("안내")
							   .setMessage("임시 파일을 삭제하면 지면 이미지 파일을 다시 다운로드해야 합니다. 파일을 모두 삭제하시겠습니까?")
							   .setPositiveButton("삭제", new DialogInterface.OnClickListener() {
								   @Override
								   public void onClick(DialogInterface dialog, int which) {
									   // The cache is deleted only after the user confirms that
									   // page images must be downloaded again.
									   DeleteFileCache();
								   }
							   })
							   .setNegativeButton("취소", null)
							   .show();
			}
		});
		
		//로그아웃, 캐쉬파일 삭제 여부 시점 설정
		editor.putBoolean("LOGOUT", false);
		// Both flags are reset to false each time this screen opens. Logout or cache deletion sets
		// one to true, so a reader after this screen closes can tell which happened during this
		// visit.
		editor.putBoolean("CacheClear", false);
		editor.commit();
		
		// 버전 정보
		String version = "";
		String versionName = "";
		// The versionCode is shown in parentheses, so code 42 gives "( 42 )". If the package
		// lookup throws, the name is empty and the code shows as "(  )".
		try {
			PackageInfo packageInfo;
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = Integer.toString(packageInfo.versionCode);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String versionNameString = "( "+ version + " )";

		((TextView) findViewById(R.id.textVersionName)).setText(versionName);
		((TextView) findViewById(R.id.textVersionCode)).setText(versionNameString);
		
		// The login ID comes from the separate "login" preferences file and is empty when none is
		// saved.
		SharedPreferences prefAuto = getSharedPreferences("login", 0);
		String id = prefAuto.getString("ID", "");
		textSignInfo.setText(id);
		
		btnLogout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogOut();	
			}
		});
		
		// While the button is pressed its background gets a semi-transparent black filter, removed
		// on up or cancel. Returning false leaves the event unconsumed, so the click listener
		// still runs.
		btnLogout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
		        switch(action){
		            case MotionEvent.ACTION_DOWN :
		                     v.getBackground().setColorFilter(0x32000000, PorterDuff.Mode.SRC_ATOP);
		                     v.invalidate();
		                     break;
		             case MotionEvent.ACTION_UP:
		             case MotionEvent.ACTION_CANCEL : {
		                     v.getBackground().clearColorFilter();
		                     v.invalidate();
		                     break;
		             }
		        }
		        return false;
			}
		});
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
    public void finish(){          
        // Every finish returns RESULT_OK with an empty extras bundle to the calling activity.
        Intent intent = new Intent();
        Bundle bnd = new Bundle();
        intent.putExtras(bnd);
        setResult(RESULT_OK , intent);
        super.finish();
    }
	
	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Asks for confirmation, then performs the whole logout and closes this screen.
	 */
	protected void LogOut() {
		new AlertDialog.Builder(ConfigActivity.this)
		.setTitle("안내")
		.setMessage("로그아웃 하시겠습니까?")
		.setPositiveButton("로그아웃", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//자동로그인 패스워드 제거 Editor 저장.
				SharedPreferences prefLogin =getSharedPreferences("login", 0);				
				Editor editor2 = prefLogin.edit();
				// Clearing the stored password and turning auto-login off stops the next start
				// from logging in without the user.
				editor2.putString("Password", "");
				editor2.putBoolean("AutoLogin", false);
				editor2.commit();
				
				
				SharedPreferences pref = getSharedPreferences("setting", 0);
				Editor editor = pref.edit();
				
				//설정 초기화
				editor.clear();
				// clear() removes every key in "setting", including screen mode, view mode and
				// alert choices. LOGOUT is then set true in the same commit so the caller can see
				// a logout happened.
				editor.putBoolean("LOGOUT", true);
				editor.commit();
				
				
				
		        //로그아웃 시 DeviceId 전송 
		        String deviceId = Settings.Secure.getString(getContentResolver(),
		                Settings.Secure.ANDROID_ID);
				// The server is told which device logged out, using the Android ID.
				final Map<String, Object> input2 = new HashMap<>();
				input2.put("DeviceId", deviceId);
		        
		    	SMInterface smInterface = SMAPI.getSMRetrofitInstance().create(SMInterface.class);

		    	Call<ResponseBody> deviceCall3 = smInterface.logout(input2);
		    	
		    	// enqueue returns at once, so logout goes on without waiting for the reply. A
		    	// network failure is only logged.
		    	deviceCall3.enqueue(new Callback<ResponseBody>() {

					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						if (response.isSuccessful() == true) {
							String result;
							try {
								result = response.body().string();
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
				
								
				// Application-wide login state is reset so other screens treat the user as logged
				// out and offline.
				mApp.isBackground = true;
				
				//로그아웃 로그 기록
				if(!mApp.loginLogNum.isEmpty()){
					mApp.setLog("logout", mApp.loginLogNum);
				}
				MyApplication.mID ="";
				mApp.loginLogNum = "";
				mApp.EnableOnline = false;
				mApp.EnableScraCloud = false;
				
				// This goes through the overridden finish, so the caller receives RESULT_OK.
				finish();
			}
		})
		.setNegativeButton("취소", null)
		.show();
	}

	/**
	 * Deletes each top-level entry of the app cache directory, clears the AQuery caches, and
	 * records CacheClear as true in "setting".
	 */
	private void DeleteFileCache(){
		String dir = getCacheDir().getPath();
		File[] file = new File(dir).listFiles();
		
		for(File each : file){
			if(each != null)
				each.delete();
		}	
		
        // AQuery's file cache is cleaned in the background, and its in-memory bitmap cache is
        // cleared right away.
        AQUtility.cleanCacheAsync(this);
        BitmapAjaxCallback.clearCache();
		
		showMsg("삭제되었습니다.");
		
		//캐쉬 삭제 여부 저장
		SharedPreferences pref = getSharedPreferences("setting", 0);
		Editor editor = pref.edit();
		
		// CacheClear lets the caller see after this screen closes that cached page files were
		// removed.
		editor.putBoolean("CacheClear", true);
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		// The back key sets RESULT_OK without an extras intent and finishes directly through
		// Activity's finish, skipping the override above.
		setResult(RESULT_OK);
		 ConfigActivity.super.finish();
		 super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home button closes the screen through the overridden finish. The switch
		// has no break, so the super call still runs.
		case android.R.id.home:
			finish();
		}		
		return super.onOptionsItemSelected(item);
	}
	
	
    /**
     * Sends the first-edition push choice for this member and device to the push server with type
     * "update".
     */
    public void UpdatePushInfo(){
    	String strFEValue = "false";
    	
    	if(checkFePush.isChecked()){
    		strFEValue = "true";
    	}else{
    		strFEValue = "false";
    	}
    	
    	// The device id is filled from ANDROID_ID only when the static field is empty, and it
    	// stays cached there for later calls.
    	if(MyApplication.mDeviceID.isEmpty()){
			MyApplication.mDeviceID = Settings.Secure.getString(getContentResolver(),
	                Settings.Secure.ANDROID_ID);
    	}
    	
    	Map<String, Object> input = new HashMap<>();
    	input.put("MemberId", MyApplication.mID.trim());
    	input.put("DeviceId", MyApplication.mDeviceID.trim());
    	// The choice is sent as the string "true" or "false", not as a JSON boolean.
    	input.put("fe_value", strFEValue);
    	input.put("type", "update");
    	
    	PushInterface pushInterface = PushAPI.getPushInstance().create(PushInterface.class);

    	Call<ResponseBody> pushRegist = pushInterface.devicePush(input);
    	
    	pushRegist.enqueue(new Callback<ResponseBody>() {

    		@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    			if (response.isSuccessful() == true) {
					String retCode;
					boolean success = false;
					
    				try {
						retCode = response.body().string();
						
						// The reply must be a JSON object with a boolean "success"; for example
						// {"success":true} copies the checkbox state into the application flag.
						// With false, the checkbox stays toggled but the flag is unchanged. A
						// missing key or bad JSON throws and shows the parse error toast.
						JSONObject jsonObj = new JSONObject(retCode);
						success = jsonObj.getBoolean("success");
						if (success) mApp.PushFirstEdtion = checkFePush.isChecked();

					} catch (Exception e) {
						Toast.makeText(aq.getContext(),"데이터 파싱 에러",Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
		    	} else {	
		    		// A non-2xx HTTP status shows a network error, and the application flag is
		    		// left as it was.
		    		Toast.makeText(aq.getContext(),"네트워크 에러",Toast.LENGTH_LONG).show();
		    	}
    		}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// Transport failures are logged and shown as a network error; the checkbox keeps
				// its toggled state.
				Log.d("ERROR", "통신 에러 : " + call.toString());
				Toast.makeText(aq.getContext(),"네트워크 에러",Toast.LENGTH_LONG).show();
			}
		});    	
    }  
}
