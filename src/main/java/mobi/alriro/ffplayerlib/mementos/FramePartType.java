package mobi.alriro.ffplayerlib.mementos;

/** TEMP issue5 placeholder. */
public enum FramePartType {
}
