/*
 * Checks a certificate's revocation status over OCSP. check reads the responder URL from the
 * certificate's authority information access extension (getOcspUrl). It then builds a DER request
 * for the certificate's serial (genOcspRequest) and POSTs it over HTTP (ocsp_send_receive). The
 * answer counts as good only if its status is successful, its signature verifies through isGood
 * and signedBy, and its entry for the serial is good. Each step reports failure as null or false,
 * and check turns that into -1; without an issuer certificate the signature step cannot pass, so
 * the result is then -1.
 */
package com.alderel;

import com.alderel.sm2utils.JSm2Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERInteger;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERObjectIdentifier;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.ocsp.BasicOCSPResponse;
import org.spongycastle.asn1.ocsp.OCSPResponse;
import org.spongycastle.asn1.ocsp.SingleResponse;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.util.encoders.Base64;

/**
*  <pre>
* OCSP校验，用于校验证书是否被吊销。
* </pre>
*/
public final class shcaOcsp
{
	/**
	*  <pre>
	* 构造函数
	* </pre>
	*/
	private shcaOcsp()
	{
	}

	/**
	*  <pre>
	*  生成OCSP请求
	* </pre>
	* @param cert 待验证的证书
	* @param issuerCert 颁发者证书
	* @return  OCSP请求原文
	* @throws Exception
	*/
	private static byte[] genOcspRequest(X509Certificate cert, X509Certificate issuerCert) throws Exception
	{
		// sha1:20; sha1WithRSA:20, sha256WithRSA:32
		DERInteger content_serial_number;
		// The CertID fields: SHA-1 of the issuer name, SHA-1 of the issuer key, and the serial.
		DEROctetString content_issuer_name_hash;
		DEROctetString content_issuer_key_hash;
		
		// Filler key hash 0,1,…,19, used only when no issuer certificate is given.
		byte[] bRandom = new byte[20];
		for (int i=0; i<20; ++i)
		{
			bRandom[i] = (byte)i;
		}
	    //Content1                
	    //content_hash_algorithm
	    ASN1Encodable[] v1 = {new DERObjectIdentifier("1.3.14.3.2.26"), new DERNull()};
	    // The identifier above, with NULL parameters, names SHA-1, matching the digest computed
	    // for both hashes below.
	    DERSequence content_hash_algorithm = new DERSequence(v1);                
	    
	    //content_issuer_name_hash
	    MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
	    // The issuer name comes from the certificate itself, so this hash needs no issuer
	    // certificate.
	    content_issuer_name_hash = new DEROctetString(sha1.digest(cert.getIssuerX500Principal().getEncoded()));                

	    //DERSequence content_issuer_key_hash
	    if (issuerCert != null)
	    {
	        // Only the contents of the issuer's subjectPublicKey bit string are hashed, not the
	        // whole SubjectPublicKeyInfo.
	        byte[] bIssuerKey = Certificate.getInstance(issuerCert.getEncoded()).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
	        content_issuer_key_hash = new DEROctetString(sha1.digest(bIssuerKey));
	    }
	    else
	    {
	        content_issuer_key_hash = new DEROctetString(bRandom);
	    }
	   
	    //Content1.SERIAL_NUMBER
	    content_serial_number = new DERInteger(cert.getSerialNumber());
	    
	    //Content1                   
	    ASN1Encodable[] v2 = {AlgorithmIdentifier.getInstance(content_hash_algorithm), content_issuer_name_hash, content_issuer_key_hash, content_serial_number};
	    // Wraps outward: CertID, then the Request holding it, then the one-element request list.
	    DERSequence certid_reqlv1 = new DERSequence(v2);
	    
	    ASN1Primitive certid_reqlv1_primitive = certid_reqlv1.toASN1Primitive();
	    DERSequence certid_reqlv2 = new DERSequence(certid_reqlv1_primitive);
	    
	    ASN1Primitive certid_reqlv2_primitive = certid_reqlv2.toASN1Primitive();
	    DERSequence certid_reqlv3 = new DERSequence(certid_reqlv2_primitive);
	    
	    // Pre-encoded explicit [0] tagged version element placed ahead of the request list in the
	    // TBS request.
	    byte[] bVersion = {(byte)0xA0, 3, 2, 1, 2};
	    ASN1Primitive content_version = ASN1Primitive.fromByteArray(bVersion);

		ASN1Encodable[] v3 = { content_version, certid_reqlv3 };
	    DERSequence seq_reqlv1 = new DERSequence(v3);
	    
	    ASN1Primitive seq_reqlv1_primitive = seq_reqlv1.toASN1Primitive();
	    // The outer sequence is the OCSPRequest holding the TBS request alone, with no signature.
	    DERSequence seq_reqlv2 = new DERSequence(seq_reqlv1_primitive);

	    return seq_reqlv2.getEncoded("UTF-8");
	}
	
