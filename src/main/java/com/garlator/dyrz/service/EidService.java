/*
 * Posts a user's name, ID number, eID issuer and serial numbers, the signed data and its signature
 * to the eID endpoint, returning true only when the reply's ret is 0.
 */
package com.garlator.dyrz.service;

import com.garlator.dyrz.bean.EidInfoBean;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.utils.HttpUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.json.JSONTokener;

public class EidService {
	public static boolean authEid(EidInfoBean bean) {
		boolean flag = false;

		String url = Config.server_url + Config.server_version + Config.auth_eid;

		try {
			// A null getter result makes encode throw, which ends in false like any other error.
			String param = "userName=" + URLEncoder.encode(bean.getUserName(), "UTF-8") + "&idNo="
					+ URLEncoder.encode(bean.getIdNo(), "UTF-8") + "&eidIssuer="
					+ URLEncoder.encode(bean.getEidIssuer(), "UTF-8") + "&eidIssuerSn="
					+ URLEncoder.encode(bean.getEidIssuerSn(), "UTF-8") + "&eidSn="
					+ URLEncoder.encode(bean.getEidSn(), "UTF-8") + "&dataToSign="
					+ URLEncoder.encode(bean.getDataToSign(), "UTF-8") + "&eidSign="
					+ URLEncoder.encode(bean.getEidSign(), "UTF-8");
			String response = HttpUtils.doPost(url, param);
			// The whole body is URL-decoded before parsing, unlike AuthServer, which decodes only
			// msg.
			String result = URLDecoder.decode(response, "UTF-8");

			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject jObject = (JSONObject) jsonParser.nextValue();

			int ret = jObject.getInt("ret");
			if (ret == 0) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception ex) {
			// False therefore covers both a rejected eID and a request or parse failure.
			ex.printStackTrace();
			flag = false;
		}

		return flag;
	}
}
