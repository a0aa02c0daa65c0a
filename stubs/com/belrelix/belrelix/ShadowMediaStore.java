package com.belrelix.belrelix;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's media provider, which Robolectric lacks. Android has it scan the file
 * that a camera intent names and hands the camera the Uri it answers; here that is the file's own.
 */
@Implements(MediaStore.class)
public class ShadowMediaStore {
	@Implementation
	protected static Uri scanFile(ContentResolver resolver, File file) {
		return Uri.fromFile(file);
	}
}
