/*
 * Shows the front camera preview on a SurfaceView. On request it takes a photo, crops a centred
 * rectangle the size of PictureActivity's viewfinder, stores the result as the current frame and
 * calls the registered AfterPictureInterfaceCallBack. The camera is opened in surfaceCreated, only
 * its preview is stopped in surfaceDestroyed, and it is released in onDestroy. The host must call
 * startPreview again after a capture, because Android stops the preview once a picture is taken.
 */
package com.dalvavex.szt.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.alderel.umplus.dao.MResource;

/**
 * 嵌在 PictureActivity 中的前置摄像头预览；拍照后截取取景框内的图像并回调
 */
public class CameraViewActivity extends Activity implements SurfaceHolder.Callback {
	private Camera mCamera = null;
	/**
	 * The latest cropped capture; it is null before the first photo and also after a photo that
	 * failed to decode.
	 */
	private Bitmap mCurFrame = null;
	private AfterPictureInterfaceCallBack mAfterPictureCallback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "camera_view"));
		SurfaceView surface = (SurfaceView) findViewById(MResource.getIdByName(this, "id", "SurfaceView1"));
		surface.getHolder().addCallback(this);
	}

	@Override
	protected void onDestroy() {
		// Releasing here and not in surfaceDestroyed lets the same Camera survive the surface
		// being recreated.
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		super.onDestroy();
	}

	public Bitmap getCurFrame() {
		return mCurFrame;
	}

	public void setmCurFrame(Bitmap frame) {
		mCurFrame = frame;
	}

	public AfterPictureInterfaceCallBack getAfterPictureCallback() {
		return mAfterPictureCallback;
	}

	public void setAfterPictureCallback(AfterPictureInterfaceCallBack callback) {
		mAfterPictureCallback = callback;
	}

	public void startPreview() {
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}

	/**
	 * 拍照，保留取景框（屏幕中心 DST_CENTER_RECT_WIDTH x DST_CENTER_RECT_HEIGHT）内的部分
	 */
	public void takeRectPicture() {
		if (mCamera == null) {
			return;
		}
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				Bitmap bmp = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bmp != null) {
					Rect r = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
					// The size is clamped to the image. For example, a 1280x960 photo with a
					// 640x480 target is cropped at x=(1280-640)/2=320 and y=(960-480)/2=240. A
					// target bigger than the photo keeps the whole photo, and a width or height of
					// 0 skips the crop.
					int w = Math.min(PictureActivity.DST_CENTER_RECT_WIDTH, r.width());
					int h = Math.min(PictureActivity.DST_CENTER_RECT_HEIGHT, r.height());
					if (w > 0 && h > 0) {
						bmp = Bitmap.createBitmap(bmp, (r.width() - w) / 2, (r.height() - h) / 2, w, h);
					}
				}
				mCurFrame = bmp;
				// The callback runs even when decoding failed, so it must handle a null
				// getCurFrame().
				if (mAfterPictureCallback != null) {
					mAfterPictureCallback.AfterTakePicture();
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Defaults to camera 0 when there is no front camera. If there are several front
			// cameras, the last one in the list is used.
			int front = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					front = i;
				}
			}
			// Reuses an already open camera when the surface is recreated, since Camera.open fails
			// for a camera that is still held.
			if (mCamera == null) {
				mCamera = Camera.open(front);
			}
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			// On any failure the camera is released and left null, so the other methods turn into
			// no-ops.
			if (mCamera != null) {
				mCamera.release();
			}
			mCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}
}
