package com.renlelio.SecureCredential.sdk;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.Component;
import com.renlelio.SecureCredential.CoreComponent.CoreComponentFactory;
import com.renlelio.SecureCredential.service.BaseService;
import com.renlelio.SecureCredential.service.CertStore;
import com.renlelio.SecureCredential.service.RandomKeyGenerator;
import com.renlelio.SecureCredential.bean.CertInfo;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.bean.User;
import com.renlelio.SecureCredential.pinpad.PinChangeThread;
import com.renlelio.SecureCredential.pinpad.PinInputThread;
import com.renlelio.SecureCredential.net.HttpClient2;
import com.renlelio.SecureCredential.net.HttpException;
import com.renlelio.SecureCredential.http.base.ContainInfocert;
import com.renlelio.SecureCredential.http.base.HttpRes;
import com.renlelio.SecureCredential.http.httpModel.SynCertInfo;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.ResultUtil;
import com.renlelio.SecureCredential.util.StringUtil;
import com.renlelio.SecureCredential.util.SystemInfoUtil;
import com.renlelio.base.secure.LogHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SDKImpl implements ISecurityService {

	private static String checkAppId;
	private String TAG = "SDKImpl";// log printing flag
	private static SDKImpl sdk = null;
	// 上下文
	private Context mContext;

	// SDK的服务实现类
	BaseService base = null;

	// SDK初始化标记,是否没有进行初始化，用来检测SDK是否进行了初始化
	private static boolean hasInit = false;

	ExecutorService executorService;// thread pool flag

	private static Component mCore;
	// when set, the fixed application id "1111" is used
	private boolean testFlag = true;
	// 系统信息类
	private SystemInfoUtil mSysInfo = null;

	// base64 transcoding mode
	private int Base64Type = 2;

	// last error code of the SDK methods
	private static int mResult;

	// application ID
	public static String APPID = null;

	private String serviceURL;

	private SDKImpl(Context context) {
		this.mContext = context;
		mSysInfo = new SystemInfoUtil(context);
		base = new BaseService(context);
	}

	/**
	 * @Name：static SDKImpl getIntence(Context context)
	 * @param context:
	 *            APP application context
	 * @Description：Get an instance of SDKImpl
	 */
	public static SDKImpl getIntence(Context context) {
		if (sdk == null) {
			sdk = new SDKImpl(context);
		}
		return sdk;
	}

	/**
	 * Service initialization: synchronizes the security policy with the server,
	 * initializes the security component and checks the device
	 * 
	 * @param appId
	 *            Application identity assigned by service
	 * @param demoteDectionFlag
	 *            device change detection flag
	 * @param httpServerUrl
	 *            Service data synchronization address
	 * @param equipmentType
	 *            equipment type
	 * 
	 */
	@Override
	public ResultVo initSDK(String appId, boolean demoteDectionFlag, String httpServerUrl, int equipmentType) {
		// Application ID
		APPID = appId;
		serviceURL = httpServerUrl;
		if (mCore == null) {
			mCore = CoreComponentFactory.getInstance();
		}

		GetLog.ShowLog(TAG, "So-Version:" + mCore.getLibVersion(), "D");
		ResultVo rs = new ResultVo();

		if (!StringUtil.checkNull(appId, httpServerUrl)) {
			GetLog.ShowLog(TAG, "initService params error ", "D");
			mResult = -3;
			rs.setResultCode(mResult);

		} else {
			checkAppId = appId;

			// 测试版本使用固定的appId 1111
			if (testFlag) {
				checkAppId = "1111";
			}

			base.configure(appId, httpServerUrl, equipmentType, testFlag);
			base.initSoComponent("1111");

			// synchronize the security policy with the server
			rs = policySyn(appId, false, mCore.getLibVersion());

			if (rs.getServiceTime() != null) {
				LogHelper.d(TAG, "时间存在：" + rs.getServiceTime());
			}

			// 检测是否换机
			mResult = base.checkDeviceChange(demoteDectionFlag);
			if (mResult != 0) {
				rs.setResultCode(mResult);
			}

			ResultVo serviceVo = this.getContainerIdList(appId, rs.getCipherDeviceId());
			Map<String, String> map = new HashMap<String, String>();
			try {
				if (serviceVo.getContainerIdList() != null && serviceVo.getContainerIdList().size() > 0) {
					map = (Map<String, String>) serviceVo.getContainerIdList().get(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (map.size() > 0) {
				for (Map.Entry<String, String> m : rs.getIsLate().entrySet()) {
					map.remove(m.getKey());
				}
				for (Map.Entry<String, String> m : map.entrySet()) {
					if (m.getValue() != null && "true".equals(m.getValue())) {
						this.delCertByCId(appId, m.getKey());
					}
				}
			}

		}

		return rs;
	}

	/**
	 * Applies for a certificate at the server
	 * 
	 * @param userInfo
	 *            User information
	 * @param appId
	 *            Application identity assigned by service
	 * @param containerId
	 *            Key pair designated by the business
	 * @param applyType
	 *            Credential application type
	 * @param signatureLevel
	 *            Signature grade
	 * @param cipherDeviceId
	 *            equipment ID
	 * @param serverUrl
	 *            Service data synchronization address
	 * 
	 * @return ResultVo;
	 */
	@Override
	public ResultVo applyCert(User userInfo, String appId, String containerId, int applyType, int signatureLevel,
			String cipherDeviceId, String serverUrl) {
		ResultVo r = new ResultVo();
		if (!StringUtil.checkNull(appId, containerId)) {
			GetLog.ShowLog(TAG, "params error", "D");
			r.setResultCode(-3);
		} else if (!hasInit) {
			r.setResultCode(-23);
		} else {
			r = base.applyCert(userInfo, appId, "", signatureLevel, signatureLevel == 101 ? 203 : 202, applyType + "", containerId);
		}
		return r;
	}

	/**
	 * Applies for a certificate after the PIN was entered on the PIN pad
	 * 
	 * @param userInfo
	 *            User information
	 * @param appId
	 *            Application identity assigned by service
	 * @param applyType
	 *            Credential application type
	 * @param signatureLevel
	 *            Signature grade
	 * @param containerId
	 *            Key pair index
	 * @return ResultVo object
	 * 
	 */
	@Override
	public ResultVo applyCert(User userInfo, String appId, int applyType, int signatureLevel, String containerId) {
		ResultVo r = new ResultVo();
		if (!StringUtil.checkNull(appId, containerId)) {
			mResult = -3;
			GetLog.ShowLog(TAG, "getCert params error ", "D");
			r.setResultCode(mResult);
			return r;
		} else if (!hasInit) {
			r.setResultCode(-23);
			return r;
		} else {
			executorService = Executors.newCachedThreadPool();
			final CountDownLatch cdl = new CountDownLatch(1);
			String ContainerId = RandomKeyGenerator.getRandomString(appId.length());
			r.setContainerId(ContainerId);

			// show the PIN pad and wait for the input
			PinInputThread pinPlate = new PinInputThread(cdl, mContext, base, checkAppId, ContainerId);
			executorService.execute(pinPlate);
			try {
				cdl.await();
			} catch (InterruptedException e) {
				r.setResultCode(-47);
				return r;
			} finally {
				executorService.shutdownNow();
			}
			GetLog.ShowLog(TAG,
					"\u5bee\u7b46in\u59af\u2033\u7d21,applyCert,pinBoard.inputPin=***",
					"D");
			// base.applyCert digests the PIN itself, so it takes the PIN as entered.
			String pinstr = pinPlate.pin;
			if ("".equals(pinstr) || pinstr == null) {
				r.setResultCode(-1);
				return r;
			} else {
				return base.applyCert(userInfo, appId, pinstr, signatureLevel, signatureLevel == 101 ? 203 : 202, applyType + "", containerId);
			}
		}
	}

	/**
	 * Symmetric encryption
	 * 
	 * @param symKeyAlga
	 *            Symmetric key encryption algorithm
	 * @param symKeyPKey
	 *            symmetric key, at least 16 characters
	 * @param symKeyCipher
	 *            data to encrypt
	 * @return encrypted data
	 */
	@Override
	public byte[] symEncrypt(int symKeyAlga, byte[] symKeyPKey, byte[] symKeyCipher) {

		byte[] sym = null;
		String symKey = symKeyPKey == null ? null : new String(symKeyPKey);

		if (symKey == null || symKey.equals("") || symKeyCipher == null) {
			mResult = -3;
			GetLog.ShowLog(TAG, "symencrypt params error ", "D");
		} else {

			if (symKey.length() >= 16) {
				sym = base.symEncrypt(symKeyAlga, symKey, symKeyCipher);
				if (sym == null) {
					mResult = -1;
				}
			} else {
				mResult = -31;
			}
		}
		return sym;

	}

	/**
	 * Symmetric decryption
	 * 
	 * @param symKeyAlga
	 *            Symmetric key encryption algorithm
	 * @param symKeyPKey
	 *            symmetric key
	 * @param symKeyCipher
	 *            Encrypted data
	 * @return plain data
	 */
	@Override
	public byte[] symDecrypt(int symKeyAlga, byte[] symKeyPKey, byte[] symKeyCipher) {
		byte[] sym = null;
		if (symKeyPKey == null || symKeyPKey.length == 0 || symKeyCipher == null) {
			mResult = -3;
			GetLog.ShowLog(TAG, "symencrypt params error ", "D");
		} else {
			String symKey = new String(symKeyPKey);
			sym = base.symDecrypt(symKeyAlga, symKey, symKeyCipher);
			if (sym == null) {
				mResult = -1;
			}
		}
		return sym;
	}

	/**
	 * Asymmetric encryption
	 * 
	 * @param asymLength
	 *            Asymmetric encryption algorithm
	 * @param publicKey
	 *            certificate holding the public key
	 * @param keyCipher
	 *            data to encrypt
	 * @return Encrypted data
	 */
	@Override
	public byte[] asyEncrypt(int asymLength, String publicKey, byte[] keyCipher) {
		byte[] asym = null;
		if (publicKey == null || keyCipher == null || "".equals(publicKey)) {
			mResult = -3;
			GetLog.ShowLog(TAG, "asyEncrypt params error ", "D");
		} else if (!hasInit) {
			mResult = -23;
			GetLog.ShowLog(TAG, "asyEncrypt no init ", "D");
		} else {
			int keyType = asymLength;
			CertInfo certInfo = analysisCert(publicKey.getBytes());

			if (certInfo != null) {

				String pubKeyStr = certInfo.getPubkey();
				if (pubKeyStr != null) {
					// algorithm 104 is handled as 103
					if (104 == asymLength) {
						keyType = 103;
					}
					String pubKey = pubKeyStr;
					LogHelper.d(TAG, "pubKey: " + pubKey);
					asym = base.asyEncrypt(keyType, keyCipher, pubKey.getBytes(), certInfo.getCertSN());
					if (asym == null) {
						mResult = -1;
					}
				}
			}
		}
		return asym;
	}

	/**
	 * Asymmetric decryption
	 * 
	 * @param asymLength
	 *            Asymmetric encryption algorithm
	 * @param keyCipher
	 *            Encrypted data
	 * @param pin
	 *            PIN
	 * @param containerId
	 *            Container ID
	 * @return decrypt data
	 */
	@Override
	public byte[] asyDecrypt(int asymLength, byte[] keyCipher, String pin, String containerId) {
		byte[] asym = null;
		if (keyCipher == null || pin == null || containerId == null) {
			mResult = -3;
			GetLog.ShowLog(TAG, "asyDecrypt params error ", "D");
		} else if (!hasInit) {
			mResult = -23;
			GetLog.ShowLog(TAG, "asyDecrypt no init ", "D");
		} else {
			String userPin = Base64.encodeToString(sdk.getHash(301, pin.getBytes()), Base64Type);

			asym = base.decryptWithPin(asymLength, keyCipher, userPin, containerId);

		}
		return asym;
	}

	/**
	 * Asymmetric decryption, the PIN is entered on the PIN pad
	 * 
	 * @param asymLength
	 *            Asymmetric encryption algorithm
	 * @param keyCipher
	 *            Encrypted data
	 * @param containerId
	 *            Container ID
	 * @return decrypt data
	 */
	@Override
	public byte[] asyDecrypt(int asymLength, byte[] keyCipher, String containerId) {
		byte[] asym = null;
		if (keyCipher == null || containerId == null) {
			mResult = -3;
			GetLog.ShowLog(TAG, "asyDecrypt params error ", "D");
			return asym;
		} else if (!hasInit) {
			mResult = -23;
			GetLog.ShowLog(TAG, "asyDecrypt no init ", "D");
		} else {
			executorService = Executors.newCachedThreadPool();
			final CountDownLatch cdl = new CountDownLatch(1);

			// show the PIN pad and wait for the input
			PinInputThread pinPlate = new PinInputThread(cdl, mContext, base, checkAppId, containerId);

			executorService.execute(pinPlate);
			try {
				cdl.await();
			} catch (InterruptedException e) {
				mResult = -2;
				return asym;
			} finally {
				executorService.shutdownNow();
			}

			String pinstr = pinPlate.inputPin;
			if ("".equals(pinstr) || pinstr == null) {
				mResult = -2;
				return asym;
			}

			asym = base.decryptWithPin(asymLength, keyCipher, pinstr, containerId);
		}
		return asym;
	}

	/**
	 * Private key signature
	 * 
	 * @param signatureLength
	 *            signature algorithm
	 * @param input
	 *            Signature data
	 * @param pin
	 *            PIN
	 * @param containerId
	 *            Container ID
	 * @return the signature data
	 */
	@Override
	public byte[] signature(int signatureLength, byte[] input, String pin, String containerId) {
		byte[] sing = null;
		GetLog.ShowLog(TAG,
				"开始签名：algorithm=" + signatureLength + ";input=" + input + ";pin=***;containerId="
						+ containerId,
				"D");
		String userPin = base.hashPin(pin);

		if (input == null || userPin == null || containerId == null) {
			mResult = -3;
			GetLog.ShowLog(TAG, "signature params error ", "D");
		} else if (!hasInit) {
			mResult = -23;
			GetLog.ShowLog(TAG, "signature no init ", "D");
		} else {
			sing = base.signWithPin(signatureLength, input, userPin, containerId);

		}
		return sing;
	}

	/**
	 * Private key signature, the PIN is entered on the PIN pad
	 * 
	 * @param signatureLength
	 *            signature algorithm
	 * @param input
	 *            Need signature data
	 * @param containerId
	 *            Container ID
	 * @return return the signature data
	 */
	@Override
	public byte[] signature(int signatureLength, byte[] input, String containerId) {
		byte[] sing = null;
		if (input == null || containerId == null) {
			mResult = -3;
			GetLog.ShowLog(TAG, "signature params error ", "D");
		} else if (!hasInit) {
			mResult = -23;
			GetLog.ShowLog(TAG, "signaturePinModel no init ", "D");
		} else {
			executorService = Executors.newCachedThreadPool();
			final CountDownLatch cdl = new CountDownLatch(1);

			// show the PIN pad and wait for the input
			PinInputThread pinPlate = new PinInputThread(cdl, mContext, base, checkAppId, containerId);

			executorService.execute(pinPlate);
			try {
				cdl.await();
			} catch (InterruptedException e) {
				mResult = -2;
				return sing;
			} finally {
				executorService.shutdownNow();
			}
			String userPin = pinPlate.inputPin;
			GetLog.ShowLog(TAG,
					"\u5bee\u7b46in,signature,userPin=***",
					"V");

			if ("".equals(userPin) || userPin == null) {
				return sing;
			} else {
				sing = base.signWithPin(signatureLength, input, userPin, containerId);
			}
		}
		return sing;
	}

	/**
	 * Verify the signature
	 * 
	 * @param algorithm
	 *            Asymmetric pubkey encryption algorithm used
	 * @param publicKey
	 *            certificate holding the public key
	 * @param qiandata
	 *            Signed data
	 * @param qianSgin
	 *            Signature data
	 * @return 0 when the signature is valid, otherwise an error code
	 */
	@Override
	public int verifySignature(int algorithm, String publicKey, byte[] qiandata, byte[] qianSgin) {
		int result = 0;
		if (publicKey == null || "".equals(publicKey) || qiandata == null || qianSgin == null) {
			mResult = -3;
			GetLog.ShowLog(TAG, "verifySignature params error ", "D");
			result = mResult;
		} else if (!hasInit) {
			mResult = -23;
			GetLog.ShowLog(TAG, "verifySignature no init ", "D");
			result = mResult;
		} else {
			int verifyType = algorithm;
			if (104 == algorithm) {
				verifyType = 103;
			}
			CertInfo info = analysisCert(publicKey.getBytes());

			if (info != null && info.getPubkey() != null && info.getCertSN() != null) {
				byte[] signData = qianSgin;
				result = base.verifySignature(verifyType, info.getPubkey().getBytes(), qiandata, signData,
						info.getCertSN());
			} else {
				mResult = -2;
				result = mResult;
			}
		}
		return result;
	}

	/**
	 * Summary calculation
	 * 
	 * @param hashalgorithm
	 *            The algorithm used
	 * @param input
	 *            Need summary of data
	 * @return summary was
	 */
	@Override
	public byte[] getHash(int hashalgorithm, byte[] input) {
		byte[] th = null;
		if (input == null) {
			mResult = -3;
			GetLog.ShowLog(TAG, "getHash params error ", "D");
		} else if (!hasInit) {
			mResult = -23;
			GetLog.ShowLog(TAG, "getHash no init ", "D");
		} else {
			th = base.digest(hashalgorithm, input);
		}
		return th;
	}

	/**
	 * File encryption
	 * 
	 * @param encryptLength
	 *            Encryption length
	 * @param splitPath
	 *            Input file absolute paths
	 * @param outputPath
	 *            Ciphertext file absolute paths
	 * @param pin
	 *            key, at least 16 characters
	 * @param encryptType
	 *            Encryption mode
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public int fileEncrypt(int encryptLength, String splitPath, String outputPath, String pin, boolean encryptType) {
		int result = 0;
		if (!StringUtil.checkNull(splitPath, outputPath, pin)) {
			mResult = -3;
			GetLog.ShowLog(TAG, "fileEncrypt params error ", "D");
			return -3;
		} else {
			if (pin.length() < 16) {
				mResult = -31;
				result = -31;
			} else if (!hasInit) {
				mResult = -23;
				GetLog.ShowLog(TAG, "fileEncrypt no init ", "D");
				result = mResult;
			} else {
				result = base.encryptFile(encryptLength, splitPath, outputPath, pin, encryptType);
			}
		}
		return result;
	}

	/**
	 * File decryption
	 * 
	 * @param decryptLength
	 *            The key length
	 * @param splitPath
	 *            Output file absolute paths
	 * @param outputPath
	 *            Input ciphertext file path
	 * @param key
	 *            The key ciphertext
	 * @param encryptType
	 *            Encryption mode
	 * @return 0 on success, otherwise an error code
	 */
	@Override
	public int fileDecrypt(int decryptLength, String splitPath, String outputPath, String key, boolean encryptType) {
		int result = 0;
		if (!StringUtil.checkNull(outputPath, splitPath, key)) {
			mResult = -3;
			GetLog.ShowLog(TAG, "fileDecrypt params error ", "D");
			return -3;
		} else if (!hasInit) {
			mResult = -23;
			GetLog.ShowLog(TAG, "fileDecrypt no init ", "D");
			result = mResult;
		} else {
			result = base.decryptFile(decryptLength, splitPath, outputPath, key, encryptType);
		}
		return result;
	}

	/**
	 * Get the certificate information
	 * 
	 * @param AppId
	 *            Application identity
	 * @param signatureLevel
	 *            Signature grade
	 * @param containerId
	 *            Key pair index
	 * @return return the certificate information(string)
	 */
	@Override
	public String getCert(String AppId, int signatureLevel, String containerId) {
		String string = null;

		if (!StringUtil.checkNull(AppId)) {
			mResult = -3;
			GetLog.ShowLog(TAG, "getCert params error ", "D");
		} else if (!hasInit) {
			mResult = -23;
			GetLog.ShowLog(TAG, "getCert no init ", "D");
		} else {
			if (base.getCertBytes(AppId, signatureLevel, containerId) != null) {
				string = new String(base.getCertBytes(AppId, signatureLevel, containerId));
			}
		}
		return string;
	}

	/**
	 * Certificate information analysis
	 * 
	 * @param certBytes
	 *            Certificate information
	 * @return @see CertInfo
	 */
	@Override
	public CertInfo analysisCert(byte[] certBytes) {
		CertInfo certInfo = null;
		if (certBytes == null) {
			mResult = -3;
			GetLog.ShowLog(TAG, "analysisCert params error ", "D");
		} else if (!hasInit) {
			mResult = -23;
			GetLog.ShowLog(TAG, "analysisCert no init ", "D");
		} else {
			certInfo = base.parseCert(certBytes);
		}
		return certInfo;
	}

	/**
	 * Change password
	 * 
	 * @param oldPin
	 *            Old password
	 * @param newPin
	 *            The new password
	 * @param containerId
	 *            Container ID
	 * @return ResultVo with the result code
	 * 
	 */
	@Override
	public ResultVo modPin(String oldPin, String newPin, String containerId, int flag) {
		ResultVo vo = new ResultVo();
		String oldKey = base.hashPin(oldPin);
		String newKey = base.hashPin(newPin);
		if (!StringUtil.checkNull(newKey, oldKey, containerId)) {
			mResult = -3;
			GetLog.ShowLog(TAG, "modPin params error ", "D");
			vo.setResultCode(mResult);
		} else if (!hasInit) {
			mResult = -23;
			GetLog.ShowLog(TAG, "modPin no init ", "D");
			vo.setResultCode(mResult);
		} else {
			if (flag != 104) {
				vo = base.modifyPin(oldKey, newKey, containerId);
			} else {
				vo = base.changePin(oldKey, newKey, containerId, checkAppId);
				int result = vo.getResultCode();
				if (result == 0) {
					vo = base.modifyPin(oldKey, newKey, containerId);
				} else {
					return vo;
				}
			}
		}
		return vo;
	}

	/**
	 * Change PIN, the PINs are entered on the PIN pad
	 * 
	 * @param containerId
	 *            Container ID
	 * @param pinChangeType
	 *            Change mode
	 * @return ResultVo Return the error code
	 * 
	 */
	@Override
	public ResultVo modPin(String containerId, int pinChangeType) {
		ResultVo result = new ResultVo();
		if (!hasInit) {
			mResult = -23;
			result.setResultCode(mResult);
			GetLog.ShowLog(TAG, "modPin no init ", "D");
		} else {
			// show the PIN pad and wait for the input
			executorService = Executors.newCachedThreadPool();
			final CountDownLatch cdl = new CountDownLatch(1);

			PinChangeThread pinChangePlate = new PinChangeThread(cdl, mContext, base, checkAppId, containerId);
			executorService.execute(pinChangePlate);
			try {
				cdl.await();
			} catch (InterruptedException e) {
				result.setResultCode(-2);
				return result;
			} finally {
				executorService.shutdownNow();
			}

			if (pinChangePlate.errorCount != 0) {
				result.setResultCode(-13);
				return result;
			}
			String pinChangestr = pinChangePlate.newPin;
			if ("".equals(pinChangestr) || pinChangestr == null) {
				result.setResultCode(-1);
				return result;
			} else {
				return base.modifyPin(pinChangePlate.appKey, pinChangestr, containerId);
			}
		}
		return result;
	}

	/**
	 * Returns the error code of the last SDK call
	 * 
	 * @return the error code
	 */
	@Override
	public int getLastErrorCode() {
		return mResult;
	}

	/**
	 * @Description:Destruction of all certificates container
	 * @param accessCode
	 *            Access code
	 * @return Destruction:0 Success,Other failure
	 * 
	 */
	@Override
	public int destroyAllCerts(String accessCode) {
		new UpdateCertStatusThread(accessCode, "").start();

		int 删除状态 = base.destroyAllKeys();

		if (删除状态 == 0) {
			GetLog.ShowLog(TAG, "destroyAllCerts ing... ", "D");
			CertStore.clearAllCerts(mContext);
			CertStore.clearCache(mContext);
		}
		return 删除状态;
	}

	/**
	 * @Description:Equipment destruction, removes all keys
	 * @return Destruction:0 Success,Other failure
	 * 
	 */
	@Override
	public int destroyDevice(String accessCode) {
		new UpdateCertStatusThread(accessCode, "").start();

		int 删除状态 = base.destroyAllKeys();

		if (删除状态 == 0) {
			CertStore.clearDeviceData(mContext);
			CertStore.clearCache(mContext);

		}
		return 删除状态;
	}

	public int clearDevice(String accessCode, String CipherEquipmentID) {
		int rs = base.destroyAllKeys();

		if (rs == 0) {
			CertStore.clearDeviceData(mContext);
			CertStore.clearCache(mContext);
			GetLog.ShowLog(TAG, "调用擦除同步 ", "D");
			new eraseCertStatusThread(accessCode, CipherEquipmentID).start();
		}
		return rs;
	}

	/**
	 * Unlock PIN
	 * 
	 * @return 0 on success, otherwise an error code
	 * 
	 */
	@Override
	public int UnLockPin(String containerId) {
		int result = 0;
		if (!hasInit) {
			mResult = -23;
			GetLog.ShowLog(TAG, "UnLockPin no init ", "D");
			return mResult;
		} else {
			result = base.unlockPin(containerId);
		}
		return result;
	}

	/**
	 * Delete the certificate of the container
	 * 
	 * @param accessCode
	 *            Access code
	 * @return Delete:0 Success,Other failure
	 * 
	 */
	@Override
	public int delCertByCId(String accessCode, String containerId) {
		int result = 0;
		if (!hasInit) {
			mResult = -23;
			GetLog.ShowLog(TAG, "delCertByCId no init ", "D");
			return mResult;
		} else {

			new UpdateCertStatusThread(accessCode, containerId).start();

			result = base.deleteContainer(accessCode, containerId);
		}
		return result;
	}

	/**
	 * Get the app the signature of the file
	 * 
	 * @param fingerType
	 *            fingerprint type
	 * @param hashalgorithm
	 *            hash algorithm
	 * @param pkgname
	 *            package name
	 * @return the fingerprint, null on failure
	 * 
	 */
	@Override
	public String getAppFingerprint(int fingerType, int hashalgorithm, String pkgname) {
		String result = null;
		if (!hasInit) {
			mResult = -23;
			GetLog.ShowLog(TAG, "getAppFingerprint no init ", "D");
			return result;
		} else {
			result = base.getAppFingerprint(fingerType, hashalgorithm, pkgname);
		}
		return result;
	}

	/**
	 * check PIN
	 * 
	 * @param pin
	 *            password
	 * @param containerId
	 *            Cryptographic device container ID is obtained after applying
	 *            for a certificate
	 * @return ResultVo return code
	 * 
	 */
	@Override
	public ResultVo checkPin(String pin, String containerId) {
		ResultVo resultVo = new ResultVo();

		String oldKey = base.hashPin(pin);

		if (!hasInit) {
			mResult = -23;
			resultVo.setResultCode(mResult);
			GetLog.ShowLog(TAG, "checkPin no init ", "D");
		} else {
			resultVo = base.checkPin(oldKey, containerId);
		}
		return resultVo;
	}

	/**
	 * Synchronizes the security policy with the server
	 * 
	 * @param checkAppId
	 *            application id
	 * @param checkSign
	 *            signature verification flag
	 * @param softVersion
	 *            library version
	 */
	private ResultVo policySyn(String checkAppId, boolean checkSign, String softVersion) {
		ResultVo resultVo = new ResultVo();
		resultVo.setIsLate(new HashMap<String, String>());
		mResult = 0;
		GetLog.ShowLog(TAG, "信息同步入参" + checkAppId, "E");
		GetLog.ShowLog(TAG, "信息同步入参" + checkSign, "E");
		GetLog.ShowLog(TAG, "信息同步入参" + softVersion, "E");
		HttpRes rs = base.syncSecurityPolicy(checkAppId, false, softVersion);
		int code = rs.getErrorCode();
		String VeriftyFlag = null;
		String appStatus = null;
		String cipherEquipmentStatus = null;
		String devStatus = null;
		String[] containerIDs = null;
		String cipherEquipmentID = null;
		if (code == 0) {
			VeriftyFlag = rs.getBody().getVeriftyFlag();
			if (VeriftyFlag.equals("1")) {
				mResult = -22;
				resultVo.setResultCode(mResult);
				return resultVo;
			} else if (VeriftyFlag.equals("0")) {
				checkAppId = "1111";
			}
			System.out.println("     --->是否是验证签名：" + checkAppId + "------>>hasInit" + hasInit);

			// initialize the security component
			int initResult = base.initSoComponent(checkAppId);

			System.out.println("APP初始化结果：" + initResult);

			if (initResult != 0) {
				mResult = -24;
				resultVo.setResultCode(initResult);
				return resultVo;
			}

			String businessCode = rs.getBody().getBusinessCode();
			if (Integer.valueOf(businessCode) == 0) {
				GetLog.ShowLog(TAG, "code-->" + code, "d");

				appStatus = rs.getBody().getAppStatus();
				cipherEquipmentStatus = rs.getBody().getCipherEquipmentStatus();
				devStatus = rs.getBody().getDevStatus();
				ArrayList<String> containerId = new ArrayList<String>();
				List<ContainInfocert> list = rs.getBody().getContainInfocertList();
				containerIDs = new String[list.size()];
				String[] certStatus = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					ContainInfocert temp = list.get(i);
					certStatus[i] = temp.getCertStatus();
					containerIDs[i] = temp.getContainId();
				}
				// cipherEquipmentID
				cipherEquipmentID = rs.getBody().getCipherEquipmentId();

				CertStore.saveCipherDeviceId(mContext, cipherEquipmentID);
				resultVo.setCipherDeviceId(cipherEquipmentID);
				GetLog.ShowLog(TAG, "cipherEquipmentID保存" + cipherEquipmentID, "d");

				if (certStatus.length != 0) {
					int[] d0 = base.findIndexes(certStatus, "5");
					if ("5".equals(appStatus)
							|| "5".equals(cipherEquipmentStatus)
							|| "5".equals(devStatus)
							|| containerIDs.length == d0.length) {
						mResult = -999;
					}
					if ("2".equals(appStatus)) {
						mResult = -5;
					}
					if ("2".equals(cipherEquipmentStatus)) {
						mResult = -39;
					}
					if ("2".equals(devStatus)) {
						mResult = -6;
					}
					int[] appconflict = base.findIndexes(certStatus, "1");
					if (containerIDs.length == appconflict.length) {
						mResult = -41;
					}
					if ("3".equals(appStatus)) {
						mResult = -43;
					}
					if ("3".equals(cipherEquipmentStatus)) {
						mResult = -40;
					}
					if (cipherEquipmentStatus.equals("4")) {
						// the cipher equipment has been replaced
						clearDevice(checkAppId, cipherEquipmentID);
						mResult = -22;
					}
					int[] appLock = base.findIndexes(certStatus, "2");
					if (containerIDs.length == appLock.length) {
						mResult = -46;
					}
					if ("3".equals(devStatus)) {
						mResult = -30;
					}

					resultVo.setCipherDeviceId(rs.getBody().getCipherEquipmentId());

					int[] threeReplace = base.findIndexes(certStatus, "3");

					Map<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < containerIDs.length; i++) {
						String threeStatus = certStatus[i];
						String isThreeReplace = "1";
						if ("3".equals(threeStatus)) {
							isThreeReplace = "2";
						} else {
							isThreeReplace = "1";
						}
						map.put(containerIDs[i], isThreeReplace);
					}
					resultVo.setIsLate(map);
				}
			} else if (Integer.valueOf(businessCode) == 100013) {
				CertStore.clearDeviceData(mContext);
				CertStore.clearCache(mContext);

				mResult = -1;
			} else {
				mResult = -1;
			}
		} else {
			mResult = -1;
		}
		resultVo.setResultCode(mResult);

		hasInit = true;

		new PostLogThread().start();

		return resultVo;
	}

	public int verifyServerSig(byte[] serverSig, byte[] sign) {
		if (serverSig == null || sign == null) {
			return -3;
		} else {
			return base.verifyServerCert(serverSig, sign);
		}
	}

	/**
	 * Decrypts data with the device key
	 * 
	 * @param rootKey
	 * @return the decrypted data
	 */
	@Override
	public String decryptByDeviceKey(byte[] rootKey) {
		String mRoot = null;
		if (rootKey == null) {
			mResult = -3;
		} else {
			mRoot = base.decryptByDevKey(rootKey);

		}

		return mRoot;
	}

	/**
	 * @Name：ResultVO updateCert(String appId,String pin, int signatureLevel, String
	 *                          containerId)
	 * @Description：Checks the PIN and updates the certificate of the container
	 * @param appId
	 *            Application identity assigned by service
	 * @param pin
	 *            When the original credential application pin
	 * @param signatureLevel
	 *            Signature grade
	 * @param containerId
	 *            Key pair index
	 * @return ResultVo object
	 */
	@Override
	public ResultVo updateCert(String appId, String pin, int signatureLevel, String containerId) {
		ResultVo mResultVo = new ResultVo();
		mResultVo.setResultCode(0);
		if (!StringUtil.checkNull(appId, pin, containerId)) {
			GetLog.ShowLog(TAG, "updateCert params error ", "D");
			mResultVo.setResultCode(-3);
		} else if (!hasInit) {
			mResultVo.setResultCode(-23);
		} else {

			GetLog.ShowLog(TAG, "pin 前 ***", "E");
			GetLog.ShowLog(TAG, "containerId" + containerId, "E");

			if (checkPin(pin, containerId).getResultCode() != 0) {
				GetLog.ShowLog(TAG, "cheak pin error ", "E");
				mResultVo.setResultCode(checkPin(pin, containerId).getResultCode());
				return mResultVo;
			}
			byte[] sm3Pin = getHash(301, pin.getBytes());
			pin = Base64.encodeToString(sm3Pin, Base64Type);

			mResultVo = base.updateCert(appId, pin, containerId, signatureLevel);
		}

		return mResultVo;
	}

	/**
	 * Checks the expiry time of the stored certificate against the server time
	 * 
	 * @param appId
	 *            Application identity
	 * @param serverDateTime
	 *            Server time,Format:yyyy-MM-dd
	 * @return 101 if the certificate expires within 30 days, 102 if it has
	 *         expired, 0 otherwise; -1 no certificate found, -2 parse failure,
	 *         -3 params error
	 */
	@Override
	public int checkCertTime(String appId, String serverDateTime, String certType, String signatureLevel) {
		if (!StringUtil.checkNull(appId, serverDateTime, certType, signatureLevel)) {
			GetLog.ShowLog(TAG, "参数错误 ", "D");
			return -3;
		}
		String key = appId + certType + signatureLevel + "sig";

		// stored certificate
		String cert = CertStore.getCert(mContext, key);
		if (cert == null || cert.equals("")) {
			GetLog.ShowLog(TAG, "未查询到证书 ", "D");
			return -1;
		}
		String endTime = "";
		Date endDate = null;

		CertInfo info = analysisCert(cert.getBytes());
		if (info == null) {
			GetLog.ShowLog(TAG, "证书解析失败 ", "D");
			return -2;
		} else {
			LogHelper.d(TAG, "证书到期时间：" + info.getNotAfter());
			endTime = info.getNotAfter();
		}
		// System time
		Date sysTime = new Date(System.currentTimeMillis());

		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			sysTime = dfs.parse(serverDateTime);
			endDate = dfs.parse(endTime.substring(0, 4) + "-" + endTime.substring(4, 6) + "-" + endTime.substring(6, 8));

		} catch (ParseException e) {
			GetLog.ShowLog(TAG, "证书解析失败 ", "D");
			return -2;
		}

		boolean time = sysTime.before(endDate);
		LogHelper.d(TAG, "服务器时间是否小于证书时间：" + time);

		if (time) {
			// whether the certificate expires within 30 days
			long days = (endDate.getTime() - sysTime.getTime()) / (1000 * 60 * 60 * 24);
			LogHelper.d(TAG, "证书距离到期时间还有---->" + days + "<----天");
			if (days <= 30) {
				// Within 30 days
				return 101;
			} else {
				// Beyond 30 days
				return 0;
			}
		} else {
			// Certificate expired
			return 102;
		}
	}

	/**
	 * Verifies a signature with an SM2 public key
	 * 
	 * @param algorithm
	 *            signature algorithm
	 * @param input
	 *            signed data
	 * @param publicKey
	 *            raw 64 byte public key or 91 byte DER encoded public key
	 * @param signData
	 *            signature data
	 * @return 0 when the signature is valid, otherwise an error code
	 */
	@Override
	public int verifySigBySM2Pubkey(int algorithm, byte[] input, byte[] publicKey, byte[] signData) {
		int result;
		if (publicKey == null || signData == null || input == null) {
			mResult = -3;
			GetLog.ShowLog(TAG, "verifySigBySM2Pubkey params error ", "D");
			result = mResult;
		} else {
			byte[] rawKey = new byte[64];
			if (publicKey.length == 91) {
				// skip the DER header
				System.arraycopy(publicKey, 27, rawKey, 0, 64);
			} else if (publicKey.length == 64) {
				System.arraycopy(publicKey, 0, rawKey, 0, 64);
			} else {
				mResult = -3;
				GetLog.ShowLog(TAG, "public key length is error ", "D");
				return mResult;
			}
			result = base.verifySigData(algorithm, rawKey, input, signData);
		}
		return result;
	}

	/**
	 * Generates a key pair in the container
	 * 
	 * @param appId
	 *            Application identity assigned by service
	 * @param signatureLevel
	 *            Signature grade
	 * @param containerId
	 *            Key pair index
	 * @return ResultVo object
	 */
	@Override
	public ResultVo generateKeyPair(String appId, int signatureLevel, String containerId, String cipherDeviceId,
			String serverUrl) {
		ResultVo r = new ResultVo();
		if (!StringUtil.checkNull(appId, containerId)) {
			GetLog.ShowLog(TAG, "params error", "D");
			r.setResultCode(-3);
		} else if (!hasInit) {
			r.setResultCode(-23);
		} else {
			r = base.generateKeyPair(appId, signatureLevel, "", cipherDeviceId, containerId);
		}
		return r;
	}

	/* container list of the application queried from the server */

	@Override
	public ResultVo getContainerIdList(String checkAppId, String cipherDeviceId) {
		return base.getContainerIdList(checkAppId, cipherDeviceId);
	}

	/**
	 * @Description：Imports the certificates of the container and synchronizes them
	 *                       with the server
	 *
	 * @param appId
	 *            Application identity assigned by service
	 * @param signatureLevel
	 *            Signature grade
	 * @param cipherDeviceId
	 *            Cryptographic equipment number
	 * @param containerId
	 *            Key pair index
	 * @param pin
	 *            PIN
	 * @param signatureCert
	 *            A signature certificate
	 * @param extendCert
	 *            Encryption certificate
	 * @param p7
	 *            digital envelope of the encryption key pair
	 * @param p7Algorithm
	 *            algorithm of the digital envelope
	 * @return 0 on success, otherwise an error code
	 * 
	 */
	@Override
	public int importCertInfo(String appId, int signatureLevel, String cipherDeviceId, String containerId, String pin,
			String signatureCert, String extendCert, String p7, int p7Algorithm) {
		LogHelper.d(TAG, "------------->>写入证书开始");
		if (!StringUtil.checkNull(appId, signatureLevel + "", containerId, pin, signatureCert, p7Algorithm + "")) {
			GetLog.ShowLog(TAG, "params error", "D");
			return -3;
		} else {
			// the signature level must match the one stored for the container
			if (signatureLevel != CertStore.getAlgorithm(mContext, containerId)) {
				return -52;
			} else {
				if (extendCert != null && !extendCert.equals("")) {
					CertInfo info = analysisCert(extendCert.getBytes());
					if (info == null) {
						return hasInit ? -52 : -23;
					}
					LogHelper.d(TAG, "加密证书公钥：" + info.getPubkey());
					System.out.println("加密证书公钥：" + info.getPubkey());

					// 测试转SM2公钥
					String k1 = info.getPubkey();
					if (signatureLevel == 103 || signatureLevel == 104) {
						try {
							byte[] k2 = sm2PubKeyDerEncode(Base64.decode(k1, Base64Type));
							k1 = Base64.encodeToString(k2, Base64Type);
							LogHelper.d(TAG, "加头公钥：" + k1);
							System.out.println("加头公钥：" + k1);
						} catch (Exception e) {
							e.printStackTrace();
							return -52;
						}
					}
				}

				if (!hasInit) {
					return -23;
				}
				// Adding SDK input pin password verification
				if (checkPin(pin, containerId).getResultCode() != 0) {
					return checkPin(pin, containerId).getResultCode();
				}

				if (mCore == null) {
					mCore = CoreComponentFactory.getInstance();
				}

				System.out.println(
						"appID:" + appId + "algorithm:" + signatureLevel + "CipherEquipmentID:" + cipherDeviceId
								+ "containerId:" + containerId + "pin:***" + "signatureCert:" + signatureCert
								+ "encryptCert:" + extendCert + "p7:" + p7 + "p7Algorithm:" + p7Algorithm);

				// no encryption certificate
				if (extendCert == null || "".equals(extendCert)) {

				} else {

					if (p7Algorithm == 206) {
						LogHelper.d(TAG, "------------->>SM1");
						System.out.println("------------->>SM1");
						if (!"".equals(p7) && p7 != null) {
							byte[] keyAndCipher = Base64.decode(p7.getBytes(), Base64Type);
							keyAndCipher = base.getSymKeyFromEnvelope(pin, signatureLevel, keyAndCipher, containerId);

							if (keyAndCipher == null) {
								LogHelper.d(TAG, "没有秘钥");
								System.out.println("没有解析出秘钥");
								return -9999;
							}
							int length = keyAndCipher.length;
							LogHelper.d(TAG, "长度：" + length);

							if (length <= 3) {

								LogHelper.d(TAG, "错误了：" + keyAndCipher[0]);
								System.out.println("错误了：" + keyAndCipher[0]);
								return ResultUtil.CoreComponentResultCheck(keyAndCipher[0]);
							}

							// the last byte holds the length of the key that precedes the cipher
							byte[] Key = new byte[keyAndCipher[length - 1]];
							for (int i = 0; i < keyAndCipher[length - 1]; i++) {
								Key[i] = keyAndCipher[i];
							}
							byte[] Cipher = new byte[length - 1 - keyAndCipher[length - 1]];
							for (int i = 0, j = keyAndCipher[length - 1]; j < length - 1; j++, i++) {
								Cipher[i] = keyAndCipher[j];
							}

							// symmetric key/encrypted
							String symKey = Base64.encodeToString(Key, Base64Type);
							String cipherText = Base64.encodeToString(Cipher, Base64Type);
							LogHelper.d(TAG, "对称秘钥：***");
							LogHelper.d(TAG, "密文：" + cipherText);
							System.out.println("对称秘钥：***");
							System.out.println("密文：" + cipherText);

							CertInfo signCert1 = analysisCert(signatureCert.getBytes());
							LogHelper.d(TAG, "加密证书公钥：" + signCert1.getPubkey());
							System.out.println("加密证书公钥：" + signCert1.getPubkey());

							// open the digital envelope
							symKey = base.analyzeDigitalEnvelope(appId, symKey,
									Base64.encodeToString(sm2PubKeyDerEncode(Base64.decode(signCert1.getPubkey(), Base64Type)), Base64Type), cipherText, containerId);
							if (symKey == null) {
								LogHelper.d(TAG, "解信封失败：");
								System.out.println("解信封失败：");
								return -9998;
							}

							LogHelper.d(TAG, "成功解信封");
							System.out.println("成功解信封");
							int importResult =
									base.importEncKeyPair(pin, signatureLevel, Base64.decode(extendCert.getBytes(), Base64Type), Base64.decode(symKey.getBytes(), Base64Type), containerId,
											202);
							if (importResult != 0) {
								return importResult;
							}
						}
					} else {
						if (p7Algorithm == 202 || p7Algorithm == 201 || p7Algorithm == 203) {

						} else {
							return -301;
						}

						LogHelper.d(TAG, "------------->>P7算法：" + p7Algorithm);
						if (!"".equals(p7) && p7 != null) {

							int importResult = base.importEncKeyPair(pin, signatureLevel, Base64.decode(extendCert.getBytes(), Base64Type),
									Base64.decode(p7.getBytes(), Base64Type), containerId, p7Algorithm);
							if (importResult != 0) {

								return importResult;
							}
						}
					}

					// 存储证书
					String encTag = BaseService.encryptCertTag(appId, cipherDeviceId, containerId);
					CertStore.saveCert(mContext, extendCert, encTag);
				}

				String sigTag = BaseService.signCertTag(appId, cipherDeviceId, containerId);
				CertStore.saveCert(mContext, signatureCert, sigTag);

				// Signature level of the container stored
				CertStore.saveAlgorithm(mContext, containerId, signatureLevel);

				String time = base.currentTimestamp();

				String sid = RandomKeyGenerator.getRandomString(appId.length());
				String IMEI = mSysInfo.getIMEI();
				String osVersion = mSysInfo.OSVersion();
				String manufacturer = mSysInfo.Manufactures();
				String phoneModel = mSysInfo.PhonModels();

				String p7InExp = "2";
				String signatureLevel2 = "2";
				if (signatureLevel == 103 || signatureLevel == 101) {
					signatureLevel2 = "1";
				} else if (signatureLevel == 104) {
					signatureLevel2 = "2";
				}

				if (signatureLevel == 101) {
					p7InExp = "1";
				} else if (signatureLevel == 103 || signatureLevel == 104) {
					p7InExp = "2";
				}
				SynCertInfo synCertInfo = new SynCertInfo(time, sid, BaseService.testAppFlag + "", appId, IMEI, cipherDeviceId, osVersion, manufacturer, phoneModel, containerId, "", p7InExp,
						signatureLevel2, signatureCert, extendCert, "");

				HttpClient2 http = new HttpClient2();
				int code = -1;
				try {
					HttpRes rs = http.post(mContext, synCertInfo, serviceURL);
					if (rs.getErrorCode() == 0) {
						if (!rs.getBody().getBusinessCode().equals("000000")) {
							code = -1;
						} else {
							code = 0;
						}
					} else {
						code = -1;
					}
				} catch (HttpException e) {
					return -1;
				}
				return code;
			}

		}

	}

	@Override
	public int importCertInfo_SH(String appId, int signatureLevel, String cipherDeviceId, String containerId, String pin, String signatureCert, String extendCert, String p7,
			int p7Algorithm) {
		LogHelper.d(TAG, "------------->>写入证书开始");
		if (!StringUtil.checkNull(appId, signatureLevel + "", containerId, pin, signatureCert, p7Algorithm + "")) {
			GetLog.ShowLog(TAG, "params error", "D");
			return -3;
		} else {
			if (!hasInit) {
				return -23;
			}
			// Adding SDK input pin password verification
			if (checkPin(pin, containerId).getResultCode() != 0) {
				return checkPin(pin, containerId).getResultCode();
			}

			if (mCore == null) {
				mCore = CoreComponentFactory.getInstance();
			}

			System.out.println("appID:" + appId + "algorithm:" + signatureLevel + "CipherEquipmentID:" + cipherDeviceId + "containerId:" + containerId + "pin:***"
					+ "signatureCert:" + signatureCert + "encryptCert:" + extendCert + "p7:" + p7 + "p7Algorithm:" + p7Algorithm);

			// no encryption certificate
			if (extendCert == null || "".equals(extendCert)) {

			} else {

				if (p7Algorithm == 206) {
					LogHelper.d(TAG, "------------->>SM1");
					if (!"".equals(p7) && p7 != null) {
						byte[] keyAndCipher = Base64.decode(p7.getBytes(), Base64Type);
						keyAndCipher = base.getSymKeyFromEnvelope(pin, signatureLevel, keyAndCipher, containerId);

						if (keyAndCipher == null) {
							LogHelper.d(TAG, "没有秘钥");
							System.out.println("没有解析出秘钥");
							return -9999;
						}
						int length = keyAndCipher.length;
						LogHelper.d(TAG, "长度：" + length);

						if (length <= 3) {

							LogHelper.d(TAG, "错误了：" + keyAndCipher[0]);
							System.out.println("错误了：" + keyAndCipher[0]);
							return ResultUtil.CoreComponentResultCheck(keyAndCipher[0]);
						}

						// the last byte holds the length of the key that precedes the cipher
						byte[] Key = new byte[keyAndCipher[length - 1]];
						for (int i = 0; i < keyAndCipher[length - 1]; i++) {
							Key[i] = keyAndCipher[i];
						}
						byte[] Cipher = new byte[length - 1 - keyAndCipher[length - 1]];
						for (int i = 0, j = keyAndCipher[length - 1]; j < length - 1; j++, i++) {
							Cipher[i] = keyAndCipher[j];
						}

						// symmetric key/encrypted
						String symKey = Base64.encodeToString(Key, Base64Type);
						String cipherText = Base64.encodeToString(Cipher, Base64Type);
						LogHelper.d(TAG, "对称秘钥：***");
						LogHelper.d(TAG, "密文：" + cipherText);
						System.out.println("对称秘钥：***");
						System.out.println("密文：" + cipherText);

						analysisCert(extendCert.getBytes());
						CertInfo signCert1 = analysisCert(signatureCert.getBytes());
						LogHelper.d(TAG, "加密证书公钥：" + signCert1.getPubkey());
						System.out.println("加密证书公钥：" + signCert1.getPubkey());

						// open the digital envelope
						symKey = base.analyzeDigitalEnvelope(appId, symKey,
								Base64.encodeToString(sm2PubKeyDerEncode(Base64.decode(signCert1.getPubkey(), Base64Type)), Base64Type), cipherText, containerId);
						if (symKey == null || "".equals(symKey)) {
							LogHelper.d(TAG, "解信封失败：");
							System.out.println("解信封失败：");
							return -9998;
						}

						LogHelper.d(TAG, "成功解信封");
						System.out.println("成功解信封");
						int importResult = base.importEncKeyPair(pin, signatureLevel, Base64.decode(extendCert.getBytes(), Base64Type), Base64.decode(symKey.getBytes(), Base64Type),
								containerId, 202);
						if (importResult != 0) {
							return importResult;
						}
					}
				} else {
					if (p7Algorithm == 202 || p7Algorithm == 201 || p7Algorithm == 203) {

					} else {
						return -301;
					}

					LogHelper.d(TAG, "------------->>SM4");
					if (!"".equals(p7) && p7 != null) {

						int importResult = base.importEncKeyPair(pin, signatureLevel, Base64.decode(extendCert.getBytes(), Base64Type),
								Base64.decode(p7.getBytes(), Base64Type), containerId, p7Algorithm);
						if (importResult != 0) {

							return importResult;
						}
					}
				}

				// Store certificate
				String encTag = BaseService.encryptCertTag(appId, cipherDeviceId, containerId);
				CertStore.saveCert(mContext, extendCert, encTag);
			}

			String sigTag = BaseService.signCertTag(appId, cipherDeviceId, containerId);
			CertStore.saveCert(mContext, signatureCert, sigTag);

			// Signature level of the certificate stored
			CertStore.saveAlgorithm(mContext, sigTag, signatureLevel);

			String time = base.currentTimestamp();

			String sid = RandomKeyGenerator.getRandomString(appId.length());
			String IMEI = mSysInfo.getIMEI();
			String osVersion = mSysInfo.OSVersion();
			String manufacturer = mSysInfo.Manufactures();
			String phoneModel = mSysInfo.PhonModels();

			String p7InExp = "";
			String signatureLevel2 = "";
			if (signatureLevel == 103 || signatureLevel == 101) {
				signatureLevel2 = "1";
			} else if (signatureLevel == 104) {
				signatureLevel2 = "2";
			}
			if (signatureLevel == 101) {
				p7InExp = "1";
			} else if (signatureLevel == 103 || signatureLevel == 104) {
				p7InExp = "2";
			}
			SynCertInfo synCertInfo = new SynCertInfo(time, sid, BaseService.testAppFlag + "", appId, IMEI, cipherDeviceId, osVersion, manufacturer, phoneModel, containerId, "", p7InExp,
					signatureLevel2, signatureCert, extendCert, "");

			HttpClient2 http = new HttpClient2();
			int code = -1;
			try {
				HttpRes rs = http.post(mContext, synCertInfo, serviceURL);
				if (rs.getErrorCode() == 0) {
					if (!rs.getBody().getBusinessCode().equals("000000")) {
						code = -1;
					} else {
						code = 0;
					}
				} else {
					code = -1;
				}
			} catch (HttpException e) {
				return -1;
			}
			return code;
		}

	}

	// prepends the DER header of an SM2 public key to the 64 byte raw key
	public static byte[] sm2PubKeyDerEncode(byte[] xy) {
		if (xy == null) {
			System.out.println(" 参数错误");
			return null;
		}
		byte[] derHeader = new byte[] {0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x02, 0x01, 0x06, 0x08, 0x2A, (byte) 0x81, 0x1C, (byte) 0xCF, 0x55, 0x01,
				(byte) 0x82, 0x2D, 0x03, 0x42, 0x00, 0x04};
		byte[] der = new byte[91];
		for (int i = 0; i < derHeader.length; i++) {
			der[i] = derHeader[i];
		}
		for (int i = 0; i < xy.length; i++) {
			der[derHeader.length + i] = xy[i];
		}
		return der;
	}

	/********************* Information synchronization **********************/
	class PostLogThread extends Thread {
		@Override
		public void start() {
			super.start();
			base.reportRisks(checkAppId);
		}
	}

	/*********************** The certificate state is synchronized ***************************/

	class UpdateCertStatusThread extends Thread {
		private String accessCode;
		private String containerId;

		public UpdateCertStatusThread(String accessCode, String containerId) {
			this.accessCode = accessCode;
			this.containerId = containerId;
		}

		@Override
		public void start() {
			super.start();
			ResultVo resultVo = base.updateCertStatus(accessCode, containerId);
			int result = resultVo.getResultCode();
			if (result != 0) {
				GetLog.ShowLog(TAG, "delCertByCId by containerId, error rs:" + result, "E");
			} else {
				GetLog.ShowLog(TAG, "delCertByCId by containerId, Sucess rs:" + result, "E");
			}

		}

	}

	class eraseCertStatusThread extends Thread {
		private String appId;
		private String containerId;
		private String cipherEquipmentID;

		public eraseCertStatusThread(String appId, String cipherEquipmentID) {
			this.appId = appId;
			this.containerId = "";
			this.cipherEquipmentID = cipherEquipmentID;
		}

		@Override
		public void start() {
			super.start();
			GetLog.ShowLog(TAG, "调用擦除同步开始执行", "D");
			ResultVo resultVo = base.eraseCert(appId, containerId, cipherEquipmentID);
			int result = resultVo.getResultCode();
			if (result != 0) {
				GetLog.ShowLog(TAG, "调用擦除同步 by containerId, error rs:" + result, "E");
			} else {
				GetLog.ShowLog(TAG, "调用擦除同步 by containerId, Sucess rs:" + result, "E");
			}

		}

	}

}
