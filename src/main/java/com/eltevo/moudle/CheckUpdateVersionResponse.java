/*
 * Parses an update-check reply. After the base parsing, it reads the id, version, force flag and
 * download URL from the "result" object. It then turns the AppUpdateContentList array into
 * UpdateContent items that hold only the text.
 */
package com.eltevo.moudle;

import com.eltevo.json.JSONArray;
import com.eltevo.json.JSONException;
import com.eltevo.json.JSONObject;
import com.eltevo.shmh.mode.UpdateContent;

import java.util.ArrayList;

public class CheckUpdateVersionResponse extends Response {

	private int id;
	private String version;
	private boolean forceUpdate;
	private String downloadURL;
	private ArrayList<UpdateContent> appUpdateContentList;

	@Override
	protected void parseJSONObject(JSONObject jsonObject)
			throws JSONException, Exception {
		super.parseJSONObject(jsonObject);
		// "result" is required: getJSONObject has no fallback. The opt reads below do fall back to
		// 0, empty text or false when a key is missing.
		JSONObject jsonObject2 = jsonObject.getJSONObject("result");
		{
			this.id = jsonObject2.optInt("Id");
			this.version = jsonObject2.optString("Version");
			this.forceUpdate = jsonObject2.optBoolean("ForceUpdate");
			this.downloadURL = jsonObject2.optString("DownloadURL");
			// A new list is made on every parse, so a reply without the array yields an empty list
			// rather than null. Before any parse, the getter returns null.
			appUpdateContentList = new ArrayList<UpdateContent>();
			JSONArray jsonaArray = jsonObject2
					.optJSONArray("AppUpdateContentList");
			// optJSONArray returns null when the key is missing or is not an array.
			if (jsonaArray != null) {
				for (int i = 0; i < jsonaArray.length(); i++) {
					// Each element must be an object, and only its UpdateContent key is read. For
					// example, [{"UpdateContent":"x"}] gives one item with content "x".
					JSONObject infoJson = jsonaArray.getJSONObject(i);
					{
						UpdateContent pn = new UpdateContent();
						pn.setContent(infoJson.optString("UpdateContent"));
						appUpdateContentList.add(pn);
					}
				}
			}
		}
	}

	public ArrayList<UpdateContent> getAppUpdateContentList() {
		return appUpdateContentList;
	}

	public void setAppUpdateContentList(
			ArrayList<UpdateContent> appUpdateContentList) {
		this.appUpdateContentList = appUpdateContentList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		this.forceUpdate = forceUpdate;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}

}
