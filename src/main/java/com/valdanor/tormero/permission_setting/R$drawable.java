/*
 * Maps drawable names to int resource IDs in Android's package-type-entry layout, where the top
 * byte 0x7f and the type byte 0x07 are the same for every constant, so only the low 16 bits tell
 * two entries apart. The class holds no state and no logic: callers read a field and pass the int
 * wherever a resource ID is expected. Because each field is a static final int with a constant
 * initializer, Java copies its value into every class that reads it, so a changed value only
 * reaches callers that are recompiled.
 */
package com.valdanor.tormero.permission_setting;

/**
 * Final, and the constructor at the end is private, so the class is never subclassed or
 * instantiated and exists only as a namespace for the constants; every reference is a static field
 * read.
 */
public final class R$drawable {
  /**
   * Worked split of the first value: 0x7f070006 gives package byte 0x7f, type byte 0x07 and entry
   * 0x0006, so entry numbering in this class starts at 6 and no constant here holds entries 0
   * through 5.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
  public static final int abc_action_bar_item_background_material = 0x7f070007;
  public static final int abc_btn_borderless_material = 0x7f070008;
  public static final int abc_btn_check_material = 0x7f070009;
  /**
   * Names that differ only by a suffix such as _anim are still separate entries with their own
   * IDs, here 0x09 and 0x0a, so choosing one name over the other gives a different resource.
   */
  public static final int abc_btn_check_material_anim = 0x7f07000a;
  /**
   * The digits in _000 and _015 are just part of the name and carry no numeric link to the ID:
   * these two sit at the adjacent entries 0x0b and 0x0c, one apart, not fifteen.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
  public static final int abc_btn_colored_material = 0x7f07000d;
  public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
  public static final int abc_btn_radio_material = 0x7f07000f;
  public static final int abc_btn_radio_material_anim = 0x7f070010;
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
  /**
   * Same rule for the five-digit suffixes: _00001 and _00012 map to neighbouring entries 0x13 and
   * 0x14.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
  public static final int abc_cab_background_internal_bg = 0x7f070015;
  public static final int abc_cab_background_top_material = 0x7f070016;
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
  public static final int abc_control_background_material = 0x7f070018;
  public static final int abc_dialog_material_background = 0x7f070019;
  public static final int abc_edit_text_material = 0x7f07001a;
  public static final int abc_ic_ab_back_material = 0x7f07001b;
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
  public static final int abc_ic_clear_material = 0x7f07001d;
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
  public static final int abc_ic_go_search_api_material = 0x7f07001f;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
  public static final int abc_ic_menu_overflow_material = 0x7f070022;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
  public static final int abc_ic_search_api_material = 0x7f070026;
  public static final int abc_ic_star_black_16dp = 0x7f070027;
  public static final int abc_ic_star_black_36dp = 0x7f070028;
  public static final int abc_ic_star_black_48dp = 0x7f070029;
  public static final int abc_ic_star_half_black_16dp = 0x7f07002a;
  public static final int abc_ic_star_half_black_36dp = 0x7f07002b;
  public static final int abc_ic_star_half_black_48dp = 0x7f07002c;
  public static final int abc_ic_voice_search_api_material = 0x7f07002d;
  public static final int abc_item_background_holo_dark = 0x7f07002e;
  public static final int abc_item_background_holo_light = 0x7f07002f;
  public static final int abc_list_divider_material = 0x7f070030;
  public static final int abc_list_divider_mtrl_alpha = 0x7f070031;
  public static final int abc_list_focused_holo = 0x7f070032;
  public static final int abc_list_longpressed_holo = 0x7f070033;
  public static final int abc_list_pressed_holo_dark = 0x7f070034;
  public static final int abc_list_pressed_holo_light = 0x7f070035;
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070036;
  public static final int abc_list_selector_background_transition_holo_light = 0x7f070037;
  public static final int abc_list_selector_disabled_holo_dark = 0x7f070038;
  public static final int abc_list_selector_disabled_holo_light = 0x7f070039;
  public static final int abc_list_selector_holo_dark = 0x7f07003a;
  public static final int abc_list_selector_holo_light = 0x7f07003b;
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f07003c;
  public static final int abc_popup_background_mtrl_mult = 0x7f07003d;
  public static final int abc_ratingbar_indicator_material = 0x7f07003e;
  public static final int abc_ratingbar_material = 0x7f07003f;
  public static final int abc_ratingbar_small_material = 0x7f070040;
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070041;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f070042;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f070043;
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f070044;
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f070045;
  public static final int abc_seekbar_thumb_material = 0x7f070046;
  public static final int abc_seekbar_tick_mark_material = 0x7f070047;
  public static final int abc_seekbar_track_material = 0x7f070048;
  public static final int abc_spinner_mtrl_am_alpha = 0x7f070049;
  public static final int abc_spinner_textfield_background_material = 0x7f07004a;
  public static final int abc_switch_thumb_material = 0x7f07004b;
  public static final int abc_switch_track_mtrl_alpha = 0x7f07004c;
  public static final int abc_tab_indicator_material = 0x7f07004d;
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004e;
  public static final int abc_text_cursor_material = 0x7f07004f;
  public static final int abc_text_select_handle_left_mtrl_dark = 0x7f070050;
  public static final int abc_text_select_handle_left_mtrl_light = 0x7f070051;
  public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f070052;
  public static final int abc_text_select_handle_middle_mtrl_light = 0x7f070053;
  public static final int abc_text_select_handle_right_mtrl_dark = 0x7f070054;
  public static final int abc_text_select_handle_right_mtrl_light = 0x7f070055;
  /**
   * abc_text_select_handle_* comes before abc_textfield_* because '_' (0x5f) sorts below 'f'
   * (0x66); across the listed constants entry numbers rise in the character order of the names,
   * which makes a misplaced or renumbered line easy to spot.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f070056;
  public static final int abc_textfield_default_mtrl_alpha = 0x7f070057;
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070058;
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070059;
  public static final int abc_textfield_search_material = 0x7f07005a;
  /**
   * Last constant of the abc_ run at entry 0x5b; the next one, bg_red_dot, is 0x6c, a jump of
   * 0x11, so entries 0x5c through 0x6b have no name in this class and the IDs cannot be walked by
   * adding one.
   */
  public static final int abc_vector_test = 0x7f07005b;
  /**
   * Any code that steps through these IDs by offset or treats them as a dense range breaks at
   * every gap like the one before this line; look each drawable up by its own constant.
   */
  public static final int bg_red_dot = 0x7f07006c;
  public static final int bg_video_preview_right_button = 0x7f07006d;
  public static final int bg_video_select_duration = 0x7f07006e;
  public static final int bg_white_dot = 0x7f07006f;
  public static final int btn_checkbox_checked_mtrl = 0x7f070070;
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070071;
  public static final int btn_checkbox_unchecked_mtrl = 0x7f070072;
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070073;
  public static final int btn_radio_off_mtrl = 0x7f070074;
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f070075;
  public static final int btn_radio_on_mtrl = 0x7f070076;
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f070077;
  /**
   * The _normal and _press pairs for each corner style are consecutive entries, normal first, for
   * example 0x78 and 0x79 here, 0x7a and 0x7b below.
   */
  public static final int btn_white_bottom_corner_normal = 0x7f070078;
  public static final int btn_white_bottom_corner_press = 0x7f070079;
  public static final int btn_white_corner_normal = 0x7f07007a;
  public static final int btn_white_corner_press = 0x7f07007b;
  public static final int btn_white_top_corner_normal = 0x7f07007c;
  public static final int btn_white_top_corner_press = 0x7f07007d;
  /**
   * Another gap: the previous entry is 0x7d and this one is 0x84, so 0x7e through 0x83 are unnamed
   * here.
   */
  public static final int common_widget_dialog_text_bg = 0x7f070084;
  public static final int common_widget_favorite = 0x7f070085;
  public static final int common_widget_flag_top_sale = 0x7f070086;
  public static final int common_widget_goods_placeholder = 0x7f070087;
  public static final int common_widget_holder_single_favorite_bg = 0x7f070088;
  public static final int common_widget_icon_go_top = 0x7f070089;
  public static final int common_widget_large_text_dialog_close = 0x7f07008a;
  public static final int common_widget_orange_right_arrow = 0x7f07008b;
  public static final int common_widget_orange_tag_bg = 0x7f07008c;
  public static final int common_widget_red_btn_bg = 0x7f07008d;
  /**
   * The top1 to top4 names run in order on entries 0x8e to 0x91, one apart, but that matches only
   * because the names sort that way; the suffix digit is not derived from the ID.
   */
  public static final int common_widget_top_sale_flag_top1 = 0x7f07008e;
  public static final int common_widget_top_sale_flag_top2 = 0x7f07008f;
  public static final int common_widget_top_sale_flag_top3 = 0x7f070090;
  public static final int common_widget_top_sale_flag_top4 = 0x7f070091;
  /**
   * Jump from 0x91 to 0xf1, ninety-six entry numbers, the widest gap between two listed constants.
   */
  public static final int ic_launcher = 0x7f0700f1;
  /**
   * Each tab icon is paired with a _checked name on the next entry, for example 0xf8 and 0xf9; the
   * two are independent IDs and nothing here links the checked form to the plain one except the
   * name.
   */
  public static final int icon_tab_college = 0x7f0700f8;
  public static final int icon_tab_college_checked = 0x7f0700f9;
  public static final int icon_tab_favorite = 0x7f0700fa;
  public static final int icon_tab_favorite_checked = 0x7f0700fb;
  public static final int icon_tab_home = 0x7f0700fc;
  public static final int icon_tab_home_checked = 0x7f0700fd;
  public static final int icon_tab_revenue_data = 0x7f0700fe;
  public static final int icon_tab_revenue_data_checked = 0x7f0700ff;
  public static final int icon_tab_user = 0x7f070100;
  public static final int icon_tab_user_checked = 0x7f070101;
  /**
   * image_bg_apply at 0x102 is the first entry above 0xff, so from here the low 16 bits need three
   * hex digits; the type byte stays 0x07 because the entry field is 16 bits wide and reaches
   * 0xffff before touching it.
   */
  public static final int image_bg_apply = 0x7f070102;
  public static final int image_bg_apply_selected = 0x7f070103;
  public static final int image_bg_apply_unselected = 0x7f070104;
  public static final int image_bg_blue = 0x7f070105;
  public static final int image_bg_check_view = 0x7f070106;
  public static final int image_bg_edit = 0x7f070107;
  public static final int image_bg_toast = 0x7f070108;
  public static final int image_bg_top = 0x7f070109;
  public static final int image_bg_touch = 0x7f07010a;
  public static final int image_bottom = 0x7f07010b;
  public static final int image_bottom_enable = 0x7f07010c;
  public static final int image_btn_blur = 0x7f07010d;
  public static final int image_btn_cancel = 0x7f07010e;
  public static final int image_btn_clip = 0x7f07010f;
  public static final int image_btn_doodle = 0x7f070110;
  public static final int image_btn_mosaic_in = 0x7f070111;
  public static final int image_btn_mosaic_out = 0x7f070112;
  public static final int image_btn_ok = 0x7f070113;
  public static final int image_btn_rotate_left = 0x7f070114;
  public static final int image_btn_rotate_right = 0x7f070115;
  public static final int image_btn_text = 0x7f070116;
  public static final int image_btn_undo = 0x7f070117;
  public static final int image_ic_adjust = 0x7f070118;
  public static final int image_ic_arrow_down = 0x7f070119;
  public static final int image_ic_blur_checked = 0x7f07011a;
  public static final int image_ic_blur_normal = 0x7f07011b;
  public static final int image_ic_checkbox_unchecked = 0x7f07011c;
  public static final int image_ic_clip_checked = 0x7f07011d;
  public static final int image_ic_clip_normal = 0x7f07011e;
  public static final int image_ic_delete = 0x7f07011f;
  public static final int image_ic_doodle_checked = 0x7f070120;
  public static final int image_ic_doodle_normal = 0x7f070121;
  public static final int image_ic_edit = 0x7f070122;
  public static final int image_ic_left_arrow = 0x7f070123;
  /**
   * mosaic2 is listed before mosaic because '2' (0x32) sorts below '_' (0x5f), so
   * image_ic_mosaic2_checked gets 0x124 and image_ic_mosaic_checked gets 0x126.
   */
  public static final int image_ic_mosaic2_checked = 0x7f070124;
  public static final int image_ic_mosaic2_normal = 0x7f070125;
  public static final int image_ic_mosaic_checked = 0x7f070126;
  public static final int image_ic_mosaic_normal = 0x7f070127;
  public static final int image_ic_nav_back_black = 0x7f070128;
  public static final int image_ic_origin_selected = 0x7f070129;
  public static final int image_ic_origin_unselected = 0x7f07012a;
  public static final int image_ic_radio_unchecked = 0x7f07012b;
  public static final int image_ic_text_checked = 0x7f07012c;
  public static final int image_ic_text_normal = 0x7f07012d;
  public static final int image_ic_undo = 0x7f07012e;
  public static final int image_ic_undo_disable = 0x7f07012f;
  public static final int image_patch_delete = 0x7f070130;
  public static final int image_patch_deleting = 0x7f070131;
  public static final int image_preview_outline = 0x7f070132;
  public static final int image_radius_dialog = 0x7f070133;
  /**
   * Gap from image_radius_dialog at 0x133 to 0x155; entries 0x134 through 0x154 have no constant
   * here.
   */
  public static final int notification_action_background = 0x7f070155;
  public static final int notification_bg = 0x7f070156;
  public static final int notification_bg_low = 0x7f070157;
  public static final int notification_bg_low_normal = 0x7f070158;
  public static final int notification_bg_low_pressed = 0x7f070159;
  public static final int notification_bg_normal = 0x7f07015a;
  public static final int notification_bg_normal_pressed = 0x7f07015b;
  public static final int notification_icon_background = 0x7f07015c;
  public static final int notification_template_icon_bg = 0x7f07015d;
  public static final int notification_template_icon_low_bg = 0x7f07015e;
  public static final int notification_tile_bg = 0x7f07015f;
  /**
   * notify_ sorts after every notification_ name because 'y' comes after 'i', which is why this
   * entry, 0x160, closes the group.
   */
  public static final int notify_panel_notification_icon_bg = 0x7f070160;
  /**
   * Gap from 0x160 to 0x1ad, seventy-six entries without a constant in this class.
   */
  public static final int selector_btn_white = 0x7f0701ad;
  public static final int selector_btn_white_bottom_corner = 0x7f0701ae;
  public static final int selector_btn_white_corner = 0x7f0701af;
  public static final int selector_btn_white_top_corner = 0x7f0701b0;
  /**
   * Gap from 0x1b0 to 0x1b5; entry numbers alone say nothing about what kind of file a name refers
   * to, so go by the name when choosing one.
   */
  public static final int text_color_tab = 0x7f0701b5;
  public static final int tooltip_frame_dark = 0x7f0701b6;
  public static final int tooltip_frame_light = 0x7f0701b7;
  public static final int ui_bg_loading_dialog = 0x7f0701b8;
  public static final int ui_bg_standard_alert_dialog = 0x7f0701b9;
  public static final int ui_bg_switch_thumb = 0x7f0701ba;
  public static final int ui_bg_switch_track = 0x7f0701bb;
  public static final int ui_bg_title_bar_with_bottom_divider = 0x7f0701bc;
  /**
   * The _low_version name sorts after its base name because it only adds characters, giving entry
   * 0x1bd right after 0x1bc.
   */
  public static final int ui_bg_title_bar_with_bottom_divider_low_version = 0x7f0701bd;
  public static final int ui_bg_unread_count = 0x7f0701be;
  public static final int ui_btn_clear = 0x7f0701bf;
  public static final int ui_btn_radio = 0x7f0701c0;
  public static final int ui_btn_radio_checked = 0x7f0701c1;
  public static final int ui_btn_radio_disabled = 0x7f0701c2;
  public static final int ui_btn_radio_unchecked = 0x7f0701c3;
  public static final int ui_btn_red_corner = 0x7f0701c4;
  public static final int ui_btn_red_corner_small = 0x7f0701c5;
  public static final int ui_btn_red_stroke = 0x7f0701c6;
  public static final int ui_btn_red_stroke_corner = 0x7f0701c7;
  public static final int ui_btn_standard_alert_dialog_left = 0x7f0701c8;
  public static final int ui_btn_standard_alert_dialog_middle = 0x7f0701c9;
  public static final int ui_btn_standard_alert_dialog_right = 0x7f0701ca;
  public static final int ui_btn_standard_alert_dialog_single = 0x7f0701cb;
  /**
   * The ui_controller_img_loading names differ only by trailing words and take the three
   * consecutive entries 0x1cc, 0x1cd and 0x1ce.
   */
  public static final int ui_controller_img_loading = 0x7f0701cc;
  public static final int ui_controller_img_loading_message = 0x7f0701cd;
  public static final int ui_controller_img_loading_message_large = 0x7f0701ce;
  public static final int ui_controller_progress_dialog_black_bg = 0x7f0701cf;
  public static final int ui_controller_progress_dialog_transparent_bg = 0x7f0701d0;
  public static final int ui_edit_cursor_color = 0x7f0701d1;
  public static final int ui_ic_back = 0x7f0701d2;
  public static final int ui_ic_back_normal = 0x7f0701d3;
  public static final int ui_ic_back_pressed = 0x7f0701d4;
  public static final int ui_ic_loading = 0x7f0701d5;
  public static final int ui_ic_loading_anim = 0x7f0701d6;
  public static final int ui_ic_network_error = 0x7f0701d7;
  public static final int ui_ic_refresh_arrow = 0x7f0701d8;
  public static final int ui_ic_refresh_footer_divider = 0x7f0701d9;
  public static final int ui_ic_refresh_loading = 0x7f0701da;
  public static final int ui_list_divider = 0x7f0701db;
  /**
   * Highest entry in the class: 0x1dc, which is 1×256 + 13×16 + 12 = 476; values stay within the
   * 0x7f07xxxx block, so each constant is positive as a Java int.
   */
  public static final int ui_toast_frame = 0x7f0701dc;

  /**
   * Private and empty so no instance can be made; the constants are reached only through the class
   * name.
   */
  private R$drawable() {}
}
