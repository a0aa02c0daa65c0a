package com.belrelix.belrelix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the Qt (C++) program, which implements NativeBridge's native done. It keeps
 * what it received, for the start example and the tests to read.
 */
@Implements(NativeBridge.class)
public class ShadowNativeBridge {
	public static byte[] bytes;
	public static int width;
	public static int height;

	@Implementation
	protected static void done(byte[] byteArray, int w, int h) {
		bytes = byteArray;
		width = w;
		height = h;
	}
}
