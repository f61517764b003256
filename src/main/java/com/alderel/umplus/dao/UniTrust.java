/*
 * Turns a query-style parameter string into a request for MainActivity and blocks until that
 * activity's JSON reply is available. Each public method parses the string with
 * WebUtil.getURLRequest and answers a missing or empty required value with a returnCode 10001 JSON
 * string before launching anything. Otherwise it packs the accepted values, an OperateState code
 * and the NeedTip flag into Intent extras, starts MainActivity and waits on the static sLock.
 * After another thread notifies sLock, it returns Result.getPayResult(). sLock is shared by every
 * instance, and four methods also write the decoded appID into CommonConst.JSHECACCISTD_SM2_APPID,
 * so calls must run on a thread that may block.
 */
package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.alderel.umplus.util.CommonConst;
import com.alderel.umplus.util.WebUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * uniTrust提供给第三方调用的方法类
 *
 * 每个方法启动 MainActivity 后在 sLock 上等待，唤醒后通过 Result.getPayResult() 取得结果
 */
public class UniTrust {
    private static final String APP_PACK_NAME = "com.alderel.umandroid";
    /**
     * Activity supplied by the caller. It is the source of every Intent, the object that starts
     * MainActivity, and the source of the PackageManager in isAppInstalled. With a null activity,
     * each public method hits an exception inside its try and reports it as 10001.
     */
    private Activity mContext = null;
    /**
     * Last result returned by this instance. Every call woken from the wait overwrites it; 10001
     * replies leave it unchanged.
     */
    private String mStrResValue = "";
    /**
     * Sent unchanged as the boolean extra NeedTip with every request from this instance. Only the
     * two-argument constructor can set it to false.
     */
    private boolean mBNeedTip = true; //默认提示
    /**
     * Monitor that every public method waits on after starting MainActivity. It is static and
     * public, so one notify from outside this class may wake a call made through any UniTrust
     * instance, and a notifyAll wakes every waiting call, each of which then reads
     * Result.getPayResult().
     */
    public static final Object sLock = new Object();

    /**
     * Leaves mBNeedTip at its default of true, so requests from this instance carry NeedTip=true.
     */
    public UniTrust(Activity activity) {
        mContext = activity;
    }

    /**
     * bNeedTip is stored once and sent as NeedTip with every later request from this instance. It
     * cannot be changed afterwards.
     */
    public UniTrust(Activity activity, boolean bNeedTip) {
        mContext = activity;
        mBNeedTip = bNeedTip;
    }

    //自拍照片（人脸认证）；本 SDK 的人脸流程自己拍照，不读它
    public void setStrSelfPhoto(String strSelfPhoto) {
    }

