/*
 * Maps each drawable resource name to a fixed int resource ID held as a compile-time constant, so
 * Java code can name a drawable by identifier instead of looking it up by string. The class holds
 * no state beyond these constants and cannot be instantiated, so no calls or call order are
 * involved. Every value shares the high bits 0x7F07 under Android's 0xPPTTEEEE resource ID layout,
 * with the low 16 bits as the entry index; for example 2131165190 is 0x7F070006, entry 6. Names
 * are listed alphabetically and values rise in the same order, though not always by one.
 */
package com.valdanor.tormero.base;

/**
 * Being final with a private constructor, the class is only a namespace of constants; javac
 * inlines each static final int into every class that reads it, so a changed value here has no
 * effect on already compiled callers until they are rebuilt together with this file.
 */
public final class R$drawable {
  /**
   * First of 86 abc_ constants whose values run without a break from 2131165190 to 2131165275, one
   * per entry; the entry index starts at 6 (0x7F070006), not 0.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
  
  public static final int abc_action_bar_item_background_material = 2131165191;
  
  public static final int abc_btn_borderless_material = 2131165192;
  
  public static final int abc_btn_check_material = 2131165193;
  
  /**
   * abc_btn_check_material and this _anim entry are separate IDs one apart, 2131165193 and
   * 2131165194, so using the animated form means passing the other constant rather than setting
   * any flag.
   */
  public static final int abc_btn_check_material_anim = 2131165194;
  
  /**
   * The _000 and _015 suffixes are part of the names only; the values are plain consecutive
   * entries 2131165195 and 2131165196 and have no numeric link to the suffix.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
  
  public static final int abc_btn_colored_material = 2131165197;
  
  public static final int abc_btn_default_mtrl_shape = 2131165198;
  
  public static final int abc_btn_radio_material = 2131165199;
  
  public static final int abc_btn_radio_material_anim = 2131165200;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
  
  public static final int abc_cab_background_internal_bg = 2131165205;
  
  public static final int abc_cab_background_top_material = 2131165206;
  
  public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
  
  public static final int abc_control_background_material = 2131165208;
  
  public static final int abc_dialog_material_background = 2131165209;
  
  public static final int abc_edit_text_material = 2131165210;
  
  public static final int abc_ic_ab_back_material = 2131165211;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
  
  public static final int abc_ic_clear_material = 2131165213;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
  
  public static final int abc_ic_go_search_api_material = 2131165215;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
  
  public static final int abc_ic_menu_overflow_material = 2131165218;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
  
  public static final int abc_ic_search_api_material = 2131165222;
  
  /**
   * The 16dp, 36dp and 48dp stars are three distinct IDs, 2131165223 to 2131165225; nothing in
   * this class chooses among them by screen density, so the caller picks the constant.
   */
  public static final int abc_ic_star_black_16dp = 2131165223;
  
  public static final int abc_ic_star_black_36dp = 2131165224;
  
  public static final int abc_ic_star_black_48dp = 2131165225;
  
  public static final int abc_ic_star_half_black_16dp = 2131165226;
  
  public static final int abc_ic_star_half_black_36dp = 2131165227;
  
  public static final int abc_ic_star_half_black_48dp = 2131165228;
  
  public static final int abc_ic_voice_search_api_material = 2131165229;
  
  public static final int abc_item_background_holo_dark = 2131165230;
  
  public static final int abc_item_background_holo_light = 2131165231;
  
  public static final int abc_list_divider_material = 2131165232;
  
  public static final int abc_list_divider_mtrl_alpha = 2131165233;
  
  public static final int abc_list_focused_holo = 2131165234;
  
  public static final int abc_list_longpressed_holo = 2131165235;
  
  public static final int abc_list_pressed_holo_dark = 2131165236;
  
  public static final int abc_list_pressed_holo_light = 2131165237;
  
  public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
  
  public static final int abc_list_selector_background_transition_holo_light = 2131165239;
  
  public static final int abc_list_selector_disabled_holo_dark = 2131165240;
  
  public static final int abc_list_selector_disabled_holo_light = 2131165241;
  
  public static final int abc_list_selector_holo_dark = 2131165242;
  
  public static final int abc_list_selector_holo_light = 2131165243;
  
  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
  
  public static final int abc_popup_background_mtrl_mult = 2131165245;
  
  public static final int abc_ratingbar_indicator_material = 2131165246;
  
  public static final int abc_ratingbar_material = 2131165247;
  
  public static final int abc_ratingbar_small_material = 2131165248;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
  
  public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
  
  public static final int abc_seekbar_thumb_material = 2131165254;
  
