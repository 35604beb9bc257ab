/*
 * Maps each touch-animated part class to one enum constant and back, so a part's kind can be
 * passed around as a constant and its class recovered from it. Each constant holds a class object.
 * getPartClass returns it, and `of` does the reverse lookup by scanning values() in declaration
 * order. The lookup stays one to one only while no two constants name the same class; if two did,
 * `of` would return the one declared first.
 */
package mobi.alriro.ffplayerlib.touchsticker;

import mobi.alriro.ffplayerlib.frame.BarrageFramePart;
import mobi.alriro.ffplayerlib.frame.BeachFramePart;
import mobi.alriro.ffplayerlib.frame.CandyFramePart;
import mobi.alriro.ffplayerlib.frame.CdGoldSnowFramePart;
import mobi.alriro.ffplayerlib.frame.EggFramePart;
import mobi.alriro.ffplayerlib.frame.FilbertFramePart;
import mobi.alriro.ffplayerlib.frame.GhostFramePart;
import mobi.alriro.ffplayerlib.frame.GoldFramePart;
import mobi.alriro.ffplayerlib.frame.GoldHeartFramePart;
import mobi.alriro.ffplayerlib.frame.GrassFramePart;
import mobi.alriro.ffplayerlib.frame.NyDataFramePart;
import mobi.alriro.ffplayerlib.frame.PassThroughFramePart;
import mobi.alriro.ffplayerlib.frame.PinkLoveFramePart;
import mobi.alriro.ffplayerlib.frame.RoseFramePart;
import mobi.alriro.ffplayerlib.frame.SantaClausAnimPart;
import mobi.alriro.ffplayerlib.frame.SnowAnimPart;
import mobi.alriro.ffplayerlib.frame.SnowflakeFramePart;
import mobi.alriro.ffplayerlib.frame.SocksFramePart;
import mobi.alriro.ffplayerlib.frame.SurfingFramePart;
import mobi.alriro.ffplayerlib.frame.TechnologicalFramePart;
import mobi.alriro.ffplayerlib.frame.TksDogFramePart;
import mobi.alriro.ffplayerlib.frame.VdHeartFramePart;
import mobi.alriro.ffplayerlib.frame.WhiteCloudFramePart;

/**
 * One kind per touch-animated part class; AbsTouchAnimPart.CreateTouchAnimPartFromType builds the
 * exact class back from it.
 */
public enum TouchStickerAnimType {
    /**
     * values() and `of` scan the constants in this order, and ordinal() follows it too, so
     * inserting a constant in the middle shifts the ordinals of every constant after it.
     */
    BARRAGE(BarrageFramePart.class),
    BEACH(BeachFramePart.class),
    CANDY(CandyFramePart.class),
    CD_GOLD_SNOW(CdGoldSnowFramePart.class),
    EGG(EggFramePart.class),
    FILBERT(FilbertFramePart.class),
    GHOST(GhostFramePart.class),
    GOLD(GoldFramePart.class),
    GOLD_HEART(GoldHeartFramePart.class),
    GRASS(GrassFramePart.class),
    NY_DATA(NyDataFramePart.class),
    PASS_THROUGH(PassThroughFramePart.class),
    PINK_LOVE(PinkLoveFramePart.class),
    ROSE(RoseFramePart.class),
    SANTA_CLAUS(SantaClausAnimPart.class),
    SNOW(SnowAnimPart.class),
    SNOWFLAKE(SnowflakeFramePart.class),
    SOCKS(SocksFramePart.class),
    SURFING(SurfingFramePart.class),
    TECHNOLOGICAL(TechnologicalFramePart.class),
    TKS_DOG(TksDogFramePart.class),
    VD_HEART(VdHeartFramePart.class),
    WHITE_CLOUD(WhiteCloudFramePart.class);

    /**
     * The bound on the type makes the compiler reject any constant whose class does not extend
     * AbsTouchAnimPart.
     */
    private final Class<? extends AbsTouchAnimPart> partClass;

    TouchStickerAnimType(Class<? extends AbsTouchAnimPart> partClass) {
        this.partClass = partClass;
    }

    public Class<? extends AbsTouchAnimPart> getPartClass() {
        return partClass;
    }

    /** The kind of exactly this class, or null. */
    public static TouchStickerAnimType of(Class<?> c) {
        // The match uses reference equality on Class objects, so a subclass of a listed class
        // finds no kind and neither does null; either gets null back after all 23 constants are
        // checked.
        for (TouchStickerAnimType type : values()) {
            if (type.partClass == c) {
                return type;
            }
        }
        return null;
    }
}
