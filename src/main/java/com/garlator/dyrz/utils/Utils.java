/*
 * Collects small helpers: text for an identity check's result code, a 14-digit timestamp, a
 * 16-digit random string, and UTF-8 read and write of an app-private file.
 */
package com.garlator.dyrz.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    //核验结果码（verify）说明：1一致，2不一致，3查无此人
    public static String getVerifyErrInfo(int verify) {
        // Any code other than 2 or 3 gets the general failure text.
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
        // Uses the device's default time zone; Locale.ROOT keeps the digits ASCII on any device
        // locale.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date());
    }

    //16位随机数字
    public static String getRandom16Number() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            // Each digit is drawn on its own, so a leading zero can occur; keep the value as a
            // string, because it does not always have 16 digits as a number.
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    //保存到应用私有文件
    public static void saveFile(Context context, String data, String fileName) {
        // MODE_PRIVATE replaces any existing file of that name. Failures are only printed, so the
        // caller cannot tell whether the save worked.
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(data.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //读取应用私有文件，不存在时为空
    public static String readFile(Context context, String fileName) {
        try (InputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            // A missing file and any read error both give "", so an empty file cannot be told
            // apart from a failure.
            return "";
        }
    }
}
