package mobi.alriro.lib.filter.gpu;

/** Stand-in for the GPU filter library (a GL renderer): the filter kinds this project names. */
public enum GPUFilterType {
    NOFILTER, BULGE_DISTORTION, SWIRL
}
