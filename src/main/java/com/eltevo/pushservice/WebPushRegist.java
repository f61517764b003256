/*
 * Registers a device token and user id with a web push server through HTTP form posts. With the
 * Context constructor, setUid loads the endpoints, appid and pf from the notification.properties
 * asset and the token from the "notification" preferences. It then posts a discard request on a
 * worker thread and, only if that returns 200, the registration request. A successful registration
 * stores overreq=true; a non-200 reply to either post calls the optional needRegister callback.
 * One HttpClient and the httpPost field are shared across these requests.
 */
package com.eltevo.pushservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltevo.context.AppContext;
import com.eltevo.shmh.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WebPushRegist {
	
	private String url;
	private String appid;
	private String pf;
	private String uid;
	private String devid;
	private HttpPost httpPost;
	private Context context;
	private HttpClient client;
	private SharedPreferences notificationSP;
	private String urldiscard;
	public isNeedRegister needRegister;
	
	/**
	 * Sets the request fields directly without a Context, so notificationSP stays null; webReg and
	 * the success branch of startReguser read it, and only the Context constructor sets it up.
	 */
	public WebPushRegist(String url,String appid,String pf,String uid,String id){
		this.url = url;
		this.appid = appid;
		this.pf = pf;
		this.uid = uid;
		this.devid = id;
		client = new DefaultHttpClient();
		
	};
    
	/**
	 * Only context and the preferences are set here; url, urldiscard, appid, pf and devid stay
	 * unset until setUid runs webReg.
	 */
	public WebPushRegist(Context context){
		this.context = context;
		notificationSP = context.getSharedPreferences("notification", Context.MODE_PRIVATE);
		client = new DefaultHttpClient();
		
	};
    /**
     * The order matters: webReg must fill the endpoints and devid before disCardUser reads them on
     * its thread. The method returns at once, while the network chain continues in the background.
     */
    public void setUid(String uid){
    	this.uid = uid;
    	LogUtil.d("service frame", "web注册");
		webReg(context);   
		
		disCardUser();
		
		
		
    }

	/**
	 * Posts appid, pf and devid to urldiscard on a new thread. Only a 200 reply leads to
	 * startReguser, which runs on that same thread, so registration always follows a successful
	 * discard.
	 */
	public void disCardUser() {
		
		new Thread(){
			public void run(){
				httpPost = new HttpPost(urldiscard);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("appid", appid));
				params.add(new BasicNameValuePair("pf", pf));
				LogUtil.d("pushtest", "token="+devid);
				params.add(new BasicNameValuePair("devid", devid));
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpResponse response;
					
					response = client.execute(httpPost);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						LogUtil.d("service frame", "web删除数据成功");
						
						String strResult = EntityUtils.toString(response
								.getEntity());
						if (strResult != null && strResult.equals("")) {

						}
						/** 增加web注册 */
						startReguser();
					}
					else{
						// The unread body is consumed so the connection goes back to the single
						// DefaultHttpClient and later requests on it can proceed.
						if (response.getEntity() != null) {
							response.getEntity().consumeContent();
						}
						if(needRegister != null){
							needRegister.isRegister();
						}
						LogUtil.d("service frame", "web删除数据失败");
						
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
			
		}.start();
		
		
	}

	/**
	 * Blocks the calling thread for the whole request. On 200 it commits overreq=true
	 * synchronously, so a later read of the preferences sees registration as done. Network
	 * exceptions are only printed and change no state.
	 */
	public void startReguser() {
		httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", appid));
		params.add(new BasicNameValuePair("pf", pf));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("devid", devid));
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response;
			
			response = client.execute(httpPost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				System.out.println("数据发送成功");
				
				/** 记录web注册 */
				SharedPreferences.Editor editor = notificationSP.edit();
				editor.putBoolean("overreq", true);
				editor.commit();
				
				LogUtil.d("service frame", "token值="+devid);
				LogUtil.d("service frame", "web注册成功");
				System.out.println("uid="+uid);
				
				String strResult = EntityUtils.toString(response
						.getEntity());
				if (strResult != null && strResult.equals("")) {

				}
			}
			else{
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				if(needRegister != null){
					needRegister.isRegister();
				}
				LogUtil.d("service frame", "web注册失败");
				
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	};
    
  /**
   * 重新注册，重复发送请求
   * */
    public void startRequest(){
    	// A retry path that sends the same four form fields as startReguser, but on its own thread
    	// with a local HttpPost. It neither writes overreq nor calls needRegister on failure.
    	System.out.println("进行了重新注册web");
		new Thread() {
			public void run() {
				
				
				HttpPost httpPost = new HttpPost(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("appid", appid));
				params.add(new BasicNameValuePair("pf", pf));
				params.add(new BasicNameValuePair("uid", uid));
				params.add(new BasicNameValuePair("devid", devid));

				try {
					// 设置httpPost请求参数
					httpPost.setEntity(new UrlEncodedFormEntity(params,
							HTTP.UTF_8));
					HttpResponse response;

					response = client.execute(httpPost);

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						
						LogUtil.d("service frame", "token值="+devid);
						LogUtil.d("service frame", "web注册成功");
						String strResult = EntityUtils.toString(response
								.getEntity());
						if (strResult != null && strResult.equals("")) {

						}
					} else {
						if (response.getEntity() != null) {
							response.getEntity().consumeContent();
						}
						LogUtil.d("service frame", "web注册失败");
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}.start();
    };
	    
    /**
     * When no token has been saved yet, devid falls back to "", and that empty value is then sent
     * in both forms.
     */
    private void webReg(Context context){
    	Properties propertiesfile = loadProperties(context,"notification.properties");
    	url = AppContext.resolve(propertiesfile.getProperty("url"));
    	appid = propertiesfile.getProperty("appid");
    	pf = propertiesfile.getProperty("pf");
    	
    	devid = notificationSP.getString("token", "");
    	urldiscard = AppContext.resolve(propertiesfile.getProperty("urldiscard"));
    	   	
    };
    
    /**
     * Returns null when the asset cannot be opened or parsed. The stream is closed in finally
     * either way, and errors from close are ignored.
     */
    private Properties loadProperties(Context context, String filename) {
		Properties prop = new Properties();
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(filename);
			prop.load(inputStream);
		} catch (IOException e) {
			LogUtil.w("ss", "can't find file: " + filename, e);

			prop = null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return prop;
	}
    
	/**
	 * 发现是否web注册的接口 
	 * */
	public interface isNeedRegister{
		public void isRegister();
	};
	
	/**
	 * The callback can fire on the disCardUser worker thread or on whatever thread called
	 * startReguser, so implementations cannot rely on running on the main thread.
	 */
	public void setIsNeedRegister(isNeedRegister needre){
		this.needRegister = needre;
	};
};
