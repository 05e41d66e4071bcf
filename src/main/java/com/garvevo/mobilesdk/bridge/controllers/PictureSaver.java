/*
 * Asks the user to confirm a save request from an MRAID view, then captures the screen, starts a
 * camera app, or downloads the given URL into the Pictures folder on external storage.
 * storePicture chooses the action by comparing the trimmed URL with two fixed mraid URLs and
 * treats any other URL as a web picture. Saved files go to the media scanner through the
 * mediaScannerConnection field, which each notifyGallery call replaces. Failures arrive as
 * CannotSavePictureException, and the dialog handlers turn them into a JavaScript error event for
 * storePicture and a log entry.
 */
package com.garvevo.mobilesdk.bridge.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.garvevo.mobilesdk.BaseException;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.locale.LocalizedTextsProvider.TextResources;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.MessageFormat;

public class PictureSaver {
	
	/**
	 * Resolved once, when the class is initialised, from the external storage root.
	 */
	private static final String PICTURES_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Pictures";

	/**
	 * MessageFormat pattern where a counter replaces {0}, so id 3 gives Screenshot3.jpg. Counters
	 * from 1000 up are formatted with the locale's grouping separator, for example
	 * Screenshot1,000.jpg in English locales.
	 */
	private static final String SCREENSHOT_NAME = "Screenshot{0}.jpg";
	/**
	 * JPEG quality on the 0 to 100 scale that Bitmap.compress takes.
	 */
	private static final int PICTURE_QUALITY=90;
	/**
	 * storePicture compares the trimmed URL with this value and the next one case-sensitively.
	 */
	private static final String SCREENSHOT_URL = "mraid://screenshot";
	private static final String PICTURE_URL = "mraid://photo";
	private static final LogUtil LOGGER = LogUtil.getInstance(PictureSaver.class);
	
	/**
	 * Holds the connection from the most recent notifyGallery call, and the scanner client
	 * callbacks read it through this field.
	 */
	private MediaScannerConnection mediaScannerConnection;
	private MRAIDViewCallback mraidViewCallback;
	
	public PictureSaver(MRAIDViewCallback mraidViewCallback) {
		this.mraidViewCallback = mraidViewCallback;
	}
	
	/**
	 * Captures the whole window through the root view's drawing cache and writes it as a JPEG
	 * under the first free ScreenshotN.jpg name. Synchronized so that two captures on the same
	 * instance do not share the cache or probe for names at the same time.
	 */
	private synchronized void takeScreenShot(View v, Context context) throws CannotSavePictureException {	
		//get a reference to the top view
		View rootView = v.getRootView();

		//take the screenshot
        rootView.setDrawingCacheEnabled(true);	      
        rootView.buildDrawingCache();
        Bitmap source=rootView.getDrawingCache();

        if(source==null){
        	throw new CannotSavePictureException("Cannot access drawing cache.");
        }
   
        // The pixels are copied into a separate bitmap because destroyDrawingCache below releases
        // the cached one.
        Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        
        //copy the screenshot from the drawing cache to a new bitmap
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(source, new Matrix(), null);
		
        rootView.setDrawingCacheEnabled(false);	      
        rootView.destroyDrawingCache();		
        
		// Checked only after the capture, so an unmounted card throws before any file work starts.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			throw new CannotSavePictureException("Removable storage is not mounted. Cannot save screenshot.");
		}
		
		initPicturesDir();
			
