package com.eltevo.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.Test;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's host: runs the app in Robolectric from its manifest (Application, then the
 * named activity, the launcher by default, or a library example's class) and prints what it shows.
 * Usage: mvn -q test-compile exec:exec@run-app [-Dapp.args=NAME]
 */
@RunWith(RobolectricTestRunner.class)
public class AppMain {
    @Test
    public void run() throws Exception {
        AppBoot.launch(System.getProperty("app.args", ""));
    }

    public static void main(String[] args) {
        Result r = new JUnitCore().run(AppMain.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
