/*
 * Stand-in for org.simalliance.openmobileapi.Session: opens logical channels to the simulated
 * applet for any AID.
 */
package org.simalliance.openmobileapi;

public class Session {
    private boolean closed;

    public Channel openLogicalChannel(byte[] aid) {
        return new Channel(Reader.APPLET);
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
