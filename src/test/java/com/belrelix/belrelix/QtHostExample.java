/*
 * Runs the bridge from the command line as a Qt host would, printing its device queries for the
 * url property. It then sends the file named by the image property through the library-pick flow.
 * Finally it reports whether done received a PNG, and at what size.
 */
package com.belrelix.belrelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the Qt side's part under Robolectric. Run it with
 * mvn -B test -Dtest=QtHostExample -Durl=https://example.com -Dimage=picture.png
 */
@RunWith(RobolectricTestRunner.class)
public class QtHostExample {
	@Test
	public void run() {
		String url = System.getProperty("url", "https://example.com");
		Activity qt = Robolectric.buildActivity(Activity.class).setup().get();
		NativeBridge bridge = new NativeBridge(qt);
		System.out.println("canOpenUrl(" + url + "): " + bridge.canOpenUrl(url));
		System.out.println("isSmallDevice: " + bridge.isSmallDevice());
		System.out.println("hasCamera: " + bridge.hasCamera());
		System.out.println("getCurrentLanguage: " + bridge.getCurrentLanguage());

		bridge.showLibraryView();
		ForwarderActivity gallery = Robolectric.buildActivity(ForwarderActivity.class, shadowOf(qt).getNextStartedActivity()).setup().get();
		// A relative image path is resolved against the working directory. Without -Dimage,
		// getProperty returns null and new File fails, so that property is required.
		Uri picture = Uri.fromFile(new File(System.getProperty("image")).getAbsoluteFile());
		shadowOf(gallery).receiveResult(shadowOf(qt).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picture));
		// With no crop handler installed, this step is where done is expected to be called.
		Robolectric.buildActivity(ActivityCrop.class, shadowOf(qt).getNextStartedActivity()).setup();
		// A null result means done never ran, which here is taken to mean the file could not be
		// read as a picture.
		if (ShadowNativeBridge.bytes == null)
			System.out.println("done was not called: " + picture + " is no picture");
		else
			System.out.println("done received " + ShadowNativeBridge.width + "x" + ShadowNativeBridge.height
					+ ", " + ShadowNativeBridge.bytes.length + " PNG bytes");
	}
}
