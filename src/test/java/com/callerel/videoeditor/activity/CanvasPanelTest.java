/*
 * Drives the editor's canvas panel under Robolectric. The setup fakes a 64×32 blue clip through
 * the shadow MediaMetadataRetriever and stores it as the single selected gallery item in the "Tag"
 * preferences. It then opens VideoActivity on that clip, pauses it and opens the background panel.
 * Each test clicks rows of the panel's list and reads the preview by drawing the play view into a
 * bitmap, then either measures its opaque area or samples a pixel. Every click idles the main
 * looper, so work the click posted is finished before the asserts run.
 */
package com.callerel.videoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.view.VideoPlayView;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;

import mobi.alriro.ffplayerlib.core.MediaItemInfo;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The editor's canvas panel over one 2:1 blue clip (1 s, 10 fps). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasPanelTest {
    private VideoActivity activity;

    @Before
    public void openEditor() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File f = new File(c.getCacheDir(), "blue.mp4");
        // The file only has to exist and be empty; its duration, size and frames come from the
        // shadow, looked up by this path.
        new FileOutputStream(f).close();
        String p = f.getPath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "32");
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "10");
        for (int i = 0; i < 10; i++) {
            Bitmap frame = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLUE);
            // Frame times are in microseconds: steps of 100000 put the ten frames 100 ms apart
            // across the 1000 ms duration.
            ShadowMediaMetadataRetriever.addFrame(p, i * 100000L, frame);
        }
        MediaItemInfo info = new MediaItemInfo();
        info.setPath(p);
        info.setVideo(true);
        // Stores a count of 1 and the clip's JSON under the key ending in 0, so exactly one clip
        // is found there.
        PreferencesUtil.putInt(c, "Tag", "gallery_video_info_number_key", 1);
        PreferencesUtil.save(c, "Tag", "gallery_select_video_info_key0", new Gson().toJson(info));
        Intent intent = new Intent(c, VideoActivity.class).putExtra("video_time", 1);
        activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // Pausing keeps the preview on one frame, so pixels sampled after different clicks are
        // comparable.
        activity.pause();
        click(activity.findViewById(R.id.btn_background));
    }

    @Test
    public void eachRatioReshapesThePreview() {
        // Expected width-to-height scales of the list's rows in order. The first, 2, equals the
        // clip's own 64/32.
        float[] scales = {2f, 1f, 4 / 5f, 16 / 9f, 9 / 16f};
        for (int i = 0; i < scales.length; i++) {
            click(item(i).findViewById(R.id.image));
            assertEquals(scales[i], activity.videoProject.getVideoScale(), 0);
            // The preview's drawn area must take the chosen ratio too, not only the project's
            // stored scale.
            int[] box = drawnBox(preview());
            // The 0.05 tolerance absorbs rounding of the pixel counts: a 9/16 box of 405×720 px
            // measures 0.5625 exactly, but one pixel more or less in width moves the ratio by
            // about 0.0014.
            assertEquals(scales[i], box[0] / (float) box[1], 0.05f);
        }
        click(activity.findViewById(R.id.panel_layout).findViewById(R.id.btn_back));
        assertEquals(View.GONE, activity.findViewById(R.id.panel_layout).getVisibility());
    }

    @Test
    public void colourAndBlurShowBehindTheVideo() {
        click(item(4).findViewById(R.id.image));       // 9:16: the 2:1 clip leaves the top bare
        click(activity.findViewById(R.id.ll_bg));
        // The colour row at position 4 must fill the bare area above the clip with exactly
        // 0xfff44336.
        click(item(4).findViewById(R.id.icon_img_circle));
        assertEquals(0xfff44336, topPixel(preview()));
        // The blur row at position 1 fills the bare area from the blurred blue clip, so the
        // sampled pixel is strongly blue with little red.
        click(item(1).findViewById(R.id.icon_img));
        int blur = topPixel(preview());
        assertTrue(Color.blue(blur) > 150 && Color.red(blur) < 50);

        click(activity.findViewById(R.id.btn_text));
        // getNextStartedActivity returns the intent Robolectric recorded for the last
        // startActivity, so this checks the text button opens TextActivity.
        assertEquals(TextActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private View item(int pos) {
        RecyclerView list = activity.findViewById(R.id.panel_layout).findViewById(R.id.recycler_view);
        // The row must be laid out before it can be looked up: findViewHolderForAdapterPosition
        // returns null for a position that is not bound. Scrolling and then idling the looper
        // ensures the row is bound.
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap preview() {
        VideoPlayView v = activity.getPlayView();
        // The bitmap takes the view's laid-out size, and draw paints exactly what the preview
        // shows, transparent margins included.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Width and height of the drawn (opaque) part of the preview. */
    private static int[] drawnBox(Bitmap b) {
        int w = 0, h = 0;
        // Counts opaque pixels along the middle row and middle column, not a bounding box, so any
        // transparent gap on those lines makes the count smaller.
        for (int x = 0; x < b.getWidth(); x++) if (Color.alpha(b.getPixel(x, b.getHeight() / 2)) > 0) w++;
        for (int y = 0; y < b.getHeight(); y++) if (Color.alpha(b.getPixel(b.getWidth() / 2, y)) > 0) h++;
        return new int[]{w, h};
    }

    /** The pixel a tenth of the way down the canvas, in the middle. */
    private static int topPixel(Bitmap b) {
        int x = b.getWidth() / 2;
        int top = 0;
        while (Color.alpha(b.getPixel(x, top)) == 0) top++;
        int bottom = b.getHeight() - 1;
        while (Color.alpha(b.getPixel(x, bottom)) == 0) bottom--;
        // Example: opaque rows 100 to 1099 give 100 + 999 / 10 = 199, a tenth of the way into the
        // drawn area.
        return b.getPixel(x, top + (bottom - top) / 10);
    }
}
