/*
 * Shows a just-captured photo or video full screen and lets the user act on it. onCreate reads the
 * preview type, file path, image scale mode and orientation from the launching Intent into fields.
 * showPreview then builds either an ImageView or a looping VideoView inside previewContainer,
 * using the stored top margin. The three buttons dispatch through onClick: for a photo they open
 * the editor or save a copy, and for a video they save a copy or share it. saveToFile writes into
 * the DCIM camera folder, asks the media scanner to index the file and closes the screen, while
 * the lifecycle callbacks pause and resume the video.
 */
package com.miritix.camera.android.shoot;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.edit.photo.PhotoHelper;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.shoot.fileuri.FileUris;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.android.shoot.storage.StoragePaths;
import com.miritix.camera.android.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of the "previewType" extra; showPreview builds a preview only for these two, so any
     * other value leaves the screen empty.
     */
    public static final int PREVIEW_PHOTO = 0;
    public static final int PREVIEW_VIDEO = 1;
    private int previewType;
    private RelativeLayout previewContainer;
    private ImageView backButton;
    private ImageView saveButton;
    private ImageView shareButton;
    /**
     * Read from the preferences key "preview_margin_top" (default 0) and applied as the top margin
     * of both the photo view and the video view.
     */
    private int topMargin;
    private VideoView videoView;
    /**
     * Raw duration metadata string in milliseconds, set only when the video's width and height
     * could be read; it is sent as the label of the video save event and may be null.
     */
    private String videoDuration;
    /**
     * Set by onPause so that onStart restarts the video only after the activity was actually
     * paused.
     */
    boolean paused = false;
    private String filePath;
    /**
     * 0 stretches the photo to fill the container; any other value keeps its aspect ratio, aligned
     * to the top-left.
     */
    private int imageType;
    /**
     * Degrees written as the EXIF orientation of a saved photo; only 0, 90, 180 and 270 set the
     * tag, and any other value leaves it unset.
     */
    private int photoOrientation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_preview_layout);
        hideBottomUIMenu();
        // Missing extras fall back to a photo preview, image type 0 and orientation 0; a missing
        // path leaves filePath null.
        Intent intent=getIntent();
        if (intent!=null){
            previewType=intent.getIntExtra("previewType",PREVIEW_PHOTO);
            filePath=intent.getStringExtra("previewPath");
            imageType=intent.getIntExtra("preview_image_type",0);
            photoOrientation = intent.getIntExtra("photo_orientation", 0);
        }
        // Views must be bound before showPreview runs, because it changes the button icons and
        // adds the preview view to previewContainer.
        initViews();
        showPreview();
    }

    private void initViews() {
        previewContainer=(RelativeLayout)findViewById(R.id.preview_container);
        backButton=(ImageView)findViewById(R.id.preview_back_iv);
        shareButton=(ImageView) findViewById(R.id.preview_share_iv);
        saveButton=(ImageView)findViewById(R.id.preview_save_iv);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.preview_save_iv:
                // In photo mode this button opens the editor. The file is looked up in MediaStore
                // (or registered there) to get a content Uri, wrapped with rotation 0 and the
                // current time, and passed on with request value 3.
                if (previewType==PREVIEW_PHOTO){
                    TalkingDataTracker.onEvent(this, "OperationCli");
                    Uri src = getImageContentUri(this, new File(filePath));
                    PhotoSourceBean photoSourceBean=new PhotoSourceBean();
                    photoSourceBean.setDegree(0);
                    photoSourceBean.setDate(System.currentTimeMillis());
                    photoSourceBean.setUri(src);
                    PhotoEditActivity.startPhotoEditActivity(this,photoSourceBean,3);
                }else {
                    TalkingDataTracker.onEventWithLabel(this, "VideoSaveCli", videoDuration);
                    saveToFile();
                }
                break;
            case R.id.preview_back_iv:
                if (previewType==PREVIEW_PHOTO){
                    TalkingDataTracker.onEvent(this, "PhotoBackCli");
                }else {
                    TalkingDataTracker.onEvent(this, "VideoBackCli");
                }
                onBackPressed();
                break;
            case R.id.preview_share_iv:
                // In photo mode this button saves a re-encoded copy; in video mode it shares the
                // file.
                if (previewType==PREVIEW_PHOTO){
                    TalkingDataTracker.onEvent(this, "PhotoSaveCli");
                    saveToFile();
                }else {
                    TalkingDataTracker.onEvent(this, "ForwardCli");
                    try{
                        // A Uri from FileUris plus FLAG_GRANT_READ_URI_PERMISSION lets the
                        // receiving app read the file; any failure is only logged, and no chooser
                        // appears.
                        Uri uri = FileUris.toUri(this,new File(filePath));
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        Bundle extras =shareIntent.getExtras();
                        String extrasString = extras.getString(Intent.EXTRA_STREAM);
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void showPreview(){
        topMargin =PrefsUtil.getInt(this,"preview_margin_top", 0);
        if (previewType==PREVIEW_PHOTO){
            TalkingDataTracker.onEvent(this, "PhotoFinishEnt");
            // Photo mode puts the beauty icon on the save button and the download icon on the
            // share button, matching the edit and save actions in onClick.
            saveButton.setImageResource(R.mipmap.preview_complete_beauty_icon);
            shareButton.setImageResource(R.mipmap.photo_download_icon);
            final ImageView imageView=new ImageView(this);
            imageView.setImageURI(Uri.parse(filePath));
            if (imageType==0){
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }else {
                imageView.setScaleType(ImageView.ScaleType.FIT_START);
            }
            // The view must be added first, because only then does it carry
            // RelativeLayout.LayoutParams that can be cast and given the margin.
            previewContainer.addView(imageView);
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) imageView.getLayoutParams();
            layoutParams.width= RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height= RelativeLayout.LayoutParams.MATCH_PARENT;
            layoutParams.topMargin= topMargin;
            imageView.setLayoutParams(layoutParams);
        }else if (previewType==PREVIEW_VIDEO){
            saveButton.setImageResource(R.mipmap.photo_download_icon);
            shareButton.setImageResource(R.mipmap.preview_share);
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                // Width and height are read first; if either is null, for example for a file
                // without a video track, no player is created and the screen stays empty.
                mediaMetadataRetriever.setDataSource(filePath);
                String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                if (height != null && width != null) {
                    // videoPlayer must run before setVideoSize, which sets layout params on the
                    // VideoView that videoPlayer creates.
                    videoPlayer();
                    videoDuration=mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    setVideoSize(width, height);
                }
            }catch (Exception e){
                e.printStackTrace();
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the target name from the DCIM camera path, "SnapStudio_" and a formatted timestamp,
     * ending in ".jpg" for a photo or ".mp4" for a video.
     */
    private void saveToFile() {
        final StringBuilder stringBuilder= new StringBuilder();
        try {
            stringBuilder.append(StoragePaths.dcimCameraPath).append(File.separator).append("SnapStudio_")
                    .append(PhotoHelper.formatTimestamp(System.currentTimeMillis()))
                    .append(previewType==PREVIEW_PHOTO?".jpg":".mp4");
            if (previewType==PREVIEW_PHOTO){
                // The photo is decoded and compressed again at quality 100, so tags of the source
                // file are not carried over; orientation, date and make are written to the new
                // file afterwards.
                final byte[] photoData = PhotoHelper.compressToBytes(BitmapFactory.decodeFile(filePath), 100);
                FileUtil.prepareFile(stringBuilder.toString(), false);
                OutputStream outputStream = new FileOutputStream(stringBuilder.toString());
                try {
                    outputStream.write(photoData);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
                // ExifInterface edits the just-written JPEG, and saveAttributes rewrites that file
                // with the new tags.
                ExifInterface exif = new ExifInterface(stringBuilder.toString());
                if (photoOrientation == 0) {
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                } else if (photoOrientation == 90) {
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
                } else if (photoOrientation == 180) {
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
                } else if (photoOrientation == 270) {
                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
                }
                // EXIF DateTime uses the "yyyy:MM:dd HH:mm:ss" layout, with Locale.US so the
                // digits stay ASCII.
                exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US)
                        .format(new Date(System.currentTimeMillis())));
                exif.setAttribute(ExifInterface.TAG_MAKE, "SnapStudio");
                exif.saveAttributes();
            } else if (previewType==PREVIEW_VIDEO){
                FileUtil.copyFile(filePath, stringBuilder.toString());
            }
            // Reached only when writing succeeded; the toast, scan broadcast and finish happen
            // together. An exception anywhere above leaves the screen open with no message.
            File saveFile=new File(stringBuilder.toString());
            Toast.makeText(this, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
            // Asks the media scanner to index the new file so that it shows up in galleries.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveFile)));
            // For a video, RESULT_OK carries "save_video"=true back to the caller.
            if (previewType==PREVIEW_VIDEO){
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("save_video", true);
                setResult(RESULT_OK, intent);
            }
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the video only when returning from a pause; on the first start paused is false,
        // and videoPlayer has already started playback.
        if (paused && videoView != null) {
            videoView.start();
            paused = false;
        }
        hideBottomUIMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player so it releases its media resources when the screen goes away.
        if(videoView!=null){
            videoView.pause();
            videoView.stopPlayback();
        }
    }
    /**
     * Fits the video inside the screen while keeping its aspect ratio, by dividing both sides by
     * the larger of the two size ratios. Example in portrait with screen width 1080 and height
     * 1920: a 2160x1920 video gives scale max(2, 1) = 2 and a 1080x960 view, while a 540x960 video
     * gives scale 0.5 and is enlarged to 1080x1920. Landscape compares the video width with
     * screenHeight and the video height with screenWidth. Parse errors propagate to the catch in
     * showPreview.
     */
    private void setVideoSize(String width, String height) {
        int videoWidth = Integer.parseInt(width);
        int videoHeight = Integer.parseInt(height);
        float scale;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            scale = Math.max((float) videoWidth / StoragePaths.screenWidth, (float) videoHeight / StoragePaths.screenHeight);
        } else {
            scale = Math.max((float) videoWidth / StoragePaths.screenHeight, (float) videoHeight / StoragePaths.screenWidth);
        }
        int newWidth = (int) (Math.ceil(videoWidth / scale));
        int newHeight = (int) (Math.ceil(videoHeight / scale));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
        layoutParams.topMargin =topMargin;
        videoView.setLayoutParams(layoutParams);
    }

    /**
     * Creates the VideoView, adds it to previewContainer and starts loading filePath. Once
     * prepared, the player starts and loops, and the completion listener reloads the path and
     * starts again.
     */
    public void videoPlayer() {
        videoView = new VideoView(this);
        previewContainer.addView(videoView);
        videoView.setVideoPath(filePath);
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                videoView.setVideoPath(filePath);
                videoView.start();
            }
        });
    }

    /**
     * Returns a MediaStore content Uri for the file. A row whose DATA column matches the absolute
     * path gives the images/media URI with that row's id appended. Otherwise an existing file is
     * inserted as a new row and the insert's Uri is returned, and a missing file gives null. The
     * cursor is closed on both branches.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
}
