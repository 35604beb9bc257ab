package vn.tungdx.mediapicker;

import java.util.List;

/**
 * Stand-in for the MediaPicker library's options (not served): built with the library's Builder;
 * the gallery's photo page, which lists photos only, reads nothing back.
 */
public class MediaOptions {

    public static class Builder {

        public Builder canSelectMultiPhoto(boolean canSelectMulti) {
            return this;
        }

        public Builder canSelectMultiVideo(boolean canSelectMulti) {
            return this;
        }

        public Builder selectPhoto() {
            return this;
        }

        public Builder setMediaListSelected(List<Object> mediaSelected) {
            return this;
        }

        public MediaOptions build() {
            return new MediaOptions();
        }
    }
}
