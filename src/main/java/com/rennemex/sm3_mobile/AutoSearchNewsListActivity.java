package com.rennemex.sm3_mobile;

/**
 * The phone main screen's auto-search list: the same job, extras and members as
 * AutoSearchListActivity.
 */
public class AutoSearchNewsListActivity extends AutoSearchListActivity {

	public static class PlaceholderFragment extends AutoSearchListActivity.PlaceholderFragment {
	}
}
