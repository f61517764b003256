/*
 * Builds a DigitalEnvelopeAnalysis request carrying an app ID, a caller-supplied field, a public
 * key and a ciphertext, then keeps the reply's Ciphertext. It shares the flow of the other models.
 * The constructor sets the header and a fresh AES key saved through CertStore. buildRequest
 * encrypts the XML with the server certificate and Base64-encodes it, returning null on failure,
 * and parseResponse reads the reply only on business code 0.
 */
package com.renlelio.SecureCredential.model;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.Component;
import com.renlelio.SecureCredential.service.CertStore;
import com.renlelio.SecureCredential.util.EncryptionUtil;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.SystemInfoUtil;

import java.util.Hashtable;

/**
 * class for DigitalEnvelopeAnalysis Business
 */
public class SecurityPolicySynModel extends BaseModel {

    private String logTag = "SecurityPolicySynModel.java";
    String appId = null;
    private SystemInfoUtil systemInfo;
    private String deviceId;
    private String extraField = null;
    private String publicKey = null;
    /**
     * This field is the outgoing input. responseCiphertext holds the server's reply, and the byte
     * array named Ciphertext inside buildRequest is a separate local value.
     */
    private String ciphertext = null;
    String responseCiphertext = null;

    /**
     * Context comes first here, unlike most of the other models, and the constructor reads no
     * device information.
     */
    public SecurityPolicySynModel(Context mContext, String version, Component component,
                                  boolean testAppFlag, String appID, String extraField, String publicKey, String ciphertext) {
        super(testAppFlag);

        this.head.setTransactionID(version);
        this.head.setActionCode("0");
        this.head.setMessageName("DigitalEnvelopeAnalysis");
        this.head.setTestAppFlag(testAppFlag);
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        CertStore.saveSafeKey(mContext, safeKey);
        this.head.setSafeKey(safeKey);

        this.appId = appID;
        this.extraField = extraField;
        this.publicKey = publicKey;
        this.ciphertext = ciphertext;
        this.component = component;

    }

    @Override
    public String buildRequest() {
        String Plaintext = null;

        // Positions pair names with values: appId first, extraField second, publicKey third,
        // ciphertext fourth.
        String[] arg1 = {
                "AppID", "", "PublicKey", "Ciphertext"};
        String[] arg2 = {appId, extraField, publicKey, ciphertext};
        Plaintext = buildRequestXml(arg1, arg2);
        //对请求串进行服务器端的非对称加密
        byte[] Ciphertext = component.EncryptByServerCert(Plaintext.getBytes());
        GetLog.ShowLog(logTag, "cipher=" + Ciphertext, "");
        String sRet = null;
        // Returns null when encryption fails, so the caller must not send the result unchecked.
        if (Ciphertext == null) {
            GetLog.ShowLog(logTag, "encode EncryptByServerCert error", "");
        } else {
            sRet = Base64.encodeToString(Ciphertext, Base64.DEFAULT);
        }
        return sRet;
    }


    @Override
    public void parseResponse(Hashtable<String, String> vars) {
        super.parseResponse(vars);
        // responseCiphertext is set only on business code 0, and it is null if the reply lacks the
        // "Ciphertext" key.
        if (getBusinessCode() == 0) {

            responseCiphertext = vars.get("Ciphertext");


            GetLog.ShowLog(logTag, "SecurityPolicySynModel BusinessCode:" + getBusinessCode(), "");

            GetLog.ShowLog(logTag, "密文  ciphertext:" + getResponseCiphertext(), "");
        }
    }

    /**
     * Returns null until a response with business code 0 has been parsed.
     */
    public String getResponseCiphertext() {
        return responseCiphertext;
    }
}
