package mobi.alriro.ffplayerlib.frame;

/**
 * 帽子: the image frame/hat/01.png over the whole canvas.
 */
public class HatFramePart extends FramePart {
    public HatFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public HatFramePart(int phoneWidth, long startTime, long endTime, float w, float h) {
        super(phoneWidth, startTime, endTime, w, h);
        bitmap = loadBitmap("frame/hat/01.png");
    }
}
