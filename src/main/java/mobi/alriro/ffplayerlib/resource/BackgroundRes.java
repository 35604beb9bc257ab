/*
 * Base of the canvas backgrounds: it hands subclasses an empty BackgroundMemento to fill in,
 * restores nothing itself, and gives every background the same mark.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.mementos.BackgroundMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectOriginator;
import mobi.alriro.lib.resource.WBRes;

/** What the project canvas shows behind the video; saved as a BackgroundMemento. */
public abstract class BackgroundRes extends WBRes implements ObjectOriginator {

    @Override
    public BackgroundMemento createMemento() {
        return new BackgroundMemento();
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
    }

    @Override
    public long getOriginatorMark() {
        // Constant, so backgrounds are never told apart by their mark.
        return 0;
    }
}
