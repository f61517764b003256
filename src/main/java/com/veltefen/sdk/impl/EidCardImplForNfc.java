/*
 * Drives an eID card over NFC through a single shared instance: newInstance wraps the IsoDep tag
 * in an NFCReader, opens it, and must be called before isEidCard or isFinancialICCard, which use
 * the opened deviceReader. The other queries call static card entity operations such as Login,
 * GetAbilityInfo, GetContainerList and PrivateKeyCalc. Every call writes its status code to the
 * public ret field, where 0 means success. sign reuses the shared fields storeList, objPinResult
 * and outData_Rsa1024, so calls on the one instance must not overlap.
 */
package com.veltefen.sdk.impl;

import android.nfc.tech.IsoDep;
import android.util.Base64;

import com.veltefen.sdk.EidCard;
import com.veltefen.sdk.EidCardException;
import com.veltefen.sdk.ErrorCodes;
import com.veltefen.sdk.NFCReader;
import com.cyletra.eid.sdk.abstractReader.CardReader;
import com.cyletra.eid.sdk.data.BoolResult;
import com.cyletra.eid.sdk.data.ByteResult;
import com.cyletra.eid.sdk.data.CertInfo;
import com.cyletra.eid.sdk.data.FinancialCardInfo;
import com.cyletra.eid.sdk.data.eiduai.Constants;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo;
import com.cyletra.eid.sdk.idspapi.entity.GetAbilityInfo;
import com.cyletra.eid.sdk.idspapi.entity.GetCardBankNO;
import com.cyletra.eid.sdk.idspapi.entity.GetCertInfo;
import com.cyletra.eid.sdk.idspapi.entity.GetContainerList;
import com.cyletra.eid.sdk.idspapi.entity.Hash;
import com.cyletra.eid.sdk.idspapi.entity.Login;
import com.cyletra.eid.sdk.idspapi.entity.PrivateKeyCalc;
import com.cyletra.eid.sdk.idspapi.impl.eIDDeviceReader;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * EidCard Interface Implement for Nfc
 * 
 */
public class EidCardImplForNfc implements EidCard {
	/**
	 * Every newInstance call returns this same object and replaces its reader, so earlier callers
	 * also see the new tag.
	 */
	private static EidCardImplForNfc eid = new EidCardImplForNfc();
	private eIDDeviceReader deviceReader;
	/**
	 * Overwritten by nearly every method; after a call it holds that call's last status code.
	 */
	public long ret = -1;
	/**
	 * Size of the output buffer that PrivateKeyCalc fills during sign.
	 */
	private static final int RSA1024_ENCRYPTTEXT_LENGTH = 128;
	/**
	 * Container names are compared with each trimmed entry that GetContainerList returns.
	 */
	public static final String STORE_RSA1024 = "{4A7A26B1-ABA5-48ef-8B6A-24A4BA42E787}";
	public static final String STORE_SM2 = "{A677D82B-35F5-4094-BC41-883EC0F67D79}";

	/**
	 * A nonzero open status becomes ERR_CARD_CALL with an empty message; on success the shared
	 * singleton is returned.
	 */
	public static EidCard newInstance(IsoDep isoDep) throws EidCardException {
		CardReader reader = new NFCReader(isoDep);
		if (!eid.openDevice(reader)) {
			throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
		}
		return eid;
	}

	private boolean openDevice(CardReader reader) {
		// The previous reader is closed before it is replaced; the result of that close is
		// ignored.
		if (deviceReader != null) {
			closeDevice();
		}
		deviceReader = new eIDDeviceReader(reader);
		// This local ret shadows the field, so the open status does not reach the public ret.
		long ret = deviceReader.open();
		if (0 == ret) {
			return true;
		} else {
			return false;
		}
	}

