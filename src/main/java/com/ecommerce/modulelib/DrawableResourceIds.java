/*
 * Maps drawable names to int identifiers through public static final fields, grouped under the
 * class's own section comments. Nearly all fields are constant variables, so the compiler copies
 * their literals into every class that names them, and reading one does not initialize this class.
 * imagenotavailable, success and error are blank finals set in the static block, so reads of those
 * three go through the field and trigger class initialization on first use. Once the three
 * block-assigned values are placed by size, every value is distinct and rises in the same order as
 * the field names sort. The whole range lies above the one in the animation identifier class, so
 * the two classes share no value.
 */
package com.ecommerce.modulelib;

/**
 * Declared final and holding nothing but static fields, so it acts only as a namespace for the
 * identifiers, and no instance is needed to read any of them.
 */
public final class DrawableResourceIds {
    // Image resources
    public static final int imagenotavailable;
    /**
     * The three blank finals declared here are not constant variables. A switch statement cannot
     * use them as case labels, and an annotation cannot use them as element values. Each must be
     * assigned exactly once in the static block, and dropping an assignment there is a compile
     * error.
     */
    public static final int success;
    public static final int error;

    // ABC Drawable resources
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230734;
    /**
     * Within this group, values advance by one per field from 2131230734, so each value is that
     * base plus the field's position. For example, abc_btn_check_material is the fourth field and
     * holds 2131230734 + 3 = 2131230737. The rule holds through
     * abc_spinner_textfield_background_material at 2131230796.
     */
    public static final int abc_action_bar_item_background_material = 2131230735;
    public static final int abc_btn_borderless_material = 2131230736;
    public static final int abc_btn_check_material = 2131230737;
    public static final int abc_btn_check_material_anim = 2131230738;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230739;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230740;
    public static final int abc_btn_colored_material = 2131230741;
    public static final int abc_btn_default_mtrl_shape = 2131230742;
    public static final int abc_btn_radio_material = 2131230743;
    public static final int abc_btn_radio_material_anim = 2131230744;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230745;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230746;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230747;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230748;
    public static final int abc_cab_background_internal_bg = 2131230749;
    public static final int abc_cab_background_top_material = 2131230750;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230751;
    public static final int abc_control_background_material = 2131230752;
    public static final int abc_dialog_material_background = 2131230753;
    public static final int abc_edit_text_material = 2131230754;
    public static final int abc_ic_ab_back_material = 2131230755;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230756;
    public static final int abc_ic_clear_material = 2131230757;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230758;
    public static final int abc_ic_go_search_api_material = 2131230759;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230760;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230761;
    public static final int abc_ic_menu_overflow_material = 2131230762;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230763;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230764;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230765;
    public static final int abc_ic_search_api_material = 2131230766;
    public static final int abc_ic_voice_search_api_material = 2131230767;
    public static final int abc_item_background_holo_dark = 2131230768;
    public static final int abc_item_background_holo_light = 2131230769;
    public static final int abc_list_divider_material = 2131230770;
    public static final int abc_list_divider_mtrl_alpha = 2131230771;
    public static final int abc_list_focused_holo = 2131230772;
    public static final int abc_list_longpressed_holo = 2131230773;
    public static final int abc_list_pressed_holo_dark = 2131230774;
    public static final int abc_list_pressed_holo_light = 2131230775;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230776;
    public static final int abc_list_selector_background_transition_holo_light = 2131230777;
    public static final int abc_list_selector_disabled_holo_dark = 2131230778;
    public static final int abc_list_selector_disabled_holo_light = 2131230779;
    public static final int abc_list_selector_holo_dark = 2131230780;
    public static final int abc_list_selector_holo_light = 2131230781;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230782;
    public static final int abc_popup_background_mtrl_mult = 2131230783;
    public static final int abc_ratingbar_indicator_material = 2131230784;
    public static final int abc_ratingbar_material = 2131230785;
    public static final int abc_ratingbar_small_material = 2131230786;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230787;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230788;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230789;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230790;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230791;
    public static final int abc_seekbar_thumb_material = 2131230792;
    public static final int abc_seekbar_tick_mark_material = 2131230793;
    public static final int abc_seekbar_track_material = 2131230794;
    public static final int abc_spinner_mtrl_am_alpha = 2131230795;
    public static final int abc_spinner_textfield_background_material = 2131230796;
    /**
     * The sequence skips 2131230797 and 2131230798 here, so the position rule from the top of the
     * group stops applying, and a value cannot be inferred from its neighbours.
     */
    public static final int abc_switch_thumb_material = 2131230799;
    public static final int abc_switch_track_mtrl_alpha = 2131230800;
    public static final int abc_tab_indicator_material = 2131230801;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230802;
    public static final int abc_text_cursor_material = 2131230803;
    /**
     * Three more values, 2131230804 to 2131230806, are skipped after abc_text_cursor_material at
     * 2131230803, so this field holds 2131230807.
     */
    public static final int abc_textfield_activated_mtrl_alpha = 2131230807;
    public static final int abc_textfield_default_mtrl_alpha = 2131230808;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;
    public static final int abc_textfield_search_material = 2131230811;
    /**
     * This is the last field of the abc group. The next section starts at 2131230813, one above
     * this value, so the section comment marks a change of name prefix rather than a break in
     * numbering.
     */
    public static final int abc_vector_test = 2131230812;

