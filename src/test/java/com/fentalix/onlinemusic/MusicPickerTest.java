/*
 * Robolectric tests for the music picker activity's list pages. registerTrack gives the media
 * shadows a 3-second duration for a path. page switches the pager and lays out that page's list at
 * 720×1200. click taps a row child, drains the main looper and lays out again so holders match the
 * adapter's new state. The tests play and stop a bundled track on page 1, then delete one download
 * on page 2 and use the other, checking the result the activity finishes with.
 */
package com.fentalix.onlinemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.fentalix.onlinemusic.utils.MusicSysConfig;

import java.io.File;
import java.io.FileOutputStream;

import mobi.alriro.ffplayerlib.resource.MusicRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPickerTest {
    /** Registers a track the way a device would read it: 3 s long. */
    static void registerTrack(String path) {
        // Both shadows need the entry: the player to prepare and play the path, the retriever to
        // report its duration. MediaInfo takes the duration in ms and a zero preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
    }

    public static RecyclerView page(OnlineMusicActivity activity, int index) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The page fragment's root view is cast straight to the list, so each page's root must be
        // a RecyclerView.
        RecyclerView rv = (RecyclerView) ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
        // A fixed measure and layout binds view holders without a window frame, and
        // findViewHolderForAdapterPosition needs them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 1200);
        return rv;
    }

    public static void click(RecyclerView rv, int position, int id) {
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Lays out again so removed or changed rows rebind before the next position lookup.
        rv.layout(0, 0, 720, 1200);
    }

    @Test
    public void rowPlaysAndStopsItsBundledTrack() {
        OnlineMusicActivity activity = Robolectric.buildActivity(OnlineMusicActivity.class).setup().get();
        // The path sits under the activity's files dir, so it is registered after setup but before
        // the row is clicked and played.
        registerTrack(new File(activity.getFilesDir(), "music/Beat.wav").getPath());
        RecyclerView rv = page(activity, 1);
        assertEquals(3, rv.getAdapter().getItemCount());
        click(rv, 0, R.id.item_layout);
        assertTrue(activity.isPlay());
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(row.findViewById(R.id.second_info).isShown());
        click(rv, 0, R.id.btn_music_play);
        assertFalse(activity.isPlay());
        click(rv, 0, R.id.item_layout);
        // A second row click while stopped does not restart playback; it collapses the row, hiding
        // second_info.
        assertFalse(activity.isPlay());
        assertFalse(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.second_info).isShown());
    }

    @Test
    public void useReturnsTheTrackAndDeleteRemovesADownload() throws Exception {
        // Both 16-byte files exist before setup, and the download page lists them as 2 rows.
        File dir = new File(MusicSysConfig.dir);
        dir.mkdirs();
        File song = new File(dir, "Song.m4a");
        new FileOutputStream(song).write(new byte[16]);
        File other = new File(dir, "Tune.m4a");
        new FileOutputStream(other).write(new byte[16]);
        registerTrack(song.getPath());
        registerTrack(other.getPath());
        ActivityController<OnlineMusicActivity> controller = Robolectric.buildActivity(OnlineMusicActivity.class).setup();
        RecyclerView rv = page(controller.get(), 2);
        assertEquals(2, rv.getAdapter().getItemCount());
        click(rv, 0, R.id.item_layout);
        click(rv, 0, R.id.download_music_del);
        // Deleting the row being played removes the file, stops playback and drops the row,
        // leaving Tune at position 0.
        assertFalse(song.exists());
        assertFalse(controller.get().isPlay());
        assertEquals(1, rv.getAdapter().getItemCount());

        click(rv, 0, R.id.item_layout);
        click(rv, 0, R.id.music_use);
        assertTrue(controller.get().isFinishing());
        Intent result = shadowOf(controller.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        MusicRes res = OnlineMusicActivity.getMusicRes(result);
        assertEquals(other.getPath(), res.getMusicNativePath());
        assertEquals("Tune", res.getMusicName());
        // The returned track carries the file path, the name without its .m4a extension and the
        // 3000 ms duration from registerTrack.
        assertEquals(3000, res.getMusicTime());
    }
}
