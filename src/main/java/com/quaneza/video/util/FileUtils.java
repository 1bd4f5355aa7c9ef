/*
 * Static file helpers over java.io: directory creation and recursive deletion, existence and
 * permission checks, and copying or writing that report failure as false instead of throwing.
 * copyFile opens the source and hands the stream to writeFile(InputStream, ...), which copies it
 * in 8 KB blocks and closes both streams.
 */
package com.quaneza.video.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static boolean createDirs(String path) {
        File dir = new File(path);
        // An existing directory returns true without calling mkdirs; if a plain file already has
        // that path, mkdirs fails and the result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean deleteDirs(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File f) {
        // listFiles is null for a plain file or an unreadable directory, which ends the recursion
        // at files.
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        // The children's results are ignored, but the final delete fails while any child remains,
        // so false covers a partial removal.
        return f.delete();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isReadable(String path) {
        return path != null && new File(path).canRead();
    }

    public static boolean isWriteable(String path) {
        return path != null && new File(path).canWrite();
    }

    public static long getSize(String path) {
        // File.length gives 0 for a missing file, so 0 does not tell an empty file from an absent
        // one.
        return new File(path).length();
    }

    public static boolean copyFile(File from, File to) {
        try (InputStream in = new FileInputStream(from)) {
            return writeFile(in, to.getAbsolutePath(), false);
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes the stream to the file and closes the stream; false when it fails. */
    public static boolean writeFile(InputStream in, String path, boolean append) {
        if (in == null) {
            return false;
        }
        // The caller's stream is listed in the try resources, so it is closed on success and on
        // failure.
        try (InputStream input = in; OutputStream out = new FileOutputStream(path, append)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean writeFile(String text, String path, boolean append) {
        try (OutputStream out = new FileOutputStream(path, append)) {
            // A null text throws inside the try and is reported as false.
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