  public static final int abc_seekbar_tick_mark_material = 2131165255;
  
  public static final int abc_seekbar_track_material = 2131165256;
  
  public static final int abc_spinner_mtrl_am_alpha = 2131165257;
  
  public static final int abc_spinner_textfield_background_material = 2131165258;
  
  public static final int abc_switch_thumb_material = 2131165259;
  
  public static final int abc_switch_track_mtrl_alpha = 2131165260;
  
  public static final int abc_tab_indicator_material = 2131165261;
  
  public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
  
  public static final int abc_text_cursor_material = 2131165263;
  
  /**
   * Text select handles come as left, middle and right, each with a dark and a light ID, giving
   * six consecutive values from 2131165264 to 2131165269.
   */
  public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
  
  public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
  
  public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
  
  public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
  
  public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
  
  public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
  
  public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
  
  public static final int abc_textfield_default_mtrl_alpha = 2131165271;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
  
  public static final int abc_textfield_search_material = 2131165274;
  
  /**
   * Last abc_ entry: 2131165275 minus 0x7F070000 (2131165184) is 91, entry 0x5B.
   */
  public static final int abc_vector_test = 2131165275;
  
  /**
   * Values jump from 2131165275 to 2131165292 here, a step of 17, so no code should derive one
   * drawable ID from another by adding an offset; use the named constant. The four bg_ entries
   * then run consecutively to 2131165295.
   */
  public static final int bg_red_dot = 2131165292;
  
  public static final int bg_video_preview_right_button = 2131165293;
  
  public static final int bg_video_select_duration = 2131165294;
  
  public static final int bg_white_dot = 2131165295;
  
  /**
   * The 14 btn_ constants run consecutively from 2131165296 to 2131165309; each _mtrl_animation
   * entry sits next to its static state only through alphabetical order, not through any grouping
   * stored in the value.
   */
  public static final int btn_checkbox_checked_mtrl = 2131165296;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165297;
  
  public static final int btn_checkbox_unchecked_mtrl = 2131165298;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165299;
  
  public static final int btn_radio_off_mtrl = 2131165300;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 2131165301;
  
  public static final int btn_radio_on_mtrl = 2131165302;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 2131165303;
  
  /**
   * Normal and press variants are separate IDs, for example 2131165304 and 2131165305 for the
   * bottom corner pair, and are distinct from the selector_btn_white_ IDs further down.
   */
  public static final int btn_white_bottom_corner_normal = 2131165304;
  
  public static final int btn_white_bottom_corner_press = 2131165305;
  
  public static final int btn_white_corner_normal = 2131165306;
  
  public static final int btn_white_corner_press = 2131165307;
  
  public static final int btn_white_top_corner_normal = 2131165308;
  
  public static final int btn_white_top_corner_press = 2131165309;
  
  /**
   * After a step of 7 from 2131165309, the 14 common_widget_ constants span 2131165316 to
   * 2131165329.
   */
  public static final int common_widget_dialog_text_bg = 2131165316;
  
  public static final int common_widget_favorite = 2131165317;
  
  public static final int common_widget_flag_top_sale = 2131165318;
  
  public static final int common_widget_goods_placeholder = 2131165319;
  
  public static final int common_widget_holder_single_favorite_bg = 2131165320;
  
  public static final int common_widget_icon_go_top = 2131165321;
  
  public static final int common_widget_large_text_dialog_close = 2131165322;
  
  public static final int common_widget_orange_right_arrow = 2131165323;
  
  public static final int common_widget_orange_tag_bg = 2131165324;
  
  public static final int common_widget_red_btn_bg = 2131165325;
  
  /**
   * The four top-sale flags take 2131165326 to 2131165329 in name order, so top1 to top4 happen to
   * be consecutive; that follows only from the alphabetical order the values keep here, so look
   * each one up by name rather than by index arithmetic.
   */
  public static final int common_widget_top_sale_flag_top1 = 2131165326;
  
  public static final int common_widget_top_sale_flag_top2 = 2131165327;
  
  public static final int common_widget_top_sale_flag_top3 = 2131165328;
  
  public static final int common_widget_top_sale_flag_top4 = 2131165329;
  
  /**
   * ic_launcher (2131165425, entry 0xF1) and ic_storage (2131165430) are five apart, another break
   * in the sequence.
   */
  public static final int ic_launcher = 2131165425;
  
  public static final int ic_storage = 2131165430;
  
  /**
   * Each tab icon has a _checked twin one value higher, ten constants from 2131165432 to
   * 2131165441; switching state means choosing the other constant explicitly, since this class
   * stores no pairing.
   */
  public static final int icon_tab_college = 2131165432;
  
