package mobi.alriro.ffplayerlib.core;

import mobi.alriro.ffplayerlib.mementos.FilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.MultipleFilterPartMemento;
import mobi.alriro.ffplayerlib.part.FilterPart;

/** A filter part saved as a MultipleFilterPartMemento, so it comes back as this class. */
public class MultipleFilterPart extends FilterPart {

    public MultipleFilterPart() {
    }

    @Override
    protected FilterPartMemento newMemento() {
        return new MultipleFilterPartMemento();
    }
}
