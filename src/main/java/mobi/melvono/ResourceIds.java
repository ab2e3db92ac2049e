/*
 * Groups the module's resource ids into nested holder classes by resource type (layouts, view ids,
 * colours, drawables, strings and animations), each field copying the value of the app's generated
 * R member with the same name. Code can reach a resource through these holders without naming the
 * app's R class itself. Because every field names an R member, renaming or deleting a resource in
 * the app breaks the build here instead of failing at run time. The values are ids generated at
 * build time, so they must not be stored and compared across builds.
 */
package mobi.melvono;

import com.miritix.camera.R;

/**
 * The module's resources, by kind, as the app's R values.
 */
public class ResourceIds {
    /**
     * Values are R.layout ids for setContentView or a LayoutInflater. Passing a ViewIds or
     * ColorIds number here still compiles, but fails at run time with Resources.NotFoundException,
     * because the numbers belong to different resource types.
     */
    public static class LayoutIds {
        /**
         * The field names repeat the R names exactly. A name can only change here together with
         * the resource, or this line no longer compiles.
         */
        public static final int monsdk_autoshow_activity = R.layout.monsdk_autoshow_activity;
        public static final int monsdk_autoshow_ad = R.layout.monsdk_autoshow_ad;
        public static final int monsdk_autoshow_layout = R.layout.monsdk_autoshow_layout;
        public static final int monsdk_clean_activity = R.layout.monsdk_clean_activity;
        public static final int monsdk_clean_layout_diversion = R.layout.monsdk_clean_layout_diversion;
        /**
         * The pop, pop2 and pop3 variants are separate layouts. findViewById returns null for an
         * id that the inflated layout does not declare, so pairing one variant's view id with
         * another variant's layout fails quietly at the first use of that view.
         */
        public static final int monsdk_clean_layout_pop = R.layout.monsdk_clean_layout_pop;
        public static final int monsdk_clean_layout_pop2 = R.layout.monsdk_clean_layout_pop2;
        public static final int monsdk_clean_layout_pop3 = R.layout.monsdk_clean_layout_pop3;
        public static final int monsdk_drinking_layout_result_ad = R.layout.monsdk_drinking_layout_result_ad;
        public static final int monsdk_drinking_layout_result_page = R.layout.monsdk_drinking_layout_result_page;
        /**
         * The trailing underscore belongs to the R name and has to stay for the reference to
         * resolve.
         */
        public static final int monsdk_drinking_layout_result_page_without_drinkbutton_ = R.layout.monsdk_drinking_layout_result_page_without_drinkbutton_;
        public static final int monsdk_exit_activity = R.layout.monsdk_exit_activity;
        public static final int monsdk_exit_layout_division = R.layout.monsdk_exit_layout_division;
        public static final int monsdk_exit_layout_pop = R.layout.monsdk_exit_layout_pop;
        public static final int monsdk_exit_layout_pop2 = R.layout.monsdk_exit_layout_pop2;
        /**
         * The lock entries follow the same rule: each one is valid only if the resource with
         * exactly this name exists in the app.
         */
        public static final int monsdk_lock_fragment_locker = R.layout.monsdk_lock_fragment_locker;
        public static final int monsdk_lock_layout_locker_ad = R.layout.monsdk_lock_layout_locker_ad;
        public static final int monsdk_neck_activity = R.layout.monsdk_neck_activity;
        public static final int monsdk_neck_layout_pop = R.layout.monsdk_neck_layout_pop;
        public static final int monsdk_neck_layout_result_ad = R.layout.monsdk_neck_layout_result_ad;
        public static final int monsdk_neck_layout_result_page = R.layout.monsdk_neck_layout_result_page;
        public static final int monsdk_protecteye_ad_area = R.layout.monsdk_protecteye_ad_area;
        /**
         * "contral" is spelled as in the resource names; changing the spelling here alone would
         * not compile.
         */
        public static final int monsdk_protecteye_contral_close = R.layout.monsdk_protecteye_contral_close;
        public static final int monsdk_protecteye_contral_open = R.layout.monsdk_protecteye_contral_open;
    }