  public static final int icon_tab_college_checked = 2131165433;
  
  public static final int icon_tab_favorite = 2131165434;
  
  public static final int icon_tab_favorite_checked = 2131165435;
  
  public static final int icon_tab_home = 2131165436;
  
  public static final int icon_tab_home_checked = 2131165437;
  
  public static final int icon_tab_revenue_data = 2131165438;
  
  public static final int icon_tab_revenue_data_checked = 2131165439;
  
  public static final int icon_tab_user = 2131165440;
  
  public static final int icon_tab_user_checked = 2131165441;
  
  /**
   * The 50 image_ constants run consecutively from 2131165442 to 2131165491, entries 0x102 to
   * 0x133.
   */
  public static final int image_bg_apply = 2131165442;
  
  public static final int image_bg_apply_selected = 2131165443;
  
  public static final int image_bg_apply_unselected = 2131165444;
  
  public static final int image_bg_blue = 2131165445;
  
  public static final int image_bg_check_view = 2131165446;
  
  public static final int image_bg_edit = 2131165447;
  
  public static final int image_bg_toast = 2131165448;
  
  public static final int image_bg_top = 2131165449;
  
  public static final int image_bg_touch = 2131165450;
  
  public static final int image_bottom = 2131165451;
  
  public static final int image_bottom_enable = 2131165452;
  
  public static final int image_btn_blur = 2131165453;
  
  public static final int image_btn_cancel = 2131165454;
  
  public static final int image_btn_clip = 2131165455;
  
  public static final int image_btn_doodle = 2131165456;
  
  public static final int image_btn_mosaic_in = 2131165457;
  
  public static final int image_btn_mosaic_out = 2131165458;
  
  public static final int image_btn_ok = 2131165459;
  
  public static final int image_btn_rotate_left = 2131165460;
  
  public static final int image_btn_rotate_right = 2131165461;
  
  public static final int image_btn_text = 2131165462;
  
  public static final int image_btn_undo = 2131165463;
  
  public static final int image_ic_adjust = 2131165464;
  
  public static final int image_ic_arrow_down = 2131165465;
  
  /**
   * Here _checked and _normal icons pair up, for example blur at 2131165466 and 2131165467;
   * alphabetical order puts _checked first, so the checked ID is the lower one, the reverse of the
   * icon_tab_ pairs.
   */
  public static final int image_ic_blur_checked = 2131165466;
  
  public static final int image_ic_blur_normal = 2131165467;
  
  public static final int image_ic_checkbox_unchecked = 2131165468;
  
  public static final int image_ic_clip_checked = 2131165469;
  
  public static final int image_ic_clip_normal = 2131165470;
  
  public static final int image_ic_delete = 2131165471;
  
  public static final int image_ic_doodle_checked = 2131165472;
  
  public static final int image_ic_doodle_normal = 2131165473;
  
  public static final int image_ic_edit = 2131165474;
  
  public static final int image_ic_left_arrow = 2131165475;
  
  public static final int image_ic_mosaic2_checked = 2131165476;
  
  public static final int image_ic_mosaic2_normal = 2131165477;
  
  public static final int image_ic_mosaic_checked = 2131165478;
  
  public static final int image_ic_mosaic_normal = 2131165479;
  
  public static final int image_ic_nav_back_black = 2131165480;
  
  public static final int image_ic_origin_selected = 2131165481;
  
  public static final int image_ic_origin_unselected = 2131165482;
  
  public static final int image_ic_radio_unchecked = 2131165483;
  
  public static final int image_ic_text_checked = 2131165484;
  
  public static final int image_ic_text_normal = 2131165485;
  
  public static final int image_ic_undo = 2131165486;
  
  public static final int image_ic_undo_disable = 2131165487;
  
  public static final int image_patch_delete = 2131165488;
  
  public static final int image_patch_deleting = 2131165489;
  
  public static final int image_preview_outline = 2131165490;
  
  public static final int image_radius_dialog = 2131165491;
  
  /**
   * The 11 notification_ constants fill 2131165525 to 2131165535, followed directly by
   * notify_panel_notification_icon_bg and permission_compat_bg at 2131165536 and 2131165537.
   */
  public static final int notification_action_background = 2131165525;
  
  public static final int notification_bg = 2131165526;
  
  public static final int notification_bg_low = 2131165527;
  
  public static final int notification_bg_low_normal = 2131165528;
  
  public static final int notification_bg_low_pressed = 2131165529;
  
  public static final int notification_bg_normal = 2131165530;
  
  public static final int notification_bg_normal_pressed = 2131165531;
  
