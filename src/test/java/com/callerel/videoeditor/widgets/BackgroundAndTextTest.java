/*
 * Robolectric tests, with native graphics so drawing yields real pixels, for the text and
 * background pickers. One test types into the text activity's edit field and checks that the
 * show-text view both holds the string and paints white pixels for it. The other puts a shape
 * layout, a background view and colour and style adapters on a bare activity screen. It clicks one
 * item in each, then checks the order of the names their listeners record and which selection
 * masks show. Each click drains the main looper before the next step, so listener and adapter
 * updates have landed.
 */
package com.callerel.videoeditor.widgets;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.activity.TextActivity;
import com.callerel.videoeditor.resources.BgColorImageRes;
import com.callerel.videoeditor.widgets.adapters.BackgroundColorAdapter;
import com.callerel.videoeditor.widgets.adapters.BackgroundStyleAdapter;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.ShowTextView;
import mobi.alriro.cutoutlayout.widget.CutoutShapeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundAndTextTest {
    @Test
    public void typedTextIsDrawn() {
        TextActivity activity = Robolectric.buildActivity(TextActivity.class).setup().get();
        ShowTextView view = activity.findViewById(R.id.show_text_view);
        // Before any text is typed the view paints no fully opaque white pixel, so the later count
        // comes only from the typed string.
        assertEquals(0, whitePixels(view));
        ((EditText) activity.findViewById(R.id.edit_text)).setText("Hello");
        assertEquals("Hello", view.charSequence.toString());
        // More than 50 exact white pixels shows the glyphs were rendered, not just that the string
        // was stored.
        assertTrue(whitePixels(view) > 50);
    }

    /** The README example: each part placed on a screen reports the item picked in it. */
    @Test
    public void hostlessPartsReportTheirPicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(screen);
        List<String> picks = new ArrayList<>();

        CutoutShapeLayout shapes = new CutoutShapeLayout(activity);
        shapes.setOnShapeSelectedListener((itemView, pos, res) -> picks.add(res.getName()));
        screen.addView(shapes, LinearLayout.LayoutParams.MATCH_PARENT, 150);
        VideoBgViiew bgView = new VideoBgViiew(activity);
        bgView.setBgListener(res -> picks.add(res.getName()));
        screen.addView(bgView);
        BackgroundColorAdapter colors = new BackgroundColorAdapter(activity);
        BackgroundStyleAdapter styles = new BackgroundStyleAdapter(activity);
        colors.setBgListener(res -> picks.add(Integer.toHexString(((BgColorImageRes) res).getColor())));
        // Picking a style also calls updata on the colour adapter; the test expects this to hide
        // the colour mask shown by the earlier colour pick.
        styles.setBgListener(res -> { picks.add(res.getName()); colors.updata(); });
        RecyclerView colorList = list(screen, colors), styleList = list(screen, styles);
        // Runs the pending layout so the lists create view holders; without it the position
        // lookups in click and mask would find none.
        shadowOf(getMainLooper()).idle();

        click(shapes.findViewById(mobi.alriro.cutoutlayout.R.id.shape_list), 2, 0);
        click(bgView.findViewById(R.id.recycler_view), 1, R.id.icon_img);
        click(colorList, 3, R.id.img_color);
        assertEquals(View.VISIBLE, mask(colorList, 3, R.id.mask_img));
        click(styleList, 1, R.id.img_style);
        // Picks arrive in click order: shape name, background name, colour as unpadded ARGB hex
        // from Integer.toHexString, then style name.
        assertEquals("[triangle, blur, fff44336, style_02]", picks.toString());
        assertEquals(View.GONE, mask(colorList, 3, R.id.mask_img));
        // The shape list's picked row at position 2 keeps its selection mark after the later picks
        // in the other lists.
        assertEquals(View.VISIBLE, mask(shapes.findViewById(mobi.alriro.cutoutlayout.R.id.shape_list), 2,
                mobi.alriro.cutoutlayout.R.id.img_select));
    }

    private static RecyclerView list(LinearLayout screen, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(screen.getContext());
        // Horizontal, unreversed layout at full width and 150 px high, the same height the shape
        // layout gets.
        list.setLayoutManager(new LinearLayoutManager(screen.getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
        screen.addView(list, LinearLayout.LayoutParams.MATCH_PARENT, 150);
        return list;
    }

    private static int mask(View list, int pos, int id) {
        // Throws a NullPointerException if no holder is bound at that position, so call it only
        // after the list has been laid out.
        return ((RecyclerView) list).findViewHolderForAdapterPosition(pos).itemView.findViewById(id).getVisibility();
    }

    private static void click(View list, int pos, int id) {
        View item = ((RecyclerView) list).findViewHolderForAdapterPosition(pos).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
        // Drains the main looper so listener callbacks and adapter updates posted by the click
        // finish before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    private static int whitePixels(View view) {
        // The bitmap takes the view's laid-out size, so the view must already have a non-zero
        // width and height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Counts only exact opaque white; anti-aliased edge pixels and the transparent
                // background are not counted.
                if (bitmap.getPixel(x, y) == 0xffffffff) count++;
            }
        }
        return count;
    }
}
