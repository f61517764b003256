/*
 * Turns a push frame into bytes and back. convert2Bytes builds the JSON body from the fields and
 * puts the command byte and the body length in front of it; convert2Int does the reverse on a
 * received frame and fills the same fields. The UtilInt helpers do the byte work: invertArray
 * swaps the byte order, so the big-endian split in convert2Bytes and the big-endian byteToInt can
 * both serve a little-endian length.
 */
package com.eltevo.pushservice.connect;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One frame of the push protocol: [command:1][body length:4, little-endian][body: UTF-8 JSON of
 * the fields that are set].
 */
public class NotificationFrame {

	private byte command;
	private int id;
	private String deviceToken;
	private String machineUUIDCollection;
	private String appCode;
	private String payLoad;

	public NotificationFrame() {
	}

	public byte[] convert2Bytes() throws IOException {
		JSONObject body = new JSONObject();
		try {
			body.put("id", id);
			// putOpt skips null fields, while id is always written, as 0 when it was never set.
			body.putOpt("deviceToken", deviceToken);
			body.putOpt("machineUUIDCollection", machineUUIDCollection);
			body.putOpt("appCode", appCode);
			body.putOpt("payLoad", payLoad);
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
		byte[] bodyByte = body.toString().getBytes("UTF-8");
		// Example: a 300-byte body is 0x0000012C, which splits big-endian into 00 00 01 2C and is
		// inverted to 2C 01 00 00.
		byte[] lengthByte = UtilInt.invertArray(new byte[] { (byte) (bodyByte.length >>> 24),
				(byte) (bodyByte.length >>> 16), (byte) (bodyByte.length >>> 8), (byte) bodyByte.length });
		return UtilInt.byteMerger(UtilInt.byteMerger(new byte[] { command }, lengthByte), bodyByte);
	}

	public void convert2Int(byte[] wholeFrame) throws IOException {
		if (wholeFrame.length < 5) {
			throw new IOException("frame too short: " + wholeFrame.length);
		}
		command = wholeFrame[0];
		byte[] lengthByte = new byte[4];
		System.arraycopy(wholeFrame, 1, lengthByte, 0, 4);
		int length = UtilInt.byteToInt(UtilInt.invertArray(lengthByte), 0, 4);
		// The body must fit in the bytes after the 5-byte header, and any bytes beyond the stated
		// length are ignored. The length comes out negative when the last length byte on the wire
		// is 0x80 or more.
		if (length < 0 || length > wholeFrame.length - 5) {
			throw new IOException("invalid body length: " + length);
		}
		try {
			JSONObject body = new JSONObject(new String(wholeFrame, 5, length, "UTF-8"));
			id = body.optInt("id");
			// A key absent from the body leaves its field null, and a missing id gives 0.
			deviceToken = body.optString("deviceToken", null);
			machineUUIDCollection = body.optString("machineUUIDCollection", null);
			appCode = body.optString("appCode", null);
			payLoad = body.optString("payLoad", null);
		} catch (JSONException e) {
			throw new IOException(e.toString());
		}
	}

	public byte getCommand() {
		return command;
	}

	public void setCommand(byte command) {
		this.command = command;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public void setMachineUUIDCollection(String machineUUIDCollection) {
		this.machineUUIDCollection = machineUUIDCollection;
	}

	public String getAppCode() {
		return appCode;
	}

	public String getPayLoad() {
		return payLoad;
	}

	public static class UtilInt {

		public static byte[] byteMerger(byte[] first, byte[] second) {
			byte[] merged = new byte[first.length + second.length];
			System.arraycopy(first, 0, merged, 0, first.length);
			System.arraycopy(second, 0, merged, first.length, second.length);
			return merged;
		}

		public static byte[] invertArray(byte[] bytes) {
			byte[] inverted = new byte[bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				inverted[i] = bytes[bytes.length - 1 - i];
			}
			return inverted;
		}

		/** Big-endian: bytes[off] is the highest byte. */
		public static int byteToInt(byte[] bytes, int off, int len) {
			int value = 0;
			for (int i = off; i < off + len; i++) {
				value = (value << 8) | (bytes[i] & 0xff);
			}
			return value;
		}
	}
}
