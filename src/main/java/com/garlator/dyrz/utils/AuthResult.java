/*
 * Parses the raw text of an Alipay authorization result into its three top-level parts, then reads
 * result_code and auth_code from the result part's key=value pairs. Any part that is missing or
 * not in the key={value} form stays null.
 */
package com.garlator.dyrz.utils;

import android.text.TextUtils;

/**
 * 支付宝授权结果：resultStatus={..};memo={..};result={..&result_code=200&auth_code=..}
 */
public class AuthResult {

    private String resultStatus;
    private String memo;
    private String result;
    private String resultCode;
    private String authCode;

    public AuthResult(String rawResult, boolean removeBrackets) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        // The resultStatus test must come before the result test, because "resultStatus" also
        // starts with "result" and would otherwise overwrite result.
        for (String item : rawResult.split(";")) {
            if (item.startsWith("resultStatus")) {
                resultStatus = getValue(item, "resultStatus");
            } else if (item.startsWith("memo")) {
                memo = getValue(item, "memo");
            } else if (item.startsWith("result")) {
                result = getValue(item, "result");
            }
        }
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            // Only the first '=' splits a pair, so a value that contains '=' is kept whole; a pair
            // with no '=' is skipped.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // When removeBrackets is set, one pair of enclosing double quotes is stripped, so
            // auth_code="abc" yields abc; a lone quote character is left as it is.
            if (removeBrackets && value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            if (key.equals("result_code")) {
                resultCode = value;
            } else if (key.equals("auth_code")) {
                authCode = value;
            }
        }
    }

    /**
     * For example, "memo={ok}" with key memo gives "ok"; "memo=ok" lacks the braces and gives
     * null.
     */
    private String getValue(String item, String key) {
        String prefix = key + "={";
        if (!item.startsWith(prefix) || !item.endsWith("}")) {
            return null;
        }
        return item.substring(prefix.length(), item.length() - 1);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
