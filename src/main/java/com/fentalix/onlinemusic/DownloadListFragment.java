/*
 * Shows the downloaded-track list from OnlineMusicManager, reloading it each time the view is
 * created, and links the list adapter to the host activity. Row actions arrive through the adapter
 * listener and are passed on to the host, which must be an OnlineMusicActivity because it is cast
 * to one. Play state comes back through the PlayView methods, which pass it to the adapter so the
 * playing row updates.
 */
package com.fentalix.onlinemusic;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fentalix.onlinemusic.resources.MyLinearLayoutManager;
import com.fentalix.onlinemusic.resources.OnlineMusicManager;
import com.fentalix.onlinemusic.widgets.MyRecyclerView;
import com.fentalix.onlinemusic.widgets.adapter.DownloadListAdapter;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * The downloaded tracks (OnlineMusicManager): play, use, delete, and copy a track's name.
 */
public class DownloadListFragment extends Fragment implements DownloadListAdapter.DownloadAdapterListener, OnlineMusicActivity.PlayView {
    private DownloadListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_music_list, container, false);
        MyRecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext()));
        // Reloads before the adapter is built, so the list shows the files present now.
        OnlineMusicManager.getInstance().reload();
        adapter = new DownloadListAdapter(getContext(), OnlineMusicManager.getInstance().getResList());
        adapter.setListener(this);
        // The host also receives playback-control calls straight from the rows.
        adapter.setOnMusicPlayControllerListener(host());
        recyclerView.setAdapter(adapter);
        return root;
    }

    private OnlineMusicActivity host() {
        return (OnlineMusicActivity) getActivity();
    }

    @Override
    public void clickPlayButton(View v) {
        host().clickPlayButton();
    }

    @Override
    public void use(MusicRes musicRes) {
        host().use(musicRes);
    }

    @Override
    public void startPlayMusicRes(MusicRes musicRes) {
        // Passing this fragment tells the host which PlayView should receive progress and play
        // state.
        host().playMusic(musicRes, this);
    }

    @Override
    public void stopPlayMusicRes(MusicRes musicRes) {
        host().stopMusic();
    }

    /** Only the open (playing) row shows delete, so playback stops with it. */
    @Override
    public void delete(int adapterPos) {
        host().stopMusic();
        // The track is looked up by its adapter position in the manager's list, so that list's
        // order has to match the rows.
        OnlineMusicManager.getInstance().delete(OnlineMusicManager.getInstance().getResList().get(adapterPos));
        adapter.deletMusicResList();
    }

    @Override
    public void copy(int adapterPos) {
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies only the track name, under the clip label "music".
        cm.setPrimaryClip(ClipData.newPlainText("music", OnlineMusicManager.getInstance().getResList().get(adapterPos).getMusicName()));
        Toast.makeText(getContext(), R.string.music_copied, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isPlay() {
        return host().isPlay();
    }

    @Override
    public void setNowPlayTime(long time) {
        // Progress from the host goes straight to the adapter; the fragment keeps no play state of
        // its own.
        adapter.setNowPlayTime(time);
    }

    @Override
    public void setTotalTimeStr(long time) {
        adapter.setTotalTimeStr(time);
    }

    @Override
    public void setPlayImg() {
        adapter.setPlayImg();
    }

    @Override
    public void setPauseImg() {
        adapter.setPauseImg();
    }

    @Override
    public void cancelPlay() {
        adapter.cancelPlay();
    }
}
