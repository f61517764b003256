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
    public static String app_init_err = "1001";
    public static String auth_alipay_auth_err = "2001";
    public static String verify_sign_err = "2002";
    public static String auth_alipay_err = "2003";
    public static String auth_face_err = "2003";
    public static String auth_token_err = "2003";
    public static String net_err = "3001";
    public static String sys_err = "3002";
    public static String json_err = "3003";

    //支付宝授权签名私钥（PKCS8，经3DES加密，由 SSLUtils.des3decode 解出）
    public static String RSA_PRIVATE2 =
            "JYqHIAIOIgtilDX1nSUr9M/08gGzbewxHZK69QMDhnICRlPNKPbdaES+Od41luaoDLFucmwunz2bo1uUVhlatJWBl2WONShtN6V2"
            + "fdM58yZ8Pqesf5gXNNZBxmYbomCdG4KzaH2e/Mv12XLJ7mAyCKXm1dJSnmYrIJl205rciZMfAr9cyEFIca58Vxr+sCZYh2Mg79FS"
            + "LaxW5QQVKXd3oqQ1gL2Ikzj4shN154XKZWroV/SmjdgtIU0SIxxvcr8R9X/HS2wXWMrzpfr0X5vEVckC1yV/6sn3/TX1JNEhLcB6"
            + "nL7Njkhytu8q0YLAeEWVtaynirsLhO3YUCl+6mpJ4RS2fy8C0H9q9gzZWctaGb4D56fRJgQBLMWs7UFdgXw9zCrKKwT1PwytR/VI"
            + "f/UQdj1AWml8pYx2eli0eBljM6WFwQ0dTDt6Oe8Yp42JzlnJNIT0+hllIUws91OR0+LYK6c3stt1L/cwIODVUwqdwPZC41Z+k/8q"
            + "F4lkY/iePbaXbbkT5d2z+AArHBM3BBrQ8Lhynbuo9y6h/8v8rNPsnyRhvk721aLxY/F1+h/fynGyusVoUnvWQJaSRjA76n3ifDfq"
            + "KUvkCmBukVFJo2pcFqvKxQi97CLXsdLPShiGltB6olvdpG4prWC55HEefjcHnPipFCV+g/HNNhyOLrEzlxQndIAbXwYXVIB+fOcw"
            + "2WxR5xCfZ3nVzB/0/k0hw4lrsexhRNntHSTVpq1nLimj7jlu2MdkE8ywI6ioPuxGCJgN2v7b9469POr3z7ITB8Nf4tJzoS/2POHa"
            + "SroFfya7Rb/gVr2DxDTMO2rnRwMiFausGEUlPZeYf1DAsVnaV/QjVwcETuVKXz/r2NUC9ppsukGV+NUESdo5dvbToRYTWn2GHXjc"
            + "LNiT2DBlgfcNtlldQRQzDMGcO2QbMPVK4UiPZYLFrQerbSIF/pXamJHd1277pyUAxplKIKHhgX9NC70NGnsvbS9SV/pck3NplgCc"
            + "8dBrlrB6ugud0Dk30v7Yk+P8E5vBLxjJjDGJYXlPJqMWWgdOX4YKZDQUSOsi1ckOJmIolkx2S3lrueP24ktkZoXKULdGWbwh4He6"
            + "D+GhAYgsj3T06z5uGEfkNIjz3xCcpoZAY7lDSh/l6NfDzX9HAcl3cGaqdP8gTPv+TOia1f+vL7bdaFvpeDGSufGS4QJqyJMtCPih"
            + "uXp8UbZy9FLpi2cQPIDi1XcNDW708L33/podMM9r0JNqUQvLMg8KBzdDJNIfCyrkXNmOQjYkW9mvFBfQgxnYP6HyJB5tTeGbMfxL"
            + "QYWOwS7KkhS1igDTTVhGLvsp9oSwFvEAPK5tF+1rQ3/kNMAuYOpWxZdy3VKWdyKmVSCHMRDyMt7TTMnQEa3uPtZsuNPUz7ZNgl9Z"
            + "BEMhaVaxasQC4h2L1S+o58B1r+an7NORunO0LfVcGcTkErvAl0/4agzl51FuyZby4Me/97y8ZCx69vhcvK3eKB08u5PJltYlKVnm"
            + "rLRnakot+3xmcWWYq8iTHd7FNV+44nQw1o+dRjOWN6aeZFf2nrCUdUNELErwDLbuoqT2rZl/0ExhyOI7yNS6B0Rsd54CgdIqky1N"
            + "Cm3sbLMo/TFPJB6x3hi2mH8Q5g8tQyKMzRCFb0QNwzOX9+VnD8QutuFGm4z7OOWwju/KWUi9CUC/keg7rECFqaN7JyTPJ8NVTaYL"
            + "cEeK/obu+ei98LjWS6ANeV/zPL/OVHSgRwB32U8y09iSGxrTE0ohXJtDztSHp1I0/PSiDysVkjKqGAQuSAOCMoJwYpOkumoNoF0b"
            + "kjlffWNCq/8OnW93NZ9y+ce2rSYeUmOC5kFDsjN1yv3e33MBjmHynkzIkJY3U4l/Dag07t3AW1GsGfajQrEQmWlMBFMmktipnjA2"
            + "mnBRxjYBeql4mzw86biLMh1PxiQnIs7ACu3SAhBkI/hH7kf74ilns2Gs/COwwnjA38klis6+5KLfjunUPeco8LcU56YD5a49mwvI"
            + "E+h2PTM2rJNkDwp2T2bMJM8DOSpCNXNxXzV5F7ovq8nfJKWeoQTxPrhVcYAUvTMMYC9wqou9/7kzz4sg458YzZjzRVZnbFeZVoqz"
            + "LaT9YcJts5zJs9vig29cIuOsqe23NlVE5NYMzVlR9CNgYNDCJ2DGUtrWWH5nyryDAl4vItjr8wdB";
}
