/*
 * Offers a bottom popup with camera, album and cancel choices for getting a picture. Each choice
 * first dismisses the popup; the camera choice, only when external storage is mounted, makes sure
 * the storage directory exists, picks a fresh file name and starts the capture activity with that
 * file as output, while the album choice starts an image picker. Both start activities for a
 * result, so the owning activity receives them in onActivityResult with request code 4 for the
 * camera and 2 for the album, and reads the file name back through getPhotoPath.
 */
package com.norsaro.wedgets.barcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norsaro.util.FileStorage;
import com.lanlelio.ticket.R;

import java.io.File;

public class PhotoPopup {

	TextView photoButton;
	TextView albumButton;
	TextView cancelButton;
	View view;
	FileStorage storage;
	Activity activity;
	View anchor;
	private PopupWindow popup;
	private static int requestCameraCode = 4;
	private String photoPath;
	private static int requestPickCode = 2;
	
	public PhotoPopup(Context activity, View anchor) {
		super();
		// The Context is cast to Activity, so passing a context that is not an Activity throws
		// ClassCastException here.
		this.activity = (Activity) activity;
		this.anchor = anchor;
		initViews();
		storage = new FileStorage(activity);
	}
	
	private void initViews() {
		this.view = LayoutInflater.from(activity).inflate(R.layout.popupwindow_photo, null);
		this.photoButton = (TextView) this.view.findViewById(R.id.tvPhotograph);
		this.albumButton = (TextView) this.view.findViewById(R.id.tvAlbum);
		this.cancelButton = (TextView) this.view.findViewById(R.id.tvCancel);
		photoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED))
					takePhoto();
			}
		});
		albumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				pickPhoto();
			}
		});
		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.argb(0x5a, 0x0, 0x0, 0x0)));
        popup.setAnimationStyle(R.style.AnimationPreview);
	}
	
	public void show() {
		try {
			popup.showAtLocation(anchor, Gravity.CENTER_VERTICAL | Gravity.BOTTOM, 0, 0);
			popup.setFocusable(true);
		} catch (Exception e) {}
	}
	
	/**
	 * Exceptions from dismissing are swallowed, so callers can call this whatever state the popup
	 * is in.
	 */
	public void dismiss() {
		try{
			popup.setFocusable(false);
        	popup.dismiss();
        }catch(Exception e){}
	}
	
	/**
	 * Returns only the file name, relative to storage.getStorageDir(). It is null until takePhoto
	 * has run.
	 */
	public String getPhotoPath() {
		return photoPath;
	}
	
	protected void takePhoto() {
		try {
			File directory = new File(storage.getStorageDir());
			if (!directory.exists())
				directory.mkdirs();
			// The name is the current time in milliseconds followed by a four-digit number from
			// 1000 to 9999, since (Math.random() * 9 + 1) lies in [1, 10) before it is multiplied
			// by 1000 and truncated; millis 1234567890123 with random 0.4321 gives 4888 and the
			// name 12345678901234888.png.
			photoPath = System.currentTimeMillis()
					+ String.valueOf((int) ((Math.random() * 9 + 1) * 1000))
					+ ".png";
			Intent cameraIntent = createCaptureIntent(
					new File(directory, photoPath), photoPath);
			activity.startActivityForResult(cameraIntent, requestCameraCode);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
		}
	}
	
	public static Intent createCaptureIntent(File file, String name) {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", null);
		// The "output" extra asks the camera app to write the full-size image to this file URI.
		intent.putExtra("output", Uri.fromFile(file));
		return intent;
	}
	
	protected void pickPhoto() {
		try {
			Intent pickIntent = createPickIntent();
			activity.startActivityForResult(pickIntent, requestPickCode);
		} catch (ActivityNotFoundException e) {
		}
	}
	
	public static Intent createPickIntent() {
		Intent intent = new Intent("android.intent.action.PICK");
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		return intent;
	}
	
}
