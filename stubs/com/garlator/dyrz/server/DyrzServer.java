// Stand-in for the DYRZ identity platform's server: a small working replacement on loopback HTTP.
package com.garlator.dyrz.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.x509.X509V1CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

/**
 * Speaks the SDK's envelope: a form with app_id, sign (SHA256withRSA by the merchant key) and params
 * (RSA to this server's certificate) over the URL-encoded "k=v&..." text; the reply is URL-encoded JSON,
 * encrypted to the merchant key and signed by the server key, or {encrypted:false} with an error.
 * It holds a merchant registry (status, trust, contracts), a person registry (name, ID number, mobile,
 * bank card) and the eID cards it knows (public key by issuer and serial). Keys are made at start.
 * auth_face (the older screens) checks the person and that a photo came (Base64 of a JPEG or PNG image);
 * there is no face engine here.
 * auth_id is a plain form (userName, idNo) under an access token that auth_token issued, checked against
 * the person registry; it answers JSON {ret, msg} with msg URL-encoded, the reply as a whole not encoded.
 */
public class DyrzServer {

    private static final String[][] AUTH_NAMES = {{"1", "人脸认证"}, {"6", "运营商认证"}, {"7", "银行卡认证"},
            {"8", "支付宝认证"}, {"9", "EID认证"}, {"10", "实人认证"}, {"11", "微信认证"}};

    private volatile KeyPair serverKey;
    private volatile String certificate;
    private final List<PrivateKey> previousKeys = new CopyOnWriteArrayList<>();
    private final Map<String, Merchant> merchants = new ConcurrentHashMap<>();
    private final Map<String, String[]> persons = new ConcurrentHashMap<>();       // id card -> name, mobile, bank card
    private final Map<String, Object[]> eidCards = new ConcurrentHashMap<>();      // issuer:sn -> id card, public key
    private final Map<String, String> codes = new ConcurrentHashMap<>();           // one-time code -> app id
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();              // access tokens issued
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    private static class Merchant {
        String name;
        PublicKey key;
        int status;
        boolean trusted;
        int[] authTypes;
    }

    public DyrzServer() throws Exception {
        renewCertificate();
    }

    /** Makes a new key and certificate and signs replies with them; requests sent to an earlier certificate are still read. */
    public synchronized void renewCertificate() throws Exception {
        if (serverKey != null) {
            previousKeys.add(0, serverKey.getPrivate());
        }
        serverKey = newKeyPair();
        X509V1CertificateGenerator gen = new X509V1CertificateGenerator();
        X500Principal dn = new X500Principal("CN=DYRZ stand-in server");
        gen.setSerialNumber(BigInteger.valueOf(System.currentTimeMillis()));
        gen.setIssuerDN(dn);
        gen.setSubjectDN(dn);
        gen.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
        gen.setPublicKey(serverKey.getPublic());
        gen.setSignatureAlgorithm("SHA256withRSA");
        certificate = Base64.getEncoder().encodeToString(gen.generate(serverKey.getPrivate()).getEncoded());
    }

