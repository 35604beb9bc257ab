/*
 * Robolectric tests that drive the gallery screen, VideoManageAty, from the home launcher's
 * buttons over a fake media library of two 3 s clips and one photo. setUp registers MediaRows
 * before adding any rows, because register empties them, then gives the clips metadata and starts
 * HomeActivity. Each test calls startGallery to click a button and build the screen HomeActivity
 * asked for, then uses page and pick to tap rows in the pager's lists, idling the main looper
 * after each step so posted work runs. Results are read from the preferences the gallery writes
 * under "Tag", from the intents it starts and from the editor built from them.
 */
package com.callerel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.callerel.videoeditor.R;
import com.google.gson.Gson;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.ffplayerlib.part.ImageVideoPart;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
    /**
     * Paths of the files setUp creates, compared with the paths the gallery saves as JSON in
     * preferences.
     */
    private String video1;
    private String video2;
    private String photo;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        MediaRows.register();
        // The files go under external storage's DCIM folder; MediaRows lists their full paths in
        // its _data column.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // A duration above zero puts the row in the video list, so both clips show on the video
        // page.
        video1 = MediaRows.add(dir, 1, "v1.mp4", 3000);
        video2 = MediaRows.add(dir, 2, "v2.mp4", 3000);
        for (String path : new String[]{video1, video2}) {
            // The same 3000 ms, 64x32, 30-frame metadata for both clips; the 64x32 size is the 2:1
            // ratio the size dialog offers first.
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "30");
        }
        // A duration of 0 lists the photo among the images, which the second page shows.
        photo = MediaRows.add(dir, 3, "p1.jpg", 0);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Clicks a launcher button and starts the screen it asked for. */
    static VideoManageAty startGallery(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        // The intent is peeked and then the queue is cleared, so a later getNextStartedActivity on
        // home returns only what it starts after this point.
        Intent intent = shadowOf(home).peekNextStartedActivity();
        shadowOf(home).clearNextStartedActivities();
        VideoManageAty gallery = Robolectric.buildActivity(VideoManageAty.class, intent).setup().get();
        // Idling lets the gallery's posted loading finish, so the list rows exist before a test
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /**
     * Gives the root view of the pager fragment at the index, cast to the RecyclerView it is
     * expected to be; index 0 lists the clips and 1 the photo, as the picks in the tests show.
     */
    static RecyclerView page(VideoManageAty gallery, int index) {
        ViewPager pager = gallery.findViewById(R.id.vp_video_manage_viewpage);
        return (RecyclerView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    static void pick(RecyclerView page, int position) {
        // The row must already be laid out; findViewHolderForAdapterPosition returns null for a
        // row that is not, and the click would throw.
        page.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickReorderRemoveAndOpenTheEditor() {
        VideoManageAty gallery = startGallery(home, R.id.btn_home_edit);
        pick(page(gallery, 0), 0);
        pick(page(gallery, 0), 1);
        pick(page(gallery, 1), 0);
        RecyclerView strip = gallery.findViewById(R.id.selet_recycler_view);
        // Three picks give four adapter items in the strip; the move and delete below address the
        // picks at positions 1 to 3.
        assertEquals(4, strip.getAdapter().getItemCount());
        // Drag the photo (last) onto the first place, then delete v2 (now second).
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(ReflectionHelpers.getField(gallery, "itemTouchHelper"), "mCallback");
        callback.onMove(strip, strip.findViewHolderForAdapterPosition(3), strip.findViewHolderForAdapterPosition(1));
        shadowOf(Looper.getMainLooper()).idle();
        strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing v2 from the strip also clears its selection mark on the video page, while v1
        // stays marked.
        assertTrue(page(gallery, 0).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_select).isSelected());
        assertTrue(!page(gallery, 0).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_select).isSelected());

        // Next opens a dialog to choose the output size before the editor starts.
        gallery.findViewById(R.id.btn_next).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(R.id.size_list)).getChildAt(3).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();

        // After the delete only two items are saved, one JSON key per item with its strip index as
        // suffix.
        assertEquals(2, PreferencesUtil.getInt(gallery, "Tag", "gallery_video_info_number_key"));
        // VideoCanvasView offers the clips' 2:1, the photo's 1:1, then 1:1, 4:5, 16:9 and 9:16.
        assertEquals(4, PreferencesUtil.getInt(gallery, "Tag", "PRE_SELECTION_VIDEO_SIZE"));
        Gson gson = new Gson();
        // Key order follows the strip after the reorder: the photo first, then v1.
        assertEquals(photo, gson.fromJson(PreferencesUtil.get(gallery, "Tag", "gallery_select_video_info_key0"), MediaItemInfo.class).getPath());
        assertEquals(video1, gson.fromJson(PreferencesUtil.get(gallery, "Tag", "gallery_select_video_info_key1"), MediaItemInfo.class).getPath());
        Intent editor = shadowOf(gallery).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(5, editor.getIntExtra("video_time", 0));
        // The gallery finishes once it has started the editor.
        assertTrue(gallery.isFinishing());

        // The editor is built from the gallery's intent and rebuilds its project from the saved
        // preferences.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, editor).setup().get();
        assertEquals(2, video.videoProject.getVideoPartCount());
        // The photo becomes an ImageVideoPart, placed first as in the strip.
        assertTrue(video.videoProject.getVideoPart(0) instanceof ImageVideoPart);
        assertEquals(video1, video.videoProject.getVideoPart(1).getVideoSource().getPath());
        assertEquals(16 / 9f, video.videoProject.getVideoScale(), 0.001);
    }

    @Test
    public void addAClipFromTheEditor() throws Exception {
        // This setup gives the editor a project of one part, v1.
        VideoManageAty gallery = startGallery(home, R.id.btn_home_edit);
        pick(page(gallery, 0), 0);
        gallery.findViewById(R.id.btn_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        ActivityController<VideoActivity> editor = Robolectric.buildActivity(VideoActivity.class, shadowOf(gallery).getNextStartedActivity()).setup();
        VideoActivity video = editor.get();

        // Add clip starts the gallery again, now as a picker whose single pick ends it.
        video.findViewById(R.id.btn_add_clip).performClick();
        Intent add = shadowOf(video).getNextStartedActivity();
        VideoManageAty picker = Robolectric.buildActivity(VideoManageAty.class, add).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pick(page(picker, 0), 1);
        // The picker's result is handed to the editor by hand with receiveResult, after which v2
        // is the project's second part.
        shadowOf(video).receiveResult(add, shadowOf(picker).getResultCode(), null);
        assertEquals(2, video.videoProject.getVideoPartCount());
        assertEquals(video2, video.videoProject.getVideoPart(1).getVideoSource().getPath());

        // Leaving the picker by its back arrow: it finishes first, so its start reaches the open
        // editor (singleTop), whose project stays; by the back key it only finishes.
        for (int way = 0; way < 2; way++) {
            video.findViewById(R.id.btn_add_clip).performClick();
            add = shadowOf(video).getNextStartedActivity();
            picker = Robolectric.buildActivity(VideoManageAty.class, add).setup().get();
            if (way == 0) {
                picker.findViewById(R.id.gallery_bark).performClick();
                Intent back = shadowOf(picker).getNextStartedActivity();
                // The editor is declared singleTop, so the back arrow's start reaches it through
                // newIntent, which editor.newIntent plays here.
                assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, video.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
                editor.newIntent(back);
            } else {
                picker.onBackPressed();
            }
            assertTrue(picker.isFinishing());
            // Whatever result code the picker left is delivered, and the project must still hold
            // the same two parts with v2 second.
            shadowOf(video).receiveResult(add, shadowOf(picker).getResultCode(), null);
            assertEquals(2, video.videoProject.getVideoPartCount());
            assertEquals(video2, video.videoProject.getVideoPart(1).getVideoSource().getPath());
        }
    }

    @Test
    public void videoToMp3PicksOneVideoThenStartsTheExtraction() {
        VideoManageAty gallery = startGallery(home, R.id.btn_home_mp3);
        // The mp3 button opens the gallery in its one-video mode.
        assertEquals(VideoManageAty.ADD_VIDEO, gallery.getIntent().getIntExtra("gallery_type_key", 0));
        pick(page(gallery, 0), 0);
        // A single pick in this mode is saved under its own key rather than the numbered list.
        assertEquals(video1, new Gson().fromJson(PreferencesUtil.get(gallery, "Tag", "add_one_video_info_key"), MediaItemInfo.class).getPath());
        // The gallery ends with result code 100 on the first pick, without a Next step.
        assertEquals(100, shadowOf(gallery).getResultCode());
        // Handing that result back to home, for the gallery's own intent, makes home start the
        // extraction screen.
        shadowOf(home).receiveResult(gallery.getIntent(), 100, null);
        assertEquals(VideoToMP3Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reverseAndSpeedStartWithTheFirstPick() {
        int[] buttons = {R.id.btn_home_reverse, R.id.btn_home_speed};
        Class<?>[] screens = {ReversedActivity.class, SpeedActivity.class};
        // home is reused across both rounds; startGallery cleared its queue of started intents
        // each time.
        for (int i = 0; i < 2; i++) {
            VideoManageAty gallery = startGallery(home, buttons[i]);
            // v2 is picked before v1, so the saved single video, v2, shows the first pick wins.
            pick(page(gallery, 0), 1);
            pick(page(gallery, 0), 0);
            gallery.findViewById(R.id.btn_next).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
            assertEquals(video2, new Gson().fromJson(PreferencesUtil.get(gallery, "Tag", "add_one_video_info_key"), MediaItemInfo.class).getPath());
            assertEquals(screens[i].getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
