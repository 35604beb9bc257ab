package mobi.alriro.ffplayerlib.mementos;

import java.util.LinkedHashMap;

import mobi.alriro.ffplayerlib.filter.BaseFilterPart;
import mobi.alriro.ffplayerlib.filter.BulgeFilterPart;
import mobi.alriro.ffplayerlib.filter.SwirlFilterPart;

/**
 * Saved state of a BaseFilterPart (bulge or swirl): a FilterPartMemento plus the part's class and
 * its key points, which createFilterPart builds back.
 */
public class BaseFilterPartMemento extends FilterPartMemento {
    private Class<? extends BaseFilterPart> partClass;
    /** Play time to the effect centre {x, y}, in insertion order. */
    private final LinkedHashMap<Long, float[]> keyPoints = new LinkedHashMap<>();

    public void setPartClass(Class<? extends BaseFilterPart> partClass) {
        this.partClass = partClass;
    }

    public void addKeyPoint(long time, float x, float y) {
        keyPoints.put(time, new float[]{x, y});
    }

    public LinkedHashMap<Long, float[]> getKeyPoints() {
        return keyPoints;
    }

    /** A new part of the saved class, type, range and key points. */
    public BaseFilterPart createFilterPart() {
        BaseFilterPart part = partClass == SwirlFilterPart.class
                ? new SwirlFilterPart(getFilterType(), getStartTime(), getDuration())
                : new BulgeFilterPart(getFilterType(), getStartTime(), getDuration());
        part.restoreFromMemento(this);
        return part;
    }
}
