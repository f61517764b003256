/*
 * request() takes the model's XML body and posts it to the base address plus "/" plus the model's
 * simple class name. It records the HTTP status with setNetResult and, only on 200, reads the
 * whole answer, flattens it with parse() and passes the pairs to parseResponse. Callers learn the
 * outcome from the returned model, because failures are only logged and never thrown.
 */
package com.renlelio.SecureCredential.net;

import android.content.Context;
import android.util.Xml;

import com.renlelio.SecureCredential.CoreComponent.Component;
import com.renlelio.SecureCredential.model.BaseModel;
import com.renlelio.SecureCredential.model.GetPdfTokenModel;
import com.renlelio.SecureCredential.service.BaseService;
import com.renlelio.SecureCredential.util.GetLog;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

/**
 * Transport of the old XML protocol: posts a model's request to the SDK server and hands the
 * reply's fields back to the model by element name. An empty url means the server that the SDK
 * was configured with.
 */
public class AgentNet {
    private String logTag = "AgentNet";
    private Context context;
    private Component component;
    private String url;
    private String appKey;
    /**
     * Milliseconds, used as both the connect and the read timeout.
     */
    private int timeout;

    public AgentNet(Context context, Component component, String url, String appKey, int timeout) {
        this.context = context;
        this.component = component;
        this.url = url;
        this.appKey = appKey;
        this.timeout = timeout;
    }

    /**
     * Asks for the token of the file for the SDK's app (BaseService.checkAppId, which PdfTokenStore
     * requires); caName is the container whose certificate the server encrypts it to.
     */
    public GetPdfTokenModel requestPdfDecryptToken(String sid, boolean testAppFlag, String userId,
                                                   String cipherDeviceId, String fileHash, String caName) {
        // The model is returned whatever happened. netResult stays 0 when nothing was sent or no
        // status arrived, and getResultCode stays -1 unless a 200 answer held a numeric Result.
        GetPdfTokenModel model = new GetPdfTokenModel(sid, context, component, BaseService.checkAppId,
                testAppFlag, userId, fileHash, caName);
        request(model);
        return model;
    }

    private void request(BaseModel model) {
        String body = model.buildRequest();
        // A model that builds no body is never sent and keeps its defaults.
        if (body == null) {
            return;
        }
        HttpURLConnection connection = null;
        try {
            // No method is set here; HttpURLConnection switches to POST once getOutputStream is
            // called with doOutput true.
            connection = (HttpURLConnection) new URL((url.equals("") ? HttpClient2.getServerUrl() : url) + "/" + model.getClass().getSimpleName()).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            connection.setRequestProperty("appKey", appKey);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            model.setNetResult(connection.getResponseCode());
            if (connection.getResponseCode() == 200) {
                model.parseResponse(parse(read(connection.getInputStream())));
            }
        } catch (Exception e) {
            GetLog.ShowLog(logTag, "request error:" + e.getMessage(), "E");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read() returns -1 at the end of the stream. The bytes are decoded only after the loop,
        // so a UTF-8 character split between two reads stays intact.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /** Every element that holds text, by name. */
    private static Hashtable<String, String> parse(String xml) throws Exception {
        Hashtable<String, String> vars = new Hashtable<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        String name = null;
        // Keys are bare element names, so nesting is lost and a name that occurs twice keeps its
        // last text. For example,
        // <Head><Result>0</Result></Head><Body><BusinessCode>12</BusinessCode></Body> gives Result
        // "0" and BusinessCode "12". An empty element yields no TEXT event and so no key.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                name = parser.getName();
            } else if (event == XmlPullParser.TEXT && name != null) {
                vars.put(name, parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                // Clearing the name at each end tag keeps text that follows a child element from
                // being filed under that child.
                name = null;
            }
        }
        return vars;
    }
}
