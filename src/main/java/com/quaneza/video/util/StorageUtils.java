/*
 * Works out where the app keeps its folders on shared storage, remembers those paths in static
 * fields, and hands them out to callers, falling back to the app's private cache folder when the
 * card is not available. initExternalStorageDir must run first. It picks a storage root, derives
 * every subfolder path from it and creates the folders. Most getters call checkDir, which can
 * re-point all the fields between zyvideo/ and zyvideo_backup/ when the current folder or its
 * download subfolder cannot be made. getStoragePath splits the device's volumes into removable and
 * non-removable paths, and the icon, screenshot and download helpers build on those paths.
 */
package com.quaneza.video.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.quaneza.video.R;
import com.quaneza.video.app.VideoApplication;
import com.quaneza.video.async.UnimportantTaskExecutor;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * All members are static, so the chosen root and folder paths are shared by the whole process.
 * Only initExternalStorageDir and initExternalStorageBuckupDir assign the folder fields.
 */
public class StorageUtils {

    /**
     * Used with its leading and trailing slash, so appending it to "Android/data/" plus the
     * package name yields ".../<package>/zyvideo/". The other paths in this class spell "zyvideo/"
     * as a literal instead.
     */
    public static final String MARKET_FOLDER_NAME = "/zyvideo/";//新的root dir

    public static final String OLD_MARKET_FOLDER_NAME = "/gomarket/";//老的root dir
    private static String OLD_FILE_DIR_MARKET_MANAGE;
    private static String OLD_FILE_DIR_MARKET_SCREEN;
    private static String OLD_FILE_DIR_MARKET_DOWNLOAD;
    private static String OLD_FILE_DIR_MARKET_CACHE;
    private static String OLD_FILE_OLD_MARKET_INSTALL_LOG;
    private static String OLD_FILE_DIR_MARKET_LOG;
    private static String OLD_FILE_DIR_MARKET;

    /**
     * Root of the active app folder, always ending in "/". It is either zyvideo/ or
     * zyvideo_backup/ under sExternalStoragePath, or the new folder given to
     * initExternalStorageBuckupDir. Each FILE_DIR_* below is this value plus a suffix, so all of
     * them end in "/". FILE_OLD_MARKET_INSTALL_LOG is the exception because it names a file.
     */
    private static String FILE_DIR_MARKET;
    private static String FILE_DIR_MARKET_MANAGE;
    private static String FILE_DIR_MARKET_SCREEN;
    private static String FILE_DIR_MARKET_DOWNLOAD;
    private static String FILE_DIR_MARKET_CACHE;
    private static String FILE_DIR_MARKET_SKIN;
    private static String FILE_DIR_RECEIVE_APK;
    private static String FILE_DIR_MARKET_LOG;
    private static String FILE_OLD_MARKET_INSTALL_LOG;

    /**
     * Storage root chosen by initExternalStorageDir, with a trailing slash. It stays null until
     * that method runs.
     */
    private static String sExternalStoragePath;

    /**
     * Once set, checkAvailableSpace stops checking and shows no further toast until
     * initNoAvailableSpaceToast clears it.
     */
    private static boolean sShowNoAvailableSpaceToast = false;
    /**
     * Time of the last free-space check, in milliseconds. It limits checkAvailableSpace to one
     * check every 5 seconds.
     */
    private static long sLastCheckAvailSpaceTMS = 0;

    /**
     * Chooses the storage root and rebuilds the folder paths from it. The primary external storage
     * directory is the default. On API 14+ the non-removable volume is preferred when it is
     * writable and its zyvideo/download/ can be made. Failing that, on KitKat+ the parent of the
     * app's external cache dir is tried. The chosen candidate is then accepted only if its
     * zyvideo/ folder is a directory or can be created.
     */
    @SuppressLint("NewApi")
    public static void initExternalStorageDir(final Context context) {
        // The trailing slash lets every later path be formed by plain concatenation, e.g. root +
        // "zyvideo/".
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        if (VersionUtils.hasIceCremaSandwich()) {
            // Index 0 is the removable volume and index 1 the non-removable one. Each ends in "/"
            // and is null when absent or not writable.
            String[] storagePaths = getStoragePath(context.getSystemService(Context.STORAGE_SERVICE));
            String candidate = null;
            if ((storagePaths[0] != null || storagePaths[1] != null)) {
                // checkDirState creates the download folder while probing, so a successful probe
                // leaves zyvideo/download/ on that volume.
                if ((storagePaths[1] != null && FileUtils.isWriteable(storagePaths[1]) && //
                        checkDirState(storagePaths[1] + "zyvideo/" + "download" + "/"))) {
                    candidate = storagePaths[1];
                } else if (VersionUtils.hasKitKat()) {
                    String extPath = null;
                    try {
                        // The parent of the external cache dir is the package's own folder under
                        // Android/data, so the app folder is placed beside its cache/ subfolder.
                        File extCacheDir = context.getExternalCacheDir();
                        if (extCacheDir != null) {
                            // Creates the cache dir first so that its parent exists before the
                            // probe below tries to create subfolders in it.
                            extCacheDir.mkdirs();
                            extPath = extCacheDir.getParent() + "/";
                            // check valid
                            if (checkDirState(extPath + "zyvideo/" + "download" + "/")) {
                                candidate = extPath;
                            }
                        }
                    } catch (Exception e) {
                        // a failed check still keeps the path already found
                        candidate = extPath;
                        LogUtils.e(e);
                    }
                }
            }
            // check folder valid
            if (candidate != null) {
                // A candidate only replaces the default root when its zyvideo/ entry is a
                // directory, or can be created as one.
                File market = new File(candidate + "zyvideo/");
                if (market.exists()) {
                    if (!market.isDirectory()) {
                        // A plain file with the folder's name blocks the path. It is deleted, but
                        // this run keeps the default root, and the next call can pick the
                        // candidate.
                        LogUtils.e(candidate + " as file exist, delete it! " + market.delete());
                    } else {
                        path = candidate;
                    }
                } else {
                    if (!market.mkdirs()) {
                        // create failed, use default
                        LogUtils.e(candidate + " mkdirs false, user system default " + path);
                    } else {
                        path = candidate;
                    }
                }
            }
        }

        // Paths are rebuilt only when the root changes. A later call with the same root therefore
        // keeps a switch to zyvideo_backup/ that checkDir made earlier.
        if (!path.equals(sExternalStoragePath)) {
            sExternalStoragePath = path;

            //可能是zyvideo/ 也可能是zyvideo_backup/，哪个存在且download目录可用，就视为当前使用的
            FILE_DIR_MARKET = getCurrMarketDir();
            // getCurrMarketDir returns null when neither zyvideo/ nor zyvideo_backup/ exists with
            // a usable download folder. In that case the default name is used, and the creation
            // steps below make it.
            if (FILE_DIR_MARKET == null) {
                FILE_DIR_MARKET = sExternalStoragePath + "zyvideo/";
            }
            // For a root of "/storage/emulated/0/" this yields
            // "/storage/emulated/0/zyvideo/.manage/". The other subfolders follow the same
            // pattern.
            FILE_DIR_MARKET_MANAGE = FILE_DIR_MARKET + ".manage" + "/";
            FILE_DIR_MARKET_SCREEN = FILE_DIR_MARKET + ".screen" + "/";
            FILE_DIR_MARKET_DOWNLOAD = FILE_DIR_MARKET + "download" + "/";
            FILE_DIR_MARKET_CACHE = FILE_DIR_MARKET + ".cache" + "/";
            FILE_DIR_MARKET_LOG = FILE_DIR_MARKET + ".log" + "/";
            // This is a file path, so unlike its neighbours it has no trailing slash.
            FILE_OLD_MARKET_INSTALL_LOG = FILE_DIR_MARKET + "package_list.project";
            FILE_DIR_MARKET_SKIN = FILE_DIR_MARKET + ".skin" + "/";
            FILE_DIR_RECEIVE_APK = FILE_DIR_MARKET + "receive" + "/" + "apk" + "/";

            OLD_FILE_DIR_MARKET = sExternalStoragePath + "gomarket/";
            OLD_FILE_DIR_MARKET_MANAGE = OLD_FILE_DIR_MARKET + ".manage" + "/";
            OLD_FILE_DIR_MARKET_SCREEN = OLD_FILE_DIR_MARKET + ".screen" + "/";
            OLD_FILE_DIR_MARKET_DOWNLOAD = OLD_FILE_DIR_MARKET + "download" + "/";
            OLD_FILE_DIR_MARKET_CACHE = OLD_FILE_DIR_MARKET + ".cache" + "/";
            OLD_FILE_DIR_MARKET_LOG = OLD_FILE_DIR_MARKET + ".log" + "/";
            OLD_FILE_OLD_MARKET_INSTALL_LOG = OLD_FILE_DIR_MARKET + "package_list.project";
        }

        // Subfolders are only created once the root folder exists. Of the subfolders, only a
        // failure on the download folder is passed to checkCreateFileFailure.
        if (FileUtils.createDirs(FILE_DIR_MARKET)) {
            if (!FileUtils.createDirs(FILE_DIR_MARKET_DOWNLOAD)) {
                checkCreateFileFailure(context, FILE_DIR_MARKET_DOWNLOAD);
            }
            FileUtils.createDirs(FILE_DIR_MARKET_MANAGE);
            FileUtils.createDirs(FILE_DIR_MARKET_SCREEN);
            FileUtils.createDirs(FILE_DIR_MARKET_CACHE);
            FileUtils.createDirs(FILE_DIR_MARKET_LOG);
            FileUtils.createDirs(FILE_DIR_MARKET_SKIN);
            FileUtils.createDirs(FILE_DIR_RECEIVE_APK);
        } else {
            // A root that cannot be created is reported only while the card counts as available.
            if (SystemUtils.isSDCardAvailable()) {
                checkCreateFileFailure(context, FILE_DIR_MARKET);
            }
        }
        iniDownloadStorageLocation(context);
    }

