/*
 * Builds a GetPdfDecryptToken request from the app ID, device IMEI, file hash, user ID and
 * business ID. It sends the request through the shared path: a header with a saved per-request AES
 * key, server-certificate encryption and Base64 encoding. On business code 0 the reply's
 * PdfDecryptToken and PdfValidity are stored for the getters.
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
 * class for GetPdfDecryptToken Business
 */
public class GetPdfTokenModel extends BaseModel {

    private String logTag = "GetPdfTokenModel.java";
    private SystemInfoUtil systemInfo;
    private String imei;
    private String appId;
    private String businessId;
    private String userId;
    private String pdfDecryptToken;
    private String pdfValidity;
    private String fileHash;

    /**
     * appID comes before testAppFlag here, unlike the other models, so callers must pass arguments
     * in this order. The hash parameter is stored as fileHash.
     */
    public GetPdfTokenModel(String version, Context mContext, Component component, String appID,
                            boolean testAppFlag, String userId, String hash, String businessId) {
        super(testAppFlag);
        this.head.setTransactionID(version);
        this.head.setActionCode("0");
        this.head.setMessageName("GetPdfDecryptToken");
        this.head.setTestAppFlag(testAppFlag);
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        CertStore.saveSafeKey(mContext, safeKey);
        this.head.setSafeKey(safeKey);

        systemInfo = new SystemInfoUtil(mContext);
        // The IMEI is captured at construction and sent later under "DevSerialID".
        imei = systemInfo.getIMEI();

        this.userId = userId;
        this.appId = appID;
        this.businessId = businessId;
        this.fileHash = hash;
        this.component = component;
    }

    @Override
    public String buildRequest() {
        String Plaintext = null;
        // Each of the five names pairs with the value at the same index of arg2, so both arrays
        // must be edited together.
        String[] arg1 = {"AppID", "DevSerialID", "FileHash", "UserID", "BusinessId"};
        String[] arg2 = {appId, imei, fileHash, userId, businessId};
        Plaintext = buildRequestXml(arg1, arg2);

        //对请求串进行服务器端的非对称加密
        byte[] Ciphertext = component.EncryptByServerCert(Plaintext.getBytes());
        String sRet = null;
        // A null ciphertext makes buildRequest return null instead of a Base64 string.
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

        // The token and validity are replaced only on business code 0, and a missing key leaves
        // null. The two logs below run for every response, including failures.
        if (getBusinessCode() == 0) {

            this.pdfDecryptToken = vars.get("PdfDecryptToken");
            this.pdfValidity = vars.get("PdfValidity");
        }
        GetLog.ShowLog(logTag, "GetPdfTokenModel head.result:" + head.getResult(), "");
        GetLog.ShowLog(logTag, "GetPdfTokenModel BusinessCode:" + getBusinessCode(), "");
    }

    /**
     * Both getters return null until a successful response has been parsed.
     */
    public String getPdfDecryptToken() {
        return pdfDecryptToken;
    }

    public String getPdfValidity() {
        return pdfValidity;
    }
}
