/*
 * Bulge effect part that binds to the first member of the filter group the factory builds and
 * moves that filter's centre to each key point during playback. If the factory's filter is not a
 * group whose first member is a GPUImageSwirlBulgeFilter, bulgeFilter stays null and centre and
 * flip updates are ignored.
 */
package mobi.alriro.ffplayerlib.filter;

import android.graphics.PointF;

import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.effect.GPUImageSwirlBulgeFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;

public class BulgeFilterPart extends BaseFilterPart{
    GPUImageSwirlBulgeFilter bulgeFilter;
    public BulgeFilterPart(GPUFilterType type, long startTime, long duration) {
        super(type, startTime, duration);
    }


    @Override
    protected void bindFilter(GPUImageFilter filter) {
        if(filter instanceof GPUImageFilterGroup){
            GPUImageFilterGroup filterGroup = (GPUImageFilterGroup)filter;
            // Only index 0 is inspected.
            GPUImageFilter bulgeFilter = filterGroup.getFilters().get(0);
            if(bulgeFilter instanceof GPUImageSwirlBulgeFilter){
                this.bulgeFilter = (GPUImageSwirlBulgeFilter)bulgeFilter;
            }
        }
    }

    @Override
    protected void updateCenter(long playTime, float x, float y) {
        // Null when bindFilter found no bulge filter.
        if(bulgeFilter !=null){
            bulgeFilter.setCenter(new PointF(x,y));
        }
    }


    @Override
    public void setFlip(int flip) {
        if(bulgeFilter!=null){
            bulgeFilter.setFlip(flip);
        }
    }
}
