/*
 * Presents a sign-in form, checks that ID and password are filled, and posts the ID, a SHA-1 hex
 * hash of the password and the Android ID to an auth endpoint through Retrofit. The asynchronous
 * response is parsed into a member number, group ID, media code list and feature flags, which are
 * kept in fields and on the shared MyApplication instance. afterLogin then either clears the saved
 * password and shows an error, or saves the credentials to the "login" preferences and calls
 * LoginOK. LoginOK registers the Firebase token and opens a phone or tablet paper screen chosen
 * from the screen width and a saved mode. showProgress swaps the form and the status spinner
 * around the network call.
 */
package com.rennemex.sm3_mobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginActivity extends Activity {

    private final static String TAG = "LoginActivity";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    final int RQS_GooglePlayServices = 1;

    /**
     * Read from the launching intent's extras. It is null when there are no extras or no such key,
     * and is passed on unchanged only to PaperSelectFlipActivity.
     */
    private String onPushActivity;

    private View mLoginFormView;
    private View mLoginStatusView;
    private TextView mLoginStatusMessageView;
    private Button btnLogin;

    private RelativeLayout mLogoDownStatusLayout = null;
    private ProgressBar mLogoDownProgress = null;

    /**
     * Cleared and refilled on each parsed response. The same list object is handed to
     * mApp.mSortedCodeList, so a later clear also empties the application's reference.
     */
    ArrayList<String> mCodelist = null;
    /**
     * Comma-joined media codes with a trailing comma; for example, codes ["A","B"] give "A,B,".
     * LoginOK treats an empty value as a failed login.
     */
    private String mMediaListString;
    private String mMemberNum;
    private String mGroupID = "";
    /**
     * Message shown by afterLogin on failure. When empty, afterLogin falls back to a generic retry
     * message.
     */
    private String mLoginErr = "";
    /**
     * Cleared by a "MobileScrapDisable" customize entry. LoginOK combines it with a non-empty
     * group ID to set the application's scrap flag.
     */
    private boolean mEnableScrap = true;
    /**
     * When true, the back key asks for confirmation and then kills the process; otherwise back
     * simply finishes this screen.
     */
    private boolean bFinishHere = true;

    private EditText mIDView;
    private EditText mPasswordView;
    private TextView app_homepage;
    private TextView app_screen;
    private TextView app_service;

    private String mPassword;
    private String mID;

    int mOpenTryCount = 0;
    int mPaperChangeMode = 0;

    /**
     * Reset at the start of loginAuth and set true only in the success branch after the codes are
     * parsed. afterLogin branches on it.
     */
    private boolean mLoginSuccess = false;
    private String codes = "";

    MyApplication mApp = null;

    /**
     * 0 means phone (smallest width under 600dp), 1 means 600 to 699dp, and 2 means 700dp and up.
     */
    int mTabletMode = 0;
    /**
     * Loaded from the "setting" preferences with a default of 1. Together with mTabletMode it
     * picks the screen opened after login.
     */
    int mScreenMode = 0;
    boolean mScrapBookEnable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Configuration configuration = getResources().getConfiguration();
        // Example: a smallest width of 360dp leaves 0, 640dp gives 1, and 800dp gives 2.
        if (configuration.smallestScreenWidthDp >= 600 && configuration.smallestScreenWidthDp < 700) {
            mTabletMode = 1;
        } else if (configuration.smallestScreenWidthDp >= 700) {
            mTabletMode = 2;
        }
        SharedPreferences mSetting = getSharedPreferences("setting", 0);
        mScreenMode = mSetting.getInt("screenMode", 1);
        mScrapBookEnable = mSetting.getBoolean("ScrapBookEnable", false);

        setContentView(R.layout.activity_login);

        btnLogin = (Button) findViewById(R.id.sign_in_button);

        mApp = ((MyApplication)getApplication());
        // Registers this activity as the application's main context.
        mApp.mMainContext = this;

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            onPushActivity = extras.getString("onPushActivity");
        }

        getActionBar().setIcon(R.drawable.ic_actionbar);

        app_screen = (TextView) findViewById(R.id.app_screen);
        app_homepage = (TextView) findViewById(R.id.app_homepage);
        app_service = (TextView) findViewById(R.id.app_service);

        // Opens the help screen.
        app_screen.setOnClickListener(view -> {
            Intent help = new Intent(LoginActivity.this, HelpActivity.class);
            startActivity(help);
        });

        // Opens the fixed homepage address in an external viewer through ACTION_VIEW.
        app_homepage.setOnClickListener(view -> {
            final String kAppStoreURLStr = "http://www.app-home.example/";
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(kAppStoreURLStr));
            startActivity(intent);
        });

        app_service.setOnClickListener(view -> {
            final String kAppStoreURLStr = "http://www.app-home.example/price/price.html?loc=media";
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(kAppStoreURLStr));
            startActivity(intent);
        });

        // Set up the login form.
        SharedPreferences mSharedPreferencesLogin = getSharedPreferences("login", 0);
        // The stored "Password" is the hash saved by afterLogin. It only fills mPassword here,
        // because attemptLogin overwrites mPassword from the field before any use.
        mID = mSharedPreferencesLogin.getString("ID","");
        mPassword = mSharedPreferencesLogin.getString("Password","");
        mMemberNum = mSharedPreferencesLogin.getString("MemberNum", "");

        mIDView = (EditText) findViewById(R.id.id);
        // Only the ID is pre-filled; the password field starts empty.
        mIDView.setText(mID);

        mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Submits on the custom login IME action or on IME_NULL, which the hardware Enter
                // key produces.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        // With a remembered ID, the cursor goes straight to the password.
        if (!mID.isEmpty()) {
            mPasswordView.requestFocus();
        }

        mLogoDownStatusLayout = (RelativeLayout) findViewById(R.id.logo_down_status);
        mLogoDownProgress = (ProgressBar) findViewById(R.id.progressBarLogoDown);

        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);
        mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

        mCodelist = new ArrayList<>();
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard from both fields before the form is swapped for the progress
                // view.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mIDView.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mPasswordView.getWindowToken(), 0);
                attemptLogin();
            }
        });

        // Gives the button a pressed look by tinting its background. Returning false lets the
        // normal click handling still fire.
        btnLogin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Semi-transparent black overlay drawn over the background.
                        v.getBackground().setColorFilter(0x32000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        int imageWidth = v.getRight() - v.getLeft();
                        int imageHeight = v.getBottom() - v.getTop();

                        // Drops the tint once the finger moves more than 30 pixels outside the
                        // button's bounds on any side.
                        if(x < -30 || x > (imageWidth + 30) || y < -30 || y > (imageHeight + 30) ){
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                        }

                        break;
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any returned result closes the login screen, whatever the request or result code.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    @Override
    public void onBackPressed() {
        if (bFinishHere) {
            // The confirm button sends the task to the back, finishes, and kills the process;
            // cancel just closes the dialog.
            new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("안내")
                    .setMessage("앱을 종료하시겠습니까?")
                    .setPositiveButton("종료", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            moveTaskToBack(true);
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }})    //setPositiveButton
                    .setNegativeButton("취소", null)
                    .show();
        }   //if (bFinishHere) {
        else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (missing fields), the errors are presented
     * and no actual login attempt is made.
     */
    public void attemptLogin() {
        // Reset errors.
        mIDView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        mID = mIDView.getText().toString();
        mPassword = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_required_pw));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that an ID was entered.
        if (TextUtils.isEmpty(mID)) {
            mIDView.setError(getString(R.string.error_required_id));
            focusView = mIDView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mLoginStatusMessageView.setText(R.string.login_progress_signing_in);
            // Hides the form and shows the status spinner until a response handler calls
            // showProgress(false) or the screen moves on.
            showProgress(true);

            // Asynchronous: attemptLogin returns right away and the result arrives in the
            // callbacks set up in loginAuth.
            loginAuth();

        }   //if (cancel) {
    }

    private void loginAuth() {
        mLoginSuccess = false;

        // The Android ID is sent as the "dummy" parameter and also kept in
        // MyApplication.mDeviceID.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        MyApplication.mDeviceID = deviceId;

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id",mID);
        // Only the hash goes over the wire. For example, "abc" is sent as
        // a9993e364706816aba3e25717850c26c9cd0d89d.
        params.put("pwd",sha1(mPassword));
        params.put("dummy",deviceId);

        Retrofit retrofit = SMAPI.getSMRetrofitInstance();
        SMInterface apiService = retrofit.create(SMInterface.class);

        Call<ResponseBody> call;
        call = apiService.getAuth(params);

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit returns a null body for a non-2xx response, so calling string()
                    // throws here. That exception lands in the catch, which shows the generic
                    // failure toast.
                    String res = response.body().string();
                    showProgress(true);
                    // Clears the previous attempt's codes before parsing so they cannot carry
                    // over.
                    mCodelist.clear();
                    codes = "";
                    if (res != null) {
                        JSONObject jo = new JSONObject(res);
                        // getString throws JSONException when a key is missing, which sends the
                        // response to the catch path instead of afterLogin.
                        String status = jo.getString("status");

                        if (status.equals("success")) {
                            mMemberNum = jo.getString("number");

                            mGroupID = jo.getString("groupId");
                            if (mGroupID == null) {
                                mGroupID = mID;
                            }
                            // Each code is added to the list and appended to the string with a
                            // trailing comma.
                            JSONArray mediaCodes = jo.getJSONArray("mediaCodes");   //리스트 형태로 코드 값들만 받아옴
                            for (int i = 0; i < mediaCodes.length(); i++) {
                                String code = mediaCodes.getString(i);
                                codes = codes + code + ",";
                                mCodelist.add(code);
                            }
                            mApp.mSortedCodeList = mCodelist;
                            mMediaListString = codes;
                            mLoginSuccess = true;

                            // "customize" is read with getJSONArray, so a success response without
                            // it throws and ends in the catch, which does not call afterLogin.
                            JSONArray customize = jo.getJSONArray("customize");
                            for (int i=0; i<customize.length(); i++) {
                                String custom = customize.getString(i);
                                // MobileMNC stores a non-null premiumID on the application, and
                                // MobileScrapDisable clears mEnableScrap. OnlineSearch and
                                // ScrapCloudEnable each turn on an application flag. These flags
                                // are only ever set here, never reset.
                                if (custom.equals("MobileMNC") == true) {
                                    if (jo.isNull("premiumID") == false) {
                                        String premiumID = jo.getString("premiumID");
                                        if (premiumID != null) {
                                            mApp.mPremiumID = premiumID;
                                        }
                                    }
                                } else if (custom.equals("MobileScrapDisable") == true) {
                                    mEnableScrap = false;
                                }
                                if (custom.equals("OnlineSearch") == true) {
                                    mApp.EnableOnline = true;
                                }
                                if (custom.equals("ScrapCloudEnable") == true) {
                                    mApp.EnableScraCloud = true;
                                }
                            }
                        } else {
                            // Maps cause "id" to an unregistered-ID message and "pwd" to a
                            // wrong-password message. Any other cause is shown as the server sent
                            // it.
                            String cause = jo.getString("cause");
                            if (cause.equals("id") == true) {
                                mLoginErr = "스크랩마스터에 등록되지 않은 아이디입니다.";
                            } else if (cause.equals("pwd") == true) {
                                mLoginErr = "비밀번호를 잘못 입력하셨습니다.";
                            } else {
                                mLoginErr = cause;
                            }
                        }

                        // The event value is 1 for a successful login and 0 for a failure.
                        Long loginErr = (long)1;
                        if (mLoginSuccess == true) {
                            loginErr = (long)1;
                        } else {
                            loginErr = (long)0;
                        }
                        sendGoogleAnalyticsEventLog("Process", "attemptLogin()", "로그인 화면에서 로그인 시도", loginErr);
                    }   //if (res != null) {
                    // Runs on both outcomes once parsing completes; an exception while parsing
                    // skips it.
                    afterLogin();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "로그인에 실패했습니다. 다시 시도해주세요.", Toast.LENGTH_LONG).show();
                    showProgress(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached on network or conversion errors, where no response was parsed. The form
                // is restored so the user can retry.
                Log.d("test", "로그인 에러 : " + call.toString());
                Toast.makeText(getApplicationContext(), "로그인에 실패했습니다. 다시 시도해주세요.", Toast.LENGTH_LONG).show();
                showProgress(false);
            }
        });
    }

    private void afterLogin() {
        // On failure, blanks the saved password and member number. commit writes them
        // synchronously before the toast is shown.
        if (mLoginSuccess == false) {
            SharedPreferences mSharedPreferencesLogin = getSharedPreferences("login", 0);
            SharedPreferences.Editor prefsEditor = mSharedPreferencesLogin.edit();
            prefsEditor.putString("Password","");    //자동로그인을 끈다
            prefsEditor.putString("MemberNum", "");
            prefsEditor.commit();
            if (mLoginErr.isEmpty() == true) {
                mLoginErr = "로그인에 실패했습니다. 다시 시도해주세요.";
            }
            Toast toast = Toast.makeText(getApplicationContext(), mLoginErr, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            showProgress(false);
            return;
        } else {
            // 로그인 성공할 경우 정보를 저장하고 다음 화면으로 넘어간다.
            CheckBox cb = (CheckBox) findViewById(R.id.checkBoxAutoLogin);
            // Read at success time, so the checkbox state when the response arrives is what gets
            // saved.
            boolean bAutoLogin = cb.isChecked();
            // Editor 객체 참조 변수 얻어오기
            SharedPreferences mSharedPreferencesLogin = getSharedPreferences("login", 0);
            SharedPreferences.Editor prefsEditor = mSharedPreferencesLogin.edit();

            prefsEditor.putString("ID", mID);
            // Stores the same hash that was sent to the server, never the typed password.
            prefsEditor.putString("Password",sha1(mPassword));    // 로그인에 보내는 해시만 저장한다
            prefsEditor.putBoolean("AutoLogin", bAutoLogin);
            prefsEditor.putString("MemberNum", mMemberNum);
            prefsEditor.putString("GroupID", mGroupID);
            prefsEditor.commit();

            // Must run before LoginOK, which starts the next screen and finishes this one.
            mApp.getCheckOn();  //체크된 미디어 옵션 리스트 생성

            LoginOK();
        }   //if (mLoginSuccess == false) {
    }   ///afterLogin

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Both views are made visible first so the fade can run in either direction. Each end
            // listener then sets the final VISIBLE or GONE state.
            mLoginStatusView.setVisibility(View.VISIBLE);
            // The status view fades to alpha 1 when showing and to 0 when hiding; the form does
            // the opposite.
            mLoginStatusView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private String sha1(String input) {
        try {
            byte[] bytes = input.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(bytes);
            byte[] raw = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : raw) {
                // Adding 0x100 and dropping the first character keeps two hex digits per byte. For
                // example, byte 0x0a becomes 0x10a, then "10a", then "0a".
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return sb.toString();
        } catch (UnsupportedEncodingException ex) {
            // Java platforms are required to support UTF-8 and SHA-1, so these branches only wrap
            // checked exceptions.
            throw new RuntimeException(ex);
        } catch (NoSuchAlgorithmException ex2) {
            throw new RuntimeException(ex2);
        }
    }

    void sendGoogleAnalyticsEventLog(final String category, final String action, final String label, final Long value) {
    }

    /**
     * Sets the bar's maximum to downCount; LogoDownProgress then sets the current value, normally
     * in the range 0 to downCount.
     */
    public void showLogoDownStatus(boolean bShow, int downCount) {
        if (bShow == true) {
            mLogoDownStatusLayout.setVisibility(View.VISIBLE);
            mLogoDownProgress.setMax(downCount);
        } else {
            mLogoDownStatusLayout.setVisibility(View.GONE);
        }
    }

    public void LogoDownProgress(int j) {
        mLogoDownProgress.setProgress(j);
    }

    class finishhandler implements Runnable {
        public void run()
        {
            finish();
        }
    }

    /**
     * Hides the spinner before finishing so the form is restored first.
     */
    class loginfinishhandler implements Runnable {
        public void run()
        {
            showProgress(false);
            finish();
        }
    }

    public void LoginOK() {
        // An empty code list is treated as a failure even when the server reported success,
        // because both next screens receive the codes.
        if (mMediaListString.isEmpty()) {
            Toast.makeText(LoginActivity.this, "로그인을 정상적으로 처리하지 못했습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
            showProgress(false);
        } else {
            MyApplication.mID = mID;

            mApp.mGroupID = mGroupID;
            // Scrap stays enabled only with a non-empty group ID and no MobileScrapDisable entry.
            if (!mGroupID.isEmpty() && mEnableScrap) {
                mApp.mEnableScrap = true;
            } else {
                mApp.mEnableScrap = false;
            }
            mApp.mMemberNum = mMemberNum;

            // Fetched asynchronously. On success the token is kept in MyApplication.mRegId, sent
            // to the server, and saved as "mRegId" in the "setting" preferences.
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String deviceToken = instanceIdResult.getToken();
                            MyApplication.mRegId = deviceToken;
                            Log.d(TAG, "onSuccess() returned: " + deviceToken);
                            mApp.sendRegistrationToServer();

                            SharedPreferences mSharedPreferencesLogin = getSharedPreferences("setting", 0);
                            SharedPreferences.Editor prefsEditor = mSharedPreferencesLogin.edit();
                            prefsEditor.putString("mRegId", deviceToken);
                            prefsEditor.apply();
                        }
                    });

            // A phone, or any device with screen mode 1, gets the flip selector with the full set
            // of extras. Tablets in other modes get the tablet view with only the code list.
            if (mTabletMode == 0 || mScreenMode ==1) { //휴대폰이거나 화면 모드가 1이면 PaperSelectFlipActivity
                Intent intent = new Intent(LoginActivity.this, PaperSelectFlipActivity.class);
                Bundle extras = new Bundle();
                extras.putString("CodeList", mMediaListString);
                extras.putString("ID", mID);
                extras.putString("MemberNum", mMemberNum);
                extras.putString("GroupID", mGroupID);
                extras.putString("onPushActivity", onPushActivity);
                intent.putExtras(extras);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {  //그 외의 태블릿은 PaperViewTabletActivity
                Intent intent = new Intent(LoginActivity.this, PaperViewTabletActivity.class);
                Bundle extras = new Bundle();
                extras.putString("CodeList", mMediaListString);
                intent.putExtras(extras);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            // Removes the login screen so the back key does not return to it.
            finish();
        }
    }

    /**
     * True when a file or directory named name exists under path.
     */
    public boolean isFileExists(String path, String name){
        boolean isExists = false;
        File file = new File(path, name);
        if (file.exists()) {
            isExists = true;
        }
        return isExists;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
