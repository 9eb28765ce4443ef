package com.soldafen.teleprompter_x17.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

/**
 * Shrinks photos before they are sent.
 */
public class ImageUtils {

    /** The longest side of a compressed photo, in pixels. */
    private static final int MAX_SIDE = 1280;

    /**
     * Compresses each image into a smaller JPEG in the cache, off the main thread, and hands the
     * files to the observer on the main thread.
     */
    public static void compressWithRx(Context context, List<String> paths, Observer<File> observer) {
        Handler main = new Handler(Looper.getMainLooper());
        Observable.fromIterable(paths)
                .map(path -> compress(context, path))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.from(main::post))
                .subscribe(observer);
    }

    private static File compress(Context context, String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        File out = File.createTempFile("compress_", ".jpg", context.getCacheDir());
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        }
        bitmap.recycle();
        return out;
    }
}
