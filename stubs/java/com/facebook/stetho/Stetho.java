// Stand-in for Facebook's Stetho debug bridge, which no registry here serves.
// The app only calls initializeWithDefaults; there is no debugger to bridge to, so it does nothing.
package com.facebook.stetho;

import android.content.Context;

public final class Stetho {
	private Stetho() {}

	public static void initializeWithDefaults(Context context) {
	}
}
