/*
 * Lets the user pick an image through a GET_CONTENT picker, shows it in photoView, and routes the
 * cancel and import buttons to one shared PhotoClickListener. The chosen Uri is kept in
 * selectedUri and saved in the instance state, so a recreated activity shows it again instead of
 * reopening the picker. Returning from the picker with no Intent or no Uri finishes the activity.
 */
package com.miretro.tuyalib.base.qrcode.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.miretro.tuya.PhotoClickListener;
import com.miretro.tuyalib.R;

public class PhotoActivity extends AppCompatActivity {

    public static final int defaultRequest = 0;
    public ImageView photoView;

    /**
     * Saved under "selectedUri" in onSaveInstanceState and restored in onCreate. It stays null
     * until a pick succeeds.
     */
    public Uri selectedUri;

    public final PhotoClickListener clickListener = new PhotoClickListener(this);

    public PhotoActivity() {
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is never read; only the returned Intent and its Uri decide whether the
        // activity stays open.
        if (data == null) {
            finish();
        } else {
            // Only request code 1, the picker started in onCreate, is handled. Any other code with
            // data leaves the activity open unchanged.
            if (requestCode == 1) {
                selectedUri = data.getData();
                if (selectedUri == null || photoView == null) {
                    finish();
                } else {
                    photoView.setImageURI(selectedUri);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A Uri is Parcelable, so it can go straight into the Bundle and be read back with
        // getParcelable.
        outState.putParcelable("selectedUri", selectedUri);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker starts before the layout is set. Its result comes back in onActivityResult,
        // by which time photoView has been assigned. A recreated activity shows the image picked
        // before instead of opening the picker again.
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (savedInstanceState == null) startActivityForResult(intent, 1);
        setContentView(R.layout.activity_photo);
        photoView = (ImageView) findViewById(R.id.photo);
        if (savedInstanceState != null) {
            selectedUri = savedInstanceState.getParcelable("selectedUri");
            if (selectedUri != null) photoView.setImageURI(selectedUri);
        }
        // Both buttons share the listener built with this activity as its argument.
        findViewById(R.id.cancel).setOnClickListener(clickListener);
        findViewById(R.id.photo_import).setOnClickListener(clickListener);
    }
}
