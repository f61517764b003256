/*
 * Replacement for SQLite3.Exception of the JNI SQLite wrapper (see Database).
 */
package SQLite3;

public class Exception extends java.lang.Exception {
    public Exception(String message) {
        super(message);
    }
}
