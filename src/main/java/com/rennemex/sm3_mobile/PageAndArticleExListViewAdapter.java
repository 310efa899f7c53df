/*
 * Feeds an expandable list whose groups are the NewsPage entries of the given list and whose
 * children are each page's articleList, labelling each row and tinting the current item pink.
 * setCurItem stores a group and child pair and redraws, and both view getters compare every row
 * against that pair, so the caller decides what is current and the adapter only reflects it. The
 * page list is held by reference, so the caller's changes show after notifyDataSetChanged.
 */
package com.rennemex.sm3_mobile;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tablet side list: groups are the pages, children are each page's articles. setCurItem marks the
 * current page (child -1) or article.
 */
public class PageAndArticleExListViewAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;
	private ArrayList<NewsPage> mPageList = null;
	/**
	 * -1 means no article is current; a valid mCurGroup with mCurChild -1 highlights the group row
	 * itself.
	 */
	private int mCurGroup = -1;
	private int mCurChild = -1;

	public PageAndArticleExListViewAdapter(Context context, ArrayList<NewsPage> pageList) {
		mContext = context;
		mPageList = pageList;
	}

	/**
	 * Example: setCurItem(2, -1) tints group 2's row, while setCurItem(2, 3) leaves group 2 grey
	 * and tints only its fourth article, because a child position is never -1.
	 */
	public void setCurItem(int group, int child) {
		mCurGroup = group;
		mCurChild = child;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mPageList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mPageList.get(groupPosition).articleList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mPageList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mPageList.get(groupPosition).articleList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, null);
		}
		NewsPage page = mPageList.get(groupPosition);
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		// 지면명(섹션명)
		if (page.sectionName.isEmpty())
			tv.setText(page.pageName);
		else
			tv.setText(page.pageName + "(" + page.sectionName + ")");
		tv.setTextColor(Color.BLACK);

		// Both branches set a colour because a recycled convertView keeps the background of the
		// row it last showed.
		if (groupPosition == mCurGroup && mCurChild == -1)
			convertView.setBackgroundColor(Color.rgb(255, 226, 231));
		else
			convertView.setBackgroundColor(Color.rgb(238, 238, 238));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
		tv.setText(mPageList.get(groupPosition).articleList.get(childPosition).title);
		tv.setTextColor(Color.BLACK);
		// The scrap icon is set or cleared (0 means no drawable) on every bind for the same reuse
		// reason; only scrapped articles show it.
		tv.setCompoundDrawablesWithIntrinsicBounds(mPageList.get(groupPosition).articleList.get(childPosition).scrapped ? R.drawable.ic_scrap_clear : 0, 0, 0, 0);

		if (groupPosition == mCurGroup && childPosition == mCurChild)
			convertView.setBackgroundColor(Color.rgb(255, 226, 231));
		else
			convertView.setBackgroundColor(Color.WHITE);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
