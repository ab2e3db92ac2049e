/*
 * Plays the clip whose path arrives in the "previewPath" intent extra, and offers back, save and
 * share. Playback starts in onCreate and again in onResume, pauses in onPause and stops in
 * onDestroy, so the clip runs only while the screen is in front. Saving copies the file into the
 * camera album and closes the screen; sharing sends a uri of the same file to a chooser.
 */
package com.miritix.camera.android.shoot;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.miritix.camera.R;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.shoot.fileuri.FileUris;
import com.miritix.camera.android.shoot.storage.StoragePaths;
import com.miritix.camera.android.util.FileUtil;
import com.miritix.camera.faceunity.util.FaceUnityUtil;

import java.io.File;

/**
 * LIVE 短片预览：循环播放 "previewPath" 指向的短片，可保存到相册或分享
 */
public class LiveActivity extends BaseActivity implements View.OnClickListener {

    private String filePath;
    private VideoView videoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        hideBottomUIMenu();
        filePath = getIntent().getStringExtra("previewPath");
        findViewById(R.id.live_back_iv).setOnClickListener(this);
        findViewById(R.id.live_save_iv).setOnClickListener(this);
        findViewById(R.id.live_share_iv).setOnClickListener(this);
        videoView = (VideoView) findViewById(R.id.live_video_view);
        // VideoView has no looping setting of its own, so looping is switched on for the
        // MediaPlayer handed to the prepared callback, which also starts it.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        });
        videoView.setVideoPath(filePath);
        videoView.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.live_back_iv:
                finish();
                break;
            case R.id.live_save_iv:
                saveToAlbum();
                break;
            case R.id.live_share_iv:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The chosen app can read the clip only through this grant on the uri built by
                // FileUris.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileUris.toUri(this, new File(filePath)));
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                break;
        }
    }

    /** Copies the clip to DCIM/Camera as SnapStudio_<time>.mp4, has it scanned, and closes. */
    private void saveToAlbum() {
        String savePath = StoragePaths.dcimCameraPath + File.separator + "SnapStudio_"
                + FaceUnityUtil.getTimeString() + ".mp4";
        // When the copy fails the screen stays open and no toast is shown, so the user can still
        // share or try again.
        if (!FileUtil.copyFile(filePath, savePath)) {
            return;
        }
        Toast.makeText(this, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
        // The scan broadcast asks the media scanner to index the new file so it appears in the
        // gallery.
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(savePath))));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
