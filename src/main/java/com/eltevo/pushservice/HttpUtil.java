/*
 * Posts four form fields (appid, pf, uid, devid) as UTF-8 to one URL on a background thread and
 * reports the outcome through a listener. startRequest builds the POST, runs it on a new thread
 * and hands the result to a Handler as a Message: what 1 carries the response body on HTTP 200,
 * and what 2 marks failure. The Handler is created along with the object, so it dispatches on the
 * constructing thread's looper to SendRequestLinstener, and setListener must be called before the
 * first reply arrives. One DefaultHttpClient is kept and reused by every request thread.
 */
package com.eltevo.pushservice;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtil
{
    private String url;
    private String appid;
    private String pf;
    private String uid;
    private String devid;

    /**
     * Created once in the constructor and shared by every thread that startRequest launches.
     */
    private HttpClient client;

    public HttpUtil(String url, String appid, String pf, String uid, String devid)
    {
        this.url = url;
        this.appid = appid;
        this.pf = pf;
        this.uid = uid;
        this.devid = devid;
        client = new DefaultHttpClient();
    }

    public void startRequest()
    {
        new Thread()
        {
            public void run()
            {
                // 首先创建请求方法
                HttpPost httpPost = new HttpPost(url);

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("appid", appid));
                params.add(new BasicNameValuePair("pf", pf));
                params.add(new BasicNameValuePair("uid", uid));
                params.add(new BasicNameValuePair("devid", devid));

                Message msg = Message.obtain();
                try
                {
                    // UrlEncodedFormEntity can throw UnsupportedEncodingException, which is an
                    // IOException, so an encoding failure ends in the IOException branch with what
                    // 2.
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                    // 执行请求
                    HttpResponse httpResponse = client.execute(httpPost);
                    // 判断是否请求成功
                    if (httpResponse.getStatusLine().getStatusCode() == 200)
                    {
                        // 获取返回的数据
                        String result = EntityUtils.toString(httpResponse.getEntity());
                        msg.obj = result;
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                    else
                    {
                        // A non-200 reply has its body consumed first so the connection can be
                        // released, and the failure is then sent with obj left null, so
                        // onRequestFailue receives null.
                        if (httpResponse.getEntity() != null)
                        {
                            httpResponse.getEntity().consumeContent();
                        }
                        handler.sendEmptyMessage(2);
                    }
                }
                catch (ClientProtocolException e)
                {
                    msg.obj = "ClientProtocolException";
                    msg.what = 2;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    msg.obj = "IOException";
                    msg.what = 2;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private SendRequestLinstener listener;

    public void setListener(SendRequestLinstener listener)
    {
        this.listener = listener;
    }

    public interface SendRequestLinstener
    {
        public void onRequestSuccess(String response);

        public void onRequestFailue(String msg);
    }

    /**
     * The no-argument Handler binds to the looper of the thread constructing HttpUtil. what 1 goes
     * to onRequestSuccess; every other value, including 2 with a null obj, goes to
     * onRequestFailue.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                listener.onRequestSuccess((String) msg.obj);
            }
            else
            {
                listener.onRequestFailue((String) msg.obj);
            }
        }
    };
}
