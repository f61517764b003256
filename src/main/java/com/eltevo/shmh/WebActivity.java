/*
 * Declares an empty Activity subclass with no behaviour of its own.
 */
package com.eltevo.shmh;

import android.app.Activity;

public class WebActivity extends Activity {

}
