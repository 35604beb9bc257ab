package mobi.alriro.lib.activity;

/** TEMP issue3 placeholder: only the type VideoProject's static field names; issue 3 writes the real one. */
public class BaseActivity extends android.app.Activity {
}