	/**
	 * Milliseconds, used for both connect and read timeouts.
	 */
	private static final int CONNECT_TIMEOUT = 6000;

	/**
	*  <pre>
	*  OCSP的http请求发送
	* </pre>
	* @param url ocsp的url
	* @param ocspRequest ocsp的请求报文
	* @return ocsp的响应报文，失败返回null
	*/
	private static byte[] ocsp_send_receive(String url, byte[] ocspRequest)
	{
		InputStream in = null;
		OutputStream out = null;
		byte[] response = null;
		try 
		{
			System.out.println("url="+url);
			URI u = URI.create(url);
			URL myUrl = u.toURL();
			HttpURLConnection con = (HttpURLConnection)myUrl.openConnection();
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(CONNECT_TIMEOUT);
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestMethod("POST");
			// The responder receives the DER request as the raw POST body under this content type.
			con.setRequestProperty("Content-type", "application/ocsp-request");
			con.setRequestProperty("Content-length", String.valueOf(ocspRequest.length));
			out = con.getOutputStream();
			out.write(ocspRequest);
			out.flush();
			
			System.out.println("ocsp request has been send.");
			
			if(con.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				System.out.println("ocsp receive start.");				
				in = con.getInputStream();
				// The buffer is sized to a declared length up to 2048, else starts at 2048 and
				// doubles when full; length 0 gives an empty array. Example: no length, 3000
				// bytes: fill 2048, grow to 4096, read 952, end of stream, trim to 3000.
				int contentLength = con.getContentLength();
				int defaultSize = 2048;
				if (contentLength > 2048 || contentLength < 0) {
					defaultSize = 2048;
				}
				else {
					defaultSize = contentLength;
				}
				
				response = new byte[defaultSize];
				int total = 0;
				while (contentLength < 0 || total < contentLength) {
					int count = in.read(response, total, response.length - total);
					if (count < 0) {
						break;
					}
					total += count;
					// Grows only while more data is still expected, so a declared length that fits
					// never causes a copy.
					if ((total >= response.length) && (contentLength < 0 || total < contentLength)) {
						response = Arrays.copyOf(response, total * 2);
					}
				}
				// Trims to the bytes actually read, which may be fewer than a declared length if
				// the stream ends early.
				response = Arrays.copyOf(response, total);

				in.close();
				out.close();
	        } 
	        else 
	        {
	        	// response stays null on this path, so the method returns null.
	        	System.out.println("HttpURLConnection error.");
	        }  
	        in.close();
	        out.close();
        }
        catch(Exception e)
        {
        	// Any failure, timeouts included, is printed and turns the result into null after
        	// closing whichever streams were opened.
        	System.out.println(e.toString());
        	try {
        		if (in != null) {
        			in.close();
        		}
        		if (out != null) {
        			out.close();
        		}
			} catch (IOException e2) {
				e2.printStackTrace();
			}
            response = null;
        } 
		return response;
	}
	
