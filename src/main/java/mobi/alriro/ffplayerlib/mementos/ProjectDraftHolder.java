package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.core.VideoProject;

/**
 * Holds the draft of the project open in the editor. Each change is saved to it as a new step and
 * the draft is written to its file at once.
 */
public class ProjectDraftHolder {
    private static ProjectDraft projectDraft;

    public static ProjectDraft GetProjectDraft() {
        return projectDraft;
    }

    /** The draft the editor opens next; null starts a new one at the next save. */
    public static void SetProjectDraft(ProjectDraft draft) {
        projectDraft = draft;
    }

    /**
     * Pushes the project's state as a new undo step, starting a draft when none is held, and saves
     * the draft. The second argument is not used (callers pass null).
     */
    public static void SaveMementosToDraft(VideoProject project, Object extra) {
        if (projectDraft == null) {
            projectDraft = new ProjectDraft();
        }
        projectDraft.addMemento(project.createMemento());
        ProjectDraftManager.getInstance().saveDraft(projectDraft);
    }

    /** Overwrites the newest step with the project's state (on export) and saves the draft. */
    public static void ReplaceLatestMemento(VideoProject project) {
        if (projectDraft == null) {
            projectDraft = new ProjectDraft();
        }
        projectDraft.replaceLatestMemento(project.createMemento());
        ProjectDraftManager.getInstance().saveDraft(projectDraft);
    }
}
