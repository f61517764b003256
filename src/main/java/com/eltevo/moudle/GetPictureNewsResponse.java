/*
 * Turns the server's picture-news reply into a list of PicNews items. The base parser runs first
 * and throws unless code is 200; only after that is each element of the result array copied field
 * by field into a new PicNews.
 */
package com.eltevo.moudle;

import com.eltevo.json.JSONArray;
import com.eltevo.json.JSONException;
import com.eltevo.json.JSONObject;
import com.eltevo.shmh.mode.PicNews;

import java.util.ArrayList;
import java.util.List;

public class GetPictureNewsResponse extends Response {
	
	/**
	 * Never cleared, so parsing twice into one object appends the second batch after the first.
	 */
	private List<PicNews> picNews = new ArrayList<>();
	
	@Override
	protected void parseJSONObject(JSONObject jsonObject)
			throws JSONException, Exception {
		super.parseJSONObject(jsonObject);
		JSONArray jsonaArray=jsonObject.getJSONArray("result");
		for(int i = 0; i < jsonaArray.length() ; i ++){
			JSONObject infoJson = jsonaArray.getJSONObject(i);
			PicNews pn = new PicNews();
			pn.setId(infoJson.optInt("Id"));
			pn.setPictureRelativeURL(infoJson.optString("PictureRelativeURL"));
			pn.setPictureUrl(infoJson.optString("PictureURL"));
			pn.setTitle(infoJson.optString("Title"));
			pn.setDetailUrl(infoJson.optString("DetailURL"));
			pn.setCreateDate(infoJson.optString("CreateDate"));
			picNews.add(pn);
		}
		
	}

	public List<PicNews> getPicNews() {
		return picNews;
	}

	public void setPicNews(List<PicNews> picNews) {
		this.picNews = picNews;
	}
	
	

}
