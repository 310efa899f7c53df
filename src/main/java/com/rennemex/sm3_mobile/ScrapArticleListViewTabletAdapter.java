/*
 * Reuses the common scrap row and, for the tablet list, re-shows the action buttons that the base
 * adapter hides. It routes every tap to the owning ScrapListTabletActivity: the row shows that
 * article, the scrap button removes the scrap and the share button shares it.
 */
package com.rennemex.sm3_mobile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Tablet scrap list rows. mContext must be a ScrapListTabletActivity: a row click shows that
 * article, the scrap button deletes the scrap and the share button shares it.
 */
public class ScrapArticleListViewTabletAdapter extends ScrapListViewAdapter {

	public ScrapArticleListViewTabletAdapter(ScrapListTabletActivity context, int resource, List<Article> list) {
		// An empty selection list is passed, so no row is ever grey from multi-select.
		super(context, resource, list, new ArrayList<Article>());
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		final View v = super.getView(pos, convertView, parent);
		final ScrapListTabletActivity activity = (ScrapListTabletActivity) mContext;

		//스크랩(삭제) 버튼
		Button btnScrap = (Button) v.findViewById(R.id.buttonScrap);
		// Without mEnableScrap the button stays hidden, as the base getView left it.
		if (activity.mApp.mEnableScrap)
			btnScrap.setVisibility(View.VISIBLE);
		btnScrap.setBackgroundResource(R.drawable.ic_scrap_clear_g);
		// The Article is stored as the tag and read back at click time, so the listener acts on
		// the article the row is bound to.
		btnScrap.setTag(mlistArticle.get(pos));
		btnScrap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Article ar = (Article) view.getTag();
				activity.ScrapArticle(ar);
				// The activity's ScrapArticle runs first, then the app-level ScrapDel5 with the
				// same serial.
				activity.mApp.ScrapDel5(ar.serial);
			}
		});

		//Share Area
		Button btnShare = (Button) v.findViewById(R.id.buttonShare);
		btnShare.setVisibility(View.VISIBLE);
		btnShare.setTag(mlistArticle.get(pos));
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.ShareArticle((Article) view.getTag());
			}
		});

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.changeCurrentArticle(mlistArticle.get(pos).serial);
			}
		});

		return v;
	}
}
