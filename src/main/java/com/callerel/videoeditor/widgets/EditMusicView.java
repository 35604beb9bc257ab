/*
 * A music-editing timeline panel. It inflates layout_add_music and shows video thumbnails in a
 * horizontal recycler, and it keeps a tick ruler and a music track strip lined up with them by
 * shifting their left margins by each scroll delta. setData creates the adapter and stores the
 * project that most other methods read, so it must come first. The pixel scroll offset nowMove
 * maps to time as a fraction of the adapter's show-part width times the project duration, and user
 * scrolls report time and frame to OnScrollChangeListener. Adding or deleting music updates both
 * the project and the tab strip, and the two volume bars report through SeekBarChangeListener.
 */
package com.callerel.videoeditor.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.activity.SysConfig;
import com.callerel.videoeditor.view.CustomRecyclerView;
import com.callerel.videoeditor.widgets.adapters.PreviewAllPartAdapter;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.sysutillib.SysUtil;

public class EditMusicView extends FrameLayout {
    private Handler handler = new Handler();
    private PreviewAllPartAdapter adapter;
    private LinearLayout btnAdd;
    private LinearLayout btnDel;
    private ImageView imgSounds;
    private ImageView imgMusicSounds;
    private ImageView imgMusicDel;
    private SeekBar seekBar;
    private SeekBar musicSeekBar;
    /**
     * Last accepted progress of each volume bar; the starting -1 is far enough from any mid-range
     * value that the first release is always accepted.
     */
    int musicSeekBarProgress = -1;
    int seekBarProgress = -1;
    private View musicLayout;
    private CustomRecyclerView recyclerView;
    private MusicTimeControllerTabStrip musicTimeControllerTabStrip;
    //刻度
    private TickView3 tickView;
    private TextView txtMusicDel;
    private VideoProject videoProject;
    private VideoPart videoPart;
    /**
     * Horizontal scroll offset in pixels that this view has accumulated; it is the basis for every
     * time, frame and margin calculation here.
     */
    private int nowMove;
    private int nowFrameNumber;
    private OnScrollChangeListener changeListener;
    private SeekBarChangeListener musicChangelistener;
    /**
     * Latest recycler scroll state, which onScrolled uses to tell user or fling scrolls from
     * programmatic scrollBy calls made while idle.
     */
    private int state;
    /**
     * Index of the music part last reported by selectMusic; delete removes the part at this index
     * from both the strip and the project.
     */
    private int currentPos = -1;

    public EditMusicView(Context context) {
        this(context, null);
    }

