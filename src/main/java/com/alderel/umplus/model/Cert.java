/*
 * Holds one row of the cert table apart from accountname; CertDao maps every other column to a
 * field by name. DaoActivity filters on status, certtype and envsn. It signs RSA with keystore and
 * SM2 through containerid, and returns certificate, certsn, certtype and containerid to its
 * caller.
 */
package com.alderel.umplus.model;

/**
 * 本地证书记录（表 cert 的一行）。envsn 以 -e 结尾的是SM2加密证书
 */
public class Cert {
	/** 已上传证书请求(PKCS#10) */
	public static final int STATUS_UPLOAD_PKCS10 = 1;
	/** 已下载证书 */
	public static final int STATUS_DOWNLOAD_CERT = 2;
	/** 证书状态未上报服务器 */
	public static final int STATUS_UNUPLOAD_CERT = 0;
	/** 证书状态已上报服务器 */
	public static final int STATUS_UPLOAD_CERT = 1;

	private int id;
	/**
	 * DaoActivity checks only the suffix; anything not ending in -e, including null, counts as a
	 * signing certificate.
	 */
	private String envsn;
	private String privatekey;
	/**
	 * Compared as an exact string with the two type names in DaoActivity; any other value takes
	 * the RSA path there.
	 */
	private String certtype;
	/**
	 * Names the key container that the SM2 PIN check, signing and decryption work on.
	 */
	private String containerid;
	/**
	 * Base64 text; DaoActivity decodes it to read the common name and passes it on undecoded to
	 * the caller.
	 */
	private String certificate;
	private String certchain;
	private String certsn;
	/**
	 * Base64 PKCS#12 data, opened with the certificate password for RSA signing and passed to
	 * envelope decryption.
	 */
	private String keystore;
	private String enccertificate;
	private String enckeystore;
	private String notbeforetime;
	private String validtime;
	private int signalg;
	private int algtype;
	/**
	 * Only STATUS_DOWNLOAD_CERT makes a certificate selectable in DaoActivity.
	 * STATUS_UPLOAD_PKCS10 and STATUS_UPLOAD_CERT share the value 1, so the number alone does not
	 * show which meaning is intended.
	 */
	private int status;
	private int uploadstatus;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getEnvsn() {
		return envsn;
	}
	public void setEnvsn(String envsn) {
		this.envsn = envsn;
	}

	public String getPrivatekey() {
		return privatekey;
	}
	public void setPrivatekey(String privatekey) {
		this.privatekey = privatekey;
	}

	public String getCerttype() {
		return certtype;
	}
	public void setCerttype(String certtype) {
		this.certtype = certtype;
	}

	public String getContainerid() {
		return containerid;
	}
	public void setContainerid(String containerid) {
		this.containerid = containerid;
	}

	public String getCertificate() {
		return certificate;
	}
	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getCertchain() {
		return certchain;
	}
	public void setCertchain(String certchain) {
		this.certchain = certchain;
	}

	public String getCertsn() {
		return certsn;
	}
	public void setCertsn(String certsn) {
		this.certsn = certsn;
	}

	public String getKeystore() {
		return keystore;
	}
	public void setKeystore(String keystore) {
		this.keystore = keystore;
	}

	public String getEnccertificate() {
		return enccertificate;
	}
	public void setEnccertificate(String enccertificate) {
		this.enccertificate = enccertificate;
	}

	public String getEnckeystore() {
		return enckeystore;
	}
	public void setEnckeystore(String enckeystore) {
		this.enckeystore = enckeystore;
	}

	public String getNotbeforetime() {
		return notbeforetime;
	}
	public void setNotbeforetime(String notbeforetime) {
		this.notbeforetime = notbeforetime;
	}

	public String getValidtime() {
		return validtime;
	}
	public void setValidtime(String validtime) {
		this.validtime = validtime;
	}

	public int getSignalg() {
		return signalg;
	}
	public void setSignalg(int signalg) {
		this.signalg = signalg;
	}

	public int getAlgtype() {
		return algtype;
	}
	public void setAlgtype(int algtype) {
		this.algtype = algtype;
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public int getUploadstatus() {
		return uploadstatus;
	}
	public void setUploadstatus(int uploadstatus) {
		this.uploadstatus = uploadstatus;
	}
}
