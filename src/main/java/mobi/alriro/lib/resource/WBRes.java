/*
 * Holds a resource's name, asset icon path, round-icon flag and unlock rule as plain fields. The
 * context given to setContext is what lets getIconBitmap read the icon from the assets. Until both
 * the context and the icon path are set, getIconBitmap returns null instead of loading anything.
 */
package mobi.alriro.lib.resource;

import android.content.Context;
import android.graphics.Bitmap;

import lib.bitmap.asset.util.BitmapUtil;
import mobi.alriro.lib.resource.buy.BuyMaterial;

/**
 * A named resource with an icon from the assets, listed by the resource managers.
 */
public class WBRes {
    /**
     * Protected so subclasses can use it too; it stays null until setContext is called.
     */
    protected Context context;
    private String name;
    private String iconFileName;
    private boolean circle;
    private BuyMaterial buyMaterial;

    public void setContext(Context context) {
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String iconFileName) {
        this.iconFileName = iconFileName;
    }

    /** The icon from the assets, or null when there is none. */
    public Bitmap getIconBitmap() {
        if (context == null || iconFileName == null) {
            return null;
        }
        // Passes the context's Resources and the stored name, used as an asset path, to
        // BitmapUtil.
        return BitmapUtil.loadAssetBitmap(context.getResources(), iconFileName);
    }

    public boolean isCircle() {
        return circle;
    }

    public void setCircle(boolean circle) {
        this.circle = circle;
    }

    public BuyMaterial getBuyMaterial() {
        return buyMaterial;
    }

    public void setBuyMaterial(BuyMaterial buyMaterial) {
        this.buyMaterial = buyMaterial;
    }
}
