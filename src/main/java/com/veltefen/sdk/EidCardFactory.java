/*
 * Makes a card object for NFC reading: a null IsoDep yields null, and any other value goes to
 * EidCardImplForNfc.newInstance.
 */
package com.veltefen.sdk;

import android.nfc.tech.IsoDep;

import com.veltefen.sdk.impl.EidCardImplForNfc;

/**
 * EidCard 实例工厂
 */
public class EidCardFactory {

	/**
	 * NFC 读卡；标签不支持 IsoDep 时返回 null
	 */
	public static EidCard getEidCardInstanceForNfc(IsoDep isoDep) throws EidCardException {
		if (isoDep == null) {
			return null;
		}
		return EidCardImplForNfc.newInstance(isoDep);
	}
}