    /**
     * 加载授权
     *
     * @param strParams OperateState=20&appID=...&authKeyID=...&appPackageName=...&sigAlg=...&signature=...
     * @return 结果 JSON 字符串
     */
    public String loadLicense(String strParams) {
        try {
            // Input has the form name=value joined by &, as in
            // appID=A1&authKeyID=K1&appPackageName=P&sigAlg=S&signature=G. The returned map is
            // read once per lookup and never modified here.
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            // Built before validation but used only after every check passes. A rejected call
            // drops it without starting anything.
            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            // Keys are looked up as URLEncoder.encode(name). ASCII letters pass through that
            // encoding unchanged, so the key looked up is the bare name, e.g. appID. A value
            // counts as missing when the key is absent or its value equals "".
            if (map.get(URLEncoder.encode("appID")) == null || "".equals(map.get(URLEncoder.encode("appID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                // The reply is built and returned here, so OperateState and NeedTip are never
                // added and MainActivity is not started.
                return jo.toString();
            } else
                bundle.putString("appID", map.get(URLEncoder.encode("appID")));

            // The bundle receives the value exactly as the map holds it, while the global receives
            // its URLDecoder.decode form. If the map holds a%2Bb, the bundle carries a%2Bb and the
            // global a+b. The null branch is never taken, because a null appID has already
            // returned above.
            CommonConst.JSHECACCISTD_SM2_APPID = map.get(URLEncoder.encode("appID")) == null ? "" : URLDecoder.decode(map.get(URLEncoder.encode("appID")));

            if (map.get(URLEncoder.encode("authKeyID")) == null || "".equals(map.get(URLEncoder.encode("authKeyID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("authKeyID", map.get(URLEncoder.encode("authKeyID")));

            if (map.get(URLEncoder.encode("appPackageName")) == null || "".equals(map.get(URLEncoder.encode("appPackageName")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("appPackageName", map.get(URLEncoder.encode("appPackageName")));

            if (map.get(URLEncoder.encode("sigAlg")) == null || "".equals(map.get(URLEncoder.encode("sigAlg")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("sigAlg", map.get(URLEncoder.encode("sigAlg")));
            if (map.get(URLEncoder.encode("signature")) == null || "".equals(map.get(URLEncoder.encode("signature")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("signature", map.get(URLEncoder.encode("signature")));

            // MainActivity receives no method name, only this OperateState code and the extras.
            // Each public method sends its own code, and this one sends "20".
            bundle.putString("OperateState", "20");
            bundle.putBoolean("NeedTip", mBNeedTip);
            // Extras are attached only after every required value has passed, so an Intent never
            // reaches startActivity with a missing required key.
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            // startActivity returns without waiting for the activity, so this wait is what makes
            // the method synchronous. It has no timeout, so the call stays blocked until some
            // thread notifies sLock.
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    // The interrupt is printed, the thread's interrupt flag is set again so the
                    // caller can still see it, and the exception is rethrown. The outer catch then
                    // turns it into a 10001 reply, and no result is read.
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            // Any exception from parsing, bundling, launching or an interrupted wait lands here with
            // code 10001. Only this method appends the exception message to returnMsg; the other
            // methods send the bare text.
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误," + e.getMessage());
            return jo.toString();
        }
        // Runs only after a normal wake from the wait. The reply is whatever Result.getPayResult()
        // holds at that moment, returned unparsed and also kept in mStrResValue.
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs only accountUID and sends OperateState "1". Any exception here, including an
     * interrupted wait, gives the bare 10001 message without the exception text.
     */
    public String getLoginRequest(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("accountUID")) == null || "".equals(map.get(URLEncoder.encode("accountUID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("accountUID", map.get(URLEncoder.encode("accountUID")));

            bundle.putString("OperateState", "1");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires accountUID, loginRequest, authKeyID, sigAlg and signature in that order, and sends
     * OperateState "2". For example, with loginRequest absent the call returns 10001 even if the
     * signature values are present.
     */
    public String userLogin(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            // The null test looks the key up under its encoded name and the emptiness test under
            // the bare name. Both reach the same entry because accountUID is plain letters. The
            // value is URL-encoded before being compared with "".
            if (map.get(URLEncoder.encode("accountUID")) == null || "".equals(URLEncoder.encode(map.get("accountUID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("accountUID", map.get(URLEncoder.encode("accountUID")));

            // loginRequest follows the same two-lookup pattern as accountUID, and the bundle
            // receives the raw, unencoded map value.
            if (map.get(URLEncoder.encode("loginRequest")) == null || "".equals(URLEncoder.encode(map.get("loginRequest")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("loginRequest", map.get(URLEncoder.encode("loginRequest")));

            if (map.get(URLEncoder.encode("authKeyID")) == null || "".equals(map.get(URLEncoder.encode("authKeyID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("authKeyID", map.get(URLEncoder.encode("authKeyID")));

            if (map.get(URLEncoder.encode("sigAlg")) == null || "".equals(map.get(URLEncoder.encode("sigAlg")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("sigAlg", map.get(URLEncoder.encode("sigAlg")));

            if (map.get(URLEncoder.encode("signature")) == null || "".equals(map.get(URLEncoder.encode("signature")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("signature", map.get(URLEncoder.encode("signature")));

            bundle.putString("OperateState", "2");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID only and sends OperateState "3". No global state is written, so a rejected
     * call changes nothing outside its own reply.
     */
    public String userLogout(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("tokenID")) == null || "".equals(map.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));

            bundle.putString("OperateState", "3");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Eight values are required in this order: tokenID, commonName, authKeyID, paperType, paperNo,
     * certType, sigAlg and signature. validity, certPwd and devType are optional. The request is
     * sent as OperateState "4".
     */
    public String applyCert(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            // As in userLogin, the value is URL-encoded before the empty comparison, and the
            // bundle gets the unencoded map value.
            if (map.get(URLEncoder.encode("tokenID")) == null || "".equals(URLEncoder.encode(map.get("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));

            if (map.get(URLEncoder.encode("commonName")) == null || "".equals(URLEncoder.encode(map.get("commonName")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("commonName", map.get(URLEncoder.encode("commonName")));

            if (map.get(URLEncoder.encode("authKeyID")) == null || "".equals(map.get(URLEncoder.encode("authKeyID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("authKeyID", map.get(URLEncoder.encode("authKeyID")));

            if (map.get(URLEncoder.encode("paperType")) == null || "".equals(map.get(URLEncoder.encode("paperType")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("paperType", map.get(URLEncoder.encode("paperType")));

            if (map.get(URLEncoder.encode("paperNo")) == null || "".equals(map.get(URLEncoder.encode("paperNo")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("paperNo", map.get(URLEncoder.encode("paperNo")));

            if (map.get(URLEncoder.encode("certType")) == null || "".equals(map.get(URLEncoder.encode("certType")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("certType", map.get(URLEncoder.encode("certType")));

            if (map.get(URLEncoder.encode("sigAlg")) == null || "".equals(map.get(URLEncoder.encode("sigAlg")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("sigAlg", map.get(URLEncoder.encode("sigAlg")));

            if (map.get(URLEncoder.encode("signature")) == null || "".equals(map.get(URLEncoder.encode("signature")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("signature", map.get(URLEncoder.encode("signature")));

            // Optional values are copied only when present and non-empty. A string ending in
            // validity= therefore sends no validity key at all rather than an empty one.
            if (map.get(URLEncoder.encode("validity")) != null && !"".equals(map.get(URLEncoder.encode("validity"))))
                bundle.putString("validity", map.get(URLEncoder.encode("validity")));

            // Same rule as validity. With certPwd absent or empty, MainActivity receives no
            // certPwd extra.
            if (map.get(URLEncoder.encode("certPwd")) != null && !"".equals(map.get(URLEncoder.encode("certPwd"))))
                bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));

            //第三方传递的deviceType
            if (map.get(URLEncoder.encode("devType")) != null && !"".equals(map.get(URLEncoder.encode("devType"))))
                bundle.putString("devType", map.get(URLEncoder.encode("devType")));

            // By this point every one of the eight required keys is in the bundle, with zero to
            // three optional ones added after them.
            bundle.putString("OperateState", "4");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }


    /**
     * 人脸认证申请证书
     *
     * @param strParams
     * @return
     */
    public String applyCertByFace(String strParams) {
        // Compared with applyCert, authKeyID becomes optional and OCRFlag becomes required, while
        // paperType, paperNo, sigAlg, signature and commonName are not read. Required values are
        // tokenID, certType and OCRFlag, sent with OperateState "5".
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("tokenID")) == null || "".equals(URLEncoder.encode(map.get("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));

            // authKeyID is forwarded only when present and non-empty. Omitting it does not reject
            // the call.
            if (map.get(URLEncoder.encode("authKeyID")) != null && !"".equals(map.get(URLEncoder.encode("authKeyID"))))
                bundle.putString("authKeyID", map.get(URLEncoder.encode("authKeyID")));

            if (map.get(URLEncoder.encode("certType")) == null || "".equals(map.get(URLEncoder.encode("certType")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("certType", map.get(URLEncoder.encode("certType")));

            // OCRFlag is checked after certType, so a string missing both fails on certType first.
            // Both failures give the same 10001 reply.
            if (map.get(URLEncoder.encode("OCRFlag")) == null || "".equals(map.get(URLEncoder.encode("OCRFlag")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("OCRFlag", map.get(URLEncoder.encode("OCRFlag")));

            if (map.get(URLEncoder.encode("validity")) != null && !"".equals(map.get(URLEncoder.encode("validity"))))
                bundle.putString("validity", map.get(URLEncoder.encode("validity")));

            if (map.get(URLEncoder.encode("certPwd")) != null && !"".equals(map.get(URLEncoder.encode("certPwd"))))
                bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));

            //第三方传递的deviceType
            if (map.get(URLEncoder.encode("devType")) != null && !"".equals(map.get(URLEncoder.encode("devType"))))
                bundle.putString("devType", map.get(URLEncoder.encode("devType")));

            // OCRKey follows the optional rule: present and non-empty, or left out of the extras.
            if (map.get(URLEncoder.encode("OCRKey")) != null && !"".equals(map.get(URLEncoder.encode("OCRKey"))))
                bundle.putString("OCRKey", map.get(URLEncoder.encode("OCRKey")));

            // The bundle holds tokenID, certType and OCRFlag, plus whichever of authKeyID,
            // validity, certPwd, devType and OCRKey passed their checks.
            bundle.putString("OperateState", "5");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID, certID, oldCertPwd and newCertPwd and sends OperateState "6". Nothing here
     * compares the old and new passwords, so equal values are forwarded as given.
     */
    public String changeCertPwd(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("tokenID")) == null || "".equals(map.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
            if (map.get(URLEncoder.encode("certID")) == null || "".equals(map.get(URLEncoder.encode("certID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("certID", map.get(URLEncoder.encode("certID")));
            if (map.get(URLEncoder.encode("oldCertPwd")) == null || "".equals(map.get(URLEncoder.encode("oldCertPwd")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("oldCertPwd", map.get(URLEncoder.encode("oldCertPwd")));
            if (map.get(URLEncoder.encode("newCertPwd")) == null || "".equals(map.get(URLEncoder.encode("newCertPwd")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("newCertPwd", map.get(URLEncoder.encode("newCertPwd")));

            // All four values reach MainActivity under the same names they had in the parameter
            // string.
            bundle.putString("OperateState", "6");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID, certID and certPwd, all non-empty, and sends OperateState "7". Here
     * certPwd is required, unlike in applyCert where it is optional.
     */
    public String deleteCert(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("tokenID")) == null || "".equals(map.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
            if (map.get(URLEncoder.encode("certID")) == null || "".equals(map.get(URLEncoder.encode("certID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("certID", map.get(URLEncoder.encode("certID")));
            if (map.get(URLEncoder.encode("certPwd")) == null || "".equals(map.get(URLEncoder.encode("certPwd")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));

            // The bundle holds exactly tokenID, certID, certPwd, OperateState and NeedTip.
            bundle.putString("OperateState", "7");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID, appID, bizSN and randomNumber. certID and certPwd are optional, and the
     * request is sent as OperateState "8".
     */
    public String certLogin(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("tokenID")) == null || "".equals(map.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));

            if (map.get(URLEncoder.encode("appID")) == null || "".equals(map.get(URLEncoder.encode("appID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("appID", map.get(URLEncoder.encode("appID")));

            // As in loadLicense, the global app ID is written before bizSN and randomNumber are
            // checked, so a call rejected for a missing randomNumber has still replaced it.
            CommonConst.JSHECACCISTD_SM2_APPID = map.get(URLEncoder.encode("appID")) == null ? "" : URLDecoder.decode(map.get(URLEncoder.encode("appID")));


            if (map.get(URLEncoder.encode("bizSN")) == null || "".equals(map.get(URLEncoder.encode("bizSN")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("bizSN", map.get(URLEncoder.encode("bizSN")));
            if (map.get(URLEncoder.encode("randomNumber")) == null || "".equals(map.get(URLEncoder.encode("randomNumber")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("randomNumber", map.get(URLEncoder.encode("randomNumber")));

            // certID and certPwd are copied whenever the key exists, with no emptiness test. A
            // string containing certPwd= therefore sends certPwd as an empty string, whereas
            // applyCert would leave it out.
            if (map.get(URLEncoder.encode("certID")) != null)
                bundle.putString("certID", map.get(URLEncoder.encode("certID")));
            if (map.get(URLEncoder.encode("certPwd")) != null)
                bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));

            // The bundle holds four required values, up to two optional ones, OperateState and
            // NeedTip.
            bundle.putString("OperateState", "8");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }


    /**
     * 签名
     *
     * @param strParams OperateState=9&tokenID=...&appID=...&bizSN=...&message=...&msgWrapper=...&certID=...&certPwd=...
     * @return 结果 JSON 字符串
     */
    public String sign(String strParams) {
        // Requires tokenID, appID, bizSN and message, checked in that order. msgWrapper, certID
        // and certPwd are optional, and the request is sent as OperateState "9".
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("tokenID")) == null || "".equals(map.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));

            if (map.get(URLEncoder.encode("appID")) == null || "".equals(map.get(URLEncoder.encode("appID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("appID", map.get(URLEncoder.encode("appID")));

            // The global app ID is written after appID passes but before bizSN and message are
            // checked.
            CommonConst.JSHECACCISTD_SM2_APPID = map.get(URLEncoder.encode("appID")) == null ? "" : URLDecoder.decode(map.get(URLEncoder.encode("appID")));


            if (map.get(URLEncoder.encode("bizSN")) == null || "".equals(map.get(URLEncoder.encode("bizSN")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("bizSN", map.get(URLEncoder.encode("bizSN")));
            if (map.get(URLEncoder.encode("message")) == null || "".equals(map.get(URLEncoder.encode("message")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("message", map.get(URLEncoder.encode("message")));


            // msgWrapper falls back to "0" only when the key is absent. msgWrapper= is forwarded
            // as an empty string, and any other value, such as 1, is forwarded as given without
            // range checks.
            if (map.get(URLEncoder.encode("msgWrapper")) != null)
                bundle.putString("msgWrapper", map.get(URLEncoder.encode("msgWrapper")));
            else
                bundle.putString("msgWrapper", "0");

            // certID and certPwd follow the presence-only rule used in certLogin, so empty values
            // pass through.
            if (map.get(URLEncoder.encode("certID")) != null)
                bundle.putString("certID", map.get(URLEncoder.encode("certID")));
            if (map.get(URLEncoder.encode("certPwd")) != null)
                bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));

            bundle.putString("OperateState", "9");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID, appID and scanMode. QRContent, certID and certPwd are optional, and the
     * request is sent as OperateState "10".
     */
    public String scan(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("tokenID")) == null || "".equals(map.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));
            if (map.get(URLEncoder.encode("appID")) == null || "".equals(map.get(URLEncoder.encode("appID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("appID", map.get(URLEncoder.encode("appID")));

            // Written before scanMode is checked, so a bad scanMode such as scanMode=auto is
            // rejected after the global app ID has already changed.
            CommonConst.JSHECACCISTD_SM2_APPID = map.get(URLEncoder.encode("appID")) == null ? "" : URLDecoder.decode(map.get(URLEncoder.encode("appID")));


            // QRContent is forwarded whenever the key exists, including as an empty string. Its
            // absence does not reject the call.
            if (map.get(URLEncoder.encode("QRContent")) != null)
                bundle.putString("QRContent", map.get(URLEncoder.encode("QRContent")));
            // The thrown Exception carries only the text scanMode, and the outer catch discards
            // that text, so the caller sees the same bare 10001 reply as for a missing scanMode.
            if (map.get(URLEncoder.encode("scanMode")) == null || "".equals(map.get(URLEncoder.encode("scanMode")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else {
                // Compared case-insensitively, so Explicit or EXPLICIT become "1" and implicit
                // becomes "0". Any other value is a format error, as a missing one is.
                if ("explicit".equals(map.get(URLEncoder.encode("scanMode")).toLowerCase()))
                    bundle.putString("scanMode", "1");
                else if ("implicit".equals(map.get(URLEncoder.encode("scanMode")).toLowerCase()))
                    bundle.putString("scanMode", "0");
                else
                    throw new Exception("scanMode");
            }
            // certID and certPwd are added after the scanMode mapping, under the presence-only
            // rule.
            if (map.get(URLEncoder.encode("certID")) != null)
                bundle.putString("certID", map.get(URLEncoder.encode("certID")));
            if (map.get(URLEncoder.encode("certPwd")) != null)
                bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));

            bundle.putString("OperateState", "10");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID only and sends OperateState "14". The extras layout matches userLogout and
     * getCertInfoList; only the code differs.
     */
    public String enumCertIDs(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("tokenID")) == null || "".equals(map.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));

            bundle.putString("OperateState", "14");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires certID only and sends OperateState "15". No tokenID is read, unlike most
     * certificate methods here.
     */
    public String getCertByID(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("certID")) == null || "".equals(map.get(URLEncoder.encode("certID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("certID", map.get(URLEncoder.encode("certID")));

            bundle.putString("OperateState", "15");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires cert and itemNo, both forwarded unchanged, and sends OperateState "16". Nothing
     * here checks that itemNo is numeric.
     */
    public String getCertItem(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("cert")) == null || "".equals(map.get(URLEncoder.encode("cert")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("cert", map.get(URLEncoder.encode("cert")));
            if (map.get(URLEncoder.encode("itemNo")) == null || "".equals(map.get(URLEncoder.encode("itemNo")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("itemNo", map.get(URLEncoder.encode("itemNo")));

            bundle.putString("OperateState", "16");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires cert and oid and sends OperateState "17". The oid text is passed on without any
     * format check.
     */
    public String getCertExt(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("cert")) == null || "".equals(map.get(URLEncoder.encode("cert")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("cert", map.get(URLEncoder.encode("cert")));
            if (map.get(URLEncoder.encode("oid")) == null || "".equals(map.get(URLEncoder.encode("oid")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("oid", map.get(URLEncoder.encode("oid")));

            bundle.putString("OperateState", "17");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires certID only and sends OperateState "18", with the same extras layout as
     * getCertByID.
     */
    public String verifyCert(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("certID")) == null || "".equals(map.get(URLEncoder.encode("certID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("certID", map.get(URLEncoder.encode("certID")));

            bundle.putString("OperateState", "18");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires message, sigAlg, signature and certID in that order and sends OperateState "19".
     * msgWrapper follows the same default-to-"0" rule as in sign.
     */
    public String verifySign(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("message")) == null || "".equals(map.get(URLEncoder.encode("message")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("message", map.get(URLEncoder.encode("message")));

            if (map.get(URLEncoder.encode("sigAlg")) == null || "".equals(map.get(URLEncoder.encode("sigAlg")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("sigAlg", map.get(URLEncoder.encode("sigAlg")));
            if (map.get(URLEncoder.encode("signature")) == null || "".equals(map.get(URLEncoder.encode("signature")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("signature", map.get(URLEncoder.encode("signature")));
            if (map.get(URLEncoder.encode("certID")) == null || "".equals(map.get(URLEncoder.encode("certID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("certID", map.get(URLEncoder.encode("certID")));
            // With msgWrapper absent, "0" is sent. For example,
            // message=M&sigAlg=A&signature=S&certID=C yields msgWrapper "0" in the extras.
            if (map.get(URLEncoder.encode("msgWrapper")) != null)
                bundle.putString("msgWrapper", map.get(URLEncoder.encode("msgWrapper")));
            else
                bundle.putString("msgWrapper", "0");

            bundle.putString("OperateState", "19");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires message and certID and sends OperateState "21". No password is read, unlike
     * decrypt.
     */
    public String encrypt(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("message")) == null || "".equals(map.get(URLEncoder.encode("message")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("message", map.get(URLEncoder.encode("message")));
            if (map.get(URLEncoder.encode("certID")) == null || "".equals(map.get(URLEncoder.encode("certID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("certID", map.get(URLEncoder.encode("certID")));

            bundle.putString("OperateState", "21");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires encryptData, certID and certPwd, all non-empty, and sends OperateState "22".
     */
    public String decrypt(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("encryptData")) == null || "".equals(map.get(URLEncoder.encode("encryptData")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("encryptData", map.get(URLEncoder.encode("encryptData")));
            if (map.get(URLEncoder.encode("certID")) == null || "".equals(map.get(URLEncoder.encode("certID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("certID", map.get(URLEncoder.encode("certID")));

            if (map.get(URLEncoder.encode("certPwd")) == null || "".equals(map.get(URLEncoder.encode("certPwd")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));

            bundle.putString("OperateState", "22");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 提交人脸识别
     *
     * @param strParams
     * @return
     */
    public String faceAuth(String strParams) {
        // Only OCRFlag is required. OCRKey, copyIDPhoto, personName, personID and authFlag are
        // each forwarded only when present and non-empty, and the request is sent as OperateState
        // "23".
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("OCRFlag")) == null || "".equals(map.get(URLEncoder.encode("OCRFlag")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("OCRFlag", map.get(URLEncoder.encode("OCRFlag")));

            if (map.get(URLEncoder.encode("OCRKey")) != null && !"".equals(map.get(URLEncoder.encode("OCRKey"))))
                bundle.putString("OCRKey", map.get(URLEncoder.encode("OCRKey")));

            // copyIDPhoto, personName and personID are independent: any subset may be sent, and
            // none is checked against another.
            if (map.get(URLEncoder.encode("copyIDPhoto")) != null && !"".equals(map.get(URLEncoder.encode("copyIDPhoto"))))
                bundle.putString("copyIDPhoto", map.get(URLEncoder.encode("copyIDPhoto")));


            if (map.get(URLEncoder.encode("personName")) != null && !"".equals(map.get(URLEncoder.encode("personName"))))
                bundle.putString("personName", map.get(URLEncoder.encode("personName")));

            if (map.get(URLEncoder.encode("personID")) != null && !"".equals(map.get(URLEncoder.encode("personID"))))
                bundle.putString("personID", map.get(URLEncoder.encode("personID")));


            //传递authFlag
            if (map.get(URLEncoder.encode("authFlag")) != null && !"".equals(map.get(URLEncoder.encode("authFlag"))))
                bundle.putString("authFlag", map.get(URLEncoder.encode("authFlag")));

            // With only OCRFlag=1 supplied, the extras hold OCRFlag, OperateState and NeedTip and
            // nothing else.
            bundle.putString("OperateState", "23");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID only and sends OperateState "24".
     */
    public String getCertInfoList(String strParams) {
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("tokenID")) == null || "".equals(map.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));

            bundle.putString("OperateState", "24");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 下载证书
     *
     * @param strParams
     * @return
     */
    public String downloadCert(String strParams) {
        // Requires tokenID, requestNumber, commonName and certType. certPwd and devType are
        // optional under the present-and-non-empty rule, and the request is sent as OperateState
        // "25".
        try {
            Map<String, String> map = WebUtil.getURLRequest(strParams);

            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();

            // The value is URL-encoded before the empty comparison, as in applyCert, and the
            // bundle gets the raw map value.
            if (map.get(URLEncoder.encode("tokenID")) == null || "".equals(URLEncoder.encode(map.get("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));

            if (map.get(URLEncoder.encode("requestNumber")) == null || "".equals(URLEncoder.encode(map.get("requestNumber")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("requestNumber", map.get(URLEncoder.encode("requestNumber")));

            if (map.get(URLEncoder.encode("commonName")) == null || "".equals(URLEncoder.encode(map.get("commonName")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("commonName", map.get(URLEncoder.encode("commonName")));

            if (map.get(URLEncoder.encode("certType")) == null || "".equals(map.get(URLEncoder.encode("certType")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);//请求参数格式错误
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            } else
                bundle.putString("certType", map.get(URLEncoder.encode("certType")));


            if (map.get(URLEncoder.encode("certPwd")) != null && !"".equals(map.get(URLEncoder.encode("certPwd"))))
                bundle.putString("certPwd", map.get(URLEncoder.encode("certPwd")));

            //第三方传递的deviceType
            if (map.get(URLEncoder.encode("devType")) != null && !"".equals(map.get(URLEncoder.encode("devType"))))
                bundle.putString("devType", map.get(URLEncoder.encode("devType")));


            bundle.putString("OperateState", "25");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);//请求参数格式错误
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 判断app是否安装
     *
     * @param uri 包名
     * @return 已安装返回 true
     */
    private boolean isAppInstalled(String uri) {
        // The package counts as installed when getPackageInfo returns. Only NameNotFoundException
        // maps to false, so any other exception propagates to the caller. GET_ACTIVITIES asks for
        // activity details, but the returned info is never read.
        PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /*判断网络是否正常*/
    private boolean isNetworkAvailable(Context context) {
        // Gives true only when an active network exists and reports isAvailable(). No active
        // network, a null service or any exception during the lookup all give false, and the
        // exception is printed rather than rethrown.
        boolean bAvailable = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            if (netWorkInfo != null && netWorkInfo.isAvailable())
                bAvailable = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bAvailable;
    }

}
