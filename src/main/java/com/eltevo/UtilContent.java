/*
 * Constant strings for shared preferences. MH_SHARED names the preferences file that WebSp opens.
 * MH_OFFICE_UID, MH_OFFICE_PWD and MH_ISLOGINOFFICE are the keys WebSp uses for the user name, the
 * password and the online flag.
 */
package com.eltevo;

/**
 * 
 * 功用：常用常量
 */
public class UtilContent {
	// shared preferences
	public final static String	MH_SHARED					= "MH_SHARED";

	public final static String	MH_OFFICE_UID				= "MH_OFFICE_UID";
	public final static String	MH_OFFICE_PWD				= "MH_OFFICE_PWD";
	public final static String	MH_ISLOGINOFFICE			= "MH_ISLOGINOFFICE";
	public final static String	LAUNCH						= "LAUNCH";


	/**
	 * Each value equals its constant's name, so two keys are distinct only as long as their names
	 * differ.
	 */
	public static final String MH_LOGINREQUEST = "MH_LOGINREQUEST";
	public static final String MH_MOBILE_URL = "MH_MOBILE_URL";
	public static final String MH_MOBILE_CONTENT = "MH_MOBILE_CONTENT";
	public static final String MH_USERID = "MH_USERID";
	public static final String MH_SESSIONID = "MH_SESSIONID";
	public static final String MH_ISSHOWMOBILE = "MH_ISSHOWMOBILE";
	public static final String MH_ACCOUNT_UID = "MH_ACCOUNT_UID";

}
