package mobi.alriro.lib.resource.buy;

/**
 * How a material is unlocked. A material to look at (isLook) is PRO: the user watches a rewarded
 * ad to use it.
 */
public class BuyMaterial {
    private boolean look;

    public boolean isLook() {
        return look;
    }

    public void setLook(boolean look) {
        this.look = look;
    }
}
