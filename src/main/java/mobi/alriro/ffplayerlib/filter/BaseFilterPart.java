/*
 * Base for filter parts whose effect centre moves over time along key points stored by play time.
 * setPlayTime picks the key point for the time and hands it to the subclass through updateCenter.
 * The time-typed constructor builds the GPU filter from the factory and lets the subclass bind to
 * it; mementos save and restore the key points along with the part's type and timing.
 */
package mobi.alriro.ffplayerlib.filter;

import android.graphics.PointF;

import java.util.LinkedHashMap;
import java.util.Map;

import mobi.alriro.ffplayerlib.mementos.BaseFilterPartMemento;
import mobi.alriro.ffplayerlib.mementos.ObjectMemento;
import mobi.alriro.ffplayerlib.part.FilterPart;
import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;

public abstract class BaseFilterPart extends FilterPart {
    private GPUImageFilter filter;
    /**
     * Insertion-ordered, so lookups depend on points being added in ascending time.
     */
    protected LinkedHashMap<Long,PointF> keyPoints;

    /**
     * Leaves keyPoints and filter null, unlike the typed constructor.
     */
    public BaseFilterPart() {
    }

    /** First key point whose time is at or after playTime, else the last one. */
    public PointF getPointAt(long playTime){
        PointF before = null;
        PointF after = null;
        for(Map.Entry<Long,PointF> entry:keyPoints.entrySet()){
            // A playTime of 0 or less never matches and falls through to the last point; e.g. keys
            // 100 and 200 give the point at 200 for playTime 150, and also for 250 and for 0.
            if(0<playTime && playTime <=entry.getKey()){
                after = entry.getValue();
                break;
            }else{
                before = entry.getValue();
            }
        }
        // Reached only when no key matched; with no key points the result is null.
        if(after == null && before !=null){
            after = before;
        }
        return after;
    }

    @Override
    public void setPlayTime(long playTime) {
        PointF point = getPointAt(playTime);
        // No key points means the centre is left as it was.
        if(point!=null){
            updateCenter(playTime,point.x,point.y);
        }
    }


    public BaseFilterPart(GPUFilterType type, long startTime, long duration) {
        super(type, startTime, duration);
        keyPoints = new LinkedHashMap<>();
        // Reads the static PlayerSettings.context, which must be set before any part is made this
        // way.
        filter = GPUFilterFactory.createFilterForType(PlayerSettings.context,type);
        // Runs before the subclass constructor, so subclass fields that bindFilter assigns must
        // not have initialisers, or those would overwrite the bound filter afterwards.
        bindFilter(filter);
    }

    protected abstract void updateCenter(long playTime, float x, float y) ;

    public GPUImageFilter getFilter() {
        return filter;
    }
    protected abstract void bindFilter(GPUImageFilter filter);

    public abstract void setFlip(int flip);

    /** Adds the effect centre at a play time; add them in ascending time. */
    public void addKeyPoint(long playTime, float x, float y) {
        // A repeated time replaces the point but keeps its original place in the order.
        keyPoints.put(playTime, new PointF(x, y));
    }

    @Override
    public BaseFilterPartMemento createMemento() {
        BaseFilterPartMemento memento = new BaseFilterPartMemento();
        memento.setFilterType(filterType);
        memento.setStartTime(startTime);
        memento.setDuration(duration);
        memento.setOriginatorMark(getOriginatorMark());
        memento.setPartClass(getClass());
        // Only coordinates are passed, in insertion order, so the memento holds no PointF of this
        // part.
        for (Map.Entry<Long, PointF> entry : keyPoints.entrySet()) {
            memento.addKeyPoint(entry.getKey(), entry.getValue().x, entry.getValue().y);
        }
        return memento;
    }

    @Override
    public void restoreFromMemento(ObjectMemento memento) {
        super.restoreFromMemento(memento);
        if (memento instanceof BaseFilterPartMemento) {
            // Cleared first so restored points replace, rather than join, the existing ones.
            keyPoints.clear();
            for (Map.Entry<Long, float[]> entry : ((BaseFilterPartMemento) memento).getKeyPoints().entrySet()) {
                addKeyPoint(entry.getKey(), entry.getValue()[0], entry.getValue()[1]);
            }
        }
    }
}
