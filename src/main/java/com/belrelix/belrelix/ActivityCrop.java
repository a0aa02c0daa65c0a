/*
 * Crops an image named by the "URI" string extra and sends the result to native code as PNG bytes
 * through NativeBridge.onSuccess. onCreate looks for an activity that answers the crop action. If
 * there is none, it decodes the original image, reports it at once and finishes. Otherwise it
 * launches the first match with a square 256x256 request that writes to camera.png in the app's
 * pictures folder. onActivityResult reads that file back through the shared uri field, reports it
 * and finishes.
 */
package com.belrelix.belrelix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class ActivityCrop extends Activity
{
	/**
	 * Keeps startActivityForResult from launching the crop app more than once for this instance.
	 */
	protected boolean started = false;
	/**
	 * Output file URI, set in onCreate and decoded in onActivityResult; it stays null on the
	 * no-crop-app path, which finishes without waiting for a result.
	 */
	protected Uri uri = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		Log.v("Qt", "ActivityCrop.onCreate(" + savedInstanceState + ")");
		Log.v("Qt", "ActivityCrop on create");
		super.onCreate(savedInstanceState);		
	    final Intent intent = new Intent ("com.android.camera.action.CROP"); 
	    intent.setType("image/*");
	    Uri imageUri;
    	Bundle bundleFromIntent = getIntent().getExtras();
    	// Precondition: the intent carries a "URI" string extra, as NativeBridge.doCrop supplies.
    	String uriCapture = bundleFromIntent.getString("URI");
    	imageUri = Uri.parse(uriCapture);
    	
        List<ResolveInfo> list = getPackageManager().queryIntentActivities( intent, 0 );         
        int size = list.size();
        if (size == 0) {
        	// No crop app available: hand the picked image back unchanged
        	Log.v("Qt", "No app for crop");
        	Bitmap bp = null;
        	try {
				// Any decode failure leaves bp null, so native code gets no callback and the
				// activity just finishes.
				bp = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
			} catch (Exception e) {
				
			}
        	if (bp != null)
        		NativeBridge.onSuccess(NativeBridge.getPngBytes(bp), bp.getWidth(), bp.getHeight());
            finish(); 
        }
        else {
        	Log.v("Qt", "app for crop");
        	intent.setData(imageUri);
            // The crop always writes to this one fixed file, overwriting the previous crop.
            uri = Uri.fromFile(new File (getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/" + "camera.png"));
            // return-data false asks the crop app to write to EXTRA_OUTPUT rather than put the
            // bitmap in the result intent.
            intent.putExtra("return-data", false );
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Requests a 256x256 output; aspectX and aspectY of 1 keep the crop box square.
            intent.putExtra("outputX", 256 );
            intent.putExtra("outputY", 256 );
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.putExtra("scale", true);
            intent.putExtra("crop", true); 
                    
            if (size >= 1) { 
            	Intent i = new Intent(intent); 
            	// Only the first resolved activity is used, so no chooser appears when several
            	// crop apps exist.
            	ResolveInfo res = list.get(0); 
            	i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            	if (!started) {   
            		started = true;            		
            		startActivityForResult(i, NativeBridge.CROP_FROM_CAMERA); 
            	}
            } 
        }
	} 
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		Log.v("Qt", "ActivityCrop.onActivityResult()");
		Bitmap bp = null;
		if ( requestCode != 0 ) {
			if ( resultCode == Activity.RESULT_OK ) {
				switch ( requestCode ) {
					case NativeBridge.CROP_FROM_CAMERA:
						try {											
							// Decodes the file the crop app wrote to uri; if it is missing or
							// unreadable, bp stays null.
							bp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
						} catch (FileNotFoundException e) {
							
						} catch (IOException e) {
							
						}
						break;
					default:
						break;
				}
				Log.v("Qt", "Before on success");
				// Reports only a successful decode; a cancelled crop skips this block and the
				// activity still finishes below.
				if (bp != null)
					NativeBridge.onSuccess(NativeBridge.getPngBytes(bp), bp.getWidth(), bp.getHeight());
			}
		   finish(); 
		}
	}
}
