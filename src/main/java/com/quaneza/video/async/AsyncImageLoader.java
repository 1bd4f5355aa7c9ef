/*
 * Loads drawables for views off the calling thread, and fetches, stores and decodes image files. A
 * caller passes a key and an ImageLoader callback to load. A cache hit is delivered at once;
 * otherwise onLoadStart may veto the request, or a LoadImageTask is queued in a bounded circular
 * queue that is guarded by its own monitor and drained through dequeueTask, and loadImage's result
 * goes to deliverResult. When a second key is given, the network type decides whether that key or
 * the first one is loaded. The static half finds local icon and screenshot files, decodes them at
 * a sample size fitted to each type, and downloads by URL through HttpEngine, using urlLocks so
 * that concurrent requests for one URL wait for a single download and then reuse its cached
 * result.
 */
package com.quaneza.video.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.quaneza.video.app.VideoApplication;
import com.quaneza.video.async.net.AdvancedHttpClient;
import com.quaneza.video.async.net.Connectivity;
import com.quaneza.video.async.net.HttpEngine;
import com.quaneza.video.control.ImageMemCache;
import com.quaneza.video.struct.CircularQueue;
import com.quaneza.video.util.FileUtils;
import com.quaneza.video.util.StorageUtils;
import com.quaneza.video.widget.GlobalData;
import com.quaneza.video.widget.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton workgroup whose queue holds only LoadImageTask objects. Within this class asyncLoad is
 * the only producer, so the casts in enqueueTask and onPostExecute hold. Every access to
 * mTaskQueue, including cancel and cancelAll, synchronizes on the queue itself.
 */
public class AsyncImageLoader extends ThreadPool.Workgroup {
    /**
     * Passed to AdvancedHttpClient.createDefaultClient only by the seven-argument downloadImage;
     * downloadImageStream uses the client's default instead.
     */
    public static final int DOWNLOAD_IMAGE_TIMEOUT = 10;

    /**
     * Capacity given to the CircularQueue that holds the load tasks still waiting to run.
     */
    public static final int TASK_LIMIT = 30;

    /**
     * Scheme for URLs that name a packaged resource: getResImgUrl builds them, and downloadImage
     * recognises them before any locking or network work.
     */
    private static final String IMG_RES_PREFIX = "res";

    private static AsyncImageLoader sInstance;

    /**
     * Maps a URL to the lock guarding its in-flight download. The first requester adds the entry
     * inside synchronized(urlLocks), and the thread holding the lock removes it in downloadImage's
     * finally. A present entry therefore means a download of that URL is under way or about to
     * start.
     */
    static Map<String, ReentrantLock> urlLocks = new ConcurrentHashMap<String, ReentrantLock>();

    private CircularQueue<LoadImageTask> mTaskQueue = new CircularQueue<LoadImageTask>(
            TASK_LIMIT);

    public static String getResImgUrl(int resId) {
        return IMG_RES_PREFIX + "://" + resId;
    }

