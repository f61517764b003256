/*
 * Builds the encrypted request for one CertApply exchange and reads the certificate material in
 * the reply. The constructor fills the inherited header with the transaction ID, action code "0",
 * message name and test flag. It generates a fresh AES key through EncryptionUtil, saves it with
 * CertStore and places it in the header. It then copies device details from SystemInfoUtil and
 * profile fields from the User. buildRequest turns the header into XML, encrypts it with the
 * component's server certificate and Base64-encodes it, while parseResponse keeps the four
 * returned values only when the business code is 0.
 */
package com.renlelio.SecureCredential.model;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.Component;
import com.renlelio.SecureCredential.bean.User;
import com.renlelio.SecureCredential.service.CertStore;
import com.renlelio.SecureCredential.util.EncryptionUtil;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.SystemInfoUtil;

import java.util.Hashtable;

/**
 * class for CertApply Business
 */
public class ApplyCertModel extends BaseModel {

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
    private String sessionKey;
    private String sessionIv;
    private String imei;
    private String containerId;
    private String containerAlias;
    private String cipherEquipmentId;
    private String userName;
    private String cardType;
    private String cardNum;
    private String mobilePhone;
    private String address;
    private String postalCode;
    private String mail;
    private String province;
    private String city;
    private String unitName;
    private String userOrg;
    private String pin;
    private String oldPin;

    /**
     * Every step runs once, so device and user values are fixed for the life of the instance. A
     * null user throws NullPointerException at the first getter call. The component set at the end
     * is what buildRequest later calls, so an instance must be built through this constructor
     * before it is sent.
     */
    public ApplyCertModel(User user, String version, Context mContext, Component component, boolean testAppFlag,
                          String appID, String certInfo, String containerAlias, String cipherEquipmentId, String pin,
                          String containerId, String oldPin) {
        super(testAppFlag);

        this.head.setTransactionID(version);
        this.head.setActionCode("0");
        this.head.setMessageName("CertApply");
        this.head.setTestAppFlag(testAppFlag);
        // The same key string is saved through CertStore and carried in the header, so both hold
        // one value for this request. Each new instance generates its own key.
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        CertStore.saveSafeKey(mContext, safeKey);
        this.head.setSafeKey(safeKey);

        systemInfo = new SystemInfoUtil(mContext);

        androidVersion = systemInfo.AndroidVersion();
        osVersion = systemInfo.OSVersion();
        manufacturer = systemInfo.Manufactures();
        phoneModel = systemInfo.PhonModels();
        this.certInfo = certInfo;
        sdkVersion = systemInfo.SdkIn();
        imei = systemInfo.getIMEI();
        this.appId = appID;
        this.containerId = containerId;
        this.containerAlias = containerAlias;
        this.cipherEquipmentId = cipherEquipmentId;

        // Only the String references are copied, so later changes to the User object do not reach
        // this model.
        userName = user.getUsername();
        cardType = user.getCardtype();
        cardNum = user.getCardnum();
        mobilePhone = user.getMobilephone();
        address = user.getAddress();
        postalCode = user.getPostalcode();
        mail = user.getMail();
        province = user.getProvince();
        city = user.getCity();
        unitName = user.getUnitname();
        userOrg = user.getUserorg();
        this.pin = pin;
        this.oldPin = oldPin;

        this.component = component;

    }

    @Override
    public String buildRequest() {
        String Plaintext = null;

        // The two arrays are empty, so buildRequestXml gets no extra name/value pairs and the XML
        // carries only what it builds from the header.
        String[] arg1 = {};
        String[] arg2 = {};
        Plaintext = buildRequestXml(arg1, arg2);
        //对请求串进行服务器端的非对称加密
        byte[] Ciphertext = component.EncryptByServerCert(Plaintext.getBytes());

        // Returns null when server-certificate encryption yields null, so callers must check
        // before sending. String.getBytes() with no argument uses the platform default charset,
        // which is UTF-8 on Android.
        String sRet = null;
        if (Ciphertext == null) {
            GetLog.ShowLog(logTag, "encode EncryptByServerCert error", "");
        } else {
            sRet = Base64.encodeToString(Ciphertext, Base64.DEFAULT);
        }
        return sRet;
    }


    @Override
    public void parseResponse(Hashtable<String, String> vars) {
        // The base class parses vars first, and the business code is checked only after that.
        super.parseResponse(vars);
        // On any nonzero code the four fields keep their earlier values, which are null on a fresh
        // instance. Hashtable.get returns null for any missing key.
        if (getBusinessCode() == 0) {

            signCert = vars.get("SignCert");
            encryptCert = vars.get("EncryptCert");
            encryptedPrivateKey = vars.get("EncryptedPrivateKey");
            encryptedSymKey = vars.get("EncryptedSymKey");
            GetLog.ShowLog(logTag, "ApplyCertModel mSignCert==" + signCert, "");
            GetLog.ShowLog(logTag, "ApplyCertModel mEncryptCert==" + encryptCert, "");
            GetLog.ShowLog(logTag, "ApplyCertModel head.result:" + head.getResult(), "");
            GetLog.ShowLog(logTag, "ApplyCertModel BusinessCode:" + getBusinessCode(), "");
        }
    }

    /**
     * The four getters return null until a response with business code 0 has been parsed.
     */
    public String getSignCert() {
        return signCert;
    }

    public String getEncryptCert() {
        return encryptCert;
    }

    public String getEncryptedPrivateKey() {
        return encryptedPrivateKey;
    }

    public String getEncryptedSymKey() {
        return encryptedSymKey;
    }
}
