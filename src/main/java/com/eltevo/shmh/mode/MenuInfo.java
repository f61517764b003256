/*
 * Holds one menu entry's title, order, link, icon, visibility, version and date data as a
 * serializable bean that is filled through setters. Identity rests on id alone: equals and
 * hashCode read only that field, so two entries with the same id but different titles or URLs
 * count as one item in sets and maps. The menu version can be set from an int or parsed from a
 * string, and the string form keeps the old value when parsing fails.
 */
package com.eltevo.shmh.mode;

import java.io.Serializable;

public class MenuInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private int sequence;
	private String moduleRelativeURL;
	private String moduleURL;
	private String menuIconURL;
	private String menuIconRelativeURL;
	private boolean showInMainScreen;
	private boolean deleted;
	private String modifiyDate;
	private String createDate;
	private int menuVersion;
	private boolean isShowNew;
	
	public boolean isShowNew() {
		return isShowNew;
	}
	public void setShowNew(boolean isShowNew) {
		this.isShowNew = isShowNew;
	}
	public int getMenuVersion() {
		return menuVersion;
	}
	/**
	 * Parses the text as a decimal int. On input such as "2a" or null, Integer.parseInt throws
	 * NumberFormatException, which is caught and printed, so menuVersion keeps its previous value
	 * (0 on a fresh object).
	 */
	public void setMenuVersion(String menuVersion) {
		try{
			this.menuVersion = Integer.parseInt(menuVersion);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	public void setMenuVersion(int menuVersion) {
		this.menuVersion = menuVersion;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		return id + prime;
	}
	@Override
	public boolean equals(Object obj) {
		if(obj == null){
			return false;
		}
		// Compares exact classes, so a subclass instance never equals a plain MenuInfo even when
		// the ids match.
		if(getClass() != obj.getClass()){
			return false;
		}
		return id == ((MenuInfo)obj).id;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMenuIconRelativeURL() {
		return menuIconRelativeURL;
	}
	public void setMenuIconRelativeURL(String menuIconRelativeURL) {
		this.menuIconRelativeURL = menuIconRelativeURL;
	}
	public String getMenuIconURL() {
		return menuIconURL;
	}
	public void setMenuIconURL(String menuIconURL) {
		this.menuIconURL = menuIconURL;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getModuleRelativeURL() {
		return moduleRelativeURL;
	}
	public void setModuleRelativeURL(String moduleRelativeURL) {
		this.moduleRelativeURL = moduleRelativeURL;
	}
	public String getModuleURL() {
		return moduleURL;
	}
	public void setModuleURL(String moduleURL) {
		this.moduleURL = moduleURL;
	}
	public boolean isDeleted() {
		return deleted;
	}
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	public boolean isShowInMainScreen() {
		return showInMainScreen;
	}
	public void setShowInMainScreen(boolean showInMainScreen) {
		this.showInMainScreen = showInMainScreen;
	}
	public String getModifiyDate() {
		return modifiyDate;
	}
	public void setModifiyDate(String modifiyDate) {
		this.modifiyDate = modifiyDate;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
