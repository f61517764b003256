/*
 * Base type for every request: a subclass names its method, HTTP verb and full URL, and supplies
 * the response object that will parse the reply.
 */
package com.eltevo.moudle;

import com.eltevo.context.AppContext;
import com.eltevo.json.JSONException;

/**
 * 所有请求对象的基类
 * 
 */
public abstract class Request {
	
	/**
	 * Read from AppContext when the request is created, so later changes to AppContext do not
	 * reach requests that already exist.
	 */
	protected String baseUrl = AppContext.baseUrl;
	protected String baseloginUrl=AppContext.baseloginUrl;

	/**
	 * 请求数据的json样式 body
	 * 
	 * @throws JSONException
	 */
	public String toJson() throws JSONException {
		return null;
	}

	/**
	 * 获取该请求对象所属于的模块
	 */
	public abstract String getMoudle();

	/**
	 * 获取该请求对象中的方法名称
	 */
	public abstract String getMethod();

	/**
	 * 获取该请求对象完整的url
	 */
	public abstract String toURL();

	/**
	 * 获取该Request的标识名（根据类名特征，一般该方法由父类实现）
	 */
	public String getIdentifyName() {
		// Cuts the name at Request, so IsUserRequest gives IsUser; a class name without Request
		// makes indexOf return -1 and substring throw.
		String className = this.getClass().getSimpleName();
		int index = className.indexOf("Request");
		return className.substring(0, index);
	}

	/**
	 * 获取该Request对应的http请求类型
	 */
	public abstract HttpRequestType getHttpRequestType();

	/**
	 * 获取与该请求相匹配的响应类
	 */
	public abstract Response getMatchResponse(String jsonString);

	public enum HttpRequestType {
		POST, GET
	}

}
