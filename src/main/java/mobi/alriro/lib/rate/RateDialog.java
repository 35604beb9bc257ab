package mobi.alriro.lib.rate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import mobi.alriro.lib.sysutillib.PreferencesUtil;

/**
 * Asks the user to rate the app on the store page, or to send feedback through the host's
 * FeedbackListener, or to be asked later. Rating or feedback answers it for good (isAnswered).
 */
public class RateDialog extends Dialog {
    private static final String PREFS = "rate";
    private static final String KEY_ANSWERED = "answered";
    private FeedbackListener feedbackListener;

    public RateDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.btn_rate).setOnClickListener(v -> {
            setAnswered();
            dismiss();
            getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        });
        findViewById(R.id.btn_rate_feedback).setOnClickListener(v -> {
            setAnswered();
            dismiss();
            if (feedbackListener != null) {
                feedbackListener.startFeedback();
            }
        });
        findViewById(R.id.btn_rate_later).setOnClickListener(v -> dismiss());
    }

    public void setFeedbackListener(FeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    public static boolean isAnswered(Context context) {
        return PreferencesUtil.getInt(context, PREFS, KEY_ANSWERED) == 1;
    }

    private void setAnswered() {
        PreferencesUtil.putInt(getContext(), PREFS, KEY_ANSWERED, 1);
    }
}
