/*
 * Category model with an id, name, image and link; nothing in the class writes the fields, so the
 * getters return 0 or null until they are filled from outside it.
 */
package com.quaneza.video.model;

/**
 * One category link of movie/v1/base/classify.
 */
public class Classification {
    private long id;
    private String name;
    private String img;
    private String link;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }
}
