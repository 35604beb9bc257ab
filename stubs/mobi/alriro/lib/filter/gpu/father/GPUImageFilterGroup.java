package mobi.alriro.lib.filter.gpu.father;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stand-in for the GPU filter library's filter group: keeps its filters in order, renders nothing. */
public class GPUImageFilterGroup extends GPUImageFilter {
    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(GPUImageFilter... filters) {
        this.filters = new ArrayList<>(Arrays.asList(filters));
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }
}
