/*
 * Maps one row of an operation log: the event type, the certificate serial number, a message and
 * its signature, a creation time, who invoked it, a signing-algorithm code and an upload flag.
 */
package com.alderel.umplus.model;

/**
 * 用户操作记录（表 log 的一行）
 */
public class OperationLog {
	/**
	 * The type field holds one of these five codes, numbered 1 through 5; 0 means the field was
	 * never set.
	 */
	public static final int LOG_TYPE_APPLYCERT = 1;
	public static final int LOG_TYPE_LOGIN = 2;
	public static final int LOG_TYPE_SIGN = 3;
	public static final int LOG_TYPE_SIGNEX = 4;
	public static final int LOG_TYPE_ENVELOP_DECRYPT = 5;

	/**
	 * Row key; a freshly built object has 0 until a value is assigned.
	 */
	private int id;
	private int type;
	private String certsn;
	private String message;
	private String sign;
	/**
	 * Held as text, so any date format is up to whoever fills it in.
	 */
	private String createtime;
	private String invoker;
	/**
	 * Both this and isupload are ints that start at 0, so an unset row reads as algorithm 0 and
	 * not uploaded.
	 */
	private int signalg;
	private int isupload;
	private String invokerid;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public String getCertsn() {
		return certsn;
	}
	public void setCertsn(String certsn) {
		this.certsn = certsn;
	}

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getInvoker() {
		return invoker;
	}
	public void setInvoker(String invoker) {
		this.invoker = invoker;
	}

	public int getSignalg() {
		return signalg;
	}
	public void setSignalg(int signalg) {
		this.signalg = signalg;
	}

	public int getIsupload() {
		return isupload;
	}
	public void setIsupload(int isupload) {
		this.isupload = isupload;
	}

	public String getInvokerid() {
		return invokerid;
	}
	public void setInvokerid(String invokerid) {
		this.invokerid = invokerid;
	}
}