	private boolean closeDevice() {
		long ret = deviceReader.close();
		if (0 == ret) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isEidCard() throws EidCardException {
		BoolResult br = new BoolResult();
		try {
			// A non-zero code in ret is reported as a card-call error; otherwise br.data decides.
			ret = deviceReader.iseIDCard(br);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
		}
		if (0 != ret) {
			throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
		}
		return br.data;
	}

	@Override
	public boolean isFinancialICCard() throws EidCardException {
		// Unlike isEidCard, exceptions thrown by the reader here are not wrapped and reach the
		// caller as they are.
		FinancialCardInfo cardType = new FinancialCardInfo();
		ret = deviceReader.getFinancialCardInfo(cardType);
		if (0 != ret) {
			throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
		}
		return cardType.isOK();
	}

	@Override
	public boolean isActivated() throws EidCardException {
		// Any failure to read a signing certificate, whether listing, lookup or read, yields false
		// rather than an exception.
		CertInfo certInfo = getCertInfo();
		if (certInfo == null)
			return false;
		else
			return true;
	}

	public void verifyPIN(String pin) throws EidCardException {
		UaiInfo.PinResult objPinInfo = new UaiInfo.PinResult();
		// The lock flag is checked before ret, so a locked PIN reports ERR_PIN_ISLOCK.
		ret = Login.execute(pin, objPinInfo);
		boolean pinLocked = objPinInfo.bIsLock;
		if (pinLocked) {
			throw new EidCardException(ErrorCodes.ERR_PIN_ISLOCK, "");
		}

		if (0 != ret) {
			throw new EidCardException(ErrorCodes.ERR_PIN, "");
		}
	}

	public String getCarrierNumber() throws EidCardException {
		UaiInfo.StringResult strRes = new UaiInfo.StringResult();
		ret = GetCardBankNO.execute(strRes);
		if (0 != ret) {
			throw new EidCardException(ErrorCodes.ERR_CARD_NOT_NUB, "获取卡号失败");
		} else {
			return strRes.strData;
		}
	}

	/**
	 * The eID check runs first. EidCardException is rethrown unchanged, and any other Throwable
	 * becomes ERR_UNKNOW carrying its message.
	 */
	public String getCarrierId() throws EidCardException {
		try {
			// ------check is eidcard
			boolean iseid = isEidCard();
			if (!iseid) {
				throw new EidCardException(ErrorCodes.ERR_CARD_NOT_EID, "非eID卡");
			}
			UaiInfo.ABILITY_INFO info = new UaiInfo.ABILITY_INFO();
			ret = GetAbilityInfo.execute(info);
			if (0 != ret) {
				throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
			} else {
				byte[] data = info.idCarrier;
				return getBASE64(data);
			}
		} catch (EidCardException e) {

			throw e;
		} catch (Throwable e) {

			throw new EidCardException(ErrorCodes.ERR_UNKNOW, e.getMessage());
		}
	}

	/**
	 * 获取卡片标识
	 */
	public String getIdCarrier() {
		// A variant of getCarrierId that does not throw: it skips the eID check and returns null
		// on a nonzero status.
		UaiInfo.ABILITY_INFO info = new UaiInfo.ABILITY_INFO();
		ret = GetAbilityInfo.execute(info);
		if (0 != ret) {
			return null;
		} else {
			byte[] data = info.idCarrier;
			return getBASE64(data);
		}
	}

	public String getEidCertId() throws EidCardException {
		try {
			CertInfo certInfo = getCertInfo();
			// Values are concatenated without escaping, for example
			// {"eid_issuer":"X","eid_sn":"Y","eid_issuer_sn":"Z"}. If getCertInfo returns null,
			// the resulting NullPointerException is reported as ERR_UNKNOW.
			return "{" + "\"eid_issuer\":" + "\"" + certInfo.geteIDIssuer()
					+ "\",\"eid_sn\":" + "\"" + certInfo.geteIDSn()
					+ "\",\"eid_issuer_sn\":" + "\""
					+ certInfo.geteIDIssuerSn() + "\"" + "}";
		} catch (Throwable ex) {
			if (ex instanceof EidCardException) {
				throw (EidCardException) ex;
			} else {
				throw new EidCardException(ErrorCodes.ERR_UNKNOW, ex.getMessage());
			}
		}
	}

	/**
	 * Only algorithm code 10 is accepted, and any other code gives ERR_ALG_UNSUPPORTED. The
	 * returned array is the one Hash placed in resultInfo.
	 */
	@Override
	public byte[] mac(byte[] data, int algorithm) throws EidCardException {
		// SHA1 only
		if (algorithm == 10) {
			// Hash calc
			ByteResult resultInfo = new ByteResult();
			ret = Hash.execute(Constants.TEID_HASH_ALG.TEID_ALG_SHA1, data, resultInfo);
			if (0 != ret) {
				throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
			}
			return resultInfo.arrData;
		} else {
			// throw ex
			throw new EidCardException(ErrorCodes.ERR_ALG_UNSUPPORTED, "");
		}
	}

	@Override
	public byte[] sign(String pin, byte[] data, int algorithm)
			throws EidCardException {
		// Codes 20 and 21 follow the identical path.
		if (algorithm == 20 || algorithm == 21) {

			// 拼接 SHA1 的 ASN1 编码前缀与 SHA1 摘要
			// RSA1024_SHA1定死
			byte[] SHA1_OID_bytes = new byte[] { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05,
					0x2B, 0x0E, 0x03, 0x02, 0x1A, 0x05, 0x00, 0x04, 0x14 };

			byte[] data_to_sign_sha1 = SHA1(data);

			// The 15-byte prefix plus the 20-byte SHA-1 digest gives a 35-byte block to sign.
			byte[] new_data_to_sign = new byte[(SHA1_OID_bytes.length)
					+ (data_to_sign_sha1.length)];

			System.arraycopy(SHA1_OID_bytes, 0, new_data_to_sign, 0,
					SHA1_OID_bytes.length);
			System.arraycopy(data_to_sign_sha1, 0, new_data_to_sign,
					(SHA1_OID_bytes.length), data_to_sign_sha1.length);

			// Fills the shared storeList field; a failed listing throws a card-call error.
			ret = GetContainerList.execute(storeList);
			if (0 != ret) {
				throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
			} else {
				// Login check
				ret = -1;
				// The PIN is presented again on every sign call, just before the key is used.
				ret = Login.execute(pin, objPinResult);
				if (objPinResult.bIsLock) {
					throw new EidCardException(ErrorCodes.ERR_PIN_ISLOCK, "");
				}
				if (0 != ret) {
					throw new EidCardException(ErrorCodes.ERR_PIN, "");
				}

				// sign
				ret = -1;
				// Uses the RSA1024 container matched by name, as getCertInfo does.
				byte[] rsa1024Store = getRsa1024Store(storeList);
				if (rsa1024Store == null) {
					throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
				}
				// Signs the 35-byte block with the signing key in the matched container and writes
				// the result into outData_Rsa1024.
				ret = PrivateKeyCalc.execute(rsa1024Store, true,
						Constants.TEID_KEY_TYPE.TEID_SIGN, new_data_to_sign,
						outData_Rsa1024);
				if (0 != ret) {
					throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
				} else {
					// Returns a copy of the shared field buffer, so a later sign call leaves
					// arrays already handed out intact.
					return outData_Rsa1024.clone();
				}
			}

		} else {
			// throw ex
			throw new EidCardException(ErrorCodes.ERR_ALG_UNSUPPORTED, "");
		}
	}

	public CertInfo getCertInfo() {
		// This local list of 8 rows of 40 bytes shadows the storeList field, so certificate
		// lookups leave the list used by sign untouched.
		byte[][] storeList = new byte[8][40];
		ret = GetContainerList.execute(storeList);
		CertInfo info = null;
		if (0 != ret) {
			return null;
		} else {
			// Find Rsa
			byte[] rsa1024M = getRsa1024Store(storeList);
			if (rsa1024M != null) {
				info = new CertInfo();
				ret = GetCertInfo.execute(rsa1024M, Constants.TEID_KEY_TYPE.TEID_SIGN,
						info);
				if (0 != ret) {
					info = null;
				}
			} else {
				// Find Sm2
				byte[] sm2E = getSm2Store(storeList);
				if (sm2E != null) {
					info = new CertInfo();
					ret = -1;
					ret = GetCertInfo.execute(sm2E, Constants.TEID_KEY_TYPE.TEID_SIGN,
							info);
					if (0 != ret) {
						info = null;
					}
				} else {
					info = null;
				}
			}
		}
		return info;
	}

	/**
	 * Returns null if the platform offers no SHA-1 provider.
	 */
	public static byte[] SHA1(byte[] input) {
		byte[] bResult = null;

		MessageDigest md;

		try {
			md = MessageDigest.getInstance("SHA-1");
			md.update(input);
			bResult = md.digest();

		} catch (NoSuchAlgorithmException e) {
		}
		return bResult;
	}

	/**
	 * Refilled on each sign call and public, so callers can read the container names from the most
	 * recent listing.
	 */
	public byte[][] storeList = new byte[8][40];
	private UaiInfo.PinResult objPinResult = new UaiInfo.PinResult();
	private byte[] outData_Rsa1024 = new byte[RSA1024_ENCRYPTTEXT_LENGTH];

	/**
	 * 获取Rsa1024的标识名称
	 * 
	 * @param storeList
	 * @return
	 */
	protected static byte[] getRsa1024Store(byte[][] storeList) {
		int i;
		byte[] store;
		if (storeList != null) {
			for (i = 0; i < storeList.length; i++) {
				store = storeList[i];
				// trim strips trailing zero padding because it removes characters up to U+0020;
				// the 38-character name in a 40-byte row with two zero bytes therefore matches.
				if (STORE_RSA1024.equals(new String(store).trim())) {
					return store;
				}
			}
			return null;
		} else
			return null;
	}

	/**
	 * 获取Sm2的标识名称
	 * 
	 * @param storeList
	 * @return
	 */
	protected static byte[] getSm2Store(byte[][] storeList) {
		int i;
		byte[] store;
		if (storeList != null) {
			for (i = 0; i < storeList.length; i++) {
				store = storeList[i];
				// Uses the same trimming match as getRsa1024Store.
				if (STORE_SM2.equals(new String(store).trim())) {
					return store;
				}
			}
			return null;
		} else
			return null;
	}

	public String getBASE64(byte[] value) {
		if (value == null) {
			return null;
		}

		// Flag 2 is Base64.NO_WRAP, so the output carries no line breaks.
		return Base64.encodeToString(value, 2);
	}

	@Override
	public String getCarrierIdTen() throws EidCardException {

		UaiInfo.ABILITY_INFO info = new UaiInfo.ABILITY_INFO();
		ret = GetAbilityInfo.execute(info);
		if (0 != ret) {
			return null;
		} else {
			byte[] issuerOrgbyte = info.issuerOrg;
			byte[] idCarriebytel = info.idCarrier;
			
			// The result is issuerOrg followed directly by idCarrier; for example, 4 bytes plus 16
			// bytes give a 20-byte buffer before Base64 encoding.
			ByteBuffer carrierId = ByteBuffer.allocate(issuerOrgbyte.length + idCarriebytel.length);  
			carrierId.put(issuerOrgbyte, 0, issuerOrgbyte.length);
			carrierId.put(idCarriebytel, 0, idCarriebytel.length);
			 
			return getBASE64(carrierId.array());
		}
	}

	@Override
	public String getIssuerOrg() throws EidCardException {

		// Returns null instead of throwing when GetAbilityInfo reports a nonzero status.
		UaiInfo.ABILITY_INFO info = new UaiInfo.ABILITY_INFO();
		ret = GetAbilityInfo.execute(info);
		if (0 != ret) {
			return null;
		} else {
			byte[] data = info.issuerOrg;
			return getBASE64(data);
		}
	}

	@Override
	public String getPinNum(String pin) throws EidCardException {
		// Calls Login with the PIN, so the query is itself a verification attempt. Here a nonzero
		// status gives ERR_CARD_CALL rather than ERR_PIN.
		UaiInfo.PinResult objPinInfo = new UaiInfo.PinResult();
		ret = Login.execute(pin, objPinInfo);
		boolean pinLocked = objPinInfo.bIsLock;
		int pinNum = objPinInfo.iRetryNum;
		if (pinLocked) {
			throw new EidCardException(ErrorCodes.ERR_PIN_ISLOCK, "");
		}

		if (0 != ret) {
			throw new EidCardException(ErrorCodes.ERR_CARD_CALL, "");
		}

		// The retry count is returned as a decimal string, for example 3 becomes "3".
		return (pinNum + "");
	}
}
