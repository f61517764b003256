/*
 * Turns a bitmap into one luminance byte per pixel in row order and keeps the width and height for
 * the detector.
 */
package com.dalvavex.szt.util;

import android.graphics.Bitmap;

/**
 * 位图转为8位灰度数据，供人脸检测使用
 */
public class GrayBmpUtil {
	private byte[] mGray;
	private int mWidth;
	private int mHeight;

	public void PutImg(Bitmap bmp) {
		mWidth = bmp.getWidth();
		mHeight = bmp.getHeight();
		int[] pixels = new int[mWidth * mHeight];
		bmp.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
		mGray = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
			// Weighted sum 0.299R+0.587G+0.114B with integer maths: pure red (255,0,0) gives 76. A
			// level above 127 reads as negative in Java's signed byte but keeps its unsigned bits.
			mGray[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
		}
	}

	public byte[] getGrayImg() {
		return mGray;
	}

	public int getGrayWidth() {
		return mWidth;
	}

	public int getGrayHeight() {
		return mHeight;
	}
}
