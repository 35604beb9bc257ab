package mobi.alriro.ffplayerlib.mementos;

/**
 * An object that saves its state to a memento and restores it from one.
 */
public interface ObjectOriginator {
    ObjectMemento createMemento();

    void restoreFromMemento(ObjectMemento memento);

    /** Links a memento to the live object it was made from, across undo and redo. */
    long getOriginatorMark();
}
