/*
 * Posts a user name and ID number with an authority token to the ID-check endpoint and returns the
 * reply's ret and msg in an AuthIdBean, never throwing.
 */
package com.garlator.dyrz.service;

import com.garlator.dyrz.bean.AuthIdBean;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.utils.HttpUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthServer {
	public static AuthIdBean authID(String authorityToken, String userName, String idNo) {
		AuthIdBean bean = new AuthIdBean();

		try {
			// Each value is URL-encoded on its own so separators stay inside it; for example "A&B"
			// becomes "A%26B".
			String temp_user_name = URLEncoder.encode(userName, "UTF-8");
			String temp_id_no = URLEncoder.encode(idNo, "UTF-8");

			String url = Config.temp_auth_url + Config.server_version + Config.auth_id;
			String param = "userName=" + temp_user_name + "&idNo=" + temp_id_no;
			String result = HttpUtils.doPost(authorityToken, url, param);
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jObject = (JSONObject) jsonParser.nextValue();

			int ret = jObject.getInt("ret");
			bean.setRet(ret);

			String msg = URLDecoder.decode(jObject.getString("msg"), "UTF-8");
			bean.setMessage(msg);
		} catch (Exception ex) {
			ex.printStackTrace();
			bean.setRet(10000);
			bean.setMessage(ex.getLocalizedMessage());
		}

		return bean;
	}
}
