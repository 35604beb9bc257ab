package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.lib.resource.WBRes;

/**
 * A song the user can add: its name, file, length and the trimmed range in ms, and the width
 * the music strip gives it.
 */
public class MusicRes extends WBRes {
    private String musicName;
    private String musicNativePath;
    private long musicTime;
    private long startTime;
    private long endTime;
    private float musicWidth;
    private float validWidthScale;

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    /** The file on the device. */
    public String getMusicNativePath() {
        return musicNativePath;
    }

    public void setMusicNativePath(String musicNativePath) {
        this.musicNativePath = musicNativePath;
    }

    /** Length in ms. */
    public long getMusicTime() {
        return musicTime;
    }

    public void setMusicTime(long musicTime) {
        this.musicTime = musicTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** 0 means up to the end of the song. */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public float getMusicWidth() {
        return musicWidth;
    }

    public void setMusicWidth(float musicWidth) {
        this.musicWidth = musicWidth;
    }

    public float getValidWidthScale() {
        return validWidthScale;
    }

    public void setValidWidthScale(float validWidthScale) {
        this.validWidthScale = validWidthScale;
    }
}
