/*
 * Implementations are given the number of pages first, then which one is selected.
 */
package com.quaneza.video.widget;

/**
 * Shows which of a number of pages is selected.
 */
public interface SelectionIndicator {
    void setCount(int count);

    void setSelection(int position);
}
