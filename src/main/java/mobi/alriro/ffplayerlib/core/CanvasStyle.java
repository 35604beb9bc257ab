package mobi.alriro.ffplayerlib.core;

/** How a part's frame sits in the project canvas: whole inside it, or filling it. */
public enum CanvasStyle {
    FIT, FILL
}
