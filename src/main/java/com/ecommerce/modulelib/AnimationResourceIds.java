/*
 * Gives animations int identifiers through public static final fields that other code reads by
 * name. Fields with an initializer are constant variables, so the compiler copies their literals
 * into the classes that refer to them, and a changed value reaches those classes only when they
 * are recompiled. The four fields set in the static block are read from this class at run time
 * instead. All values are distinct, and they rise in the same order as the field names sort.
 */
package com.ecommerce.modulelib;

public final class AnimationResourceIds {
    // Animation resources
    public static final int abc_fade_in = 2130771968;
    /**
     * Values climb by one from 2130771968 through the abc entries, so abc_tooltip_exit, the
     * twelfth field, holds 2130771968 + 11 = 2130771979.
     */
    public static final int abc_fade_out = 2130771969;
    public static final int abc_grow_fade_in_from_bottom = 2130771970;
    public static final int abc_popup_enter = 2130771971;
    public static final int abc_popup_exit = 2130771972;
    public static final int abc_shrink_fade_out_from_bottom = 2130771973;
    public static final int abc_slide_in_bottom = 2130771974;
    public static final int abc_slide_in_top = 2130771975;
    public static final int abc_slide_out_bottom = 2130771976;
    public static final int abc_slide_out_top = 2130771977;
    public static final int abc_tooltip_enter = 2130771978;
    public static final int abc_tooltip_exit = 2130771979;

    public static final int alpha = 2130771980;
    /**
     * 2130771981 and 2130771982 are skipped after alpha, so from here on a value cannot be
     * predicted from a field's position.
     */
    public static final int blink = 2130771983;
    public static final int btn_checkbox_to_checked_box_inner_merged_animation = 2130771984;
    public static final int btn_checkbox_to_checked_box_outer_merged_animation = 2130771985;
    public static final int btn_checkbox_to_checked_icon_null_animation = 2130771986;
    public static final int btn_checkbox_to_unchecked_box_inner_merged_animation = 2130771987;
    public static final int btn_checkbox_to_unchecked_check_path_merged_animation = 2130771988;
    public static final int btn_checkbox_to_unchecked_icon_null_animation = 2130771989;
    public static final int btn_radio_to_off_mtrl_dot_group_animation = 2130771990;
    public static final int btn_radio_to_off_mtrl_ring_outer_animation = 2130771991;
    public static final int btn_radio_to_off_mtrl_ring_outer_path_animation = 2130771992;
    public static final int btn_radio_to_on_mtrl_dot_group_animation = 2130771993;
    public static final int btn_radio_to_on_mtrl_ring_outer_animation = 2130771994;
    public static final int btn_radio_to_on_mtrl_ring_outer_path_animation = 2130771995;

    public static final int design_bottom_sheet_slide_in = 2130771996;
    public static final int design_bottom_sheet_slide_out = 2130771997;
    public static final int design_snackbar_in = 2130771998;
    public static final int design_snackbar_out = 2130771999;

    public static final int grow_from_bottom = 2130772001;
    public static final int grow_from_top = 2130772002;
    public static final int logonzoom = 2130772003;
    public static final int mtrl_bottom_sheet_slide_in = 2130772004;
    public static final int mtrl_bottom_sheet_slide_out = 2130772005;
    public static final int mtrl_card_lowers_interpolator = 2130772006;
    public static final int pop_win_content_fade_in = 2130772008;
    public static final int pop_win_content_fade_out = 2130772009;
    /**
     * pull_in_left through push_out_right are blank finals. Their values, 2130772010 to
     * 2130772013, fill the span between pop_win_content_fade_out and rubber_band, which keeps the
     * ascending order by name.
     */
    public static final int pull_in_left;
    public static final int pull_in_right;
    public static final int push_out_left;
    public static final int push_out_right;
    public static final int rubber_band = 2130772014;
    public static final int slide_out_down = 2130772017;
    public static final int slide_up_dialog = 2130772018;
    public static final int textanimation = 2130772019;
    public static final int translate = 2130772020;
    public static final int ucrop_loader_circle_path = 2130772021;
    public static final int ucrop_loader_circle_scale = 2130772022;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // Reading any of these four triggers initialization of this class. Because they are not
        // constants, they cannot serve as switch case labels. Each must be assigned exactly once
        // here, or the class fails to compile.
        pull_in_left = 2130772010;
        pull_in_right = 2130772011;
        push_out_left = 2130772012;
        push_out_right = 2130772013;
    }
}