  public static final int notification_icon_background = 2131165532;
  
  public static final int notification_template_icon_bg = 2131165533;
  
  public static final int notification_template_icon_low_bg = 2131165534;
  
  public static final int notification_tile_bg = 2131165535;
  
  public static final int notify_panel_notification_icon_bg = 2131165536;
  
  public static final int permission_compat_bg = 2131165537;
  
  /**
   * The selector_btn_white_ entries take 2131165613 to 2131165616 after a step of 76 from
   * 2131165537; they are different IDs from the btn_white_ normal and press entries above.
   */
  public static final int selector_btn_white = 2131165613;
  
  public static final int selector_btn_white_bottom_corner = 2131165614;
  
  public static final int selector_btn_white_corner = 2131165615;
  
  public static final int selector_btn_white_top_corner = 2131165616;
  
  /**
   * Despite its name, this ID belongs to the drawable type, carrying the same 0x7F07 prefix
   * (2131165621 is 0x7F0701B5) as every other constant here.
   */
  public static final int text_color_tab = 2131165621;
  
  public static final int tooltip_frame_dark = 2131165622;
  
  public static final int tooltip_frame_light = 2131165623;
  
  /**
   * The 37 ui_ constants run consecutively from 2131165624 to 2131165660, the highest value in the
   * class.
   */
  public static final int ui_bg_loading_dialog = 2131165624;
  
  public static final int ui_bg_standard_alert_dialog = 2131165625;
  
  public static final int ui_bg_switch_thumb = 2131165626;
  
  public static final int ui_bg_switch_track = 2131165627;
  
  public static final int ui_bg_title_bar_with_bottom_divider = 2131165628;
  
  /**
   * The _low_version entry is a separate ID, 2131165629, next to the plain variant at 2131165628;
   * nothing here selects between them by platform level.
   */
  public static final int ui_bg_title_bar_with_bottom_divider_low_version = 2131165629;
  
  public static final int ui_bg_unread_count = 2131165630;
  
  public static final int ui_btn_clear = 2131165631;
  
  public static final int ui_btn_radio = 2131165632;
  
  public static final int ui_btn_radio_checked = 2131165633;
  
  public static final int ui_btn_radio_disabled = 2131165634;
  
  public static final int ui_btn_radio_unchecked = 2131165635;
  
  public static final int ui_btn_red_corner = 2131165636;
  
  public static final int ui_btn_red_corner_small = 2131165637;
  
  public static final int ui_btn_red_stroke = 2131165638;
  
  public static final int ui_btn_red_stroke_corner = 2131165639;
  
  /**
   * The four standard alert dialog button backgrounds, left, middle, right and single, take
   * 2131165640 to 2131165643.
   */
  public static final int ui_btn_standard_alert_dialog_left = 2131165640;
  
  public static final int ui_btn_standard_alert_dialog_middle = 2131165641;
  
  public static final int ui_btn_standard_alert_dialog_right = 2131165642;
  
  public static final int ui_btn_standard_alert_dialog_single = 2131165643;
  
  public static final int ui_controller_img_loading = 2131165644;
  
  public static final int ui_controller_img_loading_message = 2131165645;
  
  public static final int ui_controller_img_loading_message_large = 2131165646;
  
  public static final int ui_controller_progress_dialog_black_bg = 2131165647;
  
  public static final int ui_controller_progress_dialog_transparent_bg = 2131165648;
  
  public static final int ui_edit_cursor_color = 2131165649;
  
  public static final int ui_ic_back = 2131165650;
  
  public static final int ui_ic_back_normal = 2131165651;
  
  public static final int ui_ic_back_pressed = 2131165652;
  
  public static final int ui_ic_loading = 2131165653;
  
  /**
   * ui_ic_loading and this _anim entry are distinct IDs, 2131165653 and 2131165654, so the
   * animated form is chosen by constant, not by a parameter.
   */
  public static final int ui_ic_loading_anim = 2131165654;
  
  public static final int ui_ic_network_error = 2131165655;
  
  public static final int ui_ic_refresh_arrow = 2131165656;
  
  public static final int ui_ic_refresh_footer_divider = 2131165657;
  
  public static final int ui_ic_refresh_loading = 2131165658;
  
  public static final int ui_list_divider = 2131165659;
  
  /**
   * Highest ID here, 0x7F0701DC; all values stay below 0x80000000 and so are positive ints, and
   * none is 0, which Android resource lookups treat as meaning no resource.
   */
  public static final int ui_toast_frame = 2131165660;
  
  /**
   * Private so no instance can be created; callers read the static fields directly through the
   * class name.
   */
  private R$drawable() {}
}
