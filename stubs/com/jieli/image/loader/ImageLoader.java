// Stand-in for the maker's image library's ImageLoader (the app also names it
// com.jieli.common.image.ImageLoader and com.jieli.library.image.ImageLoader). It really loads:
// an http(s) URL through OkHttp into a disk cache under the app's cache dir, anything else as a
// local file (a path or a file: URL), decoded with BitmapFactory on a worker thread and handed on
// on the main looper, into an ImageView (with an optional placeholder and rounded corners) or to
// a callback (optionally box-blurred). A memory cache keeps decoded results. Callbacks hear only
// of loads that succeed; a failed load leaves the placeholder in place.
package com.jieli.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageLoader {

    private static final String CACHE_DIR_NAME = "image_cache";

    private static ImageLoader instance;

    private final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient httpClient = new OkHttpClient();
    /** The last URL asked for each view, so that a recycled view shows only its latest image. */
    private final Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /** Pending loads by the context they were asked from, for cancelRequests. */
    private final Map<Context, Set<Task>> pending = new WeakHashMap<>();

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private interface Result {
        void deliver(Bitmap bitmap);
    }

    private final class Task implements Runnable {
        final Context context;
        final String url;
        final String key;
        final int cornerRadius;
        final int blurRadius;
        final Result result;
        volatile boolean cancelled;
        Future<?> future;

        Task(Context context, String url, int cornerRadius, int blurRadius, Result result) {
            this.context = context;
            this.url = url;
            this.key = url + "#c" + cornerRadius + "#b" + blurRadius;
            this.cornerRadius = cornerRadius;
            this.blurRadius = blurRadius;
            this.result = result;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            try {
                bitmap = decode(context, url);
                if (bitmap != null) {
                    if (blurRadius > 0) {
                        bitmap = blur(bitmap, blurRadius);
                    }
                    if (cornerRadius > 0) {
                        bitmap = roundCorners(bitmap, cornerRadius);
                    }
                    memoryCache.put(key, bitmap);
                }
            } catch (IOException | IllegalArgumentException e) {
                bitmap = null;
            }
            final Bitmap loaded = bitmap;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish(Task.this);
                    if (!cancelled && loaded != null) {
                        result.deliver(loaded);
                    }
                }
            });
        }
    }

    private void start(Context context, String url, int cornerRadius, int blurRadius, Result result) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Task task = new Task(context, url, cornerRadius, blurRadius, result);
        Bitmap cached = memoryCache.get(task.key);
        if (cached != null) {
            result.deliver(cached);
            return;
        }
        synchronized (pending) {
            Set<Task> tasks = pending.get(context);
            if (tasks == null) {
                tasks = new HashSet<>();
                pending.put(context, tasks);
            }
            tasks.add(task);
            task.future = executor.submit(task);
        }
    }

    private void finish(Task task) {
        synchronized (pending) {
            Set<Task> tasks = pending.get(task.context);
            if (tasks != null) {
                tasks.remove(task);
            }
        }
    }

    private void intoView(Context context, final String url, final ImageView imageView, int placeholder,
                          int cornerRadius, int blurRadius) {
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        if (TextUtils.isEmpty(url)) {
            viewUrls.remove(imageView);
            return;
        }
        viewUrls.put(imageView, url);
        start(context, url, cornerRadius, blurRadius, new Result() {
            @Override
            public void deliver(Bitmap bitmap) {
                if (url.equals(viewUrls.get(imageView))) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    public void displayImage(Context context, String url, ImageView imageView) {
        intoView(context, url, imageView, 0, 0, 0);
    }

    public void displayImage(Context context, String url, ImageView imageView, int placeholder) {
        intoView(context, url, imageView, placeholder, 0, 0);
    }

    public void displayImage(Context context, String url, ImageView imageView, int placeholder, int cornerRadius) {
        intoView(context, url, imageView, placeholder, cornerRadius, 0);
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        intoView(context, url, imageView, 0, 0, 0);
    }

    public void display(Context context, String url, ImageView imageView, int placeholder) {
        intoView(context, url, imageView, placeholder, 0, 0);
    }

    public void display(Context context, String url, ImageView imageView, int placeholder, int cornerRadius) {
        intoView(context, url, imageView, placeholder, cornerRadius, 0);
    }

    public void display(Fragment fragment, String url, ImageView imageView, int placeholder) {
        intoView(fragment.getActivity(), url, imageView, placeholder, 0, 0);
    }

    public void display(Fragment fragment, String url, ImageView imageView, int placeholder, int cornerRadius) {
        intoView(fragment.getActivity(), url, imageView, placeholder, cornerRadius, 0);
    }

    public void display(Context context, String url, final ImageLoadListener listener) {
        start(context, url, 0, 0, new Result() {
            @Override
            public void deliver(Bitmap bitmap) {
                listener.onLoaded(bitmap);
            }
        });
    }

    public void load(Context context, String url, ImageView imageView) {
        intoView(context, url, imageView, 0, 0, 0);
    }

    public void load(Fragment fragment, String url, ImageView imageView, int placeholder) {
        intoView(fragment.getActivity(), url, imageView, placeholder, 0, 0);
    }

    /**
     * The image blurred with the given radius, as a Drawable.
     */
    public void load(Context context, String url, int blurRadius, ImageLoadCallback callback) {
        loadBlurredDrawable(context, url, blurRadius, callback);
    }

    public void loadBlurredDrawable(final Context context, String url, int blurRadius, final ImageLoadCallback callback) {
        start(context, url, 0, blurRadius, new Result() {
            @Override
            public void deliver(Bitmap bitmap) {
                callback.onLoaded(new BitmapDrawable(context.getResources(), bitmap));
            }
        });
    }

    public void displayBlurredImage(Context context, String url, ImageView imageView, int placeholder, int blurRadius) {
        intoView(context, url, imageView, placeholder, 0, blurRadius);
    }

    public void loadBitmap(Context context, String url, final BitmapCallback callback) {
        start(context, url, 0, 0, new Result() {
            @Override
            public void deliver(Bitmap bitmap) {
                callback.onBitmapLoaded(bitmap);
            }
        });
    }

    /**
     * Drops the loads still pending for this context; their results are not handed on.
     */
    public void cancelRequests(Context context) {
        Set<Task> tasks;
        synchronized (pending) {
            tasks = pending.remove(context);
        }
        if (tasks == null) {
            return;
        }
        for (Task task : new ArrayList<>(tasks)) {
            task.cancelled = true;
            if (task.future != null) {
                task.future.cancel(true);
            }
        }
    }

    public void clearCache(Context context) {
        clearMemoryCache(context);
    }

    public void clearMemoryCache(Context context) {
        memoryCache.evictAll();
    }

    public void clearDiskCache(Context context) {
        File[] files = getCacheDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    public File getCacheDir(Context context) {
        return new File(context.getCacheDir(), CACHE_DIR_NAME);
    }

    private Bitmap decode(Context context, String url) throws IOException {
        String path;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            path = download(context, url).getPath();
        } else if (url.startsWith("file:")) {
            path = Uri.parse(url).getPath();
        } else {
            path = url;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The cached copy of the URL, fetched first when it is not on disk yet.
     */
    private File download(Context context, String url) throws IOException {
        File dir = getCacheDir(context);
        File file = new File(dir, cacheName(url));
        if (file.isFile()) {
            return file;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            File tmp = new File(dir, file.getName() + ".part");
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
                throw new IOException("cannot store " + file);
            }
        } finally {
            response.close();
        }
        return file;
    }

    private static String cacheName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(url.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(url.hashCode());
        }
    }

    private static Bitmap roundCorners(Bitmap src, int radius) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
        return out;
    }

    /**
     * A box blur of the given radius, one horizontal and one vertical pass over each channel.
     */
    private static Bitmap blur(Bitmap src, int radius) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxPass(pixels, tmp, w, h, radius, true);
        boxPass(tmp, pixels, w, h, radius, false);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private static void boxPass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            int a = 0, red = 0, g = 0, b = 0, count = 0;
            for (int i = -r; i <= r; i++) {
                if (i >= 0 && i < length) {
                    int p = in[index(line, i, w, horizontal)];
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = ((a / count) << 24) | ((red / count) << 16) | ((g / count) << 8) | (b / count);
                int leaving = i - r;
                if (leaving >= 0) {
                    int p = in[index(line, leaving, w, horizontal)];
                    a -= p >>> 24; red -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                    count--;
                }
                int entering = i + r + 1;
                if (entering < length) {
                    int p = in[index(line, entering, w, horizontal)];
                    a += p >>> 24; red += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
