package com.soldafen.teleprompter_x17.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.io.InputStream;

/**
 * The file behind a picked or taken photo.
 */
public class getPhotoFromPhotoAlbum {

    /**
     * A file Uri gives its path; a content Uri the path the media store knows, or else a copy of
     * the photo in the cache. Null when it can't be read.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (Exception ignored) {
            // Providers that have no such column: copy below.
        }
        File copy = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null && FileIOUtils.writeFileFromIS(copy, in) ? copy.getAbsolutePath() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
