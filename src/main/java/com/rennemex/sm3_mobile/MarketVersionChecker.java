package com.rennemex.sm3_mobile;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Reads the current version of an app from its Play store details page.
 */
public class MarketVersionChecker {

	/**
	 * Returns the text of the page's softwareVersion element. Network or parse failures throw
	 * (the caller catches Exception); a page without that element throws NullPointerException.
	 */
	public static String getMarketVersionCustomize(String packageName) throws Exception {
		Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + packageName).get();
		return doc.select("div[itemprop=softwareVersion]").first().text();
	}
}
