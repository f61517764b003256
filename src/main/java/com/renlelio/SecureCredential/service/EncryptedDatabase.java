/*
 * Opens an encrypted SQLite database for one user certificate and runs SQL on it. The constructor
 * first initialises the shared core component with the app's files directory, a device identifier
 * and the APK path. openDatabase then derives the database key, and executeUpdate and query work
 * only after that has succeeded. The key is a random 32-character string kept per database path in
 * CertStore and encrypted with the user's certificate. It is created on the first open and
 * decrypted with the hashed password on later ones, and failures leave a code that getErrorCode
 * returns.
 */
package com.renlelio.SecureCredential.service;

import SQLite3.Database;

import android.content.Context;
import android.content.pm.PackageManager;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.Component;
import com.renlelio.SecureCredential.CoreComponent.CoreComponentFactory;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.ResultUtil;
import com.renlelio.SecureCredential.util.SystemInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EncryptedDatabase {
    private Context context;

    private Database database;
    private String logTag = "SqliteService";
    private String fileTag = "Base_OAOperate.java";
    private SystemInfoUtil systemInfo;
    private Component coreComponent;
    private BaseService deviceInfo;
    private int errorCode;
    private File dbFile;
    private String defaultKey = "1111";
    static CertStore sharedHelper;

    /**
     * When defaultFlag is true the built-in key is kept and the defaultKey argument is ignored;
     * the status returned by initCoreComponent is not kept.
     */
    public EncryptedDatabase(Context context, boolean defaultFlag, String defaultKey) {
        this.context = context;
        this.systemInfo = new SystemInfoUtil(this.context);
        this.deviceInfo = new BaseService(this.context);
        this.coreComponent = CoreComponentFactory.getInstance();
        if (!defaultFlag) {
            this.defaultKey = defaultKey;
        }
        initCoreComponent(this.defaultKey);
    }

    public static void init() {
    }

    /**
     * Returns -1 when the package lookup fails, -22 when the APK path is null or empty, and
     * otherwise the checked result of InitSoComponent.
     */
    public int initCoreComponent(String initKey) {
        String filePath = this.context.getFilesDir().getPath();
        String apk_path = null;
        try {
            apk_path = this.context.getPackageManager().getApplicationInfo(this.context.getPackageName(), 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            GetLog.ShowLog(this.logTag, "get apk path error:" + e.getMessage(), "E");
            return -1;
        }
        if (apk_path == null || apk_path.equals("")) {
            GetLog.ShowLog(this.logTag, "the apk_path is null", "E");
            return -22;
        }
        // The device identifier is the IMEI with the IMSI appended when one is available.
        String imei = this.systemInfo.getIMEI();
        String iMSI = this.systemInfo.getIMSI();
        if (iMSI != null) {
            imei = imei + iMSI;
        }
        return ResultUtil.CoreComponentResultCheck(this.coreComponent.InitSoComponent(initKey, filePath, imei, apk_path));
    }

    /**
     * Only the first call that succeeds opens the database; later calls return 0 whatever path or
     * password is given. Other returns are -38 for a null device id, -10 with no certificate, and
     * -14 on decrypt or SQLite failure.
     */
    public int openDatabase(String path, String password, String userId, String caPrivate) {
        // The path is resolved and its parent directories are created on every call, even when the
        // database is already open and nothing else happens.
        this.dbFile = this.context.getDatabasePath(path);
        if (!this.dbFile.getParentFile().exists()) {
            this.dbFile.getParentFile().mkdirs();
        }
        if (this.database == null) {
            try {
                this.database = new Database();
                // The file is opened before the key is known, and every failure below calls
                // closeDatabase, which clears the field so that a later call starts over.
                this.database.open(this.dbFile.getPath(), 6);
                String base64DbKey = CertStore.getDatabaseKey(this.context, path);
                String ciperDeviceIdStr = CertStore.getCipherDeviceId(this.context);
                if (ciperDeviceIdStr == null) {
                    closeDatabase();
                    return -38;
                }
                // The certificate is looked up by a key built from the user id, the encrypted
                // device id and caPrivate; an empty result means none is stored.
                String base64MainCertStr = CertStore.getCert(this.context, BaseService.buildCertKey(userId, ciperDeviceIdStr, caPrivate));
                String key;
                if (base64MainCertStr.equals("")) {
                    closeDatabase();
                    return -10;
                }
                byte[] certByte = this.coreComponent.GetCertItem(Base64.decode(base64MainCertStr.getBytes(), Base64.DEFAULT), 7);
                // The key pair type is 103 when the certificate yields item 7 and 101 when it does
                // not, and the same type is used both to encrypt and to decrypt the database key.
                int keyPairType = 103;
                if (certByte == null) {
                    keyPairType = 101;
                }
                if (base64DbKey.trim().equals("")) {
                    // no stored key yet: generate one and store it encrypted
                    key = RandomKeyGenerator.getRandomString(32);
                    GetLog.ShowLog(this.fileTag, "DataBase key generated", "D");
                    // The new key is encrypted with the certificate itself, so the password plays
                    // no part in the first open; it is needed only to decrypt the stored key
                    // later.
                    byte[] dbKeyByte = this.coreComponent.ExtPubKeyEncrypt(keyPairType, base64MainCertStr.getBytes(), key.getBytes());
                    base64DbKey = Base64.encodeToString(dbKeyByte, Base64.DEFAULT);
                    GetLog.ShowLog(this.fileTag, "DataBase encrypt key is:" + dbKeyByte, "D");
                    CertStore.saveDatabaseKey(this.context, path, base64DbKey);
                } else {
                    byte[] encrupByte = Base64.decode(base64DbKey.getBytes(), Base64.DEFAULT);
                    // A null result is reported as -14, the same code as an SQLite failure.
                    byte[] decName = this.coreComponent.DecryptData(keyPairType, this.deviceInfo.hashPin(password), encrupByte, caPrivate);
                    if (decName == null) {
                        closeDatabase();
                        return -14;
                    }
                    key = new String(decName);
                    GetLog.ShowLog(this.fileTag, "DataBase key decrypted", "D");
                }
                // Applying the key is the last step, and only after it does the field stay set and
                // the method return 0.
                this.database.key(key);
            } catch (SQLite3.Exception e) {
                GetLog.ShowLog(this.fileTag, "init database error:" + e.getMessage(), "E");
                closeDatabase();
                return -14;
            }
        }
        return 0;
    }

    /**
     * Any exception from close is logged and swallowed, and the field is cleared regardless, so
     * openDatabase can be called again.
     */
    private void closeDatabase() {
        try {
            this.database.close();
        } catch (java.lang.Exception e) {
            GetLog.ShowLog(this.fileTag, "close database error:" + e.getMessage(), "E");
        }
        this.database = null;
    }

    /**
     * Returns the number of rows changed by the statement, or null with errorCode -28 when no
     * database is open and -1 when SQLite throws.
     */
    public Long executeUpdate(String sql) {
        try {
            if (this.database != null) {
                this.database.exec(sql, null);
                return Long.valueOf(this.database.changes());
            }
            this.errorCode = -28;
            return null;
        } catch (SQLite3.Exception e) {
            GetLog.ShowLog(this.fileTag, "execute sql error \uff1a" + e.getMessage(), "D");
            this.errorCode = -1;
        }
        return null;
    }

    /**
     * Each row is an array of column strings. A query that matches no rows also returns null,
     * without touching errorCode.
     */
    public List<String[]> query(String sql) {
        if (this.database == null) {
            this.errorCode = -28;
            return null;
        }
        try {
            List<String[]> rows = null;
            Iterator iterator = this.database.get_table(sql).rows.iterator();
            while (iterator.hasNext()) {
                String[] columns = (String[]) iterator.next();
                if (rows == null) {
                    rows = new ArrayList<>();
                }
                rows.add(columns);
            }
            return rows;
        } catch (SQLite3.Exception e) {
            GetLog.ShowLog(this.fileTag, "execute query sql error \uff1a" + e.getMessage(), "D");
            this.errorCode = -1;
            return null;
        }
    }

    public int getErrorCode() {
        return this.errorCode;
    }
}
