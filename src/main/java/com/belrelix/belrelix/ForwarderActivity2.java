package com.belrelix.belrelix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

public class ForwarderActivity2 extends Activity
{
	/**
	 * Stops the camera from being launched twice by the same activity instance.
	 */
	protected boolean started = false;
	/**
	 * Where the camera app writes the picture; ActivityCrop writes camera.png, so this has a name of its own.
	 */
	protected Uri uri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The picture goes to capture.jpg in the app's external Pictures folder. The Uri is kept
		// in a field because onActivityResult passes this Uri, not the returned data, to doCrop.
		uri = Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + "capture.jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		if (!started) {
			started = true;
			startActivityForResult(intent, NativeBridge.CODE_GET_CONTENT_CAMERA);
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		Log.v("Qt", "On Activity Result Forwarder2");
		// A result with request code 0 leaves this activity open; any other code finishes it,
		// whatever the result code.
		if ( requestCode != 0 ) {
			if ( resultCode == Activity.RESULT_OK ) {
				switch ( requestCode ) {
					case NativeBridge.CODE_GET_CONTENT_CAMERA:
						// A cancelled capture only finishes this activity; native code gets no callback.
						Log.v("Qt", "Uri"+uri);
						NativeBridge.doCrop(uri);
						break;
				}
			}
			finish();
		}
	}
}
