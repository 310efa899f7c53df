/*
 * Settings screen with two switches that read and write the ScrapBookEnable and ScrapCloudEnable
 * flags in the "setting" preferences. onCreate loads both flags and sets each switch to its stored
 * state before attaching that switch's listener, so opening the screen neither triggers the
 * application's reload calls nor rewrites the preferences. Each toggle calls a reload method on
 * the shared MyApplication, copies the flag onto that object, shows or hides a dependent row, and
 * commits through one editor that both listeners share. Tapping the keyword row opens
 * ScrapFolderConfigActivity.
 */
package com.rennemex.sm3_mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

public class ScrapMasterConfigActivity extends Activity {
	private Switch swScrapBook;
	private Switch swScrapSync;
	private LinearLayout tableSMKeyword;
	private LinearLayout tableSM5FolderConfig;
		
	boolean mScrapBookEnable = false;
	private MyApplication mApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scrap_master_config);
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.ic_actionbar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		
		mApp = (MyApplication) getApplication();
		// Stores this activity in the shared application object as mMainContext, for use by code
		// outside this class.
		mApp.mMainContext = ScrapMasterConfigActivity.this;

		final SharedPreferences prefSetting = getSharedPreferences("setting", 0);
		final SharedPreferences.Editor editor = prefSetting.edit();
		mScrapBookEnable = prefSetting.getBoolean("ScrapBookEnable", false);
		// Only the cloud flag is copied onto the application here; the scrapbook flag goes to the
		// local field and reaches mApp.mScrapBookEnable only when its switch is toggled.
		mApp.mScrapCloudEnable = prefSetting.getBoolean("ScrapCloudEnable", false);
		
		swScrapBook = (Switch) findViewById(R.id.swScrapBook);
		swScrapSync = (Switch) findViewById(R.id.swScrapSync);
		tableSMKeyword = (LinearLayout) findViewById(R.id.tableSMKeyword);
		tableSM5FolderConfig = (LinearLayout) findViewById(R.id.SM5_Config_Area);
		
		if(mScrapBookEnable)
			swScrapBook.setChecked(true);
		else
			swScrapBook.setChecked(false);
		// The folder area needs both the application-wide EnableScraCloud flag and the stored
		// scrapbook flag; the listener below repeats the same test with the new switch value.
		if(mApp.EnableScraCloud && mScrapBookEnable)
			tableSM5FolderConfig.setVisibility(View.VISIBLE);
		else
			tableSM5FolderConfig.setVisibility(View.GONE);

		swScrapBook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean enable) {
						if(enable)
							mApp.getScrapArticleList5(); //스크랩북 기능 동작....
						else
							mApp.getScrapArticleList(); //스크랩북 기능 중지....
						
						if(mApp.EnableScraCloud && enable)
							tableSM5FolderConfig.setVisibility(View.VISIBLE);
						else
							tableSM5FolderConfig.setVisibility(View.GONE);
						
						// Both the application field and the preference are updated, so the new
						// state holds for this run and after a restart; commit writes
						// synchronously before returning.
						mApp.mScrapBookEnable = enable;
						editor.putBoolean("ScrapBookEnable", enable);
						editor.commit();
					}
				});
		
		if(mApp.mScrapCloudEnable)
		{	
			tableSMKeyword.setVisibility(View.VISIBLE);
			swScrapSync.setChecked(true);
		}
		else
		{
			tableSMKeyword.setVisibility(View.GONE);
			swScrapSync.setChecked(false);
		}
		
		// Turning sync on shows the keyword row and calls getFolderList; turning it off hides the
		// row and calls getScrapArticleList5, the same call the scrapbook switch makes when it is
		// enabled.
		swScrapSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean enable) {
				if(enable)
				{
					tableSMKeyword.setVisibility(View.VISIBLE);
					mApp.getFolderList();
				}
				else
				{
					tableSMKeyword.setVisibility(View.GONE);
					mApp.getScrapArticleList5();
				}
				
				mApp.mScrapCloudEnable = enable;
				editor.putBoolean("ScrapCloudEnable", enable);
				editor.commit();
				
			}
		});
		
		tableSMKeyword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScrapMasterConfigActivity.this, ScrapFolderConfigActivity.class);
				// CLEAR_TOP reuses an instance of ScrapFolderConfigActivity already in the task,
				// closing the activities above it, rather than stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
				startActivity(intent);
				overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
			}
		});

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
	

}
