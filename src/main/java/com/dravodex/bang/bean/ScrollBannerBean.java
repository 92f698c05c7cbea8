/*
 * Holds one hot route shown on the home banner: ids, title, team flag and image url, each with a
 * getter and a setter.
 */
package com.dravodex.bang.bean;

/**
 * 首页滚动的热门线路
 */
public class ScrollBannerBean {
    private String lineId;
    private String lineTitle;
    /**
     * Kept as a String like every other field here, not as a boolean, and null until set.
     */
    private String isTeam;
    private String sendId;
    private String imgUrl;

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getLineTitle() {
        return lineTitle;
    }

    public void setLineTitle(String lineTitle) {
        this.lineTitle = lineTitle;
    }

    public String getIsTeam() {
        return isTeam;
    }

    public void setIsTeam(String isTeam) {
        this.isTeam = isTeam;
    }

    public String getSendId() {
        return sendId;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