    /**
     * Values are R.id numbers from android:id="@+id/..." declarations. R.id is one namespace
     * shared by every layout of the app and its libraries, so two layouts that declare the same
     * name get the same number, and findViewById returns the first match in the hierarchy it
     * searches.
     */
    public static class ViewIds {
        /**
         * Unprefixed names such as animation_view, drink and text_tips share that namespace too,
         * so any other layout in the app that uses the same name reuses this number.
         */
        public static final int animation_view = R.id.animation_view;
        /**
         * The chargersdk_ group carries a prefix different from monsdk_ but resolves from the same
         * R class.
         */
        public static final int chargersdk_ic_airplane_mode = R.id.chargersdk_ic_airplane_mode;
        public static final int chargersdk_ic_app_icon = R.id.chargersdk_ic_app_icon;
        public static final int chargersdk_ic_app_title = R.id.chargersdk_ic_app_title;
        public static final int chargersdk_ic_battery = R.id.chargersdk_ic_battery;
        public static final int chargersdk_ic_battery_charging = R.id.chargersdk_ic_battery_charging;
        public static final int chargersdk_ic_wifi = R.id.chargersdk_ic_wifi;
        public static final int chargersdk_layout_ad = R.id.chargersdk_layout_ad;
        public static final int chargersdk_ll_time = R.id.chargersdk_ll_time;
        public static final int chargersdk_rl_battery = R.id.chargersdk_rl_battery;
        public static final int chargersdk_txt_battery = R.id.chargersdk_txt_battery;
        public static final int chargersdk_txt_battery_percentage = R.id.chargersdk_txt_battery_percentage;
        public static final int chargersdk_txt_battery_time = R.id.chargersdk_txt_battery_time;
        public static final int chargersdk_txt_date = R.id.chargersdk_txt_date;
        public static final int chargersdk_txt_date_time_charging = R.id.chargersdk_txt_date_time_charging;
        public static final int chargersdk_txt_time = R.id.chargersdk_txt_time;
        public static final int drink = R.id.drink;
        /**
         * Autoshow view ids; they only resolve in a view tree inflated from a layout that declares
         * them.
         */
        public static final int monsdk_autoshow_activity_root = R.id.monsdk_autoshow_activity_root;
        public static final int monsdk_autoshow_guide = R.id.monsdk_autoshow_guide;
        public static final int monsdk_autoshow_guide_text = R.id.monsdk_autoshow_guide_text;
        public static final int monsdk_autoshow_layout_root = R.id.monsdk_autoshow_layout_root;
        public static final int monsdk_autoshow_lottie_first = R.id.monsdk_autoshow_lottie_first;
        public static final int monsdk_autoshow_lottie_transition = R.id.monsdk_autoshow_lottie_transition;
        public static final int monsdk_autoshow_result = R.id.monsdk_autoshow_result;
        public static final int monsdk_autoshow_result_ad_container = R.id.monsdk_autoshow_result_ad_container;
        public static final int monsdk_autoshow_result_count_down = R.id.monsdk_autoshow_result_count_down;
        public static final int monsdk_autoshow_top_bottom = R.id.monsdk_autoshow_top_bottom;
        public static final int monsdk_autoshow_top_layer = R.id.monsdk_autoshow_top_layer;
        public static final int monsdk_clean_activity_root = R.id.monsdk_clean_activity_root;
        public static final int monsdk_clean_clean_button = R.id.monsdk_clean_clean_button;
        public static final int monsdk_clean_diversion_button_goto = R.id.monsdk_clean_diversion_button_goto;
        public static final int monsdk_clean_diversion_img_skip = R.id.monsdk_clean_diversion_img_skip;
        public static final int monsdk_clean_pop = R.id.monsdk_clean_pop;
        public static final int monsdk_clean_pop2_img_skip = R.id.monsdk_clean_pop2_img_skip;
        public static final int monsdk_clean_pop3_clean_button = R.id.monsdk_clean_pop3_clean_button;
        public static final int monsdk_clean_pop3_img_skip = R.id.monsdk_clean_pop3_img_skip;
        public static final int monsdk_clean_pop_button_cancel = R.id.monsdk_clean_pop_button_cancel;
        public static final int monsdk_clean_pop_button_enter = R.id.monsdk_clean_pop_button_enter;
        public static final int monsdk_clean_pop_icon = R.id.monsdk_clean_pop_icon;
        public static final int monsdk_clean_pop_img_skip = R.id.monsdk_clean_pop_img_skip;
        public static final int monsdk_clean_pop_tips_text = R.id.monsdk_clean_pop_tips_text;
        public static final int monsdk_cleaner_pop3_no_thanks = R.id.monsdk_cleaner_pop3_no_thanks;
        public static final int monsdk_cleaner_reward_pop_lottie = R.id.monsdk_cleaner_reward_pop_lottie;
        public static final int monsdk_diversion_image = R.id.monsdk_diversion_image;
        public static final int monsdk_drinking_lottie_view_container = R.id.monsdk_drinking_lottie_view_container;
        public static final int monsdk_drinking_pop_img_skip = R.id.monsdk_drinking_pop_img_skip;
        public static final int monsdk_drinking_result_ad_container = R.id.monsdk_drinking_result_ad_container;
        public static final int monsdk_exit_activity_root = R.id.monsdk_exit_activity_root;
        public static final int monsdk_exit_boost_now_button = R.id.monsdk_exit_boost_now_button;
        public static final int monsdk_exit_diversion_button_goto = R.id.monsdk_exit_diversion_button_goto;
        public static final int monsdk_exit_diversion_image = R.id.monsdk_exit_diversion_image;
        public static final int monsdk_exit_diversion_img_skip = R.id.monsdk_exit_diversion_img_skip;
        public static final int monsdk_exit_diversion_text = R.id.monsdk_exit_diversion_text;
        public static final int monsdk_exit_pop2_close_img = R.id.monsdk_exit_pop2_close_img;
        public static final int monsdk_exit_pop2_lottie_view = R.id.monsdk_exit_pop2_lottie_view;
        public static final int monsdk_exit_pop2_no_thanks = R.id.monsdk_exit_pop2_no_thanks;
        public static final int monsdk_exit_pop_button_cancel = R.id.monsdk_exit_pop_button_cancel;
        public static final int monsdk_exit_pop_button_enter = R.id.monsdk_exit_pop_button_enter;
        public static final int monsdk_exit_pop_img_skip = R.id.monsdk_exit_pop_img_skip;
        public static final int monsdk_exit_pop_tips = R.id.monsdk_exit_pop_tips;
        /**
         * Lock ids; lookups through these return null unless the inflated lock layout declares
         * them.
         */
        public static final int monsdk_lock_ad_subtitle_text = R.id.monsdk_lock_ad_subtitle_text;
        public static final int monsdk_lock_boost_shake_img = R.id.monsdk_lock_boost_shake_img;
        public static final int monsdk_lock_btn_setting = R.id.monsdk_lock_btn_setting;
        public static final int monsdk_lock_clean_shake_img = R.id.monsdk_lock_clean_shake_img;
        public static final int monsdk_lock_fgm_locker_shimmer = R.id.monsdk_lock_fgm_locker_shimmer;
        public static final int monsdk_lock_layout_boost = R.id.monsdk_lock_layout_boost;
        public static final int monsdk_lock_layout_clean = R.id.monsdk_lock_layout_clean;
        public static final int monsdk_lock_layout_fun = R.id.monsdk_lock_layout_fun;
        public static final int monsdk_lock_txt_clean_title = R.id.monsdk_lock_txt_clean_title;
        public static final int monsdk_neck_activity_root = R.id.monsdk_neck_activity_root;
        public static final int monsdk_neck_animation_view = R.id.monsdk_neck_animation_view;
        public static final int monsdk_neck_pop_button_cancel = R.id.monsdk_neck_pop_button_cancel;
        public static final int monsdk_neck_pop_button_enter = R.id.monsdk_neck_pop_button_enter;
        public static final int monsdk_neck_pop_img_skip = R.id.monsdk_neck_pop_img_skip;
        public static final int monsdk_neck_result_ad_container = R.id.monsdk_neck_result_ad_container;
        /**
         * The protecteye ids come in matching close and open sets, each usable only in the tree of
         * its own control layout.
         */
        public static final int monsdk_protecteye_contral_close_ad_container = R.id.monsdk_protecteye_contral_close_ad_container;
        public static final int monsdk_protecteye_contral_close_ad_default = R.id.monsdk_protecteye_contral_close_ad_default;
        public static final int monsdk_protecteye_contral_close_ad_pad = R.id.monsdk_protecteye_contral_close_ad_pad;
        public static final int monsdk_protecteye_contral_close_lottie = R.id.monsdk_protecteye_contral_close_lottie;
        public static final int monsdk_protecteye_contral_close_main = R.id.monsdk_protecteye_contral_close_main;
        public static final int monsdk_protecteye_contral_close_outside = R.id.monsdk_protecteye_contral_close_outside;
        public static final int monsdk_protecteye_contral_close_text = R.id.monsdk_protecteye_contral_close_text;
        public static final int monsdk_protecteye_contral_open_ad_container = R.id.monsdk_protecteye_contral_open_ad_container;
        public static final int monsdk_protecteye_contral_open_ad_default = R.id.monsdk_protecteye_contral_open_ad_default;
        public static final int monsdk_protecteye_contral_open_ad_pad = R.id.monsdk_protecteye_contral_open_ad_pad;
        public static final int monsdk_protecteye_contral_open_arrow = R.id.monsdk_protecteye_contral_open_arrow;
        public static final int monsdk_protecteye_contral_open_cloud1 = R.id.monsdk_protecteye_contral_open_cloud1;
        public static final int monsdk_protecteye_contral_open_cloud2 = R.id.monsdk_protecteye_contral_open_cloud2;
        public static final int monsdk_protecteye_contral_open_guide = R.id.monsdk_protecteye_contral_open_guide;
        public static final int monsdk_protecteye_contral_open_lottie = R.id.monsdk_protecteye_contral_open_lottie;
        public static final int monsdk_protecteye_contral_open_main = R.id.monsdk_protecteye_contral_open_main;
        public static final int monsdk_protecteye_contral_open_outside = R.id.monsdk_protecteye_contral_open_outside;
        public static final int monsdk_protecteye_contral_open_title = R.id.monsdk_protecteye_contral_open_title;
        public static final int monsdk_protecteye_contral_open_title_linear = R.id.monsdk_protecteye_contral_open_title_linear;
        public static final int monsdk_protecteye_contral_open_toggle = R.id.monsdk_protecteye_contral_open_toggle;
        public static final int monsdk_protecteye_contral_open_turn_on = R.id.monsdk_protecteye_contral_open_turn_on;
        public static final int nad_native_ad_subtitle_text = R.id.nad_native_ad_subtitle_text;
        public static final int text_tips = R.id.text_tips;
        public static final int tips_which_cup_of_water = R.id.tips_which_cup_of_water;
        public static final int water_glasses_container = R.id.water_glasses_container;
        public static final int wave_view_root = R.id.wave_view_root;
    }

