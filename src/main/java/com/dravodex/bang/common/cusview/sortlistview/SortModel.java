package com.dravodex.bang.common.cusview.sortlistview;

/**
 * 按拼音排序的一项: name, its first pinyin letter (null when it does not start with A–Z),
 * and the contact's id and head image, or the city's choice mark ("0" chosen, "1" not).
 */
public class SortModel {
    private String name;
    private String sortLetters;
    private String id;
    private String iconUrl;
    private String isChoose;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIsChoose() {
        return isChoose;
    }

    public void setIsChoose(String isChoose) {
        this.isChoose = isChoose;
    }
}
