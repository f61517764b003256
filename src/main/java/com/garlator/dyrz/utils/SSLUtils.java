/*
 * Provides RSA helpers for messages: block-wise encryption under a Base64 X.509 certificate's
 * public key, block-wise decryption and signing with a Base64 PKCS#8 private key, SHA256withRSA
 * verification, and a Base64 signature for Alipay requests. Each key is parsed again on every
 * call.
 */
package com.garlator.dyrz.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 报文加解密：平台证书公钥分块加密、商户私钥分块解密、SHA256withRSA签名验签、支付宝签名
 */
public class SSLUtils {

    private static final String RSA_ALG = "RSA/ECB/PKCS1Padding";
    private static final String SIGN_ALG = "SHA256withRSA";

    //证书公钥加密，明文超过一块时分块加密
    public static byte[] publicKeyEnc(String cert, byte[] data) throws Exception {
        PublicKey key = getCertificateKey(cert);
        // PKCS#1 v1.5 padding takes 11 bytes of each block. With a 2048-bit key, a block is 256
        // bytes and holds at most 245 bytes of plain text; 500 bytes therefore split into 245, 245
        // and 10, and give 768 bytes of cipher text.
        return rsa(Cipher.ENCRYPT_MODE, key, data, keySize(key) - 11);
    }

    //私钥解密（PKCS8 Base64），按密文块分块解密
    public static byte[] privateKeyDec(byte[] data, String priKey) throws Exception {
        PrivateKey key = getPrivateKey(priKey);
        // Each cipher block is exactly the modulus size, so data must be a whole number of blocks,
        // such as the 768 bytes from the example above.
        return rsa(Cipher.DECRYPT_MODE, key, data, keySize(key));
    }

    //私钥签名 SHA256withRSA
    public static byte[] sign(byte[] data, String priKey) throws Exception {
        Signature signature = Signature.getInstance(SIGN_ALG);
        signature.initSign(getPrivateKey(priKey));
        signature.update(data);
        return signature.sign();
    }

    //证书公钥验签 SHA256withRSA
    public static boolean verifySign(String cert, byte[] sign, byte[] data) throws Exception {
        Signature signature = Signature.getInstance(SIGN_ALG);
        signature.initVerify(getCertificateKey(cert));
        signature.update(data);
        return signature.verify(sign);
    }

    //支付宝签名：rsa2 为 SHA256withRSA，否则 SHA1withRSA；失败返回null
    public static String sign(String content, String priKey, boolean rsa2) {
        try {
            Signature signature = Signature.getInstance(rsa2 ? SIGN_ALG : "SHA1withRSA");
            signature.initSign(getPrivateKey(priKey));
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    //3DES解密：密钥不在本工程中，不作解密，总是抛出异常
    public static String des3decode(String key, String data) throws Exception {
        throw new GeneralSecurityException("3DES decoding is not part of this build");
    }

    private static byte[] rsa(int mode, Key key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA_ALG);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each doFinal resets the cipher for the next block, so one Cipher serves the whole loop;
        // empty data gives an empty array.
        for (int off = 0; off < data.length; off += block) {
            out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
        }
        return out.toByteArray();
    }

    private static int keySize(Key key) {
        // Rounds the modulus bit length up to whole bytes; for example, 2048 bits give (2048+7)/8
        // = 256.
        return (((RSAKey) key).getModulus().bitLength() + 7) / 8;
    }

    private static PublicKey getCertificateKey(String cert) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return factory.generateCertificate(new ByteArrayInputStream(Base64.decode(cert, Base64.DEFAULT))).getPublicKey();
    }

    private static PrivateKey getPrivateKey(String priKey) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(priKey, Base64.DEFAULT)));
    }
}
