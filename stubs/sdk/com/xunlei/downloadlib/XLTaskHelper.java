// Stand-in for the Xunlei download engine (not served here; the real one is native). It downloads
// an http(s) URL for real, on a background thread, into the folder it is given, and the task's
// mDownloadSize grows as bytes arrive. A link it can't open (thunder:// and other schemes) is left
// undecoded and unfetched, at 0 bytes.
package com.xunlei.downloadlib;

import com.xunlei.downloadlib.parameter.XLTaskInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class XLTaskHelper {
    private static final XLTaskHelper INSTANCE = new XLTaskHelper();
    private final AtomicLong nextId = new AtomicLong(1);
    private final Map<Long, XLTaskInfo> tasks = new ConcurrentHashMap<Long, XLTaskInfo>();

    public static XLTaskHelper instance() {
        return INSTANCE;
    }

    public long addThunderTask(final String url, String savePath, String fileName) throws Exception {
        final XLTaskInfo info = new XLTaskInfo();
        info.mTaskId = nextId.getAndIncrement();
        tasks.put(info.mTaskId, info);
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return info.mTaskId;
        }
        final File target = new File(savePath, fileName != null ? fileName : getFileName(url));
        new Thread("XLTask-" + info.mTaskId) {
            public void run() {
                byte[] buf = new byte[16 * 1024];
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while (tasks.containsKey(info.mTaskId) && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        info.mDownloadSize += n;
                    }
                } catch (Exception e) {
                    // a failed download stays at the bytes it got
                }
            }
        }.start();
        return info.mTaskId;
    }

    public XLTaskInfo getTaskInfo(long taskId) {
        XLTaskInfo info = tasks.get(taskId);
        return info != null ? info : new XLTaskInfo();
    }

    public String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url.split("[?#]")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void stopTask(long taskId) {
        tasks.remove(taskId);
    }
}
