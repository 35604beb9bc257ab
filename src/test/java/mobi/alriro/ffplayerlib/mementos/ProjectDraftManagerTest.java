/*
 * Checks that project drafts are saved to files, reload in a new ProjectDraftManager and restore a
 * VideoProject, and that undo and redo step through the saved mementos. ProjectDraftHolder keeps
 * one draft in static state: SaveMementosToDraft adds to it and GetProjectDraft returns it.
 * buildProject clears that draft before each test so mementos from one test never reach the next.
 * The shared project holds a 4000 ms clip, a 2000 ms clip, a still image and one music part.
 */
package mobi.alriro.ffplayerlib.mementos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import mobi.alriro.ffplayerlib.core.AudioSource;
import mobi.alriro.ffplayerlib.core.ClipVideoSource;
import mobi.alriro.ffplayerlib.core.ImageVideoSource;
import mobi.alriro.ffplayerlib.core.MusicPart;
import mobi.alriro.ffplayerlib.core.TestMedia;
import mobi.alriro.ffplayerlib.core.TransitionEffect;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.part.AudioPart;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProjectDraftManagerTest {
    private VideoProject project;
    /**
     * Kept so one test can compare restored paths and another can delete this file.
     */
    private String pathB;

    @Before
    public void buildProject() throws Exception {
        ProjectDraftHolder.SetProjectDraft(null);
        ClipVideoSource a = new ClipVideoSource();
        a.setPath(TestMedia.video("a.mp4", 4000, 100, 25, 0));
        ClipVideoSource b = new ClipVideoSource();
        pathB = TestMedia.video("b.mp4", 2000, 50, 25, 0);
        b.setPath(pathB);
        ImageVideoSource c = new ImageVideoSource();
        c.setPath(TestMedia.image("c.png", 30, 20));
        project = new VideoProject();
        project.addVideoPart(new VideoPart(a));
        project.addVideoPart(new VideoPart(b));
        project.addVideoPart(new ImageVideoPart(c));
        AudioSource song = new AudioSource();
        song.setPath(TestMedia.song("s.m4a", 5000, new byte[4]));
        // The music part restores as 4000 ms long, the 5000 ms song less the 1000 given here.
        project.addMusicPart(new MusicPart(new AudioPart(song, 1000, 0)));
        project.setMusicVolume(0.4f);
        project.setVideoVolume(0.7f);
        ColorBackgroundRes bg = new ColorBackgroundRes();
        bg.setColor(0xff00ff00);
        project.setBackground(bg);
    }

    @Test
    public void draftSurvivesRestartAndRestoresTheProject() {
        ProjectDraftHolder.SaveMementosToDraft(project, null);
        project.getVideoPart(1).setSpeed(2f);
        project.getVideoPart(1).setHeadTransition(new TransitionEffect(TransitionEffect.VideoTransType.FADE));
        ProjectDraftHolder.SaveMementosToDraft(project, null);

        ProjectDraftManager restarted = new ProjectDraftManager();
        assertEquals(1, restarted.getCount());
        ProjectDraft draft = restarted.getDraft(0);
        // Two saves leave the draft at index 2.
        assertEquals(2, draft.getNowDraftIndex());
        VideoProject reopened = new VideoProject();
        // Restoring runs on a fresh project, not on the one that was saved.
        reopened.restoreFromMemento(draft.getNowMemento());

        assertEquals(3, reopened.getVideoPartCount());
        assertEquals(pathB, reopened.getVideoPart(1).getVideoSource().getPath());
        assertTrue(reopened.getVideoPart(1).getVideoSource() instanceof ClipVideoSource);
        assertTrue(reopened.getVideoPart(2) instanceof ImageVideoPart);
        assertEquals(2f, reopened.getVideoPart(1).getSpeed(), 0);
        // Neighbouring parts share one transition object, so part 1's head is part 0's end.
        assertSame(reopened.getVideoPart(1).getHeadTransition(), reopened.getVideoPart(0).getEndTransition());
        // Both come to 8000 ms, which is 4000 + 2000 / 2 + 3000.
        assertEquals(project.getDuration(), reopened.getDuration());
        assertEquals(4000.0, reopened.getMusicPart(0).getAudioPart().getLengthInTime(), 0);
        assertEquals(0.4f, reopened.getMusicVolume(), 0);
        assertEquals(0.7f, reopened.getVideoVolume(), 0);
        assertEquals(0xff00ff00, ((ColorBackgroundRes) reopened.getBackground()).getColor());

        File file = restarted.getDraftFile(draft);
        assertTrue(file.exists());
        restarted.deleteDraft(draft);
        assertFalse(file.exists());
        // A new manager reads the drafts again, so deleteDraft has removed the draft from disk as
        // well.
        assertEquals(0, new ProjectDraftManager().getCount());

        // Two drafts started in one millisecond keep a file each.
        ProjectDraft first = new ProjectDraft();
        ProjectDraft second = new ProjectDraft();
        restarted.saveDraft(first);
        restarted.saveDraft(second);
        assertEquals(2, new ProjectDraftManager().getCount());
    }

    @Test
    public void undoRedoReusesLivePartsAndRebuildsRemovedOnes() {
        // References are kept so object identity can be checked after undo.
        VideoPart first = project.getVideoPart(0);
        VideoPart last = project.getVideoPart(2);
        last.setHeadTransition(new TransitionEffect(TransitionEffect.VideoTransType.WIPE_LEFT));
        // The test relinks after each change and before each save, so the saved state carries the
        // shared transition.
        project.relinkTransitions();
        ProjectDraftHolder.SaveMementosToDraft(project, null);
        project.removeVideoPart(last);
        project.relinkTransitions();
        ProjectDraftHolder.SaveMementosToDraft(project, null);
        ProjectDraft draft = ProjectDraftHolder.GetProjectDraft();

        // Two mementos give one undo step, and a second undo at the oldest returns false.
        assertTrue(draft.undo(project));
        assertFalse(draft.undo(project));
        assertEquals(3, project.getVideoPartCount());
        // A part that is still live is reused, not rebuilt.
        assertSame(first, project.getVideoPart(0));
        // The removed image part is rebuilt from its memento with its type and its link to part
        // 1's end transition.
        assertTrue(project.getVideoPart(2) instanceof ImageVideoPart);
        assertSame(project.getVideoPart(2).getHeadTransition(), project.getVideoPart(1).getEndTransition());

        assertTrue(draft.redo(project));
        // Redo likewise stops at the newest memento.
        assertFalse(draft.redo(project));
        assertEquals(2, project.getVideoPartCount());
        // The part that became last keeps no transition into the removed one.
        assertNull(project.getVideoPart(1).getEndTransition());
    }

    @Test
    public void partWhoseFileIsGoneIsSkipped() {
        ProjectDraftHolder.SaveMementosToDraft(project, null);
        new File(pathB).delete();
        VideoProject reopened = new VideoProject();
        reopened.restoreFromMemento(ProjectDraftHolder.GetProjectDraft().getNowMemento());
        // With b.mp4 missing, that part is dropped: 4000 + 3000 = 7000 ms remain, and the music
        // part stays.
        assertEquals(2, reopened.getVideoPartCount());
        assertEquals(7000, reopened.getDuration());
        assertEquals(1, reopened.getMusicPartCount());
    }
}
