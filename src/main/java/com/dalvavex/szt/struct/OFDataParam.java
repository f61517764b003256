/*
 * Holds one block of photo bytes from the engine.
 */
package com.dalvavex.szt.struct;

/**
 * 引擎输出的照片数据
 */
public class OFDataParam {
	public byte[] DataBuf;
}