    /**
     * Lazily creates the one instance under the class monitor, so registration with ThreadPool
     * happens once. The context matters only on the first call, and the constructor does not keep
     * it.
     */
    public static synchronized AsyncImageLoader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AsyncImageLoader(context);
        }
        return sInstance;
    }

    private AsyncImageLoader(Context context) {
        ThreadPool.registerWorkgroup(this);
    }

    /**
     * The cast holds because only LoadImageTask objects are queued here; the offer result is
     * returned unchanged to the caller.
     */
    @Override
    protected boolean enqueueTask(BackgroundTask<?> tasker) {
        synchronized (mTaskQueue) {
            return mTaskQueue.offer((LoadImageTask) tasker);
        }
    }

    @Override
    public BackgroundTask<?> dequeueTask() {
        synchronized (mTaskQueue) {
            return mTaskQueue.poll();
        }
    }

    @Override
    public int maxWorkers() {
        return 5;
    }

    @Override
    public boolean isTaskShared() {
        return false;
    }

    /**
     * Fast path: a hit from getCachedImage is delivered synchronously on the calling thread.
     * Otherwise onLoadStart acts as a gate: false drops the request, true queues a background task
     * with no second key. A null key or loader is ignored silently.
     */
    public void load(Object key, ImageLoader loader) {
        if (key == null || loader == null) {
            return;
        }

        Drawable d = loader.getCachedImage(key);
        if (d != null) {
            loader.onLoadComplete(key, d);
            return;
        }

        if (loader.onLoadStart(key)) {
            asyncLoad(key, null, loader);
        }
    }

    public void load(Object key, Object secondKey, ImageLoader loader) {
        if (key == null || loader == null) {
            return;
        }
        // 无第二key按key走
        if (secondKey == null) {
            load(key, loader);
            return;
        }
        Drawable drawable = null;
        // Set to true only when the secondKey cache missed, so any drawable found came from the
        // key cache; that case triggers the Wi-Fi follow-up load.
        boolean fromSecondKey = false;
        // 1. 从secondKey获取缓存数据
        drawable = loader.getCachedImage(secondKey);
        if (drawable == null) {
            // 2. 从key获取缓存数据
            drawable = loader.getCachedImage(key);
            fromSecondKey = true;
        }
        // Either cache hit is delivered under the primary key: onLoadComplete receives key even
        // when the image was cached for secondKey.
        if (drawable != null) {
            // 渲染缓存数据
            loader.onLoadComplete(key, drawable);

            // 如果数据来自key的缓存并且网络是wifi，就再加载secondKey的数据
            if (fromSecondKey) {
                Context context = VideoApplication.getApplication()
                        .getApplicationContext();
                Connectivity connectivity = Connectivity.getInstance(context);
                // On a network other than Wi-Fi the key image stays shown and nothing more is
                // loaded.
                if (connectivity.isWifiConnected()) {
                    if (loader.onLoadStart(key)) {
                        asyncLoad(key, secondKey, loader);
                    }
                }
            }
            return;
        }

        // 3. 从网络加载数据
        if (loader.onLoadStart(key)) {
            asyncLoad(key, secondKey, loader);
        }
        return;
    }

    /**
     * Delegates with a null second key, which matches only tasks queued with a null secondKey,
     * such as those from the one-key load.
     */
    public void cancel(Object key, ImageLoader loader) {
        cancel(key, null, loader);
    }

    /**
     * Runs on the queue monitor, so no task can be dequeued between the executing-task check and
     * the removal. When cancelExecutingTasks returns false, a probe task is built and removed by
     * equals, which compares loader, key and secondKey by identity. Callers must pass the same
     * object instances they gave load; equal strings that are different objects will not match.
     */
    public void cancel(Object key, Object secondKey, ImageLoader loader) {
        if (loader == null) {
            return;
        }

        synchronized (mTaskQueue) {
            if (!cancelExecutingTasks(false, loader, key, secondKey)) {
                LoadImageTask task = new LoadImageTask();
                task.loader = loader;
                task.key = key;
                task.secondKey = secondKey;
                mTaskQueue.remove(task);
            }
        }
    }

    /**
     * Cancels whatever cancelExecutingTasks() covers and empties the queue under the same monitor,
     * so no queued task can be handed out in between.
     */
    public void cancelAll() {
        synchronized (mTaskQueue) {
            cancelExecutingTasks();
            mTaskQueue.clear();
        }
    }

    /**
     * Every background load goes through here. The task holds the loader, so the loader stays
     * reachable until the task finishes or is removed.
     */
    private void asyncLoad(Object key, Object secondKey, ImageLoader loader) {
        LoadImageTask task = new LoadImageTask();
        task.key = key;
        task.secondKey = secondKey;
        task.loader = loader;
        addTask(task);
    }

    /**
     * One request. key, the optional secondKey and loader are set before queuing; currentKey and
     * image are written by loadImage and then read by deliverResult.
     */
    class LoadImageTask extends UIBackgroundTask {
        Object key;
        Object secondKey;
        // current using Key
        Object currentKey;

        ImageLoader loader;

        Drawable image;

        private LoadImageTask() {
        }

        /**
         * result is either this task or null from loadImage, so after a cancellation deliverResult
         * receives null and does nothing.
         */
        @Override
        protected void onPostExecute(Object result) {
            deliverResult((LoadImageTask) result);
        }

        @Override
        protected Object doInBackground() {
            return loadImage();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            onProgress((Void[]) values);
        }

        /**
         * Lets the queue's remove find a waiting task from a freshly built probe. The test is
         * reference equality on loader, key and secondKey, not equals on the key objects.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }

            if (o instanceof LoadImageTask) {
                LoadImageTask lit = (LoadImageTask) o;
                return loader == lit.loader && key == lit.key
                        && secondKey == lit.secondKey;
            }
            return false;
        }

        /**
         * Called from doInBackground at background thread priority. Without a secondKey it
         * rechecks the loader cache, which may have been filled since load checked it, and
         * otherwise calls loadInBackground(key). With a secondKey, Wi-Fi picks secondKey: an
         * ImageMemCache hit returns at once, otherwise loadInBackground(secondKey) runs. On a
         * mobile network secondKey is used only when an image for it already exists in memory or
         * on disk; otherwise currentKey reverts to key. With neither network available, key is
         * loaded.
         */
        protected AsyncImageLoader.LoadImageTask loadImage() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            currentKey = key;
            if (secondKey == null) {
                image = loader.getCachedImage(key);
            }
            // Checked before any network work, so a cancelled task returns null early and skips
            // delivery.
            if (shouldCancel()) {
                return null;
            }

            if (image == null) {
                Context context = VideoApplication.getApplication()
                        .getApplicationContext();
                Connectivity connectivity = Connectivity.getInstance(context);

                // 分别保存key和sn的hashcode
                String k = String.valueOf(key.hashCode());
                // sn is the decimal text of secondKey.hashCode() and is the name looked up on
                // disk; for example, a hashCode of -7 gives "-7".
                String sn = null;
                if (null != secondKey) {
                    sn = String.valueOf(secondKey.hashCode());
                    // wifi情况下，
                    if (connectivity.isWifiAvailable()) {
                        // 当前使用的key是secondKey
                        currentKey = secondKey;

                        // 从sn key在缓存中取数据
                        image = ImageMemCache.getImage(secondKey);
                        if (image != null) {
                            return this;
                        }

                    } else if (connectivity.isMobileAvailable()) {
                        // 当前使用的key是secondKey
                        currentKey = secondKey;

                        // 图像缓存和本地都不存在的情况下
                        Object getOSN = ImageMemCache.getImage(secondKey);
                        if (getOSN == null && getImageLocalPath(context, sn, true) == null) {
                            // 当前使用的key改回key
                            currentKey = key;
                        } else {
                            // 图像缓存中存在，返回该图像
                            image = ImageMemCache.getImage(secondKey);
                            if (image != null) {
                                return this;
                            }
                            // 图像缓存中不存在，从本地加载
                            image = AsyncImageLoader
                                    .loadLocalImage(context, sn, false);
                            if (image != null) {
                                return this;
                            }
                            // 最后回到当前使用的是key
                            currentKey = key;
                        }
                    }
                }

                // currentKey equals secondKey here only on Wi-Fi after a memory-cache miss; every
                // other path that reaches this line loads key.
                image = loader.loadInBackground(currentKey);
            }

            // A second check after the possibly slow load discards the result of a task cancelled
            // in the meantime.
            if (shouldCancel()) {
                return null;
            }

            return this;
        }

        /**
         * Reads this task's own fields; taskResult only signals success, and since loadImage
         * returns this, both are the same object. With a secondKey, the drawable is also stored in
         * ImageMemCache under currentKey, which is secondKey or key depending on the path
         * loadImage took. Without one, nothing is cached here and caching is left to the loader.
         */
        protected void deliverResult(LoadImageTask taskResult) {
            if (taskResult != null && taskResult.image != null
                    && taskResult.loader != null) {
                loader.onLoadComplete(key, image);
                // 有secondKey时更新缓存
                if (secondKey != null) {
                    ImageMemCache.putImage(currentKey, image);
                    ImageMemCache.keepImage(image);
                }
            }
        }

        @Override
        protected boolean isMatch(Object... params) {
            return params != null && params.length > 1
                    && params[0] == loader && params[1] == key
                    && params[2] == secondKey;
        }

        protected void onProgress(Void... values) {
        }
    }

    /**
     * Callback contract: getCachedImage is called from load and, for tasks without a secondKey,
     * from loadImage. onLoadStart returning false stops the request before it is queued.
     * loadInBackground runs inside loadImage at background priority. onLoadComplete always
     * receives the primary key.
     */
    public interface ImageLoader {
        Drawable getCachedImage(Object key);

        boolean onLoadStart(Object key);

        Drawable loadInBackground(Object key);

        void onLoadComplete(Object key, Drawable drawable);
    }

    /**
     * Looks in the primary screenshot or icon location first. If that path is null or unreadable,
     * it tries the matching cache location, but only when the SD card is available. Returns null
     * when nothing readable is found, so a non-null result is always a readable path.
     */
    public static String getImageLocalPath(Context context, String key,
                                           boolean isScreenshot) {
        String filePath = null;
        if (isScreenshot) {
            filePath = StorageUtils.getScreenshotPath(context, key);
        } else {
            filePath = StorageUtils.getIconPath(context, key);
        }
        if (filePath == null || !FileUtils.isReadable(filePath)) {
            if (StorageUtils.isSDCardAvailable()) {
                if (isScreenshot) {
                    filePath = StorageUtils.getScreenShotCachePath(context, key);
                } else {
                    filePath = StorageUtils.getIconCachePath(context, key);
                }
            } else {
                return null;
            }
            if (filePath == null || !FileUtils.isReadable(filePath)) {
                return null;
            }
        }

        return filePath;
    }

    /**
     * Decodes filePath at a sample size fitted to type, while key only locates the primary
     * screenshot or icon path used when rebuilding a nine-patch. A null primary path returns null
     * before any decoding. An OutOfMemoryError empties ImageMemCache and gives null, and any other
     * exception also gives null.
     */
    public static Drawable loadLocalImage(Context context, String key,
                                          String filePath, boolean isByteScreenshot, EImageLoaderType type) {
        if (context == null) {
            return null;
        }

        if (type == null) {
            type = EImageLoaderType.ICON_DEFAULT_IMAGELOAD;
        }

        String filePathNoCache = null;
        if (isByteScreenshot) {
            filePathNoCache = StorageUtils.getScreenshotPath(context, key);
        } else {
            filePathNoCache = StorageUtils.getIconPath(context, key);
        }
        if (filePathNoCache == null) {
            return null;
        }

        Bitmap bitmap = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            File file = new File(filePath);
            if (file.exists()) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                // Example: a 400x300 file with an 80x80 type gives max(5, 3) = 5, so it is decoded
                // at a fifth of its size. For ICON_DEFAULT_IMAGELOAD the divisors are -1 and the
                // result is negative; BitmapFactory treats any sample size below 1 as 1, so the
                // full size is decoded.
                int max = Math.max(options.outWidth / type.getIconWidth(),
                        options.outHeight / type.getIconHeight());
                options.inSampleSize = max;
            }

            options.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel and has no alpha channel; inPurgeable and
            // inInputShareable are platform hints that let the decoded pixel memory be reclaimed.
            options.inPurgeable = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inInputShareable = true;
            options.inDither = false;
            fis = new FileInputStream(new File(filePath));
            bitmap = BitmapFactory.decodeStream(fis, null, options);
            if (!file.exists()) {
                fos = new FileOutputStream(file);
                // 压缩bitmap到文件
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
        } catch (OutOfMemoryError e) {
            // The sampled decode can still run out of memory. Clearing the shared cache frees room
            // for later loads, and this call returns null.
            ImageMemCache.clear();
        } catch (Exception e) {
            bitmap = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        Drawable d = null;
        if (bitmap != null && context != null) {
            // A plain BitmapDrawable would not stretch as a nine-patch, so the bitmap is recycled
            // and the drawable rebuilt from the file with createFromResourceStream, which reads
            // the nine-patch chunk. The high density in TypedValue sets the scale the file is
            // treated at. A file that cannot be opened leaves d null.
            if (ImageUtils.isNinePatchBitmap(bitmap)) {
                bitmap.recycle();
                TypedValue value = new TypedValue();

                value.density = DisplayMetrics.DENSITY_HIGH;
                // 点九图从文件重新创建Drawable
                InputStream is = null;
                try {
                    is = new FileInputStream(filePathNoCache);
                    d = Drawable.createFromResourceStream(context.getResources(),
                            value, is, filePathNoCache);
                } catch (FileNotFoundException e) {

                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // no-op
                        }
                    }
                }
            } else {
                d = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        return d;
    }

    /**
     * Wrapper that fixes the type to ICON_DEFAULT_IMAGELOAD, whose -1 sizes are passed on to
     * ImageUtils.getSampleImage as they are.
     */
    public static Drawable loadLocalImage(Context context, String key,
                                          boolean isByteScreenShot) {
        return loadLocalImage(context, key, isByteScreenShot,
                EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
    }

    /**
     * Resolves the file through getImageLocalPath, so files in the cache location count too, then
     * samples it to the type's icon size with ImageUtils.getSampleImage. A nine-patch is rebuilt
     * from the same file. A null context, no readable file or a failed decode each give null.
     */
    public static Drawable loadLocalImage(Context context, String key,
                                          boolean isByteScreenShot, EImageLoaderType type) {
        if (context == null) {
            return null;
        }

        if (type == null) {
            type = EImageLoaderType.ICON_DEFAULT_IMAGELOAD;
        }

        Drawable drawable = null;
        String filePath = getImageLocalPath(context, key, isByteScreenShot);
        if (filePath == null) {
            return null;
        }

        Bitmap bitmap = ImageUtils.getSampleImage(filePath,
                type.getIconWidth(), type.getIconHeight());
        if (bitmap != null && context != null) {
            if (ImageUtils.isNinePatchBitmap(bitmap)) {
                bitmap.recycle();
                TypedValue value = new TypedValue();

                value.density = DisplayMetrics.DENSITY_HIGH;
                // 点九图从文件重新创建Drawable
                InputStream is = null;
                try {
                    is = new FileInputStream(filePath);
                    drawable = Drawable.createFromResourceStream(context.getResources(),
                            value, is, filePath);
                } catch (FileNotFoundException e) {

                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            // no-op
                        }
                    }
                }
            } else {
                drawable = new BitmapDrawable(context.getResources(), bitmap);
            }
        }
        return drawable;
    }

    /**
     * Reads the whole icon-location file (never the screenshot location) into memory and decodes
     * it as an animated Movie. A missing file, a read error or an exception gives null.
     */
    public static Movie loadLocalImage(Context context, String key) {
        if (context == null) {
            return null;
        }

        String filePath = getImageLocalPath(context, key, false);
        if (filePath == null) {
            return null;
        }

        Movie movie = null;
        try {
            byte[] fileData = ImageUtils
                    .readStream(new FileInputStream(filePath));
            movie = Movie.decodeByteArray(fileData, 0, fileData.length);
        } catch (Exception e) {
            movie = null;
        }
        return movie;
    }

    // 分辨率适应 dp2px
    private static int dip2px(float dpValue) {
        // Rounds to the nearest pixel: at density 1.5, 53dp gives 79.5 + 0.5 = 80, and 64dp gives
        // 96 + 0.5, truncated to 96.
        return (int) (dpValue * GlobalData.screenDensity + 0.5f);
    }

    /**
     * Target decode sizes for each use. They are computed from GlobalData when the enum class is
     * first initialised, so GlobalData must hold the real screen values before any constant is
     * touched; later changes to GlobalData are not seen. The setters change the shared constant
     * for every later caller.
     */
    public static enum EImageLoaderType {
        ICON_DEFAULT_IMAGELOAD(-1, -1), ICON_ITEM_IMAGELOAD(
                dip2px(53), dip2px(53), dip2px(64), dip2px(64)), ICON_PRIZE_IMAGELOAD(
                dip2px(80), dip2px(80)), ICON_APP_THUMB_IMAGELOAD(dip2px(90),
                dip2px(150)), ICON_APP_SCREEN_IMAGELOAD(
                GlobalData.screenWidth, GlobalData.screenHeight), ICON_SHARE_IMAGELOAD(
                dip2px(60), dip2px(60));// 分享图片

        // 默认载入图标宽度
        private int mIconWidth;
        // 默认载入图标高度
        private int mIconHeight;

        EImageLoaderType(int xIconWidth, int xIconHeight) {
            this.mIconWidth = xIconWidth;
            this.mIconHeight = xIconHeight;
        }

        /**
         * 分辨率适配功能
         *
         * @param xIconWidth    scaledDensity 为 1 时的宽度
         * @param xIconHeight   scaledDensity 为 1 时的高度
         * @param xPXIconWidth  其他情况下的宽度
         * @param xPXIconHeight 其他情况下的高度
         */
        EImageLoaderType(int xIconWidth, int xIconHeight, int xPXIconWidth,
                         int xPXIconHeight) {
            // Exact float comparison: only a scaled density of exactly 1.0 picks the first pair.
            // For ICON_ITEM_IMAGELOAD with both densities at 1.0 that gives dip2px(53) = 53
            // square; with both at 1.5 it gives dip2px(64) = 96 square.
            if (GlobalData.scaledDensity == 1.0f) {
                this.mIconWidth = xIconWidth;
                this.mIconHeight = xIconHeight;
            } else {
                this.mIconWidth = xPXIconWidth;
                this.mIconHeight = xPXIconHeight;
            }
        }

        public int getIconWidth() {
            return mIconWidth;
        }

        public void setIconWidth(int iconWidth) {
            this.mIconWidth = iconWidth;
        }

        public int getIconHeight() {
            return mIconHeight;
        }

        public void setIconHeight(int iconHeight) {
            this.mIconHeight = iconHeight;
        }
    }

    /**
     * 下载图片
     *
     * @param context      : 上下文
     */
    public static Drawable downloadImage(Context context, String key,
                                         String url, boolean isScreenshot) {
        // Defaults the type to ICON_DEFAULT_IMAGELOAD; the chain continues with isIcon true and
        // isGif false.
        return downloadImage(context, key, url, isScreenshot,
                EImageLoaderType.ICON_DEFAULT_IMAGELOAD);
    }

    /**
     * Same as the five-argument downloadImage but passes isIcon as false. isGif stays false, so
     * the static-image path is taken either way.
     */
    public static Drawable downloadImageZhiyoo(Context context,
                                               String key, String url, boolean isScreenshot, EImageLoaderType type) {
        return downloadImage(context, key, url, isScreenshot, type, false);
    }

    /**
     * 下载图片
     *
     * @param context      : 上下文
     */
    public static Drawable downloadImage(Context context, String key,
                                         String url, boolean isScreenshot, EImageLoaderType type) {
        return downloadImage(context, key, url, isScreenshot, type, true);
    }

    public static Drawable downloadImage(Context context, String key,
                                         String url, boolean isScreenshot, EImageLoaderType type,
                                         boolean isIcon) {
        return downloadImage(context, key, url, isScreenshot, type, isIcon,
                false);
    }

    /**
     * 下载图片
     *
     * @param context      : 上下文
     * @param isGif        : 是否是动态图
     */
    public static Drawable downloadImage(Context context, String key,
                                         String url, boolean isScreenshot, EImageLoaderType type,
                                         boolean isIcon, boolean isGif) {
        if (null == url || context == null) {
            return null;
        }

        if (type == null) {
            type = EImageLoaderType.ICON_DEFAULT_IMAGELOAD;
        }

        // Checked before any locking, so a repeated request for an already decoded URL costs one
        // map lookup.
        if (ImageMemCache.containsDownLoadKey(url)) {
            return ImageMemCache.getDownLoad(url);
        }

        // 解析 res 图片链接
        Uri uri = Uri.parse(url);
        if (IMG_RES_PREFIX.equals(uri.getScheme())) {
            return context.getResources().getDrawable(
                    Integer.parseInt(uri.getHost()));
        }

        // lock for the same url.
        boolean lock = false;
        // Ownership is decided and the lock inserted in one synchronized block, so exactly one of
        // several simultaneous first callers sees no entry and becomes the owner.
        synchronized (urlLocks) {
            ReentrantLock urlLock = urlLocks.get(url);
            if (urlLock == null) {
                lock = true;
            }

            if (lock)
                urlLocks.put(url, new ReentrantLock());
        }

        try {
            Drawable tmp = null;

            // locks.
            if (!lock) {
                // Waiters lock and then immediately unlock, which blocks until the owner's finally
                // releases the lock without keeping a hold of their own. If the entry is already
                // gone, the owner finished between the two lookups; this caller then installs and
                // holds a fresh lock, acts as owner for the download below, and its finally
                // removes the entry.
                ReentrantLock urlLock = urlLocks.get(url);
                if (urlLock != null) {
                    urlLock.lock();
                    urlLock.unlock();
                } else {
                    ReentrantLock tmpUrlLock = new ReentrantLock();
                    tmpUrlLock.lock();
                    urlLocks.put(url, tmpUrlLock);
                }
                // After waiting, the owner's drawable is in the memory cache whenever it decoded
                // one; otherwise a file it saved may still be found on disk.
                if (ImageMemCache.containsDownLoadKey(url)) {
                    return ImageMemCache.getDownLoad(url);
                }
                // A local hit is returned without being added to the URL download cache.
                Drawable localImage = loadLocalImage(context, key, isScreenshot, type);
                if (localImage != null) {
                    return localImage;
                }
            } else {
                // The owner takes its lock only here, outside the synchronized block; the finally
                // releases it on every return, including the early ones.
                ReentrantLock urlLock = urlLocks.get(url);
                if (urlLock != null) {
                    urlLock.lock();
                }
            }

            // Any failure creating the client returns null; the finally still removes this
            // thread's entry and releases its lock.
            AdvancedHttpClient client = null;
            try {
                client = AdvancedHttpClient.createDefaultClient(context,
                        null, true, DOWNLOAD_IMAGE_TIMEOUT);
            } catch (Exception e) {
                return null;
            }
            // The returned array is passed whole to the StorageUtils save methods; only element 0,
            // the response stream, is read here, and it may be null.
            Object[] result = HttpEngine.getInstance(context).download(client,
                    url, 1);
            InputStream inputStream = (InputStream) result[0];

            // GIF branch: skipped entirely when a Movie is already cached for this URL or no
            // stream came back. It never assigns tmp, so the method returns null here; the decoded
            // Movie ends up only in ImageMemCache's gif entry for the url.
            if (isGif) {
                if (ImageMemCache.getGifIcon(url) == null && inputStream != null) {

                    Movie movie = null;
                    // Saved as an icon whatever isScreenshot says, before the stream is read for
                    // decoding below.
                    StorageUtils.saveIcon(context, key, result);
                    try {
                        ByteArrayOutputStream readBaos = null;
                        try {
                            // Reads the stream to its end in 6 KB (6144-byte) chunks, because
                            // Movie.decodeByteArray needs the whole file in memory.
                            byte[] buffer = new byte[6 * 1024];
                            readBaos = new ByteArrayOutputStream();

                            int len = 0;
                            while ((len = inputStream.read(buffer)) != -1) {
                                readBaos.write(buffer, 0, len);
                            }

                            byte[] gifImgBytes = readBaos.toByteArray();
                            movie = Movie.decodeByteArray(gifImgBytes, 0,
                                    gifImgBytes.length);

                        } catch (Exception e) {
                        } finally {
                            try {
                                readBaos.close();
                            } catch (Exception e) {
                            }
                        }
                    } finally {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    }

                    // A failed decode triggers one fresh download, with 0 as the last argument,
                    // and a second decode attempt.
                    if (movie == null) {
                        InputStream is = null;
                        try {
                            is = (InputStream) HttpEngine.getInstance(context)
                                    .download(client, url, 0)[0];
                            if (is != null) {
                                ByteArrayOutputStream readBaos = null;
                                try {
                                    byte[] buffer = new byte[6 * 1024];
                                    readBaos = new ByteArrayOutputStream();

                                    int len = 0;
                                    while ((len = is.read(buffer)) != -1) {
                                        readBaos.write(buffer, 0, len);
                                    }

                                    byte[] gifImgBytes = readBaos.toByteArray();
                                    movie = Movie.decodeByteArray(gifImgBytes,
                                            0, gifImgBytes.length);

                                } catch (IOException e) {
                                    // no-op
                                } finally {
                                    try {
                                        readBaos.close();
                                    } catch (IOException e) {
                                        // no-op
                                    }
                                }
                            }
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    // Only a successful decode is cached, so a URL that failed is tried again on
                    // the next request.
                    if (movie != null) {
                        ImageMemCache.putGifIcon(url, movie);
                        ImageMemCache.keepGifIcon(movie);
                    }
                }
            } else {
                // A static image is saved first under key, as a screenshot or an icon, so a later
                // loadLocalImage can find the same file.
                if (inputStream != null) {
                    String filePath = "";
                    if (isScreenshot) {
                        filePath = StorageUtils.saveScreenshot(context, key,
                                result);
                    } else {
                        filePath = StorageUtils.saveIcon(context, key, result);
                    }

                    Bitmap bitmap = null;
                    if (filePath == null) {
                        // 保存失败时直接从流解码
                        inputStream = (InputStream) result[0];
                        if (inputStream != null) {
                            bitmap = ImageUtils.getSampleImage(inputStream,
                                    type.getIconWidth(), type.getIconHeight());
                        }

                        // 解码失败时不缓存重新下载
                        if (bitmap == null) {
                            // The second download passes 0 as the last argument; its stream
                            // replaces inputStream, so the close below covers it.
                            inputStream = (InputStream) HttpEngine
                                    .getInstance(context).download(client, url,
                                            0)[0];
                            if (inputStream != null) {
                                bitmap = ImageUtils.getSampleImage(inputStream,
                                        type.getIconWidth(), type.getIconHeight());
                            }
                        }
                    } else {
                        bitmap = ImageUtils.getSampleImage(filePath,
                                type.getIconWidth(), type.getIconHeight());
                    }

                    // Closes the current response stream, which is the retry's stream when a retry
                    // was made.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            // no-op
                        }
                    }

                    if (bitmap != null && context != null) {
                        // The nine-patch rebuild reads filePath. When saving failed, that path is
                        // null, so opening it throws and the catch leaves tmp null.
                        if (ImageUtils.isNinePatchBitmap(bitmap)) {
                            bitmap.recycle();
                            TypedValue value = new TypedValue();

                            value.density = DisplayMetrics.DENSITY_HIGH;
                            // 点九图从文件重新创建Drawable
                            InputStream is = null;
                            try {
                                is = new FileInputStream(filePath);
                                tmp = Drawable.createFromResourceStream(
                                        context.getResources(), value, is,
                                        filePath);
                            } catch (Exception e) {
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                        // no-op
                                    }
                                }
                            }
                        } else {
                            tmp = new BitmapDrawable(context.getResources(),
                                    bitmap);
                        }

                    }

                }
                // Only decoded static drawables enter the URL cache that this method's first check
                // and waiting callers read.
                if (tmp != null) {
                    // 添加缓存
                    ImageMemCache.putDownLoad(url, tmp);
                    ImageMemCache.keepDownLoad(tmp);
                }
            }

            // Shutting down the connection manager releases the client's connections; a null
            // manager is tolerated by catching the NullPointerException.
            if (client != null) {
                try {
                    client.getConnectionManager().shutdown();
                } catch (NullPointerException e) {

                }
            }
            return tmp;
        } finally {

            // Removing the entry before unlocking means callers arriving later start a new round
            // instead of waiting on a lock nobody holds. Only the thread that holds the lock
            // removes the entry and unlocks it; other threads leave the entry alone.
            ReentrantLock mlock = urlLocks.get(url);
            if (mlock != null && mlock.isHeldByCurrentThread()) {
                urlLocks.remove(url);
                try {
                    mlock.unlock();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * GIF entry point: the same locking and caching as downloadImage with isGif true. The Movie is
     * placed in ImageMemCache under url, and the returned drawable is null unless the URL download
     * cache already held one.
     */
    public static Drawable downloadImageGif(Context context, String key,
                                            String url, boolean isScreenshot, EImageLoaderType type,
                                            boolean isIcon) {
        return downloadImage(context, key, url, isScreenshot, type, isIcon,
                true);
    }

    /**
     * Downloads without the memory caches or the per-URL locks, saves the data as a screenshot or
     * an icon, and returns a new stream over the saved file, which the caller owns and must close.
     * A null url or context, a NetworkInfoUnavailableException, no response stream or a failed
     * save gives null.
     */
    public static InputStream downloadImageStream(Context context, String key,
                                                  String url, boolean isScreenshot) {
        if (null == url || context == null) {
            return null;
        }

        AdvancedHttpClient client = null;
        try {
            client = AdvancedHttpClient.createDefaultClient(context);
        } catch (AdvancedHttpClient.NetworkInfoUnavailableException e) {
            return null;
        }

        Object[] result = HttpEngine.getInstance(context).download(client, url,
                1);
        InputStream inputStream = (InputStream) result[0];
        if (inputStream != null) {
            InputStream resultStream = null;
            try {
                String filePath = null;
                if (isScreenshot) {
                    filePath = StorageUtils.saveScreenshot(context, key, result);
                } else {
                    filePath = StorageUtils.saveIcon(context, key, result);
                }
                if (filePath == null) {
                    return null;
                }

                resultStream = new FileInputStream(new File(filePath));
            } catch (OutOfMemoryError e) {
                ImageMemCache.clear();
                resultStream = null;
            } catch (Exception e) {
                resultStream = null;
            } finally {
                // The network stream is closed whether the file was saved or saving failed.
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if (client != null) {
                try {
                    client.getConnectionManager().shutdown();
                } catch (NullPointerException e) {

                }
            }

            return resultStream;
        }

        // Reached when no response stream came back; the client is still shut down before
        // returning null.
        if (client != null) {
            try {
                client.getConnectionManager().shutdown();
            } catch (NullPointerException e) {

            }
        }
        return null;
    }
}
