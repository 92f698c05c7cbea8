/*
 * Holds one record of order and product details as plain String properties, set and read through
 * getters and setters with no checking or conversion. Every field is text, including counts,
 * prices and times, so any arithmetic or date handling falls to the caller. A field that was never
 * set reads back as null. Being Serializable lets a whole record be passed where Java
 * serialization is used, such as an Intent extra or a Bundle.
 */
package com.dravodex.bang.bean;

import java.io.Serializable;

public class MyCarDetailBean implements Serializable {
    private String TouName;
    private String TouPhone;
    private String UserName;
    private String UserNamePhone;
    /**
     * Kept as a String like the other fields, so a quantity such as "3" must be parsed before use.
     * It holds any text the setter received.
     */
    private String buyNum;
    /**
     * AddTime and SystemTime are both plain strings; the bean never compares or parses them, so
     * any ordering between them is up to the code that reads them.
     */
    private String AddTime;
    private String SystemTime;
    private String State;
    private String pruducId;
    private String pruducCode;
    private String pruducurl;
    private String pruduTitle;
    private String shopTitle;
    private String showTimes;
    private String showTime;
    /**
     * Price as text; the bean keeps whatever string it is given, so formatting and currency
     * handling rest with whoever sets or shows it.
     */
    private String showPrice;
    private String UserId;
    private String orderId;

    public String getTouName() {
        return TouName;
    }

    public void setTouName(String touName) {
        TouName = touName;
    }

    public String getTouPhone() {
        return TouPhone;
    }

    public void setTouPhone(String touPhone) {
        TouPhone = touPhone;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserNamePhone() {
        return UserNamePhone;
    }

    public void setUserNamePhone(String userNamePhone) {
        UserNamePhone = userNamePhone;
    }

    public String getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(String buyNum) {
        this.buyNum = buyNum;
    }

    public String getAddTime() {
        return AddTime;
    }

    public void setAddTime(String addTime) {
        AddTime = addTime;
    }

    public String getSystemTime() {
        return SystemTime;
    }

    public void setSystemTime(String systemTime) {
        SystemTime = systemTime;
    }

    public String getState() {
        return State;
    }

    public void setState(String state) {
        State = state;
    }

    public String getPruducId() {
        return pruducId;
    }

    public void setPruducId(String pruducId) {
        this.pruducId = pruducId;
    }

    public String getPruducCode() {
        return pruducCode;
    }

    public void setPruducCode(String pruducCode) {
        this.pruducCode = pruducCode;
    }

    public String getPruducurl() {
        return pruducurl;
    }

    public void setPruducurl(String pruducurl) {
        this.pruducurl = pruducurl;
    }

    public String getPruduTitle() {
        return pruduTitle;
    }

    public void setPruduTitle(String pruduTitle) {
        this.pruduTitle = pruduTitle;
    }

    public String getShopTitle() {
        return shopTitle;
    }

    public void setShopTitle(String shopTitle) {
        this.shopTitle = shopTitle;
    }

    public String getShowTimes() {
        return showTimes;
    }

    public void setShowTimes(String showTimes) {
        this.showTimes = showTimes;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public String getShowPrice() {
        return showPrice;
    }

    public void setShowPrice(String showPrice) {
        this.showPrice = showPrice;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Like every setter here, this stores the reference as is, so null or an empty string is
     * accepted.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
