/*
 * Stand-in for org.simalliance.openmobileapi.Channel: a logical channel to the simulated applet.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Channel {
    private final SimApplet applet;
    private boolean closed;

    Channel(SimApplet applet) {
        this.applet = applet;
    }

    public byte[] transmit(byte[] command) throws IOException {
        if (closed) {
            throw new IOException("channel is closed");
        }
        return applet.process(command);
    }

    /** Null: the select gave no data, only 9000. */
    public byte[] getSelectResponse() {
        return null;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
