/*
 * Boots the app inside Robolectric from a name given on the command line. find turns the name into
 * a class, and launch either starts it as an activity or calls its static main. An activity gets
 * its full setup, then the main looper is pumped for about a second. print then walks the decor
 * view tree depth first and prints each visible, non-empty TextView with its simple class name.
 * Everything goes to standard out, after lines naming the application class and the activity
 * class.
 */
package com.eltevo.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Starts an activity as the phone would and prints its visible texts; or runs an example's main. */
public class AppBoot {

    public static void launch(String name) throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        System.out.println("app " + app.getClass().getName());
        // find may return a class that is not an activity; for such a class only a public static
        // main(String[]) is called, with an empty argument array, and an exception it throws comes
        // back wrapped by reflection.
        Class<?> cls = find(app, name);
        if (!Activity.class.isAssignableFrom(cls)) {
            cls.getMethod("main", String[].class).invoke(null, (Object) new String[0]);
            return;
        }
        Intent intent = new Intent(app, cls);
        // Only the default launch carries the launcher action and category, so that activity
        // receives the same intent the home screen would send.
        if (name.isEmpty()) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
        // Lets the answers to the screen's background requests (stand-in servers) reach it.
        for (int i = 0; i < 10; i++) {
            // Ten rounds of a 100 ms sleep followed by idling the main looper give worker threads
            // about one second to post their results; anything arriving later is not printed.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("activity " + cls.getName());
        print(activity.getWindow().getDecorView());
    }

    /** The launcher for "", else a declared activity by simple or full name, else a class by full name. */
    private static Class<?> find(android.content.Context app, String name) throws Exception {
        PackageManager pm = app.getPackageManager();
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = pm.queryIntentActivities(main, 0);
            // The first launcher match is taken; an app with no launcher activity makes get(0)
            // throw.
            return Class.forName(found.get(0).activityInfo.name);
        }
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        for (ActivityInfo a : info.activities) {
            // A simple name matches by its suffix after a dot, so "Main1Activity" finds the
            // declared activity ending in ".Main1Activity"; the first such activity in manifest
            // order wins.
            if (a.name.equals(name) || a.name.endsWith("." + name)) {
                return Class.forName(a.name);
            }
        }
        // A name that matches no declared activity is loaded as a full class name, which is how
        // example classes with a main are reached.
        return Class.forName(name);
    }

    private static void print(View v) {
        // An invisible or gone view hides its whole subtree, so the walk stops here.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("[" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }
}
