package mobi.alriro.ffplayerlib.part;

import mobi.alriro.lib.filter.gpu.GPUFilterType;

/** The filter applied to one whole video part; null means none. */
public class VideoPartFilters {
    private GPUFilterType videoFilter;

    public GPUFilterType getVideoFilter() {
        return videoFilter;
    }

    public void setVideoFilter(GPUFilterType videoFilter) {
        this.videoFilter = videoFilter;
    }
}
