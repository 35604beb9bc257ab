package mobi.alriro.ffplayerlib.player;

import android.content.Context;

/**
 * Process-wide player settings, set by the application at start.
 */
public class PlayerSettings {
    public static Context context;
    public static String appName;
    /** The folder the user chose for saved works; empty or null means external storage. */
    public static String savePathDir;
    public static String rootFolder;
    public static String folderName = "MyMovie";
    public static String appFolderName = "MyMovie";
    /** Frame parts load their images at half size. */
    public static boolean smallImageMode = false;
}
