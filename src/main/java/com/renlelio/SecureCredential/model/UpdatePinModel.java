/*
 * Builds an UpdatePin request carrying the cipher equipment ID, container ID, new PIN and old PIN.
 * The constructor sets the header and a fresh per-request AES key saved through CertStore, then
 * stores the four inputs and the component. buildRequest encrypts the request XML with the server
 * certificate and returns it Base64-encoded, or null if encryption fails. parseResponse stores no
 * reply fields, so the outcome is read through the base class.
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
 * class for UpdatePin Business
 */
public class UpdatePinModel extends BaseModel {

    private String logTag = "TAG.java";
    String appId = null;
    String osVersion = null;
    String manufacturer = null;
    String phoneModel = null;
    String certInfo = null;
    String androidVersion = null;
    String sdkVersion = null;
    String signCert = null;
    String encryptCert = null;
    String encryptedPrivateKey = null;
    String encryptedSymKey = null;
    private SystemInfoUtil systemInfo;
    private String imei;
    private String containerId;
    private String containerAlias;
    private String cipherEquipmentId;
    private String userName;
    private String cardType;
    private String cardNum;
    private String userPhone;
    private String address;
    private String postalCode;
    private String userMail;
    private String province;
    private String city;
    private String unitName;
    private String userOrg;
    private String pin;
    private String oldPin;
    private String mobilePhone;
    private String mail;
    private String extraInfo;
    private String sessionKey;

    /**
     * The old PIN is passed before the new one, but the new PIN is stored in pin and the old in
     * oldPin. Swapping the arguments would send the PINs reversed.
     */
    public UpdatePinModel(String version, Context mContext, String oldpin, String newpin, String cipherEquipmentId,
                          String containerId, Component component,
                          boolean testAppFlag, String appID) {
        super(testAppFlag);

        this.head.setTransactionID(version);
        this.head.setActionCode("0");
        this.head.setMessageName("UpdatePin");
        this.head.setTestAppFlag(testAppFlag);
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        CertStore.saveSafeKey(mContext, safeKey);
        this.head.setSafeKey(safeKey);

        // Only these four values and the component are set here, and the other declared fields
        // stay at their initial values.
        this.containerId = containerId;
        this.cipherEquipmentId = cipherEquipmentId;
        this.pin = newpin;
        this.oldPin = oldpin;
        this.component = component;

    }

    @Override
    public String buildRequest() {
        String Plaintext = null;

        // The new PIN goes under "Pin" and the old under "OldPin", matched by position across the
        // two arrays.
        String[] arg1 = {
                "CipherEquipmentID", "ContainerId", "Pin", "OldPin"};
        String[] arg2 = {cipherEquipmentId, containerId, pin, oldPin};
        Plaintext = buildRequestXml(arg1, arg2);
        //对请求串进行服务器端的非对称加密
        byte[] Ciphertext = component.EncryptByServerCert(Plaintext.getBytes());
        GetLog.ShowLog(logTag, "cipher=" + Ciphertext, "");
        String sRet = null;
        // A null ciphertext leads to a null return instead of an exception.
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
        // The base class does all parsing, and the business-code branch reads nothing, so callers
        // check getBusinessCode to learn whether the PIN change succeeded.
        super.parseResponse(vars);
        if (getBusinessCode() == 0) {
        }
    }
}