	/**
	*  <pre>
	*  获取OCSP的URL地址
	* </pre>
	* @param cert 待验证的证书
	* @return ocsp的URL地址，取不到时返回null
	* @throws Exception
	*/
	private static String getOcspUrl(X509Certificate cert) throws Exception
	{
		String url = null;
		DEROctetString octSeqAuthInfoAccess;
		ASN1Sequence seqOcspAuthInfo;
		byte[] bOcspUrlInfo;
		ASN1OctetString ocspUrl;

		// getExtensionValue returns the value still wrapped in an OCTET STRING, hence the
		// two-stage parse below.
		byte[] bSeqAuthInfoAccess = cert.getExtensionValue("1.3.6.1.5.5.7.1.1");  
		if (bSeqAuthInfoAccess != null)
		{
			// seqOctAuthInfo
			octSeqAuthInfoAccess = (DEROctetString) DEROctetString.fromByteArray(bSeqAuthInfoAccess);  
			
			// seqAuthInfoAccess
			seqOcspAuthInfo = (ASN1Sequence) ASN1Sequence.fromByteArray(octSeqAuthInfoAccess.getOctets());
			
			// The url == null condition makes the first OCSP access description (method
			// 1.3.6.1.5.5.7.48.1) win.
			for (int n = 0; n < seqOcspAuthInfo.size() && url == null; ++n)
			{
				// seqOcspUrl
				ASN1Encodable seqOcspUrl = seqOcspAuthInfo.getObjectAt(n);
				
				ASN1Sequence seqOcspInfo = (ASN1Sequence) ASN1Sequence.fromByteArray(seqOcspUrl.toASN1Primitive().getEncoded());
				
				if (seqOcspInfo.size() > 1 && "1.3.6.1.5.5.7.48.1".equals(seqOcspInfo.getObjectAt(0).toString()))
				{
					// The access location is a GeneralName with an implicit context tag over the
					// string bytes; rewriting the tag byte to 4 (OCTET STRING) lets it parse as
					// one, whose contents are the URL.
					bOcspUrlInfo = seqOcspInfo.getObjectAt(1).toASN1Primitive().getEncoded();
					bOcspUrlInfo[0] = 4;
					ocspUrl = (ASN1OctetString) ASN1Primitive.fromByteArray(bOcspUrlInfo);
					byte[] bOcspUrl = ocspUrl.getOctets();
					if (bOcspUrl != null)
					{
						// Decoded with the platform default charset.
						url = new String(bOcspUrl);
						System.out.println("ocspUrl="+url);
					}
				}
			}
		}
		else
		{
			System.out.println("getExtensionValue is null.");
		}
		return url;
	}
	
