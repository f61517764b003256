/*
 * Builds a PartDecrypt request from the cipher equipment ID, container ID, a caller-supplied value
 * and the PIN, and keeps one value from a successful reply. The constructor sets the header and
 * saves a fresh AES key in the same way as the other models. It reads no device information.
 * buildRequest encrypts the XML with the server certificate and returns it Base64-encoded, or null
 * if encryption fails.
 */
package com.renlelio.SecureCredential.model;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.Component;
import com.renlelio.SecureCredential.service.CertStore;
import com.renlelio.SecureCredential.util.EncryptionUtil;
import com.renlelio.SecureCredential.util.GetLog;

import java.util.Hashtable;

/**
 * class for GetPartDecrypt Business
 */
public class PartDecryptModel extends BaseModel {

    private String logTag = "TAG.java";
    private String containerId;
    private String pin;
    private String partDecryptResult;
    private String cipherEquipmentId;
    private String extraParam;

    /**
     * cipherEquipmentId is the first parameter here, and the T1 argument is kept as extraParam for
     * the third request entry.
     */
    public PartDecryptModel(String cipherEquipmentId, String version, Context mContext, boolean testAppFlag,
                            String appID, String containerId, String pin, String T1, Component component) {
        super(testAppFlag);

        this.head.setTransactionID(version);
        this.head.setActionCode("0");
        this.head.setMessageName("PartDecrypt");
        this.head.setTestAppFlag(testAppFlag);
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        CertStore.saveSafeKey(mContext, safeKey);
        this.head.setSafeKey(safeKey);

        this.containerId = containerId;
        this.cipherEquipmentId = cipherEquipmentId;
        this.pin = pin;
        this.extraParam = T1;
        this.component = component;

    }

    @Override
    public String buildRequest() {
        String Plaintext = null;

        // Entries pair by position, and extraParam sits third, matching the third name. Reordering
        // either array changes what the server receives.
        String[] arg1 = {
                "CipherEquipmentID", "ContainerId", "", "Pin"};
        String[] arg2 = {cipherEquipmentId, containerId, extraParam, pin};
        Plaintext = buildRequestXml(arg1, arg2);
        //对请求串进行服务器端的非对称加密
        byte[] Ciphertext = component.EncryptByServerCert(Plaintext.getBytes());
        GetLog.ShowLog(logTag, "cipher=" + Ciphertext, "");
        String sRet = null;
        // Returns null on encryption failure. On success the returned string is the same Base64
        // text that is logged just before it.
        if (Ciphertext == null) {
            GetLog.ShowLog(logTag, "encode EncryptByServerCert error", "");
        } else {
            GetLog.ShowLog(logTag, "encode EncryptByServerCert resultXml=" + Base64.encodeToString(Ciphertext, Base64.DEFAULT), "");
            sRet = Base64.encodeToString(Ciphertext, Base64.DEFAULT);
        }
        return sRet;
    }


    @Override
    public void parseResponse(Hashtable<String, String> vars) {
        super.parseResponse(vars);
        // partDecryptResult is set only on business code 0, and otherwise keeps its earlier value,
        // null on a fresh instance.
        if (getBusinessCode() == 0) {

            partDecryptResult = vars.get("");
            GetLog.ShowLog(logTag, "GetPartDecrypt T2==" + partDecryptResult, "");
        }
    }

    /**
     * Returns null until a response with business code 0 has been parsed.
     */
    public String getPartDecryptResult() {
        return partDecryptResult;
    }
}
