package com.eltevo.shmh.mode;

/**
 * One line of a new version's change list.
 */
public class UpdateContent {
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
