/*
 * Runs one private-key operation for the logged-in account and returns the outcome to the calling
 * activity. onCreate reads the request from the extras into fields that every later step and
 * dialog callback shares. It then narrows the account's certificates with isUsable and the CertID
 * or CertSN extras. askPassword takes the password from the extras or a dialog. doOperate signs or
 * decrypts through sign or decrypt, and finishWith packs the result.
 */
package com.alderel.umplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.javasafeengine;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.MainActivity;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.ShcaCciStd;
import com.alderel.umplus.util.PKIUtil;

import org.spongycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

/**
 * 证书登录、签名、批量签名、信封解密：选择当前账号的证书（或使用传入的CertID），输入证书密码后用私钥完成操作。
 * OperateState：1-登录 2-签名 3-批量签名 4-信封解密。
 * 成功返回 RESULT_OK：Sign、Cert、CertSN、UniqueID、CertType、ContainerID、Code=0（扫码时另有 ServiecNo、OriginInfo、AppID）；
 * 取消返回 RESULT_CANCELED、Code=1，失败返回 RESULT_CANCELED、Code=2。
 */
public class DaoActivity extends Activity {
	public static boolean bCreated = false;
	public static boolean bManualChecked = false;

	/**
	 * Compared exactly with Cert.getCerttype. The SM2 name routes work to ShcaCciStd by container
	 * ID; every other type uses the PKCS#12 keystore.
	 */
	private static final String CERT_TYPE_RSA = "个人移动证书_ALDEREL";
	private static final String CERT_TYPE_SM2 = "个人移动证书_ALDEREL_SM2";

	private String strOriginInfo = "";
	private String strServiecNo = "";
	private String strAppName = "";
	private String strCertSN = "";
	/**
	 * The value "1" means messages arrive Base64-encoded and are decoded to bytes before signing;
	 * any other value signs their UTF-8 bytes.
	 */
	private String strMsgWrapper = "0";
	private int operateState = 1;
	private boolean bScan = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
		bCreated = true;

		Bundle extras = getIntent().getExtras();
		// Extras must be present, and OperateState, when given, must be a decimal string, since
		// parseInt has no fallback here.
		operateState = Integer.parseInt(extras.getString("OperateState", "1"));
		strOriginInfo = extras.getString("OriginInfo", "");
		strServiecNo = extras.getString("ServiecNo", "");
		strAppName = extras.getString("AppName", "");
		strCertSN = extras.getString("CertSN", "");
		strMsgWrapper = extras.getString("MsgWrapper", "0");
		// Either key marks a scan request, whatever its value.
		bScan = extras.getString("ScanDao") != null || extras.getString("ScanSDKDao") != null;
		String strCertID = extras.getString("CertID", "");
		final String strCertPwd = extras.getString("CertPwd", "");

