/*
 * Base model holding the long id that link models such as TxtLinkInfo inherit and set directly.
 */
package com.quaneza.video.model;

/**
 * Base of the link-like models: the server id of the item.
 */
public class BaseLinkInfo {
    protected long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
