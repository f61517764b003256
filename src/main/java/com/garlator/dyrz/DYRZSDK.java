/*
 * Configures the merchant settings once and then starts one of five verification flows.
 * getInstance lazily creates one shared object. It keeps the merchant id and key in static fields
 * and passes the build type to DYRZManager. Each auth method stores the transaction id and result
 * callback in DYRZManager, then hands a numeric auth type and its inputs to a new DYRZSDKInit.
 * DYRZSDKInit reads the id, key and build back, so configuration must happen before any auth call.
 */
package com.garlator.dyrz;

import android.app.Activity;
import android.content.Context;

import com.garlator.dyrz.model.DYRZManager;

public class DYRZSDK {

    /**
     * DYRZSDKInit compares DYRZManager's build value with BUILD_DEBUG: a match selects the test
     * certificate and server URL, and any other value selects the release ones.
     */
    public final static Integer BUILD_DEBUG = 1;    //测试编译
    public final static Integer BUILD_RELEASE = 2;  //发布编译

    private static DYRZResult mResult;
    private static String mAppID;                   //商户id
    private static String mAppKey;                  //商户秘钥
    /**
     * volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile DYRZSDK dyrzSDK = null;

    public static DYRZSDK getInstance(){
        // Passes only nulls, so it returns the shared object with whatever id, key and build were
        // set by an earlier configuring call.
        return getInstance(null, null, null);
    }

    //商户id、商户秘钥和编译类型，非空时才设置
    public static DYRZSDK getInstance(String appID, String appKey, Integer build) {
        if(dyrzSDK == null){
            synchronized (DYRZSDK.class) {
                if(dyrzSDK == null){
                    dyrzSDK = new DYRZSDK();
                }
            }
        }

        // Each setting is overwritten only when its argument is non-null, so a later call can
        // change one value and keep the others.
        if(appID != null){
            DYRZSDK.mAppID = appID;
        }
        if(appKey != null){
            DYRZSDK.mAppKey = appKey;
        }
        if(build != null){
            DYRZManager.getInstance().setBuild(build);
        }

        return dyrzSDK;
    }

    //动态认证
    public void dyrzAuth(Context context, String transactionID, DYRZResult result){
        // With a null result neither setter runs, so the transaction id and callback stored by an
        // earlier call stay in effect for this flow.
        if(result != null){
            DYRZManager.getInstance().setTransactionId(transactionID);
            DYRZManager.getInstance().setDyrzResult(result);
        }

       //初始化
        DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
        // Auth type 0 needs only the context, which DYRZSDKInit uses to start DyrzHomeActivity
        // after initialisation.
        dyrzsdkInit.dyrzSDKAppInit(null, context, 0, null, null, null, null);
    }

    //三要素
    public void mobileAuth(Context context, String name, String idNo, String mobileNo, String transactionID, DYRZResult result){
        if(result != null){
            DYRZManager.getInstance().setTransactionId(transactionID);
            DYRZManager.getInstance().setDyrzResult(result);
        }

        //初始化
        DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
        dyrzsdkInit.dyrzSDKAppInit(null, context, 1, name, idNo, mobileNo, null);
    }

    //四要素
    public void bankAuth(Context context, String name, String idNo, String mobileNo, String bankNo, String transactionID, DYRZResult result){
        if(result != null){
            DYRZManager.getInstance().setTransactionId(transactionID);
            DYRZManager.getInstance().setDyrzResult(result);
        }

        //初始化
        DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
        dyrzsdkInit.dyrzSDKAppInit(null, context, 2, name, idNo, mobileNo, bankNo);
    }

    //人脸识别
    public void faceAuth(Activity activity, String name, String idNo, String transactionID, DYRZResult result){
        if(result != null){
            DYRZManager.getInstance().setTransactionId(transactionID);
            DYRZManager.getInstance().setDyrzResult(result);
        }

        //初始化
        DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
        // Face auth passes the activity and no context; once initialisation succeeds, DYRZSDKInit
        // answers type 3 with code 2006.
        dyrzsdkInit.dyrzSDKAppInit(activity, null, 3, name, idNo, null, null);
    }

    //支付宝授权
    public void alipayAuth(Activity activity, String transactionID, DYRZResult result){
        if(result != null){
            DYRZManager.getInstance().setTransactionId(transactionID);
            DYRZManager.getInstance().setDyrzResult(result);
        }

        //初始化
        DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
        // Type 4 passes only the activity, which DYRZSDKInit forwards to AuthAlipay.
        dyrzsdkInit.dyrzSDKAppInit(activity, null, 4, null, null, null, null);
    }

    public String getAppID(){
        return mAppID;
    }

    public String getAppKey(){
        return mAppKey;
    }

}
