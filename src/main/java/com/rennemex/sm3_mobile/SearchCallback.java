/*
 * Declares one no-argument callback that code in this package can implement and call.
 */
package com.rennemex.sm3_mobile;

interface SearchCallback {
	public abstract void callbackMethod();
}
