/*
 * Mutable model of one channel in the editor, copied in two ways: the copy constructor and clone
 * both copy every field, and since name is the only reference field and a String is immutable, a
 * copy shares nothing that can change.
 */
package com.quaneza.video.model;

/**
 * A channel in the channel editor: its place, whether it is chosen, and whether it may be moved.
 */
public class ChannelItem implements Cloneable {
    private int id;
    private String name;
    private int orderId;
    private boolean selected;
    /**
     * Starts true, so items made with the no-arg constructor can be moved until set otherwise.
     */
    private boolean editable = true;

    public ChannelItem() {
    }

    public ChannelItem(ChannelItem copy) {
        id = copy.id;
        name = copy.name;
        orderId = copy.orderId;
        selected = copy.selected;
        editable = copy.editable;
    }

    @Override
    public ChannelItem clone() throws CloneNotSupportedException {
        // Object.clone does not throw here because the class implements Cloneable.
        return (ChannelItem) super.clone();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
