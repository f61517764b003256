/*
 * Parses a login reply by its status and msg fields rather than the base code check, and copies
 * user details only when status is 0.
 */
package com.eltevo.moudle;

import com.eltevo.json.JSONException;
import com.eltevo.json.JSONObject;
import com.eltevo.shmh.util.LogUtil;

public class UserLoginResponse extends Response {
	private String username;
	private String guid;
	private boolean isydbg;
	private String ydbgurl;
	private int status;
	private String msg;
	private String accountUID;
	
 

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public boolean isydbg() {
		return isydbg;
	}

	public void setIsydbg(boolean isydbg) {
		this.isydbg = isydbg;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getYdbgurl() {
		return ydbgurl;
	}

	public void setYdbgurl(String ydbgurl) {
		this.ydbgurl = ydbgurl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	
	public String getAccountUID() {
		return accountUID;
	}

	public void setAccountUID(String accountUID) {
		this.accountUID = accountUID;
	}

	@Override
	protected void parseJSONObject(JSONObject jsonObject)
			throws JSONException, Exception {
		LogUtil.i("zptest", "fffffffff"+jsonObject.toString());
		// Without a super call, code keeps its default 0 and isSuccess reports false whatever the
		// reply contains.
		status=jsonObject.getInt("status");
		msg=jsonObject.getString("msg");
		// Any non-zero status leaves username, guid, ydbgurl and accountUID null and isydbg false;
		// unlike ThirdLoginResponse, accountUID is read here from the user object.
		if(status==0){
			JSONObject user=jsonObject.getJSONObject("user");
			username=user.getString("username");
			guid=user.getString("guid");
			isydbg=user.getBoolean("isydbg");
			ydbgurl=user.getString("ydbgurl");
			accountUID=user.getString("accountUID");
		}
		
	}

	
	
}
