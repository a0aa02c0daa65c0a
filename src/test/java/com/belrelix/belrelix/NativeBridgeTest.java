/*
 * Robolectric tests that drive NativeBridge from a plain host Activity and check the intents it
 * starts. Each chain of activities is replayed by hand: the test takes the next started intent
 * from the host's queue, builds the activity it targets, and feeds it a result with receiveResult.
 * The last step is read from ShadowNativeBridge's static fields, which record what done received.
 * Those fields are shared by every test.
 */
package com.belrelix.belrelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeBridgeTest {
	private Activity qt;
	private NativeBridge bridge;

	@Before
	public void setUp() {
		// bytes is static and survives from one test to the next, so it is cleared here; the
		// cancel tests rely on it staying null when done is never called.
		ShadowNativeBridge.bytes = null;
		qt = Robolectric.buildActivity(Activity.class).setup().get();
		bridge = new NativeBridge(qt);
	}

	/**
	 * Registers an activity whose filter matches action, plus an optional scheme and MIME type, so
	 * that the bridge's lookups find a handler. The filter needs CATEGORY_DEFAULT because implicit
	 * intents only match filters that carry it.
	 */
	private ComponentName install(String action, String scheme, String type) throws Exception {
		ComponentName app = new ComponentName("com.example.app", "com.example.app.Handler");
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		if (scheme != null)
			filter.addDataScheme(scheme);
		if (type != null)
			filter.addDataType(type);
		shadowOf(qt.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(qt.getPackageManager()).addIntentFilterForActivity(app, filter);
		return app;
	}

	/**
	 * mkdirs is needed when the target is an app folder that doesn't exist yet, such as the camera
	 * output directory.
	 */
	private static Uri writePng(File file, int width, int height) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/**
	 * Checks both the size reported to done and the size of the PNG it was given. If done never
	 * ran, bytes is null and the decode call throws instead of failing an assertion.
	 */
	private void assertDone(int width, int height) {
		assertEquals(width, ShadowNativeBridge.width);
		assertEquals(height, ShadowNativeBridge.height);
		Bitmap png = BitmapFactory.decodeByteArray(ShadowNativeBridge.bytes, 0, ShadowNativeBridge.bytes.length);
		assertEquals(width, png.getWidth());
		assertEquals(height, png.getHeight());
	}

	/**
	 * Each call removes one intent from the recorded queue, so calls must follow the order of the
	 * starts; it returns null when nothing more was started.
	 */
	private Intent nextStarted() {
		return shadowOf(qt).getNextStartedActivity();
	}

	@Test
	public void canOpenUrlOnlyWhenAnAppHandlesIt() throws Exception {
		assertFalse(bridge.canOpenUrl("https://example.com"));
		install(Intent.ACTION_VIEW, "https", null);
		assertTrue(bridge.canOpenUrl("https://example.com"));
		// Only the https scheme was registered, so another scheme still finds no handler.
		assertFalse(bridge.canOpenUrl("nothing://here"));
	}

	@Test
	public void openUrlStartsView() {
		bridge.openUrl("https://example.com/a");
		Intent started = nextStarted();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("https://example.com/a"), started.getData());
	}

	@Test
	public void openAppStartsTheHandlersLauncherEntryOrNothing() throws Exception {
		bridge.openApp("https://example.com");
		// Without a handler, openApp starts nothing at all rather than an intent that fails.
		assertNull(nextStarted());
		ComponentName app = install(Intent.ACTION_VIEW, "https", null);
		bridge.openApp("https://example.com");
		Intent started = nextStarted();
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(app, started.getComponent());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void isSmallDeviceUpTo600dpHigh() {
		// At 600dp high the device counts as small; at 640dp it doesn't.
		RuntimeEnvironment.setQualifiers("w320dp-h600dp-xhdpi");
		assertTrue(bridge.isSmallDevice());
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		assertFalse(bridge.isSmallDevice());
	}

	@Test
	public void hasCameraFollowsTheFeature() {
		shadowOf(qt.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		assertTrue(bridge.hasCamera());
		shadowOf(qt.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
		assertFalse(bridge.hasCamera());
	}

	@Test
	public void currentLanguageIsTheDefaultLocales() {
		// The default locale belongs to the whole JVM, so it is restored in finally to keep it
		// from leaking into later tests.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.FRANCE);
		try {
			assertEquals("fr", bridge.getCurrentLanguage());
		} finally {
			Locale.setDefault(before);
		}
	}

	private VideoView playVideo() {
		bridge.playVideo();
		VideoSplashActivity splash = Robolectric.buildActivity(VideoSplashActivity.class, nextStarted()).setup().get();
		return (VideoView) splash.findViewById(R.id.videoPlayer);
	}

	@Test
	public void playVideoPicksTheSplashThatFitsAndFinishesAtTheEnd() {
		// At xhdpi, 2 pixels per dp, this screen is 1280x720 pixels, which reaches the largest
		// video's thresholds.
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-xhdpi");
		VideoView player = playVideo();
		assertEquals("android.resource://com.belrelix.belrelix/" + R.raw.splash_1280x720, shadowOf(player).getVideoURIString());
		// Robolectric doesn't play the video, so the completion listener is called directly to
		// reach finish().
		shadowOf(player).getOnCompletionListener().onCompletion(null);
		assertTrue(((Activity) player.getContext()).isFinishing());

		// At mdpi, 1 pixel per dp, this is 470x320 pixels, below 1136 on the longer side, so the
		// smallest video is used.
		RuntimeEnvironment.setQualifiers("w320dp-h470dp-mdpi");
		assertEquals("android.resource://com.belrelix.belrelix/" + R.raw.splash_568x320, shadowOf(playVideo()).getVideoURIString());
	}

	@Test
	public void libraryPickIsSentToDoneUnchangedWithoutCropAppAndCancelSendsNothing() throws Exception {
		bridge.showLibraryView();
		// Setting up ForwarderActivity starts the picker, and that picker intent is what the next
		// nextStarted call returns.
		ForwarderActivity picker = Robolectric.buildActivity(ForwarderActivity.class, nextStarted()).setup().get();
		// A cancelled pick finishes the forwarder and starts nothing further.
		shadowOf(picker).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
		assertTrue(picker.isFinishing());
		assertNull(nextStarted());

		bridge.showLibraryView();
		picker = Robolectric.buildActivity(ForwarderActivity.class, nextStarted()).setup().get();
		Intent pick = nextStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picture = writePng(new File(qt.getCacheDir(), "pick.png"), 40, 30);
		shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		assertTrue(picker.isFinishing());
		// No crop handler is installed, so the 40x30 picture is expected to reach done at its own
		// size.
		Robolectric.buildActivity(ActivityCrop.class, nextStarted()).setup();
		assertDone(40, 30);
	}

	@Test
	public void cameraPictureIsCroppedTo256AndSentToDoneAndCancelStartsNoCrop() throws Exception {
		bridge.showCameraView();
		ForwarderActivity2 camera = Robolectric.buildActivity(ForwarderActivity2.class, nextStarted()).setup().get();
		shadowOf(camera).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
		assertTrue(camera.isFinishing());
		assertNull(nextStarted());

		// A crop handler is registered only now, so the first, cancelled capture runs without one.
		install("com.android.camera.action.CROP", null, "image/*");
		bridge.showCameraView();
		camera = Robolectric.buildActivity(ForwarderActivity2.class, nextStarted()).setup().get();
		Intent capture = nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// No camera app runs, so the test writes the picture itself at the path the capture intent
		// names in EXTRA_OUTPUT.
		writePng(new File(output.getPath()), 640, 480);
		// The result data is null because the picture reaches the app through the output file, not
		// through the result intent.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		assertTrue(camera.isFinishing());

		Intent cropStart = nextStarted();
		// The camera file's URI is passed on to the crop step as a string extra.
		assertEquals(output.toString(), cropStart.getStringExtra("URI"));
		ActivityCrop crop = Robolectric.buildActivity(ActivityCrop.class, cropStart).setup().get();
		Intent cropping = nextStarted();
		assertEquals(output, cropping.getData());
		Uri cropped = cropping.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes what a crop app would produce, 256x256, at the output the crop intent
		// asks for.
		writePng(new File(cropped.getPath()), 256, 256);
		shadowOf(crop).receiveResult(cropping, Activity.RESULT_OK, null);
		assertTrue(crop.isFinishing());
		assertDone(256, 256);
	}

	@Test
	public void doCropOfNullOrCancelledCropSendsNothing() throws Exception {
		// A null URI starts no activity.
		NativeBridge.doCrop(null);
		assertNull(nextStarted());

		install("com.android.camera.action.CROP", null, "image/*");
		NativeBridge.doCrop(writePng(new File(qt.getCacheDir(), "p.png"), 10, 10));
		ActivityCrop crop = Robolectric.buildActivity(ActivityCrop.class, nextStarted()).setup().get();
		shadowOf(crop).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
		assertTrue(crop.isFinishing());
		// A cancelled crop never calls done, so bytes stays null after setUp cleared it.
		assertNull(ShadowNativeBridge.bytes);
	}
}
