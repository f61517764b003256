/*
 * Static, process-wide state keyed by client app code: the show/hide flag and the callback that
 * each binder stub registers, which the death handler later removes. Writers lock on the map
 * object itself.
 */
package com.eltevo.pushservice.data;

import com.eltevo.notification.aidl.INotificationServiceCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataContainer {
    public static HashMap<String, Boolean> appMap = new HashMap<String, Boolean>();
    public static HashMap<String, INotificationServiceCallBack> callbackMap = new HashMap<String, INotificationServiceCallBack>();
    public static List<String> keyList = new ArrayList<String>();
    public static final String SPNOTISPKEY  = "notification";
    public static final String SPTOKENKEY = "token";
    public static final String SPAPPCODEKEY = "appCode";

}
