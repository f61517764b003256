/*
 * Stores and reads app licence records in the "applicence" table through DBHelper, writing each
 * AppLicence field to its column by name and reading the columns back by position (id, appid,
 * apppackagename, authkeyiD, licence, notBefore, notAfter). Every data method closes the helper
 * once its work is done. Lookups by id or appid return null when no row matches, while
 * queryAppLicence returns a blank AppLicence instead.
 */
package com.alderel.umplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.alderel.umplus.model.AppLicence;

import java.util.ArrayList;
import java.util.List;

public class AppLicenceDao {
	
	private DBHelper db;
	
    public AppLicenceDao(Context context) {
        this.db = new DBHelper(context);
    }

    public int addAPPLicence(AppLicence applience) {
        ContentValues cv = new ContentValues();
        cv.put("appid", applience.getAppid());
        cv.put("apppackagename", applience.getApppackagename());
        cv.put("authkeyiD", applience.getAuthkeyiD());
        cv.put("licence", applience.getLicence());
        cv.put("notBefore", applience.getNotBefore());
        cv.put("notAfter", applience.getNotAfter());
        // The id column is not put into the values, and the value returned is the insert result
        // narrowed to int.
        int ret = (int) this.db.insert("applicence", cv);
        db.close();
        return ret;
    }

    public AppLicence getAppLicenceByID(int id) {
        AppLicence applicence = null;
        // Reads depend on columns 0 to 6 being in the table order listed above; the int id is
        // appended directly.
        Cursor c = db.query("applicence", "id=" + id);
        c.moveToFirst();
        while (!c.isAfterLast()) {//只有一条数据，所以只循环了一次，也是为了应对游标出来数据为空
            applicence = new AppLicence();
            applicence.setId(c.getInt(0));
            applicence.setAppid(c.getString(1));
            applicence.setApppackagename(c.getString(2));
            applicence.setAuthkeyiD(c.getString(3));
            applicence.setLicence(c.getString(4));
            applicence.setNotBefore(c.getString(5));
            applicence.setNotAfter(c.getString(6));
            break;
        }

        c.close();
        db.close();
        return applicence;
    }
    
    public AppLicence getAppLicenceByAppID(String appID) {
        AppLicence applicence = null;
        // String.valueOf turns a null appID into the text "null", which is then matched literally;
        // sqlEscapeString quotes the value and doubles inner quotes, so it's becomes 'it''s'.
        Cursor c = db.query("applicence", "appid=" + DatabaseUtils.sqlEscapeString(String.valueOf(appID)));
        c.moveToFirst();
        while (!c.isAfterLast()) {
            applicence = new AppLicence();
            applicence.setId(c.getInt(0));
            applicence.setAppid(c.getString(1));
            applicence.setApppackagename(c.getString(2));
            applicence.setAuthkeyiD(c.getString(3));
            applicence.setLicence(c.getString(4));
            applicence.setNotBefore(c.getString(5));
            applicence.setNotAfter(c.getString(6));
            break;
        }

        c.close();
        db.close();
        return applicence;
    }
    
    public void deleteAppLicenceByAppID(String appID) {
    	// Deletes every row whose appid matches, not just the first, using the same escaping as
    	// the lookup.
    	db.delete("applicence", "appid=" + DatabaseUtils.sqlEscapeString(String.valueOf(appID)));
        db.close();
    }

    public void updateAppLicence(AppLicence applicence) {
        ContentValues cv = new ContentValues();
        cv.put("appid", applicence.getAppid());
        cv.put("apppackagename", applicence.getApppackagename());
        cv.put("authkeyiD", applicence.getAuthkeyiD());
        cv.put("licence", applicence.getLicence());
        cv.put("notBefore", applicence.getNotBefore());
        cv.put("notAfter", applicence.getNotAfter());
        // The row is matched by id, so the object must carry the id read back from the table;
        // appid itself can be changed here.
        db.update("applicence", cv, "id=" + applicence.getId());
        db.close();
    }

    public AppLicence queryAppLicence() {
        List<AppLicence> applicenceList = new ArrayList<AppLicence>();
        // This blank object is what comes back when the table is empty.
        AppLicence applicence = new AppLicence();
        // Every row is built into the list, but only the first one is returned.
        Cursor c = db.query("applicence","");
        c.moveToFirst();
        while (!c.isAfterLast()) {
            applicence = new AppLicence();
            applicence.setId(c.getInt(0));
            applicence.setAppid(c.getString(1));
            applicence.setApppackagename(c.getString(2));
            applicence.setAuthkeyiD(c.getString(3));
            applicence.setLicence(c.getString(4));
            applicence.setNotBefore(c.getString(5));
            applicence.setNotAfter(c.getString(6));
            applicenceList.add(applicence);
            c.moveToNext();
        }
        c.close();
        db.close();
        int count = applicenceList.size();
        if (count > 0) {
            applicence = applicenceList.get(0);
        }
        return applicence;
    }

    public int getCount() {
        int count = 0;
        // count(*) always yields one row, so the loop reads once and an empty table gives 0.
        Cursor c = this.db.rawQuery("select count(*) from applicence", null);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            count = c.getInt(0);
            break;
        }
        c.close();
        db.close();
        return count;
    }	
	
}
