/*
 * Shows one chosen video in a preview player and exports its audio track at a bitrate the user
 * picks. onCreate reads the video's info from preferences and closes the activity if there is
 * none. The first onResume sizes the bottom bar and starts runLoad on a background thread, which
 * builds the VideoProject and then posts initPlayer to the main thread through the shared handler.
 * The quality buttons write the bitrate into that same project, and export acts only after runLoad
 * has set isLoaded, handing the project to ShareActivity through a static field.
 */
package com.callerel.videoeditor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tracking.sdk.core.event.Analytics;
import tracking.sdk.core.event.Category;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.application.MyMovieApplication;
import com.callerel.videoeditor.view.VideoPlayView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.ClipVideoSource;
import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.SysUtil;

public class VideoToMP3Activity extends FragmentActivityTemplate {

    private VideoPlayView playView;

    private VideoProject videoProject;
    private List<VideoItemInfo> selectPaths;
    private PowerManager.WakeLock wakeLock;
    /**
     * True until the first onResume, so the layout sizing and the background load run once per
     * activity instance rather than on every resume.
     */
    private boolean isCreate =true;
    /** Set by runLoad once every part is in the project; export waits for it. */
    private volatile boolean isLoaded;
    /**
     * Created while the activity is constructed on the main thread, so runnables that the load
     * thread posts here run on the UI thread.
     */
    private Handler handler = new Handler();

