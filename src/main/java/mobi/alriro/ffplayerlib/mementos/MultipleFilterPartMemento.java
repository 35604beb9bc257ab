package mobi.alriro.ffplayerlib.mementos;

/** Saved state of a MultipleFilterPart: restore rebuilds that class. */
public class MultipleFilterPartMemento extends FilterPartMemento {
    private static final long serialVersionUID = 1L;
}
