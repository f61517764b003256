package com.eltevo.shmh.vpn;

import org.json.JSONObject;

/**
 * JS plugin for the page's own screen: androidSHMH:///request?class=WebPlugin&method=refresh&code=cb
 * reloads the page and answers androidSHMH.cb({}).
 */
public class WebPlugin implements IPackage {

	public void refresh(VPNWebviewActivity activity, JSONObject params) {
		activity.reportSuccess(null, params.optString("code"));
		activity.refresh();
	}
}
