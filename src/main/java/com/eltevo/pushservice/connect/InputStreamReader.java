/*
 * Returns exactly the requested number of bytes from a stream by refilling a 4048-byte cache as
 * needed. Unread cache bytes carry over between calls through currentPos and readCount, so
 * consecutive reads pick up where the last one stopped.
 */
package com.eltevo.pushservice.connect;

import com.eltevo.shmh.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class InputStreamReader {
	
	private static final String TAG = "service frame";
	private InputStream inputStream;
	private byte[] cacheBuffer = new byte[4048];
	private int readCount = 0;
	private int currentPos = 0;
	private boolean isReaded = false;

	public InputStreamReader(InputStream inputStream){
		this.inputStream = inputStream;
	}

	/**
	 * Each pass copies min(bytes still wanted, bytes left in cache), then refills. For example,
	 * with 3 cached bytes and length 5, it copies 3, reads again, then copies 2. If the stream
	 * ends first, read sets readCount to -1, the loop exits and the bean's data stays null. A
	 * length of 0 returns an empty array without reading.
	 */
	public DataReadBean readByLength(int length) throws IOException {
		if (length < 0) {
			throw new IOException("invalid data length: " + length);
		}
		int bufferPos = 0;
		byte[] buffer = new byte[Math.min(length, cacheBuffer.length)];
		DataReadBean bean = new DataReadBean();
		while (!isReaded || readCount > 0) {
			bean.setReadCount(readCount);
			int minlength = Math.min((length - bufferPos), (readCount - currentPos));
			if (bufferPos + minlength > buffer.length) {
				// The buffer starts at most at cache size and grows to the larger of double its
				// size or the needed size, capped at length. For length 10000 with full reads, it
				// goes 4048, 8096, then 10000.
				long grown = Math.max((long) buffer.length * 2, (long) bufferPos + minlength);
				buffer = Arrays.copyOf(buffer, (int) Math.min((long) length, grown));
			}
			System.arraycopy(cacheBuffer, currentPos, buffer, bufferPos, minlength);
			bufferPos += minlength;
			currentPos += minlength;
			if (bufferPos == length) {
				logBuffer(buffer);
				bean.setSpeacialData(buffer);

				break;
			}
			read();
		}
		return bean;
	}

	private void logBuffer(byte[] buffer) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < buffer.length; i++) {
			sb.append(Integer.valueOf(buffer[i]));
		}
		LogUtil.i(TAG, "cacheBuffer:" + sb);
	}

	private void read() throws IOException {
		if (currentPos >= readCount) {
			currentPos = 0;
			LogUtil.d(TAG, "inputStream.read(cacheBuffer, 0, cacheBuffer.length);---------- ");
			readCount = inputStream.read(cacheBuffer, 0, cacheBuffer.length);
			LogUtil.i(TAG, " readed partion data length:" + readCount);
			isReaded = true;
		}
	}

	public class DataReadBean {

		private byte[] speacialData;
		private int readCount;

		public byte[] getSpeacialData() {
			return speacialData;
		}

		public void setSpeacialData(byte[] speacialData) {
			this.speacialData = speacialData;

		}

		public int getReadCount() {
			return readCount;
		}

		public void setReadCount(int redCount) {
			this.readCount = redCount;
		}

	}

}