    private static void syncLocalFiles(Context context) {
        if (FileUtils.exists(OLD_FILE_DIR_MARKET)) {
            LogUtils.i("Check the old dir 'gomarket' exist, start to copy work!");
            if (copyFiles(OLD_FILE_DIR_MARKET_CACHE, FILE_DIR_MARKET_CACHE)) {
                FileUtils.deleteDirs(OLD_FILE_DIR_MARKET_CACHE);
                LogUtils.i("Delete dir " + OLD_FILE_DIR_MARKET_CACHE + " completed! ");
            }
            if (copyFiles(OLD_FILE_DIR_MARKET_MANAGE, FILE_DIR_MARKET_MANAGE)) {
                FileUtils.deleteDirs(OLD_FILE_DIR_MARKET_MANAGE);
                LogUtils.i("Delete dir " + OLD_FILE_DIR_MARKET_MANAGE + " completed! ");
            }
            if (copyFiles(OLD_FILE_DIR_MARKET_SCREEN, FILE_DIR_MARKET_SCREEN)) {
                FileUtils.deleteDirs(OLD_FILE_DIR_MARKET_SCREEN);
                LogUtils.i("Delete dir " + OLD_FILE_DIR_MARKET_SCREEN + " completed! ");
            }
            if (copyFiles(OLD_FILE_DIR_MARKET_LOG, FILE_DIR_MARKET_LOG)) {
                FileUtils.deleteDirs(OLD_FILE_DIR_MARKET_LOG);
                LogUtils.i("Delete dir " + OLD_FILE_DIR_MARKET_LOG + " completed! ");
            }
            if (copyFiles(OLD_FILE_OLD_MARKET_INSTALL_LOG, FILE_OLD_MARKET_INSTALL_LOG)) {
                FileUtils.deleteDirs(OLD_FILE_OLD_MARKET_INSTALL_LOG);
                LogUtils.i("Delete dir " + OLD_FILE_OLD_MARKET_INSTALL_LOG + " completed! ");
            }
            if (copyFiles(OLD_FILE_DIR_MARKET_DOWNLOAD, FILE_DIR_MARKET_DOWNLOAD )) {
                FileUtils.deleteDirs(OLD_FILE_DIR_MARKET_DOWNLOAD);
                LogUtils.i("Delete dir " + OLD_FILE_DIR_MARKET_DOWNLOAD + " completed! ");
            }

            if (FileUtils.deleteDirs(OLD_FILE_DIR_MARKET)) {
                LogUtils.i("Delete dir " + OLD_FILE_DIR_MARKET + " completed! ");
            }
        }
    }

