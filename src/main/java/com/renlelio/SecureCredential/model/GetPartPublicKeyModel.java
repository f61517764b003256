/*
 * Builds a CreatePartPublicKey request carrying the PIN, container ID, cipher equipment number and
 * the device IMEI. It uses the same header, saved per-request AES key, server-certificate
 * encryption and Base64 path as the other models. When the reply's business code is 0, one value
 * from it is kept in signCert.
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
 * class for CreatePartPublicKey Business
 */
public class GetPartPublicKeyModel extends BaseModel {

    private String logTag = "GetPartPublicKeyModel";
    private SystemInfoUtil systemInfo;
    private String imei;
    private String pin;
    private String signCert;
    private String containerId;
    private String cipherEquipmentNum;

    /**
     * The IMEI is read from SystemInfoUtil once, here, so every buildRequest on this instance
     * sends the same value.
     */
    public GetPartPublicKeyModel(String version, Context mContext, Component component, boolean testAppFlag,
                                 String containerId, String pin, String cipherEquipmentNum) {
        super(testAppFlag);

        this.head.setTransactionID(version);
        this.head.setActionCode("0");
        this.head.setMessageName("CreatePartPublicKey");
        this.head.setTestAppFlag(testAppFlag);
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        CertStore.saveSafeKey(mContext, safeKey);
        this.head.setSafeKey(safeKey);

        systemInfo = new SystemInfoUtil(mContext);
        imei = systemInfo.getIMEI();

        this.pin = pin;
        this.containerId = containerId;
        this.cipherEquipmentNum = cipherEquipmentNum;
        this.component = component;
    }

    @Override
    public String buildRequest() {
        String Plaintext = null;

        // Names and values line up by position. The IMEI goes out under "serialNumber", and the
        // order must change in both arrays together.
        String[] arg1 = {"Pin", "Containerid", "cipherequipmentnum", "serialNumber"};
        String[] arg2 = {pin, containerId, cipherEquipmentNum, imei};


        Plaintext = buildRequestXml(arg1, arg2);


        //对请求串进行服务器端的非对称加密
        byte[] Ciphertext = component.EncryptByServerCert(Plaintext.getBytes());
        String sRet = null;
        // EncryptByServerCert returning null makes this method return null, and the caller must
        // handle that.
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
        // signCert changes only on business code 0. Otherwise it keeps its earlier value, null on
        // a fresh instance.
        if (getBusinessCode() == 0) {
            signCert = vars.get("");
            GetLog.ShowLog(logTag, "UpdateCertModel mSignCert==" + signCert, "");
            GetLog.ShowLog(logTag, "UpdateCertModel head.result:" + head.getResult(), "");
            GetLog.ShowLog(logTag, "UpdateCertModel BusinessCode:" + getBusinessCode(), "");
        }
    }

    /**
     * Returns null until a response with business code 0 has been parsed.
     */
    public String getSignCert() {
        return signCert;
    }

}
