package com.renlelio.SecureCredential.sdk;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.bean.User;
import com.renlelio.SecureCredential.server.SecureCredentialServer;

import org.robolectric.RuntimeEnvironment;

/** A caller of the SDK: initSDK, applyCert, signature, verifySignature (README, "Start"). */
public class SecureCredentialExample {

	public static void main(String[] args) throws Exception {
		String url = System.getProperty("securecred.url", "");
		SecureCredentialServer standIn = null;
		if (url.isEmpty()) {
			standIn = new SecureCredentialServer(0);
			url = standIn.url();
		}
		SDKImpl sdk = SDKImpl.getIntence(RuntimeEnvironment.getApplication());
		ResultVo init = sdk.initSDK("app001", false, url, 1);
		System.out.println("initSDK " + init.getResultCode() + ", cipher device " + init.getCipherDeviceId());
		User user = new User("张三", "1", "310101199001011234", "13800000000", "上海", "200000", "zs@example.com",
				"上海", "上海", "测试单位", "测试部门");
		// Passes the cipher device id from initSDK, so the certificate is bound to this device.
		ResultVo cert = sdk.applyCert(user, "app001", "container1", 1, 103, init.getCipherDeviceId(), url);
		System.out.println("applyCert " + cert.getResultCode() + ", "
				+ sdk.analysisCert(cert.getSignatureCert().getBytes()).getSubjectDN());
		byte[] data = "hello".getBytes();
		byte[] sign = sdk.signature(103, data, "", "container1");
		System.out.println("signature " + Base64.encodeToString(sign, Base64.NO_WRAP));
		System.out.println("verifySignature " + sdk.verifySignature(103, cert.getSignatureCert(), data, sign));
		if (standIn != null) {
			standIn.stop();
		}
	}
}
