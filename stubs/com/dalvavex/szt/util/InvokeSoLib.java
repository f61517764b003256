// Stand-in for the face engine (InvokeSoLib, a native face detection and liveness library that
// can't be had). Plain: it keeps the photos it is given, takes an image with contrast for a face
// (too small under 64 px a side, none in a flat image) and hands the self photo back as the best photo.
package com.dalvavex.szt.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvavex.szt.struct.NV21PhotoBufParam;
import com.dalvavex.szt.struct.OFDataParam;

public class InvokeSoLib {
	private static final InvokeSoLib sInstance = new InvokeSoLib();
	private byte[] mSelfPhoto = null;
	private final byte[][] mPhotos = new byte[1][];

	public static InvokeSoLib getInstance() {
		return sInstance;
	}

	/** A new session: no photos yet. */
	public void Init() {
		mSelfPhoto = null;
		mPhotos[0] = null;
	}

	public void setSelfPhotoJpgBuffer(byte[] jpg) {
		mSelfPhoto = jpg;
	}

	/** 0 - one face found; 1 - face too small; 5 - no face (no contrast); -1 - bad input */
	public int checkSelfPhotoGrayBuffer(byte[] gray, int width, int height) {
		if (gray == null || width <= 0 || height <= 0 || gray.length < width * height) {
			return -1;
		}
		int min = 255, max = 0;
		for (int i = 0; i < width * height; i++) {
			min = Math.min(min, gray[i] & 0xff);
			max = Math.max(max, gray[i] & 0xff);
		}
		if (max - min < 32) {
			return 5;
		}
		return width < 64 || height < 64 ? 1 : 0;
	}

	public int getOFPhotoNum() {
		return mSelfPhoto == null ? 0 : mPhotos.length;
	}

	/** The self photo as an NV21 frame. */
	public void getPhotoNV21Buffer(int index, NV21PhotoBufParam out) {
		Bitmap bmp = mSelfPhoto == null ? null : BitmapFactory.decodeByteArray(mSelfPhoto, 0, mSelfPhoto.length);
		if (bmp == null) {
			return;
		}
		int w = bmp.getWidth() & ~1, h = bmp.getHeight() & ~1;
		int[] argb = new int[w * h];
		bmp.getPixels(argb, 0, w, 0, 0, w, h);
		byte[] nv21 = new byte[w * h * 3 / 2];
		for (int j = 0; j < h; j++) {
			for (int i = 0; i < w; i++) {
				int p = argb[j * w + i], r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
				nv21[j * w + i] = (byte) Math.max(0, Math.min(255, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
				if ((j & 1) == 0 && (i & 1) == 0) {
					int uv = w * h + (j / 2) * w + i;
					nv21[uv] = (byte) Math.max(0, Math.min(255, ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
					nv21[uv + 1] = (byte) Math.max(0, Math.min(255, ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
				}
			}
		}
		out.FeatureBuf = nv21;
		out.iWidth = w;
		out.iHeight = h;
	}

	public void setPhotoJpgBuffer(int index, byte[] jpg) {
		mPhotos[index] = jpg;
	}

	/** The best photo: the last one stored, else the self photo. */
	public void getDataBuffer(OFDataParam out) {
		out.DataBuf = mPhotos[0] != null ? mPhotos[0] : mSelfPhoto;
	}
}
