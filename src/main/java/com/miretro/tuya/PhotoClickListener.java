/*
 * Handles two buttons of the photo import screen. The view with id cancel opens the system content
 * picker for images with request code 1. The photo_import view loads the bitmap for
 * activity.selectedUri and hands it to QrDecodeTask on a new thread.
 */
package com.miretro.tuya;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.miretro.tuyalib.R;
import com.miretro.tuyalib.base.qrcode.ui.PhotoActivity;

import java.io.IOException;

/**
 * 相册和取消监听
 */
public final class PhotoClickListener implements View.OnClickListener {
    public final PhotoActivity activity;

    public PhotoClickListener(PhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel) {
            // Pick an image from the gallery
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, 1);
        } else if (view.getId() == R.id.photo_import) {
            Uri uri = activity.selectedUri;
            // With no uri selected the click is ignored and the screen stays open.
            if (uri == null) {
                return;
            }
            try {
                Bitmap bitmap = MediaStore.Images.Media
                        .getBitmap(activity.getContentResolver(), uri);
                Thread thread = new Thread(new QrDecodeTask(activity, bitmap));
                thread.start();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not the bitmap loaded. It does not wait for the decode thread,
                // which still posts its result through the activity afterwards.
                activity.finish();
            }
        }

    }
}
