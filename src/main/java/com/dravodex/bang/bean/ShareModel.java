/*
 * Carries what one share needs as a plain bean, with one getter and one setter per field.
 */
package com.dravodex.bang.bean;

/**
 * 分享内容: title, link, text and image (an image url, or a drawable resource id)
 */
public class ShareModel {
    private String title;
    private String url;
    private String msg;
    /**
     * The image given as a url; null until set.
     */
    private String urlImage;
    /**
     * The image given as a drawable resource id instead; 0 until set, since int fields start at
     * zero.
     */
    private int urlResuose;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public int getUrlResuose() {
        return urlResuose;
    }

    public void setUrlResuose(int urlResuose) {
        this.urlResuose = urlResuose;
    }
}
