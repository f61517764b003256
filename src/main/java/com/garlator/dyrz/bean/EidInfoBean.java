/*
 * Plain mutable holder of the eID fields: the person's name and ID number, the card's issuer,
 * issuer serial and serial number, the data to be signed and the card's signature over it. Every
 * field is a String and stays null until its setter runs. Nothing checks the values or ties them
 * to each other.
 */
package com.garlator.dyrz.bean;

/**
 * eID认证信息：姓名、证件号、卡证书标识、待签名数据及卡签名
 */
public class EidInfoBean {

    private String userName;
    private String idNo;
    private String eidIssuer;
    private String eidIssuerSn;
    private String eidSn;
    /**
     * Setting dataToSign does not clear an earlier eidSign, so the two are set independently.
     */
    private String dataToSign;
    private String eidSign;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getEidIssuer() {
        return eidIssuer;
    }

    public void setEidIssuer(String eidIssuer) {
        this.eidIssuer = eidIssuer;
    }

    public String getEidIssuerSn() {
        return eidIssuerSn;
    }

    public void setEidIssuerSn(String eidIssuerSn) {
        this.eidIssuerSn = eidIssuerSn;
    }

    public String getEidSn() {
        return eidSn;
    }

    public void setEidSn(String eidSn) {
        this.eidSn = eidSn;
    }

    public String getDataToSign() {
        return dataToSign;
    }

    public void setDataToSign(String dataToSign) {
        this.dataToSign = dataToSign;
    }

    public String getEidSign() {
        return eidSign;
    }

    public void setEidSign(String eidSign) {
        this.eidSign = eidSign;
    }
}