    /**
     * Values are colour resource ids, not ARGB colours, and need getResources().getColor to
     * resolve them, as ProtectEyeManager does for its cover. Passing an id straight to
     * setBackgroundColor paints an arbitrary colour without any error.
     */
    public static class ColorIds {
        /**
         * The countdown background colours must be resolved to ARGB ints first before going into a
         * CountdownDrawable, whose constructor takes colour values.
         */
        public static final int monsdk_clean_diversion_count_down_bg = R.color.monsdk_clean_diversion_count_down_bg;
        public static final int monsdk_clean_pop2_count_down_bg = R.color.monsdk_clean_pop2_count_down_bg;
        public static final int monsdk_clean_pop2_count_down_text_color = R.color.monsdk_clean_pop2_count_down_text_color;
        public static final int monsdk_clean_pop_count_down_bg = R.color.monsdk_clean_pop_count_down_bg;
        public static final int monsdk_drinking_num_drink = R.color.monsdk_drinking_num_drink;
        public static final int monsdk_drinking_num_not_drink = R.color.monsdk_drinking_num_not_drink;
        public static final int monsdk_exit_diversion_count_down_bg = R.color.monsdk_exit_diversion_count_down_bg;
        public static final int monsdk_exit_pop_count_down_bg = R.color.monsdk_exit_pop_count_down_bg;
        public static final int monsdk_neck_pop_count_down_bg = R.color.monsdk_neck_pop_count_down_bg;
        /**
         * This is the app's own R.color.white, a different id from android.R.color.white.
         */
        public static final int white = R.color.white;
    }

