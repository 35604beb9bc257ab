/*
 * Builds the track list for one source, chosen by the type stored in the fragment arguments, and
 * hands it to MusicListNewAdapter. loadList fills the fragment's own list object, which the
 * adapter receives at creation. A rescan from the header stops playback, refills that same object
 * and redraws. Row actions go to the host OnlineMusicActivity, and its play state comes back
 * through the PlayView methods.
 */
package com.fentalix.onlinemusic;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fentalix.onlinemusic.resources.MyLinearLayoutManager;
import com.fentalix.onlinemusic.resources.OnlineMusicManager;
import com.fentalix.onlinemusic.widgets.MyRecyclerView;
import com.fentalix.onlinemusic.widgets.adapter.MusicListNewAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * A list of tracks: NATIVE is the device's music from MediaStore (its header row scans again),
 * ASSETS the tracks shipped under assets/music (copied to the files dir, so they have a path).
 */
public class MusicListFragment extends Fragment implements MusicListNewAdapter.MusicAdapterListener, OnlineMusicActivity.PlayView {
    public enum MusicType {NATIVE, ASSETS}

    private MusicType musicType;
    private MusicListNewAdapter adapter;
    private List<MusicRes> list = new ArrayList<>();

    public static MusicListFragment newInstance(MusicType type) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle args = new Bundle();
        // The type is stored by its enum name in the arguments, so it survives the fragment being
        // recreated from them.
        args.putString("type", type.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // valueOf reverses the name() stored by newInstance.
        musicType = MusicType.valueOf(getArguments().getString("type"));
        View root = inflater.inflate(R.layout.fragment_music_list, container, false);
        MyRecyclerView recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(getContext()));
        loadList();
        adapter = new MusicListNewAdapter(getContext(), list, musicType);
        adapter.setListener(this);
        adapter.setOnMusicPlayControllerListener(host());
        recyclerView.setAdapter(adapter);
        return root;
    }

    private OnlineMusicActivity host() {
        return (OnlineMusicActivity) getActivity();
    }

    private void loadList() {
        // The list object is emptied and refilled in place, never replaced.
        list.clear();
        if (musicType == MusicType.NATIVE) {
            String[] columns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
            // Sorted by title; the column order above fixes the indexes 0 to 2 read below, and the
            // cursor is closed when the block ends.
            try (Cursor c = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Audio.Media.TITLE)) {
                // A null cursor skips the loop and leaves the list empty.
                while (c != null && c.moveToNext()) {
                    // Tracks without a positive duration are left out.
                    if (c.getLong(2) > 0) {
                        list.add(OnlineMusicManager.createMusicRes(c.getString(0), c.getString(1), c.getLong(2)));
                    }
                }
            } catch (Exception e) {
                // A failed query keeps whatever rows were added before it failed.
                e.printStackTrace();
            }
        } else {
            try {
                File dir = new File(getContext().getFilesDir(), "music");
                // Asset files have no file path, so each is copied once into files/music; a file
                // already there is reused, not rewritten.
                dir.mkdirs();
                for (String name : getContext().getAssets().list("music")) {
                    File f = new File(dir, name);
                    if (!f.exists()) {
                        try (InputStream in = getContext().getAssets().open("music/" + name); OutputStream out = new FileOutputStream(f)) {
                            byte[] buf = new byte[8192];
                            // Copies in 8 KB blocks until read returns no more bytes.
                            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                        }
                    }
                    // The display name drops the last extension, so "song.mp3" gives "song" and
                    // "a.b.mp3" gives "a.b"; the duration is read from the copied file.
                    list.add(OnlineMusicManager.createMusicRes(name.replaceFirst("\\.[^.]*$", ""), f.getPath(), OnlineMusicManager.readDuration(f.getPath())));
                }
            } catch (Exception e) {
                // One failing asset ends the loop and keeps the tracks listed so far.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void startPlayMusicRes(MusicRes musicRes) {
        host().playMusic(musicRes, this);
    }

    @Override
    public void stopPlayMusicRes(MusicRes musicRes) {
        host().stopMusic();
    }

    @Override
    public void clickPlayButton(View v) {
        host().clickPlayButton();
    }

    @Override
    public boolean isPlay() {
        return host().isPlay();
    }

    @Override
    public void use(MusicRes musicRes) {
        host().use(musicRes);
    }

    @Override
    public void onSearchMusic() {
        // Playback stops before the rows change, since the playing track may move or disappear.
        host().stopMusic();
        loadList();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setNowPlayTime(long time) {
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