    /** Listens on 127.0.0.1, port from the setting dyrz.server_port, else a free one. */
    public DyrzServer start() throws IOException {
        int port = Integer.parseInt(System.getProperty("dyrz.server_port", "0"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** Base URL, to which the SDK appends its version and endpoint. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The server certificate, Base64 DER, for the SDK's Constants. */
    public String getCertificate() {
        return certificate;
    }

    /** Registers a merchant (status 1 active, 2 suspended, else deregistered); returns its private key (PKCS8 Base64). */
    public String addMerchant(String appId, String name, int status, boolean trusted, int... authTypes) throws Exception {
        KeyPair pair = newKeyPair();
        Merchant m = new Merchant();
        m.name = name;
        m.key = pair.getPublic();
        m.status = status;
        m.trusted = trusted;
        m.authTypes = authTypes;
        merchants.put(appId, m);
        return Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
    }

    public void addPerson(String name, String idCard, String mobile, String bankCard) {
        persons.put(idCard, new String[]{name, mobile, bankCard});
    }

    /** Registers an issued eID card of the person with idCard; its signatures are checked with cardKey. */
    public void addEidCard(String eidIssuer, String eidSn, String idCard, PublicKey cardKey) {
        eidCards.put(eidIssuer + ":" + eidSn, new Object[]{idCard, cardKey});
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        boolean raw = false;
        try {
            Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), false);
            String path = ex.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            raw = endpoint.equals("auth_id");
            reply = raw ? plainId(ex.getRequestHeaders().getFirst("Authorization"), form)
                    : form.containsKey("params") ? envelope(endpoint, form) : plainEid(form);
        } catch (Exception e) {
            reply = error("1001", "请求异常");
        }
        byte[] body = (raw ? reply : URLEncoder.encode(reply, "UTF-8")).getBytes("UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private String envelope(String endpoint, Map<String, String> form) throws Exception {
        Merchant m = merchants.get(form.get("app_id"));
        if (m == null) {
            return error("1001", "商户不存在");
        }
        byte[] plain = null;
        List<PrivateKey> keys = new ArrayList<>(previousKeys);
        keys.add(0, serverKey.getPrivate());
        for (PrivateKey key : keys) {
            try {
                plain = rsa(Cipher.DECRYPT_MODE, key, b64(form.get("params")));
                break;
            } catch (Exception e) {
                // not for this key
            }
        }
        if (plain == null) {
            return error("1001", "解密失败");
        }
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initVerify(m.key);
        sig.update(plain);
        if (!sig.verify(b64(form.get("sign")))) {
            return error("2002", "验签错误");
        }
        Map<String, String> p = parse(URLDecoder.decode(new String(plain, "UTF-8"), "UTF-8"), true);
        JSONObject biz = new JSONObject();
        if (endpoint.equals("app_init")) {
            JSONArray types = new JSONArray();
            for (int t : m.authTypes) {
                types.put(new JSONObject().put("id", t).put("name", authName(t)));
            }
            JSONObject data = new JSONObject().put("status", m.status).put("name", m.name).put("trusted", m.trusted)
                    .put("logo", "").put("auth_types", types);
            return encrypted(m, biz.put("success", true).put("data", data.toString()));
        }
        if (m.status != 1) {
            return error("2005", m.status == 2 ? "商户停用" : "商户注销");
        }
        int verify;
        switch (endpoint) {
            case "auth_mobile":
            case "auth_bank":
                if (!contracted(m, endpoint.equals("auth_mobile") ? 6 : 7)) {
                    return error("2006", "无有效合约");
                }
                verify = checkPerson(p.get("name"), p.get("id_card"), p.get("mobile_num"), p.get("bank_card"));
                break;
            case "auth_eid":
                if (!contracted(m, 9)) {
                    return error("2006", "无有效合约");
                }
                verify = checkEid(p.get("name"), p.get("id_card"), p.get("eid_issuer"), p.get("eid_sn"),
                        p.get("data_to_sign"), p.get("eid_sign"));
                break;
            case "auth_face":
                if (!contracted(m, 1)) {
                    return error("2006", "无有效合约");
                }
                String[] person = persons.get(String.valueOf(p.get("id_card")));
                verify = person == null ? 3 : person[0].equals(p.get("name")) && isImage(p.get("face_photo")) ? 1 : 2;
                break;
            case "auth_token":
                String code = p.get("code");
                boolean valid = code != null && form.get("app_id").equals(codes.remove(code));
                biz.put("success", valid);
                if (valid) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.add(token);
                    biz.put("access_token", token);
                }
                return encrypted(m, biz);
            default:
                return error("1001", "接口不存在");
        }
        biz.put("verify", verify).put("success", verify == 1);
        if (verify == 1) {
            String code = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            codes.put(code, form.get("app_id"));
            biz.put("code", code);
        }
        return encrypted(m, biz);
    }

    /** auth_eid as a plain form (userName, idNo, eidIssuer, eidSn, dataToSign, eidSign); answers {ret, msg}. */
    private String plainEid(Map<String, String> form) throws Exception {
        int verify = checkEid(form.get("userName"), form.get("idNo"), form.get("eidIssuer"), form.get("eidSn"),
                form.get("dataToSign"), form.get("eidSign"));
        return new JSONObject().put("ret", verify == 1 ? 0 : verify).put("msg", verify == 1 ? "认证成功" : "认证失败").toString();
    }

    /** auth_id: ret 0 the name is the ID number's holder, 2 another name, 3 unknown person, 4 no token issued here. */
    private String plainId(String token, Map<String, String> form) throws Exception {
        String[] person = persons.get(String.valueOf(form.get("idNo")));
        int ret = token == null || !tokens.contains(token) ? 4 : person == null ? 3 : person[0].equals(form.get("userName")) ? 0 : 2;
        String msg = ret == 0 ? "核验通过" : ret == 4 ? "令牌无效" : "核验不符";
        return new JSONObject().put("ret", ret).put("msg", URLEncoder.encode(msg, "UTF-8")).toString();
    }

    /** 1 match, 2 mismatch, 3 unknown person. */
    private int checkPerson(String name, String idCard, String mobile, String bankCard) {
        String[] person = idCard == null ? null : persons.get(idCard);
        if (person == null) {
            return 3;
        }
        boolean same = person[0].equals(name) && person[1].equals(mobile) && (bankCard == null || bankCard.equals(person[2]));
        return same ? 1 : 2;
    }

    /** The card must be known, its signature (RSA, SHA-1) over data_to_sign valid, and its holder the person named. */
    private int checkEid(String name, String idCard, String issuer, String sn, String data, String sign) throws Exception {
        Object[] card = eidCards.get(issuer + ":" + sn);
        if (card == null || data == null || sign == null) {
            return 3;
        }
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify((PublicKey) card[1]);
        sig.update(b64(data));
        if (!sig.verify(b64(sign)) || !card[0].equals(idCard)) {
            return 2;
        }
        String[] person = persons.get(idCard);
        return person == null ? 3 : person[0].equals(name) ? 1 : 2;
    }

    /** Base64 that decodes to a JPEG (FF D8 FF) or PNG (89 'PNG') image. */
    private static boolean isImage(String photo) {
        try {
            byte[] b = b64(photo);
            return b.length > 3 && (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 && b[2] == (byte) 0xFF
                    || b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G');
        } catch (Exception e) {
            return false;
        }
    }

    private boolean contracted(Merchant m, int authType) {
        for (int t : m.authTypes) {
            if (t == authType) {
                return true;
            }
        }
        return false;
    }

    private String encrypted(Merchant m, JSONObject biz) throws Exception {
        byte[] data = URLEncoder.encode(biz.toString(), "UTF-8").getBytes("UTF-8");
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(serverKey.getPrivate());
        sig.update(data);
        return new JSONObject().put("encrypted", true)
                .put("biz_response", Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, m.key, data)))
                .put("biz_response_sign", Base64.getEncoder().encodeToString(sig.sign())).toString();
    }

    private static String error(String code, String message) {
        try {
            return new JSONObject().put("encrypted", false)
                    .put("biz_response", new JSONObject().put("error_code", code).put("error_message", message).toString())
                    .toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String authName(int id) {
        for (String[] n : AUTH_NAMES) {
            if (n[0].equals(String.valueOf(id))) {
                return n[1];
            }
        }
        return "预留认证";
    }

    /** Form fields are decoded once; the sign and params values were URL-encoded once more by the SDK. */
    private static Map<String, String> parse(String text, boolean raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                map.put(pair.substring(0, eq), raw ? value : URLDecoder.decode(value, "UTF-8"));
            }
        }
        return map;
    }

    private static byte[] b64(String value) throws Exception {
        String text = value.contains("%") ? URLDecoder.decode(value, "UTF-8") : value;
        return Base64.getMimeDecoder().decode(text);
    }

    private static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
        int size = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
        int block = mode == Cipher.ENCRYPT_MODE ? size - 11 : size;
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < data.length; off += block) {
            out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
        }
        return out.toByteArray();
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        return gen.generateKeyPair();
    }
}
