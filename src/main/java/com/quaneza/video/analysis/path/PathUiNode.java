/*
 * Marks a path node as a screen; PathAnalysis skips repeated screens.
 */
package com.quaneza.video.analysis.path;

/**
 * 界面节点
 */
public class PathUiNode extends PathNode {

    public static final int LAUNCHER = 0x20000;

    public PathUiNode(PathNode parent, long code) {
        super(parent, code);
    }

}
