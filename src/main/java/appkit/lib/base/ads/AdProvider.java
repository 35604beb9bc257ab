package appkit.lib.base.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A native ad source that fills a container of the given size, showing the preview until it loads.
 */
public interface AdProvider {
    void init(Activity activity, int width, int height, ImageView preview, FrameLayout container);

    void load();

    View getView();
}