    private static boolean copyFiles(String s, String d) {
        boolean result = false;

        File src = new File(s);
        File destDir = new File(d);

        if (src.exists()) {
            if (src.isDirectory()) {
                LogUtils.i("CopyFiles from " + s + " to " + d);
                destDir.mkdirs();
                File[] files = src.listFiles(new FileFilter() {
                    public boolean accept(File pathname) {
                        return pathname.isFile() && pathname.canRead();
                    }
                });

                if (files != null && files.length > 0) {
                    Arrays.sort(files, new Comparator<File>() {
                        @Override
                        public int compare(File lhs, File rhs) {
                            if (lhs == rhs) {
                                return 0;
                            }
                            if (lhs == null) {
                                return -1;
                            }
                            if (rhs == null) {
                                return 1;
                            }
                            return Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
                        }
                    });
                    for (File f : files) {
                        File t = new File(d + f.getName());
                        if (t.exists()) {
                            f.delete();
                            LogUtils.i("DestFile " + t.getName() + " exist , delete srcFile. ");
                        } else {
                            if (FileUtils.copyFile(f, t)) {
                                f.delete();
                                LogUtils.i("CopyFile " + f.getName() + " completed , delete srcFile. ");
                            }
                        }
                    }
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * 有的手机，外置SD卡上数据丢失，如果出现了，使用内置SD卡作为备用空间。
     *
     * @param oldFolder
     * @param newFolder
     */
    public static void initExternalStorageBuckupDir(String oldFolder, String newFolder) {
        // Re-points every folder field at newFolder without changing sExternalStoragePath. When
        // oldFolder is empty or missing, a fresh tree is created. Otherwise the non-empty .manage,
        // .screen, .cache and .log folders are moved across by rename, download/ is created fresh,
        // and the old folder is deleted with whatever remains in it. newFolder and oldFolder must
        // end in "/" because subfolder names are appended directly.
        FILE_DIR_MARKET = newFolder;
        FILE_DIR_MARKET_MANAGE = FILE_DIR_MARKET + ".manage" + "/";
        FILE_DIR_MARKET_SCREEN = FILE_DIR_MARKET + ".screen" + "/";
        FILE_DIR_MARKET_DOWNLOAD = FILE_DIR_MARKET + "download" + "/";
        FILE_DIR_MARKET_CACHE = FILE_DIR_MARKET + ".cache" + "/";
        FILE_DIR_MARKET_LOG = FILE_DIR_MARKET + ".log" + "/";
        FILE_OLD_MARKET_INSTALL_LOG = FILE_DIR_MARKET + "package_list.project";
        FILE_DIR_MARKET_SKIN = FILE_DIR_MARKET + ".skin" + "/";
        FILE_DIR_RECEIVE_APK = FILE_DIR_MARKET + "receive" + "/" + "apk" + "/";

        // checkDir passes "" here, which takes this branch and only creates folders.
        if (StringUtils.isEmpty(oldFolder) || !new File(oldFolder).exists()) {
            if (FileUtils.createDirs(FILE_DIR_MARKET)) {
                FileUtils.createDirs(FILE_DIR_MARKET_DOWNLOAD);
                FileUtils.createDirs(FILE_DIR_MARKET_MANAGE);
                FileUtils.createDirs(FILE_DIR_MARKET_SCREEN);
                FileUtils.createDirs(FILE_DIR_MARKET_CACHE);
                FileUtils.createDirs(FILE_DIR_MARKET_LOG);
                FileUtils.createDirs(FILE_DIR_MARKET_SKIN);
                FileUtils.createDirs(FILE_DIR_RECEIVE_APK);
            }
        } else {
            if (FileUtils.createDirs(FILE_DIR_MARKET)) {
                // Only folders holding at least one entry are moved. Empty or unlistable ones are
                // left to be removed with the old folder below.
                File manage = new File(oldFolder + ".manage");
                if (manage != null && manage.exists()) {
                    File[] manageOldFileList = manage.listFiles();
                    if (manageOldFileList != null && manageOldFileList.length > 0) {
                        // renameDir moves an existing target aside to "<target>_old" before
                        // renaming, so a .manage already in the new folder is kept under that name
                        // rather than merged.
                        renameDir(oldFolder + ".manage", FILE_DIR_MARKET + ".manage");
                    }
                }
                File screen = new File(oldFolder + ".screen");
                if (screen != null && screen.exists()) {
                    File[] screenOldFileList = screen.listFiles();
                    if (screenOldFileList != null && screenOldFileList.length > 0) {
                        renameDir(oldFolder + ".screen", FILE_DIR_MARKET + ".screen");
                    }
                }
                File cache = new File(oldFolder + ".cache");
                if (cache != null && cache.exists()) {
                    File[] cacheOldFileList = cache.listFiles();
                    if (cacheOldFileList != null && cacheOldFileList.length > 0) {
                        renameDir(oldFolder + ".cache", FILE_DIR_MARKET + ".cache");
                    }
                }
                File log = new File(oldFolder + ".log");
                if (log != null && log.exists()) {
                    File[] logOldFileList = log.listFiles();
                    if (logOldFileList != null && logOldFileList.length > 0) {
                        renameDir(oldFolder + ".log", FILE_DIR_MARKET + ".log");
                    }
                }
                // download/ is never moved, only recreated here. Its old contents are removed by
                // delDir on the next line.
                FileUtils.createDirs(FILE_DIR_MARKET_DOWNLOAD);
                // With keepRootDir false the old folder itself is removed too, so the move leaves
                // only one of the two folders on disk.
                delDir(new File(oldFolder), false);
            }
        }
    }

    /**
     * Deletes a file or a directory tree and reports whether everything went. A null file counts
     * as success. keepRootDir is passed to every level, so with true every directory at every
     * depth is kept and only files are removed. A directory whose listing fails returns false in
     * that mode.
     */
    public static boolean delDir(File file, boolean keepRootDir) {
        if (file == null) {
            return true;
        }

        boolean res;
        if (file.isDirectory()) {
            res = false;
            File[] clds = file.listFiles();
            if (clds != null) {
                res = true;
                for (File cld : clds) {
                    // &= does not short-circuit, so every child is still tried after one fails.
                    res &= delDir(cld, keepRootDir);
                }
            }
            if (!keepRootDir) {
                // This replaces the children's result. Deleting a directory only succeeds once it
                // is empty, so a child that could not be deleted still makes the result false.
                res = file.delete();
            }
        } else {
            // A file that is already gone counts as deleted.
            res = !file.exists() || file.delete();
        }
        return res;
    }

    /**
     * Moves a folder by rename, but only while the card is available and the source exists. An
     * existing target is first renamed to "<target>_old". If that step fails, the source is not
     * touched and false is returned.
     */
    private static boolean renameDir(String oldFolder, String newFolder) {
        if (isSDCardAvailable()) {

            File old = new File(oldFolder);
            File folder = new File(newFolder);

            if (old.exists()) {
                boolean result = true;
                if (folder.exists()) {
                    result = folder.renameTo(new File(folder.getAbsolutePath() + "_old"));
                }
                if (result) {
                    result = old.renameTo(folder);
                }

                LogUtils.i("----------------------rename gomarket file "
                        + result + "," + oldFolder);
                LogUtils.i("----------------------rename gomarket file from "
                        + oldFolder + " to " + newFolder);

                return result;
            }
        }

        return false;
    }

    public static boolean isSDCardAvailable() {
        return SystemUtils.isSDCardAvailable();
    }

    public static long getExternalSpace() {
        return SystemUtils.getExternalSpace();
    }

    /**
     * Free space on the non-removable volume only, which is index 1 of getStoragePath, as measured
     * by SystemUtils.getAvailableSpace.
     */
    public static long getInternalSpace(Context context) {
        // 只用内置
        return SystemUtils.getAvailableSpace(getStoragePath(
                context.getSystemService(Context.STORAGE_SERVICE))[1]);
    }

    /**
     * Builds zyvideo/download under the non-removable volume and creates it if missing.
     * File.getAbsolutePath drops the trailing slash, so unlike the FILE_DIR_* fields the result
     * does not end in "/".
     */
    public static String getInternalDownloadDirectory(Context context) {
        String[] storagePaths = getStoragePath(
                context.getSystemService(Context.STORAGE_SERVICE));
        File f = new File(storagePaths[1] + "zyvideo/" + "download/");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    public static String getInternalMarketDirectory(Context context) {
        String[] storagePaths = getStoragePath(
                context.getSystemService(Context.STORAGE_SERVICE));
        // Before API 14 getStoragePath only ever fills index 0, so the primary external path is
        // copied into index 1. The array is a fresh one per call, so changing it here affects no
        // other caller.
        if (!isICSOrAbove()) {
            storagePaths[1] = storagePaths[0];
        }
        File f = new File(storagePaths[1] + "zyvideo/");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    /**
     * Returns the app's private cache dir with a trailing slash, or null when there is no context
     * or no cache dir. Many getters below use it as their fallback, so all of them share this one
     * folder when the card is unavailable.
     */
    public static String getCachePath(Context context) {
        if (context == null) {
            return null;
        }
        File file = context.getCacheDir();
        if (file == null) {
            return null;
        }
        return file.getAbsolutePath() + "/";
    }
    /**
     * Returns -1 when anything fails, including building the StatFs. The block count is cast to
     * long before multiplying, because e.g. 2,000,000 blocks × 4096 bytes = 8,192,000,000, which
     * is past the int range.
     */
    public static long getCacheSpace(Context context) {
        long free = -1;
        try {
            String cachePath = getCachePath(context);
            StatFs statFS = new StatFs(cachePath);
            free = (long)statFS.getAvailableBlocks() * statFS.getBlockSize();
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return free;
    }
    /**
     * Returns the raw root set by initExternalStorageDir, without running checkDir.
     */
    public static String getExternalStorageDirectory() {
        return sExternalStoragePath;
    }

    /**
     * checkDir may re-point FILE_DIR_MARKET before it is read, so the value can differ between
     * calls and should not be kept by callers.
     */
    public static String getExternalMarketDirectory() {
        checkDir();
        return FILE_DIR_MARKET;
    }

    /**
     * Returns the app folder's download subfolder while the card is available, and otherwise the
     * private cache dir itself, with no download subfolder.
     */
    public static String getDownloadDirectory(Context context) {
        if (isSDCardAvailable()) {
            checkDir();
            return FILE_DIR_MARKET_DOWNLOAD;
        } else {
            LogUtils.w("[getDownloadDirectory] SDCard is not available or writable, switch to cache dir");
            return StorageUtils.getCachePath(context);
        }
    }

    /**
     * Unlike getDownloadDirectory, this never falls back to the cache dir, even when the card is
     * unavailable.
     */
    public static String getExternalDownloadDirectory() {
        checkDir();
        return FILE_DIR_MARKET_DOWNLOAD;
    }

    /**
     * Returns the .manage folder, or the shared private cache dir when the card is unavailable.
     */
    public static String getManageDirectory(Context context) {
        if (isSDCardAvailable()) {
            checkDir();
            return FILE_DIR_MARKET_MANAGE;
        } else {
            LogUtils.w("[getManageDirectory] SDCard is not available or writable, switch to cache dir");
            return StorageUtils.getCachePath(context);
        }
    }

    /**
     * Returns the .screen folder of the current app folder, with no fallback.
     */
    public static String getExternalScreenDirectory() {
        checkDir();
        return FILE_DIR_MARKET_SCREEN;
    }

    /**
     * Returns a writable folder for screenshots. On KitKat+, when the non-removable volume is
     * missing, not writable, or has less than 5*1024*1024 free as reported by SystemUtils, the
     * package's own zyvideo/.screen/ folder on the removable volume is tried. That folder is used
     * only if it is writable after mkdirs. Otherwise the method returns FILE_DIR_MARKET_SCREEN, or
     * null when that folder is not writable either.
     */
    @SuppressLint("NewApi")
    public static String getWritableExternalScreenDirectory(Context context) {
        if (VersionUtils.hasKitKat()) {
            String[] storagePaths = getStoragePath(context.getSystemService(Context.STORAGE_SERVICE));
            if (storagePaths[1] == null
                    || !FileUtils.isWriteable(storagePaths[1])
                    || SystemUtils.getAvailableSpace(storagePaths[1]) < 5 * 1024 * 1024) {
                if (storagePaths[0] != null
                        && FileUtils.isWriteable(storagePaths[0])) {
                    String sdpath = storagePaths[0];
                    File extCacheDir = context.getExternalCacheDir();
                    if (extCacheDir != null) {
                        extCacheDir.mkdirs();
                    }
                    String path = sdpath + "Android/data/" + context.getPackageName()
                            + MARKET_FOLDER_NAME + ".screen" + "/";
                    File f = new File(path);
                    f.mkdirs();
                    if (f.canWrite()) {
                        return path;
                    }
                }
            }
        }
        checkDir();
        if (FileUtils.isWriteable(FILE_DIR_MARKET_SCREEN)) {
            return FILE_DIR_MARKET_SCREEN;
        }
        return null;
    }

    @SuppressLint("NewApi")
    public static File getFileFromExternalScreenDirectory(Context context, String filename) {
        if (VersionUtils.hasKitKat()) {
            String[] storagePaths = getStoragePath(context.getSystemService(Context.STORAGE_SERVICE));
            if (storagePaths[0] != null &&
                    FileUtils.isReadable(storagePaths[0])) {
                String sdpath = storagePaths[0];
                String path = sdpath + "Android/data/" + context.getPackageName()
                        + MARKET_FOLDER_NAME + ".screen" + "/";
                if (FileUtils.isReadable(path)) {
                    File f = new File(path + filename);
                    if (f.exists()) {
                        return f;
                    }
                }
            }
        }
        checkDir();
        File f = new File(FILE_DIR_MARKET_SCREEN + filename);
        if (f.exists()) {
            return f;
        }
        return null;
    }

    /**
     * Returns the .cache folder, or the private cache dir when the card is unavailable.
     */
    public static String getCacheDirectory(Context context) {
        if (isSDCardAvailable()) {
            checkDir();
            return FILE_DIR_MARKET_CACHE;
        } else {
            LogUtils.w("[getCacheDirectory] SDCard is not available or writable, switch to cache dir :"
                    + StorageUtils.getCachePath(context));
            return StorageUtils.getCachePath(context);
        }
    }

    /**
     * Returns the .cache folder after checkDir, with no fallback.
     */
    public static String getExternalCacheDirectory() {
        checkDir();
        return FILE_DIR_MARKET_CACHE;
    }

    /**
     * Returns the .log folder after checkDir, with no fallback.
     */
    public static String getExternalLogDirectory() {
        checkDir();
        return FILE_DIR_MARKET_LOG;
    }

    /**
     * Returns the .skin folder, or the shared private cache dir when the card is unavailable.
     */
    public static String getSkinDirectory(Context context) {
        if (isSDCardAvailable()) {
            checkDir();
            return FILE_DIR_MARKET_SKIN;
        } else {
            return StorageUtils.getCachePath(context);
        }
    }

    /**
     * Returns the .skin folder after checkDir, with no fallback.
     */
    public static String getExternalSkinDirectory() {
        checkDir();
        return FILE_DIR_MARKET_SKIN;
    }

    /**
     * The fallback builds receive/apk/ inside the private cache dir and adds back the trailing
     * slash, so both branches return paths of the same shape.
     */
    public static String getReceiveAPKDirectory(Context context) {
        if (isSDCardAvailable()) {
            checkDir();
            return FILE_DIR_RECEIVE_APK;
        } else {
            File f = new File(StorageUtils.getCachePath(context) + "receive" + "/" + "apk" + "/");
            if (!f.exists()) {
                f.mkdirs();
            }
            return f.getAbsolutePath() + "/";
        }
    }

    /**
     * Returns the app's private files dir with a trailing slash, or null when there is no context
     * or no files dir.
     */
    public static String getInternalLogDirectory(Context context) {
        if (context == null || context.getFilesDir() == null) {
            return null;
        } else {
            return context.getFilesDir().getAbsolutePath() + "/";
        }
    }

    /**
     * A plain prefix test against the private cache dir's absolute path. It returns false for a
     * null context, a null path or a missing cache dir.
     */
    public static boolean isCachePath(Context context, String path) {
        if (context == null || path == null || context.getCacheDir() == null) {
            return false;
        } else {
            return path.startsWith(context.getCacheDir().getAbsolutePath());
        }
    }

    /**
     * Compares only against the primary external storage directory, so a path on another volume
     * returns false unless it shares that prefix.
     */
    public static boolean isExternalPath(String path) {
        if (path == null) {
            return false;
        }
        return path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Checks both volumes from getStoragePath. Volumes that are not writable are left out of that
     * array, so paths on them return false.
     */
    public static boolean isStoragePath(Context context, String path) {
        if (path == null) {
            return false;
        }
        String[] storagePaths = getStoragePath(
                context.getSystemService(Context.STORAGE_SERVICE));
        return (storagePaths[0] != null && path.startsWith(storagePaths[0]))
                || (storagePaths[1] != null && path.startsWith(storagePaths[1]));
    }

    /**
     * The path sits directly under the storage root as "<root>download/", not inside the app
     * folder. It falls back to the private cache dir when the card is unavailable.
     */
    public static String getExternalAnimationPath(Context context) {
        if (isSDCardAvailable()) {
            checkDir();
            return getExternalStorageDirectory() + "download" + "/";
        } else {
            return StorageUtils.getCachePath(context);
        }
    }
    /**
     * On the card the icon keeps its raw name inside .manage. In the cache it is stored under the
     * Base64 form of the name, so one icon has different file names in the two places.
     */
    public static String getIconPath(Context context, String name) {
        if (isSDCardAvailable()) {
            checkDir();
            return FILE_DIR_MARKET_MANAGE + name;
        } else {
            LogUtils.w("[getIconPath] SDCard is not available or writable, switch to cache dir");
            return getIconCachePath(context, name);
        }
    }

    /**
     * A cached copy is used when it exists. Otherwise getIconPath decides the location, and that
     * itself falls back to the cache path when the card is unavailable.
     */
    public static String getIconCacheOrSDCardPath(Context context, String name){
        String cachePath = getIconCachePath(context, name);
        if(StringUtils.isEmpty(cachePath) || !new File(cachePath).exists()){
            return getIconPath(context, name);
        }
        return cachePath;
    }

    /**
     * Returns the cache path plus the Base64 form of the name, or null when there is no cache dir.
     */
    public static String getIconCachePath(Context context, String name) {
        String cachePath = getCachePath(context);
        if (cachePath != null) {
            return cachePath + Base64.encodeToString(name);
        } else {
            return null;
        }
    }

    /**
     * Same location rule as getIconPath, but with the .screen folder on the card.
     */
    public static String getScreenshotPath(Context context, String name) {
        if (isSDCardAvailable()) {
            checkDir();
            return FILE_DIR_MARKET_SCREEN + name;
        } else {
            LogUtils.w("[getScreenshotPath] SDCard is not available or writable, switch to cache dir");
            return getScreenShotCachePath(context, name);
        }
    }

    /**
     * Returns the cache path plus the Base64 form of the name, or null when there is no cache dir.
     * This has the same shape as getIconCachePath.
     */
    public static String getScreenShotCachePath(Context context, String name) {
        String cachePath = getCachePath(context);
        if (cachePath != null) {
            return cachePath + Base64.encodeToString(name);
        } else {
            return null;
        }
    }

    /**
     * Passes a null size. saveIcon only uses the card when the size is known, so this overload
     * always writes to the cache dir and skips every length check.
     */
    public static String saveIcon(Context context,
                                  String name, InputStream is) {
        return saveIcon(context, name, new Object[] {
                is, null
        });
    }

    /**
     * Writes an icon to a temporary file and then renames it into place. The card's .manage folder
     * is used only when the card is available, the size is known, and getExternalSpace is at least
     * that size. Otherwise the icon goes to the cache dir under its Base64 name. The result is the
     * final path, or null on failure.
     */
    public static String saveIcon(Context context,
                                  String name, Object[] data) {
        // 0: InputStream
        // 1: Integer size
        if (data == null || data.length < 2) {
            return null;
        }

        String path = null;

        InputStream inputStream = (InputStream)data[0];
        Integer len = null;
        if (data[1] instanceof Integer) {
            len = (Integer)data[1];
        }

        if (isSDCardAvailable() && len != null
                && getExternalSpace() >= len) {
            checkDir();
            if (!FileUtils.createDirs(FILE_DIR_MARKET)) {
                return null;
            }
            if (!FileUtils.createDirs(FILE_DIR_MARKET_MANAGE)) {
                return null;
            }
            path = FILE_DIR_MARKET_MANAGE + name;
        } else {
            if (context == null || context.getCacheDir() == null) {
                return null;
            }
            String cachePath = context.getCacheDir().getAbsolutePath();
            if (!FileUtils.createDirs(cachePath)) {
                return null;
            }
            path = cachePath + "/" + Base64.encodeToString(name);
        }

        try {
            // An existing file with exactly the expected length is reused as is, and the stream is
            // left unread.
            if (len != null && FileUtils.exists(path) &&
                    FileUtils.getSize(path) == len) {
                LogUtils.w("[saveIcon] downloadImage exists path：" + path);
                return path;
            }

            // The temp file sits beside the target, named with the current time in milliseconds
            // appended. The later rename therefore stays within one folder.
            String tmpPath = getTmpPath(path);

            if (!FileUtils.writeFile(inputStream, tmpPath, true)) {
                // The stream is only closed here, on a failed write.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        LogUtils.w(e);
                    }
                }
                // Clearing the slot tells the caller that the stream has been handled and is not
                // to be reused.
                data[0] = null;

                return null;
            }

            // rename deletes the temp file when its length differs from len, so no partial file is
            // left behind.
            if (!rename(new File(tmpPath), new File(path), len)) {
                LogUtils.e("[saveIcon] downloadImage rename fail："
                        + "len " + ((len == null) ? "null" : len) +
                        " path.length:" + (new File(path).exists() ? new File(path).length() : 0) +
                        " success:" + (len != null
                        && new File(path).exists() &&
                        new File(path).length() == len
                ));
                // A file already at the target with the expected length still counts as success,
                // even though this call's own rename did not place it.
                if (len != null && FileUtils.exists(path) &&
                        FileUtils.getSize(path) == len) {
                    LogUtils.w("[saveIcon] downloadImage exists：renameFile");
                    return path;
                }
                return null;
            }

        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }

        return path;
    }

    /**
     * Same temp-file-then-rename flow as saveIcon, but targeting the .screen folder. The array
     * must hold exactly two slots.
     */
    public static String saveScreenshot(Context context,
                                        String name, Object[] data) {
        // 0: InputStream
        // 1: Integer size
        if (data == null || data.length != 2) {
            return null;
        }

        String path = null;

        InputStream inputStream = (InputStream)data[0];
        Integer len = null;
        if (data[1] instanceof Integer) {
            len = (Integer)data[1];
        }

        if (isSDCardAvailable() && len != null
                && getExternalSpace() >= len) {
            checkDir();
            if (!FileUtils.createDirs(FILE_DIR_MARKET)) {
                return null;
            }
            if (!FileUtils.createDirs(FILE_DIR_MARKET_SCREEN)) {
                return null;
            }
            path = FILE_DIR_MARKET_SCREEN + name;
        } else {
            LogUtils.w("[saveScreenshot] SDCard is not available or writable, switch to cache dir");
            // The cache branch reads the cache dir directly, with no null checks on the context.
            String cachePath = context.getCacheDir().getAbsolutePath();
            if (!FileUtils.createDirs(cachePath)) {
                return null;
            }
            path = cachePath + "/" + Base64.encodeToString(name);
        }

        try {
            if (len != null && FileUtils.exists(path) &&
                    FileUtils.getSize(path) == len) {
                LogUtils.w("[saveScreenshot] downloadImage exists path：" + path);
                return path;
            }

            String tmpPath = getTmpPath(path);

            if (!FileUtils.writeFile(inputStream, tmpPath, true)) {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        LogUtils.w(e);
                    }
                }
                data[0] = null;
                return null;
            }
            if (!rename(new File(tmpPath), new File(path), len)) {
                if (len != null && FileUtils.exists(path) &&
                        FileUtils.getSize(path) == len) {
                    return path;
                }
                return null;
            }
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }

        return path;
    }

    /**
     * Appends System.currentTimeMillis() to the target path. Two saves of one name therefore get
     * different temp files unless they start in the same millisecond.
     */
    private static String getTmpPath(String path) {
        StringBuilder sb = new StringBuilder();
        sb.append(path).append(System.currentTimeMillis());
        return sb.toString();
    }

    /**
     * When len is known and the temp file's length differs, the temp file is deleted and false is
     * returned. Otherwise any existing target is deleted first, and the result of renameTo is
     * returned. A null len skips the length check.
     */
    private static boolean rename(File file, File newFile, Integer len) {
        if (len != null && file.length() != len) {
            file.delete();
            return false;
        } else {
            if (newFile.exists()) {
                newFile.delete();
            }
            return file.renameTo(newFile);
        }
    }

    public static void checkCreateFileFailure(Context context, final String path) {
        // The checks run on UnimportantTaskExecutor instead of the calling thread.
        UnimportantTaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File externalStorageDir = Environment.getExternalStorageDirectory();
                String state = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    if (!externalStorageDir.exists()) {
                        String msg = externalStorageDir.getAbsolutePath() + " does not exist, create "
                                + path + " failed";
                    } else if (!externalStorageDir.canWrite()) {
                        String msg = externalStorageDir.getAbsolutePath() + " cannot write, create "
                                + path + " failed";
                    } else {
                        String msg = externalStorageDir.getAbsolutePath() + " can write but create "
                                + path + " failed";
                    }
                } else {
                    String msg = externalStorageDir.getAbsolutePath() + " state " + state
                            + ", create " + path + " failed";
                }
            }
        });
    }

