/*
 * Opens the system image picker and passes the chosen image URI to NativeBridge.doCrop, which
 * starts ActivityCrop. onCreate launches the picker with CODE_GET_CONTENT_GALLERY, and
 * onActivityResult forwards the result, then finishes.
 */
package com.belrelix.belrelix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

public class ForwarderActivity extends Activity
{
	protected boolean started = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = null;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			intent = new Intent(
					Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
		} else {
			intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}
		
		if (!started) {
			started = true;
			startActivityForResult(intent, NativeBridge.CODE_GET_CONTENT_GALLERY);
		}
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		Log.v("Qt", "On Activity Result Forwarder");
		if ( requestCode != 0 ) {
			if ( resultCode == Activity.RESULT_OK ) {
				switch ( requestCode ) {
					case NativeBridge.CODE_GET_CONTENT_GALLERY:
						// If the result is missing, nothing is forwarded. Exceptions from doCrop
						// are swallowed. In both cases the activity finishes.
						if(data != null)
						{
							Uri selectedImageUri = data.getData();
							Log.v("Qt", "Uri"+selectedImageUri);
							try {
								NativeBridge.doCrop(selectedImageUri);
							} catch (Exception e) {
											
							}
						}
						break;
				}
			}
		   finish(); 
		}
	}
}
