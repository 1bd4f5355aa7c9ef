// Stand-in for the Xunlei download engine's task state (not served here).
package com.xunlei.downloadlib.parameter;

public class XLTaskInfo {
    public long mTaskId;
    public volatile long mDownloadSize;
    public volatile long mFileSize;
    /** 0 running, 2 finished, 3 failed */
    public volatile int mTaskStatus;
}
