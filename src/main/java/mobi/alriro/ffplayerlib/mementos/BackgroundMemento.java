package mobi.alriro.ffplayerlib.mementos;

import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.ffplayerlib.resource.BlurBackgroundRes;
import mobi.alriro.ffplayerlib.resource.ColorBackgroundRes;

/** Saved state of the project background: blurred video, or a colour. */
public class BackgroundMemento implements ObjectMemento {
    private static final long serialVersionUID = 1L;

    private boolean blur;
    private int color;

    /** A new background of the saved kind, still to be restored from this memento. */
    public BackgroundRes createBackgroundRes() {
        return blur ? new BlurBackgroundRes() : new ColorBackgroundRes();
    }

    public boolean isBlur() {
        return blur;
    }

    public void setBlur(boolean blur) {
        this.blur = blur;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
