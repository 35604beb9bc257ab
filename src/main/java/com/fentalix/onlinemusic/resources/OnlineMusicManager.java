package com.fentalix.onlinemusic.resources;

import android.media.MediaMetadataRetriever;

import com.fentalix.onlinemusic.utils.MusicSysConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.resource.MusicRes;

/**
 * The downloaded music: the audio files in MusicSysConfig.dir, read on first use.
 */
public class OnlineMusicManager {
    private static OnlineMusicManager instance;
    private List<MusicRes> resList;

    public static OnlineMusicManager getInstance() {
        if (instance == null) {
            instance = new OnlineMusicManager();
        }
        return instance;
    }

    public List<MusicRes> getResList() {
        if (resList == null) {
            reload();
        }
        return resList;
    }

    /** Reads the folder again, sorted by file name. */
    public void reload() {
        resList = new ArrayList<>();
        File[] files = MusicSysConfig.dir == null ? null : new File(MusicSysConfig.dir).listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isFile()) {
                resList.add(createMusicRes(f.getName().replaceFirst("\\.[^.]*$", ""), f.getPath(), readDuration(f.getPath())));
            }
        }
    }

    /** Deletes the track's file and takes it off the list. */
    public void delete(MusicRes res) {
        new File(res.getMusicNativePath()).delete();
        getResList().remove(res);
    }

    /** A whole track: it plays from 0 to its end. */
    public static MusicRes createMusicRes(String name, String path, long time) {
        MusicRes res = new MusicRes();
        res.setMusicName(name);
        res.setMusicNativePath(path);
        res.setMusicTime(time);
        res.setStartTime(0);
        res.setEndTime(time);
        return res;
    }

    /** The file's length in ms, 0 when it can't be read. */
    public static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
