/*
 * Search settings screen that stores the AutoSearchListEnable and AutoSearchAlignment switches in
 * the "setting" preferences and shows a help line for the first switch. setHelpMessage builds that
 * line from the scrapbook flag and the auto-list flag, and also sets the auto-list switch to
 * match. That call, not onCreate directly, gives the auto-list switch its initial state.
 */
package com.rennemex.sm3_mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

public class SearchConfigActivity extends Activity {
	private Switch swAutoSearchList;
	private Switch swAutoSearchAlignment;
	
	boolean mAutoSearchListEnable = false;
	boolean mAutoSearchAlignment = false;
	boolean mScrapBookEnable = false;
	
	TextView tvHelpSearchKeyword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_config);
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.ic_actionbar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		final SharedPreferences prefSetting = getSharedPreferences("setting", 0);
		final SharedPreferences.Editor editor = prefSetting.edit();
		mAutoSearchListEnable = prefSetting.getBoolean("AutoSearchListEnable", false);
		mAutoSearchAlignment = prefSetting.getBoolean("AutoSearchAlignment", false);
		mScrapBookEnable = prefSetting.getBoolean("ScrapBookEnable", false);
		
		swAutoSearchList = (Switch) findViewById(R.id.swAutoSearchList);
		swAutoSearchList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean enable) {
				editor.putBoolean("AutoSearchListEnable", enable);
				editor.commit();
				
				// Reads back the value just committed; commit has already written it, so this
				// equals enable.
				mAutoSearchListEnable = prefSetting.getBoolean("AutoSearchListEnable", false);
				setHelpMessage();
				
			}
		});
		
		tvHelpSearchKeyword = (TextView) findViewById(R.id.tvHelpSearchKeyword);
		// The listener above is already attached, so the setChecked inside this call fires it if
		// the stored value differs from the switch's current state; the nested call then sets the
		// same value, which raises no further change. tvHelpSearchKeyword must be assigned before
		// this.
		setHelpMessage();
		
		swAutoSearchAlignment = (Switch) findViewById(R.id.swAutoSearchAlignment);
		swAutoSearchAlignment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean enable) {
				editor.putBoolean("AutoSearchAlignment", enable);
				editor.commit();
				setHelpMessage();
			}
		});
		// This listener is attached before the state is restored, so a stored value that differs
		// from the switch's current state fires it, which re-commits the same value and refreshes
		// the help text.
		if(mAutoSearchAlignment)
			swAutoSearchAlignment.setChecked(true);
		else
			swAutoSearchAlignment.setChecked(false);

	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void setHelpMessage()
	{
		// Appends 5 when the scrapbook flag read once in onCreate is set, otherwise 3.5, then one
		// of two endings chosen by mAutoSearchListEnable; a later change to that flag elsewhere
		// shows only after the screen is recreated.
		String text = "스크랩마스터";
		if(mScrapBookEnable)
			text += "5";
		else
			text += "3.5";
		
		if(mAutoSearchListEnable)
		{
			text += "에 등록된 모든 자동 검색어를 불러옵니다.";
			tvHelpSearchKeyword.setText(text);
			swAutoSearchList.setChecked(true);
		}
		else
		{
			text += "에 등록된 자동 검색어 중 체크된 검색어만 불러옵니다.";
			tvHelpSearchKeyword.setText(text);
			swAutoSearchList.setChecked(false);
		}
	}
}
