/*
 * Lets the user list, add, rename and delete scrap folders on the server. onCreate wires a list of
 * folder names and an add button, then calls getFolderList. A tap on a folder opens
 * showFolderDialog, whose buttons call folderManip with "upd" or "del"; the add button calls it
 * with "ins". Each successful change calls getFolderList again, which replaces
 * mApp.mScrapFolderList and the shown names together, keeping both in the same order.
 */
package com.rennemex.sm3_mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 스크랩 클라우드 폴더 설정: listFolder.listShare 로 폴더를 보여 주고, folderManip.listShare 로 폴더를
 * 추가(ins), 이름 변경(upd), 삭제(del)한다. 변경 후에는 목록을 다시 받아 mApp.mScrapFolderList 를 맞춘다.
 */
public class ScrapFolderConfigActivity extends Activity {
	private MyApplication mApp;
	private AQuery aq = null;

	private EditText editFolderName;
	/**
	 * The adapter holds this exact list, so getFolderList refills it in place instead of replacing
	 * it.
	 */
	private ArrayList<String> mFolderNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scrap_folder_config);
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(R.drawable.ic_actionbar);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mApp = (MyApplication) getApplication();
		// Registers this screen as the app's current context in the shared MyApplication field.
		mApp.mMainContext = this;
		aq = new AQuery(this);

		editFolderName = (EditText) findViewById(R.id.editFolderName);
		ListView list = (ListView) findViewById(R.id.listViewFolder);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mFolderNames);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Position i indexes mApp.mScrapFolderList because both it and mFolderNames are
				// filled from the same response in the same order.
				showFolderDialog(mApp.mScrapFolderList.get(i));
			}
		});

		((Button) findViewById(R.id.buttonAddFolder)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				folderManip("ins", 0, editFolderName.getText().toString().trim());
			}
		});

		getFolderList();
	}

	/** 폴더를 누르면 이름 변경 / 삭제를 고른다. 삭제는 한 번 더 묻는다. */
	private void showFolderDialog(final ScrapFolderListViewItem item) {
		// The field starts with the current name; rename sends whatever it holds when the button
		// is pressed.
		final EditText editName = new EditText(this);
		editName.setSingleLine(true);
		editName.setText(item.getFolderName());
		new AlertDialog.Builder(this)
		.setTitle("스크랩 폴더")
		.setView(editName)
		.setPositiveButton("이름 변경", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				folderManip("upd", item.getFolderSeq(), editName.getText().toString().trim());
			}
		})
		.setNeutralButton("삭제", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deleting asks again in a second dialog; only its positive button sends the
				// request.
				new AlertDialog.Builder(ScrapFolderConfigActivity.this)
				.setTitle("안내")
				.setMessage("'" + item.getFolderName() + "' 폴더를 삭제하시겠습니까?")
				.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						folderManip("del", item.getFolderSeq(), "");
					}
				})
				.setNegativeButton("취소", null)
				.show();
			}
		})
		.setNegativeButton("취소", null)
		.show();
	}

	/** mode: ins(추가, folderName) / upd(이름 변경, folderSeq + folderName) / del(삭제, folderSeq). */
	private void folderManip(final String mode, int folderSeq, String folderName) {
		// Add and rename need a non-empty trimmed name; delete needs none, so an empty string is
		// passed for it.
		if (!mode.equals("del") && folderName.isEmpty()) {
			showMsg("폴더 이름을 입력해 주세요.");
			return;
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("smId", MyApplication.mID.trim());
		params.put("groupId", mApp.mGroupID.trim());
		params.put("mode", mode);
		// Example: "ins" sends smId, groupId, mode and folderName; "upd" sends those plus
		// folderSeq; "del" sends folderSeq but no folderName.
		if (!mode.equals("ins"))
			params.put("folderSeq", folderSeq);
		if (!mode.equals("del"))
			params.put("folderName", folderName);
		String path = MyApplication.checkHttpsConnection(MyApplication.folderManipUrl);
		aq.ajax(path, params, XmlDom.class, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom xml, AjaxStatus status) {
				super.callback(url, xml, status);
				// 응답 루트의 <success>true</success> 일 때만 성공으로 본다
				if (status.getCode() == 200 && xml != null && "true".equals(xml.text("success"))) {
					// Only an add clears the input box, since rename and delete take their names
					// from the dialog.
					if (mode.equals("ins"))
						editFolderName.setText("");
					getFolderList();
				} else {
					// A non-200 status, a null document and a false or missing success all show
					// this same message.
					showMsg("폴더 설정을 저장하지 못했습니다.\n잠시 후 다시 시도해 주세요.");
				}
			}
		});
	}

	public void getFolderList() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("smId", MyApplication.mID.trim());
		params.put("groupId", mApp.mGroupID.trim());
		String path = MyApplication.checkHttpsConnection(MyApplication.listFolderUrl);
		aq.ajax(path, params, XmlDom.class, new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom xml, AjaxStatus status) {
				super.callback(url, xml, status);
				// A failed or empty response leaves the current list and names unchanged, with no
				// message.
				if (status.getCode() != 200 || xml == null)
					return;
				try {
					ArrayList<ScrapFolderListViewItem> folderList = new ArrayList<ScrapFolderListViewItem>();
					// Each info entry under list needs numeric folderOrder and folderSeq; a
					// non-number throws before mApp.mScrapFolderList or the names are touched, so
					// a bad response keeps the old list.
					for (XmlDom info : xml.child("list").tags("info")) {
						ScrapFolderListViewItem item = new ScrapFolderListViewItem();
						item.setFolderName(info.text("folderName"));
						item.setFolderOrder(Integer.parseInt(info.text("folderOrder")));
						item.setFolderSeq(Integer.parseInt(info.text("folderSeq")));
						folderList.add(item);
					}
					mApp.mScrapFolderList = folderList;
					mFolderNames.clear();
					for (ScrapFolderListViewItem item : folderList)
						mFolderNames.add(item.getFolderName());
					mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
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
