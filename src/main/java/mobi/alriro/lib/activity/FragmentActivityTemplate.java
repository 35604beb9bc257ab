package mobi.alriro.lib.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.callerel.videoeditor.R;

/**
 * Base of the app's screens: a FragmentActivity that can show a modal processing dialog.
 */
public class FragmentActivityTemplate extends FragmentActivity {
    private ProcessDialog dlg;

    /** Shows the processing dialog; a dialog still shown is replaced. */
    public void showProcessDialog() {
        dismissProcessDialog();
        try {
            ProcessDialog dialog = new ProcessDialog();
            Bundle bundle = new Bundle();
            bundle.putString("text", getResources().getString(R.string.dlg_processing));
            dialog.setArguments(bundle);
            dialog.show(getSupportFragmentManager(), "process");
            dlg = dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Closes the processing dialog; does nothing when none is shown. */
    public void dismissProcessDialog() {
        if (dlg != null) {
            dlg.dismissAllowingStateLoss();
            dlg = null;
        }
    }
}
