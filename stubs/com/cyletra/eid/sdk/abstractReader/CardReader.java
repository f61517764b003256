// Stand-in for the cyletra eID reader SDK (a device SDK that can't be had), backed by SimulatedCard.
package com.cyletra.eid.sdk.abstractReader;

/** The reader a card is reached through. */
public abstract class CardReader {

    /** Connects to the card in the field; false when there is none. */
    public abstract boolean connect();

    public abstract void disconnect();
}