		Account account = new AccountDao(this).getLoginAccount();
		if (account == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			finishWith(RESULT_CANCELED, 2, null);
			return;
		}
		CertDao certDao = new CertDao(this);
		final List<Cert> certs = new ArrayList<Cert>();
		// A CertID overrides CertSN: only the certificate with that id is kept, and only if it is
		// usable. Without a CertID, an empty CertSN keeps every usable certificate; otherwise
		// CertSN is matched ignoring case.
		if (!"".equals(strCertID)) {
			int id = Integer.parseInt(strCertID);
			for (Cert cert : certDao.getAllCerts(account.getName())) {
				if (cert.getId() == id && isUsable(cert)) {
					certs.add(cert);
				}
			}
		} else {
			for (Cert cert : certDao.getAllCerts(account.getName())) {
				if (isUsable(cert) && ("".equals(strCertSN) || strCertSN.equalsIgnoreCase(cert.getCertsn()))) {
					certs.add(cert);
				}
			}
		}
		if (certs.isEmpty()) {
			Toast.makeText(this, "没有可用的证书", Toast.LENGTH_SHORT).show();
			finishWith(RESULT_CANCELED, 2, null);
			return;
		}
		if (certs.size() == 1) {
			askPassword(certs.get(0), strCertPwd);
			return;
		}
		String[] items = new String[certs.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = getCommonName(certs.get(i)) + " (" + certs.get(i).getCertsn() + ")";
		}
		// The dialog is not cancelable, so back cannot dismiss it. Only picking a certificate or
		// pressing the negative button moves on, and that button finishes with Code 1.
		new AlertDialog.Builder(this).setTitle("请选择证书").setCancelable(false)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						askPassword(certs.get(which), strCertPwd);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finishWith(RESULT_CANCELED, 1, null);
					}
				}).show();
	}

	@Override
	public void onBackPressed() {
		finishWith(RESULT_CANCELED, 1, null);
	}

	/** 签名证书（加密证书 envsn 以 -e 结尾，只用于信封解密） */
	private boolean isUsable(Cert cert) {
		boolean bEnc = cert.getEnvsn() != null && cert.getEnvsn().endsWith("-e");
		// bEnc must equal whether this is an SM2 decryption. In mode 4 an SM2 certificate
		// qualifies only with a -e envsn. In modes 1 to 3, or for RSA in mode 4, only certificates
		// without that suffix qualify. In every case status must be STATUS_DOWNLOAD_CERT.
		return cert.getStatus() == Cert.STATUS_DOWNLOAD_CERT && bEnc == (operateState == 4 && CERT_TYPE_SM2.equals(cert.getCerttype()));
	}

	private void askPassword(final Cert cert, String strCertPwd) {
		// A password passed in the extras is tried once with no retry, so a wrong one ends with
		// Code 2. A typed password reopens this dialog on failure instead.
		if (!"".equals(strCertPwd)) {
			doOperate(cert, strCertPwd, false);
			return;
		}
		View view = LayoutInflater.from(this).inflate(MResource.getIdByName(this, "layout", "alderel_pin_dialog"), null);
		final EditText pwdText = (EditText) view.findViewById(MResource.getIdByName(this, "id", "pwddlg_pwdtext"));
		((TextView) view.findViewById(MResource.getIdByName(this, "id", "pwddlg_message")))
				.setText(strAppName + "\n" + getCommonName(cert) + " (" + cert.getCertsn() + ")");
		new AlertDialog.Builder(this).setTitle("请输入证书密码").setView(view).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						doOperate(cert, pwdText.getText().toString(), true);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finishWith(RESULT_CANCELED, 1, null);
					}
				}).show();
	}

	/** 用证书私钥签名（或解密）；密码错误时可重新输入 */
	private void doOperate(Cert cert, String pwd, boolean bAskAgain) {
		String result;
		try {
			if (operateState == 4) {
				result = decrypt(cert, pwd);
			} else if (operateState == 3) {
				// Batch signing splits OriginInfo at commas and joins the Base64 signatures with
				// commas in the same order. For example, "a,b" gives "sigA,sigB". One failed item
				// fails the whole batch.
				StringBuilder sb = new StringBuilder();
				for (String msg : strOriginInfo.split(",")) {
					String s = sign(cert, pwd, msg);
					if (s == null) {
						throw new Exception();
					}
					sb.append(sb.length() > 0 ? "," : "").append(s);
				}
				result = sb.toString();
			} else {
				result = sign(cert, pwd, strOriginInfo);
			}
		} catch (Exception e) {
			// Any exception, not only a wrong password, ends here and is reported with the same
			// password message below.
			result = null;
		}
		if (result == null) {
			Toast.makeText(this, "证书密码错误", Toast.LENGTH_SHORT).show();
			if (bAskAgain) {
				askPassword(cert, "");
			} else {
				finishWith(RESULT_CANCELED, 2, null);
			}
			return;
		}
		Bundle data = new Bundle();
		// In mode 4 this holds the decrypted text rather than a signature.
		data.putString("Sign", result);
		data.putString("Cert", cert.getCertificate());
		data.putString("CertSN", cert.getCertsn());
		data.putString("UniqueID", getUniqueID(cert.getCertificate()));
		data.putString("CertType", cert.getCerttype());
		data.putString("ContainerID", cert.getContainerid());
		finishWith(RESULT_OK, 0, data);
	}

	private byte[] message(String msg) throws Exception {
		return "1".equals(strMsgWrapper) ? Base64.decode(msg) : msg.getBytes("UTF-8");
	}

	private String sign(Cert cert, String pwd, String msg) throws Exception {
		byte[] bSign;
		if (CERT_TYPE_SM2.equals(cert.getCerttype())) {
			// A PIN that fails the container check returns null before signing is tried, and
			// doOperate treats that as a wrong password.
			if (ShcaCciStd.getInstance(this).verifyUserPin(cert.getContainerid(), pwd) != 0) {
				return null;
			}
			bSign = ShcaCciStd.getInstance(this).doSM2Signature(cert.getContainerid(), pwd, message(msg));
		} else {
			KeyStore oStore = KeyStore.getInstance("PKCS12");
			// A wrong password makes load or getKey throw. The first alias in the keystore
			// supplies the key.
			oStore.load(new ByteArrayInputStream(Base64.decode(cert.getKeystore())), pwd.toCharArray());
			String alias = oStore.aliases().nextElement();
			Signature sig = Signature.getInstance("SHA256withRSA");
			sig.initSign((PrivateKey) oStore.getKey(alias, pwd.toCharArray()));
			sig.update(message(msg));
			bSign = sig.sign();
		}
		return bSign == null ? null : new String(Base64.encode(bSign));
	}

	private String decrypt(Cert cert, String pwd) throws Exception {
		if (CERT_TYPE_SM2.equals(cert.getCerttype())) {
			if (ShcaCciStd.getInstance(this).verifyUserPin(cert.getContainerid(), pwd) != 0) {
				return null;
			}
			// OriginInfo here is a single Base64 envelope; the plaintext is returned as UTF-8
			// text.
			byte[] plain = ShcaCciStd.getInstance(this).doDecSM2Enveloper(cert.getContainerid(), pwd, Base64.decode(strOriginInfo));
			return plain == null ? null : new String(plain, "UTF-8");
		}
		return PKIUtil.envelopeDecrypt(strOriginInfo, cert.getKeystore(), pwd);
	}

	private String getCommonName(Cert cert) {
		try {
			// Any failure yields an empty name, so the chooser and password labels can still be
			// built.
			return new javasafeengine().getCertDetail(17, Base64.decode(cert.getCertificate()));
		} catch (Exception e) {
			return "";
		}
	}

	/** 证书持有者的身份标识（MainActivity.getPersonID），取不到时为空 */
	private String getUniqueID(String strCert) {
		try {
			return MainActivity.getPersonID(strCert);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Code goes into every result, even when no data is passed. Scan requests also get ServiecNo,
	 * OriginInfo and AppID echoed back.
	 */
	private void finishWith(int resultCode, int code, Bundle data) {
		if (data == null) {
			data = new Bundle();
		}
		data.putInt("Code", code);
		if (bScan) {
			data.putString("ServiecNo", strServiecNo);
			data.putString("OriginInfo", strOriginInfo);
			data.putString("AppID", strAppName);
		}
		setResult(resultCode, new Intent().putExtras(data));
		finish();
	}
}
