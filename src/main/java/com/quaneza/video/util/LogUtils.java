/*
 * Wraps android.util.Log behind a static on/off flag and a shared tag, and adds optional file
 * output. The five single-argument logcat methods repeat one chunking loop, while every file
 * method funnels into log2File(String, String, boolean), which prefixes time and thread name,
 * echoes to logcat and appends through FileUtils.writeFile under a single lock. Logcat output
 * depends only on setDebugable and file output only on BuildOption.LOG2FILE, so the two switch
 * independently. markStart and elapsed use the shared timestamp to write timing intervals to the
 * default file.
 */
package com.quaneza.video.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.quaneza.video.widget.StringFormatUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Debug logger that splits long messages into chunks of at most MAX_LOG_LINE_LENGTH characters and
 * can append timestamped lines to files on external storage.
 */
public class LogUtils {
    /**
     * Defaults to false, so every logcat method is silent until setDebugable(true) is called; the
     * file methods ignore this flag and depend only on BuildOption.LOG2FILE.
     */
    private static boolean sDebuggable;
    private static final boolean ENCRYPT_LOG = false;
    /**
     * Long messages are cut into pieces of this size, so a 5000-character message becomes three
     * logcat lines of 2048, 2048 and 904 characters.
     */
    private static final int MAX_LOG_LINE_LENGTH = 2048;
    /**
     * One lock for every path, so writes to different files also wait for each other.
     */
    private static final Object sLogLock = new Object();
    /**
     * Tag used by every logcat method; setTag changes it for all threads and later calls, while
     * the file methods echo under their own "log2File" tag.
     */
    private static String sTag = "VideoApp";
    /**
     * Shared by markStart and elapsed with no locking, so timings from different threads overwrite
     * each other.
     */
    private static long sTimestamp;

    public static void setTag(String tag) {
        sTag = tag;
    }

    /**
     * A null message, or one of at most MAX_LOG_LINE_LENGTH characters, is passed to Log.i
     * unchanged; anything longer is split.
     */
    public static void i(String msg) {
        // The flag is checked first, so with logging off the message is neither measured nor
        // split.
        if (sDebuggable) {
            if (msg == null || msg.length() <= MAX_LOG_LINE_LENGTH) {
                Log.i(sTag, msg);
            } else {
                int start = 0;
                // end always runs one chunk ahead of start; for a 2049-character message the loop
                // writes characters 0 to 2047 and leaves one character for the final write.
                int end = start + MAX_LOG_LINE_LENGTH;
                int length = msg.length();
                String tmpMsg = msg;
                // The loop emits only full chunks; the remainder is written after it, so a message
                // of exactly 4096 characters still ends with one 2048-character chunk.
                while (end < length) {
                    String lineMsg = tmpMsg.substring(start, end);
                    Log.i(sTag, lineMsg);
                    start = end;
                    end = start + MAX_LOG_LINE_LENGTH;
                }
                // The remainder is never empty, because the loop stops as soon as end reaches
                // length while start is still below it.
                tmpMsg = tmpMsg.substring(start, length);
                Log.i(sTag, tmpMsg);
            }
        }
    }

    /**
     * Same splitting as i(String), at verbose level.
     */
    public static void v(String msg) {
        if (sDebuggable) {
            if (msg == null || msg.length() <= MAX_LOG_LINE_LENGTH) {
                Log.v(sTag, msg);
            } else {
                int start = 0;
                int end = start + MAX_LOG_LINE_LENGTH;
                int length = msg.length();
                String tmpMsg = msg;
                // Each chunk goes out as a separate logcat line with no marker tying the pieces
                // together.
                while (end < length) {
                    String lineMsg = tmpMsg.substring(start, end);
                    Log.v(sTag, lineMsg);
                    start = end;
                    end = start + MAX_LOG_LINE_LENGTH;
                }
                tmpMsg = tmpMsg.substring(start, length);
                Log.v(sTag, tmpMsg);
            }
        }
    }

