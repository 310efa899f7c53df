package com.rennemex.sm3_mobile;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

/**
 * Results of the main screen's search. The paper and online answers were already fetched into
 * mApp.mPaperSearchString and mApp.mOnlineSearchString, so the search form is skipped and
 * DetailSearchActivity's result tabs show them.
 */
public class MainSearchActivity extends DetailSearchActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();

		SearchData sd = new SearchData(mApp);
		sd.mKeywords = extras.getString("Keyword");
		sd.mStartDate = sd.mEndDate = extras.getString("Date");
		sd.mMediaCodeList = mApp.mSortedCodeList;
		sd.mSeaechedPaperArticleDataString = mApp.mPaperSearchString;
		sd.mSeaechedOnlineArticleDataString = mApp.mOnlineSearchString;
		sd.makePaperArticleList();
		sd.makeOnlineArticleList();

		findViewById(R.id.layoutDetailSearchEdit).setVisibility(View.GONE);
		findViewById(R.id.layoutDetailList).setVisibility(View.VISIBLE);
		mCurSearchData = sd;
		refreshAllList();
	}

	/**
	 * Back closes an open article first, then the screen (there is no search form to return to).
	 */
	@Override
	public void onBackPressed() {
		DetailSearchActivity.PlaceholderFragment fragment = (DetailSearchActivity.PlaceholderFragment) mSectionsPagerAdapter.getRegisteredFragment(mViewPager.getCurrentItem());
		if (fragment != null && fragment.mList != null && fragment.mList.getVisibility() == View.GONE) {
			fragment.ListShowHide(true);
			return;
		}
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static class PlaceholderFragment extends DetailSearchActivity.PlaceholderFragment {
	}
}