    /**
     * Returns true only when the current app folder exists and its download subfolder exists or
     * can be made. If the download subfolder fails, the fields move to the other folder via
     * createMarketBackupDir. If the current folder is missing, zyvideo/ and then zyvideo_backup/
     * are recreated and adopted with an empty old folder. Every branch that switches folders still
     * returns false.
     */
    public static boolean checkDir() {
        String defaultFolder = sExternalStoragePath + "zyvideo/";
        String otherFolder = sExternalStoragePath + "zyvideo_backup/";
        File folder = new File(FILE_DIR_MARKET);
        if (LogUtils.isDebugable()) {
            LogUtils.i("current external storage dir = " + FILE_DIR_MARKET);
        }
        if (folder.exists()) {
            // default folder
            checkAvailableSpace();
            if (checkDirState(FILE_DIR_MARKET_DOWNLOAD)) {
                return true;
            }
            createMarketBackupDir(FILE_DIR_MARKET);
        } else {
            // other folder
            if (checkDirState(defaultFolder)) {
                initExternalStorageBuckupDir("", defaultFolder);
            } else {
                if (checkDirState(otherFolder)) {
                    initExternalStorageBuckupDir("", otherFolder);
                }
            }
        }
        return false;
    }

    /**
     * Only acts when the folder is exactly zyvideo/ or zyvideo_backup/ under the current root. It
     * then moves to the other name, carrying the contents across. For any other folder, for
     * example one set directly through initExternalStorageBuckupDir, nothing happens.
     */
    private static void createMarketBackupDir(String folder) {
        String defaultFolder = sExternalStoragePath + "zyvideo/";
        String otherFolder = sExternalStoragePath + "zyvideo_backup/";
        if (defaultFolder.equals(folder)) {
            LogUtils.w("create zyvideo_backup dir");
            initExternalStorageBuckupDir(folder, otherFolder);
        }
        if (otherFolder.equals(folder)) {
            LogUtils.w("create gomarket dir");
            initExternalStorageBuckupDir(folder, defaultFolder);
        }
    }

