/*
 * Adapts an IsoDep tag to CardReader. connect opens the link only when it is not already open and
 * reports an I/O failure as false. disconnect closes the link and ignores I/O errors.
 */
package com.veltefen.sdk;

import android.nfc.tech.IsoDep;

import com.cyletra.eid.sdk.abstractReader.CardReader;

import java.io.IOException;

/**
 * 通过 NFC IsoDep 连接卡片的读卡器
 */
public class NFCReader extends CardReader {

	private IsoDep isoDep;

	public NFCReader(IsoDep isoDep) {
		this.isoDep = isoDep;
	}

	@Override
	public boolean connect() {
		try {
			if (!isoDep.isConnected()) {
				isoDep.connect();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void disconnect() {
		try {
			isoDep.close();
		} catch (IOException e) {
		}
	}
}
