/*
 * Lets the user turn paper highlighting on or off and edit the highlight keyword list, keeping
 * both in the "setting" preferences file. The switch state is read at startup into
 * MyApplication.EnablePaperHighlight and copied there on every toggle, so other screens can read
 * the flag without opening preferences. The keyword panel is shown only while the switch is on.
 * The saved keyword text is loaded into the editor whenever the panel becomes visible. Saving
 * stores the raw text and closes the screen, but only when the text splits into at most 30 words.
 */
package com.rennemex.sm3_mobile;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

public class HighlightKeywordConfigActivity extends Activity {

    private EditText mEditTextHighlightKeywords;
    private LinearLayout layoutSettingHighlight;
    private Button mbuttonSaveHighlightKeywords;

    private Switch swHighlightKeywords;
    private MyApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_highlight_keyword_config);
        mApp = (MyApplication)getApplication();
        // Registers this activity as the application's current main context, so code that reads
        // mMainContext afterwards gets this screen.
        mApp.mMainContext = this;

        getActionBar().setIcon(R.drawable.ic_actionbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        mEditTextHighlightKeywords = (EditText)findViewById(R.id.editTextHighlightKeywords);
        layoutSettingHighlight = (LinearLayout)findViewById(R.id.layoutSettingHighlight);

        mbuttonSaveHighlightKeywords = (Button)findViewById(R.id.buttonSaveHighlightKeywords);
        mbuttonSaveHighlightKeywords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String highlightWord = "";
                highlightWord = mEditTextHighlightKeywords.getText().toString();
                // Splits on each single space or newline, so runs of separators give empty entries
                // that still count toward the limit: "a  b" gives three entries. String.split
                // drops trailing empty entries, and empty text gives one entry.
                String[] arrHighlightWord = highlightWord.split(" |\n");

                int wordCount = arrHighlightWord.length;
                if(arrHighlightWord.length <= 30) {
                    SharedPreferences settings = getSharedPreferences("setting", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    // The whole text is stored as typed, separators included, not the split array.
                    editor.putString("HighlightKeywords", highlightWord);
                    editor.commit();
                    Toast.makeText(HighlightKeywordConfigActivity.this,"저장 완료", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(HighlightKeywordConfigActivity.this,"30개 단어만 적용 가능합니다.\n (현재 "+wordCount+"개)", Toast.LENGTH_SHORT).show();
                }
            }
        });

        swHighlightKeywords = (Switch)findViewById(R.id.swHighlightKeywords);
        swHighlightKeywords.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences settings = getSharedPreferences("setting", 0);
                SharedPreferences.Editor editor = settings.edit();
                if(isChecked){
                    layoutSettingHighlight.setVisibility(View.VISIBLE);
                    editor.putBoolean("EnablePaperHighlight", true);
                    mApp.EnablePaperHighlight = true;
                    loadHighlightKeywords();
                }else{
                    layoutSettingHighlight.setVisibility(View.GONE);
                    editor.putBoolean("EnablePaperHighlight", false);
                    mApp.EnablePaperHighlight = false;
                }
                editor.commit();
            }
        });

        SharedPreferences pref = getSharedPreferences("setting", 0);
        mApp.EnablePaperHighlight = pref.getBoolean("EnablePaperHighlight", false);
        // The listener is already attached, so when the stored value differs from the switch's
        // current state this call fires it too. That writes the same value back and may load the
        // keywords before the branch below loads them again.
        swHighlightKeywords.setChecked(mApp.EnablePaperHighlight);
        if(mApp.EnablePaperHighlight){
            layoutSettingHighlight.setVisibility(View.VISIBLE);
            loadHighlightKeywords();
        }else{
            layoutSettingHighlight.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // Both calls close this activity. Keywords are stored only by the save button, so unsaved
        // edits are dropped on back.
        super.finish();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id== android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    private void loadHighlightKeywords(){
        SharedPreferences pref = getSharedPreferences("setting", 0);
        String highlightkeywords = pref.getString("HighlightKeywords", "");
        // An empty stored value leaves the editor's current text unchanged rather than clearing
        // it.
        if(!highlightkeywords.isEmpty()){
            mEditTextHighlightKeywords.setText(highlightkeywords);
        }
    }
}
