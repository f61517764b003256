/*
 * Replacement for SQLite3.TableResult of the JNI SQLite wrapper (see Database): the rows of a
 * query, each a String[] of its columns.
 */
package SQLite3;

import java.util.Vector;

public class TableResult {
    public Vector<String[]> rows = new Vector<>();
}