    // Other drawables
    public static final int addmoney = 2131230813;
    /**
     * From here on, values keep rising in name order but with irregular gaps. For example, aeps
     * holds 2131230814 and arrow holds 2131230816, and no field here holds 2131230815. To keep
     * that order, a field added between two names needs a value between theirs, which is possible
     * only where such a gap exists.
     */
    public static final int aeps = 2131230814;
    public static final int arrow = 2131230816;
    public static final int avd_hide_password = 2131230817;
    public static final int avd_show_password = 2131230818;
    public static final int bank = 2131230821;
    public static final int bbps = 2131230823;
    public static final int broadban = 2131230829;
    /**
     * The four btn_checkbox fields take 2131230830 to 2131230833, and btn_radio_off_mtrl resumes
     * at 2131230837, leaving three values unassigned between the two groups.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230830;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230831;
    public static final int btn_checkbox_unchecked_mtrl = 2131230832;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230833;
    public static final int btn_radio_off_mtrl = 2131230837;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230838;
    public static final int btn_radio_on_mtrl = 2131230839;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230840;
    public static final int buttonshape = 2131230841;
    public static final int buttonshape2 = 2131230842;
    public static final int cabletv = 2131230843;
    public static final int calendar = 2131230844;
    public static final int changepwd = 2131230847;
    public static final int check_operator = 2131230850;
    public static final int circle_background = 2131230854;
    public static final int common_full_open_on_phone = 2131230858;
    /**
     * The common_google_signin_btn group runs contiguously from 2131230859 to 2131230876, eighteen
     * values for eighteen fields, so nothing can be inserted in its middle without breaking value
     * order.
     */
    public static final int common_google_signin_btn_icon_dark = 2131230859;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230860;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230861;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230862;
    public static final int common_google_signin_btn_icon_disabled = 2131230863;
    public static final int common_google_signin_btn_icon_light = 2131230864;
    public static final int common_google_signin_btn_icon_light_focused = 2131230865;
    public static final int common_google_signin_btn_icon_light_normal = 2131230866;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230867;
    public static final int common_google_signin_btn_text_dark = 2131230868;
    public static final int common_google_signin_btn_text_dark_focused = 2131230869;
    public static final int common_google_signin_btn_text_dark_normal = 2131230870;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230871;
    public static final int common_google_signin_btn_text_disabled = 2131230872;
    public static final int common_google_signin_btn_text_light = 2131230873;
    public static final int common_google_signin_btn_text_light_focused = 2131230874;
    public static final int common_google_signin_btn_text_light_normal = 2131230875;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230876;
    public static final int complaint_registration = 2131230877;
    public static final int complaint_status = 2131230878;
    public static final int confirmation = 2131230879;
    public static final int credit_card_black_24dp = 2131230880;
    public static final int creditcard = 2131230881;
    public static final int d31 = 2131230883;
    public static final int dblist = 2131230889;
    public static final int design_fab_background = 2131230890;
    public static final int design_ic_visibility = 2131230891;
    public static final int design_ic_visibility_off = 2131230892;
    public static final int design_password_eye = 2131230893;
    public static final int design_snackbar_background = 2131230894;
    public static final int dialog_btn_rounded = 2131230895;
    public static final int dialog_circle = 2131230896;
    public static final int dialog_round = 2131230897;
    public static final int dth = 2131230899;
    public static final int edit_focus = 2131230900;
    public static final int edit_unfocus = 2131230901;
    public static final int edittext_background = 2131230903;
    public static final int edufees = 2131230904;
    public static final int electricity_bills = 2131230905;
    public static final int emi = 2131230906;
    public static final int entertainment = 2131230907;
    public static final int fastag = 2131230909;
    public static final int gas = 2131230913;
    public static final int googleg_disabled_color_18 = 2131230914;
    public static final int googleg_standard_color_18 = 2131230915;
    public static final int homepagelogo = 2131230918;
    public static final int hospital = 2131230919;
    public static final int ic_abtus_sms = 2131230920;
    public static final int ic_add = 2131230921;
    public static final int ic_arr = 2131230924;
    public static final int ic_arrow = 2131230925;
    public static final int ic_chat = 2131230933;
    public static final int ic_clock_black_24dp = 2131230936;
    public static final int ic_collection = 2131230938;
    public static final int ic_compainreport = 2131230940;
    public static final int ic_complain = 2131230941;
    public static final int ic_debitmoney = 2131230943;
    public static final int ic_dialog_error = 2131230944;
    public static final int ic_dialog_info = 2131230945;
    public static final int ic_dialog_warning = 2131230946;
    public static final int ic_download = 2131230952;
    public static final int ic_drew = 2131230953;
    public static final int ic_ecommerce = 2131230958;
    public static final int ic_format_list_bulleted_black_24dp = 2131230962;
    public static final int ic_google = 2131230963;
    public static final int ic_hotel = 2131230965;
    public static final int ic_insurance = 2131230966;
    public static final int ic_keyboard_black_24dp = 2131230967;
    public static final int ic_lastrecharge = 2131230969;
    public static final int ic_list_outstanding = 2131230974;
    public static final int ic_logout = 2131230976;
    public static final int ic_m3_chip_check = 2131230977;
    public static final int ic_m3_chip_checked_circle = 2131230978;
    public static final int ic_m3_chip_close = 2131230979;
    public static final int ic_member_debit = 2131230980;
    public static final int ic_memberlist = 2131230981;
    public static final int ic_mtrl_checked_circle = 2131230983;
    public static final int ic_mtrl_chip_checked_black = 2131230984;
    public static final int ic_mtrl_chip_checked_circle = 2131230985;
    public static final int ic_mtrl_chip_close_circle = 2131230986;
    public static final int ic_news = 2131230988;
    public static final int ic_notice = 2131230989;
    public static final int ic_notification_count = 2131230991;
    public static final int ic_person_registration_24dp = 2131230995;
    public static final int ic_phone = 2131230996;
    public static final int ic_profile = 2131231001;
    public static final int ic_rateus = 2131231005;
    public static final int ic_rechargereport = 2131231007;
    public static final int ic_ref = 2131231008;
    public static final int ic_refresh = 2131231009;
    public static final int ic_refund = 2131231010;
    public static final int ic_regestration = 2131231011;
    public static final int ic_registration = 2131231012;
    public static final int ic_report = 2131231013;
    public static final int ic_settings = 2131231018;
    public static final int ic_share = 2131231019;
    public static final int ic_smartphone = 2131231021;
    public static final int ic_status = 2131231023;
    public static final int ic_success = 2131231024;
    public static final int ic_summary = 2131231025;
    public static final int ic_support = 2131231026;
    public static final int ic_topuptransfer = 2131231030;
    public static final int ic_trnrequestlist = 2131231035;
    public static final int ic_up = 2131231037;
    public static final int ic_user = 2131231040;
    public static final int ic_user_req = 2131231041;
    public static final int ic_voucher = 2131231042;
    public static final int ic_voucher_summary = 2131231043;
    public static final int ic_vouchersummary = 2131231044;
    public static final int ic_wallet = 2131231045;
    public static final int ic_wallet_black = 2131231046;
    public static final int ic_wallet_history = 2131231047;
    public static final int ic_whatsapp = 2131231049;
    public static final int ic_wifi = 2131231050;
    public static final int icon = 2131231063;
    public static final int icon2 = 2131231064;
    /**
     * Between icon2 at 2131231064 and this field at 2131231485, the values jump by 421, the widest
     * step between neighbouring fields here. Only imagenotavailable, assigned 2131231065 in the
     * static block, has a value inside that span.
     */
    public static final int indicator_circle_selected = 2131231485;
    public static final int indicator_circle_unselected = 2131231486;
    public static final int indicator_dash_selected = 2131231487;
    public static final int indicator_dash_unselected = 2131231488;
    public static final int indicator_round_square_selected = 2131231489;
    public static final int indicator_round_square_unselected = 2131231490;
    public static final int indicator_square_selected = 2131231491;
    public static final int indicator_square_unselected = 2131231492;
    public static final int information = 2131231493;
    public static final int insurance_selected = 2131231494;
    public static final int internal_circle_background = 2131231495;
    public static final int internate = 2131231496;
    public static final int internet_selected = 2131231497;
    public static final int landline = 2131231500;
    public static final int lasttentransaction = 2131231501;
    public static final int loanemi = 2131231506;
    public static final int loginback = 2131231507;
    /**
     * From logo1 at 2131231509 through municipaltax at 2131231542, the values are contiguous:
     * thirty-four fields for thirty-four values.
     */
    public static final int logo1 = 2131231509;
    public static final int lower_arrow = 2131231510;
    public static final int lpggas = 2131231511;
    public static final int m3_appbar_background = 2131231512;
    public static final int m3_popupmenu_background_overlay = 2131231513;
    public static final int m3_radiobutton_ripple = 2131231514;
    public static final int m3_selection_control_ripple = 2131231515;
    public static final int m3_tabs_background = 2131231516;
    public static final int m3_tabs_line_indicator = 2131231517;
    public static final int m3_tabs_rounded_line_indicator = 2131231518;
    public static final int m3_tabs_transparent_background = 2131231519;
    public static final int material_cursor_drawable = 2131231520;
    public static final int material_ic_calendar_black_24dp = 2131231521;
    public static final int material_ic_clear_black_24dp = 2131231522;
    public static final int material_ic_edit_black_24dp = 2131231523;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131231524;
    public static final int material_ic_keyboard_arrow_next_black_24dp = 2131231525;
    public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131231526;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131231527;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131231528;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131231529;
    public static final int moneytransfer = 2131231530;
    public static final int mtrl_dialog_background = 2131231531;
    public static final int mtrl_dropdown_arrow = 2131231532;
    public static final int mtrl_ic_arrow_drop_down = 2131231533;
    public static final int mtrl_ic_arrow_drop_up = 2131231534;
    public static final int mtrl_ic_cancel = 2131231535;
    public static final int mtrl_ic_error = 2131231536;
    public static final int mtrl_navigation_bar_item_background = 2131231537;
    public static final int mtrl_popupmenu_background = 2131231538;
    public static final int mtrl_popupmenu_background_overlay = 2131231539;
    public static final int mtrl_tabs_default_indicator = 2131231540;
    public static final int municipalser = 2131231541;
    public static final int municipaltax = 2131231542;
    public static final int navigation_empty_icon = 2131231546;
    /**
     * This field at 2131231548 and notification_bg at 2131231550 leave 2131231549 unassigned. From
     * notification_bg, the values run contiguously through notify_panel_notification_icon_bg at
     * 2131231560.
     */
    public static final int notification_action_background = 2131231548;
    public static final int notification_bg = 2131231550;
    public static final int notification_bg_low = 2131231551;
    public static final int notification_bg_low_normal = 2131231552;
    public static final int notification_bg_low_pressed = 2131231553;
    public static final int notification_bg_normal = 2131231554;
    public static final int notification_bg_normal_pressed = 2131231555;
    public static final int notification_icon_background = 2131231556;
    public static final int notification_template_icon_bg = 2131231557;
    public static final int notification_template_icon_low_bg = 2131231558;
    public static final int notification_tile_bg = 2131231559;
    public static final int notify_panel_notification_icon_bg = 2131231560;
    /**
     * pan is 25 above notify_panel_notification_icon_bg, and prepaid at 2131231617 is 17 above
     * postpaid. No field of this class falls in these spans.
     */
    public static final int pan = 2131231585;
    public static final int plus = 2131231590;
    public static final int postpaid = 2131231600;
    public static final int prepaid = 2131231617;
    public static final int range_done_background_color = 2131231624;
    public static final int range_done_background_color_dark = 2131231625;
    public static final int range_material_button_background = 2131231626;
    public static final int range_material_button_selected = 2131231627;
    public static final int rateus = 2131231628;
    public static final int refund = 2131231629;
    public static final int registration = 2131231630;
    public static final int right_arrow = 2131231632;
    public static final int round = 2131231634;
    public static final int rounded_editbox = 2131231636;
    public static final int rupee_black = 2131231637;
    public static final int scanpay = 2131231639;
    public static final int settings = 2131231646;
    public static final int shape_btn_rounded = 2131231652;
    public static final int share = 2131231654;
    public static final int signout = 2131231655;
    public static final int subfees = 2131231659;
    /**
     * success, set to 2131231661 in the static block, falls between subfees at 2131231659 and this
     * field at 2131231665. Name order is therefore kept even though success is declared at the
     * top.
     */
    public static final int test_custom_background = 2131231665;
    public static final int theme1_redeem = 2131231668;
    public static final int theme2_redeem = 2131231669;
    public static final int theme2_report_rtlr = 2131231670;
    public static final int theme3_redeem = 2131231671;
    public static final int toast_layout_background = 2131231673;
    public static final int tooltip_frame_dark = 2131231674;
    public static final int tooltip_frame_light = 2131231675;
    public static final int topup = 2131231676;
    public static final int topup_bal = 2131231677;
    public static final int topuptransfer = 2131231681;
    public static final int trnstatus = 2131231685;
    /**
     * The ucrop fields run contiguously from 2131231687 to 2131231698, twelve values for twelve
     * fields.
     */
    public static final int ucrop_ic_angle = 2131231687;
    public static final int ucrop_ic_crop = 2131231688;
    public static final int ucrop_ic_cross = 2131231689;
    public static final int ucrop_ic_done = 2131231690;
    public static final int ucrop_ic_next = 2131231691;
    public static final int ucrop_ic_reset = 2131231692;
    public static final int ucrop_ic_rotate = 2131231693;
    public static final int ucrop_ic_scale = 2131231694;
    public static final int ucrop_shadow_upside = 2131231695;
    public static final int ucrop_vector_ic_crop = 2131231696;
    public static final int ucrop_vector_loader = 2131231697;
    public static final int ucrop_vector_loader_animated = 2131231698;
    public static final int viewplan_button = 2131231702;
    public static final int voucherentry = 2131231704;
    public static final int water = 2131231707;
    public static final int water_selected = 2131231708;
    public static final int water_unselected = 2131231709;
    /**
     * At 2131231710, this is the highest value in the class. The static block assigns nothing
     * larger, so it is the maximum over all fields.
     */
    public static final int white_background_border = 2131231710;

    // Assigned at class initialization, so these are not compile-time constants
    static {
        // error is assigned first, though it is declared last of the three. The order of
        // assignments has no effect, because nothing in the block reads these fields. Its value of
        // 2131230908 places it between entertainment at 2131230907 and fastag at 2131230909, which
        // matches its place by name.
        error = 2131230908;
        // 2131231065 is one above icon2 and far below indicator_circle_selected, matching the name
        // order icon2, imagenotavailable, indicator_circle_selected.
        imagenotavailable = 2131231065;
        // 2131231661 lies between subfees at 2131231659 and test_custom_background at 2131231665,
        // so value order still follows name order.
        success = 2131231661;
    }
}
