package com.rennemex.sm3_mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reorders the media named in "MediaNames" and saves the order as "MediaOrder" ("A_B_") in the
 * "setting" preferences. A medium is picked in the grid and moved forward or back.
 */
public class MediaSortActivity extends Activity {

	int mColumnCount = 3;
	private GridView mGridView = null;
	private MediaSortAdapter mAdapter = null;
	private ArrayList<String> mMediaList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media_sort);
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("매체 순서 변경");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		// The saved order comes first; media it does not name yet follow in the given order.
		String[] names = getIntent().getExtras().getString("MediaNames").split("_");
		List<String> nameList = Arrays.asList(names);
		for (String name : getSharedPreferences("setting", 0).getString("MediaOrder", "").split("_")) {
			if (!name.isEmpty() && nameList.contains(name) && !mMediaList.contains(name)) {
				mMediaList.add(name);
			}
		}
		for (String name : names) {
			if (!name.isEmpty() && !mMediaList.contains(name)) {
				mMediaList.add(name);
			}
		}

		mAdapter = new MediaSortAdapter();
		mGridView = (GridView) findViewById(R.id.gridMediaSort);
		mGridView.setNumColumns(mAdapter.getColumnCount());
		mGridView.setAdapter(mAdapter);

		findViewById(R.id.buttonMoveForward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveSelected(-1);
			}
		});
		findViewById(R.id.buttonMoveBackward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveSelected(1);
			}
		});
		findViewById(R.id.buttonSaveOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String order = "";
				for (String name : mMediaList) {
					order += name + "_";
				}
				SharedPreferences.Editor editor = getSharedPreferences("setting", 0).edit();
				editor.putString("MediaOrder", order);
				editor.commit();
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	private void moveSelected(int offset) {
		int position = mGridView.getCheckedItemPosition();
		if (position == AbsListView.INVALID_POSITION || position + offset < 0 || position + offset >= mMediaList.size()) {
			return;
		}
		mAdapter.reorderItems(position, position + offset);
		mGridView.setItemChecked(position + offset, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private class MediaSortAdapter extends ArrayAdapter<String> implements DynamicGridAdapterInterface {

		MediaSortAdapter() {
			super(MediaSortActivity.this, android.R.layout.simple_list_item_activated_1, mMediaList);
		}

		@Override
		public int getColumnCount() {
			return mColumnCount;
		}

		@Override
		public void reorderItems(int originalPosition, int newPosition) {
			String name = getItem(originalPosition);
			remove(name);
			insert(name, newPosition);
		}
	}
}
