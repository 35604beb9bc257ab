/*
 * Sets up process-wide state once, when the application starts. This covers player settings read
 * from preferences, locale flags for Simplified Chinese and for Arabic or Farsi, bundled
 * typefaces, a device size class taken from the screen width, the font list for InstaTextView, ad
 * and music module configuration, and a mobile-data flag. Other classes read the results through
 * public static fields such as isLowPhone and the fonts, so those values hold only after onCreate
 * has run. Static helpers report the active network's type and remove duplicates from a list.
 */
package com.callerel.videoeditor.application;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import b.a.a.a_2;

import c.a.a.a.f_2;

import com.callerel.videoeditor.R;
import com.callerel.videoeditor.activity.SysConfig;
import com.facebook.ads.AudienceNetworkAds;
import com.fentalix.giphy.utils.GiphySysConfig;
import com.fentalix.giphy.utils.GiphyUrlKey;
import com.fentalix.giphy.utils.UITextFont;
import com.fentalix.onlinemusic.utils.AppMusicContext;
import com.fentalix.onlinemusic.utils.MusicSysConfig;
import com.fentalix.onlinemusic.utils.Network;

import d.a.a.j.c_2;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import mobi.alriro.ffplayerlib.player.PlayerSettings;
import mobi.alriro.lib.instatextview.resource.manager.FontManager;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.SysUtil;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.xutils.x;

public class MyMovieApplication extends MultiDexApplication {
    /**
     * onCreate sets exactly one of these to true, based on the screen width.
     */
    public static boolean isLowPhone,isMediumPhone,isHighPhone;
    /**
     * The application context, kept statically so that code without its own context can use it.
     */
    public static Context context;
    public static Typeface TextFont,HomeFont,ThemeFont,DialogFont;

    @Override
    public void onCreate() {
        super.onCreate();

        f_2.a(this, new a_2());
        context = this.getApplicationContext();

        PlayerSettings.context = context;
        PlayerSettings.appName = context.getString(R.string.app_name);
        PlayerSettings.savePathDir = PreferencesUtil.get(context,"select_folder_save_prefs_name","select_folder_save_key");
        PlayerSettings.rootFolder = PreferencesUtil.get(context,"select_folder_save_root_path","select_folder_save_root_path_key");

        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        x.Ext.init(this);
        // Applies only to Simplified Chinese locales: language zh with any country other than TW
        // or HK. For example, zh-CN sets the flags and zh-TW does not.
        if("zh".equals(language)&&!"TW".equals(country)&&!"HK".equals(country)){
            SysConfig.isChina = true;
            MusicSysConfig.isChina = true;
        }

        // Both ar and fa set the isArabic flag in all three config classes.
        if(language.equals("ar")||language.equals("fa")){
            SysConfig.isArabic = true;
            MusicSysConfig.isArabic =true;
            GiphySysConfig.isArabic =true;
        }

        TextFont  = Typeface.createFromAsset(getAssets(), "home/Gotham_Medium.otf");
        HomeFont  = Typeface.createFromAsset(getAssets(), "home/Futura.ttc");
        ThemeFont = Typeface.createFromAsset(getAssets(), "home/HelveticaNeue.otf");
        DialogFont = Typeface.createFromAsset(getAssets(), "home/HelveticaNeueLTPro_Md.otf");

        // Replace the system serif typeface with the theme font
        Field staticField = null;
        // If the field is missing or cannot be written, the exception is only printed and startup
        // continues with the default serif typeface.
        try {
            staticField = Typeface.class.getDeclaredField("SERIF");
            staticField.setAccessible(true);
            staticField.set(null, ThemeFont);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        int widthPix = SysUtil.getScreenWidth(context);
        // Width thresholds: 640 px or less is low, 641 to 720 px is medium, and anything wider,
        // such as 1080 px, is high.
        if(widthPix<=640){
            isLowPhone = true;
        }else if(widthPix<=720){
            isMediumPhone = true;
        }else{
            isHighPhone = true;
        }

        List<Typeface> tfList = new LinkedList<>();

        FontManager manager = FontManager.getInstance();
        int count = manager.getCount();

        // Collects one typeface per font resource, in the manager's index order, and hands the
        // list to InstaTextView.
        for (int j = 0; j < count; j++) {
            tfList.add(manager.getRes(j).getFontTypeface(getApplicationContext()));
        }
        InstaTextView.setTfList(tfList);

        AudienceNetworkAds.initialize(this);

        // Ends true only when the active network is of mobile type. Because both helpers look at
        // the same active network, the Wi-Fi check here only guards against its being Wi-Fi.
        if(isMobileEnable(context)){
            MyMovieApplication.isMobileEnableFlow = true;
            if(isWiFiEnable(context)){
                MyMovieApplication.isMobileEnableFlow = false;
            }
        }

        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier(new BrowserCompatHostnameVerifier());

        GiphyUrlKey.key = "YOUR_GIPHY_API_KEY";
        UITextFont.UIFont = TextFont;

        AppMusicContext.context = context;
        MusicSysConfig.TextFont = TextFont;
        MusicSysConfig.isMymovie =true;
        // Music files go under the MyMovie/.music folder on external storage.
        MusicSysConfig.dir = Environment.getExternalStorageDirectory().getPath()+"/MyMovie/.music/";

        Network.isMobileEnableFlow(context);

        // The ad module is optional, so it is loaded by reflection
        if(SysConfig.isChina){
            // This runs only for Simplified Chinese locales. Any failure, including a missing
            // class, is caught and printed, so startup still completes.
            try {
                Class<?> adHolderClass = Class.forName("mobi.alriro.toutiaoad.config.TTAdManagerHolder");
                if (null != adHolderClass) {
                    Object object = adHolderClass.getConstructor().newInstance();
                    if (object instanceof c_2) {
                        c_2 ttAdManager = ((c_2) object);
                        ttAdManager.a("YOUR_TT_AD_APP_ID", context);
                        ttAdManager.a(context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isMobileEnableFlow = false;
    /**
     * Returns true only when an active network exists, reports itself available and is of mobile
     * type. If the connectivity service is missing, it returns false.
     */
    public static boolean isMobileEnable(Context context){
        ConnectivityManager connectivity = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if(info!=null&&info.isAvailable()) {
            if(info.getType()==ConnectivityManager.TYPE_MOBILE){
                return true;
            }
        }
        return false;
    }

    /**
     * The same check as isMobileEnable, but for the Wi-Fi type.
     */
    public static boolean isWiFiEnable(Context context){
        ConnectivityManager connectivity = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if(info!=null&&info.isAvailable()) {
            if(info.getType()==ConnectivityManager.TYPE_WIFI){
                return true;
            }
        }
        return false;
    }

    /**
     * Removes duplicates in place through a HashSet, using equals and hashCode, and returns the
     * same list. The original order is not guaranteed to be kept, so [b, a, b] comes back holding
     * a and b in set order.
     */
    public static List removeDuplicate(List list) {
        HashSet set = new HashSet(list);
        list.clear();
        list.addAll(set);
        return list;
    }
}
