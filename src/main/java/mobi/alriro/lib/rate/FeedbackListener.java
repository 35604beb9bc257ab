package mobi.alriro.lib.rate;

/**
 * Told when the user chooses to send feedback from the rate prompt.
 */
public interface FeedbackListener {
    void startFeedback();
}
