/*
 * Holds one carousel entry's id, picture addresses, title, detail page and creation date; of
 * these, only pictureUrl, title and detailUrl can be read back.
 */
package com.eltevo.shmh.mode;

import java.io.Serializable;

/**
 * A picture news item of the home carousel.
 */
public class PicNews implements Serializable {
	/**
	 * Fixed so that serialized copies stay readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String pictureRelativeURL;
	private String pictureUrl;
	private String title;
	private String detailUrl;
	private String createDate;

	public void setId(int id) {
		this.id = id;
	}

	public void setPictureRelativeURL(String pictureRelativeURL) {
		this.pictureRelativeURL = pictureRelativeURL;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
