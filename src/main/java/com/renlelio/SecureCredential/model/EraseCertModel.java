/*
 * Builds an EraseResultSyn request that carries only the cipher equipment ID. It follows the same
 * header, per-request AES key, server-certificate encryption and Base64 path as the other models
 * here. The test flag is always false, whatever the caller uses elsewhere. The reply is handed to
 * the base class and its business code is logged.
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
 * class for EraseCert Business
 */
public class EraseCertModel extends BaseModel {

    private String logTag = "TAG.java";
    String appId = null;
    private SystemInfoUtil systemInfo;
    String signCert = null;
    String encryptCert = null;
    String encryptedPrivateKey = null;
    String encryptedSymKey = null;
    private String sessionKey;
    private String sessionId;
    private String cipherEquipmentId;
    String pdfToken = null;
    String pdfValidity = null;
    String businessId = null;

    /**
     * Passes false both to super and to the header, so this request can never be marked as a test
     * request. No device information is read.
     */
    public EraseCertModel(String version, Context mContext, Component component, String cipherEquipmentId) {
        super(false);

        this.head.setTransactionID(version);
        this.head.setActionCode("0");
        this.head.setMessageName("EraseResultSyn");
        this.head.setTestAppFlag(false);
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        CertStore.saveSafeKey(mContext, safeKey);
        this.head.setSafeKey(safeKey);
        this.cipherEquipmentId = cipherEquipmentId;
        GetLog.ShowLog(logTag, "EraseCertModel入参mCipherEquipmentID=" + this.cipherEquipmentId, "");
        this.component = component;

    }

    @Override
    public String buildRequest() {
        String Plaintext = null;

        // arg1 and arg2 are kept the same length and order, so the single name sits beside its
        // single value.
        String[] arg1 = {
                "CipherEquipmentID"};
        String[] arg2 = {cipherEquipmentId};
        Plaintext = buildRequestXml(arg1, arg2);
        //对请求串进行服务器端的非对称加密
        byte[] Ciphertext = component.EncryptByServerCert(Plaintext.getBytes());
        String sRet = null;
        // A null result from EncryptByServerCert makes buildRequest return null rather than throw.
        if (Ciphertext == null) {
            GetLog.ShowLog(logTag, "encode EraseCert error", "");
        } else {
            sRet = Base64.encodeToString(Ciphertext, Base64.DEFAULT);
        }
        return sRet;
    }


    @Override
    public void parseResponse(Hashtable<String, String> vars) {
        // No fields are taken from the reply, so callers learn the outcome only through the base
        // class, for example getBusinessCode.
        super.parseResponse(vars);
        GetLog.ShowLog(logTag, "EraseCert BusinessCode:" + getBusinessCode(), "");
    }
}
