package com.rennemex.sm3_mobile;

import android.content.Context;

import java.util.List;

/**
 * Scrap rows of one folder tab in ScrapListTabActivity; the same rows as ScrapListViewAdapter. The
 * fragment handles the clicks itself.
 */
public class ScrapListTabAdapter extends ScrapListViewAdapter {

	public ScrapListTabAdapter(Context context, int resource, ScrapListTabActivity.PlaceholderFragment parentFragment, List<Article> list, List<Article> selected_list) {
		super(context, resource, list, selected_list);
	}
}
