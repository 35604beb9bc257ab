package mobi.alriro.ffplayerlib.touchsticker;

import android.content.Context;

import mobi.alriro.ffplayerlib.core.OverlayPart;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.ffplayerlib.mementos.TouchAnimPartMemento;

/** TEMP issue5 placeholder: only the members VideoProject calls. */
public abstract class AbsTouchAnimPart implements OverlayPart, ObjectOriginator {
    public abstract TouchAnimPartMemento createMemento();

    public void release() {
    }

    public static AbsTouchAnimPart CreateTouchAnimPartFromType(Context context, Object type) {
        return null;
    }
}
