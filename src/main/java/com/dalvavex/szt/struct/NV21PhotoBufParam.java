/*
 * One NV21 image frame from the engine: the raw bytes together with its width and height in
 * pixels.
 */
package com.dalvavex.szt.struct;

/**
 * 引擎输出的一帧NV21图像
 */
public class NV21PhotoBufParam {
	public byte[] FeatureBuf;
	public int iWidth;
	public int iHeight;
}
