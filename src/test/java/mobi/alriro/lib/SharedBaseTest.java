/*
 * Robolectric checks of shared UI and utility helpers: a two-button dialog, a hint that closes on
 * a timer, a process dialog held as a fragment, and preference and network lookups. Timed work and
 * fragment work run on the main looper, so the tests advance its clock or idle it before
 * asserting.
 */
package mobi.alriro.lib;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.activity.HomeActivity;
import com.callerel.videoeditor.dialog.CustomDialog;
import com.callerel.videoeditor.dialog.HintDialog;

import java.time.Duration;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.NetworkUtil;
import mobi.alriro.lib.sysutillib.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SharedBaseTest {
    @Test
    public void customDialogSendsEachButtonToItsSide() {
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CustomDialog dialog = new CustomDialog(activity);
        // A new dialog hides its title until setTitle supplies one, as the last assertion
        // confirms.
        assertEquals(View.GONE, dialog.getTitle().getVisibility());
        dialog.setTitle("Delete the work");
        dialog.show();
        StringBuilder clicks = new StringBuilder();
        // The listener is set after show and still receives the clicks.
        dialog.setOnClickCancelAndDeleteListener(new CustomDialog.OnClickCancelAndDeleteListener() {
            public void onClickLeft(View view) { clicks.append("L"); }
            public void onClickRight(View view) { clicks.append("R"); }
        });
        dialog.findViewById(R.id.dialog_custom_confirm).performClick();
        dialog.findViewById(R.id.dialog_custom_cancel).performClick();
        // Confirm reports right and cancel reports left, so the clicks read R then L.
        assertEquals("RL", clicks.toString());
        assertEquals(View.VISIBLE, dialog.getTitle().getVisibility());
    }

    @Test
    public void hintDialogDismissesItselfAfterItsDelay() {
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HintDialog hint = new HintDialog(activity, 1500);
        hint.show();
        // At 1000 of 1500 ms the hint is still up; 600 more ms passes the delay, and by then it
        // has dismissed itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(hint.isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(hint.isShowing());
    }

    @Test
    public void processDialogShowsOnceAndDismissIsSafeWhenNoneShown() {
        FragmentActivityTemplate activity = Robolectric.buildActivity(FragmentActivityTemplate.class).setup().get();
        // Dismissing before anything is shown must not throw.
        activity.dismissProcessDialog();
        activity.showProcessDialog();
        activity.showProcessDialog();
        shadowOf(getMainLooper()).idle();
        // The second show adds no fragment, so only one is attached once the looper runs the
        // pending transactions.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.dismissProcessDialog();
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void galleryCountReadsBackAsIntAndNetworkGateIsOffWithoutNetwork() {
        Context context = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PreferencesUtil.putInt(context, "Tag", "gallery_video_info_number_key", 3);
        assertEquals(3, PreferencesUtil.getInt(context, "Tag", "gallery_video_info_number_key"));
        // A key that was never written reads back as null.
        assertEquals(null, PreferencesUtil.get(context, "Tag", "add_one_video_info_key"));

        // Robolectric's default connectivity reports an active network.
        assertTrue(NetworkUtil.isNetworkAvailable(context));
        assertFalse(NetworkUtil.isNetworkAvailable(null));
        // With the active network info cleared, the check fails.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isNetworkAvailable(context));
    }
}
