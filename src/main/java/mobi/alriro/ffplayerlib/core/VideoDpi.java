package mobi.alriro.ffplayerlib.core;

/** Output resolution: the short side of the exported video in pixels. */
public enum VideoDpi {
    DPI_320(320), DPI_480(480), DPI_720(720), DPI_1080(1080);

    private final int size;

    VideoDpi(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
