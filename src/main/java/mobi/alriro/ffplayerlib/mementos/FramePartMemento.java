package mobi.alriro.ffplayerlib.mementos;

/** TEMP issue5 placeholder: only the members VideoProject calls. */
public class FramePartMemento implements ObjectMemento {
    public FramePartType getFramePartType() {
        return null;
    }
}
