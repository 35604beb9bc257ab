package com.callerel.videoeditor.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;

import com.fentalix.onlinemusic.resources.OnlineMusicManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.ffplayerlib.player.PlayerSettings;

/**
 * The saved works: the videos (video_*.mp4) and audio files (*.AAC) the exports wrote in the save
 * folder, newest first.
 */
public class StudioInfoProvider {
    private final Context context;

    public StudioInfoProvider(Context context) {
        this.context = context;
    }

    /** Blocking (it reads each file's length); call it off the main thread. */
    public List<VideoItemInfo> getList() {
        List<File> files = new ArrayList<>();
        String defaultDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PlayerSettings.folderName;
        // Videos go to the chosen save folder when there is one; audio always goes to the default.
        for (String dir : new String[]{PlayerSettings.savePathDir, defaultDir}) {
            File[] list = dir == null || dir.isEmpty() ? null : new File(dir).listFiles();
            for (File file : list == null ? new File[0] : list) {
                String name = file.getName();
                if (!files.contains(file) && ((name.startsWith("video_") && name.endsWith(".mp4")) || name.endsWith(".AAC"))) {
                    files.add(file);
                }
            }
        }
        File[] sorted = files.toArray(new File[0]);
        Arrays.sort(sorted, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        List<VideoItemInfo> infos = new ArrayList<>();
        for (File file : sorted) {
            VideoItemInfo info = new VideoItemInfo();
            info.setPath(file.getAbsolutePath());
            info.setName(file.getName());
            info.setVideo(file.getName().endsWith(".mp4"));
            info.setDuration(OnlineMusicManager.readDuration(file.getAbsolutePath()));
            infos.add(info);
        }
        return infos;
    }

    /** Deletes the file and the media library's record of it (ShareActivity adds one per save). */
    public void deleteVideoItemInfo(VideoItemInfo info) {
        new File(info.getPath()).delete();
        try {
            context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Video.Media.DATA + "=?", new String[]{info.getPath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
