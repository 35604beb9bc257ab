/*
 * Pairs a transition type with the icon shown when it is selected; equality and hashing go by the
 * type alone.
 */
package mobi.alriro.ffplayerlib.resource;

import mobi.alriro.ffplayerlib.core.TransitionEffect;
import mobi.alriro.lib.resource.WBRes;

/** A transition the user can pick; two are equal when their transition types are. */
public class TransRes extends WBRes {
    private String selectedIconPath;
    private TransitionEffect.VideoTransType videoTransType;

    public String getSelectedIconPath() {
        return selectedIconPath;
    }

    public void setSelectedIconPath(String selectedIconPath) {
        this.selectedIconPath = selectedIconPath;
    }

    public TransitionEffect.VideoTransType getVideoTransType() {
        return videoTransType;
    }

    public void setVideoTransType(TransitionEffect.VideoTransType videoTransType) {
        this.videoTransType = videoTransType;
    }

    @Override
    public boolean equals(Object o) {
        // The icon path and inherited fields are ignored, so two entries of the same type match,
        // and two with null types match too.
        return o instanceof TransRes && ((TransRes) o).videoTransType == videoTransType;
    }

    @Override
    public int hashCode() {
        // A null type hashes to 0, which keeps hashCode in step with equals.
        return videoTransType == null ? 0 : videoTransType.hashCode();
    }
}
