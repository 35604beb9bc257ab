/*
 * Holds one ARGB colour, black until set, and carries it to and from a BackgroundMemento.
 */
package mobi.alriro.ffplayerlib.resource;

import android.graphics.Color;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;

/** A plain colour (ARGB) behind the video. */
public class ColorBackgroundRes extends BackgroundRes {
    private int color = Color.BLACK;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public BackgroundMemento createMemento() {
        // Built on the base memento, so the blur flag stays at its default.
        BackgroundMemento m = super.createMemento();
        m.setColor(color);
        return m;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        // Any other kind of memento leaves the colour as it was.
        if (memento instanceof BackgroundMemento) {
            color = ((BackgroundMemento) memento).getColor();
        }
    }
}
