/*
 * Builds a PartSign request from the cipher equipment ID, container ID, two caller-supplied values
 * and the PIN, and keeps three values from a successful reply. Construction sets the header,
 * generates and saves a fresh AES key and stores the inputs. buildRequest logs the inputs, builds
 * the XML, encrypts it with the server certificate and Base64-encodes it. parseResponse fills
 * partSign, partSignS3 and partSignE only on business code 0.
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
 * class for GetPartSign Business
 */
public class PartSignModel extends BaseModel {

    private String logTag = "TAG.java";
    private String containerId;
    private String pin;
    private String partSign;
    private String partSignS3;
    private String partSignE;
    private String cipherDeviceId;
    /**
     * Both extra values are public, so a caller may replace them after construction. buildRequest
     * sends whatever they hold when it runs.
     */
    public String extraParam1;
    public String extraParam2;

    /**
     * The parameter order is T1, T2, pin, containerId, which differs from PartDecryptModel's
     * containerId, pin, T1, so the two calls are easy to mix up. cipherEquipmentId is stored as
     * cipherDeviceId.
     */
    public PartSignModel(String cipherEquipmentId, String version, Context mContext, boolean testAppFlag,
                         String appID, String T1, String T2, String pin, String containerId, Component component) {
        super(testAppFlag);
        this.head.setTransactionID(version);
        this.head.setActionCode("0");
        this.head.setMessageName("PartSign");
        this.head.setTestAppFlag(testAppFlag);
        String safeKey = EncryptionUtil.getAutoCreateAESKey();
        CertStore.saveSafeKey(mContext, safeKey);
        this.head.setSafeKey(safeKey);

        this.extraParam1 = T1;
        this.extraParam2 = T2;
        this.containerId = containerId;
        this.cipherDeviceId = cipherEquipmentId;
        this.pin = pin;
        this.component = component;

    }

    @Override
    public String buildRequest() {

        String Plaintext = null;
        GetLog.ShowLog(logTag, "ciperDeviceId：" + cipherDeviceId, "");
        GetLog.ShowLog(logTag, "containerId：" + containerId, "");
        GetLog.ShowLog(logTag, "" + extraParam1, "");
        GetLog.ShowLog(logTag, "" + extraParam2, "");

        // Values pair with names by position: extraParam1 third, extraParam2 fourth and the PIN
        // last under the lowercase "pin".
        String[] arg1 = {"CipherEquipmentID", "ContainerId", "", "", "pin"};
        String[] arg2 = {cipherDeviceId, containerId, extraParam1, extraParam2, pin};
        Plaintext = buildRequestXml(arg1, arg2);
        //对请求串进行服务器端的非对称加密
        byte[] Ciphertext = component.EncryptByServerCert(Plaintext.getBytes());
        GetLog.ShowLog(logTag, "cipher=" + Ciphertext, "");
        String sRet = null;
        // Null from EncryptByServerCert makes the method return null; otherwise it returns the
        // Base64 text also written to the log.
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
        // The three fields are assigned together and only on business code 0. Otherwise all keep
        // their earlier values, null on a fresh instance.
        if (getBusinessCode() == 0) {

            this.partSign = vars.get("");
            this.partSignS3 = vars.get("");
            this.partSignE = vars.get("");

            GetLog.ShowLog(logTag, "GetPartSign s2==" + partSign, "");
            GetLog.ShowLog(logTag, "GetPartSign s3====" + partSignS3, "");
            GetLog.ShowLog(logTag, "GetPartSign e====" + partSignE, "");
        }
    }

    /**
     * The three getters return null until a successful response has been parsed.
     */
    public String getPartSign() {
        return partSign;
    }

    public String getPartSignS3() {
        return partSignS3;
    }

    public String getPartSignE() {
        return partSignE;
    }
}
