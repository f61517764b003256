/*
 * Parses a menu reply. After the base parsing, each object in the "result" array becomes a
 * MenuInfo added to menuInfos in array order. Each field is read with an opt call, so a missing
 * key takes a default value.
 */
package com.eltevo.moudle;

import com.eltevo.json.JSONArray;
import com.eltevo.json.JSONException;
import com.eltevo.json.JSONObject;
import com.eltevo.shmh.mode.MenuInfo;

import java.util.ArrayList;
import java.util.List;

public class GetMenuFullListResponse extends Response {
	/**
	 * The list starts empty, and parsing appends to it rather than replacing it.
	 */
	private List<MenuInfo> menuInfos = new ArrayList<MenuInfo>();
	@Override
	protected void parseJSONObject(JSONObject jsonObject)
			throws JSONException, Exception {
		super.parseJSONObject(jsonObject);
		// "result" must be an array. If it is absent or not an array, the parse fails, unlike the
		// optional item fields.
		JSONArray jsonaArray = jsonObject.getJSONArray("result");
		{
			for (int i = 0; i < jsonaArray.length(); i++) {
				// Each element must itself be an object.
				JSONObject infoJson = jsonaArray.getJSONObject(i);
				{
					MenuInfo mi = new MenuInfo();
					mi.setId(infoJson.optInt("Id"));
					mi.setMenuIconRelativeURL(infoJson.optString("MenuIconRelativeURL"));
					mi.setMenuIconURL(infoJson.optString("MenuIconURL"));
					mi.setTitle(infoJson.optString("Title"));
					mi.setModuleRelativeURL(infoJson.optString("ModuleRelativeURL"));
					mi.setModuleURL(infoJson.optString("ModuleURL"));
					// A missing boolean defaults to false and a missing int to 0. For example, an
					// item without Sequence gets sequence 0.
					mi.setDeleted(infoJson.optBoolean("Deleted"));
					mi.setSequence(infoJson.optInt("Sequence"));
					mi.setShowInMainScreen(infoJson.optBoolean("ShowInMainScreen"));
					mi.setModifiyDate(infoJson.optString("ModifiyDate"));
					mi.setCreateDate(infoJson.optString("CreateDate"));
					mi.setMenuVersion(infoJson.optString("MenuVersion"));
					menuInfos.add(mi);
				}
			}
		}
	}
	public List<MenuInfo> getMenuInfos() {
		return menuInfos;
	}
	public void setMenuInfos(List<MenuInfo> menuInfos) {
		this.menuInfos = menuInfos;
	}

}
