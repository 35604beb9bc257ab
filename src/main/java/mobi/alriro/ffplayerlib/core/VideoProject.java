/*
 * Holds the state of one video-editing project and converts it to and from a ProjectMemento
 * snapshot. The state is the ordered clips or slideshow pictures, filters, music, stickers,
 * overlay frames, touch animations and output settings. Clip, picture, filter, music and overlay
 * lists are guarded by locking each list object, and the filter and overlay lists report additions
 * and removals to one PartListener. Timing helpers turn between milliseconds and frame indexes by
 * walking the parts in order. Restoring rebuilds every list and then relinks transitions and
 * splits shared clip sources. Order matters here, since both final steps read the restored clip
 * list.
 */
package mobi.alriro.ffplayerlib.core;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.mementos.AddMusicPartMemento;
import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.BaseFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.FramePartMemento;
import mobi.alriro.ffplayerlib.mementos.ImageVideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.MultipleFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.PicPartMemento;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.mementos.SpotlightFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.mementos.VideoStickerMemento;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.PicPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.tools.VideoReverse;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.lib.activity.BaseActivity;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.sysutillib.SysUtil;

/**
 * As an ObjectOriginator it writes its state into a ProjectMemento through createMemento and reads
 * it back through restoreFromMemento. getOriginatorMark gives the creation time taken in the
 * constructor.
 */
public class VideoProject implements ObjectOriginator {
    /**
     * Ordered clips of a non-slideshow project; their order sets both playback time and transition
     * pairing.
     */
    private List<VideoPart> videoParts;
    private List<VideoPart> extraVideoParts;

    /**
     * A CopyOnWriteArrayList, so getFrameCount and getDuration can iterate over a snapshot without
     * taking the lock while another thread adds or removes pictures.
     */
    private List<PicPart> picParts;

    private List<FilterPart> filterParts;

    private List<MusicPart> musicParts;
    private List<AbsTouchAnimPart> touchAnimParts;
    private CanvasStyle canvasStyle;
    private List<OverlayPart> frameParts;
    public static BaseActivity activity;

    private boolean canvasScaleFollowVideo;
    private BackgroundRes background;

    private boolean useVignette;

    private float videoVolume;

    private float musicVolume;
    private long createdAt;

    private int frameRate;
    /**
     * Renders millisecond counts as clock text; updateTimeFormat swaps its pattern based on total
     * duration.
     */
    private SimpleDateFormat timeFormat;

    private List<VideoSticker> videoStickers;

    /**
     * Output file path. createVideoFile, createAudioFile and restoreFromMemento each overwrite it.
     */
    protected String savePath = "";
    private boolean openAudio;
    private boolean keepAspect;

    private int videoRotationDegrees;

    // Whether the decoder supports twice the largest part size
    private boolean sizeSupported;

    /**
     * Told about filter and overlay parts added or removed; music, clip and touch-animation lists
     * do not notify it.
     */
    private PartListener listener;

    private boolean slideshow;
    /**
     * Milliseconds per picture in slideshow mode, used as the divisor in timeToFrameIndex; it
     * stays 0.0 until a memento supplies a value.
     */
    private double frameWaitTime;

    /**
     * Starts at -1 and is saved and restored with the memento; this class only stores it.
     */
    private float videoScale = -1;

    private int audioBitrate;

    private boolean bgMirrorFlag;

    private VideoReverse.ReverseMode reverseMode;

    private VideoReverse.ReverseOrder reverseOrder;

    /**
     * Defaults cover 1080 output, no rotation, full volume for video and music, audio on, and no
     * reverse playback. Values a memento carries are overwritten by restoreFromMemento.
     */
    public VideoProject() {
        dpi = VideoDpi.DPI_1080;
        videoParts = new ArrayList<>();
        extraVideoParts = new ArrayList<>();
        picParts = new CopyOnWriteArrayList<>();
        filterParts = new ArrayList<>();
        musicParts = new ArrayList<>();
        touchAnimParts = new ArrayList<>();
        frameParts = new ArrayList<>();
        videoRotationDegrees = 0;
        videoScale = -1;
        canvasScaleFollowVideo = true;
        savePath = "";
        rotation = VideoRotation.ROTATE_0;
        // The chained assignment sets both volumes to 1f.
        videoVolume = musicVolume = 1f;
        frameRate = 6;
        slideshow = false;
        keepAspect = false;
        openAudio = true;
        // 32 * 4 * 1000 = 128000; this class only stores it.
        audioBitrate = 32 * 4 * 1000;

        reverseMode = VideoReverse.ReverseMode.NONE;
        reverseOrder = VideoReverse.ReverseOrder.REVERSE;

        // GMT keeps the time zone offset out, so a count of 75000 formats as "00:01:15" rather
        // than a local wall-clock time.
        timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        createdAt = System.currentTimeMillis();
        videoStickers = new ArrayList<>();
    }

