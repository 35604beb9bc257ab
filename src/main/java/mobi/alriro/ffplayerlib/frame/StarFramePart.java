package mobi.alriro.ffplayerlib.frame;

/**
 * 星星: the image frame/star/01.png over the whole canvas.
 */
public class StarFramePart extends FramePart {
    public StarFramePart() {
        this(0, 0, 0, 0, 0);
    }

    public StarFramePart(int phoneWidth, long startTime, long endTime, float w, float h) {
        super(phoneWidth, startTime, endTime, w, h);
        bitmap = loadBitmap("frame/star/01.png");
    }
}