	/**
	*  <pre>
	*  用签名者证书验证OCSP响应的签名，签名者不是颁发证书时须由颁发证书签发并有OCSP签名用途
	* </pre>
	* @param basic OCSP基本响应
	* @param signer 签名者证书
	* @param issuerCert 颁发证书
	* @return 验证通过返回true
	*/
	private static boolean signedBy(BasicOCSPResponse basic, X509Certificate signer, X509Certificate issuerCert)
	{
		try
		{
			// Reference comparison: passing the issuer as signer skips the delegation checks and
			// verifies directly with the issuer key.
			if (signer != issuerCert)
			{
				// A delegated responder certificate must verify under the issuer key; a throw
				// here, or a null extended key usage below, yields false.
				signer.verify(issuerCert.getPublicKey());
				// 委托的响应者证书须有OCSP签名用途
				if (!signer.getExtendedKeyUsage().contains("1.3.6.1.5.5.7.3.9"))
				{
					return false;
				}
			}
			// The JCA algorithm is looked up by the response's signature OID string, and the
			// signed bytes are the DER tbsResponseData.
			Signature sig = Signature.getInstance(basic.getSignatureAlgorithm().getAlgorithm().getId());
			sig.initVerify(signer.getPublicKey());
			sig.update(basic.getTbsResponseData().getEncoded("DER"));
			return sig.verify(basic.getSignature().getOctets());
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	*  <pre>
	*  校验OCSP响应的签名和证书状态
	* </pre>
	* @param ocspResponse OCSP响应
	* @param cert 用户证书
	* @param issuerCert 颁发证书
	* @return 响应签名由颁发证书（或响应中由颁发证书签发的响应者证书）验证通过，且该证书状态为good时返回true
	*/
	private static boolean isGood(OCSPResponse ocspResponse, X509Certificate cert, X509Certificate issuerCert)
	{
		try
		{
			BasicOCSPResponse basic = BasicOCSPResponse.getInstance(ocspResponse.getResponseBytes().getResponse().getOctets());
			// Tries the issuer key first, then each embedded certificate as a delegated responder
			// until one verifies; with a null issuer every attempt throws inside signedBy, so
			// signed stays false.
			boolean signed = signedBy(basic, issuerCert, issuerCert);
			for (int i = 0; !signed && basic.getCerts() != null && i < basic.getCerts().size(); ++i)
			{
				signed = signedBy(basic, JSm2Utils.getX509CertFromBuffer(Base64.toBase64String(basic.getCerts().getObjectAt(i).toASN1Primitive().getEncoded())), issuerCert);
			}
			ASN1Sequence responses = basic.getTbsResponseData().getResponses();
			// Runs only after a signature verified; entries match by serial number alone and the
			// first match decides.
			for (int i = 0; signed && i < responses.size(); ++i)
			{
				SingleResponse single = SingleResponse.getInstance(responses.getObjectAt(i));
				if (single.getCertID().getSerialNumber().getValue().equals(cert.getSerialNumber()))
				{
					// 证书状态 0:good
					return single.getCertStatus().getTagNo() == 0;
				}
			}
		}
		catch (Exception e)
		{
			// 响应无法解析时按失败处理
		}
		// No matching entry, no verified signature, or an unparsable response all end here.
		return false;
	}

	/**
	*  <pre>
	*  证书ocsp验证
	*  应确保需验证的证书还没有过期
	* </pre>
	* @param certB64 base64编码的用户证书
	* @return 返回ocsp验证的返回结果 0 OCSP响应状态为成功、响应签名验证通过且证书状态为good，-1 失败（无颁发证书时无法验证响应签名，总为-1）
	* @throws Exception
	*/
	public static int check(String certB64) throws Exception
	{
		X509Certificate cert=JSm2Utils.getX509CertFromBuffer(certB64);
		X509Certificate issuerCert=null;
		// With issuerCert null, isGood cannot succeed, so this overload returns -1 even when a
		// response arrives.
		return check(cert, issuerCert);
	}
	
	/**
	*  <pre>
	*  证书ocsp验证
	*  应确保需验证的证书和颁发证书还没有过期
	* </pre>
	* @param certB64 base64编码的用户证书
	* @param issuerCertB64 base64编码的颁发证书
	* @return 返回ocsp验证的返回结果 0 OCSP响应状态为成功、响应签名验证通过且证书状态为good，-1 失败
	* @throws Exception
	*/
	public static int check(String certB64, String issuerCertB64) throws Exception
	{
		X509Certificate cert=JSm2Utils.getX509CertFromBuffer(certB64);
		X509Certificate issuerCert=JSm2Utils.getX509CertFromBuffer(issuerCertB64);
		return check(cert, issuerCert);
	}
	
	/**
	*  <pre>
	*  证书ocsp验证
	*  应确保需验证的证书和颁发证书还没有过期
	* </pre>
	* @param cert 用户证书
	* @param issuerCert 颁发证书
	* @return 返回ocsp验证的返回结果 0 OCSP响应状态为成功、响应签名验证通过且证书状态为good，-1 失败
	* @throws Exception
	*/
	public static int check(X509Certificate cert, X509Certificate issuerCert) throws Exception
	{
		// Becomes 0 only on the innermost success path; every other branch leaves -1.
		int retcode=-1;
		byte[] bReqOcsp;
		byte[] bResOcsp;
		String myUrl = null;
		myUrl = shcaOcsp.getOcspUrl(cert);		
		if (myUrl != null)
		{
			bReqOcsp = shcaOcsp.genOcspRequest(cert, issuerCert);
			if (bReqOcsp != null)
			{
				bResOcsp = shcaOcsp.ocsp_send_receive(myUrl, bReqOcsp);
				if (bResOcsp != null)
				{
					// The && short-circuits, so isGood runs only when the response status is 0
					// (successful).
					OCSPResponse ocspResponse = OCSPResponse.getInstance(bResOcsp);
					// 响应状态 0:successful，且响应签名验证通过、证书状态为good
					if (ocspResponse.getResponseStatus().getValue().longValue() == 0 && isGood(ocspResponse, cert, issuerCert))
					{
						System.out.println("verify ocsp ok.");
						retcode=0;
					}
					else
					{
						System.out.println("verify ocsp ng.");
					}
				}
				else
				{
					System.out.println("ocsp_send_receive is null.");
				}
			}
			else
			{
				System.out.println("genOcspRequest is null.");
			}
		}
		else
		{
			System.out.println("getOcspUrl is null.");
		}
		return retcode;

	}
}