    // A part with a head transition gets its own copy of a video source already used by an earlier part
    private void unshareVideoSources() {
        // Holds every source seen so far, in clip order, including clones made on the way. The
        // first clip to use a source keeps it.
        List<VideoSource> videoSources = new ArrayList<VideoSource>();
        for (VideoPart vp : videoParts) {
            // For clips A(S), B(S with head transition), C(S without): B gets a clone of S, while
            // C keeps S because it has no head transition. Only ClipVideoSource is cloned, so
            // image sources stay shared.
            if (vp.getHeadTransition() != null && videoSources.contains(vp.getVideoSource())) {
                VideoSource source = vp.getVideoSource();
                if (source instanceof ClipVideoSource) {
                    vp.replaceVideoSource(((ClipVideoSource) source).clone());
                }
            }
            // The source recorded is the one the clip now holds, which is the clone when one was
            // just made.
            videoSources.add(vp.getVideoSource());
        }
    }

    public List<VideoSticker> getVideoStickers() {
        return videoStickers;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public CanvasStyle getCanvasStyle() {
        return canvasStyle;
    }

    public boolean isBgMirrorFlag() {
        return bgMirrorFlag;
    }

    public boolean isSizeSupported() {
        return sizeSupported;
    }

    public boolean isCanvasScaleFollowVideo() {
        return canvasScaleFollowVideo;
    }

    public boolean isKeepAspect() {
        return keepAspect;
    }

    public boolean isOpenAudio() {
        return openAudio;
    }

    public boolean isUseVignette() {
        return useVignette;
    }

    public void updateTimeFormat() {
        // Duration in milliseconds divided by 1000 gives seconds. Only totals above 3600 seconds
        // show an hour field, so 7200000 ms uses HH:mm:ss and 600000 ms uses mm:ss.
        if (getDuration() / 1000 > 3600) {
            timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        } else {
            timeFormat = new SimpleDateFormat("mm:ss", Locale.US);
            timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        }
    }

    public String formatTime(double time) {
        // DateFormat accepts a Number as a millisecond count, so 75000.0 with the mm:ss pattern
        // gives "01:15".
        return timeFormat.format(time);
    }

    public void removeVideoPart(VideoPart p) {
        // Transitions are not relinked here; relinkTransitions brings the neighbours' end
        // transitions back in line after a removal.
        synchronized (videoParts) {
            videoParts.remove(p);
        }
    }

    public int millisToFrame(int time) {
        // Multiplies the total frame count by the time in seconds, so with 300 frames and 2500 ms
        // the result is (int)(300 * 2.5) = 750.
        float f = (float) (time) / 1000;
        return (int) (getFrameCount() * f);
    }

    public MusicPart getMusicPart(int position) {
        // Returns null when the list holds position items or fewer. A hit returns the stored part
        // itself, not a copy.
        if (this.musicParts != null && this.musicParts.size() > position) {
            return this.musicParts.get(position);
        }
        return null;
    }

    public int frameToMillis(int frame) {
        // Float division keeps the fraction: frame 150 of 300 gives 0.5 * 1000 = 500. With a frame
        // count of zero, frame 0 gives NaN, which casts to 0, and any positive frame gives
        // Integer.MAX_VALUE.
        return (int) ((float) frame / getFrameCount() * 1000);
    }

    public VideoPart getVideoPart(int position) {
        // Out-of-range positions on either side return null instead of throwing.
        if (this.videoParts != null && this.videoParts.size() > position && position >= 0) {
            return this.videoParts.get(position);
        }
        return null;
    }

    public List<FilterPart> getFilterParts() {
        return filterParts;
    }

    @Override
    public long getOriginatorMark() {
        return createdAt;
    }

    public int getFilterPartCount() {
        return this.filterParts != null ? this.filterParts.size() : 0;
    }

    public List<OverlayPart> getFrameParts() {
        return frameParts;
    }

    public int getFramePartCount() {
        return this.frameParts != null ? this.frameParts.size() : 0;
    }

    public double getFrameWaitTime() {
        return this.frameWaitTime;
    }

    /**
     * Counts pictures in slideshow mode and clips otherwise. Unlike getDuration, it ignores the
     * reverse mode.
     */
    public int getFrameCount() {
        int ret = 0;
        if(slideshow){
            for (PicPart p : this.picParts) {
                ret += p.getFrameLength();
            }
        }else{
            for (VideoPart p : this.videoParts) {
                ret += p.getFrameLength();
            }
        }
        return ret;
    }

    /**
     * Sums part lengths in milliseconds from whichever list is active.
     */
    public long getDuration() {
        long ret = 0;
        if (slideshow) {
            for (PicPart p : this.picParts) {
                ret += p.getLengthInTime();
            }
        } else {
            // Any reverse mode other than NONE sums the clips the same way as the plain case. Only
            // the two modes below change the result.
            if (VideoReverse.ReverseMode.NONE != reverseMode) {

                for (VideoPart videoPart : videoParts) {
                    ret += videoPart.getLengthInTime();
                }

                // These modes play the clips once forward and once reversed, so clips of 3000 and
                // 2000 ms give 5000 doubled to 10000.
                if (VideoReverse.ReverseMode.ORIGINAL_REVERSE == reverseMode || VideoReverse.ReverseMode.REVERSE_ORIGINAL == reverseMode) {
                    return ret * 2;
                }
            } else {
                for (VideoPart p : this.videoParts) {
                    ret += p.getLengthInTime();
                }
            }
        }
        return ret;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public List<MusicPart> getMusicParts() {
        return musicParts;
    }

    public int getMusicPartCount() {
        return this.musicParts != null ? this.musicParts.size() : 0;
    }

    public float getMusicVolume() {
        return this.musicVolume;
    }

    public int getVideoRotationDegrees() {
        return this.videoRotationDegrees;
    }

    @Override
    public void restoreFromMemento(ObjectMemento objectMemento) {
        if (objectMemento instanceof ProjectMemento) {
            ProjectMemento memento = (ProjectMemento) objectMemento;
            this.bgMirrorFlag = memento.isBgMirrorFlag();
            this.canvasScaleFollowVideo = memento.isCanvasScaleFollowVideo();
            this.musicVolume = memento.getMusicVolume();
            this.videoVolume = memento.getVideoVolume();

            this.useVignette = memento.isUseVignette();
            this.videoScale = memento.getVideoScale();
            this.savePath = memento.getSaveVideoPath();
            this.slideshow = memento.isSlideshow();
            this.frameWaitTime = memento.getFrameWaitTime();
            this.openAudio = memento.isOpenAudio();
            // The background is rebuilt only when the memento has one; otherwise the current
            // background remains.
            if (memento.getBackgroundMemento() != null) {
                BackgroundMemento bgm = memento.getBackgroundMemento();
                this.background = bgm.createBackgroundRes();
                this.background.setContext(PlayerSettings.context);
                this.background.restoreFromMemento(bgm);
            }
            // Clips must be restored before the two final steps, since relinking and source
            // splitting read head transitions from the rebuilt clip list.
            restoreVideoParts(memento);
            restorePicParts(memento);
            restoreFilterParts(memento);
            restoreMusicParts(memento);
            restoreVideoStickers(memento);
            restoreTouchAnimParts(memento);
            restoreFrameParts(memento);
            // Relinking uses the current sizeSupported flag, so it reflects the last
            // updateSizeSupport call, or false if none has run.
            relinkTransitions();
            // Runs last so it sees the head transitions set by the restored clips.
            unshareVideoSources();
        }
    }

    public VideoDpi getDpi() {
        return dpi;
    }

    public VideoReverse.ReverseMode getReverseMode() {
        return reverseMode;
    }

    public List<AbsTouchAnimPart> getTouchAnimParts() {
        return touchAnimParts;
    }

    public String getSavePath() {
        return savePath;
    }

    /**
     * Hands out the live list, so callers that change it bypass the list lock used by the add and
     * remove methods.
     */
    public synchronized List<VideoPart> getVideoParts() {
        return videoParts;
    }

    public int getVideoPartCount() {
        return this.videoParts != null ? this.videoParts.size() : 0;
    }

    private VideoDpi dpi;

    private VideoRotation rotation;

    public VideoRotation getRotation() {
        return rotation;
    }

    public float getVideoScale() {
        return videoScale;
    }

    public VideoProject setDpi(VideoDpi v) {
        this.dpi = v;
        return this;
    }

    /**
     * Picks the folder from PlayerSettings.savePathDir when it is non-empty, else external storage
     * plus PlayerSettings.folderName. It names the file video_ followed by a second-resolution
     * timestamp and ".mp4", then creates the folder and an empty file.
     */
    public String[] createVideoFile() {

        File dir = Environment.getExternalStorageDirectory();
        SimpleDateFormat f = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);
        String timestamp = f.format(new Date(System.currentTimeMillis()));

        if (dir != null) {
            // This local shadows the field and holds only the folder; the field gets the full file
            // path below.
            String savePath = "";
            if (PlayerSettings.savePathDir != null && !PlayerSettings.savePathDir.equals("")) {
                savePath = PlayerSettings.savePathDir;
            } else {

                savePath = dir.getAbsolutePath() + "/" + PlayerSettings.folderName;
            }
            // The field is set before the file is created, so it keeps the path even if creation
            // later fails.
            this.savePath = savePath + "/video_" + timestamp + ".mp4";

            File outFile = null;
            File folder = new File(savePath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            outFile = new File(this.savePath);
            try {
                // An IOException is only printed, and the method continues.
                outFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public ProjectMemento createMemento() {
        ProjectMemento memento = new ProjectMemento();
        memento.setBgMirrorFlag(bgMirrorFlag);
        memento.setCanvasScaleFollowVideo(this.canvasScaleFollowVideo);
        memento.setMusicVolume(this.musicVolume);
        memento.setVideoVolume(this.videoVolume);
        memento.setUseVignette(this.useVignette);
        memento.setVideoScale(this.videoScale);
        // Duration is computed now, including the doubling for the two-way reverse modes, and
        // restoreFromMemento does not read it back.
        memento.setDuration(this.getDuration());
        memento.setSaveVideoPath(this.savePath);
        memento.setSlideshow(this.slideshow);
        memento.setFrameWaitTime(frameWaitTime);
        memento.setOpenAudio(this.openAudio);
        if (this.background != null) {
            memento.setBackgroundMemento(this.background.createMemento());
        }
        // Parts go in list order, which restoreVideoParts later uses to rebuild the clip sequence.
        synchronized (videoParts) {
            for (VideoPart vp : this.videoParts) {
                memento.addVideoPartMemento(vp.createMemento());
            }
        }

        synchronized (picParts) {
            for (PicPart pp : this.picParts) {
                memento.addPicPartMemento(pp.createMemento());
            }
        }


        synchronized (filterParts) {
            for (FilterPart fp : this.filterParts) {
                memento.addFilterPartMemento(fp.createMemento());
            }
        }

        synchronized (musicParts) {
            for (MusicPart mp : this.musicParts) {
                memento.addMusicPartMemento(mp.createMemento());
            }
        }

        synchronized (videoStickers) {
            for (VideoSticker vs : videoStickers) {
                memento.addVideoStickerMemento(vs.createMemento());
            }
        }

        synchronized (touchAnimParts) {
            for (AbsTouchAnimPart tap : this.touchAnimParts) {
                memento.addTouchAnimPartMementos(tap.createMemento());
            }
        }
        // Overlay parts are split into two memento lists by type. An OverlayPart that is neither a
        // FramePart nor an AbsTouchAnimPart is not saved. After a restore, all frames come before
        // all touch parts.
        synchronized (frameParts) {
            for (OverlayPart fp : this.frameParts) {
                if (fp instanceof FramePart) {
                    memento.addFramePartMemento(((FramePart) fp).createMemento());
                } else if (fp instanceof AbsTouchAnimPart) {
                    memento.addFrameTouchAnimPartMementos(((AbsTouchAnimPart) fp).createMemento());
                }
            }
        }

        return memento;
    }

    public BackgroundRes getBackground() {
        return background;
    }

    public VideoProject setRotation(VideoRotation r) {
        this.rotation = r;
        return this;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setVideoRotationDegrees(int degrees) {
        this.videoRotationDegrees = degrees;
    }

    private void restoreTouchAnimParts(ProjectMemento memento) {
        List<TouchAnimPartMemento> touchAnimPartMementos = memento.getTouchAnimPartMementos();
        // A null memento list leaves the current parts untouched. Otherwise every current part is
        // released before the list is rebuilt.
        if (touchAnimPartMementos != null) {
            synchronized (touchAnimParts) {
                if (touchAnimParts.size() > 0) {
                    for (AbsTouchAnimPart p : touchAnimParts) {
                        p.release();
                    }
                }
                touchAnimParts.clear();
                for (TouchAnimPartMemento pm : touchAnimPartMementos) {
                    // Parts are rebuilt by stored type; a type the factory cannot build returns
                    // null and is dropped.
                    AbsTouchAnimPart part = AbsTouchAnimPart.CreateTouchAnimPartFromType(PlayerSettings.context, pm.getTouchStickerAnimType());
                    if (part != null) {
                        part.restoreFromMemento(pm);
                        touchAnimParts.add(part);
                    }
                }
            }
        }
    }

    /**
     * When stickers already exist, each one a memento matches is reused and restored in place, and
     * only unmatched stickers are released.
     */
    private void restoreVideoStickers(ProjectMemento memento) {
        List<VideoStickerMemento> videoStickerMementos = memento.getVideoStickerMementos();
        synchronized (videoStickers) {
            // The existing-sticker branch runs only when stickers exist; otherwise every sticker
            // is built fresh in the branch below.
            if (this.videoStickers.size() > 0) {
                List<VideoSticker> tempVideoSticker = new ArrayList<>();
                for (VideoStickerMemento vsm : videoStickerMementos) {
                    VideoSticker returnVS = null;
                    for (VideoSticker vs : videoStickers) {
                        // No break, so if several stickers match one memento the last one in the
                        // list is reused.
                        if (vsm.contains(vs)) {
                            returnVS = vs;
                        }
                    }
                    if (returnVS == null) {
                        returnVS = vsm.createVideoSticker();
                    }
                    if (returnVS != null) {
                        returnVS.restoreFromMemento(vsm);
                        tempVideoSticker.add(returnVS);
                    }
                }
                // Unmatched stickers are released only after the list is swapped, so the list
                // never holds a released sticker.
                List<VideoSticker> removeStickers = new ArrayList<>();
                for (VideoSticker vs : videoStickers) {
                    if (!tempVideoSticker.contains(vs)) {
                        removeStickers.add(vs);
                    }
                }
                videoStickers.clear();
                videoStickers.addAll(tempVideoSticker);
                for (VideoSticker vs : removeStickers) {
                    vs.release();
                }
            } else {
                // A null memento or a sticker the memento cannot create is skipped.
                for (VideoStickerMemento vsm : videoStickerMementos) {
                    if (vsm != null) {
                        VideoSticker vs = vsm.createVideoSticker();
                        if (vs != null) {
                            vs.restoreFromMemento(vsm);
                            videoStickers.add(vs);
                        }
                    }
                }
            }
        }
    }

    /**
     * Always uses external storage plus PlayerSettings.folderName, ignoring
     * PlayerSettings.savePathDir. It names the file after fileName with an ".AAC" extension and
     * stores the full path in savePath.
     */
    public void createAudioFile(String fileName) {

        File dir = Environment.getExternalStorageDirectory();

        if (dir != null) {
            String savePath = "";
            String folderName = "";
            // folderName keeps the directory path before the file name is appended to savePath.
            savePath = dir.getAbsolutePath() + "/" + PlayerSettings.folderName;
            folderName = "" + savePath;
            savePath = savePath + "/" + fileName + ".AAC";

            File outFile = null;
            File folder = new File(folderName);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            outFile = new File(savePath);
            // savePath changes only when external storage is available; otherwise the old path
            // stays.
            this.savePath=savePath;
            try {

                outFile.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public VideoReverse.ReverseOrder getReverseOrder() {
        return reverseOrder;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Every current picture is released and the list cleared before rebuilding, even when the
     * memento has no picture list.
     */
    private void restorePicParts(ProjectMemento memento) {
        synchronized (picParts) {
            List<PicPartMemento> picPartMementos = memento.getPicPartMementos();
            if (picParts.size() > 0) {
                for (PicPart p : picParts) {
                    p.release();
                }
            }
            picParts.clear();
            if (picPartMementos != null) {
                for (PicPartMemento ppm : picPartMementos) {
                    // Each picture starts with 0L and takes its real values from its memento on
                    // the next line.
                    PicPart pp = new PicPart(0L);
                    pp.restoreFromMemento(ppm);
                    picParts.add(pp);
                }
            }
        }
    }

    // Reuses existing parts and sources where possible, then releases sources no longer in use
    private void restoreVideoParts(ProjectMemento memento) {
        // Two paths: with clips present, matching clips and sources are reused; with none, every
        // clip is built from its memento.
        synchronized (videoParts) {
            if (videoParts.size() > 0) {
                // Distinct sources of the current clips, so a restored clip pointing at a known
                // file reuses its decoder source.
                List<VideoSource> videoSources = new ArrayList<>();
                List<VideoPart> videoPartList = new ArrayList<>();
                for (VideoPart vp : videoParts) {
                    if (!videoSources.contains(vp.getVideoSource())) {
                        videoSources.add(vp.getVideoSource());
                    }
                }
                // Output order follows the memento list. A current clip no memento matches is left
                // out, and a memento whose file is gone is dropped.
                for (VideoPartMemento vpm : memento.getVideoPartMementos()) {
                    VideoPart returnVP = null;
                    for (VideoPart vp : videoParts) {
                        // The first current clip the memento matches is reused, and its state is
                        // overwritten from the memento.
                        if (vpm.contains(vp)) {
                            returnVP = vp;
                            break;
                        }
                    }
                    if (returnVP != null) {
                        videoPartList.add(returnVP);
                        returnVP.restoreFromMemento(vpm);
                    } else {
                        // fileExists also accepts a file-scheme path.
                        String videoPath = vpm.getVideoSourcePath();
                        if (!fileExists(videoPath)) {
                            continue;
                        }

                        VideoSource returnVS = null;
                        // Sources are matched by exact path, including ones created earlier in
                        // this loop, so two clips of one file share a source.
                        for (VideoSource vs : videoSources) {
                            if (vs.getPath().equals(videoPath)) {
                                returnVS = vs;
                                break;
                            }
                        }
                        // Image mementos get an ImageVideoSource. Other mementos get a
                        // ClipVideoSource flagged high resolution when the screen is at least 1080
                        // pixels wide.
                        if (returnVS == null) {
                            if (vpm instanceof ImageVideoPartMemento) {
                                returnVS = new ImageVideoSource();
                                returnVS.setPath(videoPath);
                            } else {
                                returnVS = new ClipVideoSource();
                                returnVS.setHighResolution(SysUtil.getScreenWidth(PlayerSettings.context) >= 1080);
                                returnVS.setPath(videoPath);
                            }
                            videoSources.add(returnVS);
                        }
                        VideoPart vp = null;
                        if (vpm instanceof ImageVideoPartMemento) {
                            vp = new ImageVideoPart((ImageVideoSource) returnVS);
                        } else {
                            vp = new VideoPart(returnVS);
                        }
                        vp.restoreFromMemento(vpm);
                        videoPartList.add(vp);
                    }
                }
                videoParts.clear();
                videoParts.addAll(videoPartList);
                // Sources still referenced by a kept clip; a source left unused by any kept clip
                // is released below.
                List<VideoSource> usedSources = new ArrayList<>();
                for (VideoPart vp : videoParts) {
                    if (usedSources.indexOf(vp.getVideoSource()) < 0) {
                        usedSources.add(vp.getVideoSource());
                    }
                }
                // Releasing happens after the list swap, so no clip in the list points at a
                // released source.
                List<VideoSource> removeSources = new ArrayList<>();
                for (VideoSource vs : videoSources) {
                    if (!usedSources.contains(vs)) {
                        removeSources.add(vs);
                    }
                }
                for (VideoSource vs : removeSources) {
                    vs.release();
                }
            } else {

                // With no current clips, nothing is released and sources are shared only among
                // clips built in this pass.
                List<VideoPartMemento> videoPartMementos = memento.getVideoPartMementos();
                List<VideoSource> videoSources = new ArrayList<>();
                if (videoPartMementos.size() > 0) {
                    for (VideoPartMemento vpm : videoPartMementos) {
                        String videoPath = vpm.getVideoSourcePath();
                        if (!fileExists(videoPath)) {
                            continue;
                        }
                        VideoSource returnVS = null;
                        for (VideoSource vs : videoSources) {
                            if (videoPath.equals(vs.getPath())) {
                                returnVS = vs;
                                break;
                            }
                        }
                        if (returnVS == null) {
                            if (vpm instanceof ImageVideoPartMemento) {
                                returnVS = new ImageVideoSource();
                                returnVS.setPath(videoPath);
                            } else {
                                returnVS = new ClipVideoSource();
                                returnVS.setHighResolution(SysUtil.getScreenWidth(PlayerSettings.context) >= 1080);
                                returnVS.setPath(videoPath);
                            }
                            videoSources.add(returnVS);
                        }
                        VideoPart vp = null;
                        if (vpm instanceof ImageVideoPartMemento) {
                            vp = new ImageVideoPart((ImageVideoSource) returnVS);
                        } else {
                            vp = new VideoPart(returnVS);
                        }
                        vp.restoreFromMemento(vpm);
                        videoParts.add(vp);
                    }
                }
            }

        }
    }

    /**
     * The listener hears of the removal while the lock is held, and it hears even when the part
     * was not in the list.
     */
    public void removeFilterPart(FilterPart fp) {
        synchronized (filterParts) {
            this.filterParts.remove(fp);
            if (this.listener != null) {
                this.listener.onDelPart(fp);
            }
        }
    }

    /**
     * The bitmap (a touch part: its images) is released before the listener hears of the removal,
     * and the listener runs while the list lock is held.
     */
    public void removeFramePart(OverlayPart fp) {
        synchronized (frameParts) {
            this.frameParts.remove(fp);
            if (fp instanceof FramePart) {
                ((FramePart) fp).releaseBitmap();
            }
            if (fp instanceof AbsTouchAnimPart) {
                ((AbsTouchAnimPart) fp).release();
            }
            if (this.listener != null) {
                this.listener.onDelPart(fp);
            }
        }
    }


    public VideoProject setBackground(BackgroundRes bgRes) {

        this.background = bgRes;
        return this;
    }

    public void addVideoPart(VideoPart videoPart) {
        synchronized (videoParts) {
            this.videoParts.add(videoPart);
        }
    }

    public FilterPart getFilterPart(int position) {
        if (this.filterParts != null && this.filterParts.size() > position && position >= 0) {
            return this.filterParts.get(position);
        }
        return null;
    }

    /**
     * Only drops the reference; the part's audio source is not released here.
     */
    public void removeMusicPart(MusicPart mp) {
        synchronized (musicParts) {
            this.musicParts.remove(mp);
        }
    }

    /**
     * The listener is called with the lock held, so a listener that locks other project lists runs
     * inside this one.
     */
    public void addFilterPart(FilterPart fp) {
        synchronized (filterParts) {
            this.filterParts.add(fp);
            if (this.listener != null) {
                this.listener.onAddPart(fp);
            }
        }

    }

    /**
     * Reads without the lock and returns -1 when the clip is absent.
     */
    public int indexOfVideoPart(VideoPart vp) {
        return videoParts.indexOf(vp);
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    public void setVideoScale(float videoScale) {

        this.videoScale = videoScale;
    }

    public void setOpenAudio(boolean openAudio) {
        this.openAudio = openAudio;
    }

    /**
     * If the memento has no frame list, the whole restore is skipped, including touch parts stored
     * with the frames.
     */
    private void restoreFrameParts(ProjectMemento memento) {
        List<FramePartMemento> framePartMementos = memento.getFramePartMementos();
        if (framePartMementos != null) {
            List<TouchAnimPartMemento> frameTouchAnimPartMementos = memento.getFrameTouchAnimPartMementos();
            synchronized (frameParts) {
                if (frameParts.size() > 0) {
                    for (OverlayPart p : frameParts) {
                        if (p instanceof FramePart) {
                            ((FramePart) p).releaseBitmap();
                        }
                        if (p instanceof AbsTouchAnimPart) {
                            ((AbsTouchAnimPart) p).release();
                        }
                    }
                }
                // Each current overlay is released by its type before the list is cleared;
                // restored parts are not announced to the listener.
                frameParts.clear();
                for (FramePartMemento pm : framePartMementos) {
                    FramePart fp = FramePart.createFramePart(pm.getFramePartType());
                    if (fp != null) {
                        fp.restoreFromMemento(pm);
                        frameParts.add(fp);
                    }
                }
                // Touch parts are appended after all frames, so the restored order is frames
                // first, then touch parts.
                for (TouchAnimPartMemento pm : frameTouchAnimPartMementos) {
                    AbsTouchAnimPart part = AbsTouchAnimPart.CreateTouchAnimPartFromType(PlayerSettings.context, pm.getTouchStickerAnimType());
                    if (part != null) {
                        part.restoreFromMemento(pm);
                        frameParts.add(part);
                    }
                }
            }
        }
    }

    public void setCanvasScaleFollowVideo(boolean canvasScaleFollowVideo) {
        this.canvasScaleFollowVideo = canvasScaleFollowVideo;
    }

    // Each part's head transition becomes the end transition of the part before it
    public void relinkTransitions() {

        // Walks from the front. For clips [A, B, C] with head transitions on B and C, A's end
        // becomes B's head and B's end becomes C's head.
        for (int i = 0; i < videoParts.size(); ++i) {
            VideoPart vp = videoParts.get(i);
            if (i > 0) {
                TransitionEffect te = vp.getHeadTransition();
                VideoPart previous = videoParts.get(i - 1);
                if (te != null) {
                    previous.setEndTransition(te, sizeSupported);
                } else {
                    previous.setEndTransition(null, sizeSupported);
                }
            } else {
                // The first clip has nothing before it, so its head transition is dropped.
                vp.setHeadTransition(null);
            }
        }
        // The last part has no part after it, so it keeps no end transition.
        if (videoParts.size() > 0) {
            videoParts.get(videoParts.size() - 1).setEndTransition(null, sizeSupported);
        }
    }

    /**
     * The listener hears of the addition while the lock is held.
     */
    public void addFramePart(OverlayPart drawablePart) {
        synchronized (frameParts) {
            this.frameParts.add(drawablePart);
            if (this.listener != null) {
                this.listener.onAddPart(drawablePart);
            }
        }
    }

    /**
     * An index equal to the size appends. A null part or an index out of range is ignored
     * silently, and no lock is taken.
     */
    public void insertVideoPart(int index, VideoPart part) {
        if (part != null && index >= 0 && index <= videoParts.size()) {
            videoParts.add(index, part);
        }
    }

    /**
     * Null and empty paths count as missing.
     */
    private boolean fileExists(String path) {
        File f;
        if (path != null && !"".equals(path)) {
            if (path.contains("file://")) {
                path = path.substring(7, path.length());
                f = new File(path);
                if (f.exists()) {
                    return true;
                }
            } else {
                f = new File(path);
                if (f.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void addMusicPart(MusicPart mp) {
        Log.i("MyData", " add music part ");
        // Only drops the reference; the part's audio source is not released here.
        synchronized (musicParts) {
            this.musicParts.add(mp);
        }
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException from List.remove.
     */
    public void removeMusicPartAt(int position) {
        synchronized (musicParts) {
            this.musicParts.remove(position);
        }
    }

    /**
     * A null memento list keeps the current filters. Otherwise a new list is built fully before
     * the swap, and old parts are not released or announced.
     */
    private void restoreFilterParts(ProjectMemento memento) {
        synchronized (filterParts) {
            List<FilterPartMemento> filterPartMementos = memento.getFilterPartMementos();
            if (filterPartMementos != null) {
                List<FilterPart> tempList = new ArrayList<>();
                for (FilterPartMemento fpm : filterPartMementos) {
                    // More specific types are tested first, so a memento matching several tests
                    // takes the first branch that fits.
                    if (fpm instanceof SpotlightFilterPartMemento) {
                        SpotlightFilterPart part = new SpotlightFilterPart(GPUFilterType.NOFILTER, 0, 0, this);
                        part.restoreFromMemento(fpm);
                        tempList.add(part);
                    } else if (fpm instanceof MultipleFilterPartMemento) {
                        MultipleFilterPart part = new MultipleFilterPart();
                        part.restoreFromMemento(fpm);
                        tempList.add(part);
                    } else if (fpm instanceof BaseFilterPartMemento) {
                        // This branch adds what the memento's factory returns without a null
                        // check.
                        tempList.add(((BaseFilterPartMemento) fpm).createFilterPart());
                    } else {
                        FilterPart part = new FilterPart();
                        part.restoreFromMemento(fpm);
                        tempList.add(part);
                    }
                }
                filterParts.clear();
                filterParts.addAll(tempList);
            }
        }
    }

    // Removes the last touch anim part of the same class as the given one
    public void removeTouchAnimPart(AbsTouchAnimPart absTouchAnimPart) {
        // The given instance is used only for its exact runtime class; subclasses do not match.
        synchronized (touchAnimParts) {
            int index = -1;
            int position = 0;
            for (AbsTouchAnimPart p : touchAnimParts) {
                // No break, so the last match wins: for [A1, B1, A2] and any A, A2 is removed.
                if (p.getClass() == absTouchAnimPart.getClass()) {
                    index = position;
                }
                position++;
            }
            if (index != -1) {
                // The removed part is released; the listener is not told.
                AbsTouchAnimPart part = touchAnimParts.remove(index);
                if (part != null) {
                    part.release();
                }
            }
        }
    }

    /**
     * Called while the lock of the list being changed is held.
     */
    public interface PartListener {
        void onAddPart(OverlayPart part);

        void onDelPart(OverlayPart part);
    }

    public void setBgMirrorFlag(boolean bgMirrorFlag) {
        this.bgMirrorFlag = bgMirrorFlag;
    }

    /**
     * Returns the index of the frame showing at a time given in milliseconds.
     */
    public int timeToFrameIndex(long time) {
        int frameIndex = 0;
        if (slideshow) {
            // Slideshow pictures share one wait time. If it is still 0.0, time 0 gives NaN, which
            // casts to 0, and any later time gives Integer.MAX_VALUE.
            frameIndex = (int) (time / getFrameWaitTime());
        } else {
            long duration = 0;
            for (VideoPart part : getVideoParts()) {
                duration += part.getLengthInTime();
                if (duration > time) {
                    // Inside the clip holding the time, the offset from the clip start is divided
                    // by that clip's wait time and rounded. For clips of 2000 ms with 60 frames
                    // and 3000 ms with a 40 ms wait, time 2500 gives 60 + round(12.5) = 73.
                    frameIndex = frameIndex + (int) Math.round((time - (duration - part.getLengthInTime())) / part.getFrameWaitTime());
                    break;
                } else {
                    // Clips that end at or before the time add all their frames, so a time past
                    // the end returns the total frame count.
                    frameIndex += part.getFrameLength();
                }
            }
        }
        return frameIndex;
    }

    /**
     * Width and height maxima may come from different clips. The check then doubles both, so a
     * largest clip of 1920x1080 tests 3840x2160.
     */
    public void updateSizeSupport() {
        int maxWidth = 0;
        int maxHeight = 0;
        for (VideoPart vp : videoParts) {
            if (vp.getVideoWidth() > maxWidth) {
                maxWidth = vp.getVideoWidth();
            }
            if (vp.getVideoHeight() > maxHeight) {
                maxHeight = vp.getVideoHeight();
            }
        }

        try {
            // A real AVC decoder is created only to read its capabilities, and it is released once
            // the flag is set.
            MediaCodec codec = MediaCodec.createDecoderByType("video/avc");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodecInfo codecInfo = codec.getCodecInfo();
                MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType("video/avc");
                // Capability queries need API 21 or later.
                sizeSupported = cap.getVideoCapabilities().isSizeSupported(maxWidth * 2, maxHeight * 2);
            } else {
                // Older systems always report no support.
                sizeSupported = false;
            }
            codec.release();

        } catch (IOException e) {
            // If no decoder can be created, the flag keeps its previous value.
            e.printStackTrace();
        }
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public void setCanvasStyle(CanvasStyle canvasStyle) {
        this.canvasStyle = canvasStyle;
    }

    public void setReverseMode(VideoReverse.ReverseMode mode) {
        this.reverseMode = mode;
    }

    public void setReverseOrder(VideoReverse.ReverseOrder order) {
        this.reverseOrder = order;
    }

    // Reuses existing music parts and audio sources where possible, then releases sources no longer in use
    private void restoreMusicParts(ProjectMemento memento) {
        // Mirrors restoreVideoParts. Current music parts matched by a memento are reused, a
        // memento whose audio file is gone is dropped, and sources are shared by exact path.
        List<AddMusicPartMemento> addMusicPartMementos = memento.getAddMusicPartMementos();
        synchronized (musicParts) {
            // With music present, parts and sources are reused. With none, every part is built
            // fresh.
            if (musicParts.size() > 0) {
                List<AudioSource> audioSources = new ArrayList<>();
                List<MusicPart> musicPartList = new ArrayList<>();
                for (MusicPart mp : musicParts) {
                    if (!audioSources.contains(mp.getAudioPart().getAudioSource())) {
                        audioSources.add(mp.getAudioPart().getAudioSource());
                    }
                }
                // Output order follows the memento list, and the first current part a memento
                // matches is reused.
                for (AddMusicPartMemento mpm : addMusicPartMementos) {
                    MusicPart returnMP = null;
                    for (MusicPart mp : musicParts) {
                        if (mpm.contains(mp)) {
                            returnMP = mp;
                            break;
                        }
                    }
                    if (returnMP != null) {
                        musicPartList.add(returnMP);
                        returnMP.restoreFromMemento(mpm);
                    } else {
                        // The path is tested as a plain file, so a file-scheme path counts as
                        // missing here, unlike in fileExists.
                        String audioPath = mpm.getAudioPartMemento().getAudioPath();
                        if (!(new File(audioPath)).exists()) {
                            continue;
                        }
                        AudioSource returnAS = null;
                        // Matches on the source's path field, including sources created earlier in
                        // this loop.
                        for (AudioSource as : audioSources) {
                            if (as.path.equals(audioPath)) {
                                returnAS = as;
                                break;
                            }
                        }
                        if (returnAS == null) {
                            returnAS = new AudioSource();
                            returnAS.setPath(audioPath);
                            audioSources.add(returnAS);
                        }
                        AudioPart ap = new AudioPart(returnAS);
                        MusicPart mp = new MusicPart(ap);
                        mp.restoreFromMemento(mpm);
                        musicPartList.add(mp);
                    }
                }
                // The lock is already held by the enclosing block, and Java locks are reentrant,
                // so this does not block.
                synchronized (musicParts) {
                    musicParts.clear();
                    musicParts.addAll(musicPartList);
                    List<AudioSource> usedSources = new ArrayList<>();
                    for (MusicPart mp : musicParts) {
                        if (!usedSources.contains(mp.getAudioPart().getAudioSource())) {
                            usedSources.add(mp.getAudioPart().getAudioSource());
                        }
                    }
                    List<AudioSource> removeSources = new ArrayList<>();
                    for (AudioSource as : audioSources) {
                        if (!usedSources.contains(as)) {
                            removeSources.add(as);
                        }
                    }
                    // Sources no kept part uses are released after the swap, so no listed part
                    // points at a released source.
                    for (AudioSource as : removeSources) {
                        as.release();
                    }
                }
            } else {
                // With no current music, nothing is released and sources are shared only among
                // parts built in this pass.
                List<AudioSource> audioSources = new ArrayList<>();
                synchronized (musicParts) {
                    if (addMusicPartMementos.size() > 0) {
                        for (AddMusicPartMemento mpm : addMusicPartMementos) {
                            String audioPath = mpm.getAudioPartMemento().getAudioPath();
                            if (!(new File(audioPath)).exists()) {
                                continue;
                            }
                            AudioSource returnAS = null;
                            for (AudioSource as : audioSources) {
                                if (audioPath.equals(as.path)) {
                                    returnAS = as;
                                    break;
                                }
                            }
                            if (returnAS == null) {
                                returnAS = new AudioSource();
                                returnAS.setPath(audioPath);
                                audioSources.add(returnAS);
                            }
                            AudioPart ap = new AudioPart(returnAS);
                            MusicPart mp = new MusicPart(ap);
                            mp.restoreFromMemento(mpm);
                            musicParts.add(mp);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops
     * notifications.
     */
    public void setPartListener(PartListener listener) {
        this.listener = listener;
    }
}
