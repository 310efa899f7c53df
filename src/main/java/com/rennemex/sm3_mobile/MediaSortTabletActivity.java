package com.rennemex.sm3_mobile;

/**
 * The tablet's media order screen: MediaSortActivity with more media in a row.
 */
public class MediaSortTabletActivity extends MediaSortActivity {

	public MediaSortTabletActivity() {
		mColumnCount = 6;
	}
}
