/*
 * A dialog with three buttons for the web page's file request: camera, file picker or cancel. Each
 * click first closes the dialog and then calls back into the owning VPNWebviewActivity.
 */
package com.eltevo.shmh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.eltevo.shmh.R;
import com.eltevo.shmh.vpn.VPNWebviewActivity;

/**
 * The page's file chooser: take a photo, pick a file, or cancel, which hands the page no file.
 */
public class CameraOrPictureDialog extends Dialog implements View.OnClickListener {
	private final VPNWebviewActivity activity;

	public CameraOrPictureDialog(Context context, int theme) {
		super(context, theme);
		// The cast throws ClassCastException unless the dialog is built with a VPNWebviewActivity
		// as its context.
		activity = (VPNWebviewActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_or_picture_dialog);
		findViewById(R.id.dialog_camera).setOnClickListener(this);
		findViewById(R.id.dialog_picture).setOnClickListener(this);
		findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.dialog_camera) {
			activity.takePhoto();
		} else if (v.getId() == R.id.dialog_picture) {
			activity.openFileChooseActivity(true);
		} else if (activity.uploadMessageAboveL != null) {
			activity.uploadMessageAboveL.onReceiveValue(null);
			activity.uploadMessageAboveL = null;
		}
	}
}
