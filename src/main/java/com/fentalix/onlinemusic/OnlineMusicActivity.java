/*
 * Hosts a ViewPager of three music lists and owns the one MediaPlayer they share. playMusic opens
 * a track and binds the PlayView that shows it, and a ticker pushes the play position to that view
 * every 100 ms while it plays. stopMusic releases both; it runs on page change, before each new
 * track, before use and on destroy. The seek bar's scroll callbacks pause, seek and resume the
 * same player.
 */
package com.fentalix.onlinemusic;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.fentalix.onlinemusic.resources.OnlineMusicManager;
import com.fentalix.onlinemusic.view.PlayMusicControllerNewView;
import com.fentalix.onlinemusic.widgets.adapter.OnlineMusicPagerAdapter;

import java.util.ArrayList;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * The music picker: tabs of the device's music, the bundled tracks and the downloaded ones. A row
 * plays its track; "use" returns the track to the caller (see getMusicRes).
 */
public class OnlineMusicActivity extends FragmentActivity implements PlayMusicControllerNewView.OnMusicPlayControllerListener {
    /**
     * Intent extra keys written by use and read back by getMusicRes; both sides must use the same
     * keys.
     */
    public static final String MUSIC_NAME = "music_name";
    public static final String MUSIC_PATH = "music_path";
    public static final String MUSIC_TIME = "music_time";

    private MediaPlayer player;
    private PlayView playView;
    /**
     * Whether the track was playing when a seek drag began, so onScrollPlayAfter resumes only a
     * track that was playing.
     */
    private boolean playAfterScroll;
    private Handler handler = new Handler();
    /**
     * Reposts itself every 100 ms while the player plays; after a pause or completion it shows one
     * last position and stops, so every resume must post it again.
     */
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player != null && playView != null) {
                playView.setNowPlayTime(player.getCurrentPosition());
                if (player.isPlaying()) handler.postDelayed(this, 100);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_music);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.music_tab_native));
        titles.add(getString(R.string.music_tab_assets));
        titles.add(getString(R.string.music_tab_download));
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(MusicListFragment.newInstance(MusicListFragment.MusicType.NATIVE));
        fragments.add(MusicListFragment.newInstance(MusicListFragment.MusicType.ASSETS));
        fragments.add(new DownloadListFragment());
        ViewPager pager = findViewById(R.id.view_pager);
        pager.setAdapter(new OnlineMusicPagerAdapter(getSupportFragmentManager(), titles, fragments));
        // Switching tabs stops playback and closes the playing row, which may belong to the list
        // just left.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                stopMusic();
            }
        });
    }

    /** Plays the track from its start; the row of another list is closed first. */
    public void playMusic(MusicRes res, PlayView view) {
        // Releases any earlier player and closes its row before the new view is bound, so only one
        // track plays at a time.
        stopMusic();
        playView = view;
        try {
            player = new MediaPlayer();
            player.setDataSource(res.getMusicNativePath());
            // prepare is synchronous; an unreadable file throws here, and any exception shows a
            // toast instead of playing.
            player.prepare();
            // On completion only the row's icon changes; the player is kept, so clickPlayButton
            // can start it again.
            player.setOnCompletionListener(mp -> view.setPlayImg());
            player.start();
            view.setTotalTimeStr(player.getDuration());
            view.setNowPlayTime(0);
            handler.post(ticker);
        } catch (Exception e) {
            Toast.makeText(this, R.string.music_play_error, Toast.LENGTH_SHORT).show();
        }
    }

    /** Stops playback and closes the playing row. */
    public void stopMusic() {
        // The ticker is removed first, so a queued tick does not run after the player is released.
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        if (playView != null) {
            playView.cancelPlay();
            playView = null;
        }
    }

    /** The row's play button: pause or go on. */
    public void clickPlayButton() {
        // Nothing happens when no track is open; player and playView are set together in
        // playMusic, so playView is set whenever player is.
        if (player == null) return;
        if (player.isPlaying()) {
            player.pause();
            playView.setPlayImg();
        } else {
            player.start();
            playView.setPauseImg();
            // Resuming must repost the ticker, which stopped itself on pause.
            handler.post(ticker);
        }
    }

    public boolean isPlay() {
        return player != null && player.isPlaying();
    }

    /** Returns the track to the caller and closes the picker. */
    public void use(MusicRes res) {
        // Playback stops before the result is set, so no sound outlives the picker.
        stopMusic();
        Intent data = new Intent();
        data.putExtra(MUSIC_NAME, res.getMusicName());
        data.putExtra(MUSIC_PATH, res.getMusicNativePath());
        data.putExtra(MUSIC_TIME, res.getMusicTime());
        setResult(RESULT_OK, data);
        finish();
    }

    /** The track a RESULT_OK of this screen returns. */
    public static MusicRes getMusicRes(Intent data) {
        // A missing time extra gives 0, and createMusicRes then sets the end time to 0 as well.
        return OnlineMusicManager.createMusicRes(data.getStringExtra(MUSIC_NAME), data.getStringExtra(MUSIC_PATH), data.getLongExtra(MUSIC_TIME, 0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses a playing track through the same path as the button, so the
        // row's icon shows play again.
        if (isPlay()) clickPlayButton();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopMusic();
    }

    /**
     * Start and end trimming are ignored here; only the scroll callbacks act on the player.
     */
    @Override
    public void onStartTime(long time) {
    }

    @Override
    public void onEndTime(long time) {
    }

    @Override
    public void onScrollPlayBefore() {
        playAfterScroll = isPlay();
        // Pausing during the drag stops the ticker, so it does not move the row's position while
        // the user seeks.
        if (playAfterScroll) player.pause();
    }

    @Override
    public void onScrollChangePlayTime(long time) {
        if (player != null) {
            // time is in ms, the unit seekTo takes; dragging to the middle of a 200000 ms track
            // seeks to 100000.
            player.seekTo((int) time);
            // The view is updated directly because the ticker is not running while paused.
            playView.setNowPlayTime(time);
        }
    }

    @Override
    public void onScrollPlayAfter() {
        // Resumes only a track that was playing before the drag and was not stopped in the
        // meantime, and reposts the ticker.
        if (playAfterScroll && player != null) {
            player.start();
            handler.post(ticker);
        }
    }

    /** A list that shows the playing track's row. */
    public interface PlayView {
        /**
         * Times are in ms, as MediaPlayer reports them.
         */
        void setNowPlayTime(long time);

        void setTotalTimeStr(long time);

        void setPlayImg();

        void setPauseImg();

        void cancelPlay();
    }
}
