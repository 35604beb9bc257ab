package mobi.alriro.ffplayerlib.frame;

import android.content.Context;

/**
 * 水滴: the animated image frame/gif/drop.gif over the whole canvas. Like any GifFramePart, call
 * initPaint once before drawing (restoreFromMemento does).
 */
public class DropGifFramePart extends GifFramePart {
    public DropGifFramePart(Context context) {
        super(context);
        gifPath = "frame/gif/drop.gif";
    }
}