    private ImageView playImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videomp3);
        selectPaths = new ArrayList<>();
        Gson gson = new Gson();
        // The chosen video is handed over as JSON in the preferences
        String json = PreferencesUtil.get(this,"Tag","add_one_video_info_key");
        if(json!=null){
            VideoItemInfo info = gson.fromJson(json,VideoItemInfo.class);
            selectPaths.add(info);
        }

        // With no chosen video there is nothing to preview or export, so the activity closes
        // before iniView or the wake lock are set up.
        if(selectPaths.size()==0){
            finish();
            return;
        }
        iniView();
        PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // Acquired in onResume and released in onPause, so the screen stays on only while the
        // activity is in the foreground.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
        playView.releaseGPUResource();
        wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the first resume only, the bottom bar is sized to 29% of the screen height; for
        // example, a 2000 px tall screen gives Math.round(580.0) = 580 px.
        if(isCreate){
            View v = findViewById(R.id.bottom_bar_rl);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
            params.height = Math.round(SysUtil.getScreenHeight(this)*0.29f);
            v.setLayoutParams(params);
            playView.setVisibility(View.VISIBLE);
            runLoad();
            isCreate = false;
        }

        wakeLock.acquire();
    }

    private boolean isPlay = true;
    /**
     * Stops playback and turns the button into a play button. It replaces the listener so that the
     * next tap calls play, and play does the reverse, so one ImageView toggles between the two
     * actions.
     */
    public void pause(){
        isPlay = false;
        if(playView !=null){
            playView.pause();
        }
        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    /**
     * Counterpart of pause: resumes the player and rewires the same button so that its next tap
     * pauses.
     */
    public void play(){
        isPlay = true;
        if(playView !=null){
            playView.play();
        }
        if(playImage!=null){
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pause();
                }
            });
        }
    }

    private View lowButton,mediumButton,highButton,exportButton;

    /**
     * Looks up the views and wires their listeners. The three quality buttons store 128, 192 or
     * 320 kbit/s in bits per second on the project and mark themselves through showButton.
     */
    private void iniView(){
        playView = (VideoPlayView)findViewById(R.id.video_play_view);

        playImage = (ImageView) findViewById(R.id.btn_play);
        // Playback is treated as running at start, so the first tap on this button pauses.
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });


        lowButton =findViewById(R.id.btn_low);
        mediumButton = findViewById(R.id.btn_medium);
        highButton = findViewById(R.id.btn_high);
        lowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // 128 * 1000 = 128000 bits per second; the medium and high buttons give 192000 and
               // 320000.
               videoProject.setAudioBitrate(128 * 1000);
               showButton(lowButton);
            }
        });
        mediumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoProject.setAudioBitrate(192 * 1000);
                showButton(mediumButton);
            }
        });
        highButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoProject.setAudioBitrate(320 * 1000);
                showButton(highButton);
            }
        });

        exportButton = findViewById(R.id.btn_export);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before runLoad has set isLoaded, or before a project exists, does nothing.
                if(videoProject!=null && isLoaded){
                    // ShareActivity reads the project from this static field, so it has to be set
                    // before that activity is started.
                    ShareActivity.videoProject = videoProject;

                    String fileName = selectPaths.get(0).getName();
                    // The output name drops only the last extension: clip.v1.mp4 gives clip.v1,
                    // and a name with no dot is used whole.
                    int dot = fileName.lastIndexOf(".");
                    String name = dot >= 0 ? fileName.substring(0,dot) : fileName;

                    videoProject.createAudioFile(name);

                    Intent shareIntent = new Intent(VideoToMP3Activity.this, ShareActivity.class);

                    shareIntent.putExtra(ShareActivity.CODING_TYPE_KEY, ShareActivity.CODING_TYPE_VIDEO_TO_MP3);
                    startActivity(shareIntent);
                    finish();
                }
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This only sets the selected state; the matching 192 kbit/s value is written when runLoad
        // creates the project.
        showButton(mediumButton);

    }

    /**
     * Clears all three quality buttons and then selects v, so exactly one of them shows as chosen.
     */
    private void showButton(View v){
        lowButton.setSelected(false);
        mediumButton.setSelected(false);
        highButton.setSelected(false);

        v.setSelected(true);
    }

    /**
     * Runs on the main thread once the load is done. It picks a background, gives the project to
     * the player view, and calls playView.playBack() whenever playback stops.
     */
    private void initPlayer(){
        if(videoProject==null){
            return ;
        }
        synchronized (videoProject) {
            if(videoProject==null){
                finish();
                return ;
            }
            if(playView==null) {
                finish();
                return;
            }
            if(videoProject.getVideoPartCount()==0){
                return;
            }
            // A project without a positive scale takes the scale of its first part's source.
            if (videoProject.getVideoScale() <= 0 && videoProject.getVideoPartCount() > 0) {
                videoProject.setVideoScale(videoProject.getVideoPart(0).getVideoSource().getVideoScale());
            }

            BackgroundRes res;

            // Devices up to 640 px wide, flagged at application start, get a plain black
            // background, and all others get a blur background.
            if(MyMovieApplication.isLowPhone) {

                ColorBackgroundRes colorBackgroundRes = new ColorBackgroundRes();
                colorBackgroundRes.setColor(Color.BLACK);
                res = colorBackgroundRes;
            }else{
                res = new BlurBackgroundRes();
            }

            videoProject.setBackground(res);

            playView.setVideoProject(videoProject);
            playView.setVideoPlayListener(new VideoPlayListener() {
                @Override
                public void stop() {
                    if(playView !=null){
                        playView.playBack();
                    }
                }
            });
        }
    }

    /**
     * Chooses a ClipVideoSource when info.isReadIcon() is true and a plain VideoSource otherwise,
     * and asks for high resolution on screens at least 1080 px wide. It adds a part from frame 0
     * to frameCount-2, so a 300-frame source gives a part from 0 to 298, and it creates the
     * project if none exists yet.
     */
    private VideoPart loadVideo(VideoItemInfo info){
        if(videoProject==null){
            videoProject = new VideoProject();
        }
        VideoSource videoSource;
        if(info.isReadIcon()){
            videoSource = new ClipVideoSource();
        }else {
            videoSource = new VideoSource();
        }
        videoSource.setHighResolution(SysUtil.getScreenWidth(this) >= 1080);
        videoSource.setPath(info.getPath());
        VideoPart videoPart = new VideoPart(videoSource, 0, videoSource.getFrameCount()-2);

        if(videoProject!=null) {
            videoProject.addVideoPart(videoPart);
        }

        return videoPart;
    }

    /**
     * Builds a new project off the main thread and loads each selected item in list order. It then
     * sets isLoaded and posts initPlayer, and the progress dialog is dismissed 70 ms after that.
     * Two analytics events report whether more than one input was chosen and whether the duration
     * is under 60 s.
     */
    private void runLoad(){
        new Thread() {
            @Override
            public void run() {
                videoProject = new VideoProject();
                // The default bitrate matches the preselected medium button. It is set before the
                // parts load, so a quality button tapped during the load keeps its choice.
                videoProject.setAudioBitrate(192 * 1000);
                videoProject.setReverseMode(VideoReverse.ReverseMode.REVERSE);
                if (selectPaths == null) {
                    return;
                }
                for (VideoItemInfo vpath : selectPaths){
                    loadVideo(vpath);
                }
                videoProject.updateTimeFormat();

            if(videoProject==null){
                return ;
            }
            // If no part was loaded, isLoaded stays false, so export stays inactive and the player
            // is never set up.
            if(videoProject.getVideoPartCount()==0){
                return;
            }
            // Set before the post, so by the time initPlayer runs, a tap on export already finds
            // the project ready.
            isLoaded = true;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    initPlayer();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissProcessDialog();
                        }
                    },70);
                }
            });

                Category multipleInputEvent = new Category("main");
                multipleInputEvent.put("Multiple input", selectPaths.size() == 1 ? "NO" : "YES");
                Analytics.getInstance().send(multipleInputEvent);
                Category inputTimeEvent = new Category("main");
                // 60 * 1000 ms is 60 s: a 45000 ms video reports time<60s, while one of exactly
                // 60000 ms reports time>60s.
                inputTimeEvent.put("input time", videoProject.getDuration() < 60 * 1000 ? "time<60s" : "time>60s");
                Analytics.getInstance().send(inputTimeEvent);
            }
        }.start();
    }
}