    /**
     * Returns true for any existing entry, even a plain file. Otherwise it returns whether mkdirs
     * created the folder.
     */
    private static boolean checkDirState(String folder) {
        File f = new File(folder);
        if (f.exists()) {
            return true;
        } else {
            return f.mkdirs();
        }
    }

    /**
     * <p>Get current market folder.</p>
     */
    public static String getCurrMarketDir() {
        //是zyvideo还是zyvideo_backup  看哪个存在且download目录可用
        String defaultFolder = sExternalStoragePath + "zyvideo/";
        // zyvideo/ wins when both folders qualify. The top folders themselves are never created
        // here, but a missing download subfolder is created as a side effect of the check.
        String otherFolder = sExternalStoragePath + "zyvideo_backup/";
        File f1 = new File(defaultFolder);
        File f2 = new File(otherFolder);
        if (f1.exists() && checkDirState(defaultFolder + "download" + "/")) {
            return defaultFolder;
        }
        if (f2.exists() && checkDirState(otherFolder + "download" + "/")) {
            return otherFolder;
        }
        return null;
    }

    /**
     * Context.getDir creates the app's private "app_plugin" folder if needed. The result gets a
     * trailing slash.
     */
    public static String getPluginDir(Context context) {
        File file = context.getDir("plugin", Context.MODE_PRIVATE);
        if (file == null) {
            return null;
        }
        return file.getAbsolutePath() + "/";
    }

