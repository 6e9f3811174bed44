/*
 * Holds one category entry: an id, a name and an icon URL, plus an image resource number, and
 * implements Serializable. Two shorter constructors forward to the four-argument one and fill in
 * fixed values for the fields they lack, while setters allow each field to be changed afterwards.
 */
package com.pelletra.watch_dial.entity;

import java.io.Serializable;

public class CategoryResp implements Serializable {
    private int appClassId;
    private String appClassName;
    private String appClassIconUrl;
    private int imageRes;

    /**
     * An entry built from only a name and an image resource gets id -1 and an empty icon URL.
     */
    public CategoryResp(String appClassName, int imageRes) {
        this(-1, appClassName, "", imageRes);
    }

    /**
     * An entry built from id, name and URL gets imageRes 0.
     */
    public CategoryResp(int appClassId, String appClassName, String appClassIconUrl) {
        this(appClassId, appClassName, appClassIconUrl, 0);
    }

    public CategoryResp(int appClassId, String appClassName, String appClassIconUrl, int imageRes) {
        this.appClassId = appClassId;
        this.appClassName = appClassName;
        this.appClassIconUrl = appClassIconUrl;
        this.imageRes = imageRes;
    }

    public int getAppClassId() {
        return appClassId;
    }

    public void setAppClassId(int appClassId) {
        this.appClassId = appClassId;
    }

    public String getAppClassName() {
        return appClassName;
    }

    public void setAppClassName(String appClassName) {
        this.appClassName = appClassName;
    }

    public String getAppClassIconUrl() {
        return appClassIconUrl;
    }

    public void setAppClassIconUrl(String appClassIconUrl) {
        this.appClassIconUrl = appClassIconUrl;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }
}
