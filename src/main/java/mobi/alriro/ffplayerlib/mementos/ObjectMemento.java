package mobi.alriro.ffplayerlib.mementos;

import java.io.Serializable;

/**
 * A saved state of an ObjectOriginator. Mementos are Java-serialized into draft files.
 */
public interface ObjectMemento extends Serializable {
}
