package mobi.alriro.ffplayerlib.frame;

import android.content.Context;

/**
 * 单色: the animated image frame/gif/monoch.gif over the whole canvas. Like any GifFramePart, call
 * initPaint once before drawing (restoreFromMemento does).
 */
public class MonochGifFramePart extends GifFramePart {
    public MonochGifFramePart(Context context) {
        super(context);
        gifPath = "frame/gif/monoch.gif";
    }
}
