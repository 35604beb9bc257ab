/*
 * Swirl effect part that binds to the first member of the filter group the factory builds and
 * moves its centre to each key point during playback. When no GPUImageSwirlFilter is found there,
 * swirlFilter stays null and centre updates are skipped.
 */
package mobi.alriro.ffplayerlib.filter;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public class SwirlFilterPart extends BaseFilterPart{
    GPUImageSwirlFilter swirlFilter;
    public SwirlFilterPart(GPUFilterType type, long startTime, long duration) {
        super(type, startTime, duration);
    }


    @Override
    protected void bindFilter(GPUImageFilter filter) {
        if(filter instanceof GPUImageFilterGroup){
            GPUImageFilterGroup filterGroup = (GPUImageFilterGroup)filter;
            GPUImageFilter swirlFilter = filterGroup.getFilters().get(0);
            if(swirlFilter instanceof GPUImageSwirlFilter){
                this.swirlFilter = (GPUImageSwirlFilter)swirlFilter;
            }
        }

    }



    @Override
    protected void updateCenter(long playTime, float x, float y) {
        if(swirlFilter !=null){
            swirlFilter.setCenter(new PointF(x,y));
        }
    }

    @Override
    public void setFlip(int flip) {
        // Unlike updateCenter there is no null check, so this depends on bindFilter having found a
        // GPUImageSwirlFilter.
        swirlFilter.setFlip(flip);
    }
}
