/*
 * Holds app-wide settings as static fields: mutable flags read by activities such as
 * StudioActivity (isChina gates the studio ad, isArabic mirrors the back icon), ad unit and SDK id
 * strings, the FileProvider authority, and helpers that derive storage paths from the external
 * storage directory.
 */
package com.callerel.videoeditor.activity;

import android.os.Environment;

import com.callerel.videoeditor.application.MyMovieApplication;

import java.io.File;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.sysutillib.SysUtil;

public class SysConfig {
    /**
     * Mutable static flags shared across the process; each starts false and any component may set
     * it.
     */
    public static boolean isShowHomeAd = false;
    public static boolean isChina = false;
    public static boolean isArabic = false; //是否阿拉伯语言
    public static boolean isDraftIsSelest = false; //是否草稿区域有文件选择
    public static boolean DRAFT_IS_REF = false;//指定草稿区域是否刷新
    public static boolean isWorkIsSelest = false; //是否作品区域有文件选择
    public static boolean WORK_IS_REF = false;//指定作品区域是否刷新
    public static final String SYSCONFIG_TAG = "sysconfig";
    public static final String HASHTAG_TAG = "hashtag";

    public static final String MOPUB_STUDIO = "";
    public static final String ADMOIB_STUDIO = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String FACEBOOK_STUDIO = "";
    public static final String ADMOIB_WM = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";
    public static final String FACEBOOK_WM = "";
    public static final String ADMOIB_GALLERY = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String FACEBOOK_GALLERY = "";
    public static final String ADMOIB_DRAFT_GALLERY = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String FACEBOOK_DRAFT_GALLERY = "";
    public static final String ADMOIB_SHARE = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static final String FACEBOOK_SHARE = "";
    public static final String FACEBOOK_REVERSE = "";
    public static final String ADMOIB_MAIN = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Must match the authority of a declared FileProvider for getUriForFile in StudioActivity to
     * resolve file URIs.
     */
    public static final String FILE_PROVIDER = "com.callerel.videoeditor.fileprovider";

    public static boolean isMinScreen() {
        // Compares the raw screen width in pixels against 480.
        return SysUtil.getScreenWidth(MyMovieApplication.context) <= 480;
    }

    // 返回当前路径
    public static String getRootPath() {
        // Stays null when the external storage directory is unavailable; otherwise it is that
        // directory plus the player library's app folder name.
        String approot_path = null;
        File file = Environment.getExternalStorageDirectory();
        if (file != null) {
            approot_path = file.getAbsolutePath() + "/" + PlayerSettings.appFolderName;
        }
        return approot_path;
    }

    public static String getMusicPath() {
        // Music files go in a hidden .music subfolder of the root path; the trailing slash lets
        // file names be appended directly.
        return getRootPath() + "/.music/";
    }

    public static final String APP_ID = "";
    public static final String REWARD_VIDEO_ID = "";
    public static final String SPLASH_ID = "";

    public static final String NATIVE_BANNER_ID = "";
}
