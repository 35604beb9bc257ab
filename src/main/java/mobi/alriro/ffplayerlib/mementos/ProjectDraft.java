package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;

/**
 * The undo history of one project: its saved states, oldest first, and the 1-based index of the
 * state the project shows now. Saved as one file by ProjectDraftManager.
 */
public class ProjectDraft implements Serializable {
    private static final long serialVersionUID = 1L;

    private static long lastCreatedAt;

    private final long createdAt;
    private long savedAt;
    private final List<ProjectMemento> mementos = new ArrayList<>();
    private int nowDraftIndex;

    public ProjectDraft() {
        synchronized (ProjectDraft.class) {
            // It names the draft's file, so two drafts made in one millisecond still differ.
            createdAt = lastCreatedAt = Math.max(System.currentTimeMillis(), lastCreatedAt + 1);
        }
        savedAt = createdAt;
    }

    /** Identifies the draft and names its file. */
    public long getCreatedAt() {
        return createdAt;
    }

    /** When a state was last added or replaced, in ms since the epoch. */
    public long getSavedAt() {
        return savedAt;
    }

    /** 1-based; 1 means nothing to undo, 0 an empty draft. */
    public int getNowDraftIndex() {
        return nowDraftIndex;
    }

    public int getDraftCount() {
        return mementos.size();
    }

    /** The state the project shows now, or null for an empty draft. */
    public ProjectMemento getNowMemento() {
        return nowDraftIndex > 0 ? mementos.get(nowDraftIndex - 1) : null;
    }

    /** The newest state (the one the drafts page shows), or null. */
    public ProjectMemento getLatestMemento() {
        return mementos.isEmpty() ? null : mementos.get(mementos.size() - 1);
    }

    /** Pushes a new step after the current one; the steps that could be redone are dropped. */
    public void addMemento(ProjectMemento memento) {
        while (mementos.size() > nowDraftIndex) {
            mementos.remove(mementos.size() - 1);
        }
        mementos.add(memento);
        nowDraftIndex = mementos.size();
        savedAt = System.currentTimeMillis();
    }

    /** Overwrites the newest step (adds one to an empty draft), which becomes the current one. */
    public void replaceLatestMemento(ProjectMemento memento) {
        if (mementos.isEmpty()) {
            mementos.add(memento);
        } else {
            mementos.set(mementos.size() - 1, memento);
        }
        nowDraftIndex = mementos.size();
        savedAt = System.currentTimeMillis();
    }

    /** Steps back one state, restores the project to it and saves the draft; false when there is none. */
    public boolean undo(VideoProject project) {
        if (nowDraftIndex <= 1) {
            return false;
        }
        nowDraftIndex--;
        project.restoreFromMemento(getNowMemento());
        ProjectDraftManager.getInstance().saveDraft(this);
        return true;
    }

    /** Steps forward one state, restores the project to it and saves the draft; false when there is none. */
    public boolean redo(VideoProject project) {
        if (nowDraftIndex >= mementos.size()) {
            return false;
        }
        nowDraftIndex++;
        project.restoreFromMemento(getNowMemento());
        ProjectDraftManager.getInstance().saveDraft(this);
        return true;
    }

    /** Path of the first video part of the newest state (the cover), or null. */
    public String getCoverPath() {
        ProjectMemento m = getLatestMemento();
        return m == null || m.getVideoPartMementos().isEmpty() ? null : m.getVideoPartMementos().get(0).getVideoSourcePath();
    }

    /** Duration in ms of the newest state. */
    public long getDuration() {
        ProjectMemento m = getLatestMemento();
        return m == null ? 0 : m.getDuration();
    }
}
