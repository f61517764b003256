/*
 * Callback that CameraViewActivity runs after a photo has been stored as its current frame.
 */
package com.dalvavex.szt.instance;

/**
 * 拍照完成后的回调
 */
public interface AfterPictureInterfaceCallBack {
	boolean AfterTakePicture();
}
