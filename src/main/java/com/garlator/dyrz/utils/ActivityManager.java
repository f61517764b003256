/*
 * Keeps the SDK's open activities by name in insertion order, so that closeAllActivity can finish
 * each one before a result goes back to the caller; a single process-wide instance holds the
 * shared map.
 */
package com.garlator.dyrz.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SDK窗体管理：结果回调前关闭流程中打开的全部窗体
 */
public class ActivityManager {

    private static final ActivityManager instance = new ActivityManager();

    /**
     * A second putActivity with the same name replaces the earlier entry, so each name tracks at
     * most one activity.
     */
    private final Map<String, Activity> activities = new LinkedHashMap<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    //添加窗体
    public void putActivity(String name, Activity activity) {
        activities.put(name, activity);
    }

    //移除窗体（已在关闭中）
    public void closeActivity(String name) {
        activities.remove(name);
    }

    //关闭所有窗体
    public void closeAllActivity() {
        // The loop runs over a copy of the values, so a removal from the map while an activity
        // finishes cannot disturb it.
        for (Activity activity : new ArrayList<>(activities.values())) {
            activity.finish();
        }
        activities.clear();
    }
}
