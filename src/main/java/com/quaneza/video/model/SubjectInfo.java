/*
 * Read-only model of a category and its VideoInfo children; getChilds returns the stored list
 * itself, not a copy, so it may be null and a caller's changes to it show in the model.
 */
package com.quaneza.video.model;

import java.util.List;

/**
 * A category of videos inside a recommendation.
 */
public class SubjectInfo {
    private int id;
    private String name;
    private boolean recommend;
    private List<VideoInfo> childs;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public List<VideoInfo> getChilds() {
        return childs;
    }
}
