/*
 * A JSONWriter backed by an in-memory StringWriter. toString returns the text only when mode is
 * 'd' and returns null otherwise.
 */
package com.eltevo.json;

import java.io.StringWriter;

public class JSONStringer extends JSONWriter {

    public JSONStringer() {
        super(new StringWriter());
    }

    @Override
    public String toString() {
        return mode == 'd' ? writer.toString() : null;
    }
}
