/*
 * Holds a fixed table of named int constants, one per drawable entry, which other code reads by
 * static field access such as R$drawable.common_back_icon. Nothing here is mutable and no call
 * order is needed, because every field is a static final int set from a literal. The values rise
 * strictly from the top of the list to the bottom, so no two names in this table share a number.
 */
package com.nj.baijiayun.module_common;

/**
 * Because each initializer is a literal, every field is a compile-time constant. The Java compiler
 * copies the value into each class that reads it, so a changed value here reaches callers only
 * after those callers are recompiled as well.
 */
public final class R$drawable {
    /**
     * This is the first and smallest value in the table. Each following name in this prefixed run
     * takes the next integer: abc_action_bar_item_background_material is 2131230728, and the run
     * ends at abc_vector_test with 2131230812.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
    public static final int abc_action_bar_item_background_material = 2131230728;
    public static final int abc_btn_borderless_material = 2131230729;
    public static final int abc_btn_check_material = 2131230730;
    public static final int abc_btn_check_material_anim = 2131230731;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
    public static final int abc_btn_colored_material = 2131230734;
    public static final int abc_btn_default_mtrl_shape = 2131230735;
    public static final int abc_btn_radio_material = 2131230736;
    public static final int abc_btn_radio_material_anim = 2131230737;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
    public static final int abc_cab_background_internal_bg = 2131230742;
    public static final int abc_cab_background_top_material = 2131230743;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
    public static final int abc_control_background_material = 2131230745;
    public static final int abc_dialog_material_background = 2131230746;
    public static final int abc_edit_text_material = 2131230747;
    public static final int abc_ic_ab_back_material = 2131230748;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
    public static final int abc_ic_clear_material = 2131230750;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
    public static final int abc_ic_go_search_api_material = 2131230752;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_overflow_material = 2131230755;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
    public static final int abc_ic_search_api_material = 2131230759;
    public static final int abc_ic_star_black_16dp = 2131230760;
    public static final int abc_ic_star_black_36dp = 2131230761;
    public static final int abc_ic_star_black_48dp = 2131230762;
    public static final int abc_ic_star_half_black_16dp = 2131230763;
    public static final int abc_ic_star_half_black_36dp = 2131230764;
    public static final int abc_ic_star_half_black_48dp = 2131230765;
    public static final int abc_ic_voice_search_api_material = 2131230766;
    public static final int abc_item_background_holo_dark = 2131230767;
    public static final int abc_item_background_holo_light = 2131230768;
    public static final int abc_list_divider_material = 2131230769;
    public static final int abc_list_divider_mtrl_alpha = 2131230770;
    public static final int abc_list_focused_holo = 2131230771;
    public static final int abc_list_longpressed_holo = 2131230772;
    public static final int abc_list_pressed_holo_dark = 2131230773;
    public static final int abc_list_pressed_holo_light = 2131230774;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
    public static final int abc_list_selector_background_transition_holo_light = 2131230776;
    public static final int abc_list_selector_disabled_holo_dark = 2131230777;
    public static final int abc_list_selector_disabled_holo_light = 2131230778;
    public static final int abc_list_selector_holo_dark = 2131230779;
    public static final int abc_list_selector_holo_light = 2131230780;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;
    public static final int abc_popup_background_mtrl_mult = 2131230782;
    public static final int abc_ratingbar_indicator_material = 2131230783;
    public static final int abc_ratingbar_material = 2131230784;
    public static final int abc_ratingbar_small_material = 2131230785;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230790;
    public static final int abc_seekbar_thumb_material = 2131230791;
    public static final int abc_seekbar_tick_mark_material = 2131230792;
    public static final int abc_seekbar_track_material = 2131230793;
    public static final int abc_spinner_mtrl_am_alpha = 2131230794;
    public static final int abc_spinner_textfield_background_material = 2131230795;
    public static final int abc_switch_thumb_material = 2131230796;
    public static final int abc_switch_track_mtrl_alpha = 2131230797;
    public static final int abc_tab_indicator_material = 2131230798;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230799;
    public static final int abc_text_cursor_material = 2131230800;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230801;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230802;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230803;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230804;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230805;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230806;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230807;
    public static final int abc_textfield_default_mtrl_alpha = 2131230808;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;
    public static final int abc_textfield_search_material = 2131230811;
    public static final int abc_vector_test = 2131230812;
    /**
     * The sequence breaks here, jumping from 2131230812 to 2131230818. Callers must treat every
     * constant as an opaque key and never derive one from a neighbour by adding or subtracting.
     */
    public static final int avd_hide_password = 2131230818;
    public static final int avd_show_password = 2131230819;
    /**
     * The alphabetical order of names and the ascending order of values still agree past each
     * jump. For example, black_background at 2131230890 sorts after avd_show_password at
     * 2131230819 and before btn_checkbox_checked_mtrl at 2131230895.
     */
    public static final int black_background = 2131230890;
    public static final int btn_checkbox_checked_mtrl = 2131230895;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230896;
    public static final int btn_checkbox_unchecked_mtrl = 2131230897;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230898;
    public static final int btn_radio_off_mtrl = 2131230902;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230903;
    public static final int btn_radio_on_mtrl = 2131230904;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230905;
    /**
     * The common_ entries run from 2131230921 to 2131230927 and then resume at 2131230936. A
     * numeric range check over these values would therefore not match every name sharing the
     * prefix.
     */
    public static final int common_arrow_right = 2131230921;
    public static final int common_back_icon = 2131230922;
    public static final int common_btn_default = 2131230923;
    public static final int common_btn_default_material = 2131230924;
    public static final int common_btn_default_no_round = 2131230925;
    public static final int common_btn_shape = 2131230926;
    public static final int common_btn_stroke = 2131230927;
    public static final int common_dialog_md_button_bg = 2131230936;
    public static final int common_dialog_no_title_content_bg = 2131230937;
    public static final int common_dialog_title_bg = 2131230938;
    /**
     * The down and up variants sit on adjacent values, 2131230939 and 2131230940. Code that
     * switches between them must still name each field rather than add one to the other.
     */
    public static final int common_ic_filter_down = 2131230939;
    public static final int common_ic_filter_up = 2131230940;
    public static final int common_ios_loading = 2131230941;
    public static final int common_level_filter = 2131230942;
    public static final int common_progress_webview_load = 2131230943;
    public static final int common_search_bg = 2131230944;
    public static final int common_selector_filter = 2131230945;
    public static final int common_shap_gradient = 2131230946;
    public static final int common_shap_share_dialog = 2131230947;
    /**
     * These five share entries occupy the unbroken run 2131230948 to 2131230952, but nothing in
     * the class groups them. Any list of them has to be built by naming each field.
     */
    public static final int common_share_code = 2131230948;
    public static final int common_share_qq = 2131230949;
    public static final int common_share_qq_space = 2131230950;
    public static final int common_share_wx = 2131230951;
    public static final int common_share_wx_space = 2131230952;
    public static final int common_toast_loading = 2131230953;
    /**
     * Another jump follows, from 2131230953 to 2131231004, which again shows that values carry no
     * position information.
     */
    public static final int course_search_no_data = 2131231004;
    public static final int cv_bg_material = 2131231024;
    public static final int design_bottom_navigation_item_background = 2131231025;
    public static final int design_fab_background = 2131231026;
    public static final int design_ic_visibility = 2131231027;
    public static final int design_ic_visibility_off = 2131231028;
    public static final int design_password_eye = 2131231029;
    public static final int design_snackbar_background = 2131231030;
    public static final int fragmentation_help = 2131231059;
    public static final int fragmentation_ic_expandable = 2131231060;
    public static final int fragmentation_ic_right = 2131231061;
    public static final int fragmentation_ic_stack = 2131231062;
    public static final int gray_radius = 2131231066;
    /**
     * From here the values spread further apart, with ic_album at 2131231073 and ic_back at
     * 2131231085. Name order and value order still line up one to one.
     */
    public static final int ic_album = 2131231073;
    public static final int ic_back = 2131231085;
    public static final int ic_checked = 2131231113;
    public static final int ic_default_image = 2131231153;
    public static final int ic_error = 2131231156;
    public static final int ic_folder_selected = 2131231158;
    /**
     * The three chip entries take consecutive values 2131231257 to 2131231259, directly after the
     * gap that follows ic_folder_selected at 2131231158.
     */
    public static final int ic_mtrl_chip_checked_black = 2131231257;
    public static final int ic_mtrl_chip_checked_circle = 2131231258;
    public static final int ic_mtrl_chip_close_circle = 2131231259;
    public static final int ic_nodata_img = 2131231262;
    public static final int ic_nonet_img = 2131231263;
    public static final int ic_status_empty = 2131231315;
    public static final int ic_status_no_network = 2131231316;
    public static final int ic_take_photo = 2131231322;
    public static final int ic_uncheck = 2131231343;
    public static final int jpush_ic_richpush_actionbar_back = 2131231459;
    public static final int jpush_ic_richpush_actionbar_divider = 2131231460;
    public static final int jpush_richpush_btn_selector = 2131231461;
    public static final int jpush_richpush_progressbar = 2131231462;
    /**
     * From mtrl_snackbar_background through notify_panel_notification_icon_bg the values form one
     * unbroken run of sixteen, 2131231617 to 2131231632. This is the longest contiguous block
     * after the opening prefixed run.
     */
    public static final int mtrl_snackbar_background = 2131231617;
    public static final int mtrl_tabs_default_indicator = 2131231618;
    public static final int navigation_empty_icon = 2131231619;
    public static final int no_banner = 2131231620;
    public static final int notification_action_background = 2131231621;
    public static final int notification_bg = 2131231622;
    public static final int notification_bg_low = 2131231623;
    public static final int notification_bg_low_normal = 2131231624;
    public static final int notification_bg_low_pressed = 2131231625;
    public static final int notification_bg_normal = 2131231626;
    public static final int notification_bg_normal_pressed = 2131231627;
    public static final int notification_icon_background = 2131231628;
    public static final int notification_template_icon_bg = 2131231629;
    public static final int notification_template_icon_low_bg = 2131231630;
    public static final int notification_tile_bg = 2131231631;
    public static final int notify_panel_notification_icon_bg = 2131231632;
    /**
     * The public_ entries are spread out, with public_bg_dialog at 2131231668, a three-value run
     * from 2131231697 to 2131231699, and then 2131231719, 2131231722 and 2131231748.
     */
    public static final int public_bg_dialog = 2131231668;
    public static final int public_delete = 2131231697;
    public static final int public_dialog_complete_info_ensure_button = 2131231698;
    public static final int public_dialog_tips = 2131231699;
    public static final int public_ic_more = 2131231719;
    public static final int public_ic_report = 2131231722;
    public static final int public_search = 2131231748;
    public static final int tooltip_frame_dark = 2131231890;
    public static final int tooltip_frame_light = 2131231891;
    /**
     * This is the last and largest value in the table. It lies 1168 above the first, yet the class
     * declares 180 fields. The values are therefore sparse keys, not positions, and cannot index
     * an array sized by the field count.
     */
    public static final int white_radius = 2131231895;

    /**
     * The private constructor stops any instance from being made, so the class serves only as a
     * holder for its static constants. The body is empty because there is no state to set up.
     */
    private R$drawable() {
    }
}
