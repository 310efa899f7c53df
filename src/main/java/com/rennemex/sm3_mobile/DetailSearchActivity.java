/*
 * Runs the detailed article search screen. A form collects keywords, excluded keywords, an AND/OR
 * choice, a date range and a media selection, and SearchStart packs them into a SearchData that
 * fetches print and online results in the background. A 10 ms polling runnable waits until both
 * result sets have finished, then refreshAllList hands them to a ViewPager whose
 * PlaceholderFragment pages show a result list and, on tap, a detail view with page image,
 * highlights and text. The fragments reach back into the activity for the shared MyApplication,
 * the multi-selection list and the action mode, and scrap or share articles through several server
 * APIs chosen by application flags. Search history kept in SearchHistory feeds the keyword
 * drop-down.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidquery.AQuery;
import com.androidquery.util.XmlDom;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.rennemex.sm3_mobile.api.SMAPI;
import com.rennemex.sm3_mobile.api.SMInterface;
import com.rennemex.sm3_mobile.api.SolrAPI;
import com.rennemex.sm3_mobile.api.SolrInterface;
import com.rennemex.sm3_mobile.http.RequestHttpURLConnection;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Three panels share the screen: the search form (mDetailSearchEditLayout), the result pages
 * (mDetailSearchList) and the media picker overlay (mSelectMedia). Back, home and the hide button
 * move between them, and touch input is dropped while a search is loading.
 */
public class DetailSearchActivity extends Activity {

    /**
     * Media picker overlay, opened by btnSelectMedia and closed by the confirm button, the close
     * view or back, each of which first saves the choice to preferences.
     */
    private RelativeLayout mSelectMedia = null;
    private LinearLayout mDetailSearchList = null;
    private ScrollView mDetailSearchEditLayout = null;
    /**
     * Progress circle shown from the moment SearchStart switches to the result panel until the
     * polling runnable sees both result sets finished.
     */
    private RelativeLayout mProgress = null;

    private TabHost mSwitchListTabHost = null;
    private AutoCompleteTextView mAutoKeywordTextView = null;
    private EditText mExKeywordsEditText = null;
    private Button mStartDateSetButton = null;
    private Button mEndDateSetButton = null;
    private Button mSearchStartButton = null;
    private Button mHideSearchEditButton = null;

    /**
     * Its label carries the number of selected media, rewritten whenever the all-select checkbox
     * changes and at startup when all media are selected.
     */
    public Button btnSelectMedia = null;
    public Button btnSelectedMediaStatus = null;
    private ExpandableListView exListView = null;
    /**
     * Transparent cover over the media list; its touch listener consumes every touch, so while it
     * is visible the individual media checkboxes cannot be changed.
     */
    private View viewAllSelect = null;
    private View viewClose = null;
    public CheckBox checkAllSelect = null;

    private RadioButton radioAnd = null;
    private RadioButton radioOr = null;

    /**
     * Non-cancellable dialog shared with the fragments; ScrapAdd and ScrapDel show it before their
     * request and dismiss it in both the response and the failure callback.
     */
    private ProgressDialog scrapProgressDialog = null;

    /**
     * Built once in onCreate and reused; each button click calls updateDate with the current
     * string date before show, so the picker opens on the date last chosen.
     */
    private DatePickerDialog startDatePickerDialog = null;
    private DatePickerDialog endDatePickerDialog = null;

    ViewPager mViewPager = null;
    AQuery aq = null;
    MyApplication mApp = null;
    /**
     * Search whose results are on screen. It is set only once both the print and online fetches of
     * mSD report finished, and the hide button uses it to know whether there are results to return
     * to.
     */
    SearchData mCurSearchData = null;
    /**
     * Newest search started by SearchStart, polled by getSearchDataWaitHandler until its finish
     * flags are both set.
     */
    SearchData mSD = null;
    DetailSearchMediaListAdapter mediaListAdapter = null;
    SectionsPagerAdapter mSectionsPagerAdapter = null;
    ArrayAdapter<String> dataAdapter = null;
    ArrayList<String> categories = null;
    /**
     * Media codes sent with the next search. When the DetailMediaAll preference is true,
     * SearchStart replaces it with the application's full sorted code list.
     */
    ArrayList<String> mSelectedMediaList = null;
    /**
     * After onCreate this refers to mApp.mSortedCodeList; its order ranks articles in
     * articleComparator and its size is the count shown when all media are selected.
     */
    ArrayList<String> arSortedCodeList = null;
    ArrayList<String> mCategoryList = null;
    /**
     * Category name to media code lists, taken from the application and given to the media list
     * adapter together with mCategoryList.
     */
    HashMap<String, ArrayList<String>> mHashMap = null ;

    private String mCurSearchDataKey = "";
    /**
     * Both dates are yyyyMMdd strings. Every reader parses them by fixed positions 0–4, 4–6 and
     * 6–8, so any other shape would make Integer.valueOf or substring throw.
     */
    private String mStartDateString = "";
    private String mEndDateString = "";
    /**
     * 0 while the matching date dialog is open and 1 once it has been dismissed or cancelled; the
     * OnDateSetListeners ignore callbacks that arrive while the flag is 1.
     */
    private int mStartDateDlgSetCheck, mEndDateDlgSetCheck;
    /**
     * mIsOR follows the AND/OR radio buttons and is copied into each SearchData. mRefreshing makes
     * dispatchTouchEvent swallow all touches while a search is loading.
     */
    private boolean mIsOR = false, mRefreshing = false;
    public boolean isAllSelect = true;
    private List<String>items = null;

    private SharedPreferences prefSetting = null;
    /**
     * 0 below 600 dp smallest width, 1 from 600 to 699 dp, 2 from 700 dp upward, as set at the
     * start of onCreate.
     */
    int mTabletMode = 0;
    int mScreenMode = 0;
    /**
     * Multi-selection state shared with the fragments. A long click sets isMultiSelect and a fresh
     * multiSelectList, and onDestroyActionMode resets both, so list adapters hold a stale list
     * until refreshAdapter points them at the current one.
     */
    boolean isMultiSelect = false;
    private ArrayList<Article> multiSelectList = new ArrayList<>();

    /**
     * Orders articles by where their media code sits in arSortedCodeList. The code is characters 8
     * to 12 of the serial; a code not found in the list makes the pair compare equal. For example,
     * codes at list indexes 2 and 5 give -1, so the first article sorts ahead.
     */
    private final Comparator<Article> articleComparator = new Comparator<Article>() {
        @Override
        public int compare(Article a1, Article a2) {
            int res = 0;
            // substring throws if a serial is shorter than 12 characters, so every compared
            // article needs a full serial.
            String media_code1 = a1.serial.substring(8,12);
            String media_code2 = a2.serial.substring(8,12);
            if (media_code1 != null && media_code2 != null) {
                if (!media_code1.isEmpty() && !media_code2.isEmpty()) {
                    int nPos1 = arSortedCodeList.indexOf(media_code1);
                    int nPos2 = arSortedCodeList.indexOf(media_code2);
                    if (nPos1 >= 0 && nPos2 >= 0) {
                        if (nPos1 > nPos2) {
                            res = 1;
                        } else if (nPos1 < nPos2) {
                            res = -1;
                        }
                    }
                }
            }
            return res;
        }
    };

