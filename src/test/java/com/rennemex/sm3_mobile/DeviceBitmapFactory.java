package com.rennemex.sm3_mobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.FileDescriptor;

/**
 * A device's BitmapFactory answers null for a file it cannot decode (here an image file still
 * being written by a background image load); Robolectric's throws. Host, for every test
 * (robolectric.properties).
 */
@Implements(BitmapFactory.class)
public class DeviceBitmapFactory extends ShadowBitmapFactory {
	@Implementation
	protected static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect padding, BitmapFactory.Options options) {
		try {
			return ShadowBitmapFactory.decodeFileDescriptor(fd, padding, options);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
