// Stand-in for the Xunlei download engine's task state (not served here).
package com.xunlei.downloadlib.parameter;

public class XLTaskInfo {
    public long mTaskId;
    public volatile long mDownloadSize;
}