    /**
     * History store; each reader or writer below calls close on it once its work is done and
     * reopens it implicitly on the next call.
     */
    private SearchHistory db;
    /**
     * Non-null while the multi-select contextual bar is active. A fragment long click starts it
     * only when it is null, and onDestroyActionMode sets it back to null.
     */
    ActionMode mActionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_search);
        // Classifies the device by smallest screen width in dp so mTabletMode can be 0, 1 or 2.
        Configuration config = getResources().getConfiguration();
        if(config.smallestScreenWidthDp >= 600 && config.smallestScreenWidthDp < 700) {
            mTabletMode = 1;		// 7인치급 폰.
        } else if(config.smallestScreenWidthDp >= 700) {
            mTabletMode = 2;		// 10인치급 태블릿.
        }
        // Preference file "setting" holds the screen mode and the media picker state under
        // DetailMediaAll and DetailMediaList.
        prefSetting = getSharedPreferences("setting", 0);
        mScreenMode = prefSetting.getInt("screenMode", 1);

        viewAllSelect = findViewById(R.id.viewAllSelect);
        viewClose = findViewById(R.id.viewClose);
        mProgress = (RelativeLayout) findViewById(R.id.progressCircle);
        mSelectMedia = (RelativeLayout) findViewById(R.id.layoutMediaSelect);
        mDetailSearchList = (LinearLayout) findViewById(R.id.layoutDetailList);
        mDetailSearchEditLayout = (ScrollView) findViewById(R.id.layoutDetailSearchEdit);
        exListView = (ExpandableListView) findViewById(R.id.exListViewMediaSelect);
        checkAllSelect = (CheckBox) findViewById(R.id.checkAllSelect);
        mAutoKeywordTextView = (AutoCompleteTextView) findViewById(R.id.autoCompleteKeyword);
        mExKeywordsEditText = (EditText) findViewById(R.id.editTextSearchExKeywords);
        mStartDateSetButton = (Button) findViewById(R.id.buttonStartDate);
        mEndDateSetButton = (Button) findViewById(R.id.buttonEndDate);
        btnSelectMedia = (Button) findViewById(R.id.btnSelectMedia);
        btnSelectedMediaStatus = (Button) findViewById(R.id.btnSelectedMediaStatus);
        mSearchStartButton = (Button) findViewById(R.id.buttonSearchStart);
        mHideSearchEditButton = (Button) findViewById(R.id.buttonSearchInterfaceHide);
        radioAnd = (RadioButton) findViewById(R.id.radioAnd);
        radioOr = (RadioButton) findViewById(R.id.radioOr);

        // The date buttons start disabled and grey; only spinner position 3 (manual range) enables
        // them.
        mStartDateSetButton.setEnabled(false);
        mEndDateSetButton.setEnabled(false);
        mStartDateSetButton.setTextColor(Color.rgb(100, 100, 100));
        mEndDateSetButton.setTextColor(Color.rgb(100, 100, 100));

        // The style given to setProgressStyle here is a resource id; the dialog is only shown,
        // never updated with progress values, in the code below.
        scrapProgressDialog = new ProgressDialog(this);

        scrapProgressDialog.setMessage(getString(R.string.progress_scrap_message));
        scrapProgressDialog.setCancelable(false);
        scrapProgressDialog.setProgressStyle(R.style.Widget_AppCompat_ProgressBar_Horizontal);
        aq = new AQuery(this);
        mApp = (MyApplication) this.getApplication();
        arSortedCodeList = new ArrayList<String>();
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setHomeButtonEnabled(true);

        db = new SearchHistory(this);

        // Tab order must match pager page order, because tab changes and page changes set each
        // other by index. With online search off there are only the print and broadcast tabs,
        // matching a page count of 2.
        mSwitchListTabHost = (TabHost) findViewById(R.id.tabhostSwitchList);
        mSwitchListTabHost.setup();
        mSwitchListTabHost.addTab(mSwitchListTabHost.newTabSpec("지면 기사").setIndicator("지면 기사").setContent(R.id.tab1));
        if(mApp.EnableOnline) {
            mSwitchListTabHost.addTab(mSwitchListTabHost.newTabSpec("온라인 기사").setIndicator("온라인 기사").setContent(R.id.tab2));
        }
        mSwitchListTabHost.addTab(mSwitchListTabHost.newTabSpec("방송 검색").setIndicator("방송 검색").setContent(R.id.tab3));
        mSwitchListTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                // Moving the pager to the tab's index triggers onPageSelected, and refreshAdapter
                // then re-points the list adapters at the current multi-selection.
                int nPos = mSwitchListTabHost.getCurrentTab();
                if(mViewPager != null) {
                    mViewPager.setCurrentItem(nPos, true);
                }
                refreshAdapter();
            }
        });
        
        arSortedCodeList = mApp.mSortedCodeList;

        // The spinner position numbers 0 to 3 used in onItemSelected follow the order these four
        // labels are added.
        Spinner spinner = (Spinner) findViewById(R.id.spinnerSelectPeriod);
        categories = new ArrayList<String>();
        categories.add("당일");
        categories.add("최근 3일");
        categories.add("최근 7일");
        categories.add("기간 선택");

        // Time.toString starts with the local date as yyyyMMdd followed by a T and the time, so
        // the first eight characters are today's date and both ends of the range start at today.
        Time t = new Time();
        t.setToNow();
        mStartDateString = mEndDateString = t.toString().substring(0, 8);

        int year = Integer.valueOf(mStartDateString.substring(0, 4));
        // DatePickerDialog counts months from 0, so the parsed month is lowered by one; the
        // listeners add no offset back because SimpleDateFormat formats the Calendar date
        // directly.
        int month = Integer.valueOf(mStartDateString.substring(4, 6)) - 1;
        int day = Integer.valueOf(mStartDateString.substring(6, 8));
        if (startDatePickerDialog == null) {
            mStartDateDlgSetCheck = 0;
            startDatePickerDialog = new DatePickerDialog(this, mStartDateSetListener, year, month, day);
            // Dismiss and cancel both raise the flag to 1, so a date callback delivered after the
            // dialog has closed leaves the chosen dates untouched.
            startDatePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mStartDateDlgSetCheck = 1;
                }
            });
            startDatePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mStartDateDlgSetCheck = 1;
                }
            });
        }
        if (endDatePickerDialog == null) {
            mEndDateDlgSetCheck = 0;
            // Same setup as the start dialog, seeded with the same date and guarded by its own
            // flag.
            endDatePickerDialog = new DatePickerDialog(this, mEndDateSetListener, year, month, day);
            endDatePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    mEndDateDlgSetCheck = 1;
                }
            });
            endDatePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mEndDateDlgSetCheck = 1;
                }
            });
        }

        dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Only position 3 enables and darkens the date buttons; every other position greys
            // them out, since their dates are computed here.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 3) {
                    mStartDateSetButton.setEnabled(true);
                    mEndDateSetButton.setEnabled(true);
                    mStartDateSetButton.setTextColor(Color.rgb(0, 0, 0));
                    mEndDateSetButton.setTextColor(Color.rgb(0, 0, 0));
                    mStartDateSetButton.setBackgroundResource(R.drawable.style_btn_detail_media);
                    mEndDateSetButton.setBackgroundResource(R.drawable.style_btn_detail_media);
                } else {
                    mStartDateSetButton.setEnabled(false);
                    mEndDateSetButton.setEnabled(false);
                    mStartDateSetButton.setTextColor(Color.rgb(100, 100, 100));
                    mEndDateSetButton.setTextColor(Color.rgb(100, 100, 100));
                    mStartDateSetButton.setBackgroundResource(R.drawable.style_btn_detail_period);
                    mEndDateSetButton.setBackgroundResource(R.drawable.style_btn_detail_period);
                }

                // The offsets are days before today, so the ranges are inclusive: minus 2 days
                // plus today gives three days, minus 6 days plus today gives seven days.
                Calendar cal0 = Calendar.getInstance();
                Calendar cal1 = Calendar.getInstance();
                cal1.add(Calendar.DATE, -2);
                Calendar cal7 = Calendar.getInstance();
                cal7.add(Calendar.DATE, -6);
                Date d0 = cal0.getTime();
                Date d1 = cal1.getTime();
                Date d7 = cal7.getTime();
                // Dashed dates go on the buttons; the same strings with dashes removed become the
                // yyyyMMdd values sent with the search.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
                String today = simpleDateFormat.format(d0);
                String threeDays = simpleDateFormat.format(d1);
                String sevenDays = simpleDateFormat.format(d7);

                switch (position) {
                    case 0:
                        mStartDateSetButton.setText(today);
                        mEndDateSetButton.setText(today);
                        mStartDateString = today.replace("-", "");
                        mEndDateString = today.replace("-", "");
                        break;
                    case 1:
                        mStartDateSetButton.setText(threeDays);
                        mEndDateSetButton.setText(today);
                        mStartDateString = threeDays.replace("-", "");
                        mEndDateString = today.replace("-", "");
                        break;
                    case 2:
                        mStartDateSetButton.setText(sevenDays);
                        mEndDateSetButton.setText(today);
                        mStartDateString = sevenDays.replace("-", "");
                        mEndDateString = today.replace("-", "");
                        break;
                    // Manual range keeps whatever dates are already set; the user changes them
                    // through the date dialogs.
                    case 3:
                        break;
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // Seeds the dialog from the current start string and resets the guard flag to 0 so the
        // next date set is accepted.
        mStartDateSetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int year = Integer.valueOf(mStartDateString.substring(0, 4));
                int month = Integer.valueOf(mStartDateString.substring(4, 6)) - 1;
                int day = Integer.valueOf(mStartDateString.substring(6, 8));
                mStartDateDlgSetCheck = 0;
                startDatePickerDialog.updateDate(year, month, day);
                startDatePickerDialog.show();
            }
        });

        // Mirror of the start button for the end date, using the end string and the end dialog's
        // own flag.
        mEndDateSetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int year = Integer.valueOf(mEndDateString.substring(0, 4));
                int month = Integer.valueOf(mEndDateString.substring(4, 6)) - 1;
                int day = Integer.valueOf(mEndDateString.substring(6, 8));
                mEndDateDlgSetCheck = 0;
                endDatePickerDialog.updateDate(year, month, day);
                endDatePickerDialog.show();
            }
        });

        mSearchStartButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // SearchStart runs before the keyboard is hidden; it may return early with a toast
                // when the keyword is empty, and the keyboard is hidden either way.
                SearchStart();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mAutoKeywordTextView.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mExKeywordsEditText.getWindowToken(), 0);
            }
        });

        // Press highlight: a translucent colour filter is drawn over the background on touch down
        // and cleared on release or once the finger moves more than 30 px outside the view; on a
        // 200 px wide button an x of 240 clears it. Returning false lets the normal click still
        // fire.
        mStartDateSetButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setColorFilter(0x32FFC0C0, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if ((int) event.getX() < -30 || (int) event.getX() > (v.getRight() - v.getLeft() + 30) || (int) event.getY() < -30
                                || (int) event.getY() > (v.getBottom() - v.getTop() + 30)) {
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return false;
            }
        });

        // The end date button gets the same press highlight and 30 px tolerance as the start
        // button.
        mEndDateSetButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setColorFilter(0x32FFC0C0, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if ((int) event.getX() < -30 || (int) event.getX() > (v.getRight() - v.getLeft() + 30) || (int) event.getY() < -30
                                || (int) event.getY() > (v.getBottom() - v.getTop() + 30)) {
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return false;
            }
        });

        // The search button uses a different filter colour but the same 30 px drag-out and release
        // rules.
        mSearchStartButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setColorFilter(0x32000000, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if ((int) event.getX() < -30 || (int) event.getX() > (v.getRight() - v.getLeft() + 30) || (int) event.getY() < -30
                                || (int) event.getY() > (v.getBottom() - v.getTop() + 30)) {
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return false;
            }
        });

        // Returns to the result panel only when a search has completed; the action bar title is
        // restored only when refreshAllList has already set one.
        mHideSearchEditButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCurSearchData != null) {
                    mDetailSearchEditLayout.setVisibility(View.GONE);
                    mDetailSearchList.setVisibility(View.VISIBLE);
                    if (mTitle.isEmpty()) {
                        return;
                    }
                    getActionBar().setTitle(mTitle);
                    getActionBar().setSubtitle(mSubTitle);
                }
            }
        });

        // The two radio buttons form a pair; whichever becomes checked decides mIsOR for the next
        // search.
        radioAnd.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mIsOR = false;
                }
            }
        });
        radioOr.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mIsOR = true;
                }
            }
        });

        // The adapter is built from the application's category list and category-to-media map, and
        // every group is expanded so all media are visible at once.
        mCategoryList = mApp.arCategoryList;
        mHashMap = mApp.mapCategoryGroupMedia;
        mediaListAdapter = new DetailSearchMediaListAdapter(this, mCategoryList, mHashMap);
        exListView.setAdapter(mediaListAdapter);

        for(int i = 0; i < mCategoryList.size(); i++) {
            exListView.expandGroup(i);
        }

        // A saved selection from an earlier session pre-checks the list; with nothing saved, every
        // code in the sorted list is checked.
        Set<String> selectionSet = prefSetting.getStringSet("DetailMediaList", null);
        if(selectionSet != null) {
            mSelectedMediaList = new ArrayList<String>(selectionSet);
            mediaListAdapter.initChildCheck(mSelectedMediaList);
        } else {
            mediaListAdapter.initChildCheck(mApp.mSortedCodeList);
        }

        // DetailMediaAll defaults to true, and when set it wins over any saved set: the full
        // sorted list becomes the selection and its size goes on the button.
        if(prefSetting.getBoolean("DetailMediaAll", true)) {
            mSelectedMediaList = mApp.mSortedCodeList;
            btnSelectMedia.setText("매체 선택 (" + mSelectedMediaList.size() + "개)");
        }

        // Returning true consumes each touch, so the overlay blocks the list underneath while
        // all-select is on.
        viewAllSelect.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        btnSelectMedia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the keyboard, shows the picker, syncs the all-select box from preferences
                // and hides the action bar; the overlay is made visible only for all-select, and
                // checking the box also raises it through its own listener.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mAutoKeywordTextView.getWindowToken(), 0);

                mSelectMedia.setVisibility(View.VISIBLE);
                isAllSelect = prefSetting.getBoolean("DetailMediaAll", true);
                checkAllSelect.setChecked(isAllSelect);
                if(isAllSelect) {
                    viewAllSelect.setVisibility(View.VISIBLE);
                }
                getActionBar().hide();
            }
        });

        // The media button gets the same press highlight as the date buttons.
        btnSelectMedia.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setColorFilter(0x32FFC0C0, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if ((int) event.getX() < -30 || (int) event.getX() > (v.getRight() - v.getLeft() + 30) || (int) event.getY() < -30
                                || (int) event.getY() > (v.getBottom() - v.getTop() + 30)) {
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return false;
            }
        });

        btnSelectedMediaStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At least one medium must be checked unless all-select is on; otherwise a toast
                // is shown and the picker stays open.
                if(mediaListAdapter.getCheckedCount() == 0 && !checkAllSelect.isChecked()) {
                    showMsg("1개 이상의 매체를 선택해 주세요.");
                    return;
                }

                SharedPreferences.Editor editor = prefSetting.edit();
                if(checkAllSelect.isChecked()) {
                    editor.putBoolean("DetailMediaAll", true);
                } else {
                    editor.putBoolean("DetailMediaAll", false);
                }

                // The checked children are saved as a HashSet, which drops order and duplicates;
                // commit writes synchronously so the values are in place before any later read.
                mSelectedMediaList = mediaListAdapter.getSelectedChild();
                Set<String> selectedSet = new HashSet<String>();
                selectedSet.addAll(mSelectedMediaList);

                editor.putStringSet("DetailMediaList", selectedSet);
                editor.commit();

                mSelectMedia.setVisibility(View.GONE);
                getActionBar().show();
            }
        });

        // Confirms exactly like the status button, then also refreshes the keyword history
        // drop-down after the picker closes.
        viewClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mediaListAdapter.getCheckedCount() == 0 && !checkAllSelect.isChecked()) {
                    showMsg("1개 이상의 매체를 선택해 주세요.");
                    return;
                }

                SharedPreferences.Editor editor = prefSetting.edit();
                if(checkAllSelect.isChecked()) {
                    editor.putBoolean("DetailMediaAll", true);
                } else {
                    editor.putBoolean("DetailMediaAll", false);
                }

                mSelectedMediaList = mediaListAdapter.getSelectedChild();
                Set<String> selectedSet = new HashSet<String>();
                selectedSet.addAll(mSelectedMediaList);

                editor.putStringSet("DetailMediaList", selectedSet);
                editor.commit();

                mSelectMedia.setVisibility(View.GONE);
                loadHistory("");
                getActionBar().show();
            }
        });

        // The status button gets the same press highlight as the other buttons.
        btnSelectedMediaStatus.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getBackground().setColorFilter(0x32FFC0C0, PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if ((int) event.getX() < -30 || (int) event.getX() > (v.getRight() - v.getLeft() + 30) || (int) event.getY() < -30
                                || (int) event.getY() > (v.getBottom() - v.getTop() + 30)) {
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                return false;
            }
        });

        checkAllSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking all-select disables the list, raises the touch-blocking overlay and
                // labels both buttons with the full code count; unchecking shows the adapter's
                // checked count instead.
                if(isChecked) {
                    exListView.setEnabled(false);
                    viewAllSelect.setVisibility(View.VISIBLE);
                    btnSelectMedia.setText("매체 선택 (" + arSortedCodeList.size() + "개)");
                    btnSelectedMediaStatus.setText("매체 선택 (" + arSortedCodeList.size() + "개)");
                } else {
                    exListView.setEnabled(true);
                    viewAllSelect.setVisibility(View.GONE);
                    btnSelectMedia.setText("매체 선택 (" + mediaListAdapter.getCheckedCount() + "개)");
                    btnSelectedMediaStatus.setText("매체 선택 (" + mediaListAdapter.getCheckedCount() + "개)");
                }
            }
        });

        mAutoKeywordTextView.setOnClickListener(new AutoCompleteTextView.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the keyword field lists the whole history, since an empty filter matches
                // every query.
                loadHistory("");
            }
        });

        mAutoKeywordTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field brings back the full history list; other edits are left to
                // the adapter's own filter.
                if (s.length() == 0) {
                    loadHistory("");
                }
            }
        });

        mAutoKeywordTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Forces the keyboard up and focuses the keyword field so typing can start immediately.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mAutoKeywordTextView, InputMethodManager.SHOW_FORCED);

        mAutoKeywordTextView.requestFocus();
    }

    // Activity가 사용자에게 보여질 때 호출
    @Override
    public void onStart() {
        super.onStart();
    }

    // Activity가 완전히 가려졌을 때 호출
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.detail_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home returns from results to the search form and returns false; from the form it
        // finishes the activity.
        if (id == android.R.id.home) {
            if (mDetailSearchEditLayout.getVisibility() == View.GONE) {
                showSearchLayout();
                return false;
            } else {
                this.finish();
            }
            return true;
        }

        // The menu search action also reopens the form, then falls through to the default
        // handling.
        if (id == R.id.action_detail_search) {
            showSearchLayout();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the history drop-down from every stored query that starts with filter; an empty
     * filter matches all of them because every string starts with the empty string. Each match
     * becomes a KeywordItem with a delete icon, and a new adapter replaces the old one before the
     * drop-down is shown.
     */
    private void loadHistory(String filter) {
        List<SearchHistoryInfo> list = db.getAllInfo();

        if (items == null) {
            items = new ArrayList<String>();
        } else {
            items.clear();
        }

        List<KeywordItem> keywordItems = new ArrayList<>();

        for (SearchHistoryInfo info : list) {
            if (info.getQuery().startsWith(filter)) {
                items.add(info.getQuery());
                keywordItems.add(new KeywordItem(info.getQuery(), R.drawable.ic_del));
            }
        }

        // items is reversed, while keywordItems keeps the order getAllInfo returned; the drop-down
        // is built from keywordItems.
        Collections.reverse(items);
        db.close();

        // Each cursor row carries the loop index as _id and the query text from the reversed items
        // list.
        final String KEY_ID = "_id";
        final String KEY_COLUMN_TEXT = "text";
        String[] columnNames = { KEY_ID, KEY_COLUMN_TEXT };
        Object[] temp = new Object[] { 0, "default" };
        MatrixCursor cursor = new MatrixCursor(columnNames);

        for (int i = 0; i < items.size(); i++) {
            temp[0] = i;
            temp[1] = items.get(i);
            cursor.addRow(temp);
        }

        AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, keywordItems);
        mAutoKeywordTextView.setAdapter(adapter);
        mAutoKeywordTextView.showDropDown();
    }

    private void showSearchLayout() {	// 검색 설정 레이아웃을 보여줌.
        mDetailSearchEditLayout.setVisibility(View.VISIBLE);
        mDetailSearchList.setVisibility(View.GONE);

        // Clearing the keyword, focusing it and resetting the title and subtitle makes the screen
        // look as it did before any search.
        mAutoKeywordTextView.setText(null);
        mAutoKeywordTextView.requestFocus();
        getActionBar().setTitle("상세 검색");
        getActionBar().setSubtitle(null);

        // The keyboard call is deferred 100 ms to a posted runnable, after the visibility change
        // above has been handled.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new keyboardShowHandler(), 100);
    }

    /**
     * Asks the input method to show the keyboard for the keyword field without the forced flag
     * used in onCreate.
     */
    private class keyboardShowHandler implements Runnable {
        public void run() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mAutoKeywordTextView, 0);
        }
    }

    public void onBackPressed() {
        // Back first closes an open article detail on the current page by returning that fragment
        // to its list; the broadcast page has no list, so its fragment skips this step.
        if (mViewPager != null) {
            int nPos = mViewPager.getCurrentItem();
            PlaceholderFragment fragment = (PlaceholderFragment) mSectionsPagerAdapter.getRegisteredFragment(nPos);
            if (fragment.mList != null && fragment.mList.getVisibility() == View.GONE) {
                fragment.ListShowHide(true);
                return;
            }
        }

        // Next, from the result panel back goes to the search form instead of leaving.
        if (mDetailSearchEditLayout.getVisibility() == View.GONE) {
            showSearchLayout();
            return;
        }

        // With the media picker open, back applies the same validation and saving as the confirm
        // button, then closes the picker.
        if (mSelectMedia.getVisibility() == View.VISIBLE) {
            if (mediaListAdapter.getCheckedCount() == 0 && !checkAllSelect.isChecked()) {
                showMsg("1개 이상의 매체를 선택해 주세요.");
                return;
            }

            SharedPreferences.Editor editor = prefSetting.edit();

            if (checkAllSelect.isChecked()) {
                editor.putBoolean("DetailMediaAll", true);
            } else {
                editor.putBoolean("DetailMediaAll", false);
            }

            mSelectedMediaList = mediaListAdapter.getSelectedChild();
            Set<String> selectedSet = new HashSet<String>();
            selectedSet.addAll(mSelectedMediaList);

            editor.putStringSet("DetailMediaList", selectedSet);
            editor.commit();

            mSelectMedia.setVisibility(View.GONE);
            getActionBar().show();
            return;
        }

        // Only when none of the panels above claimed the key does the activity finish normally.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys zoom the article text only after a search has created the pager and the
        // current page's fragment is registered; otherwise they keep their normal role.
        if (mViewPager == null) {
            return super.onKeyDown(keyCode, event);
        }

        int nPos = mViewPager.getCurrentItem();
        PlaceholderFragment fragment = (PlaceholderFragment) mSectionsPagerAdapter.getRegisteredFragment(nPos);

        if (fragment == null) {
            return super.onKeyDown(keyCode, event);
        }

        // Zoom steps are 20 percent. From 100, volume up gives 120, 140, up to 220; at 220 the
        // check above 200 stops further growth. Returning true keeps the system volume from
        // changing.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            WebView webViewContents = fragment.mContentsWV;
            WebSettings setting = webViewContents.getSettings();

            if (setting.getTextZoom() > 200) {
                return true;
            }

            setting.setTextZoom(setting.getTextZoom() + 20);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            WebView webViewContents = fragment.mContentsWV;
            WebSettings setting = webViewContents.getSettings();
            // Volume down steps by 20 until the zoom is below 25: from 100 it goes 80, 60, 40, 20
            // and then stops, so the smallest reachable value from 100 is 20.
            if (setting.getTextZoom() < 25) {
                return true;
            }

            setting.setTextZoom(setting.getTextZoom() - 20);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private void showMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Splits both fields on single spaces and joins the non-empty words with underscores; for
     * example "tax  cut" becomes "tax_cut", because the double space yields an empty piece that is
     * skipped. refreshAllList later turns underscores back into spaces for the title.
     */
    private void SearchStart() {
        String strKeywords = mAutoKeywordTextView.getText().toString();
        String strExKeywords = mExKeywordsEditText.getText().toString();
        String[] keywords = strKeywords.trim().split(" ");
        String keyword = "";
        String exKeyword = "";

        for (String k : keywords) {
            if (k != null && k.length() > 0) {
                if (keyword.isEmpty()) {
                    keyword += k;
                } else {
                    keyword += "_" + k;
                }
            }
        }

        for (String k : strExKeywords.trim().split(" ")) {
            if (k != null && k.length() > 0) {
                if (exKeyword.isEmpty()) {
                    exKeyword += k;
                } else {
                    exKeyword += "_" + k;
                }
            }
        }

        // Only the keyword is required; an empty excluded-keyword field is sent as an empty
        // string.
        if (keyword.isEmpty()) {
            showMsg("검색어를 입력하세요.");
            return;
        }

        // The result panel and progress circle appear before the fetch starts, and mRefreshing
        // blocks touches until the polling runnable finishes.
        mDetailSearchEditLayout.setVisibility(View.GONE);
        mDetailSearchList.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        mRefreshing = true;

        SearchData sd = new SearchData(mApp);

        // With all-select stored, the full sorted code list is sent regardless of what the picker
        // last saved.
        if(prefSetting.getBoolean("DetailMediaAll", true)){
            mSelectedMediaList = mApp.mSortedCodeList;
        }
        sd.mMediaCodeList = mSelectedMediaList;
        sd.mKeywords = keyword;
        sd.mExKeywords = exKeyword;
        sd.mStartDate = mStartDateString;
        sd.mEndDate = mEndDateString;
        sd.mIsOR = mIsOR;
        sd.mIsReporter = false;

        // The new search is appended to the application's search list, and mSD marks it as the one
        // the poller waits for.
        mApp.mSearchDataList.add(sd);

        mSD = sd;

        // A case-insensitive match against stored queries records the keyword with addInfoSame; a
        // new keyword is stored with addInfo. The loop stops at the first match.
        boolean isSame = false;
        List<SearchHistoryInfo> list = db.getAllInfo();
        for (SearchHistoryInfo info : list) {
            if (info.getQuery().equalsIgnoreCase(keyword)) {
                db.addInfoSame(new SearchHistoryInfo(keyword));
                isSame = true;
                break;
            }
        }

        if (!isSame) {
            db.addInfo(new SearchHistoryInfo(keyword));
        }

        db.close();

        // getSearchArticleList starts the fetch and returns; completion is detected only through
        // the finish flags polled from here every 10 ms.
        sd.getSearchArticleList();
        Handler mHandler = new Handler();
        mHandler.postDelayed(new getSearchDataWaitHandler(), 10);
    }

    /**
     * Re-posts itself every 10 ms until both mIsPaperFinish and mIsOnlineFinish are true, then
     * promotes mSD to the displayed search, fills the pages and ends the loading state. A null mSD
     * simply ends loading.
     */
    private class getSearchDataWaitHandler implements Runnable {
        public void run() {
            if (mSD == null) {
                mRefreshing = false;
                mProgress.setVisibility(View.GONE);
            } else if (mSD.mIsPaperFinish &&  mSD.mIsOnlineFinish) {
                mCurSearchDataKey = mSD.mKeyID;
                mCurSearchData = mSD;
                refreshAllList();
                mRefreshing = false;
                mProgress.setVisibility(View.GONE);
            } else {
                Handler mHandler = new Handler();
                mHandler.postDelayed(new getSearchDataWaitHandler(), 10);
            }
        }
    }

    /**
     * Filled by refreshAllList and reused by the hide button to restore the action bar after
     * returning to results.
     */
    private String mTitle = "", mSubTitle = "";

    public void refreshAllList() {
        // Title shows keywords with underscores replaced by spaces; subtitle is the raw
        // yyyyMMdd~yyyyMMdd range from the search.
        mTitle = "검색어 : " + mCurSearchData.mKeywords.replace("_", " ");
        mSubTitle = mCurSearchData.mStartDate + "~" + mCurSearchData.mEndDate;
        getActionBar().setTitle(mTitle);
        getActionBar().setSubtitle(mSubTitle);

        // The first completed search creates the pager adapter, whose getItem reads
        // mCurSearchData, so mCurSearchData must be set before this point.
        if(mSectionsPagerAdapter == null) {
            mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager());
            mViewPager = (ViewPager)findViewById(R.id.pager);
            mViewPager.setAdapter(mSectionsPagerAdapter);
            // Leaving a result page resets the other result pages to list view with no highlighted
            // row; this runs only when online search is on, since only then do two result pages
            // exist.
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    mSwitchListTabHost.setCurrentTab(position);
                    if(mApp.EnableOnline) {
                        if(position == 1 || position == 2) {
                            PlaceholderFragment paperFragment = (PlaceholderFragment) mSectionsPagerAdapter.getRegisteredFragment(0);
                            if (paperFragment != null && paperFragment.arArticles.size() > 0) {
                                paperFragment.ListShowHide(true);
                                ((DetailSearchListViewAdapter) (paperFragment.mList.getAdapter())).mSelectedIndex = -1;
                                ((DetailSearchListViewAdapter) (paperFragment.mList.getAdapter())).notifyDataSetChanged();
                            }
                        }

                        if(position == 0 || position == 2) {
                            PlaceholderFragment onlineFragment = (PlaceholderFragment) mSectionsPagerAdapter.getRegisteredFragment(1);
                            if (onlineFragment != null && onlineFragment.arArticles.size() > 0) {
                                onlineFragment.ListShowHide(true);
                                ((DetailSearchListViewAdapter) (onlineFragment.mList.getAdapter())).mSelectedIndex = -1;
                                ((DetailSearchListViewAdapter) (onlineFragment.mList.getAdapter())).notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        } else {
            // Later searches reuse the existing fragments: each gets the new article list, its
            // empty-result notice, list view, scroll reset and a cleared selection, and changeList
            // swaps the adapter data.
            mViewPager.setCurrentItem(0);
            mSwitchListTabHost.setCurrentTab(0);

            PlaceholderFragment paperFragment = (PlaceholderFragment) mSectionsPagerAdapter.getRegisteredFragment(0);
            PlaceholderFragment onlineFragment = (PlaceholderFragment) mSectionsPagerAdapter.getRegisteredFragment(1);

            paperFragment.arArticles = mCurSearchData.mPaperArticleList;
            if (paperFragment.arArticles.size() == 0) {
                if(paperFragment.mZeroArticleLayout != null) {
                    paperFragment.mZeroArticleLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if(paperFragment.mZeroArticleLayout != null) {
                    paperFragment.mZeroArticleLayout.setVisibility(View.GONE);
                }
            }

            if (paperFragment.mList != null) {
                paperFragment.ListShowHide(true);
                paperFragment.mList.setScrollY(0);
                ((DetailSearchListViewAdapter)(paperFragment.mList.getAdapter())).mSelectedIndex = -1;
                ((DetailSearchListViewAdapter)(paperFragment.mList.getAdapter())).changeList(mCurSearchData.mPaperArticleList);
            }

            if(mApp.EnableOnline) {
                onlineFragment.arArticles = mCurSearchData.mOnlineArticleList;
                if (onlineFragment.arArticles.size() == 0) {
                    if(onlineFragment.mZeroArticleLayout != null) {
                        onlineFragment.mZeroArticleLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(onlineFragment.mZeroArticleLayout != null) {
                        onlineFragment.mZeroArticleLayout.setVisibility(View.GONE);
                    }
                }

                if (onlineFragment.mList != null) {
                    onlineFragment.ListShowHide(true);
                    onlineFragment.mList.setScrollY(0);
                    ((DetailSearchListViewAdapter)(onlineFragment.mList.getAdapter())).mSelectedIndex = -1;
                    ((DetailSearchListViewAdapter)(onlineFragment.mList.getAdapter())).changeList(mCurSearchData.mOnlineArticleList);
                }
            }
        }

        // Every path ends on the first page and tab, and notifyDataSetChanged asks the pager to
        // refresh its pages.
        mViewPager.setCurrentItem(0);
        mSwitchListTabHost.setCurrentTab(0);
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Launches another installed application by its package name; getPackageInfo throws
     * NameNotFoundException when it is absent, and the user is sent to its store page through a
     * market URI instead.
     */
    public void openClippingOn() {
        try {
            this.getPackageManager().getPackageInfo("com.rennemex.ClipPingOn", PackageManager.GET_META_DATA);
            startActivity(this.getPackageManager().getLaunchIntentForPackage("com.rennemex.ClipPingOn"));
        } catch (PackageManager.NameNotFoundException e) {
            Uri uri = Uri.parse("market://details?id=com.rennemex.ClipPingOn");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }


    /**
     * Supplies the result pages: 0 print, 1 online and 2 broadcast with online search on; 0 print
     * and 1 broadcast with it off.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Live fragments by page position, added in instantiateItem and removed in destroyItem;
         * getRegisteredFragment returns null for a page not currently instantiated.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment exists yet for the position, so
         * the article list assigned here is the one current at creation; later searches reach
         * existing fragments through refreshAllList. The empty-notice checks here find the layout
         * null because the fragment's view does not exist yet; onCreateView applies the same rule
         * later.
         */
        @Override
        public Fragment getItem(int position) {
            PlaceholderFragment fragment = PlaceholderFragment.newInstance(position);
            if(position == 0) {
                fragment.arArticles = mCurSearchData.mPaperArticleList;
                if (fragment.arArticles.size() == 0) {
                    if(fragment.mZeroArticleLayout != null) {
                        fragment.mZeroArticleLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(fragment.mZeroArticleLayout != null) {
                        fragment.mZeroArticleLayout.setVisibility(View.GONE);
                    }
                }
            }

            // With online search on, position 1 takes the online article list; position 2 was
            // already marked as broadcast by newInstance.
            if(mApp.EnableOnline) {
                if(position == 1) {
                    fragment.arArticles = mCurSearchData.mOnlineArticleList;
                    if (fragment.arArticles.size() == 0) {
                        if(fragment.mZeroArticleLayout != null) {
                            fragment.mZeroArticleLayout.setVisibility(View.VISIBLE);
                        }
                    }else {
                        if(fragment.mZeroArticleLayout != null) {
                            fragment.mZeroArticleLayout.setVisibility(View.GONE);
                        }
                    }
                } else if(position == 1) {
                    fragment.mIsBangsong = true;
                }
            } else {
                // With online search off, position 1 is the broadcast page, so the flag is set
                // here since newInstance only flags position 2.
                if(position == 1) {
                    fragment.mIsBangsong = true;
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages without online search, three with it; refreshAdapter and the back handling
            // rely on the broadcast page being the last.
            if(!mApp.EnableOnline) {
                return 2;
            }
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "지면 검색";
                case 1:
                    if(!mApp.EnableOnline) {
                        return "방송 검색";
                    }
                    return "온라인 검색";
                case 2:
                    return "방송 검색";
            }
            return "";
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Registering after the superclass returns covers both freshly created and reattached
            // fragments, so lookups by position find whatever is on screen.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The entry is removed before the superclass detaches the fragment, so a later lookup
            // for this position returns null.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }
    }

    /**
     * One result page: a list of articles and, after a tap, a detail view with the page image,
     * highlights and text, plus scrap, share and multi-select. The broadcast variant only shows a
     * link to another app.
     */
    public static class PlaceholderFragment extends Fragment {

        private MyApplication mApp = null;
        public ListView mList = null;
        private ImageView mArticleImageIV = null;
        private WebView mContentsWV = null;
        private TextView mTitleTV = null;
        private ExScrollview mDetailView = null;
        private TextView tvArticleInfo;
        private RelativeLayout mZeroArticleLayout;
        private RelativeLayout mClippingOnLinkLayout;
        private Button mClippingOnLinkBtn;


        /**
         * Result list for this page, assigned by reference from the current SearchData; the list
         * adapter and scrap marking read it directly.
         */
        private ArrayList<Article> arArticles = null;
        public boolean mIsBangsong = false;
        DetailSearchListViewAdapter adapter;
        private AQuery aq = null;
        private Button btnScrap, btnShare;
        private FrameLayout mArticleViewLayout;
        /**
         * Index into arArticles of the article shown in the detail view; scrap, share and the
         * return-to-list button act on this index, which starts at 0.
         */
        private int nTouchedArticle = 0;
        private Button mSpanBtn = null;
        private Context mContext = null;
        /**
         * Set while changeCurrentArticle runs its synchronous part, so a second call in that time
         * returns at once and a tap on the image posts nothing.
         */
        private boolean mFragRefreshing = false;
        /**
         * Tap state for the page image: the first tap sets it and posts the open, a second tap
         * within 500 ms clears it so the posted open returns without acting.
         */
        private boolean mDoubleTab = false;

        /**
         * Path, serial and highlight rectangles of the article to open, captured at tap time and
         * read 500 ms later by openArticleViewhandler.
         */
        private String mOpenArticleServerPath = "";
        private String mOpenArticleSerial = "";
        private ArrayList<Rect> mOpenArticleRect = null;
        /**
         * Opens ArticleViewActivity for the captured article with image path, member number, ID,
         * serial, highlight rectangles and highlight on; FLAG_ACTIVITY_CLEAR_TOP brings an
         * existing instance forward with the activities above it closed. mDoubleTab is cleared
         * afterwards so the next tap starts over.
         */
        class openArticleViewhandler implements Runnable {
            public void run() {
                if(!mDoubleTab) {
                    return;
                }

                Intent intent = new Intent(mContext, ArticleViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("ImagePath", mOpenArticleServerPath);
                bundle.putString("MemberNum", ((DetailSearchActivity) getActivity()).mApp.mMemberNum);
                bundle.putString("ID", ((DetailSearchActivity) getActivity()).mApp.mID);
                bundle.putString("Serial", mOpenArticleSerial);
                bundle.putParcelableArrayList("Rect", mOpenArticleRect);
                bundle.putBoolean("highlight", true);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                mDoubleTab = false;
            }
        }

        /**
         * The framework recreates fragments through this public no-argument constructor, which is
         * why setup goes through newInstance and arguments.
         */
        public PlaceholderFragment() {
        }

        /**
         * Section 2 is the broadcast page; the position is also stored in the arguments under
         * VIEW_POSITION.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            boolean isBangsong = false;
            if (sectionNumber == 2) {
                isBangsong = true;
            }

            PlaceholderFragment fragment = new PlaceholderFragment();
            fragment.mIsBangsong = isBangsong;
            Bundle args = new Bundle();
            args.putInt("VIEW_POSITION", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View detailSearchView = inflater.inflate(R.layout.fragment_main_search, container, false);
            // mContext comes from the inflated view and is later cast to DetailSearchActivity, so
            // these casts depend on it being that activity.
            mContext = detailSearchView.getContext();
            mApp = ((DetailSearchActivity) getActivity()).mApp;
            aq = new AQuery(detailSearchView);
            mArticleViewLayout = (FrameLayout) detailSearchView.findViewById(R.id.articleViewLayout);
            mTitleTV = (TextView) detailSearchView.findViewById(R.id.searchArticleTitle);
            mArticleImageIV = (ImageView) detailSearchView.findViewById(R.id.ivArticleImage);
            mContentsWV = (WebView)detailSearchView.findViewById(R.id.tvArticleContents);
            mDetailView = (ExScrollview) detailSearchView.findViewById(R.id.scrollSearchArticle);
            tvArticleInfo = (TextView)detailSearchView.findViewById(R.id.textViewArticleInfo);
            mZeroArticleLayout = (RelativeLayout) detailSearchView.findViewById(R.id.zeroSearchData);
            mClippingOnLinkLayout = (RelativeLayout) detailSearchView.findViewById(R.id.goClippingOn);
            mClippingOnLinkBtn = (Button) detailSearchView.findViewById(R.id.buttonLinkClippingOn);
            mClippingOnLinkBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ((DetailSearchActivity)mContext).openClippingOn();
                }
            });

            // The broadcast page returns here with only its link shown, leaving mList, btnScrap
            // and adapter null; callers check mList before using the list.
            if(mIsBangsong) {
                mClippingOnLinkLayout.setVisibility(View.VISIBLE);
                return detailSearchView;
            }

            // A page created without results gets an empty list so the adapter and size checks
            // below have something to work on.
            if(arArticles == null) {
                arArticles = new ArrayList<Article>();
            }

            btnScrap = (Button)detailSearchView.findViewById(R.id.buttonScrap);
            // The scrap button is hidden when scrapping is disabled for the user; its listener is
            // still attached.
            if(!((DetailSearchActivity)mContext).mApp.mEnableScrap) {
                btnScrap.setVisibility(View.GONE);
            }
            // Chooses the scrap path from two application flags. Scrapbook plus cloud uses
            // ScrapArticleSync (or the folder picker for a new scrap), scrapbook without cloud
            // toggles through ScrapArticle5, and with no scrapbook ScrapDel or ScrapAdd is used. A
            // new scrap also logs a select_content event first.
            btnScrap.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (arArticles.size() == 0) {
                        return;
                    }

                    // Acts on the article currently open in the detail view, identified by
                    // nTouchedArticle.
                    Article ar = arArticles.get(nTouchedArticle);
                    if(ar.scrapped) {
                        if (((DetailSearchActivity) mContext).mApp.mScrapBookEnable) {
                            if (mApp.mScrapCloudEnable) {
                                ScrapArticleSync(ar);
                            } else {
                                ScrapArticle5(ar);
                            }
                        } else {
                            ScrapDel(ar.serial, ar.scrapID);
                        }
                    } else {
                        ((DetailSearchActivity) mContext).mApp.sendGoogleAnalyticsEventLog(ar.serial, "scrap", "select_content");
                        if (((DetailSearchActivity) mContext).mApp.mScrapBookEnable) {
                            if (mApp.mScrapCloudEnable) {
                                ScrapFolderMenu(ar);
                            } else {
                                ScrapArticle5(ar);
                            }
                        } else {
                            ScrapAdd(ar.serial, ar.title);
                        }
                    }
                }
            });

            btnShare = (Button)detailSearchView.findViewById(R.id.buttonShare);
            // Sharing is delegated to the activity's shareFile with the open article; an empty
            // page does nothing.
            btnShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (arArticles.size() == 0) {
                        return;
                    }
                    Article ar = arArticles.get(nTouchedArticle);

                    ((DetailSearchActivity) mContext).shareFile(ar);
                }
            });

            mSpanBtn = (Button)detailSearchView.findViewById(R.id.buttonSpanList);
            // Returns from the detail view to the list; the check guards the broadcast page and
            // empty results.
            mSpanBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (mList == null || arArticles.size() <= 0) {
                        return;
                    }

                    ListShowHide(true);
                    Article ar = arArticles.get(nTouchedArticle);
                    // Returning to the list also sets the scrap button's visibility. It is hidden
                    // for an online article whose media is not in mCheckOnlineMediaList while
                    // mCheckOn is not 0, and shown otherwise only when scrapping is enabled.
                    if(ar.isOnlineArticle && !((DetailSearchActivity)mContext).mApp.mCheckOnlineMediaList.contains(ar.online_mediacode) && ((DetailSearchActivity)mContext).mApp.mCheckOn != 0){
                        btnScrap.setVisibility(View.GONE);
                    }
                    else if (((DetailSearchActivity)mContext).mApp.mEnableScrap) {
                        btnScrap.setVisibility(View.VISIBLE);
                    }
                }
            });

            // The adapter gets the activity's multiSelectList at this moment; refreshAdapter
            // points it at a new list whenever multi-select starts or ends.
            adapter = new DetailSearchListViewAdapter(mContext, R.layout.article_list_item_with_info, arArticles, this, ((DetailSearchActivity) getActivity()).multiSelectList);
            mList = (ListView) detailSearchView.findViewById(R.id.listviewSearchArticles);
            mList.setAdapter(adapter);
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // In multi-select mode a tap toggles the article in the selection; otherwise
                    // it opens the article and collapses the list.
                    if( ((DetailSearchActivity)getActivity()).isMultiSelect ) {
                        multi_select(position);
                    } else {
                        changeCurrentArticle(arArticles.get(position).serial, true);
                    }
                }
            });

            mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The first long click creates a fresh selection, turns on multi-select and
                    // starts the action mode if none is active; every long click then toggles the
                    // pressed article. Returning true keeps a normal click from also firing.
                    if( !((DetailSearchActivity)getActivity()).isMultiSelect ) {
                        ((DetailSearchActivity)getActivity()).multiSelectList = new ArrayList<>();
                        ((DetailSearchActivity)getActivity()).isMultiSelect = true;
                        if( ((DetailSearchActivity)getActivity()).mActionMode == null ) {
                            ((DetailSearchActivity)getActivity()).mActionMode = getActivity().startActionMode( mActionModeCallback );
                        }
                    }

                    multi_select(position);
                    adapter.notifyDataSetChanged();
                    return true;
                }
            });

            // Shows the empty-result notice when this page has no articles.
            if (arArticles.size() == 0) {
                mZeroArticleLayout.setVisibility(View.VISIBLE);
            } else {
                mZeroArticleLayout.setVisibility(View.GONE);
            }

            return detailSearchView;
        }

        /**
         * For an empty page shows the empty notice; otherwise, if the detail view is covering the
         * list, brings the list back.
         */
        public void spanDetailView() {
            if (arArticles.size() == 0) {
                mZeroArticleLayout.setVisibility(View.VISIBLE);
            } else {
                if (mList != null && mList.getVisibility() == View.GONE ) {
                    ListShowHide(true);
                }
            }
        }

        /**
         * Adds an article to the scrap folder through the SM server. On a successful response, the
         * returned id and articleSerial must both be non-empty; the scrap is then recorded in the
         * application, all pages re-mark their articles, the detail marks update and the current
         * page's list is redrawn.
         */
        public void ScrapAdd(String articleSerial, String articleTitle) {
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("folder_id",((DetailSearchActivity) getActivity()).mApp.mFolderID); //폴더 아이디
            param.put("group_id", ((DetailSearchActivity) getActivity()).mApp.mGroupID); //그룹 아이디
            param.put("userid", ((DetailSearchActivity) getActivity()).mApp.mID); //유저 아이디
            param.put("article_serial", articleSerial); //기사아이디
            param.put("version", android.os.Build.VERSION.SDK_INT);
            param.put("device", android.os.Build.MODEL);
            param.put("os", "android");

            ((DetailSearchActivity) getActivity()).scrapProgressDialog.show();
            Retrofit retrofit = SMAPI.getSMRetrofitInstance();
            SMInterface sMInterface = retrofit.create(SMInterface.class);
            Call<ResponseBody> call = sMInterface.scrapEditsm3m(param);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    ((DetailSearchActivity) getActivity()).scrapProgressDialog.dismiss();

                    if (response.isSuccessful()) {
                        try {
                            String result = response.body().string();
                            JSONObject obj = new JSONObject(result);

                            String id = obj.getString("id");
                            String serial = obj.getString("articleSerial");
                            if (!id.isEmpty() && !serial.isEmpty()) {

                                Article ar = new Article();
                                ar.serial = (serial);
                                ar.scrapID = (id);
                                ar.title = (articleTitle);
                                ((DetailSearchActivity) getActivity()).mApp.addScrapArticle(ar);
                                ((DetailSearchActivity) getActivity()).checkAllScrapArticle();
                                checkCurrentArticleScrapped();

                                // The redraw targets whichever page is current, which may differ
                                // from the page that issued the request.
                                int nPos = ((DetailSearchActivity) getActivity()).mViewPager.getCurrentItem();
                                PlaceholderFragment fragment = (PlaceholderFragment) ((DetailSearchActivity) getActivity()).mSectionsPagerAdapter.getRegisteredFragment(nPos);
                                if (fragment != null) {
                                    fragment.adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }// end of if
                }

                // Network failure dismisses the shared dialog and shows the error message in a
                // toast.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    ((DetailSearchActivity) getActivity()).scrapProgressDialog.dismiss();
                    Toast.makeText(mContext, "통신 에러 : " + t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Deletes a scrap by its server id; an empty scrapID sends nothing. After a successful
         * HTTP response the article is removed from the application's list whatever the returned
         * status value holds, and marks and list are refreshed; parse errors are only printed.
         */
        public void ScrapDel(String serial, String scrapID) {
            if(!scrapID.isEmpty()) {
                Map<String, Object> param = new HashMap<String, Object>();
                param.put("folder_id", ((DetailSearchActivity) getActivity()).mApp.mFolderID);
                param.put("id", scrapID);

                ((DetailSearchActivity) getActivity()).scrapProgressDialog.show();
                Retrofit retrofit = SMAPI.getSMRetrofitInstance();
                SMInterface sMInterface = retrofit.create(SMInterface.class);
                Call<ResponseBody> call = sMInterface.delScrap(param);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ((DetailSearchActivity) getActivity()).scrapProgressDialog.dismiss();

                        if (response.isSuccessful()) {
                            try {
                                String result = response.body().string();
                                JSONObject obj = new JSONObject(result);

                                boolean status = obj.getBoolean("status");
                                ((DetailSearchActivity) getActivity()).mApp.delScrapArticle(serial);

                                ((DetailSearchActivity) getActivity()).checkAllScrapArticle();
                                checkCurrentArticleScrapped();
                                ((DetailSearchListViewAdapter) (mList.getAdapter())).notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }// end of if
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        ((DetailSearchActivity) getActivity()).scrapProgressDialog.dismiss();
                        Toast.makeText(mContext, "통신 에러 : " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        /**
         * Toggles an article in the SM5 scrapbook. The user ID, group ID and serial must all be
         * non-empty; the current scrapped flag decides between delete and add.
         */
        public void ScrapArticle5(Article ar){
            if (!MyApplication.mID.isEmpty() && !mApp.mGroupID.isEmpty() && !ar.serial.isEmpty()) {
                Map<String, Object> map = new HashMap<>();
                map.put("smId", MyApplication.mID);
                map.put("articleSerial", ar.serial);
                map.put("groupId", mApp.mGroupID);

                if (ar.scrapped) {
                    delScrapArticle(ar, map);
                } else {
                    addScrapArticle(ar, map);
                }
            }
        }

        /**
         * Builds the keyword marker after removing duplicate words. Online articles join words
         * with underscores under searchKeyword, print articles with diamonds under colMarker; one
         * word is sent alone, several each get a trailing separator, so words a and b give "a_b_"
         * or "a◆b◆".
         */
        public void addScrapArticle(Article ar, Map<String, Object> map){

            ar.makerWordList = mApp.uniqueArrayList(ar.makerWordList);
            String colMarker = "";
            if (ar.isOnlineArticle) {
                for (String str : ar.makerWordList) {
                    if (ar.makerWordList.size() == 1) {
                        colMarker = str;
                        continue;
                    }

                    colMarker += str + "_";
                }
                map.put("searchKeyword", colMarker);
            } else {
                for (String str : ar.makerWordList) {
                    if (ar.makerWordList.size() == 1) {
                        colMarker = str;
                        continue;
                    }

                    colMarker += str + "◆";
                }
                map.put("colMarker", colMarker);
            }

            Retrofit retrofit = SMAPI.getSMPRetrofitInstance();
            SMInterface sMInterface = retrofit.create(SMInterface.class);
            Call<ResponseBody> call = sMInterface.insScrapArticle(map);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            String result = response.body().string();
                            JSONObject obj = new JSONObject(result);

                            int id = obj.getInt("result");
                            Boolean success = obj.getBoolean("success");

                            // Only a true success flag records the scrap. The stored copy gets
                            // serial, title and a download path built from the serial and user ID,
                            // not the original article object.
                            if (success) {
                                Article article = new Article();
                                article.serial = ar.serial;
                                article.title = ar.title;
                                article.imgServerPath = "https://search.newsclip.example/nsearch/paperDown?filepath=" + article.serial + "&userid=" + ((DetailSearchActivity) getActivity()).mApp.mID + "&au=1";

                                ((DetailSearchActivity) getActivity()).mApp.addScrapArticle(article);
                                ((DetailSearchActivity) getActivity()).checkAllScrapArticle();
                                checkCurrentArticleScrapped();

                                int nPos = ((DetailSearchActivity) getActivity()).mViewPager.getCurrentItem();
                                PlaceholderFragment fragment = (PlaceholderFragment) ((DetailSearchActivity) getActivity()).mSectionsPagerAdapter.getRegisteredFragment(nPos);
                                if (fragment != null) {
                                    fragment.adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(mContext, R.string.toast_msg_scrap_network_error, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Removes an SM5 scrap; only a true success flag removes it from the application list and
         * refreshes marks and this page's list.
         */
        public void delScrapArticle(Article ar, Map<String, Object> map) {
            Retrofit retrofit = SMAPI.getSMPRetrofitInstance();
            SMInterface sMInterface = retrofit.create(SMInterface.class);
            Call<ResponseBody> call = sMInterface.delScrapArticle(map);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            String result = response.body().string();
                            JSONObject obj = new JSONObject(result);

                            Boolean isSuccess = obj.getBoolean("success");
                            if (isSuccess) {
                                ((DetailSearchActivity) getActivity()).mApp.delScrapArticle(ar.serial);

                                ((DetailSearchActivity) getActivity()).checkAllScrapArticle();
                                checkCurrentArticleScrapped();
                                ((DetailSearchListViewAdapter) (mList.getAdapter())).notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Toast.makeText(mContext, R.string.toast_msg_scrap_network_error, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * Fetches the user's scrapbook folders as XML, each info element holding folderName and
         * folderSeq, and offers them in a dialog. Choosing one stores its sequence as book_num and
         * scraps either the given article or, when ar is null, every article in the
         * multi-selection.
         */
        public void ScrapFolderMenu(Article ar){
            Map<String, Object> param = new HashMap<String, Object>();
            param.put("smId", MyApplication.mID);
            param.put("groupId", mApp.mGroupID);

            Retrofit retrofit = SMAPI.getSM5RetrofitInstance();
            SMInterface sMInterface = retrofit.create(SMInterface.class);
            Call<ResponseBody> call = sMInterface.listFolder(param);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            String result = response.body().string();
                            XmlDom doc = new XmlDom(result);
                            List<XmlDom> tags = doc.child("list").tags("info");
                            List<String> seqList = new ArrayList<>();
                            List<String> titleList = new ArrayList<>();
                            for (XmlDom tag : tags) {
                                titleList.add(tag.text("folderName"));
                                seqList.add(tag.text("folderSeq"));
                            }

                            // Titles and sequence numbers are filled in the same loop, so the
                            // dialog index which selects the matching folderSeq.
                            final String[] titles = titleList.toArray(new String[titleList.size()]);
                            final String[] seqs = seqList.toArray(new String[seqList.size()]);
                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            builder.setTitle("스크랩북 선택")
                                    .setItems(titles, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (ar != null) {
                                                ar.book_num = Integer.parseInt(seqs[which]);
                                                ScrapArticleSync(ar);
                                            } else {
                                                // For the multi-selection, online articles from
                                                // unchecked media are skipped with a message while
                                                // mCheckOn is not 0; unscrapped ones log a
                                                // select_content event; each is sent through
                                                // ScrapArticleSync, and the action mode is closed
                                                // afterwards.
                                                for (Article article : ((DetailSearchActivity) getActivity()).multiSelectList) {
                                                    if(article.isOnlineArticle && !mApp.mCheckOnlineMediaList.contains(article.online_mediacode) && mApp.mCheckOn != 0) {
                                                        ((DetailSearchActivity) getActivity()).showMsg(getString(R.string.error_not_online_scrap_media));
                                                        continue;
                                                    }
                                                    if(!article.scrapped) {
                                                        mApp.sendGoogleAnalyticsEventLog(article.serial, "scrap", "select_content");
                                                    }
                                                    article.book_num = Integer.parseInt(seqs[which]);
                                                    ScrapArticleSync(article);
                                                }
                                                ((DetailSearchActivity) getActivity()).mActionMode.finish();
                                            }
                                        }
                                    });
                            builder.create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }// end of if
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d("ERROR", "통신 에러 : " + call.toString());
                }
            });

        }

        /**
         * Articles without a serial are ignored. A scrapped article is deleted by a serial@folder
         * pair, for example serial plus "@" plus book_num 3 gives "...@3"; an unscrapped one is
         * inserted into the folder in book_num.
         */
        public void ScrapArticleSync(Article ar) {
            if (aq == null) {
                aq = new AQuery(mContext);
            }

            if (ar.serial.isEmpty()) {
                return;
            }

            if (ar.scrapped) {
                String delParam = ar.serial + '@' + ar.book_num;
                new ScrapArticleTask(delParam).execute();
            } else {
                new ScrapArticleTask(ar).execute();
            }
        }

        /**
         * Runs the SM5 scrap insert or delete as a blocking HTTP call off the main thread. The
         * constructor used decides the mode: an Article means insert, a serial pair means delete.
         */
        private class ScrapArticleTask extends AsyncTask<Void, Void, String> {
            private Article ar = null;
            private String  serialPair = null;

            public ScrapArticleTask(Article ar){
                this.ar = ar;
            }

            public ScrapArticleTask(String serialPair){
                this.serialPair = serialPair;
            }

            @Override
            protected String doInBackground(Void... params) {
                if (aq == null) {
                    aq = new AQuery(mContext);
                }

                // LinkedHashMap keeps the parameters in insertion order when
                // RequestHttpURLConnection writes them.
                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                map.put("smId", MyApplication.mID.trim());
                map.put("groupId", mApp.mGroupID.trim());
                String result = null;

                RequestHttpURLConnection requestHttpURLConnection = new RequestHttpURLConnection();
                // The delete path sends the serialPair; the insert path sends folder, serial, an
                // article type label, an empty marker and the article XML from getArticleXml as a
                // multipart request.
                if(ar == null) {
                    map.put("serialPair", serialPair);
                    result = requestHttpURLConnection.request("http://sm5.newsclip.example/newAPI/articleDel.listShare", map);
                }else{
                    String type = null;
                    if(ar.isOnlineArticle){
                        type = "OnlineArticle";
                    }else{
                        type = "PaperArticle";
                    }
                    map.put("folderSeq", Integer.toString(ar.book_num));
                    map.put("articleSerial", ar.serial);
                    map.put("type", type);
                    map.put("marker", "");
                    map.put("contents", mApp.getArticleXml(ar));
                    result = requestHttpURLConnection.multipart_request("http://sm5.newsclip.example/newAPI/articleIns.listShare", map, null);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // A delete response lists each removed article in an info element; each serial is
                // dropped from the application list and its matching article on this page is
                // unmarked. Failures, including a null result, are only logged.
                if (ar == null) {
                    try {
                        XmlDom doc = new XmlDom(result);
                        List<XmlDom> tags = doc.tags("info");
                        if(tags.size() > 0){
                            for (XmlDom tag : tags) {
                                String serial = tag.text("articleSerial");
                                mApp.delScrapArticle(serial);
                                for(Article article : arArticles){
                                    if(article.serial.equalsIgnoreCase(serial)){
                                        article.scrapped = false;
                                        article.scrapID = "";
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("testtest","e: "+e);
                        e.printStackTrace();
                    }
                } else {
                    // An insert counts as successful only when the success element reads "true"
                    // ignoring case; the article is then marked, given a download path built from
                    // serial and user ID, and appended to the application's scrap array.
                    boolean isSuccess = false;
                    try {
                        XmlDom doc = new XmlDom(result);
                        String success = doc.text("success");

                        if (success.equalsIgnoreCase("true")) {
                            isSuccess = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (isSuccess) {
                        ar.scrapped = true;
                        ar.usermake = false;
                        ar.imgServerPath = "https://search.newsclip.example/nsearch/paperDown?filepath=" + ar.serial + "&userid=" + MyApplication.mID + "&au=1";
                        mApp.mScrapArticleArray.add(ar);
                    }
                }
                // Both modes end by updating the detail marks and redrawing this page's list.
                checkCurrentArticleScrapped();
                ((DetailSearchListViewAdapter) (mList.getAdapter())).notifyDataSetChanged();
            }
        }

        /**
         * Colours the detail title red and switches the scrap icon when the open article is
         * scrapped; black and the plain icon otherwise. Does nothing for a missing or empty list.
         */
        public void checkCurrentArticleScrapped() {
            if (arArticles == null) {
                return;
            }

            if (arArticles.size() > 0) {
                Article ar = arArticles.get(nTouchedArticle);
                if (ar == null) {
                    return;
                }

                if (!ar.scrapped) {
                    mTitleTV.setTextColor(Color.BLACK);
                    btnScrap.setBackgroundResource(R.drawable.ic_scrap_g);
                } else {
                    mTitleTV.setTextColor(Color.RED);
                    btnScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
                }
            }
        }

        /**
         * Re-derives each article's scrapped flag and scrapID from the application's scrap array
         * by serial. A match also copies the folder number; no match clears scrapID but leaves
         * book_num as it was. The search is linear, so cost grows with articles times scraps.
         */
        public void checkScrappedArticle() {
            if (arArticles == null) {
                return;
            } else {
                for (Article ar : arArticles) {
                    boolean isFound = false;
                    String scrapID = "";
                    for(Article scrap : ((DetailSearchActivity) getActivity()).mApp.mScrapArticleArray){
                        if(ar.serial.equals(scrap.serial)){
                            isFound = true;
                            ar.book_num = scrap.book_num;
                            scrapID = scrap.scrapID;
                            break;
                        }
                    }
                    ar.scrapped = isFound;
                    ar.scrapID = scrapID;
                }
            }
        }

        /**
         * Fills the detail view for the article with the given serial, matched ignoring case.
         * Print articles show the page image with search highlights and the stored or fetched
         * text; online articles either open in a browser or load their text from the search
         * service. The row is marked selected and, when asked, the list is hidden 500 ms later.
         */
        public void changeCurrentArticle(String articleSerial, boolean spanListView) {
            if (mFragRefreshing) {
                return;
            }
            // mFragRefreshing covers only this synchronous part; it is cleared at the end while
            // image loading and text requests may still be running.
            mFragRefreshing = true;
            mDetailView.setScrollY(0);
            for (int i = 0; i < arArticles.size(); i++) {
                boolean isFound = true;
                Article ar = arArticles.get(i);
                if (ar.serial.equalsIgnoreCase(articleSerial)) {
                    nTouchedArticle = i;
                    mTitleTV.setText(ar.title);
                    if (!ar.scrapped) {
                        mTitleTV.setTextColor(Color.BLACK);
                        btnScrap.setBackgroundResource(R.drawable.ic_scrap_g);
                    } else {
                        mTitleTV.setTextColor(Color.RED);
                        btnScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
                    }

                    mArticleImageIV.setImageBitmap(null);
                    // Builds the info line from the serial: characters 0–8 become a dashed date
                    // and 12–15 the page code in upper case followed by 면; page code "a01" shows
                    // as "A01". The text callbacks below rebuild it with the media name.
                    String strInfo = ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " + ar.serial.substring(12, 15).toUpperCase(Locale.ENGLISH) + "면";
                    tvArticleInfo.setText(strInfo);

                    if (!ar.isOnlineArticle) {
                        if (!ar.imgServerPath.isEmpty()) {
                            // Tries the AQuery cache first; only when nothing is cached does the
                            // Glide request below load the image.
                            Bitmap bmp = aq.getCachedImage(MyApplication.checkHttpsConnection(ar.imgServerPath));
                            if(bmp != null) {
                                ((DetailSearchActivity)getActivity()).getWindowManager().getDefaultDisplay();
                                int nSW = this.getResources().getDisplayMetrics().widthPixels;
                                int swidth = bmp.getWidth();
                                int sheight = bmp.getHeight();

                                float fRatio = 0.0f;

                                // The image is scaled to the screen width unless the ratio is
                                // above 1.5. A 2000 px image on a 1080 px screen gives 0.54 and is
                                // shrunk to 1080 px wide; a 600 px image gives 1.8 and is shown as
                                // is with highlights at scale 1.0; a 900 px image gives 1.2 and is
                                // enlarged to 1080 px.
                                fRatio = ((float)nSW / swidth);

                                if(fRatio == 0.0f || (fRatio > 1.5f)) {
                                    mArticleImageIV.setImageBitmap(bmp);
                                    new HighlightMaker(aq, mArticleImageIV, bmp, 1.0f).drawHighlight(ar);
                                    mOpenArticleRect = ar.searchMarkerRectList;
                                } else {
                                    Bitmap resizeBmp = Bitmap.createScaledBitmap(bmp, (int)(swidth * fRatio), (int)(sheight * fRatio), false);
                                    mArticleImageIV.setImageBitmap(resizeBmp);

                                    new HighlightMaker(aq, mArticleImageIV, resizeBmp, fRatio).drawHighlight(ar);
                                    mOpenArticleRect = ar.searchMarkerRectList;
                                }
                                isFound = true;
                            } else {
                                isFound = false;
                            }
                            if (!isFound) {
                                // Glide loads the image asynchronously and repeats the same ratio
                                // rule and highlight drawing once the bitmap is ready.
                                Glide.with(mArticleImageIV).asBitmap().load(MyApplication.checkHttpsConnection(ar.imgServerPath)).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bmp, Transition<? super Bitmap> transition) {
                                        if (bmp != null) {
                                            int nSW = getResources().getDisplayMetrics().widthPixels;
                                            int swidth = bmp.getWidth();
                                            int sheight = bmp.getHeight();

                                            float fRatio = 0.0f;

                                            fRatio = ((float)nSW / swidth);

                                            if(fRatio == 0.0f || (fRatio > 1.5f)) {
                                                mArticleImageIV.setImageBitmap(bmp);

                                                new HighlightMaker(aq, mArticleImageIV, bmp, 1.0f).drawHighlight(ar);
                                                mOpenArticleRect = ar.searchMarkerRectList;
                                            } else {
                                                Bitmap resizeBmp = Bitmap.createScaledBitmap(bmp, (int)(swidth * fRatio), (int)(sheight * fRatio), false);
                                                mArticleImageIV.setImageBitmap(resizeBmp);

                                                new HighlightMaker(aq, mArticleImageIV, resizeBmp, fRatio).drawHighlight(ar);
                                                mOpenArticleRect = ar.searchMarkerRectList;
                                            }
                                        }
                                    }
                                });
                            }
                            // A single tap captures the article and posts the open for 500 ms
                            // later; a second tap inside that time cancels it, and a tap while the
                            // view is refreshing posts nothing.
                            mArticleImageIV.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    if(mDoubleTab) {
                                        mDoubleTab = false;
                                        return;
                                    }

                                    mDoubleTab = true;

                                    if (mFragRefreshing) {
                                        return;
                                    }

                                    mOpenArticleServerPath = ar.imgServerPath;
                                    mOpenArticleSerial = ar.serial;
                                    Handler mHandler = new Handler();
                                    mHandler.postDelayed(new openArticleViewhandler(), 500);
                                }
                            });
                        }

                        // Empty contents are fetched from the SM server without coordinates. Each
                        // object in the returned array overwrites the article's contents, page
                        // code, title and image path and redraws the view, so with several objects
                        // the last one stays; the info line then includes the media name looked up
                        // by serial characters 8–12.
                        if (ar.contents.isEmpty()) {
                            MyApplication.getServerAddr();
                            Map<String, Object> param = new HashMap<String, Object>();
                            param.put("serial", ar.serial);
                            param.put("content_coordinates", "false");
                            param.put("smid", ((DetailSearchActivity)getActivity()).mApp.mID);

                            Retrofit retrofit = SMAPI.getSMRetrofitInstance();
                            SMInterface sMInterface = retrofit.create(SMInterface.class);
                            Call<ResponseBody> call = sMInterface.getArticleSpaceData(param);
                            call.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    try {
                                        String result = response.body().string();
                                        JSONArray ja = new JSONArray(result);
                                        for(int i = 0; i < ja.length(); i++) {
                                            JSONObject jo = ja.getJSONObject(i);
                                            if(jo != null) {
                                                String contents = jo.getString("sp_content");

                                                ar.contents = contents;
                                                ar.pageCode = jo.getString("pageSerial");
                                                ar.title = jo.getString("title");
                                                String path = "https://search.newsclip.example/nsearch/paperDown?filepath=" + ar.serial + "&userid=" + ((DetailSearchActivity)getActivity()).mApp.mID + "&au=1";

                                                ar.imgServerPath = path;
                                                mTitleTV.setText(ar.title);

                                                mContentsWV.loadDataWithBaseURL(null, ar.contents, "text/html", "UTF-8", null);


                                                String strText = ((DetailSearchActivity)getActivity()).mApp.mCodeNameMap.get(ar.serial.substring(8, 12));
                                                String strInfo = null;
                                                if (strText == null) {
                                                    strInfo = ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " + ar.serial.substring(12, 15).toUpperCase(Locale.ENGLISH) + "면";
                                                } else {
                                                    strInfo = ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " + strText + " " + ar.serial.substring(12, 15).toUpperCase(Locale.ENGLISH) + "면";
                                                }
                                                tvArticleInfo.setText(strInfo);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    Log.d("ERROR", "통신 에러 : " + call.toString());
                                }
                            });
                        } else {
                            // Contents already present are shown directly, with the media name
                            // added to the info line when mCodeNameMap knows the code.
                            mContentsWV.loadDataWithBaseURL(null, ar.contents, "text/html", "UTF-8", null);
                            String strText = ((DetailSearchActivity)getActivity()).mApp.mCodeNameMap.get(ar.serial.substring(8, 12));
                            String strInfo2 = null;
                            if (strText == null) {
                                strInfo2 = ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " + ar.serial.substring(12, 15).toUpperCase(Locale.ENGLISH) + "면";
                            } else {
                                strInfo2 = ar.serial.substring(0, 4) + "-" + ar.serial.substring(4, 6) + "-" + ar.serial.substring(6, 8) + " " + strText + " " + ar.serial.substring(12, 15).toUpperCase(Locale.ENGLISH) + "면";
                            }
                            tvArticleInfo.setText(strInfo2);
                        }
                    } else {
                        // With mCheckOn equal to 1 an online article opens in the browser, and
                        // spanListView is cleared so the list stays visible.
                        if (((DetailSearchActivity)getActivity()).mApp.mCheckOn == 1) {
                            Uri uri = Uri.parse(ar.online_url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            startActivity(intent);
                            spanListView = false;
                        } else {
                            // Otherwise the image and scrap button are hidden and the web view is
                            // cleared before the text request answers.
                            mArticleImageIV.setVisibility(View.GONE);
                            btnScrap.setVisibility(View.GONE);
                            mContentsWV.loadUrl("");
                            String strText = ar.online_medianame;
                            String day = ar.online_datetime;
                            // online_datetime is read as yyyyMMddHHmmss and shown as a dashed date
                            // and a colon time with the media name in brackets; a shorter string
                            // makes substring throw.
                            String content = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6, 8) + " " + day.substring(8, 10) + ":" + day.substring(10, 12) + ":" + day.substring(12, 14) + " [" + strText + "]";
                            tvArticleInfo.setText(content);

                            Map<String, Object> param = new HashMap<>();
                            param.put("article_serial_id", ar.serial);
                            // The full text is requested only for media in mCheckOnlineMediaList
                            // or when mCheckOn is 0.
                            if(((DetailSearchActivity)getActivity()).mApp.mCheckOnlineMediaList.contains(ar.online_mediacode) || ((DetailSearchActivity)getActivity()).mApp.mCheckOn == 0) {
                                param.put("incContent", "true");
                            }

                            Retrofit retrofit = SolrAPI.getSolrRetrofitInstance();
                            SolrInterface solrInterface = retrofit.create(SolrInterface.class);
                            Call<ResponseBody> call = solrInterface.onlineView(param);
                            call.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    if (response.isSuccessful()) {
                                        try {
                                            String result = response.body().string().trim();
                                            XmlDom xmlDom = new XmlDom(result);
                                            String text = xmlDom.child("text").text();

                                            // Normalises line breaks, drops runs of spaces and
                                            // several fixed page-tool words that end a line, and
                                            // removes lines containing only a space.
                                            text = text.replace("\r\n", "\n")
                                                    .replace("   ", "")
                                                    .replace("  ", " ")
                                                    .replace("Tweet\n", "\n")
                                                    .replace("글씨크기\n", "\n")
                                                    .replace("URL단축\n", "\n")
                                                    .replace("목록\n", "\n")
                                                    .replace("메일\n", "\n")
                                                    .replace("인쇄\n", "\n")
                                                    .replace("\n \n", "\n")
                                                    .replace("\n \n", "\n")
                                                    .replace("\n \n", "\n");
                                            // Seven passes shrink long runs of blank lines; a run
                                            // of five newlines becomes four, then three, then two.
                                            for (int i = 0; i < 7; i++) {
                                                text = text.replace("\n\n\n", "\n\n");
                                            }
                                            // The cleaned text, with newlines as br tags, is
                                            // stored in contents, while the source link is
                                            // prepended only to the displayed copy.
                                            text = text.replace("\n", "<br>");
                                            ar.contents = text;
                                            String urlString = "<a href=" + ar.online_url + " target='_blank'>[원본 기사 열기]</a><br><br>";

                                            text = urlString + text;

                                            mContentsWV.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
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
                    }

                    ((DetailSearchListViewAdapter)(mList.getAdapter())).mSelectedIndex = i;
                    // Every match marks its row as selected and redraws the visible rows.
                    mList.invalidateViews();
                    // Hiding the list 500 ms later shows the detail view.
                    if (spanListView) {
                        Handler mHandler = new Handler();
                        mHandler.postDelayed(new HideListHandler(), 500);
                    }
                }
            }
            ((DetailSearchActivity)getActivity()).mApp.setLog("article", articleSerial);
            // The view is logged under the requested serial even when no article matched it.
            mFragRefreshing = false;
        }

        /**
         * Reports whether the detail scroll view is at its bottom, as decided by
         * ExScrollview.checkIsBottom.
         */
        public boolean CheckScrollBottom() {
            if( mDetailView.checkIsBottom() ) {
                return true;
            }
            return false;
        }

        /**
         * The list and the article view are always shown one at a time; true shows the list.
         */
        public void ListShowHide(boolean showList) {
            if(showList) {
                mList.setVisibility(View.VISIBLE);
                mArticleViewLayout.setVisibility(View.GONE);
            } else {
                mArticleViewLayout.setVisibility(View.VISIBLE);
                mList.setVisibility(View.GONE);
            }
        }

        /**
         * Posted by changeCurrentArticle to switch from the list to the detail view after the
         * delay.
         */
        class HideListHandler implements Runnable {
            public void run() {
                ListShowHide(false);
            }
        }

        /**
         * The scrapbook flag picks the SM5 path; otherwise the SM3 folder scrap is used for the
         * multi-selection.
         */
        public void select_scrap(){
            if (mApp.mScrapBookEnable) {
                scrapSM5();
            } else {
                scrapSM3();
            }
        }

        /**
         * Splits the multi-selection into scrapped (list0) and unscrapped (list1) print articles;
         * online articles are left out and only trigger a message. Each group is then sent as a
         * sequential RxJava chain.
         */
        public void scrapSM3(){
            List<Article> list0 = new ArrayList<>(); //스크랩된 기사
            List<Article> list1 = new ArrayList<>(); //스크랩되지 않은 기사

            boolean indicateOnlineScrap = false;

            for (Article article : ((DetailSearchActivity) getActivity()).multiSelectList) {
                if(article.isOnlineArticle) {
                    indicateOnlineScrap = true;
                    continue;
                }

                if(article.scrapped) {
                    list0.add(article);
                } else {
                    list1.add(article);
                }
            }

            // concatMap sends one request at a time in list order. Each response's JSON id is
            // stored through addScrapID on the main thread; when the whole list completes,
            // setNotify redraws the current page and closes the action mode. Elapsed time is
            // logged in whole seconds, so 2500 ms shows as 2.
            if(list1.size() > 0) {
                Observable<Article> scrap = Observable.fromIterable(list1);
                long s_time = System.currentTimeMillis();
                scrap.concatMap(article -> {
                    Retrofit retrofitInstance = SMAPI.getSMRetrofitInstance();
                    SMInterface sMInterface = retrofitInstance.create(SMInterface.class);
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("folder_id", mApp.mFolderID);
                    param.put("group_id", mApp.mGroupID);
                    param.put("userid", MyApplication.mID);
                    param.put("article_serial", article.serial);
                    param.put("version", Build.VERSION.SDK_INT);
                    param.put("device", Build.MODEL);
                    param.put("os", "android");

                    return sMInterface.scrapMultiEditsm3m(param)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(s -> addScrapID(article, new JSONObject(s.body().string()).getString("id")));
                }).toList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doAfterSuccess(list -> setNotify())
                        .doOnSuccess(list -> Log.d("DEVLOG", "doOnSuccess"))
                        .subscribe(list -> Log.d("DEVLOG", "스크랩 추가 소요시간 : " + ((System.currentTimeMillis() - s_time) / 1000) + "초"),
                                throwable -> Log.d("DEVLOG", "throwable : " + throwable.getMessage()));
            }

            if(list0.size() > 0) {
                Observable<Article> delScrap = Observable.fromIterable(list0);
                long s_time = System.currentTimeMillis();
                // For removals the article leaves the application's scrap list and the marks are
                // updated before its request is sent.
                delScrap.concatMap(article -> {
                    Retrofit retrofitInstance = SMAPI.getSMRetrofitInstance();
                    SMInterface sMInterface = retrofitInstance.create(SMInterface.class);
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("folder_id", mApp.mFolderID);
                    param.put("id", article.scrapID);
                    ((DetailSearchActivity) getActivity()).mApp.delScrapArticle(article.serial); //스크랩 북마크 삭제
                    ((DetailSearchActivity) getActivity()).checkAllScrapArticle();
                    checkCurrentArticleScrapped();

                    return sMInterface.delMultiScrap(param)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnNext(body -> Log.d("DEVLOG", article.title + " 스크랩 해제 결과 : " + body));
                }).toList()
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doAfterSuccess(list -> setNotify())
                        .doOnSuccess(list -> Log.d("DEVLOG", "doOnSuccess"))
                        .subscribe(list -> Log.d("DEVLOG", "스크랩 해제 소요시간 : " + ((System.currentTimeMillis() - s_time) / 1000) + "초"),
                                throwable -> Log.d("DEVLOG", "throwable : " + throwable.getMessage()));
            }

            // When online articles were in the selection, the refusal message is shown and the
            // action mode is closed at once.
            if(indicateOnlineScrap) {
                ((DetailSearchActivity) mContext).showMsg(getString(R.string.show_msg_sm3_online_scrap_refuse));
                if(((DetailSearchActivity) getActivity()).mActionMode != null) {
                    ((DetailSearchActivity) getActivity()).mActionMode.finish();
                }
            }
        }

        /**
         * Called on the main thread for each SM3 response: stores the server id, records the scrap
         * in the application and refreshes marks on all pages.
         */
        public void addScrapID(Article article, String id){
            Log.d("DEVLOG", "addScrapID 호출");
            Log.d("DEVLOG", "addScrapID: " + id + " / " + article.title);
            article.scrapID = id; //스크랩 아이디 추가.
            mApp.addScrapArticle(article);
            ((DetailSearchActivity) getActivity()).checkAllScrapArticle();
            checkCurrentArticleScrapped();
        }

        /**
         * Splits the multi-selection by scrapped flag, including online articles, and sends adds
         * and removals through the SM5 server as sequential chains sharing one failure handler.
         */
        public void scrapSM5(){
            List<Article> list0 = new ArrayList<>(); //스크랩된 기사
            List<Article> list1 = new ArrayList<>(); //스크랩되지 않은 기사

            for (Article article : ((DetailSearchActivity) getActivity()).multiSelectList) {
                if(article.scrapped) {
                    list0.add(article);
                } else {
                    list1.add(article);
                }
            }

            // A failed request: the marks follow the restored scrap state, and the user is told.
            Consumer<Throwable> failed = throwable -> {
                Log.d("DEVLOG", "throwable : " + throwable.getMessage());
                ((DetailSearchActivity) getActivity()).checkAllScrapArticle();
                checkCurrentArticleScrapped();
                setNotify();
                Toast.makeText(mContext, R.string.toast_msg_scrap_network_error, Toast.LENGTH_SHORT).show();
            };

            if(list1.size() > 0) {
                Observable<Article> scrap = Observable.fromIterable(list1);
                long s_time = System.currentTimeMillis();
                // In SM5 mode the article is added to the app's scrap list before the request is
                // sent, not after a successful response, and taken back if the request fails.
                scrap.concatMap(article -> {
                    Retrofit retrofitInstance = SMAPI.getSMPRetrofitInstance();
                    SMInterface sMInterface = retrofitInstance.create(SMInterface.class);
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("smId", MyApplication.mID);
                    param.put("articleSerial", article.serial);
                    param.put("groupId", mApp.mGroupID);

                    param = setKeywordParam(article, param);

                    Article addArticle = article;
                    ((DetailSearchActivity) getActivity()).mApp.addScrapArticle(addArticle);
                    ((DetailSearchActivity) getActivity()).checkAllScrapArticle(); // SM5용
                    checkCurrentArticleScrapped();

                    return sMInterface.insMultiScrapArticle(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(body -> Log.d("DEVLOG", article.title + " 스크랩 결과 : " + body))
                            .doOnError(throwable -> ((DetailSearchActivity) getActivity()).mApp.delScrapArticle(article.serial)); // the failed insert is taken back
                }).toList()
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doAfterSuccess(list -> setNotify())
                        .doOnSuccess(list -> Log.d("DEVLOG", "doOnSuccess"))
                        .subscribe(list -> Log.d("DEVLOG", "스크랩 추가 소요시간 : " + ((System.currentTimeMillis() - s_time) / 1000) + "초"),
                                failed);
            }

            // Removals update the local state before each request; a failed request adds the
            // article back through doOnError before the shared handler redraws and shows the error
            // message.
            if(list0.size() > 0) {
                Observable<Article> delScrap = Observable.fromIterable(list0);
                long s_time = System.currentTimeMillis();
                delScrap.concatMap(article -> {
                    Retrofit retrofitInstance = SMAPI.getSMPRetrofitInstance();
                    SMInterface sMInterface = retrofitInstance.create(SMInterface.class);
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("smId", MyApplication.mID);
                    param.put("articleSerial", article.serial);
                    param.put("groupId", mApp.mGroupID);
                    ((DetailSearchActivity) getActivity()).mApp.delScrapArticle(article.serial); //스크랩 북마크 삭제
                    ((DetailSearchActivity) getActivity()).checkAllScrapArticle(); // SM5용
                    checkCurrentArticleScrapped();

                    return sMInterface.delMultiScrapArticle(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(body -> Log.d("DEVLOG", article.title + " 스크랩 해제 결과 : " + body))
                            .doOnError(throwable -> ((DetailSearchActivity) getActivity()).mApp.addScrapArticle(article)); // the failed delete is taken back
                }).toList()
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doAfterSuccess(list -> setNotify())
                        .doOnSuccess(list -> Log.d("DEVLOG", "doOnSuccess"))
                        .subscribe(list -> Log.d("DEVLOG", "스크랩 해제 소요시간 : " + ((System.currentTimeMillis() - s_time) / 1000) + "초"),
                                failed);
            }
        }

        /**
         * Adds the keyword marker for the SM5 multi-scrap. Online articles join words with
         * underscores under searchKeyword without removing duplicates; print articles remove
         * duplicates first and join with diamonds under colMarker. One word is sent alone; several
         * each get a trailing separator.
         */
        public Map<String, Object> setKeywordParam(Article article, Map<String, Object> param){
            String colMarker = "";
            if (article.isOnlineArticle) {
                for (String str : article.makerWordList) {
                    if ( article.makerWordList.size() == 1 ) {
                        colMarker = str;
                        continue;
                    }

                    colMarker += str + "_";
                }
                param.put("searchKeyword", colMarker);
            } else {
                //중복 검색어 제거.
                article.makerWordList = mApp.uniqueArrayList(article.makerWordList);
                for (String str : article.makerWordList) {
                    if ( article.makerWordList.size() == 1 ) {
                        colMarker = str;
                        continue;
                    }
                    colMarker += str + "◆";
                }
                param.put("colMarker", colMarker);
            }
            return param;
        }

        /**
         * Redraws the list of the page currently shown and closes the action mode if one is
         * active; closing it runs onDestroyActionMode, which clears the multi-selection.
         */
        public void setNotify(){
            int nPos = ((DetailSearchActivity) getActivity()).mViewPager.getCurrentItem();
            PlaceholderFragment fragment = (PlaceholderFragment) ((DetailSearchActivity) getActivity()).mSectionsPagerAdapter.getRegisteredFragment(nPos);
            if (fragment != null) {
                fragment.adapter.notifyDataSetChanged();
            }

            if( ((DetailSearchActivity)getActivity()).mActionMode != null ) {
                ((DetailSearchActivity)getActivity()).mActionMode.finish();
            }
        }

        /**
         * Contextual bar for multi-select. Its menu offers scrap and share for the selected
         * articles, and closing it resets the activity's selection state.
         */
        private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.action_main, menu);

                // The scrap item is hidden for users without scrapping rights.
                if(!((DetailSearchActivity) getActivity()).mApp.mEnableScrap) {
                    MenuItem scrap = menu.findItem(R.id.selectScrap);
                    scrap.setVisible(false);
                }

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Both actions need at least one selected article. Share runs ShareTask on the
                // selection and shows a preparing message.
                switch (item.getItemId()) {
                    case R.id.selectScrap:
                        if(((DetailSearchActivity) getActivity()).multiSelectList.size() == 0) {
                            ((DetailSearchActivity)getActivity()).showMsg(getString(R.string.error_not_select_list));
                        } else {
                            select_scrap();

                        }

                        break;
                    case R.id.selectShare:
                        if(((DetailSearchActivity) getActivity()).multiSelectList.size() == 0) {
                            ((DetailSearchActivity)getActivity()).showMsg(getString(R.string.error_not_select_list));
                        } else {
                            new ShareTask(getActivity(), ((DetailSearchActivity)getActivity()).multiSelectList, ((DetailSearchActivity)getActivity()).mApp).execute();
                            ((DetailSearchActivity)getActivity()).showMsg("기사 공유 준비 중…");
                        }
                        break;
                }
                // Returning false leaves the click unhandled here; the action mode stays open
                // until a scrap chain or the user closes it.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                ((DetailSearchActivity)getActivity()).mActionMode = null;
                ((DetailSearchActivity)getActivity()).isMultiSelect = false;
                ((DetailSearchActivity)getActivity()).multiSelectList = new ArrayList<>();
                ((DetailSearchActivity)getActivity()).refreshAdapter();
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False reports that the menu was not changed.
                return false;
            }
        };

        /**
         * Toggles the article at position in the selection and shows the selection size as the
         * action mode title, "0" when empty. contains and remove use Article equality. Nothing
         * happens when no action mode is active.
         */
        public void multi_select(int position) {
            if(((DetailSearchActivity)getActivity()).mActionMode != null) {
                if(((DetailSearchActivity)getActivity()).multiSelectList.contains(arArticles.get(position))) {
                    ((DetailSearchActivity)getActivity()).multiSelectList.remove(arArticles.get(position));
                }else {
                    ((DetailSearchActivity)getActivity()).multiSelectList.add(arArticles.get(position));
                }

                if( ((DetailSearchActivity)getActivity()).multiSelectList.size() > 0 ) {
                    ((DetailSearchActivity) getActivity()).mActionMode.setTitle("" + ((DetailSearchActivity)getActivity()).multiSelectList.size());
                } else {
                    ((DetailSearchActivity) getActivity()).mActionMode.setTitle("0");
                }
                ((DetailSearchActivity)getActivity()).refreshAdapter();
            }
        }

    }

    /**
     * While a search is loading every touch is dropped, which keeps the form and pages from being
     * used until results arrive.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ( mRefreshing ) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Print articles are shared through searchShareArticle and online ones through shareArticle; a
     * null article does nothing and an IOException is only printed.
     */
    public void shareFile(Article ar) {
        if (ar == null){
            return;
        }

        showMsg("기사 공유 준비 중…");
        try {
            if(!ar.isOnlineArticle){
                mApp.searchShareArticle(this, aq, ar);
            }else{
                mApp.shareArticle(this, aq, ar);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks each registered page to re-mark its articles from the application's scrap list.
     * Positions 0 to 2 are tried, and unregistered positions return null and are skipped, so two
     * or three pages both work; the broadcast page returns early because it has no article list.
     */
    public void checkAllScrapArticle() {
        for (int i = 0; i < 3; i++) {
            PlaceholderFragment fragment = (PlaceholderFragment) mSectionsPagerAdapter.getRegisteredFragment(i);
            if ( fragment != null )  {
                fragment.checkScrappedArticle();
            }
        }
    }

    /**
     * Points each result page's adapter at the current multi-selection and at its fragment's
     * current article list, then redraws; nothing happens before the first search creates the
     * pager adapter.
     */
    public void refreshAdapter() {
        if ( mSectionsPagerAdapter != null ) {
            // getCount() already leaves out the online page when online search is off, so only
            // the broadcast page (the last) is skipped.
            int nCount = mSectionsPagerAdapter.getCount() - 1;
            for (int i = 0; i < nCount; i++) {
                PlaceholderFragment fragment = (PlaceholderFragment) mSectionsPagerAdapter.getRegisteredFragment(i);
                if ( fragment != null )  {
                    fragment.adapter.selected_List = multiSelectList;
                    fragment.adapter.mlistArticle = fragment.arArticles;
                    fragment.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Applies a new start date only when it differs from the current one. A start after the end
     * pulls the end forward to the same day, so choosing the 20th with the end on the 15th sets
     * both to the 20th.
     */
    private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // A callback after the dialog was dismissed or cancelled is ignored.
            if(mStartDateDlgSetCheck == 1) {
                return;
            }

            Calendar cal = Calendar.getInstance();
            // The Calendar keeps the current time of day; only year, month and day come from the
            // picker.
            cal.set(year, monthOfYear, dayOfMonth);
            Date date = cal.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
            String strDate = simpleDateFormat.format(date);

            if (!strDate.equals(mStartDateString)) {
                mStartDateString = strDate;
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
                strDate = simpleDateFormat.format(date);
                mStartDateSetButton.setText(strDate);

                int endYear = Integer.valueOf(mEndDateString.substring(0, 4));
                int endMonth = Integer.valueOf(mEndDateString.substring(4, 6)) - 1;
                int endDay = Integer.valueOf(mEndDateString.substring(6, 8));

                Calendar endCal = Calendar.getInstance();
                endCal.set(endYear, endMonth, endDay);
                if (date.after(endCal.getTime())) {
                    simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
                    mEndDateString = simpleDateFormat.format(date);
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
                    strDate = simpleDateFormat.format(date);
                    mEndDateSetButton.setText(strDate);
                }
            }
        }
    };

    /**
     * Mirror of the start listener: a new end before the start pulls the start back to the same
     * day, so the range never ends before it begins.
     */
    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if(mEndDateDlgSetCheck == 1) {
                return;
            }

            Calendar cal = Calendar.getInstance();
            cal.set(year, monthOfYear, dayOfMonth);
            Date date = cal.getTime();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
            String strDate = simpleDateFormat.format(date);
            if (!strDate.equals(mEndDateString)) {
                mEndDateString = strDate;
                simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
                strDate = simpleDateFormat.format(date);
                mEndDateSetButton.setText(strDate);

                int startYear = Integer.valueOf(mStartDateString.substring(0, 4));
                int startMonth = Integer.valueOf(mStartDateString.substring(4, 6)) - 1;
                int startDay = Integer.valueOf(mStartDateString.substring(6, 8));

                Calendar startCal = Calendar.getInstance();
                startCal.set(startYear, startMonth, startDay);
                if (date.before(startCal.getTime())) {
                    simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
                    mStartDateString = simpleDateFormat.format(date);
                    simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
                    strDate = simpleDateFormat.format(date);
                    mStartDateSetButton.setText(strDate);
                }
            }
        }
    };

    /**
     * Drop-down adapter for search history rows, each with a delete icon, filtered by substring.
     */
    public class AutoCompleteAdapter extends ArrayAdapter<KeywordItem> {
        private List<KeywordItem> keywordItemList;

        public AutoCompleteAdapter(Context context, List<KeywordItem> keywordItems) {
            super(context, 0, keywordItems);
            // The adapter's own list is cleared and refilled on each filter pass, so this copy
            // keeps the full history to filter from.
            keywordItemList = new ArrayList<>(keywordItems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.history, parent, false);
            }

            TextView tvKeyword = convertView.findViewById(R.id.tvHistory);
            ImageView imageClose = convertView.findViewById(R.id.imageClose);

            // The delete icon removes the shown keyword from the history store, closes the store
            // and rebuilds the drop-down through loadHistory, which installs a new adapter.
            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keyword = tvKeyword.getText().toString();

                    db.deleteInfo(new SearchHistoryInfo(keyword));
                    db.close();
                    loadHistory("");
                }
            });

            KeywordItem keywordItem = getItem(position);

            if(keywordItem != null) {
                tvKeyword.setText(keywordItem.getKeywordName());
                imageClose.setImageResource(keywordItem.getImgView());
            }

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return keywordFilter;
        }

        /**
         * Empty input returns every history item. Otherwise the trimmed lower-case input is
         * matched as a substring of each lower-case keyword, so "Cut" matches "tax cut".
         * loadHistory matches by prefix instead.
         */
        private Filter keywordFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<KeywordItem> suggestions = new ArrayList<>();

                if(constraint == null || constraint.length() == 0) {
                    suggestions.addAll(keywordItemList);
                } else {
                    String filterPattern = constraint.toString().toLowerCase().trim();

                    for(KeywordItem keywordItem : keywordItemList) {
                        if(keywordItem.getKeywordName().toLowerCase().contains(filterPattern)) {
                            suggestions.add(keywordItem);
                        }
                    }
                }

                results.values = suggestions;
                results.count = suggestions.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown items with the filter result and redraws the drop-down.
                clear();
                if(results.values != null) {
                    addAll((List) results.values);
                }
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return ((KeywordItem) resultValue).getKeywordName();
            }
        };
    }
}
