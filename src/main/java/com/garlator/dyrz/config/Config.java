/*
 * Static endpoint settings: three base addresses read from system properties, and endpoint names
 * that go after server_url and server_version. For example, app_init follows v1/.
 */
package com.garlator.dyrz.config;

/**
 * 服务地址：主机来自设置（系统属性 dyrz.server_url / dyrz.server_url_t），接口名接在 server_url + server_version 之后
 */
public class Config {

    /**
     * These are read once when the class loads; a property set later is not seen. The fields are
     * non-final, so code can still reassign them at runtime.
     */
    public static String server_url = System.getProperty("dyrz.server_url", "");        //正式地址
    public static String server_url_t = System.getProperty("dyrz.server_url_t", "");    //测试地址
    public static String temp_auth_url = System.getProperty("dyrz.temp_auth_url", "");  //身份核验地址
    public static String server_version = "v1/";

    public static String app_init = "app_init";         //初始化
    public static String auth_mobile = "auth_mobile";   //三要素
    public static String auth_bank = "auth_bank";       //四要素
    public static String auth_alipay = "auth_alipay";   //支付宝授权
    public static String auth_eid = "auth_eid";         //eID认证
    public static String auth_token = "auth_token";     //取令牌
    public static String auth_id = "auth_id";           //身份核验
    public static String auth_face = "auth_face";       //人脸认证（旧版）
}
