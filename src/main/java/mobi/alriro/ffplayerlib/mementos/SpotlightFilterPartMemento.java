package mobi.alriro.ffplayerlib.mementos;

/** Saved state of a SpotlightFilterPart: restore rebuilds that class. */
public class SpotlightFilterPartMemento extends FilterPartMemento {
    private static final long serialVersionUID = 1L;
}
