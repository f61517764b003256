/*
 * Static settings: platform certificates read from system properties when the class loads, payment
 * authorization parameters, and the legacy result codes held as strings.
 */
package com.garlator.dyrz.config;

/**
 * 平台证书（Base64 X.509，来自设置：系统属性 dyrz.server_cert / dyrz.server_cert_t）及支付宝授权参数
 */
public class Constants {

    public static String server_cert = System.getProperty("dyrz.server_cert", "");        //正式平台证书
    public static String server_cert_t = System.getProperty("dyrz.server_cert_t", "");    //测试平台证书

    public static String ALIPAY_PID = "2088000000000000";     //支付宝签约pid
    public static String ALIPAY_APPID = "2016000000000000";   //支付宝签约app_id

    //旧版结果码
    public static String success = "0";
    public static String auth_cancel = "1";
    /**
     * Codes are strings, so compare them with equals, not ==.
     */
    public static String app_init_err = "1001";
    public static String auth_alipay_auth_err = "2001";
    public static String verify_sign_err = "2002";
    /**
     * auth_alipay_err, auth_face_err and auth_token_err all share 2003, so these three can't be
     * told apart by code alone.
     */
    public static String auth_alipay_err = "2003";
    public static String auth_face_err = "2003";
    public static String auth_token_err = "2003";
    public static String net_err = "3001";
    public static String sys_err = "3002";
    public static String json_err = "3003";

    //支付宝授权签名私钥（经3DES加密）：不在本工程中
    public static String RSA_PRIVATE2 = "";
}