    /**
     * Values are R.drawable ids for setImageResource or getDrawable; setImageDrawable needs the
     * loaded Drawable instead.
     */
    public static class ImageIds {
        public static final int monsdk_already_drink = R.drawable.monsdk_already_drink;
        public static final int monsdk_clean_pop2_close_image = R.drawable.monsdk_clean_pop2_close_image;
        public static final int monsdk_drinking_cancel = R.drawable.monsdk_drinking_cancel;
        public static final int monsdk_ic_diversion_default = R.drawable.monsdk_ic_diversion_default;
        public static final int monsdk_interad_float_close = R.drawable.monsdk_interad_float_close;
        public static final int monsdk_lock_ic_wifi_on = R.drawable.monsdk_lock_ic_wifi_on;
        public static final int monsdk_lock_tool_wifi_off = R.drawable.monsdk_lock_tool_wifi_off;
        public static final int monsdk_not_drink = R.drawable.monsdk_not_drink;
        public static final int monsdk_water_diversion_image = R.drawable.monsdk_water_diversion_image;
    }

    /**
     * Values are R.string ids; getString or TextView.setText(int) picks the text for the current
     * locale when it runs.
     */
    public static class StringIds {
        public static final int monsdk_lock_battery_time_text = R.string.monsdk_lock_battery_time_text;
        public static final int monsdk_lock_ram = R.string.monsdk_lock_ram;
        /**
         * relax_neck has no prefix and shares the app-wide string namespace with every library.
         */
        public static final int relax_neck = R.string.relax_neck;
    }

    /**
     * Values are R.anim ids, loaded with AnimationUtils.loadAnimation(context, id).
     */
    public static class AnimIds {
        /**
         * scale is unprefixed, so an anim resource of the same name in the app is the one this id
         * points to.
         */
        public static final int scale = R.anim.scale;
    }
}
