package mobi.alriro.lib.instatextview.textview;

import android.graphics.Typeface;

import java.util.List;

/** The text module's view; holds the fonts it offers, in FontManager's order. */
public class InstaTextView {
    private static List<Typeface> tfList;

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }
}
