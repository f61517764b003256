/*
 * Stand-in for the location SDK's client (outside code): a plain client that never reports a
 * position.
 */
package com.baidu.location;

import android.content.Context;

public class LocationClient {

    public LocationClient(Context context) {
    }

    public void stop() {
    }
}