    /**
     * Same splitting as i(String), at debug level.
     */
    public static void d(String msg) {
        if (sDebuggable) {
            if (msg == null || msg.length() <= MAX_LOG_LINE_LENGTH) {
                Log.d(sTag, msg);
            } else {
                int start = 0;
                int end = start + MAX_LOG_LINE_LENGTH;
                int length = msg.length();
                String tmpMsg = msg;
                while (end < length) {
                    String lineMsg = tmpMsg.substring(start, end);
                    Log.d(sTag, lineMsg);
                    start = end;
                    end = start + MAX_LOG_LINE_LENGTH;
                }
                tmpMsg = tmpMsg.substring(start, length);
                Log.d(sTag, tmpMsg);
            }
        }
    }

    /**
     * Same splitting as i(String), at warning level.
     */
    public static void w(String msg) {
        if (sDebuggable) {
            if (msg == null || msg.length() <= MAX_LOG_LINE_LENGTH) {
                Log.w(sTag, msg);
            } else {
                int start = 0;
                int end = start + MAX_LOG_LINE_LENGTH;
                int length = msg.length();
                String tmpMsg = msg;
                while (end < length) {
                    String lineMsg = tmpMsg.substring(start, end);
                    Log.w(sTag, lineMsg);
                    start = end;
                    end = start + MAX_LOG_LINE_LENGTH;
                }
                tmpMsg = tmpMsg.substring(start, length);
                Log.w(sTag, tmpMsg);
            }
        }
    }

    /**
     * Logs an empty message with the stack trace of t.
     */
    public static void w(Throwable t) {
        if (sDebuggable) {
            Log.w(sTag, "", t);
        }
    }

    public static void w(String msg, Throwable t) {
        // Unlike the other overloads, a null message here drops the throwable as well and nothing
        // is logged.
        if (sDebuggable && msg != null) {
            Log.w(sTag, msg, t);
        }
    }

    /**
     * Same splitting as i(String), at error level.
     */
    public static void e(String msg) {
        if (sDebuggable) {
            if (msg == null || msg.length() <= MAX_LOG_LINE_LENGTH) {
                Log.e(sTag, msg);
            } else {
                int start = 0;
                int end = start + MAX_LOG_LINE_LENGTH;
                int length = msg.length();
                String tmpMsg = msg;
                while (end < length) {
                    String lineMsg = tmpMsg.substring(start, end);
                    Log.e(sTag, lineMsg);
                    start = end;
                    end = start + MAX_LOG_LINE_LENGTH;
                }
                tmpMsg = tmpMsg.substring(start, length);
                Log.e(sTag, tmpMsg);
            }
        }
    }

    public static void e(Throwable t) {
        if (sDebuggable) {
            Log.e(sTag, "", t);
        }
    }

    /**
     * The message is passed unsplit, so a long message here is not chunked.
     */
    public static void e(String msg, Throwable t) {
        if (sDebuggable) {
            // Unlike w(String, Throwable), a null message does not stop the call here; it is
            // passed straight to Log.e.
            Log.e(sTag, msg, t);
        }
    }

    /**
     * Resets the reference time for elapsed(); an empty or null message only resets it and writes
     * nothing.
     */
    public static void markStart(String msg) {
        sTimestamp = System.currentTimeMillis();
        if (!TextUtils.isEmpty(msg)) {
            // The timestamp is updated even when BuildOption.LOG2FILE is off; only the file write
            // is skipped inside log2File.
            log2File("[Started|" + sTimestamp + "]" + msg);
        }
    }

    /**
     * Writes the milliseconds since the previous markStart or elapsed call and then moves the
     * reference forward, so consecutive calls measure consecutive intervals. Before any markStart,
     * sTimestamp is 0 and the value is the full epoch time.
     */
    public static void elapsed(String msg) {
        long time = System.currentTimeMillis();
        // Example: markStart at 1000 ms and elapsed at 1250 writes 250 and moves the reference to
        // 1250; another elapsed at 1300 then writes 50.
        long elapsed = time - sTimestamp;
        sTimestamp = time;
        log2File("[Elapsed|" + elapsed + "]" + msg);
    }

