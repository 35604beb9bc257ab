/*
 * Launches the app's tools from the home buttons. Five of the six buttons open the gallery
 * VideoManageAty with a gallery_type_key mode, and one opens StudioActivity directly. The MP3
 * button waits for the gallery's answer and then goes on to VideoToMP3Activity.
 */
package com.callerel.videoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.callerel.videoeditor.R;

/**
 * The launcher: one button per job of the app.
 */
public class HomeActivity extends Activity {
    /**
     * Request code for the MP3 flow, matched in onActivityResult so that only this gallery pick
     * leads on to VideoToMP3Activity.
     */
    private static final int REQUEST_VIDEO_TO_MP3 = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.btn_home_edit).setOnClickListener(v -> startGallery(VideoManageAty.SHOW_VIDEO_MANAGE));
        findViewById(R.id.btn_home_studio_pages).setOnClickListener(v -> startGallery(VideoManageAty.SHOW_STUDIO));
        findViewById(R.id.btn_home_my_studio).setOnClickListener(v -> startActivity(new Intent(this, StudioActivity.class)));
        // The gallery saves the picked video under add_one_video_info_key and answers 100.
        findViewById(R.id.btn_home_mp3).setOnClickListener(v -> startActivityForResult(
                new Intent(this, VideoManageAty.class).putExtra("gallery_type_key", VideoManageAty.ADD_VIDEO), REQUEST_VIDEO_TO_MP3));
        findViewById(R.id.btn_home_reverse).setOnClickListener(v -> startGallery(3));
        findViewById(R.id.btn_home_speed).setOnClickListener(v -> startGallery(4));
    }

    /**
     * Starts the gallery in the given mode without waiting for a result, so what follows a pick is
     * up to the gallery.
     */
    private void startGallery(int galleryType) {
        startActivity(new Intent(this, VideoManageAty.class).putExtra("gallery_type_key", galleryType));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 100 for this request opens VideoToMP3Activity; backing out of the
        // gallery leaves the home screen as it was.
        if (requestCode == REQUEST_VIDEO_TO_MP3 && resultCode == 100) {
            startActivity(new Intent(this, VideoToMP3Activity.class));
        }
    }
}
