package com.rennemex.sm3_mobile;

import java.util.ArrayList;

/**
 * One newspaper tile of the front-page grid. "NONE" as the code marks an empty placeholder cell.
 */
public class Paper {
	String mCode = "";
	String mDate = "";
	String mQueryForMainTitles = "";
	boolean mGetTitle = false;
	ArrayList<String> arFirstPageArticle = new ArrayList<String>();	// 1면 기사 제목
	int col = 0;
	int colweight = 0;

	public Paper(String code, String date) {
		mCode = code;
		mDate = date;
	}
}
