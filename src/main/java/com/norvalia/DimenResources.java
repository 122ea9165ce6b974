/*
 * Holds named int values as public static final fields. Callers use a field wherever an int key is
 * expected. Most fields have an initializer and so are compile-time constants. javac copies those
 * values into each class that reads them, so those callers must be recompiled after a value
 * changes. smspin_length is instead a blank final set in the static block, so its value is read
 * from this class at run time.
 */
package com.norvalia;

public final class DimenResources {
    public static final int abc_config_activityDefaultDur = 2131427328;
    public static final int abc_config_activityShortDur = 2131427329;
    public static final int acno_length = 2131427330;
    public static final int amount_length = 2131427331;
    public static final int app_bar_elevation_anim_duration = 2131427332;
    public static final int bottom_sheet_slide_duration = 2131427333;
    public static final int btn_text_shadowradius = 2131427334;
    public static final int cancel_button_image_alpha = 2131427335;
    public static final int config_tooltipAnimTime = 2131427336;
    /**
     * Values mostly rise by one in declaration order. Here they jump from 2131427336 to
     * 2131427338, so no field in this class holds 2131427337.
     */
    public static final int design_snackbar_text_max_lines = 2131427338;
    public static final int design_tab_indicator_anim_duration_ms = 2131427339;
    public static final int google_play_services_version = 2131427341;
    public static final int hide_password_duration = 2131427342;
    public static final int m3_btn_anim_delay_ms = 2131427344;
    public static final int m3_btn_anim_duration_ms = 2131427345;
    public static final int m3_card_anim_delay_ms = 2131427346;
    public static final int m3_card_anim_duration_ms = 2131427347;
    public static final int m3_chip_anim_duration = 2131427348;
    public static final int m3_sys_motion_duration_long1 = 2131427349;
    public static final int m3_sys_motion_duration_long2 = 2131427350;
    public static final int m3_sys_motion_duration_medium1 = 2131427351;
    public static final int m3_sys_motion_duration_medium2 = 2131427352;
    public static final int m3_sys_motion_duration_short1 = 2131427353;
    public static final int m3_sys_motion_duration_short2 = 2131427354;
    public static final int m3_sys_motion_path = 2131427355;
    public static final int m3_sys_shape_large_corner_family = 2131427356;
    public static final int m3_sys_shape_medium_corner_family = 2131427357;
    public static final int m3_sys_shape_small_corner_family = 2131427358;
    public static final int material_motion_duration_long_1 = 2131427359;
    public static final int material_motion_duration_long_2 = 2131427360;
    public static final int material_motion_duration_medium_1 = 2131427361;
    public static final int material_motion_duration_medium_2 = 2131427362;
    public static final int material_motion_duration_short_1 = 2131427363;
    public static final int material_motion_duration_short_2 = 2131427364;
    public static final int material_motion_path = 2131427365;
    public static final int mobile_length = 2131427366;
    public static final int mtrl_badge_max_character_count = 2131427367;
    public static final int mtrl_btn_anim_delay_ms = 2131427368;
    public static final int mtrl_btn_anim_duration_ms = 2131427369;
    public static final int mtrl_calendar_header_orientation = 2131427370;
    public static final int mtrl_calendar_selection_text_lines = 2131427371;
    public static final int mtrl_calendar_year_selector_span = 2131427372;
    public static final int mtrl_card_anim_delay_ms = 2131427373;
    public static final int mtrl_card_anim_duration_ms = 2131427374;
    public static final int mtrl_chip_anim_duration = 2131427375;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131427376;
    public static final int mtrl_view_gone = 2131427377;
    public static final int mtrl_view_invisible = 2131427378;
    public static final int mtrl_view_visible = 2131427379;
    /**
     * Another gap: mtrl_view_visible ends at 2131427379 and this entry starts at 2131427382,
     * leaving two values with no name here.
     */
    public static final int pincode_length = 2131427382;
    public static final int show_password_duration = 2131427383;
    /**
     * With no initializer, smspin_length is not a constant expression. It cannot be a switch case
     * label or an annotation value, and each read loads it from this class after the class is
     * initialized.
     */
    public static final int smspin_length;
    public static final int status_bar_notification_info_maxnum = 2131427385;
    public static final int ucrop_progress_loading_anim_time = 2131427386;

    static {
        // Java requires exactly one assignment to this blank final before initialization ends, so
        // deleting or duplicating this line is a compile error. 2131427384 sits between
        // show_password_duration at 2131427383 and status_bar_notification_info_maxnum at
        // 2131427385.
        smspin_length = 2131427384;
    }
}
