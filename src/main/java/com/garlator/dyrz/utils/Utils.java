package com.garlator.dyrz.utils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    //核验结果码（verify）说明：1一致，2不一致，3查无此人
    public static String getVerifyErrInfo(int verify) {
        switch (verify) {
            case 2:
                return "身份信息不一致";
            case 3:
                return "查无此人";
            default:
                return "认证失败";
        }
    }

    //业务时间 yyyyMMddHHmmss
    public static String getBizTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
    }

    //16位随机数字
    public static String getRandom16Number() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }
}
