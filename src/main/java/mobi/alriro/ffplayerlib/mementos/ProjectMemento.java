/*
 * Root of one undo step: ProjectDraft keeps a list of these, ProjectDraftHolder stores what
 * VideoProject.createMemento returns, and undo and redo pass one to restoreFromMemento. Scalar
 * settings are plain getter and setter pairs, while each part kind has its own list with an add
 * method and a getter that returns that list itself. The whole object graph is written by Java
 * serialization inside the ProjectDraft file, so every field type held here must be serializable.
 */
package mobi.alriro.ffplayerlib.mementos;

import java.util.ArrayList;
import java.util.List;

/**
 * Saved state of a VideoProject: its flags and volumes and one memento per part. The lists are
 * never null.
 */
public class ProjectMemento implements ObjectMemento {
    /**
     * Kept at 1 so drafts written earlier still deserialize after compatible field changes; a
     * mismatch makes ProjectDraftManager skip that file.
     */
    private static final long serialVersionUID = 1L;

    private boolean bgMirrorFlag;
    private boolean canvasScaleFollowVideo;
    private float musicVolume;
    private float videoVolume;
    private boolean useVignette;
    private float videoScale;
    private String saveVideoPath;
    private boolean slideshow;
    private double frameWaitTime;
    private boolean openAudio;
    /**
     * Read by ProjectDraft.getDuration to show the newest step's length on the drafts page without
     * restoring the project.
     */
    private long duration;
    /**
     * Unlike the lists this starts as null; BackgroundMemento.createBackgroundRes later picks a
     * blur or colour background from it.
     */
    private BackgroundMemento backgroundMemento;
    /**
     * The first entry's getVideoSourcePath is the draft cover in ProjectDraft.getCoverPath; an
     * empty list gives a null cover.
     */
    private final List<VideoPartMemento> videoPartMementos = new ArrayList<>();
    private final List<PicPartMemento> picPartMementos = new ArrayList<>();
    /**
     * Typed as the base class so BaseFilterPartMemento and MultipleFilterPartMemento entries share
     * one list; their runtime class tells them apart.
     */
    private final List<FilterPartMemento> filterPartMementos = new ArrayList<>();
    private final List<AddMusicPartMemento> addMusicPartMementos = new ArrayList<>();
    private final List<VideoStickerMemento> videoStickerMementos = new ArrayList<>();
    private final List<TouchAnimPartMemento> touchAnimPartMementos = new ArrayList<>();
    /**
     * GifFramePartMemento entries sit here too, told apart by runtime class and by their
     * FramePartType.
     */
    private final List<FramePartMemento> framePartMementos = new ArrayList<>();
    /**
     * Same element type as touchAnimPartMementos but a separate list, so the two groups are stored
     * apart.
     */
    private final List<TouchAnimPartMemento> frameTouchAnimPartMementos = new ArrayList<>();

    public boolean isBgMirrorFlag() {
        return bgMirrorFlag;
    }

    public void setBgMirrorFlag(boolean bgMirrorFlag) {
        this.bgMirrorFlag = bgMirrorFlag;
    }

    public boolean isCanvasScaleFollowVideo() {
        return canvasScaleFollowVideo;
    }

    public void setCanvasScaleFollowVideo(boolean canvasScaleFollowVideo) {
        this.canvasScaleFollowVideo = canvasScaleFollowVideo;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public void setMusicVolume(float musicVolume) {
        this.musicVolume = musicVolume;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public void setVideoVolume(float videoVolume) {
        this.videoVolume = videoVolume;
    }

    public boolean isUseVignette() {
        return useVignette;
    }

    public void setUseVignette(boolean useVignette) {
        this.useVignette = useVignette;
    }

    public float getVideoScale() {
        return videoScale;
    }

    public void setVideoScale(float videoScale) {
        this.videoScale = videoScale;
    }

    public String getSaveVideoPath() {
        return saveVideoPath;
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public boolean isSlideshow() {
        return slideshow;
    }

    public void setSlideshow(boolean slideshow) {
        this.slideshow = slideshow;
    }

    public double getFrameWaitTime() {
        return frameWaitTime;
    }

    public void setFrameWaitTime(double frameWaitTime) {
        this.frameWaitTime = frameWaitTime;
    }

    public boolean isOpenAudio() {
        return openAudio;
    }

    public void setOpenAudio(boolean openAudio) {
        this.openAudio = openAudio;
    }

    /** The project duration in ms when it was saved. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public BackgroundMemento getBackgroundMemento() {
        return backgroundMemento;
    }

    public void setBackgroundMemento(BackgroundMemento backgroundMemento) {
        this.backgroundMemento = backgroundMemento;
    }

    /**
     * Appends in call order with no duplicate check, so adding one memento twice stores it twice.
     */
    public void addVideoPartMemento(VideoPartMemento m) {
        videoPartMementos.add(m);
    }

    /**
     * Returns the live list, not a copy, so a caller that edits it changes this saved step.
     */
    public List<VideoPartMemento> getVideoPartMementos() {
        return videoPartMementos;
    }

    public void addPicPartMemento(PicPartMemento m) {
        picPartMementos.add(m);
    }

    public List<PicPartMemento> getPicPartMementos() {
        return picPartMementos;
    }

    public void addFilterPartMemento(FilterPartMemento m) {
        filterPartMementos.add(m);
    }

    public List<FilterPartMemento> getFilterPartMementos() {
        return filterPartMementos;
    }

    public void addMusicPartMemento(AddMusicPartMemento m) {
        addMusicPartMementos.add(m);
    }

    public List<AddMusicPartMemento> getAddMusicPartMementos() {
        return addMusicPartMementos;
    }

    public void addVideoStickerMemento(VideoStickerMemento m) {
        videoStickerMementos.add(m);
    }

    public List<VideoStickerMemento> getVideoStickerMementos() {
        return videoStickerMementos;
    }

    public void addTouchAnimPartMementos(TouchAnimPartMemento m) {
        touchAnimPartMementos.add(m);
    }

    public List<TouchAnimPartMemento> getTouchAnimPartMementos() {
        return touchAnimPartMementos;
    }

    public void addFramePartMemento(FramePartMemento m) {
        framePartMementos.add(m);
    }

    public List<FramePartMemento> getFramePartMementos() {
        return framePartMementos;
    }

    public void addFrameTouchAnimPartMementos(TouchAnimPartMemento m) {
        frameTouchAnimPartMementos.add(m);
    }

    public List<TouchAnimPartMemento> getFrameTouchAnimPartMementos() {
        return frameTouchAnimPartMementos;
    }
}
