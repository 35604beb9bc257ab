/*
 * Backs a RecyclerView of MusicRes songs; in NATIVE mode an extra header row at adapter position 0
 * opens search, so song data indexes are adapter positions minus one. At most one song is the
 * selected (playing) row, tracked in playPos as a data index. Tapping rows asks the listener to
 * start or stop playback, updates playPos and rebinds the affected rows. Playback times arrive
 * through setTotalTimeStr and setNowPlayTime, which store them for later binds and also write them
 * straight into every MusicHolder created so far. Seek-bar events from each row's controller view
 * are forwarded to controllerListener.
 */
package com.fentalix.onlinemusic.widgets.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalix.onlinemusic.MusicListFragment;
import com.fentalix.onlinemusic.R;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.view.PlayMusicControllerNewView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.lib.sysutillib.SysUtil;

public class MusicListNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private long nowTime;
    private long totalTime;
    private String nowTimeStr;
    private String totalTimeStr;
    /**
     * Formats millisecond values as minutes:seconds in GMT, so 75000 becomes "01:15"; values of an
     * hour or more wrap, so 3661000 also shows "01:01".
     */
    private SimpleDateFormat formatter;
    //集合
    private List<MusicRes> musicResList;
    /**
     * Every MusicHolder created by onCreateViewHolder, never removed; time updates are pushed to
     * all of them, whether on screen or not.
     */
    private List<MusicHolder> musicHolderList;
    //当前选中的项
    private MusicHolder seletedHolder;
    /**
     * Receives the seek-bar callbacks forwarded by each row's controller view; it is read when
     * each event fires, so setting it after rows exist still takes effect.
     */
    private PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener;
    //监听器
    private MusicAdapterListener listener;
    /**
     * Data index into musicResList, not adapter position, or -1 when nothing is selected; in
     * NATIVE mode the row's adapter position is playPos + 1.
     */
    private int playPos = -1;
    private MusicListFragment.MusicType musicType;

    /**
     * Clears the selection without calling the listener, then rebinds the old row so it collapses;
     * does nothing further if nothing was selected.
     */
    public void cancelPlay() {
        int oldPosition = playPos;
        playPos = -1;
        if (oldPosition != -1) {
            if (musicType == MusicListFragment.MusicType.NATIVE) {
                // Shift by one past the NATIVE header row.
                notifyItemChanged(oldPosition + 1);
            } else {
                notifyItemChanged(oldPosition);
            }
        }
    }

    //构造适配器
    public MusicListNewAdapter(Context context, List<MusicRes> musicResList, MusicListFragment.MusicType musicType) {
        this.context = context;
        this.musicResList = musicResList;
        this.musicType = musicType;
        // GMT keeps durations from being shifted by the device's time zone offset.
        formatter = new SimpleDateFormat("mm:ss", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        musicHolderList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        if (musicResList != null) {
            // Null list gives 0 rows; NATIVE adds one for the header, so 5 songs give 6 rows.
            if (musicType == MusicListFragment.MusicType.NATIVE) {//本地列表多一个头部项
                return musicResList.size() + 1;
            }
            return musicResList.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a song row and type 1 the header; for any type other than ASSETS, position 0
        // gets the header type.
        if (musicType == MusicListFragment.MusicType.ASSETS) {
            return 0;
        } else {
            if (position == 0) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            View itemLayout = View.inflate(context, R.layout.item_download_music_list, null);
            MusicHolder holder = new MusicHolder(itemLayout);
            // Registered so setNowPlayTime and setTotalTimeStr can update this row directly.
            musicHolderList.add(holder);
            return holder;
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_item_scan, null, true);
            // Header height is fixed at 74dp, converted to pixels for this device.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, SysUtil.dpToPx(context, 74.0F));
            view.setLayoutParams(params);
            return new HeadHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MusicHolder) {
            if (musicType == MusicListFragment.MusicType.NATIVE) {
                // Adapter position to data index, e.g. adapter position 3 in NATIVE reads
                // musicResList.get(2).
                position = position - 1;
            }
            final MusicHolder musicHolder = (MusicHolder) holder;

            final int pos = position;
            final MusicRes musicRes = musicResList.get(pos);
            // Holders are recycled, so every view touched here is reset on each bind; otherwise a
            // row could keep another song's expanded state.
            musicHolder.use_info.setVisibility(View.GONE);
            musicHolder.rl_copy.setVisibility(View.GONE);
            musicHolder.nameText.setSelected(false);
            musicHolder.nameText.setText(musicRes.getMusicName());
            musicHolder.del.setVisibility(View.GONE);
            // The selected row shows its controls and is remembered in seletedHolder for
            // setPauseImg and setPlayImg; its icon follows listener.isPlay() at bind time.
            if (playPos == pos) {
                musicHolder.nameText.setSelected(true);
                seletedHolder = musicHolder;
                musicHolder.use.setVisibility(View.VISIBLE);
                musicHolder.second_info.setVisibility(View.VISIBLE);
                musicHolder.playButton.setVisibility(View.VISIBLE);
                if (listener != null) {
                    if (listener.isPlay()) {
                        musicHolder.playImage.setImageResource(R.mipmap.img_top_stop);
                    } else {
                        musicHolder.playImage.setImageResource(R.mipmap.img_top_play);
                    }
                }
            } else {
                musicHolder.use.setVisibility(View.GONE);
                musicHolder.second_info.setVisibility(View.GONE);
                musicHolder.playButton.setVisibility(View.GONE);
                musicHolder.playImage.setImageResource(R.mipmap.img_top_play);
            }
            // All rows get the shared time values, so a row that becomes selected already shows
            // the current progress.
            musicHolder.timeRightText.setText(totalTimeStr);
            musicHolder.timeLeftText.setText(nowTimeStr);
            musicHolder.playMusicControllerView.setTime(totalTime);
            musicHolder.playMusicControllerView.setPlayProgress((int) nowTime);
            // pos is captured at bind time; the row is rebound whenever selection changes, which
            // keeps it current.
            musicHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {//如果playPos == 当前点击的项
                        // Tapping the selected row stops playback and collapses it; tapping
                        // another starts that song, rebinds the previous row to collapse it and
                        // rebinds the new one to expand it.
                        if (playPos == pos) {
                            listener.stopPlayMusicRes(musicRes);
                            playPos = -1;
                            if (musicType == MusicListFragment.MusicType.NATIVE) {
                                notifyItemChanged(pos + 1);
                            } else {
                                notifyItemChanged(pos);
                            }
                        } else {
                            listener.startPlayMusicRes(musicRes);
                            // Must use the old playPos before it is overwritten below, or the
                            // previous row would never be rebound.
                            if (playPos != -1) {
                                if (musicType == MusicListFragment.MusicType.NATIVE) {
                                    notifyItemChanged(playPos + 1);
                                } else {
                                    notifyItemChanged(playPos);
                                }
                            }
                            playPos = pos;
                            if (musicType == MusicListFragment.MusicType.NATIVE) {
                                notifyItemChanged(pos + 1);
                            } else {
                                notifyItemChanged(pos);
                            }
                        }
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

            musicHolder.use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands this row's MusicRes to the listener.
                    listener.use(musicRes);
                }
            });

        } else if (holder instanceof HeadHolder) {
            // The header has no fields; its only behaviour is this click, which asks the listener
            // to open search.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSearchMusic();
                    }
                }
            });
        }
    }

    //监听器接口
    public interface MusicAdapterListener {
        //进行播放musicRes
        void startPlayMusicRes(MusicRes musicRes);

        //停止播放musicRes
        void stopPlayMusicRes(MusicRes musicRes);

        void clickPlayButton(View v);

        boolean isPlay();

        void use(MusicRes musicRes);

        void onSearchMusic();
    }

    //holder
    public class MusicHolder extends RecyclerView.ViewHolder {
        //音乐图标
        ImageView iconImage;
        //音乐名字
        TextView nameText;
        //播放音乐条
        View playLayout;
        PlayMusicControllerNewView playMusicControllerView;
        //左播放时间
        TextView timeLeftText;
        //右播放时间
        TextView timeRightText;
        //播放按钮
        View playButton;
        ImageView playImage;
        //相当于一项
        View itemLayout;
        private TextView use_info;
        private RelativeLayout rl_copy;

        private TextView use;
        private FrameLayout del;
        private View second_info;

        public MusicHolder(View itemView) {
            super(itemView);
            // All subviews come from the item_download_music_list layout inflated in
            // onCreateViewHolder.
            use_info = (TextView) itemView.findViewById(R.id.use_info);
            rl_copy = (RelativeLayout) itemView.findViewById(R.id.rl_copy);
            itemLayout = itemView.findViewById(R.id.item_layout);
            iconImage = (ImageView) itemView.findViewById(R.id.img_music_icon);
            nameText = (TextView) itemView.findViewById(R.id.txt_music_name);
            playLayout = itemView.findViewById(R.id.view_play_music_controller_layout);
            playMusicControllerView = (PlayMusicControllerNewView) itemView.findViewById(R.id.view_play_music_controller);
            timeLeftText = (TextView) itemView.findViewById(R.id.txt_play_left);
            timeRightText = (TextView) itemView.findViewById(R.id.txt_play_right);
            playButton = itemView.findViewById(R.id.btn_music_play);
            playImage = (ImageView) itemView.findViewById(R.id.img_music_play);
            use = (TextView) itemView.findViewById(R.id.music_use);
            del = (FrameLayout) itemView.findViewById(R.id.download_music_del);
            // Applies the shared font from MusicSysConfig to the name and both time labels.
            nameText.setTypeface(MusicSysConfig.TextFont);
            timeLeftText.setTypeface(MusicSysConfig.TextFont);
            timeRightText.setTypeface(MusicSysConfig.TextFont);
            second_info = itemView.findViewById(R.id.second_info);
            // With German as the default language the use button text is set to 14sp.
            if (("de").equals(Locale.getDefault().getLanguage())) {
                use.setTextSize(14f);
            }
            //拖动条监听事件
            playMusicControllerView.setOnMusicPlayControllerListener(new PlayMusicControllerNewView.OnMusicPlayControllerListener() {
                @Override
                public void onStartTime(long time) {
                    if (controllerListener != null) {
                        controllerListener.onStartTime(time);
                    }
                }

                @Override
                public void onEndTime(long time) {
                    if (controllerListener != null) {
                        controllerListener.onEndTime(time);
                    }
                }

                @Override
                public void onScrollPlayBefore() {
                    if (controllerListener != null) {
                        controllerListener.onScrollPlayBefore();
                    }
                }

                @Override
                public void onScrollChangePlayTime(long time) {
                    if (controllerListener != null) {
                        controllerListener.onScrollChangePlayTime(time);
                    }
                }

                @Override
                public void onScrollPlayAfter() {
                    if (controllerListener != null) {
                        controllerListener.onScrollPlayAfter();
                    }
                }
            });
        }
    }

    public void setListener(MusicAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Stores and formats the current position for future binds, then writes it into every created
     * holder at once so no rebind is needed per tick.
     */
    public void setNowPlayTime(long time) {
        this.nowTime = time;
        nowTimeStr = formatter.format(time);
        for (MusicHolder holder : musicHolderList) {
            holder.playMusicControllerView.setPlayProgress((int) time);
            holder.timeLeftText.setText(nowTimeStr);
        }
    }

    public void setOnMusicPlayControllerListener(PlayMusicControllerNewView.OnMusicPlayControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    /**
     * Changes only the icon of the last bound selected row to img_top_stop; the next rebind
     * chooses the icon again from listener.isPlay().
     */
    public void setPauseImg() {
        if (seletedHolder != null) {
            seletedHolder.playImage.setImageResource(R.mipmap.img_top_stop);
        }
    }

    /**
     * Counterpart of setPauseImg, setting img_top_play on the same holder.
     */
    public void setPlayImg() {
        if (seletedHolder != null) {
            seletedHolder.playImage.setImageResource(R.mipmap.img_top_play);
        }
    }

    /**
     * Takes a data index and rebinds only the row at pos; the previously selected row is not
     * refreshed here.
     */
    public void setPlayPos(int pos) {
        playPos = pos;
        if (musicType == MusicListFragment.MusicType.NATIVE) {
            notifyItemChanged(pos + 1);
        } else {
            notifyItemChanged(pos);
        }
    }

    /**
     * Stores the total duration for future binds and pushes it to every created holder's
     * controller and right-hand label.
     */
    public void setTotalTimeStr(long totalTime) {
        this.totalTime = totalTime;
        totalTimeStr = formatter.format(totalTime);
        for (MusicHolder holder : musicHolderList) {
            holder.playMusicControllerView.setTime(totalTime);
            holder.timeRightText.setText(totalTimeStr);
        }
    }

    class HeadHolder extends RecyclerView.ViewHolder {

        public HeadHolder(View itemView) {
            super(itemView);
        }
    }
}
