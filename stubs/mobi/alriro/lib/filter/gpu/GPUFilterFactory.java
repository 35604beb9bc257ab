package mobi.alriro.lib.filter.gpu;

import android.content.Context;

import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

/** Stand-in for the GPU filter library's factory (a GL renderer): builds the filter objects, which nothing renders. */
public class GPUFilterFactory {
    /** A bulge or swirl type gives a group whose first filter is that effect; any other type a plain filter. */
    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        if (type == GPUFilterType.BULGE_DISTORTION) {
            return new GPUImageFilterGroup(new GPUImageSwirlBulgeFilter());
        } else if (type == GPUFilterType.SWIRL) {
            return new GPUImageFilterGroup(new GPUImageSwirlFilter());
        }
        return new GPUImageFilter();
    }
}
