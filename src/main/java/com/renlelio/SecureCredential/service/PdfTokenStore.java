/*
 * Returns the password for a PDF file, using a server-issued token cached per file. The file's
 * SHA-256 digest, Base64-encoded, keys a pdfToken table in the local "token" SQLite database. A
 * cached token is reused unless a refresh is asked for or its validity has run out; otherwise a
 * new one is fetched through AgentNet and stored in place of the old row. The stored token stays
 * encrypted and is decrypted with the user's hashed PIN on each call, and failures return null and
 * leave a code in resultCode.
 */
package com.renlelio.SecureCredential.service;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.Component;
import com.renlelio.SecureCredential.CoreComponent.CoreComponentFactory;
import com.renlelio.SecureCredential.model.GetPdfTokenModel;
import com.renlelio.SecureCredential.net.AgentNet;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.ResultUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PdfTokenStore {
    private Context context;
    private String dbName = "token";
    private String hashAlgorithm = "SHA-256";
    Component coreComponent;
    BaseService deviceInfo;
    static CertStore sharedHelper;
    private String logTag = "PDFService";
    private int resultCode;

    public PdfTokenStore(Context context) {
        this.context = context;
        this.coreComponent = CoreComponentFactory.getInstance();
        this.deviceInfo = new BaseService(this.context);
    }

    /**
     * BaseService.checkAppId must be set before this is called. Returns the decrypted token, null
     * on failure, or the message "ciperDeviceId is null" when no encrypted device id is stored.
     */
    public String getPdfPass(boolean isRefresh, String password, String filePath, String userId, String caName) {
        String resultStr = null;
        if (BaseService.checkAppId == null || BaseService.checkAppId.equals("")) {
            GetLog.ShowLog(this.logTag, "must init befor", "E");
            return resultStr;
        }
        String pdfToken = null;
        // The time is taken once, so the same instant both tests expiry and becomes the save time
        // of a newly stored token.
        Date currentTime = new Date(System.currentTimeMillis());
        String fileHash = getFileHash(filePath, this.hashAlgorithm);
        if (fileHash == null) {
            GetLog.ShowLog(this.logTag, "getFileHash error in getPdfPass method", "D");
            return resultStr;
        }
        // The table is created on first use, found by counting its entry in sqlite_master.
        int flag = querySqlInt("SELECT count(*) FROM sqlite_master WHERE type='table' AND name='pdfToken'");
        if (flag == 0) {
            execSql("create table pdfToken(_id integer primary key autoincrement, fileHash text, token text,validity text,savetime text)");
        }
        String validityTime;
        String tokenSaveTime;
        // A refresh skips the cache lookup entirely, so a new token is always requested.
        if (!isRefresh) {
            List<String[]> list = querySqlRows("select token,validity,savetime from pdfToken where fileHash='" + fileHash + "'");
            if (list != null) {
                // querySqlRows returns null when there are no rows, so a non-null list has at
                // least one row and only the first is used; an empty token counts as absent.
                pdfToken = list.get(0)[0];
                validityTime = list.get(0)[1];
                tokenSaveTime = list.get(0)[2];
                if (pdfToken == null || pdfToken.equals("")) {
                    pdfToken = null;
                } else {
                    int limintTime = Integer.valueOf(validityTime).intValue();
                    try {
                        // The save time has minute precision, in the same pattern used when
                        // writing it below; an unparsable value discards the cached token.
                        Date oldtime = new SimpleDateFormat("yyyyMMddHHmm").parse(tokenSaveTime);
                        Calendar curr = Calendar.getInstance();
                        curr.setTime(oldtime);
                        // validity is counted in minutes from the save time
                        curr.add(12, limintTime);
                        // For example, a token saved at 12:00 with validity 30 stops being used
                        // once the current time passes 12:30, and a new one is then fetched.
                        if (curr.getTime().before(currentTime)) {
                            pdfToken = null;
                        }
                    } catch (ParseException e) {
                        GetLog.ShowLog(this.logTag, "validity time error:" + e.getMessage(), "D");
                        pdfToken = null;
                    }
                }
            }
        }
        String cipherDeviceId = CertStore.getCipherDeviceId(this.context);
        if (cipherDeviceId == null) {
            return "ciperDeviceId is null";
        }
        if (pdfToken == null) {
            GetPdfTokenModel getModel = requestPdfToken(fileHash, cipherDeviceId, userId, caName);
            // requestPdfToken returns its model even on failure; a null token is the failure
            // signal, with the reason in resultCode.
            pdfToken = getModel.getPdfDecryptToken();
            validityTime = getModel.getPdfValidity();
            if (pdfToken == null) {
                GetLog.ShowLog(this.logTag, "getPdfNetToken error in getPdfPass method", "D");
                return resultStr;
            }
            // Deleting before inserting keeps one cached row per file hash, and that row holds the
            // token exactly as received, still encrypted.
            execSql("delete from pdfToken where fileHash='" + fileHash + "'");
            execSql("insert into pdfToken (fileHash, token,validity,savetime) values(?,?,?,?)",
                    new Object[]{fileHash, pdfToken, validityTime, new SimpleDateFormat("yyyyMMddHHmm").format(currentTime)});
        }
        // The key pair type is 103 unless encrypting with the stored certificate returns null, in
        // which case it is 101. The certificate is found by the same user, device and CA key that
        // was used to request the token.
        int keyPairType = 103;
        String serverPubCert = CertStore.getCert(this.context, BaseService.buildCertKey(userId, cipherDeviceId, caName));
        if (serverPubCert.equals("")) {
            return resultStr;
        }
        if (this.coreComponent.EncryptByServerCert(Base64.decode(serverPubCert.getBytes(), Base64.DEFAULT)) == null) {
            keyPairType = 101;
        }
        byte[] tokenByteOld = pdfToken.getBytes();
        pdfToken = null;
        // The token is Base64 text; it is decoded and then decrypted with the hashed PIN and the
        // CA name.
        byte[] tokenByte = Base64.decode(tokenByteOld, Base64.DEFAULT);
        byte[] decryptTokenByte = this.coreComponent.DecryptData(keyPairType, this.deviceInfo.hashPin(password), tokenByte, caName);
        if (decryptTokenByte == null || decryptTokenByte.length == 0) {
            GetLog.ShowLog(this.logTag, "get decryptTokenByte error", "D");
            this.resultCode = -1;
            return resultStr;
        }
        String decryptTokenStr = new String(decryptTokenByte);
        resultStr = decryptTokenStr;
        GetLog.ShowLog(this.logTag, "decryptTokenStr obtained", "D");
        return resultStr;
    }

    /**
     * resultCode becomes 0 only for HTTP status 200 when both the result check and the business
     * check pass. Business code 4 is mapped to -1, any other status is mapped by NetResultCheck,
     * and the model is returned in every case.
     */
    private GetPdfTokenModel requestPdfToken(String fileHash, String deviceCipherId, String userId, String caName) {
        // The random string sent with the request is as long as the user id, rounded up to an even
        // length by getRandomString.
        GetPdfTokenModel getModel = new AgentNet(this.context, this.coreComponent, "", BaseService.appKey, BaseService.timeout).requestPdfDecryptToken(RandomKeyGenerator.getRandomString(userId.length()), BaseService.testAppFlag, userId, deviceCipherId, fileHash, caName);
        int NetResult = getModel.getNetResult();
        GetLog.ShowLog(this.logTag, "GetPdfDecryptTokenRequest AgentNet.Request = " + NetResult, "V");
        if (NetResult == 200) {
            this.resultCode = ResultUtil.resultCheck(getModel.getResultCode());
            if (this.resultCode == 0) {
                if (getModel.getBusinessCode() == 4) {
                    this.resultCode = -1;
                } else {
                    this.resultCode = ResultUtil.businessCheck(getModel.getBusinessCode());
                    if (this.resultCode == 0) {
                        GetLog.ShowLog(this.logTag, "GetPdfDecryptToken result=" + getModel.getPdfDecryptToken(), "D");
                        return getModel;
                    }
                }
            }
        } else {
            this.resultCode = ResultUtil.NetResultCheck(NetResult);
        }
        GetLog.ShowLog(this.logTag, "get pdfToken result:" + this.resultCode, "D");
        return getModel;
    }

    /**
     * Returns the Base64-encoded digest of the whole file, or null with resultCode -1 when the
     * file cannot be opened or read, the algorithm is missing, or closing fails.
     */
    private String getFileHash(String file, String hashAlgorithm) {
        String fileHash = null;
        DigestInputStream dis = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            dis = new DigestInputStream(fis, MessageDigest.getInstance(hashAlgorithm));
            // Reading in 1 MiB blocks until the end of the stream feeds every byte through the
            // digest; the data read is otherwise discarded.
            byte[] buffer = new byte[1048576];
            while (dis.read(buffer) > 0) {
            }
            fileHash = Base64.encodeToString(dis.getMessageDigest().digest(), Base64.DEFAULT);
        } catch (IOException e2) {
            GetLog.ShowLog(this.logTag, "getFileHash error=" + e2.getMessage(), "E");
            this.resultCode = -1;
        } catch (NoSuchAlgorithmException e3) {
            GetLog.ShowLog(this.logTag, "getFileHash error=" + e3.getMessage(), "E");
            this.resultCode = -1;
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e4) {
                GetLog.ShowLog(this.logTag, "getFileHash error=" + e4.getMessage(), "E");
                this.resultCode = -1;
                // a failed close discards the hash and any pending error
                return null;
            }
        }
        return fileHash;
    }

    public void execSql(String sql) {
        // Each helper opens the "token" database, runs one statement and closes it again, so no
        // connection is held between calls; -28 is recorded only if the open returns null.
        SQLiteDatabase dbCon = this.context.openOrCreateDatabase(this.dbName, 0, null);
        if (dbCon != null) {
            dbCon.execSQL(sql);
            dbCon.close();
            return;
        }
        this.resultCode = -28;
    }

    private void execSql(String sql, Object[] bindArgs) {
        SQLiteDatabase dbCon = this.context.openOrCreateDatabase(this.dbName, 0, null);
        if (dbCon != null) {
            dbCon.execSQL(sql, bindArgs);
            dbCon.close();
            return;
        }
        this.resultCode = -28;
    }

    public List<String[]> querySqlRows(String sql) {
        SQLiteDatabase dbCon = this.context.openOrCreateDatabase(this.dbName, 0, null);
        if (dbCon != null) {
            Cursor cursor = dbCon.rawQuery(sql, null);
            List<String[]> rows = null;
            if (cursor != null && cursor.moveToFirst()) {
                rows = new ArrayList<>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Every row is read by the column names token, validity and savetime, so any
                    // query passed in must select columns with those names.
                    rows.add(new String[]{cursor.getString(cursor.getColumnIndex("token")), cursor.getString(cursor.getColumnIndex("validity")), cursor.getString(cursor.getColumnIndex("savetime"))});
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            dbCon.close();
            return rows;
        }
        this.resultCode = -28;
        return null;
    }

    /**
     * Returns the first column of the first row as an int, or 0 when there is no row or the
     * database cannot be opened.
     */
    public int querySqlInt(String sql) {
        int number = 0;
        SQLiteDatabase dbCon = this.context.openOrCreateDatabase(this.dbName, 0, null);
        if (dbCon != null) {
            Cursor cursor = dbCon.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                number = cursor.getInt(0);
            }
            if (cursor != null) {
                cursor.close();
            }
            dbCon.close();
            return number;
        }
        this.resultCode = -28;
        return 0;
    }
}
