/*
 * Stand-in for org.simalliance.openmobileapi.Reader: the one simulated SIM slot, holding the
 * simulated applet (SimApplet) for the whole process.
 */
package org.simalliance.openmobileapi;

public class Reader {
    static final SimApplet APPLET = new SimApplet();

    private final String name;

    Reader(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Session openSession() {
        return new Session();
    }
}
