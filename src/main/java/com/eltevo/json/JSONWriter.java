package com.eltevo.json;

import java.io.Writer;

/**
 * Base of JSONStringer: the text goes to writer; mode is 'd' once the text is done.
 */
public class JSONWriter {

    protected char mode;

    protected Writer writer;

    public JSONWriter(Writer writer) {
        this.mode = 'i';
        this.writer = writer;
    }
}
