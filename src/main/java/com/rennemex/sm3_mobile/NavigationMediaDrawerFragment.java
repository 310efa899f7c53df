package com.rennemex.sm3_mobile;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drawer of the main screens. Group 0 is "전체 매체" (every medium of mApp.mSortedCodeList), then
 * the categories with their media codes. Picking group n calls onNavigationDrawerItemSelected(n);
 * on the tablet the groups open to their media and a medium opens that paper.
 */
public class NavigationMediaDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	public Context mContext = null;
	public boolean mIsTablet = false;
	public DrawerLayout mDrawerLayout = null;

	private View mFragmentContainerView = null;
	private ExpandableListView mDrawerListView = null;
	private MediaGroupAdapter mAdapter = null;

	private ArrayList<String> mGroupList = new ArrayList<String>();
	private ArrayList<List<String>> mChildList = new ArrayList<List<String>>();

	public NavigationMediaDrawerFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View drawerView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mDrawerListView = (ExpandableListView) drawerView.findViewById(R.id.exListViewNavigationDrawer);
		mAdapter = new MediaGroupAdapter(inflater.getContext());
		mDrawerListView.setAdapter(mAdapter);
		mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				((NavigationDrawerCallbacks) mContext).onNavigationDrawerItemSelected(groupPosition);
				// The phone shows only the groups; the tablet opens a group to its media.
				if (!mIsTablet) {
					close();
					return true;
				}
				return false;
			}
		});
		mDrawerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				close();
				((PaperViewTabletActivity) mContext).setPaper(mChildList.get(groupPosition).get(childPosition));
				return true;
			}
		});
		return drawerView;
	}

	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void open() {
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	public void close() {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	public void setItems(ArrayList<String> categories, HashMap<String, ArrayList<String>> categoryToMediaCodes) {
		mGroupList.clear();
		mChildList.clear();

		mGroupList.add("전체 매체");
		mChildList.add(new ArrayList<String>(((MyApplication) getActivity().getApplication()).mSortedCodeList));
		for (String category : categories) {
			mGroupList.add(category);
			mChildList.add(new ArrayList<String>(categoryToMediaCodes.get(category)));
		}
		mAdapter.notifyDataSetChanged();
	}

	// the keyword adapter's groups and children, with the media shown by name
	private class MediaGroupAdapter extends AutoSearchKeywordListViewAdapter {

		MediaGroupAdapter(Context context) {
			super(context, mGroupList, mChildList);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			// 매체 코드를 매체 이름으로 표시
			String code = mChildList.get(groupPosition).get(childPosition);
			((TextView) v.findViewById(android.R.id.text1)).setText(((MyApplication) getActivity().getApplication()).mCodeNameMap.get(code));
			return v;
		}
	}
}
