/*
 * Stand-in for org.simalliance.openmobileapi.Session: opens logical channels to the simulated
 * applet for any AID.
 */
package org.simalliance.openmobileapi;

public class Session {
    public Channel openLogicalChannel(byte[] aid) {
        return new Channel(Reader.APPLET);
    }
}
