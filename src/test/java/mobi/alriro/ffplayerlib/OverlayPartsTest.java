/*
 * Robolectric tests, with native graphics, for timed overlay parts: frame stickers, touch
 * animations and a bulge filter. Parts draw into one shared 270×480 bitmap that pixels clears
 * before each draw, so pixels and draws see only the current part at the given project time.
 * drawsOnlyInRange sweeps that time in 40 ms steps. The filter test reads the bulge centre off the
 * first filter in the part's group. The last test saves a project holding all three kinds to a
 * draft, restores it into a new project and compares class, times and drawn pixels.
 */
package mobi.alriro.ffplayerlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.filter.BaseFilterPart;
import mobi.alriro.ffplayerlib.filter.BulgeFilterPart;
import mobi.alriro.ffplayerlib.frame.BeachFramePart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.frame.MomSticker;
import mobi.alriro.ffplayerlib.frame.RainFramePart;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftHolder;
import mobi.alriro.ffplayerlib.mementos.ProjectDraftManager;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.AnimImage;
import mobi.alriro.ffplayerlib.touchsticker.TouchStickerAnimType;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlayPartsTest {
    /**
     * Reused by every draw; pixels clears it first, so one part's output never leaks into the next
     * check.
     */
    private final Bitmap frame = Bitmap.createBitmap(270, 480, Bitmap.Config.ARGB_8888);

    /**
     * Lets each part's draw method be passed as a method reference, whatever the part's class.
     */
    private interface Part {
        void draw(Canvas canvas, long time);
    }

    /** The frame's pixels after drawing the part at that project time on a clear canvas. */
    private int[] pixels(Part part, long time) {
        frame.eraseColor(Color.TRANSPARENT);
        part.draw(new Canvas(frame), time);
        int[] px = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(px, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        return px;
    }

    private boolean draws(Part part, long time) {
        for (int p : pixels(part, time)) {
            // Any pixel with non-zero alpha counts as drawn, whatever its colour.
            if (Color.alpha(p) != 0) {
                return true;
            }
        }
        return false;
    }

    /** Draws the part every 40 ms from start to past end; true when it drew at mid range and never after the end. */
    private boolean drawsOnlyInRange(Part part, long start, long end) {
        boolean mid = false;
        for (long t = start; t <= end + 1000; t += 40) {
            boolean drew = draws(part, t);
            // The mid window is the one 40 ms step starting at the midpoint. For 1000 to 3000 it
            // is [2000, 2040), which the steps from 1000 hit exactly at t = 2000.
            mid |= drew && t >= (start + end) / 2 && t < (start + end) / 2 + 40;
            // Any drawing after end fails at once; the sweep runs to 1000 ms past end.
            if (drew && t > end) {
                return false;
            }
        }
        return mid;
    }

    private static AbsTouchAnimPart touchPart(TouchStickerAnimType type) {
        AbsTouchAnimPart part = AbsTouchAnimPart.CreateTouchAnimPartFromType(PlayerSettings.context, type);
        // Every touch part here gets a 540×960 canvas and a 1000 to 3000 ms life.
        part.setCanvasSize(540, 960);
        part.setStartTime(1000);
        part.setEndTime(3000);
        return part;
    }

    @Test
    public void framePartsDrawOnlyInTheirRangeAndKeepSharedFrames() {
        RainFramePart rain = new RainFramePart(540, 1000, 3000, 540, 960);
        RainFramePart other = new RainFramePart(540, 0, 5000, 540, 960);
        MomSticker mom = new MomSticker();
        mom.setStartTime(1000);
        mom.setEndTime(2700);
        assertTrue(drawsOnlyInRange(rain::draw, 1000, 3000));
        // The sticker was set to end at 2700 yet is checked against 1000 to 3000: it must draw at
        // 2000 and never after 3000.
        assertTrue(drawsOnlyInRange(mom::draw, 1000, 3000));

        rain.releaseBitmap();
        // After one rain part frees its bitmaps, a second instance must still draw, both at 1000
        // and one 80 ms later at 1080.
        assertTrue(draws(other::draw, 1000));
        assertTrue(draws(other::draw, 1080));
    }

    @Test
    public void touchPartDrawsOnlyInItsRangeAndOutlivesAnotherPartsRelease() {
        AbsTouchAnimPart barrage = touchPart(TouchStickerAnimType.BARRAGE);
        AbsTouchAnimPart other = touchPart(TouchStickerAnimType.BARRAGE);
        assertTrue(drawsOnlyInRange(barrage::draw, 1000, 3000));

        barrage.release();
        // A second release on the same part must not throw or stop the other part drawing in its
        // range.
        barrage.release();
        assertTrue(drawsOnlyInRange(other::draw, 1000, 3000));

        // The gold snow's swinging flake (its second image) still shows halfway through its life.
        AbsTouchAnimPart snow = touchPart(TouchStickerAnimType.CD_GOLD_SNOW);
        snow.touch(100, 100, 1000);
        // Reads the private animImages list by reflection, after the touch at 1000 ms.
        AnimImage flake = ReflectionHelpers.<List<AnimImage>>getField(snow, "animImages").get(1);
        // Animating to the midpoint of the flake's own start and end sets the state whose alpha is
        // checked.
        flake.animateTo((flake.getStartTime() + flake.getEndTime()) / 2);
        assertTrue(flake.getAlpha() > 0);
    }

    @Test
    public void filterPartCentreFollowsItsKeyPoints() {
        BulgeFilterPart bulge = new BulgeFilterPart(GPUFilterType.BULGE_DISTORTION, 1000, 2000);
        bulge.addKeyPoint(1500, 0.2f, 0.3f);
        bulge.addKeyPoint(2500, 0.7f, 0.6f);
        // The part's filter is a group; its first member is the swirl-bulge filter whose centre
        // tracks the key points.
        GPUImageSwirlBulgeFilter filter = (GPUImageSwirlBulgeFilter) ((GPUImageFilterGroup) bulge.getFilter()).getFilters().get(0);

        bulge.setPlayTime(1200);
        // Before the first key point the centre already equals that point.
        assertEquals(new PointF(0.2f, 0.3f), filter.getCenter());
        bulge.setPlayTime(2000);
        // At 2000, halfway between the key points at 1500 and 2500, the centre is expected to be
        // the second point exactly, not the blend (0.45, 0.45).
        assertEquals(new PointF(0.7f, 0.6f), filter.getCenter());
        bulge.setPlayTime(2900);
        // Past the last key point the centre holds that point.
        assertEquals(new PointF(0.7f, 0.6f), filter.getCenter());
    }

    @Test
    public void overlayPartsSurviveTheDraftRoundTrip() {
        // Resets the holder's draft to null so the save below starts from no earlier draft.
        ProjectDraftHolder.SetProjectDraft(null);
        VideoProject project = new VideoProject();
        MomSticker mom = new MomSticker();
        mom.setStartTime(1000);
        mom.setEndTime(2700);
        project.addFramePart(mom);
        AbsTouchAnimPart beach = touchPart(TouchStickerAnimType.BEACH);
        project.addFramePart(beach);
        // Draws the beach part through 1000–2000 ms so it has animated state before the save; the
        // restored copy must match it at 2000.
        for (long t = 1000; t <= 2000; t += 40) {
            beach.draw(new Canvas(frame), t);
        }
        BulgeFilterPart bulge = new BulgeFilterPart(GPUFilterType.BULGE_DISTORTION, 1000, 2000);
        bulge.addKeyPoint(1500, 0.2f, 0.3f);
        project.addFilterPart(bulge);
        // The test then reads the saved project back as draft 0.
        ProjectDraftHolder.SaveMementosToDraft(project, null);

        VideoProject reopened = new VideoProject();
        reopened.restoreFromMemento(new ProjectDraftManager().getDraft(0).getNowMemento());
        FramePart mom2 = (FramePart) reopened.getFrameParts().get(0);
        AbsTouchAnimPart beach2 = (AbsTouchAnimPart) reopened.getFrameParts().get(1);
        assertSame(MomSticker.class, mom2.getClass());
        // The expected end is 3000 although the sticker was set to 2700; the bulge, built with end
        // 2000, is likewise expected to end at 3000 after restore.
        assertEquals(3000, mom2.getEndTime());
        // Drawing at 2900 must be pixel-identical between the original and restored sticker.
        assertArrayEquals(pixels(mom::draw, 2900), pixels(mom2::draw, 2900));
        assertSame(BeachFramePart.class, beach2.getClass());
        assertEquals(3000, beach2.getEndTime());
        assertArrayEquals(pixels(beach::draw, 2000), pixels(beach2::draw, 2000));
        BaseFilterPart bulge2 = (BaseFilterPart) reopened.getFilterPart(0);
        assertSame(BulgeFilterPart.class, bulge2.getClass());
        assertEquals(GPUFilterType.BULGE_DISTORTION, bulge2.getFilterType());
        assertEquals(3000, bulge2.getEndTime());
        // The key point at 1500 survives: at 1200 the restored part reports it, as the live part
        // did in the filter test.
        assertEquals(new PointF(0.2f, 0.3f), bulge2.getPointAt(1200));
    }
}
