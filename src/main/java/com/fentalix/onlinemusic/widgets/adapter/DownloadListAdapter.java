/*
 * Binds the MusicRes list to rows in which only the row at playPos is shown expanded, with its
 * play button, delete and use controls, and forwards row actions to a DownloadAdapterListener.
 * Tapping a row toggles playPos, calls start or stop on the listener, and rebinds the old and new
 * rows through notifyItemChanged. Track length and progress pushed in through setTotalTimeStr and
 * setNowPlayTime are stored in shared fields for later binds and are also written straight into
 * every holder created so far. Seek events from each row's PlayMusicControllerNewView are relayed
 * to one adapter-wide controllerListener.
 */
package com.fentalix.onlinemusic.widgets.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.resources.OnlineMusicManager;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.view.PlayMusicControllerNewView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.resource.MusicRes;

public class DownloadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MusicRes> musicResList;
    private SimpleDateFormat formatter;
    private PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener;


    /**
     * Filled in onCreateViewHolder and never pruned here, so time updates reach every holder,
     * including recycled and off-screen ones.
     */
    private List<MusicHolder> musicHolderList;

    /**
     * Set to the holder last bound at playPos; setPlayImg and setPauseImg change only this
     * holder's icon.
     */
    private MusicHolder seletedHolder;

    private DownloadAdapterListener listener;

    /**
     * One length and position shared by all rows; each bind copies them into the row's controller.
     */
    private long totalTime, nowTime;
    private String totalTimeStr, nowTimeStr;
    /**
     * -1 means no row is expanded.
     */
    private int playPos=-1;


    public DownloadListAdapter(Context context, List<MusicRes> musicResList) {
        this.context = context;
        this.musicResList = musicResList;
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        // With GMT and the "mm:ss" pattern, a millisecond count formats as elapsed time, e.g.
        // 125000 becomes "02:05".
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        musicHolderList = new ArrayList<>();
    }

    public void deletMusicResList(){
        // Re-reads the list from OnlineMusicManager and rebinds every row; playPos is left as it
        // was.
        musicResList = OnlineMusicManager.getInstance().getResList();
        notifyDataSetChanged();
    }


    public void addMusicResList(){
        musicResList = OnlineMusicManager.getInstance().getResList();
        notifyDataSetChanged();
    }

    public void setOnMusicPlayControllerListener(PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    public void setListener(DownloadAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.item_download_music_list, null);
        MusicHolder musicHolder = new MusicHolder(view);
        // Registered so that setTotalTimeStr and setNowPlayTime can update this holder directly.
        musicHolderList.add(musicHolder);

        return musicHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MusicHolder musicHolder = (MusicHolder) holder;

        final MusicRes musicRes = musicResList.get(position);

        //选择的条目 刷新的行数据给予高亮
        musicHolder.nameText.setText(musicRes.getMusicName());
        // Holders are reused, so selection is cleared first and set again only for the row at
        // playPos.
        musicHolder.nameText.setSelected(false);

        if (playPos==position) {
            musicHolder.nameText.setSelected(true);
            seletedHolder = musicHolder;
            musicHolder.second_info.setVisibility(View.VISIBLE);
            musicHolder.playButton.setVisibility(View.VISIBLE);
            musicHolder.del.setVisibility(View.VISIBLE);
            musicHolder.use.setVisibility(View.VISIBLE);


            if (listener != null) {
                // While the listener reports playing, the expanded row shows the stop image,
                // otherwise the play image.
                if (listener.isPlay()) {
                    musicHolder.playImage.setImageResource(R.mipmap.img_top_stop);
                } else {
                    musicHolder.playImage.setImageResource(R.mipmap.img_top_play);
                }

            }
        } else {
            musicHolder.nameText.setSelected(false);
            musicHolder.second_info.setVisibility(View.GONE);
            musicHolder.playButton.setVisibility(View.GONE);
            musicHolder.del.setVisibility(View.GONE);
            musicHolder.use.setVisibility(View.GONE);

            musicHolder.playImage.setImageResource(R.mipmap.img_top_play);
        }

        // The left time is reset to "0:00" on every bind, even for the playing row, until the next
        // setNowPlayTime call writes nowTimeStr into it.
        musicHolder.timeRightText.setText(totalTimeStr);
        musicHolder.timeLeftText.setText("0:00");
        musicHolder.playMusicControllerView.setTime(totalTime);
        // The cast to int holds milliseconds up to about 24.8 days.
        musicHolder.playMusicControllerView.setPlayProgress((int) nowTime);

        // The listeners capture position at bind time, which is why items are rebound after
        // playPos changes.
        musicHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    //停止
                    if (playPos==position) {
                        listener.stopPlayMusicRes(musicRes);
                        playPos=-1;
                        notifyItemChanged(position);
                    } else {
                        //播放
                        notifyItemChanged(playPos);
                        listener.startPlayMusicRes(musicRes);

                        // Cleared so that the newly expanded row binds with its progress at the
                        // start rather than at the previous track's position.
                        nowTime = 0;
                        playPos = position;
                        notifyItemChanged(position);
                    }
                }
            }
        });

        musicHolder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Delete and copy pass the bound position, while use passes the MusicRes
                    // itself.
                    listener.delete(position);
                }
            }
        });

        musicHolder.use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.use(musicRes);
                }
            }
        });
        musicHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.clickPlayButton(v);
                }
            }
        });


        musicHolder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.copy(position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return musicResList != null ? musicResList.size() : 0;
    }

    public class MusicHolder extends RecyclerView.ViewHolder {
        View itemLayout;

        ImageView iconImage;
        TextView nameText;
        View playLayout;
        PlayMusicControllerNewView playMusicControllerView;
        TextView timeLeftText;
        TextView timeRightText;

        ImageView playImage;
        View playButton;

        private final TextView copy;
        private FrameLayout del;
        private TextView use;
        private View second_info;

        public MusicHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.item_layout);

            iconImage = (ImageView) itemView.findViewById(R.id.img_music_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_music_name);
            nameText.setTypeface(MusicSysConfig.TextFont);

            TextView tvName = (TextView)itemView.findViewById(R.id.tv_name);
            TextView tvUrl = (TextView)itemView.findViewById(R.id.tv_url);
            tvName.setTypeface(MusicSysConfig.TextFont);
            tvUrl.setTypeface(MusicSysConfig.TextFont);


            playLayout = itemView.findViewById(R.id.view_play_music_controller_layout);
            playMusicControllerView = (PlayMusicControllerNewView) itemView.findViewById(R.id.view_play_music_controller);
            timeLeftText = (TextView) itemView.findViewById(R.id.txt_play_left);
            timeLeftText.setTypeface(MusicSysConfig.TextFont);
            timeRightText = (TextView) itemView.findViewById(R.id.txt_play_right);
            timeRightText.setTypeface(MusicSysConfig.TextFont);

            playButton = itemView.findViewById(R.id.btn_music_play);
            playImage = (ImageView) itemView.findViewById(R.id.img_music_play);

            use = (TextView) itemView.findViewById(R.id.music_use);
            use.setTypeface(MusicSysConfig.TextFont);

            copy = (TextView) itemView.findViewById(R.id.use_music_copy);
            copy.setTypeface(MusicSysConfig.TextFont);

            del = (FrameLayout) itemView.findViewById(R.id.download_music_del);

            second_info = itemView.findViewById(R.id.second_info);
            // For German, the copy and use labels get fixed smaller sizes.
            if("de".equals(Locale.getDefault().getLanguage()))
            {
                copy.setTextSize(10);
                use.setTextSize(14);
            }

            // controllerListener is read when each event fires, so a listener set after holders
            // exist still receives seek events.
            playMusicControllerView.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener() {
                @Override
                public void onScrollChangePlayTime(long timeMillis) {
                    if (controllerListener!=null){
                        controllerListener.onScrollChangePlayTime(timeMillis);
                    }
                }

                @Override
                public void onScrollPlayBefore() {
                    if (controllerListener!=null){
                        controllerListener.onScrollPlayBefore();
                    }
                }

                @Override
                public void onScrollPlayAfter() {
                    if (controllerListener!=null){
                        controllerListener.onScrollPlayAfter();
                    }
                }

                @Override
                public void onStartTime(long timeMillis) {
                    if (controllerListener!=null){
                        controllerListener.onStartTime(timeMillis);
                    }
                }

                @Override
                public void onEndTime(long timeMillis) {
                    if (controllerListener!=null){
                        controllerListener.onEndTime(timeMillis);
                    }
                }
            });
        }
    }

    public void setTotalTimeStr(long totalTimeMillis) {
        this.totalTime = totalTimeMillis;
        // For example, 95000 ms gives "01:35" on every row's right-hand time label.
        totalTimeStr = formatter.format(totalTime);
        for (MusicHolder holder : musicHolderList) {
            holder.playMusicControllerView.setTime(totalTimeMillis);
            holder.timeRightText.setText(totalTimeStr);
        }
    }

    public void setNowPlayTime(long nowTimeMillis) {
        this.nowTime = nowTimeMillis;
        nowTimeStr = formatter.format(nowTime);
        for (MusicHolder holder : musicHolderList) {
            // The same progress goes to every holder, while only the expanded row shows its
            // controller.
            holder.playMusicControllerView.setPlayProgress((int) nowTimeMillis);
            holder.timeLeftText.setText(nowTimeStr);
        }
    }

    /**
     * 取消所有播放
     */
    public void cancelPlay(){
        // Only clears the expanded row; the listener is not told to stop, and a row is rebound
        // only when one was expanded.
        int oldPlayPos = playPos;
        playPos=-1;
        if (oldPlayPos!=-1)
            notifyItemChanged(oldPlayPos);
    }

    public interface DownloadAdapterListener {
        void clickPlayButton(View v);
        void use(MusicRes musicRes);
        void startPlayMusicRes(MusicRes musicRes);
        void stopPlayMusicRes(MusicRes musicRes);
        void delete(int adapterPos);
        void copy(int adapterPos);
        boolean isPlay();
    }


    /**
     * Shows the play image (idle) on the selected row; setPauseImg below shows the stop image.
     */
    public void setPlayImg() {
        if (seletedHolder!=null){
            seletedHolder.playImage.setImageResource(R.mipmap.img_top_play);
        }
    }

    public void setPauseImg() {
        if (seletedHolder!=null){
            seletedHolder.playImage.setImageResource(R.mipmap.img_top_stop);
        }
    }
}
