/*
 * Sends a Request through one shared Apache HttpClient, by GET or by POST, and returns the
 * Response subclass that the request chooses for the reply. For a 2xx status the body is passed to
 * request.getMatchResponse and then to handle. Any other status, and every caught exception,
 * becomes a FailResponse whose FailType tells why the request failed. Both send methods are
 * synchronized on the instance, so requests made through one Client run one at a time. The async
 * methods run a send on a new thread and give the result to every registered listener.
 */
package com.eltevo.json.client;

import com.eltevo.json.JSONException;
import com.eltevo.moudle.FailResponse;
import com.eltevo.moudle.FailResponse.FailType;
import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;
import com.eltevo.shmh.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 用与请求网络数据,并把结果自动解析为对应的Response对象
 */
@SuppressWarnings("deprecation")
public class Client {
    /**
     * Callbacks run on the worker thread started by an async method, not on the caller's thread.
     */
    public interface OnReceiveListener {
        public void onReceive(Response response, Request request, Object tag);

        public void rateOfProgress(int p);// 进度
    }

    /**
     * One client is shared by all requests. The timeouts set by a POST stay on its params, so
     * later GETs use them too.
     */
    private DefaultHttpClient httpClient = new DefaultHttpClient();
    /**
     * A copy-on-write set, so listeners can be added or removed while a worker thread iterates
     * over it. Adding the same listener twice keeps a single entry.
     */
    private Set<OnReceiveListener> onReceiveListeners = new CopyOnWriteArraySet<OnReceiveListener>();
    private List<Cookie> cookies = new ArrayList<Cookie>();

    /**
     * Never throws an Exception to the caller. It returns either the matched and parsed response
     * or a FailResponse.
     */
    public synchronized Response sendRequestGet(Request request) {
        Response response = null;
        // The catch order matters. ConnectException, ConnectTimeoutException and
        // UnsupportedEncodingException are all IOExceptions, so they must come before the
        // IOException catch to keep their own FailTypes.
        try {
            HttpGet httpGet = new HttpGet(request.toURL());
            LogUtil.i("json", "req:" + request.toURL());
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int status = httpResponse.getStatusLine().getStatusCode();
			LogUtil.i("zptest",""+status);
			// Only statuses 200 through 299 are parsed. For example, 302, 404 and 500 all give
			// NETERROR.
			if(status < HttpStatus.SC_OK || status >=HttpStatus.SC_MULTIPLE_CHOICES){
				if (httpResponse.getEntity() != null) {
					// Reads and discards the body so the connection is released for the next
					// request on the shared client.
					httpResponse.getEntity().consumeContent();
				}
				response = new FailResponse(FailType.NETERROR);
			}else{
				String string = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				LogUtil.i("json", "resp:" + string);
				// The request picks the Response subclass and receives the raw body text.
				response = request.getMatchResponse(string);
		           LogUtil.i("json", "resp:" + string);
		            // A null match is thrown as a plain Exception, so the final catch reports it
		            // as BAD_PORT.
		            if (response == null) {
		                throw new Exception("没有对应的response");
		            }
		            // A JSONException from handle becomes NOT_FOUND. Other exceptions from handle
		            // become BAD_PORT.
		            response.handle(string);
			}
        } 	catch (ConnectException e) {
        	response = new FailResponse(FailType.NET_UNABLE);
        } catch (ConnectTimeoutException e) {
            response = new FailResponse(FailType.TIMEOUT);
        } catch (UnsupportedEncodingException e) {
            response = new FailResponse(FailType.NOT_FOUND);
            LogUtil.e("json", "", e);
        } catch (ParseException e) {
        	response = new FailResponse(FailType.NOT_FOUND);
            LogUtil.e("json", "", e);
        } catch (IOException e) {
        	response = new FailResponse(FailType.NOT_FOUND);
            LogUtil.e("json", "", e);
        } catch (JSONException e) {
        	response = new FailResponse(FailType.NOT_FOUND);
            LogUtil.e("json", "", e);
        } catch (Exception e) {
        	// Catches everything else, including runtime exceptions, as BAD_PORT.
        	response = new FailResponse(FailType.BAD_PORT);
            LogUtil.e("json", "", e);
        }

        return response;
    }

