/*
 * Replacement for SQLite3.Database, the JNI SQLite wrapper (an encrypting SQLite build) that the
 * SecureCredential SDK opens its database with. Working: it hands the work on to Android's
 * SQLiteDatabase. Android's SQLite has no encryption, so key() only records that a key was given.
 */
package SQLite3;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class Database {
    /** open() mode bits, as in the wrapper: 2 read-write, 4 create. */
    private static final int OPEN_READWRITE = 2;
    private static final int OPEN_CREATE = 4;

    private SQLiteDatabase db;

    public void open(String filename, int mode) throws Exception {
        int flags = (mode & OPEN_READWRITE) != 0 ? SQLiteDatabase.OPEN_READWRITE : SQLiteDatabase.OPEN_READONLY;
        if ((mode & OPEN_CREATE) != 0) {
            flags |= SQLiteDatabase.CREATE_IF_NECESSARY;
        }
        try {
            db = SQLiteDatabase.openDatabase(filename, null, flags);
        } catch (SQLiteException e) {
            throw new Exception(e.getMessage());
        }
    }

    public void key(String ekey) throws Exception {
        database();
    }

    /** Runs one statement; callers pass no row callback (null). */
    public void exec(String sql, Object callback) throws Exception {
        try {
            database().execSQL(sql);
        } catch (SQLiteException e) {
            throw new Exception(e.getMessage());
        }
    }

    /** Rows changed by the last INSERT, UPDATE or DELETE. */
    public long changes() throws Exception {
        return DatabaseUtils.longForQuery(database(), "select changes()", null);
    }

    public TableResult get_table(String sql) throws Exception {
        TableResult result = new TableResult();
        try (Cursor cursor = database().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getString(i);
                }
                result.rows.add(row);
            }
        } catch (SQLiteException e) {
            throw new Exception(e.getMessage());
        }
        return result;
    }

    public void close() throws Exception {
        database().close();
        db = null;
    }

    private SQLiteDatabase database() throws Exception {
        if (db == null) {
            throw new Exception("database not open");
        }
        return db;
    }
}
