/*
 * Crops an image given by URI in the launching intent and saves the crop as a JPEG at the path
 * passed with it. The image is loaded into the CropImageView by handler message 101, 200 ms after
 * onCreate. Confirm writes the cropped bitmap and finishes with result 111, while cancel and back
 * both finish with result 110.
 */
package com.soldafen.teleprompter_x17.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.blankj.utilcode.util.FileUtils;
import com.canhub.cropper.CropImageView;
import com.soldafen.teleprompter_x17.R;
import com.soldafen.teleprompter_x17.utils.MessageKey;

import java.io.FileOutputStream;

public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CropImageActivity.class.getSimpleName();

    private CropImageView cropImageView;

    private Uri uri;
    private String userPhotoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        uri = getIntent().getParcelableExtra("message_crop_image_uri");
        userPhotoPath = getIntent().getStringExtra("message_crop_image_user_photo_path");
        cropImageView = findViewById(R.id.cropImageView);
        Button btnCancel = findViewById(R.id.btn_cancel);
        Button btnConfirm = findViewById(R.id.btn_confirm);

        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        handler.sendEmptyMessageDelayed(101, 200);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_confirm) {
            if (saveBitmap(cropImageView.getCroppedImage())) {
                setResult(MessageKey.INTENT_RESULT_CODE_CROP_IMAGE_CONFIRM, new Intent());
                finish();
            } else {
                // Nothing usable was written; the screen stays, to crop again or cancel.
                Toast.makeText(this, getResources().getString(R.string.document_save_failed), Toast.LENGTH_SHORT).show();
            }
        }else if (v.getId() == R.id.btn_cancel) {
            onBackPressed();
        }
    }

    /**
     * Recreates the target file so no old content remains, then compresses into it at JPEG quality
     * 50. Returns whether the JPEG was written; the stream is closed on every path.
     */
    private boolean saveBitmap(Bitmap bitmap) {
        FileUtils.createFileByDeleteOldFile(userPhotoPath);

        try (FileOutputStream fileOutputStream = new FileOutputStream(userPhotoPath)) {
            boolean comFlag = bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
            Log.e(TAG, "saveImage: isSuc->" + comFlag);
            fileOutputStream.flush();
            return comFlag;
        } catch (Exception e) {
            Log.e(TAG, "saveImage: 异常->" + e.getMessage() );
            e.printStackTrace();
            return false;
        }
    }

    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Loads the image asynchronously from the URI read in onCreate.
            if(msg.what == 101) {
                cropImageView.setImageUriAsync(uri);
            }
        }
    };

    @Override
    public void onBackPressed() {
        setResult(MessageKey.INTENT_RESULT_CODE_CROP_IMAGE_CANCEL, new Intent());
        finish();
    }

}
