/*
 * Adds a title, an icon URL and a list of SubjectInfo entries to what BaseLinkInfo provides.
 */
package com.quaneza.video.model;

import java.util.List;

public class RecommendVideoInfo extends BaseLinkInfo {

    private String title;
    private String iconUrl;
    private List<SubjectInfo> themeCategorys;

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<SubjectInfo> getThemeCategorys() {
        return themeCategorys;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Stores the list reference as given, and getThemeCategorys returns it directly, so it is null
     * until set.
     */
    public void setThemeCategorys(List<SubjectInfo> themeCategorys) {
        this.themeCategorys = themeCategorys;
    }
}
