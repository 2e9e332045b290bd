package com.zennolix.app.lock.bolo.lazyloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared part of the lazy loaders: a bitmap is looked up in the memory cache by its uri, and on a
 * miss the placeholder is shown while a worker thread loads it. The result is posted back only to
 * an ImageView that still wants that uri, so a recycled row never shows an older image.
 */
public abstract class ImageLoaderBase {

    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

    protected final Context context;
    private final int placeholder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final LruCache<String, Bitmap> memoryCache;

    protected ImageLoaderBase(Context context, int placeholder) {
        this.context = context;
        this.placeholder = placeholder;
        // An eighth of the heap, counted in kilobytes.
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Loads the bitmap for uri on a worker thread; null means there is none and the placeholder
     * stays.
     */
    protected abstract Bitmap loadBitmap(String uri);

    public void DisplayImage(String uri, ImageView imageView) {
        imageViews.put(imageView, uri);
        Bitmap bitmap = memoryCache.get(uri);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(placeholder);
            executorService.submit(new BitmapLoader(uri, imageView));
        }
    }

    public void clearCache() {
        memoryCache.evictAll();
    }

    private boolean isReused(String uri, ImageView imageView) {
        return !uri.equals(imageViews.get(imageView));
    }

    /**
     * Draws a drawable into a bitmap of its own size (1x1 for one without a size, e.g. a colour).
     */
    protected static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private class BitmapLoader implements Runnable {
        private final String uri;
        private final ImageView imageView;

        BitmapLoader(String uri, ImageView imageView) {
            this.uri = uri;
            this.imageView = imageView;
        }

        @Override
        public void run() {
            if (isReused(uri, imageView)) {
                return;
            }
            Bitmap loaded = null;
            try {
                loaded = loadBitmap(uri);
            } catch (Throwable e) {
                // OutOfMemoryError included: the placeholder stays.
                e.printStackTrace();
            }
            if (loaded == null) {
                return;
            }
            final Bitmap bitmap = loaded;
            memoryCache.put(uri, bitmap);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isReused(uri, imageView)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });
        }
    }
}