    /**
     * Context.getDir creates the app's private "app_dex" folder if needed. The result gets a
     * trailing slash.
     */
    public static String getPluginDexDir(Context context) {
        File file = context.getDir("dex", Context.MODE_PRIVATE);
        if (file == null) {
            return null;
        }
        return file.getAbsolutePath() + "/";
    }

    /**
     * Defaults to paths with a trailing slash and skips volumes that are not writable.
     */
    public static String[] getStoragePath(Object sm) {
        return getStoragePath(sm, true);
    }

    public static String[] getStoragePath(Object sm, boolean hasSlash) {
        return getStoragePath(sm, hasSlash, true);
    }

    /**
     * Returns a new two-slot array: [0] is the removable path and [1] the non-removable path, each
     * null when not found. On API 14+ each volume from the storage service is checked. Volumes
     * that are not writable are skipped when checkWriteable is set, and the rest are sorted by
     * isRemovable. If several volumes share a kind, the last one listed wins. Before API 14 only
     * the primary external storage can fill [0], so [1] stays null.
     */
    public static String[] getStoragePath(Object sm, boolean hasSlash, boolean checkWriteable) {
        String sdcardPath = null;
        String internalPath = null;
        if (isICSOrAbove()) {
            if (sm != null) {
                // getVolumeList, and then getPath and isRemovable on each volume, are called by
                // name through ReflectUtils.
                Object[] volumes = ReflectUtils.invoke(Object[].class, sm.getClass(), "getVolumeList", null, sm, null);
                if (volumes != null) {
                    for (int i = 0; i < volumes.length; i++) {
                        String path = ReflectUtils.invoke(String.class, volumes[i].getClass(), "getPath", null, volumes[i], null);
                        if ((checkWriteable && (!FileUtils.isWriteable(path)))) {
                            LogUtils.w("path read only:" + path);
                            continue;
                        }
                        LogUtils.i("path:" + path);
                        boolean isRemovable = ReflectUtils.invoke(boolean.class, volumes[i].getClass(), "isRemovable", null, volumes[i], null);
                        if (isRemovable) {
                            sdcardPath = path + (hasSlash ? "/" : "");
                        } else {
                            internalPath = path + (hasSlash ? "/" : "");
                        }
                    }
                }
            }
        } else {
            if (SystemUtils.isSDCardAvailable()) {
                sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + (hasSlash ? "/" : "");
                // Before API 14 the primary path is dropped when it is not writable or SystemUtils
                // reports less than 1 * 1024 free.
                if (!StringUtils.isEmpty(sdcardPath)
                        && ((!FileUtils.isWriteable(sdcardPath) ||
                        SystemUtils.getAvailableSpace(sdcardPath) < 1 * 1024)) ) {
                    sdcardPath = null;
                }
            }
        }
        LogUtils.i("sdcardPath:" + sdcardPath);
        LogUtils.i("internalPath:" + internalPath);
        return new String[] {
                sdcardPath, internalPath
        };
    }

