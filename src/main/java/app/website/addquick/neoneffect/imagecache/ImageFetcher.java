/*
 * Loads images by content URI into ImageViews without blocking the main thread. loadImage answers
 * from the memory cache at once. Otherwise it tags the view with a Request and queues that Request
 * on a two-thread executor. The Request waits while work is paused, then fetch tries the cache
 * tiers and finally decodes a sampled bitmap. The result is posted to the main thread and set only
 * if the view's tag still points at that Request, which is how recycled views drop stale results.
 * Until init runs, every load decodes afresh.
 */
package app.website.addquick.neoneffect.imagecache;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads images from content URIs into ImageViews: decodes them sampled to about imageSize on a
 * background executor, keeps them in an ImageCache, and sets them on the main thread.
 */
public class ImageFetcher {

    private final Context context;
    private final int imageSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;
    private final Object pauseLock = new Object();
    private boolean paused; // guarded by pauseLock
    /**
     * Volatile so workers see a change at once; setExitTasksEarly also wakes paused workers so
     * they can notice it.
     */
    private volatile boolean exitTasksEarly;
    /**
     * Volatile because init runs on one thread while workers read the field; loadImage and fetch
     * copy it to a local so the null check and the calls use the same cache.
     */
    private volatile ImageCache cache;

    public ImageFetcher(Context context, int imageSize) {
        this.context = context.getApplicationContext();
        this.imageSize = imageSize;
        // Two daemon workers that end when idle, so an abandoned fetcher leaves no threads behind.
        executor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), runnable -> {
                    Thread thread = new Thread(runnable, "ImageFetcher");
                    thread.setDaemon(true);
                    return thread;
                });
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Creates the cache. It lives as long as this fetcher: the callers clear and close it in
     * onDestroy, so keeping it in the FragmentManager across recreation would gain nothing.
     */
    public void init(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
        cache = new ImageCache(params);
    }

    /** Shows the image of uri in view: at once from memory, otherwise when it has loaded. */
    public void loadImage(String uri, ImageView view) {
        Request old = view.getTag() instanceof Request ? (Request) view.getTag() : null;
        ImageCache c = cache;
        Bitmap bitmap = (c == null || uri == null) ? null : c.getBitmapFromMemCache(uri);
        // A memory hit or a null uri ends any pending load for this view and sets the result
        // directly; a null uri therefore clears the view.
        if (bitmap != null || uri == null) {
            if (old != null) old.cancelled = true;
            view.setTag(null);
            view.setImageBitmap(bitmap);
            return;
        }
        if (old != null) {
            // Asking again for the same uri while its Request is still queued or running keeps
            // that Request instead of starting a duplicate; a finished one is replaced by a new
            // request.
            if (uri.equals(old.uri) && !old.finished) return; // already on its way
            // Marking the old Request cancelled stops it before fetch if it has not started; if it
            // has, its result is dropped because the tag no longer points at it.
            old.cancelled = true;
        }
        Request request = new Request(uri, view);
        view.setTag(request);
        view.setImageDrawable(null); // a recycled view must not show the old picture meanwhile
        executor.execute(request);
    }

    /** While true, queued loads wait (e.g. during a fling). */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            paused = pause;
            if (!pause) pauseLock.notifyAll();
        }
    }

    /** While true, queued and waiting loads end without decoding or setting anything. */
    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    public void flushCache() {
        if (cache != null) cache.flush();
    }

    public void clearCache() {
        if (cache != null) cache.clear();
    }

    public void closeCache() {
        if (cache != null) cache.close();
    }

    // Decodes twice: bounds first, then the pixels with a power-of-two sample size.
    private Bitmap decode(String uri) {
        ContentResolver resolver = context.getContentResolver();
        Uri contentUri = Uri.parse(uri);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeStream(resolver, contentUri, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) return null;
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            return decodeStream(resolver, contentUri, options);
        } catch (IOException | RuntimeException e) {
            // Missing, unreadable or not permitted: the view stays empty.
            return null;
        }
    }

    private static Bitmap decodeStream(ContentResolver resolver, Uri uri,
                                       BitmapFactory.Options options) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            closeQuietly(in);
        }
    }

    // The stream is fully read by now, so a failing close (some providers' pipes) must not throw
    // the decoded image away.
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            // Nothing left to do.
        }
    }

    // Largest power of two that keeps both sides at least imageSize.
    private int sampleSize(int width, int height) {
        int sample = 1;
        // An imageSize of zero or less means the image is decoded at full size.
        if (imageSize <= 0) return sample;
        // Example with imageSize 1000 and a 4000 x 3000 photo: sample 2 gives 2000 x 1500, both at
        // least 1000, so it is taken; sample 4 would give a height of 750, so the result is 2.
        while (width / (sample * 2) >= imageSize && height / (sample * 2) >= imageSize) {
            sample *= 2;
        }
        return sample;
    }

    // From the cache (another view may have loaded the same uri meanwhile), or decoded and then
    // cached.
    private Bitmap fetch(String uri) {
        ImageCache c = cache;
        if (c == null) return decode(uri);
        Bitmap bitmap = c.getBitmapFromMemCache(uri);
        if (bitmap == null) bitmap = c.getBitmapFromDiskCache(uri);
        if (bitmap == null) {
            bitmap = decode(uri);
            // A failed decode passes null, which addBitmapToCache ignores, so failures are never
            // cached and the next request tries again.
            c.addBitmapToCache(uri, bitmap);
        }
        return bitmap;
    }

    /** One load for one view; the view's tag points at its current request. */
    private class Request implements Runnable {
        final String uri;
        /**
         * Held weakly so a queued request does not keep a view and its activity reachable.
         */
        final WeakReference<ImageView> viewRef;
        volatile boolean cancelled;
        volatile boolean finished;

        Request(String uri, ImageView view) {
            this.uri = uri;
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                synchronized (pauseLock) {
                    while (paused && !exitTasksEarly && !cancelled) pauseLock.wait();
                }
                if (!exitTasksEarly && !cancelled) bitmap = fetch(uri);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                // Lets a later loadImage of the same uri queue again when this one got nothing.
                finished = true;
            }
            if (bitmap == null) return;
            final Bitmap result = bitmap;
            mainHandler.post(() -> {
                ImageView view = viewRef.get();
                // Skip when the view has been given another image meanwhile.
                if (view != null && view.getTag() == this) {
                    view.setTag(null);
                    view.setImageBitmap(result);
                }
            });
        }
    }
}
