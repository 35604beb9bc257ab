package mobi.alriro.lib.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Modal "processing" dialog: a spinner with the text given in the "text" argument.
 */
public class ProcessDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        if (getArguments() != null) {
            dialog.setMessage(getArguments().getString("text"));
        }
        setCancelable(false);
        return dialog;
    }
}
