package mobi.alriro.ffplayerlib.frame;

/**
 * 灯光: the image frame/light/01.png over the whole canvas.
 */
public class LightFramePart extends FramePart {
    public LightFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public LightFramePart(int phoneWidth, long startTime, long endTime, float w, float h) {
        super(phoneWidth, startTime, endTime, w, h);
        bitmap = loadBitmap("frame/light/01.png");
    }
}
