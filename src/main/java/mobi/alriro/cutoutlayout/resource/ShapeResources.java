/*
 * Holds one WBRes for each name in SHAPES, in that order, each pointing at its icon under
 * assets/cutout/shape/. getInstance builds the list once and keeps it for the process; getCount
 * and getRes index into it.
 */
package mobi.alriro.cutoutlayout.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;

/**
 * The cut-out shapes; icons under assets/cutout/shape/.
 */
public class ShapeResources {
    private static final String[] SHAPES = {"circle", "square", "triangle", "star", "heart"};
    private static ShapeResources instance;
    private final List<WBRes> resList = new ArrayList<>();

    private ShapeResources(Context context) {
        for (String shape : SHAPES) {
            WBRes res = new WBRes();
            res.setContext(context);
            res.setName(shape);
            res.setIconFileName("cutout/shape/" + shape + ".png");
            resList.add(res);
        }
    }

    public static ShapeResources getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the static instance holds no activity; contexts
            // passed on later calls are ignored.
            instance = new ShapeResources(context.getApplicationContext());
        }
        return instance;
    }

    public int getCount() {
        return resList.size();
    }

    public WBRes getRes(int i) {
        // Throws for i outside 0 to getCount() - 1.
        return resList.get(i);
    }
}
