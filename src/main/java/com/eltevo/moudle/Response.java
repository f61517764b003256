/*
 * Base for every reply: a JSON string is parsed either in the constructor or through handle, and
 * both paths end in parseJSONObject, which subclasses override. Subclasses that call super first
 * get code, reason and stacktrace read, and a non-200 code raises an Exception before their
 * payload is touched.
 */
package com.eltevo.moudle;

import com.eltevo.json.JSONException;
import com.eltevo.json.JSONObject;
import com.eltevo.shmh.util.LogUtil;

/**
 * 所有响应对象的基类
 * 
 */
public abstract class Response {

	/**
	 * Only 200 counts as success; the default 0 does not.
	 */
	private int code;
	private String reason;
	private String stacktrace;

	/**
	 * 构造响应对象并将传过来的结果Json字符串转换成相应的响应对象
	 * 
	 * @throws Exception
	 * @throws JSONException
	 */
	public Response(String jsonString) throws JSONException, Exception {
		super();
		// Runs the subclass override during construction, before the subclass's own field
		// initializers have executed.
		parseJSONString(jsonString);
	}

	/**
	 * Leaves every field at its default until handle is called.
	 */
	public Response() {

	}

	/**
	 * 将传过来的结果Json字符串转换成相应的响应对象
	 * 
	 * @throws Exception
	 * @throws JSONException
	 */
	public void handle(String jsonString) throws JSONException, Exception {
		parseJSONString(jsonString);
	}

	private void parseJSONString(String jsonString) throws JSONException,
			Exception {
		JSONObject jsonObject = new JSONObject(jsonString);
		parseJSONObject(jsonObject);
	}

	/**
	 * 判断是否成功
	 */
	public boolean isSuccess() {

		if (code == 200) {

			return true;
		}
		return false;
	}

	/**
	 * 将从服务器返回的JSON数据解析成相应的响应对象属性
	 * 
	 * @throws Exception
	 * @throws JSONException
	 */
	protected void parseJSONObject(JSONObject jsonObject) throws JSONException,
			Exception {
		LogUtil.i("zptest", jsonObject.toString());
		// All three keys are read with get accessors, so a reply must carry each of them.
		code = jsonObject.getInt("code");
		reason = jsonObject.getString("reason");
		stacktrace = jsonObject.getString("stacktrace");
		// The fields are already set when this throws, so a caller still holding the object can
		// read code and reason.
		if (!isSuccess()) {
			throw new Exception();
		}
	}

	/**
	 * 获取该Response类的标识名（根据类名特征，一般该方法由父类实现）
	 */
	public String getIdentifyName() {
		String className = this.getClass().getSimpleName();
		int index = className.indexOf("Response");
		return className.substring(0, index);
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getStacktrace() {
		return stacktrace;
	}

	public void setStacktrace(String stacktrace) {
		this.stacktrace = stacktrace;
	}

}