        //get a unique file name for the screenshot
        int id=1;
        // Probes Screenshot1.jpg, Screenshot2.jpg and so on, so if the first two exist, id ends at
        // 3. Any I/O or compression failure in this block is wrapped as
        // CannotSavePictureException.
        try {
			String targetFilename = MessageFormat.format(SCREENSHOT_NAME, id);					
			while (new File(PICTURES_FOLDER + "/" + targetFilename).exists()) {
				targetFilename = MessageFormat.format(SCREENSHOT_NAME, ++id);
			}
	
	        String targetFilePath = PICTURES_FOLDER + "/" + targetFilename;
	        
	        File targetFile = new File(targetFilePath);
	        OutputStream fout = new FileOutputStream(targetFile);
	        target.compress(Bitmap.CompressFormat.JPEG, PICTURE_QUALITY, fout);
	        fout.flush();
	        fout.close();
	
	        //notify that a picture was taken
	        notifyGallery(context, targetFilePath);

	        //repaint the content view
	        v.postInvalidate();
		}
		catch (Exception e) {
			throw new CannotSavePictureException("An exception occurred while shooting the screen.", e);
		}
	}
	
	/**
	 * HttpRequester.downloadFile stores the file in the Pictures folder and returns its path,
	 * which is then passed to the media scanner.
	 */
	private void savePictureFromWeb(String url, Context context) throws CannotSavePictureException {
		HttpRequester requester = new HttpRequester();
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			throw new CannotSavePictureException("External storage not mounted.");
		}
		
		initPicturesDir();
		
		try {
			String path = requester.downloadFile(url, PICTURES_FOLDER);
		    notifyGallery(context, path);
		}
		catch (HttpRequesterException e) {
			throw new CannotSavePictureException("Picture cannot be saved.", e);
		}
	}
	
	/**
	 * Creates the folder and any missing parents before a file is written into it.
	 */
	private void initPicturesDir(){
		File picturesFolder = new File(PICTURES_FOLDER);
		
		if (!picturesFolder.exists()) {
			picturesFolder.mkdirs();
		}
	}
	
	/**
	 * Scans the given path. 
	 * If the scan is finished successfully the <code>MediaScannerConnection</code>
	 * is freed.  
	 * 
	 * @param context
	 * @param path
	 */
	private void notifyGallery(Context context, final String path){
		MediaScannerConnectionClient client = new MediaScannerConnectionClient() {
			@Override
			public void onMediaScannerConnected() {
				// A scan can only be requested once the connection is up, so it is started from
				// this callback. A null MIME type leaves the scanner to infer the type.
				mediaScannerConnection.scanFile(path, null);
			}
			@Override
			public void onScanCompleted(String pathToScan, Uri uri) {
				// Disconnects only when the completed path is the one that was requested.
				if(pathToScan.equals(path)){
					mediaScannerConnection.disconnect();
				}
			}
		};

		// connect returns before the connection is up, and the scan starts later in
		// onMediaScannerConnected.
		mediaScannerConnection = new MediaScannerConnection(context, client);
		mediaScannerConnection.connect();
	}
	
	/**
	 * Builds a confirmation dialog whose message and confirm action depend on the URL, and does
	 * nothing for a null URL. The chosen action runs only on confirm, while the deny button fires
	 * a "Cancelled by user." error event.
	 */
	public void storePicture(final String url, final Context context) throws CannotSavePictureException {
		if(url != null){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			OnClickListener confirmBtn;
			
			if (url.trim().equals(SCREENSHOT_URL)) {
				builder.setMessage(LocalizedTextsProvider.getInstance().getText(TextResources.TXT_STORE_SCREENSHOT_ALERT));
				confirmBtn = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try{
							// The cast requires context to be an Activity. The content view is
							// passed in, and takeScreenShot climbs from it to the root.
							View thisView = ((Activity) context).findViewById(android.R.id.content);
							takeScreenShot(thisView, context);
						}
						catch (CannotSavePictureException e) {
							dialog.dismiss();
							mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Error occurred.", "storePicture"));
							LOGGER.e("An exception occurred during storePicture", e);
						}
					}
				};
			}
			else if (url.trim().equals(PICTURE_URL)) {
				builder.setMessage(LocalizedTextsProvider.getInstance().getText(TextResources.TXT_TAKE_PHOTO_ALERT));
				confirmBtn = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try{
							takePicture(context);
						}
				 		catch (CannotSavePictureException e) {
				 			dialog.dismiss();
							mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Error occurred.", "storePicture"));
							LOGGER.e("An exception occurred during storePicture", e);
				 		} 
				    }
				};
			}
			else {
				// Any URL other than the two mraid values is treated as a picture to download.
				builder.setMessage(LocalizedTextsProvider.getInstance().getText(TextResources.TXT_STORE_PICTURE_ALERT));
				confirmBtn = new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try{
							savePictureFromWeb(url, context);
						}
						catch (CannotSavePictureException e) {
							dialog.dismiss();
							mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Error occurred.", "storePicture"));
							LOGGER.e("An exception occurred during storePicture", e);
				 		} 
					}
				};
			}
			builder.setPositiveButton(LocalizedTextsProvider.getInstance().getText(TextResources.TXT_CONFIRM), confirmBtn);
			builder.setNegativeButton(LocalizedTextsProvider.getInstance().getText(TextResources.TXT_DONT_ALLOW), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					mraidViewCallback.injectJavaScript(JavaScriptLibrary.getFireErrorEventJS("Cancelled by user.", "storePicture"));
					dialog.dismiss();
				}
			});

			// Back presses and outside taps cannot close the dialog, so the user must pick one of
			// the two buttons.
			builder.setCancelable(false);
			builder.create().show();
		}
	}
	
	/**
	 * Only launches a camera app, so the photo is saved by that app and not by this class.
	 */
	private void takePicture(Context context) throws CannotSavePictureException {
		try {
			// Generic still-image camera action. startActivity throws when no app handles it,
			// which triggers the fallback.
			Intent startIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
			context.startActivity(startIntent);
		} catch (Throwable t) {
			// TRY WITH MOTOROLA PHONE
			try {
				Intent startIntent = new Intent(android.content.Intent.ACTION_VIEW);
				// The fallback targets a fixed vendor camera component by its explicit class name.
				startIntent.setComponent(new ComponentName("com.motorola.Camera","com.motorola.Camera.Camera"));
				context.startActivity(startIntent);
			} catch (Throwable t2) {
				// Only the fallback's failure is kept as the cause, and the first failure is
				// dropped.
				throw new CannotSavePictureException("Cannot start camera.", t2);
			}
		}
	}
	
	/**
	 * Checked exception that says why a save could not be done, and the dialog handlers in this
	 * class catch it to report the error event.
	 */
	public static class CannotSavePictureException extends BaseException{
		private static final long serialVersionUID = -3036321071287036244L;

		public CannotSavePictureException(){
			super();
		}

		public CannotSavePictureException(String description, Throwable cause) {
			super(description, cause);
		}

		public CannotSavePictureException(String description) {
			super(description);
		}

		public CannotSavePictureException(Throwable cause) {
			super(cause);
		}
	}

}
