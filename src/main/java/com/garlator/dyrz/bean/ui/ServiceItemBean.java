/*
 * Immutable item for the home screen's list of methods. The constructor sets the id, the text and
 * the icon, which is held as an int, and there are no setters.
 */
package com.garlator.dyrz.bean.ui;

/**
 * 首页认证方式：id、名称、图标
 */
public class ServiceItemBean {

    private int id;
    private String text;
    private int pictureId;

    public ServiceItemBean(int id, String text, int pictureId) {
        this.id = id;
        this.text = text;
        this.pictureId = pictureId;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public int getPictureId() {
        return pictureId;
    }
}
