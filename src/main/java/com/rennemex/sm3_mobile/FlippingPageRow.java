/*
 * Row of NewsPage cells and Paper entries with a zero-initialized weight.
 */
package com.rennemex.sm3_mobile;

import java.util.Vector;

public class FlippingPageRow {
	Vector<NewsPage> celllist = new Vector<NewsPage>();
	Vector<Paper> paperlist = new Vector<Paper>();
	int rowweight = 0; 
}
