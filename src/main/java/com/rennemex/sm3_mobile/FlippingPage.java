/*
 * Groups an ordered, synchronized list of FlippingPageRow objects into one page.
 */
package com.rennemex.sm3_mobile;

import java.util.Vector;

public class FlippingPage {
	Vector<FlippingPageRow> rowlist = new Vector<FlippingPageRow>();
}