    public static boolean isDebugable() {
        return sDebuggable;
    }

    public static void setDebugable(boolean debugable) {
        sDebuggable = debugable;
    }

    /**
     * Appends the stack trace to .tmpLog.txt at the root of external storage; a null throwable
     * writes an empty entry.
     */
    public static void log2File(final Throwable t) {
        if (BuildOption.LOG2FILE) {
            // The outer LOG2FILE check skips building the stack trace and path when file logging
            // is off, even though the three-argument log2File checks again.
            log2File(getStackTraceString(t), Environment.getExternalStorageDirectory().getAbsolutePath() + "/.tmpLog.txt", true);
        }
    }

    /**
     * Shares .tmpLog.txt with the Throwable overload, so messages and stack traces land
     * interleaved in one file in call order.
     */
    public static void log2File(final String msg) {
        if (BuildOption.LOG2FILE) {
            log2File(msg, Environment.getExternalStorageDirectory().getAbsolutePath() + "/.tmpLog.txt", true);
        }
    }

    /**
     * Same as log2File, but appends to .tmpSplash.txt instead.
     */
    public static void log2FileWhenSplash(final String msg) {
        if (BuildOption.LOG2FILE) {
            log2File(msg, Environment.getExternalStorageDirectory().getAbsolutePath() + "/.tmpSplash.txt", true);
        }
    }

    /**
     * A null throwable still writes a line holding only the time and thread prefix, since
     * getStackTraceString returns an empty string.
     */
    public static void log2FileWhenSplash(Throwable t) {
        if (BuildOption.LOG2FILE) {
            log2File(getStackTraceString(t), Environment.getExternalStorageDirectory().getAbsolutePath() + "/.tmpSplash.txt", true);
        }
    }

    /**
     * fileName is joined to the external storage root with "/" and is not otherwise checked.
     */
    public static void log2FileWithName(final String msg, final String fileName) {
        if (BuildOption.LOG2FILE) {
            log2File(msg, Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName, true);
        }
    }

    /**
     * Directories inside fileName must already exist; FileOutputStream does not create them, and
     * the failed write is dropped without notice.
     */
    public static void log2FileWithName(Throwable t, final String fileName) {
        if (BuildOption.LOG2FILE) {
            log2File(getStackTraceString(t), Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileName, true);
        }
    }

    /**
     * Always appends.
     */
    public static void log2File(String msg, String path) {
        log2File(msg, path, true);
    }

    /**
     * Each line gets a time string and the thread name, is also echoed to logcat under the
     * "log2File" tag, and ends with CRLF.
     */
    public static void log2File(String msg, String path, boolean append) {
        if (BuildOption.LOG2FILE) {
            // The prefix is built before taking the lock, so when threads contend the lines can
            // reach the file in a different order than their times.
            String format = StringFormatUtils.convertMillisToStr(System.currentTimeMillis());
            Thread thread = Thread.currentThread();
            msg = format + "  tid: " + thread.getName() + "  " + msg;
            // This echo ignores sDebuggable, so with LOG2FILE on every file line also appears in
            // logcat even when debug logging is off.
            Log.w("log2File", msg);
            // The lock serializes writes from this class only, so lines from different threads do
            // not interleave within one file.
            synchronized (sLogLock) {
                // The boolean from writeFile is ignored, so a failed write, for example into a
                // missing directory, loses the line silently.
                FileUtils.writeFile(msg + "\r\n", path, append);
            }
        }
    }

    /**
     * Returns an empty string for null, so the file methods can pass a null throwable without
     * failing.
     */
    public static String getStackTraceString(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace writes the whole chain, including the "Caused by" sections, so causes
        // appear in the output too.
        t.printStackTrace(pw);
        return sw.toString();
    }
}
