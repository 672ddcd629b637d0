/*
 * Caches bitmaps fetched by URL, in memory through soft references and on disk in a cache
 * directory that depends on whether external storage is mounted. The singleton from getInstance
 * holds the in-memory map and a thread pool. loadImage answers from the map when a live bitmap is
 * there, and otherwise queues an ImageLoadTask carrying the URL and callback. The static
 * loadBitmap and loadLocalBitmap turn the URL into a file name with toFileName, resolve the shared
 * static cacheDir, and decode the file. loadBitmap downloads the file first when it is absent,
 * while loadLocalBitmap only reads.
 */
package com.eldano.Font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class AsyncImageLoader {
    /**
     * Keyed by URL, with each value a SoftReference to a Bitmap, as the casts in loadImage and
     * clearCache expect.
     */
    HashMap imageCache;
    private static AsyncImageLoader instance = null;
    /**
     * Shared by the constructor and both static loaders, and each loader may reassign it on every
     * call: to the internal cache dir when storage is unmounted, or to the external path when it
     * is still null.
     */
    private static File cacheDir = null;
    /**
     * Set only by the first getInstance call and passed by loadBitmap to Util.downloadFile, so it
     * is null before that call.
     */
    static Context appContext;
    private ThreadPoolExecutor executor;

    /**
     * 开始多线程池运行任务
     *
     * @param url
     * @param callback
     */
    public final Bitmap loadImage(String url, ImageCallback callback) {
        // 判断是否已经保存到缓存 如果有 直接返回
        Bitmap bitmap = null;
        // A mapped reference may have been cleared by the garbage collector, or its bitmap
        // recycled by clearCache, so both cases are checked before the bitmap is reused.
        if (imageCache != null && imageCache.containsKey(url)) {
            SoftReference softReference = (SoftReference) imageCache.get(url);
            bitmap = (Bitmap) softReference.get();
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
        }

        // 封装请求
        ImageRequest request = new ImageRequest(this, callback, url);

        // 开始下载图片
        executor.execute(new ImageLoadTask(this, url, callback, request));
        // On a miss the task is queued and this returns at once without waiting for it.
        return bitmap;
    }

    /**
     * Recycles every bitmap still reachable and empties the map; size only counts recycled bitmaps
     * for the log line.
     */
    public final void clearCache() {
        if (imageCache != null && !imageCache.isEmpty()) {
            Iterator iterator = imageCache.entrySet().iterator();
            int size = 0;
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                SoftReference softReference = (SoftReference) entry.getValue();
                Bitmap bmCache = (Bitmap) softReference.get();
                if (bmCache != null && !bmCache.isRecycled()) {
                    Util.log("AsyncImageLoader", "recyledBitmap cache "
                            + size);
                    bmCache.recycle();
                    size++;
                }
                // Removing through the iterator keeps the loop valid, where removing from the map
                // itself would throw ConcurrentModificationException.
                iterator.remove();
            }

            imageCache.clear();
        }
    }

    /**
     * Picks the external cache path when storage is mounted, creating missing folders, and
     * otherwise uses the app's internal cache dir.
     */
    private AsyncImageLoader(Context context) {
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory()
                    .getPath() + "/dydad/cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        } else {
            cacheDir = context.getCacheDir();
        }

        imageCache = new HashMap();
        // The LinkedBlockingQueue is unbounded, so it never rejects a task. The pool therefore
        // never grows past its core size of 1, and queued tasks run one at a time.
        executor = new ThreadPoolExecutor(1, 50, 180L, TimeUnit.SECONDS,
                new LinkedBlockingQueue());
    }

    /**
     * Blocks the calling thread for the download and the decode. Returns null for a null or empty
     * url, on any exception, or when the file cannot be decoded.
     */
    public static Bitmap loadBitmap(Context context, String url) {
        Bitmap bitmap = null;
        try {
            // 判断是否已经保存到缓存 如果有 直接返回
            if (url != null && !"".equals(url)) {
                String fileString = toFileName(url);
                if (Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED)) {
                    if (cacheDir == null) {
                        cacheDir = new File(Environment
                                .getExternalStorageDirectory().getPath()
                                + "/dydad/cache");
                    }
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }
                } else {
                    cacheDir = context.getCacheDir();
                }

                File cacheFile = new File(cacheDir, fileString);
                // A download happens only when nothing, not even a directory, exists at the cached
                // path.
                if (!cacheFile.exists() && !cacheFile.isDirectory()) {
                    // 下载图片文件 保存到缓存目录
                    try {
                        Util.downloadFile(appContext, url, cacheFile);
                        Util.log("AsyncImageLoader", "load img from web...！");
                    } catch (Exception e) {
                        // Deletes a partly written file, so that a later call downloads it again
                        // instead of finding it and decoding it.
                        if (cacheFile.exists()) {
                            cacheFile.delete();
                        }

                        Log.i("AsyncImageLoader", e.toString()
                                + "img download error");
                    }

                } else {
                    Util.log("AsyncImageLoader", "load img from local...！");
                }
                // Runs even after a failed download, and BitmapFactory.decodeFile returns null for
                // a missing or undecodable file.
                bitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Reads only from the disk cache and never downloads. Returns null for an empty url, a missing
     * or zero-length file, or a decode exception.
     */
    public static Bitmap loadLocalBitmap(Context context, String url) {
        Bitmap bitmap;
        if (url == null || url.length() == 0) {
            bitmap = null;
        } else {
            // 判断是否已经保存到缓存 如果有 直接返回
            String fileString = toFileName(url);
            if (Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                if (cacheDir == null) {
                    cacheDir = new File(Environment.getExternalStorageDirectory()
                            .getPath() + "/dydad/cache");
                }
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
            } else {
                cacheDir = context.getCacheDir();
            }
            File cacheFile = new File(cacheDir, fileString);
            if (cacheFile.exists() || cacheFile.isDirectory()) {
                try {
                    // An empty file cannot hold an image, so it is reported as null without trying
                    // to decode it.
                    if (cacheFile.length() >= 1) {
                        return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 单例
     */
    public static AsyncImageLoader getInstance(Context context) {
        // Only the first call builds the loader and records its context; contexts passed later are
        // ignored.
        if (instance == null) {
            instance = new AsyncImageLoader(context);
            appContext = context;
        }
        return instance;
    }

    /**
     * 设置缓存-文件名
     *
     * @param url
     */
    private static String toFileName(String url) {
        if (url == null) {
            throw new RuntimeException("Null url passed in");
        } else {
            return "" + url.replaceAll("[.:/,%?&=]", "+").replaceAll("[+]+",
                    "+");
        }
    }

    /***************************************************************************
     * interface您实现接口 专为回调
     */
    public static interface ImageCallback {
        public abstract void imageLoaded(Bitmap bitmap, String url);
    }

}
