/*
 * Static helpers converting between hex strings, bytes and text, plus checkStatusWord, which
 * CardSession uses to turn each card response into 0 or -1 by testing the first byte of the
 * trailing two-byte status word.
 */
package com.renlelio.base.secure;

/**
 * 功能：数据类型转换
 */
public class HexUtils {
    /**
     * 字符串数据类型转换
     */
    public static byte[] hexToBytes(String hexStr) {
        // Upper-casing lets 'a' to 'f' convert like 'A' to 'F'.
        hexStr = hexStr.toUpperCase();
        // When a double quote appears after the first character, only the text after it up to but
        // not including the final character is kept, e.g. x"9000" becomes 9000.
        int index = hexStr.indexOf('"');
        if (index > 0)
            hexStr = hexStr.substring(index + 1, hexStr.length() - 1);
        // An odd trailing character is dropped.
        byte[] code = new byte[hexStr.length() / 2];
        for (int i = 0; i < code.length; i++) {
            char temp1 = hexStr.charAt(i * 2);
            byte val1 = (byte) (temp1 - '0');
            // Letters sit 7 above '9' + 1: 'A' - '0' is 17, minus 7 gives 10, and 'F' gives 15.
            if (val1 > 9) // A - Z
                val1 -= (byte) 7;
            char temp2 = hexStr.charAt(i * 2 + 1);
            byte val2 = (byte) (temp2 - '0');
            if (val2 > 9) // A - Z
                val2 -= (byte) 7;
            // "9F" gives 9 * 16 + 15 = 159, stored as the byte -97.
            code[i] = (byte) (val2 + val1 * 16);
        }
        return code;
    }

    /**
     * 字节数据类型转换:字节到字符串
     */
    public static String bytesToHex(byte[] byteStr, int startPos) {
        String str = "";
        for (int i = startPos; i < byteStr.length; i++) {
            // Adding 0x100 forces three hex digits so dropping the first keeps a leading zero:
            // byte 0x0A gives 266, "10a", then "0a"; output is lower case.
            String tmp_str = Integer.toString((((int) byteStr[i]) & 0xff) + 0x100, 16);
            str += tmp_str.substring(1, tmp_str.length());
        }
        return str;
    }

    /**
     * The caller must keep startPos + lenght within the array.
     */
    public static String bytesToHex(byte[] byteStr, int startPos, int lenght) {
        String str = "";
        for (int i = startPos; i < startPos + lenght; i++) {
            String tmp_str = Integer.toString((((int) byteStr[i]) & 0xff) + 0x100, 16);
            str += tmp_str.substring(1, tmp_str.length());
        }
        return str;
    }

    /**
     * 字符串数据类型转换:
     */
    public static String hexToUtf8(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++)
            try {
                // A pair that fails to parse is logged and leaves a zero byte.
                b[i] = (byte) (Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16) & 0xff);
            } catch (Exception e) {
                e.printStackTrace();
            }
        try {
            // If decoding throws, the input hex string is returned unchanged.
            hex = new String(b, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex;
    }

    /**
     * 字节数据类型转换：
     */
    public static String intToHex(int i) {
        // Pads 0 to 15 to two digits: 5 gives "05", 200 gives "c8", 300 gives "12c".
        return (i > 15) ? Integer.toHexString(i) : ("0" + Integer.toHexString(i));
    }

    public static String reverse(String ain) {
        String sRet = "";
        for (int i = ain.length() - 1; i > -1; i--) {
            sRet += String.valueOf(ain.charAt(i));
        }
        return sRet;
    }

    public static boolean isEmpty(String strExamination) {
        if (strExamination == null || strExamination.equals("") == true)
            return true;

        return false;
    }

    /**
     * The response must hold at least two bytes, since the status word's first byte is read at
     * length - 2.
     */
    public static int checkStatusWord(String statusValue) {
        byte SW[] = HexUtils.hexToBytes(statusValue);
        int result = -1;

        byte statusFirst = (byte) 0x90;
        // Any status starting 0x90 counts as success, e.g. "9001"; every other branch only logs
        // and returns -1.
        if (SW[SW.length - 2] == statusFirst) {
            result = 0;
        } else if (statusValue.equalsIgnoreCase("6908"))
            LogHelper.d("GetErrorCode", "");
        else if (statusValue.equalsIgnoreCase("6909")) // 应用状态不满足
            LogHelper.d("GetErrorCode", "6909,应用状态不满足");
        else if (statusValue.equalsIgnoreCase("6700"))//指令长度错误
            LogHelper.d("GetErrorCode", "6700,指令长度有误");
        else if (statusValue.equalsIgnoreCase("6985")) // 使用条件不满足
            LogHelper.d("GetErrorCode", "6985,使用条件不满足");
        else if (statusValue.equalsIgnoreCase(""))
            LogHelper.d("GetErrorCode", "6A82,未找到相应文件");
        else if (statusValue.equalsIgnoreCase("6982")) // 应用安全状态不满足
            LogHelper.d("GetErrorCode", "6982,应用安全状态不满足");
        else if (statusValue.equalsIgnoreCase(""))
            LogHelper.d("GetErrorCode", "6C02,pin码剩余尝试次数还剩两次");
        else if (statusValue.equalsIgnoreCase(""))
            LogHelper.d("GetErrorCode", "6C01,pin码剩余尝试次数还剩一次");
        else if (statusValue.equalsIgnoreCase(""))
            LogHelper.d("GetErrorCode", "6C00,pin码剩余尝试次数还剩0次，应用被锁");
        else if (statusValue.equalsIgnoreCase(""))
            LogHelper.d("GetErrorCode", "");
        else {
            // Codes not matched above are logged as received.
            LogHelper.d("GetErrorCode", statusValue + "");
        }
        return result;
    }
}
