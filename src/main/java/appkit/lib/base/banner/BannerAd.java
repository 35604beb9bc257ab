package appkit.lib.base.banner;

/**
 * A banner ad that frees itself with its screen.
 */
public interface BannerAd {
    void onDestroy();
}
