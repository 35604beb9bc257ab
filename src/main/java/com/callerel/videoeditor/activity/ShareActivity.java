/*
 * Exports the VideoProject placed in the static field by an earlier screen, shows the save
 * progress, and once the file is written offers playback, adds it to the media library and shows
 * share buttons, while a native ad loads in the lower panel. onCreate wires views, starts the
 * Facebook ad load (with an AdMob fallback) and sends analytics about the project; the first
 * onResume sizes the ad panel and, 100 ms later, calls codeing to pick a recorder and attach its
 * listener. The recorder field is set while an export runs and cleared when it finishes, fails for
 * good or is cancelled, and the back and close handlers check it to choose between a confirmation
 * dialog and leaving.
 */
package com.callerel.videoeditor.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import tracking.sdk.core.event.Analytics;
import tracking.sdk.core.event.Category;

import appkit.lib.base.ads.AdProvider;
import lib.bitmap.asset.util.BitmapUtil;
import appkit.lib.base.banner.BannerAd;
import appkit.lib.base.channel.ShareChannel;
import appkit.lib.base.share.Reporter;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.application.MyMovieApplication;
import com.callerel.videoeditor.dialog.CustomDialog;
import com.callerel.videoeditor.widgets.SaveProgressWidget;
import com.callerel.videoeditor.widgets.TagDialog;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.fentalix.filebrowser.manager.FileBrowser;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.core.HardwareRecorder;
import mobi.alriro.ffplayerlib.core.CompatRecorder;
import mobi.alriro.ffplayerlib.core.RecordListener;
import mobi.alriro.ffplayerlib.core.Recorder;
import mobi.alriro.ffplayerlib.core.SoftwareRecorder;
import mobi.alriro.ffplayerlib.core.VideoDpi;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.tools.Mp3Recorder;
import mobi.alriro.ffplayerlib.tools.ReverseRecorder;
import mobi.alriro.ffplayerlib.tools.SoftReverseRecorder;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.instatextview.textview.AndroidBug5497Workaround;
import mobi.alriro.lib.sysutillib.ConfigFetcher;
import mobi.alriro.lib.sysutillib.SysUtil;

public class ShareActivity extends FragmentActivityTemplate {

    /**
     * Intent extra read in onCreate into codeType; when it is absent the screen runs an edit
     * export.
     */
    public static final String CODING_TYPE_KEY = "coding_type_key";
    /**
     * The coding types choose the recorder in codeing, and also decide whether the project's
     * sources are released in onDestroy (reverse and speed) and whether leaving reopens
     * VideoActivity (edit only).
     */
    public static final int CODING_TYPE_REVERSE = 2;
    /**
     * Audio export: the abroad share layout is hidden, playback opens with an audio MIME type and
     * the file is added to the audio table of the media store.
     */
    public static final int CODING_TYPE_VIDEO_TO_MP3 = 3;
    public static final int CODING_TYPE_EDIT_VIDEO = 1;
    public static final int CODING_TYPE_SPEED = 4;
    // video to export
    public static VideoProject videoProject;
    /**
     * Last share channel picked by a button; each button sets it just before passing it to click.
     */
    private ShareType type;
    private FrameLayout adLayout;
    private FrameLayout ad_View;
    private BannerAd ttNativeBannerAd;
    /**
     * True until the first onResume ends, so the ad panel sizing and the export start run once per
     * activity instance, not on every return to the foreground.
     */
    private boolean isCreate = true;
    /**
     * Export in progress, or null when none runs; the back key and the close button ask for
     * confirmation only while it is non-null.
     */
    private Recorder recorder;
    /**
     * Created while the activity is constructed, so posted runnables run on the main thread: the
     * delayed export start and the delayed exit after a cancel.
     */
    private Handler handler = new Handler();
    private FrameLayout dialogLayout;
    private ImageView play;
    private TextView saveProText;
    private SaveProgressWidget saveProgress;
    private View shareContent;
    private TextView processText;
    private TextView saveDoneText;
    private LinearLayout llAdd;
    /**
     * Acquired in onResume and released in onPause, so the screen is kept on only while this
     * activity is in the foreground.
     */
    private PowerManager.WakeLock wakeLock;
    private ImageView adPreview;
    private NativeAd nativeAd;
    private TagDialog tagDialog;
    private UnifiedNativeAd unifiedNativeAd;
    private int codeType = CODING_TYPE_EDIT_VIDEO;
    /**
     * Wall-clock time when the recorder reports start; stop() subtracts it to pick the save_time
     * analytics bucket.
     */
    private long start;
    private DecimalFormat df = new DecimalFormat("#0.0");
    /**
     * Project type from the launching intent, handed back unchanged whenever this screen reopens
     * VideoActivity.
     */
    private int projectType = 5;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FileBrowser.getInstance().handleResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        if (SysConfig.isArabic) {
            // Arabic layouts get a horizontally mirrored back arrow; see setScaleBack.
            setScaleBack();
        }
        Intent it = getIntent();
        codeType = it.getIntExtra(CODING_TYPE_KEY, CODING_TYPE_EDIT_VIDEO);
        if (it != null) {
            // Defaults to 5 when the extra is missing.
            projectType = it.getIntExtra("project_type_key", 5);
        }
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Only created here; it is held from onResume to onPause.
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
        saveProgress = (SaveProgressWidget) findViewById(R.id.save_progress_widget);
        adPreview = (ImageView) findViewById(R.id.ad_preview);
        shareContent = findViewById(R.id.share_content_layout);
        processText = (TextView) findViewById(R.id.process_text);
        if (!SysConfig.isChina) {
            // Outside China the save path label is white text on a shaped background; otherwise it
            // keeps its layout styling.
            processText.setTextColor(Color.WHITE);
            processText.setBackgroundResource(R.drawable.shape_share_path_text_bg);
        }

