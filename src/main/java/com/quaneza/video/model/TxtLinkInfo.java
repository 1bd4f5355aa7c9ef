/*
 * Link model adding an image, a name and a link to the inherited id; the four-argument constructor
 * sets all of them at once.
 */
package com.quaneza.video.model;

/**
 * A link with an icon and a name.
 */
public class TxtLinkInfo extends BaseLinkInfo {
    protected String img;
    protected String name;
    protected String link;

    public TxtLinkInfo() {
    }

    public TxtLinkInfo(long id, String name, String img, String link) {
        this.id = id;
        this.name = name;
        this.img = img;
        this.link = link;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    /**
     * setTitle writes the same name field as setName, and setImageUrl the same img field as
     * setImg; setLinkUrl is the only setter for link.
     */
    public void setTitle(String title) {
        this.name = title;
    }

    public void setImageUrl(String url) {
        this.img = url;
    }

    public void setLinkUrl(String url) {
        this.link = url;
    }
}
