/*
 * Wraps a LinkedList as a bounded FIFO: new items go at the tail and poll takes from the head.
 */
package com.quaneza.video.struct;

import java.util.LinkedList;

/**
 * A FIFO queue of bounded size: offering to a full queue drops the oldest element.
 */
public class CircularQueue<E> {
    private final LinkedList<E> mItems = new LinkedList<E>();
    private final int mCapacity;

    public CircularQueue(int capacity) {
        mCapacity = capacity;
    }

    public boolean offer(E e) {
        // With capacity 3 holding a, b, c, offer(d) drops a and leaves b, c, d; a capacity of 0 or
        // below behaves like 1, since every offer first drops the single item held.
        if (mItems.size() >= mCapacity) {
            mItems.poll();
        }
        // LinkedList.add always returns true, so offer always reports success.
        return mItems.add(e);
    }

    public E poll() {
        return mItems.poll();
    }

    public boolean remove(Object o) {
        return mItems.remove(o);
    }

    public void clear() {
        mItems.clear();
    }
}
