package mobi.alriro.lib.activity;

/**
 * Base type of the library's screens (VideoProject keeps the current one).
 */
public class BaseActivity extends FragmentActivityTemplate {
}