    public EditMusicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditMusicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLayout();

    }

    /**
     * Fills btnAdd with one hint view per 160dp of timeline width, and at least one. For example,
     * a 1000px width with 160dp equal to 320px gives 3 hints. The background then reflects whether
     * the project has any music.
     */
    private void addMusicViewHint() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int count = adapter.getShowPartWidth() / SysUtil.dpToPx(getContext(), 160.0F);
        if (count <= 0) count = 1;
        btnAdd.removeAllViews();
        for (int i = 0; i < count; i++) {
            View v = inflater.inflate(R.layout.item_add_music_hint, btnAdd, false);
            btnAdd.addView(v);
        }

        if (videoProject.getMusicPartCount() == 0) {
            btnAdd.setBackgroundResource(R.drawable.shape_bg_add_music);
        } else {
            btnAdd.setBackgroundColor(0xaa666666);
        }
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_add_music, this, true);
        musicSeekBar = findViewById(R.id.music_sounds_seek_bar);
        btnDel = findViewById(R.id.btn_music_del);
        btnDel.setEnabled(false);
        btnAdd = findViewById(R.id.btn_add);
        musicTimeControllerTabStrip = findViewById(R.id.music_controller_tab_strip);
        imgSounds = findViewById(R.id.img_sounds);
        imgMusicSounds = findViewById(R.id.img_music_sounds);
        imgMusicDel = findViewById(R.id.img_music_del);
        txtMusicDel = findViewById(R.id.txt_music_delect);
        recyclerView = findViewById(R.id.recycler_view);
        tickView = findViewById(R.id.tick_view);
        seekBar = findViewById(R.id.sounds_seek_bar);
        musicLayout = findViewById(R.id.music_layout);

        // Goes through the override below, so the recycler gets its gesture detector even before a
        // real listener is set; a later call replaces all of these listeners.
        setOnClickListener(null);
        musicLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hands the strip's move bean to the recycler before the touch goes further;
                // returning false lets the event continue.
                recyclerView.setMoveBean(musicTimeControllerTabStrip.getMoveBean());
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Taps on the thumbnails are forwarded to the tab strip as an x position.
        recyclerView.setListener(new CustomRecyclerView.OnRecyclerViewClikListener() {
            @Override
            public void onClik(int x) {
                musicTimeControllerTabStrip.onTouch(x);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Only non-idle scrolls advance nowMove. setProgress and moveToStart scroll while
                // idle and update nowMove themselves, so they are not counted twice. For example,
                // nowMove 500, width 2000 and duration 10000 give nowTime 2500.
                if (state != RecyclerView.SCROLL_STATE_IDLE && videoPart != null && videoProject != null) {
                    int oldMove = nowMove;
                    nowMove += dx;
                    long nowTime = Math.round(((float) nowMove) / adapter.getShowPartWidth() * videoProject.getDuration());
                    int frameNumber = videoProject.timeToFrameIndex(nowTime);
                    nowFrameNumber = frameNumber;
                    if (changeListener != null) {
                        changeListener.moveFrameNumber(frameNumber);
                        changeListener.moveNowTime(videoProject.formatTime(nowTime));

                    }

                }

                // Runs for every scroll, so the ruler and music track always move with the
                // thumbnails.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tickView.getLayoutParams();
                params.leftMargin -= dx;
                tickView.setLayoutParams(params);

                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) musicLayout.getLayoutParams();
                params1.leftMargin -= dx;
                musicLayout.setLayoutParams(params1);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                state = newState;
            }
        });


        musicTimeControllerTabStrip.setAddChangeListener(new MusicTimeControllerTabStrip.AddChangeListener() {
            @Override
            public void selectMusic(boolean isSelect,int pos) {
                if (isSelect) {
                    btnDel.setEnabled(true);
                    imgMusicDel.setImageResource(R.mipmap.img_edit_del_yes);
                    txtMusicDel.setTextColor(Color.WHITE);
                } else {
                    btnDel.setEnabled(false);
                    imgMusicDel.setImageResource(R.mipmap.img_edit_del_no);
                    txtMusicDel.setTextColor(0xff666666);
                }
                currentPos = pos;
            }

            @Override
            public void right(float endPx) {
                if (endPx == 0) {
                    setAddMusicVisible(View.VISIBLE);
                    setBtnAddVisible(View.INVISIBLE);
                }

                if(endPx>=adapter.getShowPartWidth()){
                    setBtnAddVisible(View.INVISIBLE);
                }else {
                    setBtnAddVisible(View.VISIBLE);
                }
                FrameLayout.LayoutParams btnAddParams = (LayoutParams) btnAdd.getLayoutParams();
                btnAddParams.width = LayoutParams.MATCH_PARENT;
                btnAddParams.leftMargin = (int) (endPx);
                btnAdd.setLayoutParams(btnAddParams);
            }

            @Override
            public void clear() {
                btnDel.setEnabled(false);
                imgMusicDel.setImageResource(R.mipmap.img_edit_del_no);
                txtMusicDel.setTextColor(0xff666666);
                setAddMusicVisible(View.VISIBLE);
                setBtnAddVisible(View.INVISIBLE);
            }

            @Override
            public void touch(int pos) {
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // ignore small changes in the middle range
                if (seekBar.getProgress() > 5 && seekBar.getProgress() < 95) {
                    if (seekBarProgress == seekBar.getProgress()) return;
                    if (Math.abs(seekBar.getProgress() - seekBarProgress) <= 4) return;
                }

                // Releases at 5 or below, or at 95 or above, always pass, so mute and full volume
                // stay reachable. For example, with 50 stored, a release at 53 is ignored and one
                // at 56 is accepted. The listener gets this bar with a null music bar.
                seekBarProgress = seekBar.getProgress();
                if (seekBar.getProgress() > 0) {
                    imgSounds.setImageResource(R.mipmap.img_music_sound);
                } else {
                    imgSounds.setImageResource(R.mipmap.img_music_sound_no);
                }

                if (musicChangelistener != null) {
                    musicChangelistener.onSeelChange(seekBar, null);
                }

            }
        });

        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // ignore small changes in the middle range
                if (seekBar.getProgress() > 5 && seekBar.getProgress() < 95) {
                    // Same filter as the video bar, using its own stored value; the listener gets
                    // null first and this bar second.
                    if (musicSeekBarProgress == seekBar.getProgress()) return;
                    if (Math.abs(seekBar.getProgress() - musicSeekBarProgress) <= 4) return;
                }
                musicSeekBarProgress = seekBar.getProgress();
                if (seekBar.getProgress() > 0) {
                    imgMusicSounds.setImageResource(R.mipmap.img_adjust_music);
                } else {
                    imgMusicSounds.setImageResource(R.mipmap.img_adjust_music_no);
                }

                if (musicChangelistener != null) {
                    musicChangelistener.onSeelChange(null, seekBar);
                }

            }
        });

    }

    public void setBtnAddVisible(int visible) {
        btnAdd.setVisibility(visible);
    }

    public void setAddMusicVisible(int visible) {
    }

    /**
     * Scrolls back by the whole accumulated offset. nowMove is reset here because idle scrolls are
     * not added by the scroll listener.
     */
    public void moveToStart() {
        recyclerView.scrollBy(-nowMove, 0);
        nowMove = 0;
    }

    /**
     * 添加音频
     */
    public void addAudio(final MusicRes musicRes) {
        // Builds an audio part trimmed to the music's start and end times, places it at time 0 for
        // its own length, and adds it to the project before sizing it on the strip.
        setAddMusicVisible(View.INVISIBLE);

        // Read before adding, so the volume bars are refreshed only when the first music part
        // arrives.
        boolean isListEmpty = videoProject.getMusicPartCount() == 0;
        AudioSource audioSource = new AudioSource();
        audioSource.setPath(musicRes.getMusicNativePath());
        AudioPart audioPart = new AudioPart(audioSource, musicRes.getStartTime(), musicRes.getEndTime());
        MusicPart musicPart = new MusicPart(audioPart, 0L,
                (0L + (long) audioPart.getLengthInTime()));
        musicPart.setMusicRes(musicRes);
        videoProject.addMusicPart(musicPart);
        long oldDuture = videoProject.getDuration();
        long duture = oldDuture;
        if (musicRes.getMusicTime() > duture) {
            duture = oldDuture;
        } else {
            duture = musicRes.getMusicTime();
        }
        // The share of the timeline the music covers, with music time capped at the project
        // duration. Duration 10000 with music 4000 gives 0.4; music 15000 gives 1.0.
        float widthScale = (float) duture / oldDuture;
        musicRes.setMusicWidth(widthScale);
        musicRes.setValidWidthScale(widthScale);
        musicTimeControllerTabStrip.addMusicPart(musicRes, musicPart);
        if (isListEmpty) {
            setShowVolumeProgress();
        }
        addMusicViewHint();
        if (videoProject.getMusicPartCount() == 0) {
            btnAdd.setBackgroundResource(R.drawable.shape_bg_add_music);
        } else {
            btnAdd.setBackgroundColor(0xaa666666);
        }

    }

    /**
     * Only adds a tab to the strip; the project is left unchanged.
     */
    public void addMusicPart(MusicRes musicRes, MusicPart musicPart) {
        musicTimeControllerTabStrip.addTab(musicRes, musicPart);
    }

    public void addOnSeekBarChangeListener(SeekBarChangeListener listener) {
        musicChangelistener = listener;

    }

    /**
     * Removes at currentPos from the strip first and then from the project, so both lists stay at
     * the same indexes.
     */
    public void delete() {
        btnDel.setEnabled(false);
        imgMusicDel.setImageResource(R.mipmap.img_edit_del_no);
        txtMusicDel.setTextColor(0xff666666);

        musicTimeControllerTabStrip.delete(currentPos);

        videoProject.removeMusicPartAt(currentPos);

        addMusicViewHint();
        if (videoProject.getMusicPartCount() == 0) {
            btnAdd.setBackgroundResource(R.drawable.shape_bg_add_music);
        } else {
            btnAdd.setBackgroundColor(0xaa666666);
        }
    }

    public float getTotalWidth() {
        return adapter.getShowPartWidth();
    }

    public void release() {
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * nowFrameNumber becomes the total frames of the parts before videoPart plus frameNumber. For
     * example, parts of 100 and 150 frames with videoPart second and frameNumber 20 give 120. If
     * videoPart is not in the list, every part is summed.
     */
    public void setData(VideoProject videoProject, VideoPart videoPart, int frameNumber, int groupNum) {
        this.videoProject = videoProject;
        this.videoPart = videoPart;
        nowFrameNumber = 0;
        for (VideoPart vp : videoProject.getVideoParts()) {
            if (vp == videoPart) {
                break;
            }
            nowFrameNumber += vp.getFrameLength();
        }
        nowFrameNumber += frameNumber;

        adapter = new PreviewAllPartAdapter(getContext(), videoProject);
        // Eight thumbnails per group.
        adapter.setThumbCount(groupNum * 8);
        recyclerView.setAdapter(adapter);
        float time = ((float) nowFrameNumber) / videoProject.getFrameCount();
        // The starting offset is the same fraction of the timeline width as the frame is of all
        // frames.
        nowMove = Math.round(adapter.getShowPartWidth() * time);
        // The initial scroll is posted, so it runs after setData returns. It happens while idle,
        // so the scroll listener does not add it to nowMove again.
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollBy(nowMove, 0);
            }
        });
        tickView.setTotalTime(videoProject.getDuration());
        musicTimeControllerTabStrip.setVideoTime(videoProject.getDuration());
        musicTimeControllerTabStrip.setTotalWidth(adapter.getShowPartWidth());
        setShowVolumeProgress();
        addMusicViewHint();
    }

    public void setDelMusicIcon(int resource) {
        imgMusicDel.setImageResource(resource);
    }

    public void setMusicSoundsIcon(int resource) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        handler.post(new Runnable() {
            @Override
            public void run() {
                int startMargin = adapter.getLeftFillWidth() - nowMove;
                // For Arabic the ruler uses the start margin; the music layout still uses the left
                // margin in both branches.
                if (SysConfig.isArabic) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tickView.getLayoutParams();
                    params.width = adapter.getShowPartWidth();
                    params.setMarginStart(startMargin);
                    tickView.setLayoutParams(params);
                    FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) musicLayout.getLayoutParams();
                    params1.leftMargin = startMargin;
                    params1.width = (int) (adapter.getShowPartWidth() + musicTimeControllerTabStrip.getDrawableWidth());
                    musicLayout.setLayoutParams(params1);
                } else {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tickView.getLayoutParams();
                    params.width = adapter.getShowPartWidth();
                    params.leftMargin = startMargin;
                    tickView.setLayoutParams(params);
                    FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) musicLayout.getLayoutParams();
                    params1.leftMargin = startMargin;
                    params1.width = (int) (adapter.getShowPartWidth() + musicTimeControllerTabStrip.getDrawableWidth());
                    musicLayout.setLayoutParams(params1);
                }
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                videoProject.getMusicPartCount();
                int[] location = new int[2];
                btnAdd.getLocationOnScreen(location);

                // a tap inside the add button's horizontal range counts as a click on it
                if (location[0] < e.getX() && location[0] + btnAdd.getMeasuredWidth() > e.getX()) {
                    l.onClick(btnAdd);
                }

                return true;
            }
        });
        findViewById(R.id.btn_sounds).setOnClickListener(l);
        findViewById(R.id.img_back).setOnClickListener(l);
        findViewById(R.id.btn_music_sounds).setOnClickListener(l);
        btnDel.setOnClickListener(l);

        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The detector's result decides whether the recycler's touch listener consumes the
                // event; onSingleTapUp always returns true.
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    public void setOnScrollChangeListener(OnScrollChangeListener l) {
        this.changeListener = l;
    }


    /**
     * Moves the timeline to a playback time. For example, duration 10000, nowT 2500 and width 2000
     * give a target of 500, so with nowMove at 480 it scrolls by 20. Only forward moves of at
     * least 1px scroll; a smaller or backward difference scrolls nothing.
     */
    public void setProgress(double nowT) {
        double duration = videoProject.getDuration();
        float progress = (float) (nowT / duration);
        float targetMove = adapter.getShowPartWidth() * progress;
        // The frame count is truncated, not rounded.
        nowFrameNumber = (int) (videoProject.getFrameCount() * progress);
        if (targetMove - nowMove >= 1) {
            int scursX = Math.round(targetMove - nowMove);
            recyclerView.scrollBy(scursX, 0);
            nowMove += scursX;
        }
    }

    /**
     * Volumes of 0.89 or more snap to full, so 0.9 shows as the bar's maximum, while 0.5 with a
     * max of 100 shows 50. The icons then switch on whether each bar is above zero.
     */
    public void setShowVolumeProgress() {
        float volumeScale = videoProject.getVideoVolume();
        float musicVolumeScale = videoProject.getMusicVolume();
        if(volumeScale>=0.89f){
            volumeScale=1;
        }
        if(musicVolumeScale>=0.89f){
            musicVolumeScale=1;
        }
        seekBar.setProgress((int) (volumeScale * seekBar.getMax()));
        musicSeekBar.setProgress((int) (musicVolumeScale * seekBar.getMax()));
        if (seekBar.getProgress() > 0) {
            imgSounds.setImageResource(R.mipmap.img_music_sound);
        } else {
            imgSounds.setImageResource(R.mipmap.img_music_sound_no);
        }

        if (musicSeekBar.getProgress() > 0) {
            imgMusicSounds.setImageResource(R.mipmap.img_adjust_music);
        } else {
            imgMusicSounds.setImageResource(R.mipmap.img_adjust_music_no);
        }

    }

    public void setVideoSoundsIcon(int resource) {
        imgSounds.setImageResource(resource);
    }

    /**
     * Exactly one argument is non-null, and it is the bar that was released.
     */
    public interface SeekBarChangeListener {
        void onSeelChange(SeekBar videoVolume,SeekBar musicVolume);
    }

    /**
     * Called only during non-idle scrolls, with the formatted time and the frame index at the new
     * offset.
     */
    public interface OnScrollChangeListener {
        void moveNowTime(String s);

        void moveFrameNumber(int frameNumber);
    }
}
