/*
 * Adapts the camera capture intent to the activity result API. createIntent makes a new file path
 * in the app's pictures folder, wraps it in a FileProvider Uri and keeps that Uri in a field;
 * parseResult hands the same Uri back when the camera reports success. The field links the two
 * calls, so a second createIntent before the first result replaces the Uri that will be returned.
 */
package com.soldafen.teleprompter_x17.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes a photo with the camera into a new file of the app's and gives its Uri, or null when no
 * photo was taken.
 */
public class TakeCameraUri extends ActivityResultContract<Object, Uri> {

    private Uri uri;

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Object input) {
        File photo = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        // The pictures folder may not exist yet, and the camera can't write a file into a missing
        // folder.
        photo.getParentFile().mkdirs();
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photo);
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    @Override
    public Uri parseResult(int resultCode, Intent intent) {
        // Any result other than RESULT_OK, such as the user backing out, gives null.
        return resultCode == Activity.RESULT_OK ? uri : null;
    }
}
