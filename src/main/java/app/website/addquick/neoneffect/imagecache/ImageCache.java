/*
 * Caches decoded bitmaps by string key in two tiers: a memory LruCache sized in kilobytes and one
 * compressed file per key in a folder under the app cache directory. Lookups try memory first,
 * then disk, and writes go to both. The folder is trimmed to its byte limit only when flush or
 * close runs, not on each write. After close, stores are ignored and lookups return null. The
 * object lock guards the closed flag and folder operations, while decoding and encoding run
 * outside it.
 */
package app.website.addquick.neoneffect.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Two-level bitmap cache: an LruCache in memory and compressed files in a folder under the app's
 * cache dir. Safe to call from the fetcher's worker threads and the main thread.
 */
public class ImageCache {

    /**
     * 20 MiB, that is 20,971,520 bytes, summed over every file in the folder.
     */
    private static final long DISK_CACHE_BYTES = 20L * 1024 * 1024;
    private static final int JPEG_QUALITY = 90;

    private final LruCache<String, Bitmap> memCache;
    private final File diskDir;
    private boolean closed;

    public ImageCache(ImageCacheParams params) {
        // Both the limit and sizeOf are in kilobytes, so a 1000 x 1000 ARGB_8888 bitmap (4,000,000
        // bytes) counts as 3906 units; tiny bitmaps count as at least 1, so every entry takes
        // space.
        memCache = new LruCache<String, Bitmap>(params.memCacheSizeKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        diskDir = params.diskCacheDir;
        diskDir.mkdirs();
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : memCache.get(key);
    }

    /** Reads a bitmap back from the folder, or null. Call off the main thread. */
    public Bitmap getBitmapFromDiskCache(String key) {
        File file;
        // Only the closed check and the file lookup hold the lock; the decode below runs unlocked
        // so a slow read does not block other callers.
        synchronized (this) {
            if (closed || key == null) return null;
            file = fileFor(key);
            if (!file.isFile()) return null;
        }
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(file)) {
            bitmap = BitmapFactory.decodeStream(in); // null when the file is damaged
        } catch (IOException e) {
            return null; // deleted meanwhile
        }
        synchronized (this) {
            if (bitmap != null && !closed) memCache.put(key, bitmap);
        }
        return bitmap;
    }

    /** Puts the bitmap in memory and writes it compressed to the folder. Call off the main thread. */
    public void addBitmapToCache(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) return;
        synchronized (this) {
            if (closed) return;
            // Memory is filled first, under the lock, so the bitmap is available at once while the
            // file is still being written.
            memCache.put(key, bitmap);
        }
        try (OutputStream out = new FileOutputStream(fileFor(key))) {
            // Bitmaps with alpha go to lossless PNG, which keeps transparency; opaque ones go to
            // JPEG at quality 90, which is smaller.
            if (bitmap.hasAlpha()) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            }
        } catch (IOException e) {
            // The memory copy is still there; the disk copy is just skipped.
        }
    }

    /** Trims the folder to its size. */
    public synchronized void flush() {
        trimDisk();
    }

    /** Empties memory and deletes every file in the folder. */
    public synchronized void clear() {
        memCache.evictAll();
        File[] files = diskDir.listFiles();
        if (files == null) return;
        for (File file : files) file.delete();
    }

    /** Flushes, then releases memory; afterwards the cache neither stores nor returns anything. */
    public synchronized void close() {
        if (closed) return;
        flush();
        memCache.evictAll();
        closed = true;
    }

    // Deletes the oldest files while the folder holds more than DISK_CACHE_BYTES.
    private void trimDisk() {
        File[] files = diskDir.listFiles();
        if (files == null) return;
        long total = 0;
        for (File file : files) total += file.length();
        if (total <= DISK_CACHE_BYTES) return;
        List<File> oldestFirst = new ArrayList<>(Arrays.asList(files));
        Collections.sort(oldestFirst, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : oldestFirst) {
            if (total <= DISK_CACHE_BYTES) break;
            long length = file.length();
            // The total drops only when the delete succeeds, so a file that cannot be deleted
            // keeps counting and the loop moves on to the next one.
            if (file.delete()) total -= length;
        }
    }

    // Keys are content URIs; their MD5 makes a safe file name.
    private File fileFor(String key) {
        String name;
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(key.getBytes(StandardCharsets.UTF_8));
            // The positive BigInteger is printed as zero-padded hex, so every name is exactly 32
            // characters even when the digest starts with zero bytes.
            name = String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Used only if MD5 is unavailable; keys with equal hashCode then map to the same file
            // name.
            name = Integer.toHexString(key.hashCode());
        }
        return new File(diskDir, name);
    }

    /** Where the disk cache lives and how much memory the memory cache may use. */
    public static class ImageCacheParams {
        final File diskCacheDir;
        int memCacheSizeKb;

        public ImageCacheParams(Context context, String uniqueName) {
            diskCacheDir = new File(context.getCacheDir(), uniqueName);
            setMemCacheSizePercent(0.1f);
        }

        /** Memory cache size as a share of Runtime.maxMemory(). */
        public void setMemCacheSizePercent(float fraction) {
            // For example, a 256 MiB heap at the default 0.1 gives 0.1 × 268,435,456 / 1024 ≈
            // 26,214 KB.
            memCacheSizeKb = Math.round(fraction * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
