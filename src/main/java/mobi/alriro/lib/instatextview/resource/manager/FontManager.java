/*
 * Builds, on first use, one shared list of four asset font paths and hands each out as a FontRes
 * that makes its Typeface on demand from a given context's assets. Indexes follow the order of the
 * array in the constructor.
 */
package mobi.alriro.lib.instatextview.resource.manager;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts the text module offers, each an asset font file.
 */
public class FontManager {
    private static FontManager instance;
    private final List<FontRes> resList = new ArrayList<>();

    private FontManager() {
        for (String path : new String[]{"home/Gotham_Medium.otf", "home/Futura.ttc", "home/HelveticaNeue.otf", "home/HelveticaNeueLTPro_Md.otf"}) {
            resList.add(new FontRes(path));
        }
    }

    public static FontManager getInstance() {
        // Created on the first call; later calls return that same instance and list.
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    public int getCount() {
        return resList.size();
    }

    public FontRes getRes(int index) {
        // The index must be from 0 to getCount() - 1, otherwise ArrayList throws
        // IndexOutOfBoundsException.
        return resList.get(index);
    }

    public static class FontRes {
        private final String fontFileName;

        FontRes(String fontFileName) {
            this.fontFileName = fontFileName;
        }

        public Typeface getFontTypeface(Context context) {
            // Reads the font file from the assets again on every call; nothing here keeps the
            // result.
            return Typeface.createFromAsset(context.getAssets(), fontFileName);
        }
    }
}
