/*
 * Plays the bundled logo video full screen over a splash image, then closes itself and notifies
 * Unity. The intent's open-type extra selects the clip, and the optional object and function
 * extras build a U3DCallback. Playback ending, the activity pausing and its destruction each send
 * an empty string to that Unity method, so the message can arrive more than once.
 */
package com.elnotro.learnpinyin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.VideoView;

public class VideoPlayActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private VideoView videoView = null;
    private FrameLayout videoLayout = null;
    /**
     * Null unless the intent named a non-empty object; every send checks it first.
     */
    private U3DCallback u3DCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtil.HideBottomUIMenu(this);
        setContentView(R.layout.videoplay_layout);
        videoLayout = findViewById(R.id.videoLayout);
        videoView = findViewById(R.id.video_view);
        videoView.setBackgroundResource(R.drawable.splashpic);//显示启动图

        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);

        Intent openintent = getIntent();
        String openType = openintent.getStringExtra(CommonUtil.ENUM_PARAM.eParam_OpenType.toString());

        // Only an open type containing "logo" starts playback; otherwise the splash background
        // stays until the activity pauses.
        if( openType.contains("logo")) {
            PlayVideo( "file:///android_asset/", openType );
        }

        String sObjectName = openintent.getStringExtra(CommonUtil.ENUM_PARAM.eParam_ObjectName.toString());
        if (sObjectName != null && sObjectName.length() > 0) {
            String sMethodName = openintent.getStringExtra(CommonUtil.ENUM_PARAM.eParam_FuncName.toString());
            u3DCallback = new U3DCallback( sObjectName, sMethodName);
        }
    }

    private void PlayVideo( String videoPath, String openType )
    {
        if (videoPath.contains("file:///android_asset/")) {
            int videoRawId = 0;
            // Only the exact value "logo" maps to R.raw.logo; the android.resource URI then
            // addresses the raw resource by its numeric id.
            if( openType.equals("logo"))
               videoRawId = R.raw.logo;

            String uriPath = "android.resource://" + getPackageName() + "/" + videoRawId;
            videoView.setVideoURI(Uri.parse(uriPath));
            videoView.start();
        }
    }

    protected void onPause() {
        // Zero animations suppress the exit transition, and finishing on pause ends playback
        // whenever the user leaves.
        this.overridePendingTransition(0, 0);
        super.onPause();
        if(null!=u3DCallback)
            u3DCallback.SendMessage("");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(null!=u3DCallback)
            u3DCallback.SendMessage("");
        if(null!=videoView)
            videoView.suspend();

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        videoView.pause();//播放结束，暂停
        if(null!=u3DCallback)
            u3DCallback.SendMessage("");
        finish();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        videoView.start();//播放开始
        //开始播放，背景透明
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The splash background is cleared only when the first video frame renders, so no
                // blank frame shows between the image and the video.
                if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                    videoView.setBackgroundColor(Color.TRANSPARENT);//背景换成透明
                }
                return true;
            }
        });
    }

}
