package mobi.alriro.lib.filter.gpu.father;

/** Stand-in for the GPU filter library's base filter (a GL shader): holds no GL state and renders nothing. */
public class GPUImageFilter {
}
