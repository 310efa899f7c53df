package com.rennemex.sm3_mobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Action bar page spinner. Closed it shows the paper name and the current page, open it lists the
 * page names. The list is the caller's own, so clearing and refilling it then calling
 * notifyDataSetChanged updates the spinner.
 */
public class PageSpinnerAdapter extends ArrayAdapter<String> {
	private String mPaperName = "";

	public PageSpinnerAdapter(Context context, int resource, ArrayList<String> pages, String paperName) {
		super(context, resource, pages);
		mPaperName = paperName;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) super.getView(position, convertView, parent);
		tv.setText(mPaperName + " " + getItem(position));
		return tv;
	}
}
