/*
 * Binds a mixed list in which each VideoItemInfo becomes a work cell and any other element becomes
 * a frame holding the one shared ad view. Work buttons call the StudioAdapterListener. For audio
 * works the play button also toggles a MediaPlayer owned by the adapter, and its current file is
 * kept in playingPath so a repeated tap or a delete of that file stops it. stopMusicPlayService is
 * the one place the player is released.
 */
package com.callerel.videoeditor.widgets.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.utils.ThumbnailLoader;

import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;

/**
 * My studio's grid: a cell per saved work with play, share and delete, and the ad view where the
 * list holds the Integer marker. Audio works play here, through the adapter's own player; a second
 * tap stops them.
 */
public class StudioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;
    private final Context context;
    private final List<Object> items;
    private StudioAdapterListener listener;
    /**
     * One view serves all ad cells; onBindViewHolder moves it into whichever frame binds last.
     */
    private View adView;
    private MediaPlayer musicPlayer;
    /**
     * Path of the file now playing, null when nothing plays.
     */
    private String playingPath;

    public interface StudioAdapterListener {
        void onPlayBtnClick(VideoItemInfo videoItemInfo);

        void onShareBtnClick(VideoItemInfo videoItemInfo);

        void onDelBtnClick(VideoItemInfo videoItemInfo, int position);
    }

    public StudioAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(StudioAdapterListener listener) {
        this.listener = listener;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    /** Stops and frees the audio player. */
    public void stopMusicPlayService() {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        playingPath = null;
    }

    private void playMusic(String path) {
        // Compared before stopping, because stopping clears playingPath; a tap on the file that is
        // playing therefore only stops it.
        boolean same = path.equals(playingPath);
        stopMusicPlayService();
        if (same) {
            return;
        }
        try {
            musicPlayer = new MediaPlayer();
            musicPlayer.setDataSource(path);
            // On completion the player is freed and the path cleared, so the next tap starts the
            // file from the beginning.
            musicPlayer.setOnCompletionListener(mp -> stopMusicPlayService());
            // prepare() blocks until the file is ready; any failure frees the half-built player
            // and leaves nothing marked as playing.
            musicPlayer.prepare();
            musicPlayer.start();
            playingPath = path;
        } catch (Exception e) {
            e.printStackTrace();
            stopMusicPlayService();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only VideoItemInfo elements are work cells; every other element, such as the Integer
        // marker, gets the ad type.
        return items.get(position) instanceof VideoItemInfo ? TYPE_ITEM : TYPE_AD;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == TYPE_AD ? new FrameLayout(context)
                : LayoutInflater.from(context).inflate(R.layout.item_work, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(items.get(position) instanceof VideoItemInfo)) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            // A recycled frame may still hold the ad view, so the frame is emptied first.
            frame.removeAllViews();
            if (adView != null) {
                // A view can have only one parent, so the ad view is detached from the frame that
                // showed it before.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                frame.addView(adView);
            }
            return;
        }
        VideoItemInfo info = (VideoItemInfo) items.get(position);
        View cell = holder.itemView;
        // Only videos pass a path for the thumbnail; audio works pass null.
        ThumbnailLoader.load((ImageView) cell.findViewById(R.id.img_thumb), info.isVideo() ? info.getPath() : null, true);
        ((TextView) cell.findViewById(R.id.txt_name)).setText(info.getName());
        ((TextView) cell.findViewById(R.id.txt_duration)).setText(CheckableAdapter.formatTime(info.getDuration()));
        cell.findViewById(R.id.btn_play).setOnClickListener(v -> {
            // Audio works toggle the local player, and the listener is told in both cases.
            if (!info.isVideo()) {
                playMusic(info.getPath());
            }
            listener.onPlayBtnClick(info);
        });
        cell.findViewById(R.id.btn_share).setOnClickListener(v -> listener.onShareBtnClick(info));
        cell.findViewById(R.id.btn_del).setOnClickListener(v -> {
            // Deleting the file that is playing stops the player first.
            if (info.getPath().equals(playingPath)) {
                stopMusicPlayService();
            }
            // Reads the holder's adapter position at tap time rather than the position bound
            // earlier, since items may have moved.
            listener.onDelBtnClick(info, holder.getAdapterPosition());
        });
    }
}
