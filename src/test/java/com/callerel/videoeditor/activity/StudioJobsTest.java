/*
 * Drives the studio screens from the home activity under Robolectric: the drafts and works pages
 * of VideoManageAty, and the StudioActivity list. setUp puts one audio file and one video file in
 * a MyMovie folder with fixed modification times and resets the draft manager, so each test starts
 * with just those two files and no saved drafts. Taps and dialogs are handled through posted work,
 * so the helpers click a view and then run the main looper. page and cell look the views up again
 * on each call, so they are read fresh after every refresh.
 */
package com.callerel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.callerel.videoeditor.R;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.VideoSource;
import mobi.alriro.ffplayerlib.mementos.ProjectDraft;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.mementos.ProjectMemento;
import mobi.alriro.ffplayerlib.mementos.VideoPartMemento;
import mobi.alriro.ffplayerlib.part.VideoPart;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StudioJobsTest {
    /**
     * Built in setUp; each test reaches the studio screens through one of its buttons.
     */
    private HomeActivity home;
    /**
     * Both files are created in setUp, and the tests check them by path and by whether they still
     * exist after a delete.
     */
    private File video;
    private File audio;

    @Before
    public void setUp() throws Exception {
        // Registered before any file is added through MediaRows.add.
        MediaRows.register();
        // Nulls the singleton field of ProjectDraftManager so drafts saved by an earlier test are
        // not counted here.
        ReflectionHelpers.setStaticField(ProjectDraftManager.class, "instance", null);
        // FileProvider keeps its roots across tests; each test has its own external storage.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        File dir = new File(Environment.getExternalStorageDirectory(), "MyMovie");
        audio = new File(MediaRows.add(dir, 0, "song.AAC", 0));
        video = new File(MediaRows.add(dir, 0, "video_2020_01_01_10_00_00.mp4", 0));
        // The video gets the later time. In both file lists below it is the row at position 0,
        // with the audio at 1.
        audio.setLastModified(1000);
        video.setLastModified(2000);
        // Built only after both files exist, so the screens opened from it list them.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Runs every task already queued on the main looper without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Index 0 is the drafts page and 1 the works page in these tests. The fragment must already
     * have its view, or getView gives null.
     */
    private static View page(VideoManageAty gallery, int index) {
        ViewPager pager = gallery.findViewById(R.id.vp_video_manage_viewpage);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * The position must be laid out, since findViewHolderForAdapterPosition returns null when no
     * holder is bound there. An id of 0 returns the whole cell instead of a child.
     */
    private static View cell(RecyclerView list, int position, int id) {
        View cell = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? cell : cell.findViewById(id);
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Confirms the latest dialog, which is the delete prompt in these tests.
     */
    private static void confirmDialog() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom_confirm));
    }

    /**
     * Stores a one-part draft whose only clip points at cover. The path need not exist, as the
     * "/gone.mp4" draft shows.
     */
    private ProjectDraft saveDraft(String cover) {
        ProjectMemento memento = new ProjectMemento();
        VideoPartMemento part = new VideoPartMemento();
        part.setVideoSourcePath(cover);
        memento.addVideoPartMemento(part);
        ProjectDraft draft = new ProjectDraft();
        draft.addMemento(memento);
        ProjectDraftManager.getInstance().saveDraft(draft);
        return draft;
    }

    @Test
    public void openEditDeleteAndMultiDeleteDrafts() throws Exception {
        // Gives the video 3000 ms and 30 frames, so a project holding two copies of it lasts 6 s.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "30");
        // Three drafts are saved in this order: one on a missing file, then older built through
        // the holder, then one on the real video. The page lists the newest first, so older sits
        // at position 1.
        saveDraft("/gone.mp4");
        VideoSource source = new VideoSource();
        source.setPath(video.getPath());
        VideoProject project = new VideoProject();
        project.addVideoPart(new VideoPart(source));
        // With the holder emptied, saving the project's mementos leaves a draft in the holder,
        // which older captures.
        ProjectDraftHolder.SetProjectDraft(null);
        ProjectDraftHolder.SaveMementosToDraft(project, null);
        ProjectDraft older = ProjectDraftHolder.GetProjectDraft();
        saveDraft(video.getPath());
        home.findViewById(R.id.btn_home_studio_pages).performClick();
        // The controller is kept so the page can be stopped and restarted further down.
        ActivityController<VideoManageAty> pages = Robolectric.buildActivity(VideoManageAty.class, shadowOf(home).getNextStartedActivity()).setup();
        VideoManageAty gallery = pages.get();
        idle();
        View drafts = page(gallery, 0);
        RecyclerView list = drafts.findViewById(R.id.draft_recycview);
        assertEquals(3, list.getAdapter().getItemCount());

        // Open the older draft, add a clip and leave with OK: back on the page it comes first, 6 s long.
        click(cell(list, 1, 0));
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        // Opening a draft puts it in ProjectDraftHolder and marks the intent with project type 4.
        assertEquals(4, editor.getIntExtra("project_type_key", 0));
        assertSame(older, ProjectDraftHolder.GetProjectDraft());
        VideoActivity edit = Robolectric.buildActivity(VideoActivity.class, editor).setup().get();
        // The editor reads the clip to add from this preference once the picker started by
        // btn_add_clip answers with result code 100 and no data.
        PreferencesUtil.save(edit, "Tag", "add_one_video_info_key", "{\"path\":\"" + video.getPath() + "\",\"video\":true}");
        edit.findViewById(R.id.btn_add_clip).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), 100, null);
        edit.onBackPressed();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit_ok));
        // A full stop and restart makes the drafts page reload its list.
        pages.pause().stop().restart().start().resume();
        idle();
        // The edited draft now holds two 3000 ms clips, which reads 00:06. The draft built by
        // saveDraft reads 00:00.
        assertEquals("00:06", ((TextView) cell(list, 0, R.id.txt_duration)).getText().toString());
        assertEquals("00:00", ((TextView) cell(list, 1, R.id.txt_duration)).getText().toString());

        // A single delete of the edited draft leaves 2 of the 3 drafts.
        click(cell(list, 0, R.id.btn_del));
        confirmDialog();
        assertEquals(2, ProjectDraftManager.getInstance().getCount());

        // A long click enters selection mode, showing the page's control bar and the activity's
        // select text.
        cell(list, 0, 0).performLongClick();
        idle();
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.control_layout).getVisibility());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.select_text).getVisibility());
        // select_layout selects both remaining drafts, so del_layout empties the list, brings up
        // the empty view and hides the select text.
        click(drafts.findViewById(R.id.select_layout));
        click(drafts.findViewById(R.id.del_layout));
        confirmDialog();
        assertEquals(0, ProjectDraftManager.getInstance().getCount());
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.no_video_text_layout).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.select_text).getVisibility());
    }

    @Test
    public void playShareAndDeleteAWork() {
        // The video4 tab switches to the works page, which lists the two MyMovie files.
        VideoManageAty gallery = GalleryJobsTest.startGallery(home, R.id.btn_home_studio_pages);
        click(gallery.findViewById(R.id.linear_video_manage_video4));
        RecyclerView list = page(gallery, 1).findViewById(R.id.draft_recycview);
        assertEquals(2, list.getAdapter().getItemCount());

        // Play starts an ACTION_VIEW intent with a content URI, which is why setUp clears
        // FileProvider's cached roots.
        click(cell(list, 0, R.id.btn_play));
        Intent play = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content", play.getData().getScheme());
        click(cell(list, 0, R.id.btn_share));
        assertNotNull(shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));

        // Confirming removes the file from disk, records its path in MediaRows.deleted and drops
        // its row.
        click(cell(list, 0, R.id.btn_del));
        confirmDialog();
        assertFalse(video.exists());
        assertTrue(MediaRows.deleted.contains(video.getPath()));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void myStudioPlaysSharesAndDeletes() throws Exception {
        // Gives the audio a 3000 ms duration in the shadow media player, used when the studio
        // plays that row itself.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        home.findViewById(R.id.btn_home_my_studio).performClick();
        StudioActivity studio = Robolectric.buildActivity(StudioActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = studio.findViewById(R.id.recycler_view);
        // The adapter is set only after work that needs real time. The loop polls up to 100 times,
        // 20 ms apart (about 2 s), idling the looper each time.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 0 is the video and is handed out through ACTION_VIEW. Row 1 is the audio, which the
        // adapter plays in its own musicPlayer.
        click(cell(list, 0, R.id.btn_play));
        assertEquals(Intent.ACTION_VIEW, shadowOf(studio).getNextStartedActivity().getAction());
        click(cell(list, 1, R.id.btn_play));
        assertNotNull(ReflectionHelpers.getField(list.getAdapter(), "musicPlayer"));
        click(cell(list, 0, R.id.btn_share));
        assertEquals(Intent.ACTION_SEND, shadowOf(studio).getNextStartedActivity().getAction());

        // Unlike the works page, this delete asks for no confirmation: the file is gone at once.
        click(cell(list, 0, R.id.btn_del));
        assertFalse(video.exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
