/*
 * Stand-in for org.simalliance.openmobileapi.SEService, the phone's secure-element service (Open
 * Mobile API). Plain: it binds at once to one simulated reader (SimApplet) and calls back before
 * the constructor returns.
 */
package org.simalliance.openmobileapi;

import android.content.Context;

public class SEService {

    public interface CallBack {
        void serviceConnected(SEService service);
    }

    private Reader[] readers = {new Reader("SIM1")};
    private boolean connected;

    public SEService(Context context, CallBack listener) {
        connected = true;
        if (listener != null) {
            listener.serviceConnected(this);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public Reader[] getReaders() {
        return readers;
    }

    public void shutdown() {
        connected = false;
    }
}
