/*
 * Marks a path node as an action; PathAnalysis bases its collapse rule on this type.
 */
package com.quaneza.video.analysis.path;

/**
 * 操作节点
 */
public class PathOpNode extends PathNode {

    /** 静默推送 */
    public static final int CLICK_SILENT_UPDATE = 0x20001;

    public PathOpNode(PathNode parent, long code) {
        super(parent, code);
        
    }

}
