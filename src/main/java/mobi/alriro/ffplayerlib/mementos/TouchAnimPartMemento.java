package mobi.alriro.ffplayerlib.mementos;

/** TEMP issue5 placeholder: only the members VideoProject calls. */
public class TouchAnimPartMemento implements ObjectMemento {
    public Object getTouchStickerAnimType() {
        return null;
    }
}
