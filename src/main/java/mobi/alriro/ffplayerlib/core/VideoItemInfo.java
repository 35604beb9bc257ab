package mobi.alriro.ffplayerlib.core;

/**
 * A video or image read back from the gallery's JSON (MediaItemInfo's fields), or a saved work the
 * studio lists.
 */
public class VideoItemInfo extends MediaItemInfo {
}