    /**
     * Follows the same flow and failure mapping as sendRequestGet. It also sets timeouts first and
     * sends toJson() as the body.
     */
    public synchronized Response sendRequestPost(Request request) {
        Response response = null;
        try {
            HttpPost httpPost = new HttpPost(request.toURL());
            // Both limits are 20000 ms (20 s): one for connecting and one for waiting on data.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000); // 超时设置
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
            // A body is attached only when toJson() returns non-null. toJson() is called again for
            // the entity and again for the log.
            if (request.toJson() != null) {
                StringEntity se = new StringEntity(request.toJson(),
                        HTTP.UTF_8);
                httpPost.addHeader(
                        new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
                se.setContentType("text/json");
                httpPost.setEntity(se);
            }
            LogUtil.i("json", "req toJson:" + request.toJson());
            LogUtil.i("json", "req toUrl:" + request.toURL());
            HttpResponse httpResponse;
            httpResponse = httpClient.execute(httpPost);
            int status = httpResponse.getStatusLine().getStatusCode();
            if(status < HttpStatus.SC_OK || status >=HttpStatus.SC_MULTIPLE_CHOICES){
            	if (httpResponse.getEntity() != null) {
            		httpResponse.getEntity().consumeContent();
            	}
            	response = new FailResponse(FailType.NETERROR);
            }else{
            	String string = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
           	 LogUtil.i("json", "resp:" + string);
                response = request.getMatchResponse(string);
      
                if (response == null) {
                    throw new Exception("没有对应的response");
                }
                response.handle(string);
            }
        } catch (ConnectException e) {
        	response = new FailResponse(FailType.NET_UNABLE);
        } catch (ConnectTimeoutException e) {
        	 LogUtil.i("json", "ConnectTimeoutException");
        	response = new FailResponse(FailType.TIMEOUT);
        } catch (UnsupportedEncodingException e) {
        	response = new FailResponse(FailType.NOT_FOUND);
            LogUtil.e("json", "", e);
        } catch (ParseException e) {
        	response = new FailResponse(FailType.NOT_FOUND);
            LogUtil.e("json", "", e);
        } catch (IOException e) {
        	response = new FailResponse(FailType.NOT_FOUND);
            LogUtil.e("json", "", e);
        } catch (JSONException e) {
        	response = new FailResponse(FailType.NOT_FOUND);
            LogUtil.e("json", "", e);
        } catch (Exception e) {
        	response = new FailResponse(FailType.BAD_PORT);
            LogUtil.e("json", "", e);
        }

        return response;
    }

    /**
     * Writes the string's bytes in the platform default charset, creating the parent directories
     * and the file when they are missing. Errors are printed and swallowed, so the caller gets no
     * sign of failure.
     */
    public static void saveFile(String toSaveString, String filePath) {
        try {
            File saveFile = new File(filePath);
            if (!saveFile.exists()) {
                File dir = new File(saveFile.getParent());
                dir.mkdirs();
                saveFile.createNewFile();
            }
            // Opens without append, so an existing file is overwritten.
            FileOutputStream outStream = new FileOutputStream(saveFile);
            try {
                outStream.write(toSaveString.getBytes());
            } finally {
                outStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts its own thread. Because the send methods are synchronized, concurrent calls
     * queue on the Client's lock.
     */
    public void asyncSendRequest(final Request request, final Object tag) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Response response = null;
                switch (request.getHttpRequestType()) {
                    case GET:
                        response = sendRequestGet(request);
                        break;
                    case POST:
                        response = sendRequestPost(request);
                        break;
                    // Any type other than GET or POST is sent as a POST.
                    default:
                    	 response = sendRequestPost(request);
                        break;
                }

                // Every listener receives every result. Listeners can use the request or the tag
                // to tell calls apart.
                for (OnReceiveListener onReceiveListener : onReceiveListeners) {
                    onReceiveListener.onReceive(response, request, tag);
                }
            }
        }.start();
    }

    /**
     * Always POSTs, whatever getHttpRequestType returns.
     */
    public void asyncSendRequestPost(final Request request, final Object tag) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                Response response = sendRequestPost(request);
                for (OnReceiveListener onReceiveListener : onReceiveListeners) {
                    onReceiveListener.onReceive(response, request, tag);
                }
            }
        }.start();
    }

    /**
     * Listeners receive a null tag.
     */
    public void asyncSendRequest(final Request request) {
        asyncSendRequest(request, null);
    }

    public void addOnReceiveListener(OnReceiveListener onReceiveListener) {
        onReceiveListeners.add(onReceiveListener);
    }

    public void removeOnReceiveListener(OnReceiveListener onReceiveListener) {
        onReceiveListeners.remove(onReceiveListener);
    }

    public void removeAllOnReceiveListener(){
    	onReceiveListeners.clear();
    }
    public List<Cookie> getCookies() {
        return cookies;
    }



}