    /**
     * API level 14 is Ice Cream Sandwich. Any exception is treated as being below it.
     */
    public static final boolean isICSOrAbove() {
        try {
            return Build.VERSION.SDK_INT >= 14;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Checks free space at most once every 5 seconds, and stops for good once a toast has been
     * shown. At 4*1024 or less, as reported by SystemUtils, it shows the toast, sets the flag,
     * logs to file and returns false. For example, a call 3 seconds after the last one skips the
     * check and returns true.
     */
    private static boolean checkAvailableSpace() {
        if (sExternalStoragePath != null && !sShowNoAvailableSpaceToast
                && (System.currentTimeMillis() - sLastCheckAvailSpaceTMS) > 5 * 1000
                && StorageUtils.isSDCardAvailable()) {
            // The timestamp is updated before the space check, so even a check that passes starts
            // a new 5-second wait.
            sLastCheckAvailSpaceTMS = System.currentTimeMillis();
            if (SystemUtils.getAvailableSpace(sExternalStoragePath) <= 4 * 1024) {
                VideoApplication.getApplication().showToastSafe(
                        R.string.toast_no_available_space, 1);
                sShowNoAvailableSpaceToast = true;
                LogUtils.log2File("checkAvailableSpace  "
                        + "sExternalStoragePath " + sExternalStoragePath
                        + ",getAvailableSpace " + SystemUtils.getAvailableSpace(sExternalStoragePath));
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the flag so that the next checkAvailableSpace call can check again and show the
     * toast.
     */
    public static void initNoAvailableSpaceToast() {
        sShowNoAvailableSpaceToast = false;
    }

    public static void iniDownloadStorageLocation(Context context) {
    }

    /**
     * Setting 0 prefers the removable volume, then the non-removable one, then the cache dir.
     * Setting 1 tries the non-removable volume first and the removable one next, then the cache
     * dir. Any other setting returns null. Space must be strictly greater than fileLen, so a file
     * exactly equal to the free space moves on to the next location. Cache files are named after
     * pkg, while the volume paths use name and version.
     */
    public static String getProperDownloadPath(Context context, long fileLen, String name,
                                               String pkg, String version, long id) {
        SettingsManager sm = SettingsManager.getInstance(context);
        int storageLocation = sm.getDefaultDownloadStorageLocation();
        String[] storagePath = getStoragePath(
                context.getSystemService(Context.STORAGE_SERVICE));
        long extAvailSpace = SystemUtils.getAvailableSpace(storagePath[0]);
        long intAvailSpace = SystemUtils.getAvailableSpace(storagePath[1]);
        if (storageLocation == 0) {
            if (extAvailSpace > fileLen
                    && storagePath[0] != null) {
                return StorageUtils.getExtDownloadPath(context,
                        name, version, id, storagePath);
            } if (intAvailSpace > fileLen
                    && storagePath[1] != null) {
                String file = StorageUtils.getInternalDownloadPath(context,
                        name, version, id, storagePath);
                // getInternalDownloadPath returns null when neither zyvideo/download/ nor
                // zyvideo_backup/download/ can be made on that volume.
                if (file == null) {
                    return StorageUtils.getCacheDownloadPath(context,
                            pkg, id);
                }
                return file;
            } else {
                return StorageUtils.getCacheDownloadPath(context,
                        pkg, id);
            }
        } else if (storageLocation == 1) {
            if (intAvailSpace > fileLen
                    && storagePath[1] != null) {
                String file = StorageUtils.getInternalDownloadPath(context,
                        name, version, id, storagePath);
                // Under setting 1, if the internal folders cannot be made, the removable volume is
                // still tried before the cache dir.
                if (file == null) {
                    if (extAvailSpace > fileLen
                            && storagePath[0] != null) {
                        return StorageUtils.getExtDownloadPath(context,
                                name, version, id, storagePath);
                    } else {
                        return StorageUtils.getCacheDownloadPath(context,
                                pkg, id);
                    }
                }
                return file;
            } else if (extAvailSpace > fileLen
                    && storagePath[0] != null) {
                return StorageUtils.getExtDownloadPath(context,
                        name, version, id, storagePath);
            } else {
                return StorageUtils.getCacheDownloadPath(context,
                        pkg, id);
            }
        }
        return null;
    }

    /**
     * Builds "<cache dir>/<name>_<id>.apk". For example, name "demo" and id 42 give "<cache
     * dir>/demo_42.apk". getCachePath already ends in "/", so no separator is added. A failed
     * mkdirs is passed to checkCreateFileFailure, and the path is still returned.
     */
    public static String getCacheDownloadPath(Context context, String name, long id) {
        String dir = StorageUtils.getCachePath(context);
        File f = new File(dir);
        if (!f.exists()) {
            if (!f.mkdirs()) {
                StorageUtils.checkCreateFileFailure(context, dir);
            }
        }
        String filename = name + "_" + id + ".apk";
        String path = dir + filename;
        LogUtils.v("apk path " + path);
        return path;
    }

    /**
     * Uses zyvideo/download/ on the non-removable volume, or zyvideo_backup/download/ if the first
     * cannot be made. It returns null when neither can be made. Name "demo", version "1.2" and id
     * 42 give "demo_1.2_42.apk". A null version gives "demo_42.apk".
     */
    private static String getInternalDownloadPath(Context context,
                                                  String name, String version, long id, String[] storagePath) {
        String path = storagePath[1] + "zyvideo/" + "download/";
        String backupPath = storagePath[1] + "zyvideo_backup/" + "download/";
        File f = new File(path);
        File f2 = new File(backupPath);
        if (!f.exists() && !f.mkdirs()) {
            StorageUtils.checkCreateFileFailure(context, path);
            if (!f2.exists() && !f2.mkdirs()) {
                StorageUtils.checkCreateFileFailure(context, backupPath);
                return null;
            }
            path = backupPath;
        }

        String filename = name + (version == null ? "" : "_" + version) + "_" + id + ".apk";
        path = path + filename;
        LogUtils.v("apk path " + path);
        return path;
    }

    /**
     * Returns the download folder on the removable volume, or null when there is none. On KitKat+
     * the folder sits under the package's own Android/data folder if that is writable after
     * mkdirs. Otherwise it sits at the volume root. zyvideo/download/ is the first choice and
     * zyvideo_backup/download/ the second.
     */
    @SuppressLint("NewApi")
    public static String getExtDownloadPath(Context context,
                                             String[] storagePath) {
        String path = storagePath[0];
        if (path == null) {
            return null;
        }
        if (VersionUtils.hasKitKat()) {
            try {
                File extCacheDir = context.getExternalCacheDir();
                if (extCacheDir != null) {
                    extCacheDir.mkdir();
                }
            } catch (Throwable t) {
                // ignore
            }
            // From KitKat on, an app can write to removable volumes only inside its own package
            // folder there, hence this subpath.
            path += "Android/data/" + context.getPackageName() + "/";
            File f = new File(path);
            f.mkdirs();
            if (!f.canWrite()) {
                path = storagePath[0];
            }
        }
        String dir = path + "zyvideo/" + "download/";
        String backupDir = path + "zyvideo_backup/" + "download/";
        File f = new File(dir);
        File f2 = new File(backupDir);
        if (!f.exists() && !f.mkdirs()) {
            StorageUtils.checkCreateFileFailure(context, dir);
            if (!f2.exists() && !f2.mkdirs()) {
                StorageUtils.checkCreateFileFailure(context, backupDir);
            }
            dir = backupDir;
        }
        return dir;
    }

    /**
     * Appends "<name>[_<version>]_<id>.apk" to the folder from the two-argument overload. That
     * overload can return null, but the caller in getProperDownloadPath always passes a non-null
     * removable path first.
     */
    @SuppressLint("NewApi")
    private static String getExtDownloadPath(Context context,
                                             String name, String version, long id, String[] storagePath) {
        String filename = name + (version == null ? "" : "_" + version) + "_" + id + ".apk";
        String path = getExtDownloadPath(context, storagePath);
        path = path + filename;
        LogUtils.v("apk path " + path);
        return path;
    }

    /**
     * From API 11 on this delegates to Environment.isExternalStorageEmulated. Below that, API 7
     * and lower report true and API 8 to 10 report false.
     */
    @SuppressLint("NewApi")
    public static boolean isExternalStorageEmulated() {
        if (Build.VERSION.SDK_INT >= 11) {
            return Environment.isExternalStorageEmulated();
        } else {
            if (Build.VERSION.SDK_INT <= 7) { // android 2.1 and below
                return true;
            } else {
                return false;
            }
        }
    }
}
