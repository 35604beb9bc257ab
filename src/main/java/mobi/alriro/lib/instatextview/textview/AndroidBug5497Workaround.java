package mobi.alriro.lib.instatextview.textview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Makes a screen's content shrink to the part the soft keyboard leaves visible, which full-screen
 * windows don't do by themselves (Android issue 5497).
 */
public class AndroidBug5497Workaround {
    private final View content;
    private int usableHeight;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int height = r.bottom;
        if (height <= 0 || height == usableHeight) {
            return;
        }
        int full = content.getRootView().getHeight();
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        // The keyboard covers more than a quarter of the screen: fit the visible part; else fill.
        lp.height = full - height > full / 4 ? height : ViewGroup.LayoutParams.MATCH_PARENT;
        content.requestLayout();
        usableHeight = height;
    }
}
