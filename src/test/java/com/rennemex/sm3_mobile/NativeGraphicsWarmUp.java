package com.rennemex.sm3_mobile;

import android.graphics.Bitmap;

import org.robolectric.nativeruntime.DefaultNativeRuntimeLoader;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.nio.ByteBuffer;

/**
 * Host, not app: Robolectric's native graphics set up their JNI class table (java.nio buffers) the
 * first time a buffer is used, and threads that get there together abort the JVM ("Class not
 * found: java/nio/FloatBuffer"). The app decodes and draws on background threads from the first
 * screen on, so the table is made here, on the test's main thread, before each test. Found by
 * ServiceLoader (META-INF/services).
 */
public final class NativeGraphicsWarmUp implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		DefaultNativeRuntimeLoader.injectAndLoad();
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
	}
}
