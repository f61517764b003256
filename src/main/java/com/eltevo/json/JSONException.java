package com.eltevo.json;

/**
 * Thrown when a JSON text can't be parsed or a value is missing or of another type.
 */
public class JSONException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    public JSONException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
