/*
 * Holds a Context and uses it to start URL handlers, the video splash, the picker activities and
 * the crop step. It also answers device queries about screen height, camera and language. The
 * Context is stored statically by the constructor, and the static doCrop reads it too, so an
 * instance must exist before doCrop runs. Picked images flow from showLibraryView through
 * ForwarderActivity and doCrop to ActivityCrop. ActivityCrop calls onSuccess, which forwards to
 * the native done.
 */
package com.belrelix.belrelix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;

public class NativeBridge {

	/**
	 * Request codes for startActivityForResult; each activity matches its own code in
	 * onActivityResult.
	 */
	public static final int CODE_GET_CONTENT_GALLERY = 48;
	public static final int CODE_GET_CONTENT_CAMERA = 32;
	public static final int REQ_CAMERA_CALLBACK = 64;
	public static final int CROP_FROM_CAMERA = 16;
	/**
	 * Static, so the context from the most recently constructed instance is shared by all
	 * instances and by doCrop.
	 */
	private static Context context = null;

	public NativeBridge(Context ctx) {
		context = ctx;
	}

	public boolean canOpenUrl(String url) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		int mode = PackageManager.MATCH_DEFAULT_ONLY;
		List<ResolveInfo> list = pm.queryIntentActivities(intent, mode);
		// True when at least one activity handles a VIEW of the URL under the default category.
		return list.size() > 0;
	}

	public void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	public void openApp(String url) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		int mode = PackageManager.MATCH_DEFAULT_ONLY;
		List<ResolveInfo> list = pm.queryIntentActivities(intent, mode);
		if (list.size() > 0) {
			// Launch the main activity of the app that handles the URL
			ResolveInfo ri = list.get(0);
			ActivityInfo ai = ri.activityInfo;
			// Prefers the package's launcher activity; if it has none, falls back to the activity
			// that matched the URL.
			Intent launch = pm.getLaunchIntentForPackage(ai.applicationInfo.packageName);
			ComponentName cname = launch != null ? launch.getComponent() : new ComponentName(
					ai.applicationInfo.packageName, ai.name);
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK allows the launch from a non-activity context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			i.setComponent(cname);
			context.startActivity(i);
		}
	}

	public boolean isSmallDevice() {
		boolean isSmall = false;
		float density = context.getResources().getDisplayMetrics().density;
		// Height in dp is pixels over density: 960 px at density 2.0 gives 480 dp, which counts as
		// small, while 1280 px gives 640 dp, which does not.
		float heightDp = context.getResources().getDisplayMetrics().heightPixels
				/ density;
		if (heightDp <= 600)
			isSmall = true;
		return isSmall;
	}

	public boolean hasCamera() {
		return context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	public String getCurrentLanguage() {
		// Returns the default locale's language code, such as "en".
		return Locale.getDefault().getLanguage();
	}
	
	public void playVideo(){
		Intent v = new Intent(context, VideoSplashActivity.class);
		context.startActivity(v);
	}
	
	public void showLibraryView() {
		Intent fa = new Intent(context, ForwarderActivity.class);
		context.startActivity(fa);
		Log.v("Qt", "showLibrary");
	}

	public void showCameraView() {
		Intent fa2 = new Intent(context, ForwarderActivity2.class);
		context.startActivity(fa2);
	}

	/**
	 * Called by ActivityCrop with the PNG bytes and the bitmap's pixel width and height.
	 */
	public static void onSuccess(byte[] byteArray, int width, int height) {
		done(byteArray, width, height);
	}
	
	public static void doCrop(Uri imageUri) {
		Log.v("Qt", "doCrop");
		// A null URI is only logged, so no crop starts and native code gets no callback.
		if (imageUri == null) {
			Log.v("Qt", "URI is null");			
		} else {
			Bundle b = new Bundle();
			b.putString("URI", imageUri.toString());
			Intent myIntent = new Intent(context, ActivityCrop.class);
			myIntent.putExtras(b);
			context.startActivity(myIntent);
			Log.v("Qt", "starting crop Activity");
		}
	}

	public static byte[] getPngBytes(Bitmap bp) {
		// Encodes the whole bitmap in memory and returns the array that is passed to done.
		ByteArrayOutputStream blob = new ByteArrayOutputStream();
		bp.compress(Bitmap.CompressFormat.PNG, 100 /* Ignored for PNGs */, blob);
		return blob.toByteArray();
	}

	/**
	 * Implemented in native code; receives the PNG bytes and the image size in pixels.
	 */
	static native void done(byte[] byteArray, int width, int height);
}
