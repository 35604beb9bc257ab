package mobi.alriro.ffplayerlib.mementos;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobi.alriro.ffplayerlib.player.PlayerSettings;

/**
 * Every saved draft, each one a Java-serialized file "draft_<createdAt>.dat" in the app's
 * files dir under "drafts". The files are read when the manager is made; listed newest first.
 */
public class ProjectDraftManager {
    public static final String DIR_NAME = "drafts";
    private static ProjectDraftManager instance;

    private final Context context;
    private final File dir;
    private final List<ProjectDraft> drafts = new ArrayList<>();

    /** The manager of the running app (a new app context, as in each Robolectric test, reads again). */
    public static synchronized ProjectDraftManager getInstance() {
        if (instance == null || instance.context != PlayerSettings.context) {
            instance = new ProjectDraftManager();
        }
        return instance;
    }

    /** Reads the draft files under PlayerSettings.context's files dir; unreadable ones are skipped. */
    public ProjectDraftManager() {
        context = PlayerSettings.context;
        dir = new File(context.getFilesDir(), DIR_NAME);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                    drafts.add((ProjectDraft) in.readObject());
                } catch (Exception e) {
                    Log.e("ProjectDraftManager", "cannot read " + f, e);
                }
            }
        }
        sort();
    }

    private void sort() {
        Collections.sort(drafts, new Comparator<ProjectDraft>() {
            @Override
            public int compare(ProjectDraft a, ProjectDraft b) {
                int bySaved = Long.compare(b.getSavedAt(), a.getSavedAt());
                return bySaved != 0 ? bySaved : Long.compare(b.getCreatedAt(), a.getCreatedAt());
            }
        });
    }

    public File getDraftFile(ProjectDraft draft) {
        return new File(dir, "draft_" + draft.getCreatedAt() + ".dat");
    }

    public synchronized int getCount() {
        return drafts.size();
    }

    /** The saved drafts, newest first (a copy). */
    public synchronized List<ProjectDraft> getDrafts() {
        return new ArrayList<>(drafts);
    }

    public synchronized ProjectDraft getDraft(int index) {
        return drafts.get(index);
    }

    /** Writes the draft to its file and lists it (first) if it was not yet. */
    public synchronized void saveDraft(ProjectDraft draft) {
        dir.mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getDraftFile(draft)))) {
            out.writeObject(draft);
        } catch (Exception e) {
            Log.e("ProjectDraftManager", "cannot save draft", e);
        }
        if (!drafts.contains(draft)) {
            drafts.add(draft);
        }
        sort();
    }

    /** Removes the draft and its file. */
    public synchronized void deleteDraft(ProjectDraft draft) {
        drafts.remove(draft);
        getDraftFile(draft).delete();
    }
}