        saveDoneText = (TextView) findViewById(R.id.txt_save_done);
        saveProText = (TextView) findViewById(R.id.save_progress_text);
        TextView shareText = (TextView) findViewById(R.id.text_share);
        play = (ImageView) findViewById(R.id.video_save_done_play);
        dialogLayout = (FrameLayout) findViewById(R.id.dialog);
        adLayout = (FrameLayout) findViewById(R.id.ad_layout);
        ad_View = (FrameLayout) findViewById(R.id.ad_view);
        llAdd = (LinearLayout) findViewById(R.id.ll_add);
        // Returning true consumes every touch on the path label, so it never passes a gesture on
        // to its parent.
        processText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        // While an export runs, leaving needs confirmation. Otherwise the screen closes, and after
        // an edit export VideoActivity reopens with the same project type.
        findViewById(R.id.gallery_bark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null) {
                    dialogCancel();
                } else {
                    finish();
                    if (codeType == CODING_TYPE_EDIT_VIDEO) {
                        Intent i = new Intent(ShareActivity.this, VideoActivity.class);
                        i.putExtra("project_type_key", projectType);
                        startActivity(i);
                    }
                }
            }
        });

        // Each of the four share buttons stores its channel in type and then runs click with it.
        findViewById(R.id.btn_share_youtube).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.YOUTUBE;
                click(type);
            }
        });

        findViewById(R.id.btn_share_ins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.INSTAGRAM;
                click(type);
            }
        });

        findViewById(R.id.btn_share_whatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.WHATSAPP;
                click(type);
            }
        });

        findViewById(R.id.btn_share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type = ShareType.MORE;
                click(type);
            }
        });

        //隐藏没用的按钮界面
        if (SysConfig.isChina || codeType == CODING_TYPE_VIDEO_TO_MP3) {
            // Hidden for China builds and for audio exports.
            findViewById(R.id.abroad_share_layout).setVisibility(View.GONE);
        }

        AndroidBug5497Workaround.assistActivity(ShareActivity.this);

        Log.e("TAG", "AD广告 开始加载Facebook分享页广告");
        //显示大概广告图
        adPreview.setVisibility(View.VISIBLE);
        loadFacebookNativeAd();

        // Usage analytics are sent only when a project was handed over; the save operation event
        // at the end is sent in every case.
        if (videoProject != null) {
            boolean isDefaultSticker = true;
            if (videoProject.getVideoStickers() != null) {
                // isSticker is YES only when the sticker list exists and holds at least one
                // sticker.
                if (videoProject.getVideoStickers() != null && videoProject.getVideoStickers().size() != 0) {
                    isDefaultSticker = false;
                }
            }
            if (!isDefaultSticker) {
                Analytics.getInstance().send(new Category("share").put("isSticker", "YES"));
            } else {
                Analytics.getInstance().send(new Category("share").put("isSticker", "NO"));
            }
            if (videoProject.getMusicPartCount() > 0) {
                Analytics.getInstance().send(new Category("share").put("isMusic", "YES"));
            } else {
                Analytics.getInstance().send(new Category("share").put("isMusic", "NO"));
            }
            boolean isDefaultVideoPart = true;
            // isDefaultVideoFile turns true when any part carries a video filter and drives
            // isFilter=YES; isDefaultVideoPart turns false when any part is trimmed and drives
            // isCut=YES.
            boolean isDefaultVideoFile = false;
            // 是否使用默认滤镜
            for (VideoPart videoPart : videoProject.getVideoParts()) {
                if (videoPart.getVideoPartFilters().getVideoFilter() != null) {
                    isDefaultVideoFile = true;
                }
                // A part counts as trimmed unless it spans its whole source: with a 300-frame
                // source, frames 0 to 300 are untouched, while 10 to 300 counts as a cut.
                if (videoPart.getStartFrameIndex() != 0 || videoPart.getEndFrameIndex() != videoPart.getVideoSource().getFrameCount()) {
                    isDefaultVideoPart = false;
                }
            }
            if (isDefaultVideoFile) {
                Analytics.getInstance().send(new Category("share").put("isFilter", "YES"));
            } else {
                Analytics.getInstance().send(new Category("share").put("isFilter", "NO"));
            }
            if (!isDefaultVideoPart) {
                Analytics.getInstance().send(new Category("share").put("isCut", "YES"));
            } else {
                Analytics.getInstance().send(new Category("share").put("isCut", "NO"));
            }

            Analytics.getInstance().send(new Category("share").put("isVignetting", videoProject.isUseVignette() ? "YES" : "NO"));

            //时长
            Long duration = videoProject.getDuration();
            String time = "time <=30s";
            if (duration <= 30 * 1000) {
                time = "time <=30s";
            } else if (duration <= 60 * 1000) {
                time = "30s< time <=1min";
            } else if (duration <= 3 * 60 * 1000) {
                time = "1min< time <=3min";
            } else if (duration <= 8 * 60 * 1000) {
                time = "3min< time <=8min";
            } else if (duration > 8 * 60 * 1000) {
                time = "time >8min";
            }
            Analytics.getInstance().send(new Category("share").put("output time", time));

            //视频尺寸
            VideoDpi videoDpi = videoProject.getDpi();
            // Only these four resolutions send a video size event; any other value sends none.
            if (videoDpi == VideoDpi.DPI_320) {
                Analytics.getInstance().send(new Category("share").put("video size", "320"));
            } else if (videoDpi == VideoDpi.DPI_480) {
                Analytics.getInstance().send(new Category("share").put("video size", "480"));
            } else if (videoDpi == VideoDpi.DPI_720) {
                Analytics.getInstance().send(new Category("share").put("video size", "720"));
            } else if (videoDpi == VideoDpi.DPI_1080) {
                Analytics.getInstance().send(new Category("share").put("video size", "1080"));
            }
        }
        Analytics.getInstance().send(new Category("share").put("save operation2", "iniData save"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A non-null recorder here means the export was still running when the activity was
        // destroyed; it is cancelled, so it stops writing and calls back no more.
        if (recorder != null) {
            Analytics.getInstance().send(new Category("share").put("save error", "saveing destroy activity"));
            // Cancelled so it stops writing and calls back no more; the field is cleared below in
            // every case.
            recorder.cancel();
        }
        recorder = null;
        if (codeType == CODING_TYPE_REVERSE || codeType == CODING_TYPE_SPEED) {
            // Reverse and speed exports release the sources and empty the lists of the shared
            // static project, so later readers of ShareActivity.videoProject see it empty.
            release();
        }
        if (ttNativeBannerAd != null) {
            ttNativeBannerAd.onDestroy();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while exporting asks for confirmation; otherwise non-edit exports just close, an
        // edit export first closes an open tag dialog, and with none open it closes and reopens
        // VideoActivity with the same project type.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (recorder != null) {
                dialogCancel();
            } else {
                if (codeType != CODING_TYPE_EDIT_VIDEO) {
                    finish();
                } else {
                    if (tagDialog != null) {
                        removeTag();
                    } else {
                        finish();
                        Intent it = new Intent(ShareActivity.this, VideoActivity.class);
                        it.putExtra("project_type_key", projectType);
                        startActivity(it);
                    }
                }
            }
        }
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The export is not stopped on pause; a pause while it runs is only reported to analytics.
        wakeLock.release();
        if (recorder != null) {
            Analytics.getInstance().send(new Category("share").put("save error", "saveing onPause activity"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        if (isCreate) {
            // Sizes the ad panel once. With a navigation bar, 50 dp is taken from the screen
            // height and used as the bottom margin; 10 dp is always added to the margin. Example
            // at 3 px per dp, screen 1920 px with a bar: height 1770, margin 150 + 30 = 180, panel
            // height 1770 * 420 / 800 = 929.25, cut to 929 px.
            RelativeLayout.LayoutParams adLayoutParame = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
            int screenHeight = SysUtil.getScreenHeight(this);
            if (SysUtil.hasNavigationBar(this)) {
                screenHeight = screenHeight - SysUtil.dpToPx(this, 50f);
                adLayoutParame.bottomMargin = SysUtil.dpToPx(this, 50f);
            }
            adLayoutParame.bottomMargin += SysUtil.dpToPx(this, 10f);
            adLayoutParame.height = (int) (screenHeight * 420 / 800f);
            adLayout.setLayoutParams(adLayoutParame);
            // The export starts 100 ms after the first resume, and the save path is shown at the
            // same time.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    codeing();
                    if (processText != null && ShareActivity.videoProject != null) {
                        processText.setText("Save to : " + ShareActivity.videoProject.getSavePath());
                    }
                }
            }, 100);
        }
        isCreate = false;
    }


    private void click(ShareType type) {
        // Without a project there is no file to share, so every channel does nothing.
        if (videoProject == null) {
            return;
        }
        switch (type) {
            case YOUTUBE:
                Reporter.report(this, ShareChannel.YOUTUBE, "", "#cutstudio #videoshop #VivaVideo #Musical.ly #followme", videoProject.getSavePath());

                Analytics.getInstance().send(new Category("share").put("share to", "youtube"));
                break;
            case INSTAGRAM:
                ConfigFetcher.fetch(this, SysConfig.SYSCONFIG_TAG, SysConfig.HASHTAG_TAG);
                Reporter.report(this, ShareChannel.INSTAGRAM, "", "", videoProject.getSavePath());

                Analytics.getInstance().send(new Category("share").put("share to", "instagram"));
                break;
            case WHATSAPP:
                Reporter.report(this, ShareChannel.WHATSAPP, "", "", videoProject.getSavePath());

                Analytics.getInstance().send(new Category("share").put("share to", "whatsapp"));
                break;
            case MORE:
                try {
                    // The file is shared as a content URI from the app's FileProvider with a read
                    // grant for the receiving app; any failure, such as a path outside the
                    // provider's configured roots, is printed and the analytics event is still
                    // sent.
                    Uri videoUri = FileProvider.getUriForFile(this, SysConfig.FILE_PROVIDER, new File(videoProject.getSavePath()));
                    Intent shareit = new Intent(Intent.ACTION_SEND);
                    shareit.setType("video/*");
                    shareit.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareit.putExtra(Intent.EXTRA_STREAM, videoUri);
                    startActivity(shareit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Analytics.getInstance().send(new Category("share").put("share to", "more"));
                break;
            // These three channels pass the saved file to Reporter like the others but send no
            // analytics event.
            case WEICHAT:
                Reporter.report(this, ShareChannel.WEICHAT, "", "", videoProject.getSavePath());

                break;
            case WEIBO:
                Reporter.report(this, ShareChannel.WEIBO, "", "", videoProject.getSavePath());

                break;
            case YOUKU:
                Reporter.report(this, ShareChannel.YOUKU, "", "", videoProject.getSavePath());

                break;
        }
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the given prefix, or uses the time alone for
        // null; prefix "img" at 12345 ms gives "img12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    // Picks a recorder by API level and coding type and attaches the progress listener.
    private void codeing() {
        try {
            // A recorder already set is kept and only gets a new listener; onError relies on this
            // when it puts in a SoftwareRecorder and calls codeing again.
            if (recorder == null) {

                // API 21 and up uses HardwareRecorder, API 18 to 20 CompatRecorder, and older
                // devices SoftwareRecorder; reverse exports use the first video part and the first
                // music part when there is one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (codeType == CODING_TYPE_EDIT_VIDEO || codeType == CODING_TYPE_SPEED) {
                        recorder = new HardwareRecorder(videoProject);
                        if (codeType == CODING_TYPE_EDIT_VIDEO) {
                            // Edit exports store the project as the latest draft memento before
                            // encoding starts.
                            ProjectDraftHolder.ReplaceLatestMemento(videoProject);
                        }
                    } else if (codeType == CODING_TYPE_REVERSE) {
                        VideoPart videoPart = videoProject.getVideoPart(0);
                        MusicPart music = null;
                        if (videoProject.getMusicPartCount() > 0) {
                            music = videoProject.getMusicPart(0);
                        }
                        recorder = new ReverseRecorder(videoProject, videoPart, music);
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (codeType == CODING_TYPE_EDIT_VIDEO || codeType == CODING_TYPE_SPEED) {
                        recorder = new CompatRecorder(videoProject);
                        if (codeType == CODING_TYPE_EDIT_VIDEO) {
                            ProjectDraftHolder.ReplaceLatestMemento(videoProject);
                        }
                    } else if (codeType == CODING_TYPE_REVERSE) {
                        VideoPart videoPart = videoProject.getVideoPart(0);
                        MusicPart music = null;
                        if (videoProject.getMusicPartCount() > 0) {
                            music = videoProject.getMusicPart(0);
                        }
                        recorder = new ReverseRecorder(videoProject, videoPart, music);
                    }
                } else {
                    if (codeType == CODING_TYPE_EDIT_VIDEO || codeType == CODING_TYPE_SPEED) {
                        recorder = new SoftwareRecorder(videoProject);
                        if (codeType == CODING_TYPE_EDIT_VIDEO) {
                            ProjectDraftHolder.ReplaceLatestMemento(videoProject);
                        }
                    } else if (codeType == CODING_TYPE_REVERSE) {
                        VideoPart videoPart = videoProject.getVideoPart(0);
                        MusicPart music = null;
                        if (videoProject.getMusicPartCount() > 0) {
                            music = videoProject.getMusicPart(0);
                        }
                        recorder = new SoftReverseRecorder(videoProject, videoPart, music);
                    }
                }

                // Audio export is checked after the API branches, so it uses Mp3Recorder on every
                // API level.
                if (codeType == CODING_TYPE_VIDEO_TO_MP3) {
                    recorder = new Mp3Recorder(videoProject);
                }
            }
            recorder.setListener(new RecordListener() {
                // Used only for the elapsed-time log line in stop().
                long startTime;

                @Override
                public void stop() {
                    Log.i("MyData", "Recorder Time : " + (System.currentTimeMillis() - startTime));
                    Toast.makeText(MyMovieApplication.context, R.string.save_done, Toast.LENGTH_LONG).show();
                    SysConfig.WORK_IS_REF = true;
                    if (!SysConfig.isChina) {
                        processText.setVisibility(View.GONE);
                    }
                    saveProText.setVisibility(View.GONE);
                    saveProgress.stop();
                    shareContent.setVisibility(View.VISIBLE);
                    play.setVisibility(View.VISIBLE);

                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String path = videoProject.getSavePath();
                            if (path != null) {
                                Uri uri;
                                File file = new File(path);
                                try {
                                    // A content URI with a read grant is built first; below API 23
                                    // it is replaced by a plain file URI. If the file lies outside
                                    // the provider's configured roots the exception is printed and
                                    // nothing opens.
                                    uri = FileProvider.getUriForFile(ShareActivity.this, SysConfig.FILE_PROVIDER, file);
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        uri = Uri.fromFile(file);
                                    }
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    if (codeType == CODING_TYPE_VIDEO_TO_MP3) {
                                        intent.setDataAndType(uri, "audio/*");
                                    } else {
                                        intent.setDataAndType(uri, "video/*");
                                    }
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    });


                    // Path label, media store entry and save-time analytics only run when the save
                    // path is non-empty.
                    if (!videoProject.getSavePath().isEmpty()) {
                        if (SysConfig.isChina) {
                            saveDoneText.setVisibility(View.GONE);

                        } else {

                            saveDoneText.setText("Save to ：" + videoProject.getSavePath());
                        }
                        try {
                            // Adds the file to the media store with its path, duration in
                            // milliseconds and MIME type, so gallery and music apps can list it; a
                            // failed insert is printed and ignored.
                            ContentValues values = new ContentValues(3);
                            values.put(MediaStore.Video.Media.DATA, videoProject.getSavePath());
                            values.put(MediaStore.Video.Media.DURATION, videoProject.getDuration());
                            // Audio exports are AAC files and go to the audio table.
                            if (codeType == CODING_TYPE_VIDEO_TO_MP3) {
                                values.put(MediaStore.Video.Media.MIME_TYPE, "audio/aac");
                            } else {
                                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            }
                            getContentResolver().insert(codeType == CODING_TYPE_VIDEO_TO_MP3 ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Elapsed time from start(), with inclusive upper bounds: 150000 ms gives
                        // "1min<save time <=3min"; anything above 8 minutes keeps the default key.
                        long time = System.currentTimeMillis() - start;
                        String timeKey = "save time>8min";
                        if (time <= 1 * 60 * 1000) {
                            timeKey = "save time<=1min";
                        } else if (time <= 3 * 60 * 1000) {
                            timeKey = "1min<save time <=3min";
                        } else if (time <= 8 * 60 * 1000) {
                            timeKey = "3min<save time<=8min";
                        }
                        Analytics.getInstance().send(new Category("share").put("save_time", timeKey));
                    }
                    recorder = null;
                    Analytics.getInstance().send(new Category("share").put("save operation2", "save finish"));
                }

                @Override
                public void codingProgress(int progress) {
                    saveProgress.setProgress(progress);
                    float p = progress / 1000f;
                    BigDecimal b = new BigDecimal(p * 100f);
                    float percent = b.setScale(2, BigDecimal.ROUND_UP).floatValue();
                    saveProText.setText(String.format(Locale.US, "%.2f", percent) + "%");
                }

                @Override
                public void start() {
                    // Resets the timing and progress text; start is read again by stop() for the
                    // save_time analytics bucket.
                    start = System.currentTimeMillis();
                    saveProgress.start();
                    saveProText.setText("0.0%");
                    startTime = System.currentTimeMillis();
                }

                // Edit and speed exports retry once with the software encoders. A software export,
                // a reverse or an audio export that fails ends here and removes its file.
                @Override
                public void onError() {
                    Log.i("MyData", "recorder  onError");
                    // Only the first failure of an edit or speed export retries; the retry is
                    // itself a SoftwareRecorder, so a second failure takes the else branch and the
                    // export fails.
                    if ((codeType == CODING_TYPE_EDIT_VIDEO || codeType == CODING_TYPE_SPEED) && !(recorder instanceof SoftwareRecorder)) {
                        Analytics.getInstance().send(new Category("share").put("save operation2", "Switch to soft decoding"));
                        // codeing skips creation because recorder is now set, and attaches a fresh
                        // listener to this software recorder.
                        recorder = new SoftwareRecorder(videoProject);
                        codeing();
                    } else {
                        Analytics.getInstance().send(new Category("share").put("save error", "recorder error"));
                        recorder = null;
                        // Deletes the partly written output file.
                        new File(videoProject.getSavePath()).delete();
                        Toast.makeText(MyMovieApplication.context, R.string.save_failed, Toast.LENGTH_LONG).show();
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the back arrow horizontally: scaling x by -1 and moving by the width maps x to w -
     * x, so with w = 48 the pixel at 0 lands at 48 and the one at 48 at 0; size and bitmap config
     * are kept.
     */
    private void setScaleBack() {
        ImageView back = (ImageView) findViewById(R.id.share_back);
        Bitmap bp = BitmapFactory.decodeResource(getResources(),
                R.mipmap.img_back);

        int w = bp.getWidth();
        int h = bp.getHeight();

        Bitmap mirrored = Bitmap.createBitmap(w, h, bp.getConfig());

        Canvas canvas = new Canvas(mirrored);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        matrix.setScale(-1f, 1f);
        matrix.postTranslate(w, 0f);
        canvas.drawBitmap(bp, matrix, paint);

        back.setImageBitmap(mirrored);
    }

    protected void dialogCancel() {
        // Exit confirmation shown while an export runs; only its no-content message is visible,
        // with the title and content views hidden.
        final CustomDialog d = new CustomDialog(this);
        d.setNoContent(getResources().getString(R.string.share_exit_is_save));
        d.setDelete(getResources().getString(R.string.cancel));
        d.setCancel(getResources().getString(R.string.yes));
        d.getTitle().setVisibility(View.GONE);
        d.getContent().setVisibility(View.GONE);
        d.getNoContent().setVisibility(View.VISIBLE);
        d.show();
        d.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
            @Override
            public void onClickLeft(View v) {

                // Cancels the export and clears the field, then waits 3000 ms behind the process
                // dialog before closing; edit exports also reopen VideoActivity with the same
                // project type.
                if (recorder != null) {
                    recorder.cancel();
                }
                recorder = null;
                d.dismiss();
                showProcessDialog();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessDialog();
                        finish();
                        if (codeType == CODING_TYPE_EDIT_VIDEO) {
                            Intent it = new Intent(ShareActivity.this, VideoActivity.class);
                            it.putExtra("project_type_key", projectType);
                            startActivity(it);
                        }
                    }
                }, 3000);

                Analytics.getInstance().send(new Category("share").put("save operation2", "exit save"));
            }

            @Override
            public void onClickRight(View v) {
                d.dismiss();
            }
        });
    }

    private void release() {
        // Empties the shared project after a reverse or speed export; nothing happens when there
        // is none.
        if (videoProject == null) {
            return;
        }

        // Sources are collected without duplicates, checked with indexOf, so a source used by
        // several parts is released once: parts A and B from source S and C from T release S and
        // T.
        List<VideoSource> videoSources = new ArrayList<>();
        for (VideoPart videoPart : videoProject.getVideoParts()) {
            if (videoSources.indexOf(videoPart.getVideoSource()) < 0) {
                videoSources.add(videoPart.getVideoSource());
            }
        }
        for (VideoSource videoSource : videoSources) {
            videoSource.release();
        }
        videoProject.getVideoParts().clear();
        if (videoProject.getMusicPartCount() > 0) {
            // Each music part with an audio part gets its source released, and the music list is
            // then cleared.
            for (MusicPart musicPart : videoProject.getMusicParts()) {
                // The audio part of each music part has its source released.
                if (musicPart.getAudioPart() != null) {
                    musicPart.getAudioPart().getAudioSource().release();
                }
            }
            videoProject.getMusicParts().clear();
        }
        // Each sticker is released, then the sticker list is cleared; a null sticker list is
        // skipped.
        if (videoProject.getVideoStickers() != null) {
            if (videoProject.getVideoStickers().size() > 0) {
                for (VideoSticker videoSticker : videoProject.getVideoStickers()) {
                    videoSticker.release();
                }
            }
            videoProject.getVideoStickers().clear();
        }
    }

    private void addTag() {
        // The tag dialog is built and added to dialogLayout only once; while it exists, back
        // closes it instead of leaving.
        if (tagDialog == null) {
            tagDialog = new TagDialog(this);
            dialogLayout.addView(tagDialog);
            tagDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.btn_dialog_copy:
                            // Above API 11 the tag goes to the framework clipboard as plain text
                            // labeled share_ins; older devices use the legacy text clipboard. The
                            // video is then passed to Instagram through Reporter and the dialog
                            // closes.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setPrimaryClip(ClipData.newPlainText("share_ins", tagDialog.getTag()));
                            } else {
                                android.text.ClipboardManager textClipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                textClipboard.setText(tagDialog.getTag());
                            }
                            Reporter.report(ShareActivity.this, ShareChannel.INSTAGRAM, "", "", videoProject.getSavePath());

                            removeTag();
                            break;
                        // A tap on the dialog's root area closes it without copying.
                        case R.id.root_dialog:
                            removeTag();
                            break;
                    }
                }
            });
        }
    }

    private void removeTag() {
        // Plays the closing animation and removes the view only after the dialog's delay; until
        // then tagDialog stays set, so back keeps calling this method.
        if (tagDialog != null) {
            tagDialog.endAnimation();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialogLayout.removeView(tagDialog);
                    tagDialog = null;
                }
            }, tagDialog.getDelay());
        }
    }

    /**
     * All seven are handled in click; only the first four are set by buttons in this class.
     */
    private enum ShareType {
        YOUTUBE, INSTAGRAM, WHATSAPP, MORE, WEICHAT, WEIBO, YOUKU
    }

    /**
     * Loads Facebook ads
     */
    private void loadFacebookNativeAd() {
        // An ad error falls back to AdMob; on success the placeholder is hidden and loadAd builds
        // the ad view, and the other callbacks do nothing.
        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("TAG", "AD广告 Facebook分享页广告加载失败 开始加载adMob分享页广告 error=" + adError.getErrorMessage());
                loadAdmobNativeAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                adPreview.setVisibility(View.GONE);
                loadAd((NativeAd) ad);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        nativeAd.loadAd();
    }

    /**
     * 尝试加载admob广告
     */
    private void loadAdmobNativeAd() {
        // Nothing loads when the ad panel is missing.
        if (adLayout == null) {
            return;
        }
        Log.e("TAG", " loadAdmobNativeAd");
        // Asks for a unified native ad whose video starts muted; on success
        // populateUnifiedNativeAdView shows it, and a failure is only logged, so the placeholder
        // image stays visible.
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");

        builder.forUnifiedNativeAd(
                new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // OnUnifiedNativeAdLoadedListener implementation.
                        populateUnifiedNativeAdView(unifiedNativeAd);
                    }
                });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("TAG", "AD广告  加载adMob分享页广告失败 errorCode=" + errorCode);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Builds the AdMob ad view in the ad panel, replacing what it holds, and keeps the ad in
     * unifiedNativeAd.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd) {
        if (adLayout == null) {
            return;
        }
        adLayout.removeAllViews();
        this.unifiedNativeAd = nativeAd;
        UnifiedNativeAdView unifiedNativeAdView;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        unifiedNativeAdView = (UnifiedNativeAdView) inflater.inflate(R.layout.layout_admob_native, null, false);

        com.google.android.gms.ads.formats.MediaView mediaView = unifiedNativeAdView.findViewById(R.id.native_ad_media);
        unifiedNativeAdView.setMediaView(mediaView);
        // The media area takes the panel height less 163 dp: a 929 px panel at 3 px per dp leaves
        // 929 - 489 = 440 px.
        int height = adLayout.getHeight() - SysUtil.dpToPx(this, 163f);
        mediaView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        // Set other ad assets.
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.native_ad_title));
        unifiedNativeAdView.setBodyView(unifiedNativeAdView.findViewById(R.id.native_ad_social_context));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.native_ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.native_ad_icon));

        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());

        // Optional assets are hidden when the ad does not provide them.
        if (nativeAd.getBody() == null) {
            // A missing body or call to action is made invisible, so it keeps its space, while a
            // missing icon is removed with GONE.
            unifiedNativeAdView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        adPreview.setVisibility(View.GONE);
        // Binds the populated view to this native ad.
        unifiedNativeAdView.setNativeAd(nativeAd);

        adLayout.removeAllViews();
        adLayout.addView(unifiedNativeAdView);
    }

    /**
     * Fills ad_View with the Facebook layout for the loaded ad. Any earlier registration of the ad
     * is undone first, and the views are registered again at the end.
     */
    private synchronized void loadAd(NativeAd ad) {
        if (ad == null) {
            return;
        }
        ad.unregisterView();
        ad_View.setVisibility(View.VISIBLE);
        ad_View.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.layout_facebook_native, null, true);
        ad_View.addView(adView);
        // Add the AdChoices icon
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        // The AdChoices container is looked up in the activity, which finds it only because the
        // inflated layout was added to ad_View above.
        AdChoicesView adChoicesView = new AdChoicesView(ShareActivity.this, ad, true);

        adChoicesContainer.addView(adChoicesView, 0);

        // Create native UI using the ad metadata.
        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
        // Uses the same media height as the AdMob view: the ad panel height less 163 dp.
        int height = adLayout.getHeight() - SysUtil.dpToPx(this, 163f);

        nativeAdMedia.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        // Set the Text.
        nativeAdTitle.setTypeface(MyMovieApplication.TextFont);
        nativeAdSocialContext.setTypeface(MyMovieApplication.TextFont);
        sponsoredLabel.setTypeface(MyMovieApplication.TextFont);
        nativeAdCallToAction.setTypeface(MyMovieApplication.TextFont);

        // The title shows the advertiser name; the call-to-action button turns invisible when the
        // ad has none, but its text is still set.
        nativeAdTitle.setText(ad.getAdvertiserName());
        nativeAdSocialContext.setText(ad.getAdSocialContext());
        nativeAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(ad.getAdCallToAction());
        sponsoredLabel.setText(ad.getSponsoredTranslation());

        // Title, button, social context, media and icon all respond to taps on the ad.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        clickableViews.add(nativeAdSocialContext);
        clickableViews.add(nativeAdMedia);
        clickableViews.add(nativeAdIcon);

        // Register the clickable views for interaction.
        ad.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    /**
     * 加载分享页广告图
     */
    private void loadNativeAd() {
        // Hides the placeholder, loads the bundled asset image and sets the placeholder to 300 by
        // 250 dp, centered.
        adPreview.setVisibility(View.GONE);
        BitmapUtil.loadAssetBitmap(getResources(), "ad/img_share_ad_bj_zh.png");

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) adPreview.getLayoutParams();
        lp.width = SysUtil.dpToPx(this, 300f);
        lp.height = SysUtil.dpToPx(this, 250f);
        lp.gravity = Gravity.CENTER;
        adPreview.setLayoutParams(lp);
    }

    private void loadTTNativeBannerAd() {
        // Clears ad_View and creates an instance of the named class by reflection without keeping
        // it; whether that succeeds or throws, the Facebook native ad is loaded next.
        adPreview.setVisibility(View.GONE);
        ad_View.setVisibility(View.VISIBLE);
        ad_View.removeAllViews();
        try {
            Class.forName("mobi.alriro.toutiaoad.TTNativeBannerAD").getConstructor().newInstance();
            loadFacebookNativeAd();
        } catch (Exception e) {
            e.printStackTrace();
            loadFacebookNativeAd();
        }
    }

    private void loadTenXunNativeAd() {
        // Hides llAdd, then creates the named provider by reflection. If it is an AdProvider, it
        // is set up with the placeholder and the ad panel, loaded and its view added to the panel;
        // a missing class, another type or any exception falls back to the Facebook native ad.
        llAdd.setVisibility(View.GONE);
        try {
            Object adObject = Class.forName("mobi.alriro.tencentad.advertisement.TencentNativeForAD").getConstructor().newInstance();
            if (adObject instanceof AdProvider) {
                AdProvider adProvider = (AdProvider) adObject;
                adProvider.init(ShareActivity.this, 330, 340, adPreview, adLayout);
                adProvider.load();
                adLayout.addView(adProvider.getView());
            } else {
                loadFacebookNativeAd();
            }

        } catch (Exception e) {
            e.printStackTrace();
            loadFacebookNativeAd();
        }
    }
}
