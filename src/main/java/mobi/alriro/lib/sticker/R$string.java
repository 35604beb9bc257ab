/*
 * Maps string entry names to fixed integer identifiers, one public static final int per name, with
 * no logic or state. Callers pass these numbers wherever a string identifier is expected, and the
 * values are listed in strictly ascending order.
 */
package mobi.alriro.lib.sticker;

public final class R$string {
    /**
     * The private constructor stops the class from being instantiated, because it only carries
     * static constants; the final modifier on the class also rules out subclassing.
     */
    private R$string() {
    }

    /**
     * Each field is a compile-time constant, so the Java compiler copies its value into every
     * class that reads it. Changing a number here has no effect on already-compiled callers until
     * they are recompiled.
     */
    public static final int abc_action_bar_home_description = 0x7f100000;
    public static final int abc_action_bar_up_description = 0x7f100001;
    public static final int abc_action_menu_overflow_description = 0x7f100002;
    public static final int abc_action_mode_done = 0x7f100003;
    public static final int abc_activity_chooser_view_see_all = 0x7f100004;
    public static final int abc_activitychooserview_choose_application = 0x7f100005;
    public static final int abc_capital_off = 0x7f100006;
    public static final int abc_capital_on = 0x7f100007;
    public static final int abc_font_family_body_1_material = 0x7f100008;
    public static final int abc_font_family_body_2_material = 0x7f100009;
    public static final int abc_font_family_button_material = 0x7f10000a;
    public static final int abc_font_family_caption_material = 0x7f10000b;
    public static final int abc_font_family_display_1_material = 0x7f10000c;
    public static final int abc_font_family_display_2_material = 0x7f10000d;
    public static final int abc_font_family_display_3_material = 0x7f10000e;
    public static final int abc_font_family_display_4_material = 0x7f10000f;
    public static final int abc_font_family_headline_material = 0x7f100010;
    public static final int abc_font_family_menu_material = 0x7f100011;
    public static final int abc_font_family_subhead_material = 0x7f100012;
    public static final int abc_font_family_title_material = 0x7f100013;
    public static final int abc_menu_alt_shortcut_label = 0x7f100014;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f100015;
    public static final int abc_menu_delete_shortcut_label = 0x7f100016;
    public static final int abc_menu_enter_shortcut_label = 0x7f100017;
    public static final int abc_menu_function_shortcut_label = 0x7f100018;
    public static final int abc_menu_meta_shortcut_label = 0x7f100019;
    public static final int abc_menu_shift_shortcut_label = 0x7f10001a;
    public static final int abc_menu_space_shortcut_label = 0x7f10001b;
    public static final int abc_menu_sym_shortcut_label = 0x7f10001c;
    public static final int abc_prepend_shortcut_label = 0x7f10001d;
    public static final int abc_search_hint = 0x7f10001e;
    public static final int abc_searchview_description_clear = 0x7f10001f;
    public static final int abc_searchview_description_query = 0x7f100020;
    public static final int abc_searchview_description_search = 0x7f100021;
    public static final int abc_searchview_description_submit = 0x7f100022;
    public static final int abc_searchview_description_voice = 0x7f100023;
    public static final int abc_shareactionprovider_share_with = 0x7f100024;
    public static final int abc_shareactionprovider_share_with_application = 0x7f100025;
    public static final int abc_toolbar_collapse_description = 0x7f100026;
    /**
     * The values skip here, from 0x7f100026 straight to 0x7f10002a, so no identifier can be
     * derived by adding an offset to a neighbouring field; refer to each one by its name.
     */
    public static final int alert_dialog_cancel = 0x7f10002a;
    public static final int alert_dialog_ok = 0x7f10002b;
    public static final int app_name = 0x7f10002e;
    /**
     * Later gaps are wider, for example 0x7f10002e to 0x7f100064 and 0x7f100099 to 0x7f1000fc. The
     * sequence still only rises, so no two fields share a value.
     */
    public static final int dlg_processing = 0x7f100064;
    public static final int menu_settings = 0x7f100099;
    public static final int search_menu_title = 0x7f1000fc;
    public static final int status_bar_notification_info_overflow = 0x7f100115;
    public static final int tag_made_with = 0x7f10011f;
    /**
     * From here to the end the entries run consecutively, 0x7f100136 through 0x7f100140, eleven
     * values with no gap between them.
     */
    public static final int warning_failed_connectnet = 0x7f100136;
    public static final int warning_failed_download = 0x7f100137;
    public static final int warning_failed_save = 0x7f100138;
    public static final int warning_failed_wallpaper = 0x7f100139;
    public static final int warning_no_camera = 0x7f10013a;
    public static final int warning_no_gallery = 0x7f10013b;
    public static final int warning_no_image = 0x7f10013c;
    public static final int warning_no_installed = 0x7f10013d;
    public static final int warning_no_memory = 0x7f10013e;
    public static final int warning_no_sd = 0x7f10013f;
    public static final int warning_no_sdmemory = 0x7f100140;
}
