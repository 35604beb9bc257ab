package mobi.alriro.ffplayerlib.frame;

import android.content.Context;

import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;

/**
 * A touch-animated part whose images move along paths, each one driven by a
 * PathPositionListener.
 */
public abstract class PathAnimPart extends AbsTouchAnimPart {
    public PathAnimPart(Context context, long duration) {
        super(context, duration);
    }
}
