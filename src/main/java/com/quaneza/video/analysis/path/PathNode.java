/*
 * Node of a doubly linked path that also remembers displaced successors. alterNext parks the
 * current next node in alternates and can swap a parked node back in by key, so a branch that was
 * switched away from returns with its descendants. setNext keeps prevNode and nextNode consistent
 * in both directions.
 */
package com.quaneza.video.analysis.path;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径节点
 */
public class PathNode {
    
    public static final int NONE = 0;
    public static final int DEFAULT_SAVE_NEXT_COUNT = 5;
    public static final int UNDEFINED = 0x10000;
    
    protected PathNode prevNode;
    protected PathNode nextNode;

    protected List<PathNode> alternates;
    
    protected long code;
    
    protected long depth;
    
    public PathNode(PathNode parent, long code) {
        this.prevNode = parent;
        this.code = code;
        depth = 0L;
    }

    public long getCode() {
        return code;
    }

    public Object getKey() {
        return code;
    }

    public long getDepth() {
        return depth;
    }

    public void setDepth(long depth) {
        this.depth = depth;
    }

    public PathNode next() {
        return nextNode;
    }

    public PathNode prev() {
        return prevNode;
    }
    
    /**
     * Passing null unlinks: the old next loses its back pointer, so it no longer reaches this
     * node.
     */
    public void setNext(PathNode next) {
        if (null != next) {
            next.prevNode = this;
            nextNode = next;
        } else {
            if (null != nextNode) {
                nextNode.prevNode = null;
                nextNode = null;
            }
        }
    }
    
    /**
     * Requires a non-null next. Keys are Longs boxed from code, so a key of another boxed type
     * never matches. On a miss the next node is parked, the link is cleared and false is returned.
     */
    public boolean alterNext(Object key) {
        if (nextNode.getKey().equals(key)) {
            return true;
        }
        
        if (null != alternates) {
            for (int i = 0 ; i < alternates.size() ; i++) {
                PathNode node = alternates.get(i);
                if (node.getKey().equals(key)) {
                    alternates.set(i, nextNode);
                    nextNode = node;
                    return true;
                }
            }
        } else {
            alternates = new ArrayList<PathNode>(DEFAULT_SAVE_NEXT_COUNT);
        }
        
        alternates.add(nextNode);
        nextNode = null;
        
        return false;
    }

}
