/*
 * Maps drawable names to the int identifiers that Android resource calls take, such as
 * Context.getDrawable, ImageView.setImageResource and View.setBackgroundResource. Callers can then
 * refer to images, shapes, selectors and animations by a named constant instead of a raw number.
 * Every member is a public static final int with a literal value, so each is a compile-time
 * constant that Java copies into any class that reads it. A change here therefore reaches other
 * classes only after they are compiled again. The class holds no mutable state and needs no call
 * order: the fields are ready once the class loads, and the private constructor blocks instances.
 */
package com.valdanor.tormero.home;

/**
 * Fields are listed in ASCII order of their names, and the values rise strictly in the same order,
 * from 2131165190 at the top to 2131165671 at the bottom. No two fields share a value. Because the
 * values are distinct constants, any of them can be a case label in one switch statement without a
 * duplicate-label error. A reverse lookup from ID to name can count on one name per value within
 * this class.
 */
public final class R$drawable {
    /**
     * In hex 2131165190 is 0x7F070006. Under the usual Android layout the top byte 0x7F is the
     * package part, the next byte 0x07 is the type part, and the low 16 bits 0x0006 are the entry
     * index. Every value in this class lies between 0x7F070006 and 0x7F0701E7, so all share the
     * 0x7F07 prefix and differ only in the entry part.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_btn_check_material = 2131165193;
    public static final int abc_btn_check_material_anim = 2131165194;
    /**
     * The trailing digits in names such as _000 and _015 belong to the name only. They match no
     * arithmetic on the value, which here is just one above the line before (2131165194 to
     * 2131165195).
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_colored_material = 2131165197;
    public static final int abc_btn_default_mtrl_shape = 2131165198;
    public static final int abc_btn_radio_material = 2131165199;
    public static final int abc_btn_radio_material_anim = 2131165200;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
    /**
     * These names end in _00001 and _00012, yet their values 2131165203 and 2131165204 are
     * consecutive, so the digits in a name carry no numeric link to the ID.
     */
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
     * The star entries come in 16dp, 36dp and 48dp sizes for a full and a half form. Because the
     * names sort the full star ahead of the half star, the values run through all three full sizes
     * first. Code that picks one by size and form has to name each constant; an offset from a base
     * value does not follow size.
     */
    public static final int abc_ic_star_black_16dp = 2131165223;
    public static final int abc_ic_star_black_36dp = 2131165224;
    public static final int abc_ic_star_black_48dp = 2131165225;
    public static final int abc_ic_star_half_black_16dp = 2131165226;
    public static final int abc_ic_star_half_black_36dp = 2131165227;
    public static final int abc_ic_star_half_black_48dp = 2131165228;
    public static final int abc_ic_voice_search_api_material = 2131165229;
    /**
     * Each holo_dark / holo_light pair takes two adjacent values with dark first, because dark
     * sorts before light. The same holds for the other _dark/_light pairs below, such as the text
     * select handles at 2131165264 to 2131165269.
     */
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
     * abc_vector_test is the last abc_ entry. The abc_ group covers 86 consecutive values, from
     * 2131165190 to 2131165275, with none skipped.
     */
    public static final int abc_vector_test = 2131165275;
    /**
     * The value jumps from 2131165275 to 2131165289 here, so no field in this class holds the 13
     * numbers in between. Code must not assume the IDs are contiguous across the class or step
     * from one ID to the next by adding one.
     */
    public static final int avd_hide_password = 2131165289;
    public static final int avd_show_password = 2131165290;
    /**
     * back has no group prefix, yet it is distinct from prefixed names such as home_ic_back and
     * ui_ic_back, which hold their own values 2131165383 and 2131165650.
     */
    public static final int back = 2131165291;
    public static final int bg_red_dot = 2131165292;
    public static final int bg_video_preview_right_button = 2131165293;
    public static final int bg_video_select_duration = 2131165294;
    public static final int bg_white_dot = 2131165295;
    public static final int btn_checkbox_checked_mtrl = 2131165296;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165297;
    public static final int btn_checkbox_unchecked_mtrl = 2131165298;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165299;
    public static final int btn_radio_off_mtrl = 2131165300;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165301;
    public static final int btn_radio_on_mtrl = 2131165302;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165303;
    /**
     * The white button shapes come in normal and press pairs for bottom-corner, all-corner and
     * top-corner forms. Their names line up with the selector_btn_white_* entries further down,
     * whose values 2131165614 to 2131165616 lie far away, so related names do not imply nearby
     * IDs.
     */
    public static final int btn_white_bottom_corner_normal = 2131165304;
    public static final int btn_white_bottom_corner_press = 2131165305;
    public static final int btn_white_corner_normal = 2131165306;
    public static final int btn_white_corner_press = 2131165307;
    public static final int btn_white_top_corner_normal = 2131165308;
    public static final int btn_white_top_corner_press = 2131165309;
    public static final int cancel = 2131165310;
    /**
     * cancel_v2 has its own value, one above cancel; the two resolve to separate entries, so
     * exchanging one name for the other changes which drawable is requested.
     */
    public static final int cancel_v2 = 2131165311;
    public static final int circle = 2131165312;
    /**
     * After circle at 2131165312 the next value is 2131165316, so 2131165313 to 2131165315 belong
     * to no field here.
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
     * The four top_sale_flag entries for ranks 1 to 4 are consecutive here (2131165326 to
     * 2131165329). They follow sorted name order, not rank, so a base-plus-rank formula holds only
     * while no entry between them is renamed, added or removed.
     */
    public static final int common_widget_top_sale_flag_top1 = 2131165326;
    public static final int common_widget_top_sale_flag_top2 = 2131165327;
    public static final int common_widget_top_sale_flag_top3 = 2131165328;
    public static final int common_widget_top_sale_flag_top4 = 2131165329;
    /**
     * One value, 2131165330, is skipped between the common_widget_ and design_ entries.
     */
    public static final int design_bottom_navigation_item_background = 2131165331;
    public static final int design_fab_background = 2131165332;
    public static final int design_ic_visibility = 2131165333;
    public static final int design_ic_visibility_off = 2131165334;
    public static final int design_password_eye = 2131165335;
    public static final int design_snackbar_background = 2131165336;
    /**
     * The home_ entries start here and run to 2131165424. Inside the run only 2131165381, just
     * before home_ic_arrow_unselected, has no field.
     */
    public static final int home_banner_indicator_selected = 2131165337;
    public static final int home_banner_indicator_unselected = 2131165338;
    public static final int home_bg_banner = 2131165339;
    public static final int home_bg_channel_hot_goods_title_divider = 2131165340;
    public static final int home_bg_filter_coupon_item = 2131165341;
    public static final int home_bg_filter_coupon_selected = 2131165342;
    public static final int home_bg_filter_item = 2131165343;
    public static final int home_bg_hot_goods_channel_coupon = 2131165344;
    public static final int home_bg_item_channel_divider = 2131165345;
    public static final int home_bg_item_channel_one_hour_sale_ranking_list = 2131165346;
    public static final int home_bg_item_channel_service_charge = 2131165347;
    public static final int home_bg_item_clip_goods = 2131165348;
    public static final int home_bg_item_clip_goods_button = 2131165349;
    public static final int home_bg_item_clip_goods_tag = 2131165350;
    public static final int home_bg_item_clip_goods_transform_button = 2131165351;
    public static final int home_bg_item_goods_coupon = 2131165352;
    public static final int home_bg_item_goods_earn = 2131165353;
    public static final int home_bg_item_goods_earn_hot_goods = 2131165354;
    public static final int home_bg_item_goods_earn_hot_sale_list = 2131165355;
    public static final int home_bg_item_goods_fee = 2131165356;
    public static final int home_bg_item_goods_history_highest = 2131165357;
    public static final int home_bg_item_goods_service_tag_divider = 2131165358;
    public static final int home_bg_item_goods_tag = 2131165359;
    public static final int home_bg_item_search_goods_earn = 2131165360;
    public static final int home_bg_item_sub_tab = 2131165361;
    public static final int home_bg_progress = 2131165362;
    public static final int home_bg_scroll_progress = 2131165363;
    public static final int home_bg_search = 2131165364;
    public static final int home_bg_search_search = 2131165365;
    public static final int home_bg_search_tag = 2131165366;
    public static final int home_bg_selection = 2131165367;
    public static final int home_commitment_letter_dialog = 2131165368;
    /**
     * Each _default name sits directly after its plain counterpart with a value one higher,
     * because a name sorts right after any prefix of it. The pair order comes from the names, not
     * from which drawable acts as the default.
     */
    public static final int home_commitment_letter_dialog_default = 2131165369;
    public static final int home_dialog_commitment_letter_bg = 2131165370;
    public static final int home_dialog_commitment_letter_confirm_bg = 2131165371;
    public static final int home_dialog_commitment_letter_confirm_bg_default = 2131165372;
    public static final int home_dialog_duo_duo_li_jin_bg = 2131165373;
    public static final int home_dialog_user_research_bg = 2131165374;
    public static final int home_dialog_user_research_btn_bg = 2131165375;
    public static final int home_dialog_white_close = 2131165376;
    public static final int home_header_bg = 2131165377;
    public static final int home_hot_sale_list_channel_indicator_selected = 2131165378;
    public static final int home_hot_sale_list_channel_indicator_unselected = 2131165379;
    public static final int home_hot_sale_list_channel_pager_selector = 2131165380;
    /**
     * The value steps from 2131165380 to 2131165382 here; 2131165381 has no field.
     */
    public static final int home_ic_arrow_unselected = 2131165382;
    public static final int home_ic_back = 2131165383;
    public static final int home_ic_back_white = 2131165384;
    public static final int home_ic_bg_top1_new = 2131165385;
    public static final int home_ic_bg_top2_new = 2131165386;
    public static final int home_ic_bg_top3_new = 2131165387;
    public static final int home_ic_bg_top4_new = 2131165388;
    public static final int home_ic_delete = 2131165389;
    public static final int home_ic_down_arrow = 2131165390;
    public static final int home_ic_filter = 2131165391;
    public static final int home_ic_filter_selected = 2131165392;
    public static final int home_ic_filter_unselected = 2131165393;
    public static final int home_ic_goods_empty = 2131165394;
    public static final int home_ic_goods_placeholder = 2131165395;
    public static final int home_ic_horn = 2131165396;
    public static final int home_ic_hot_sale = 2131165397;
    public static final int home_ic_hot_sale_list = 2131165398;
    public static final int home_ic_jump = 2131165399;
    public static final int home_ic_message = 2131165400;
    public static final int home_ic_plus = 2131165401;
    public static final int home_ic_right_array = 2131165402;
    public static final int home_ic_search = 2131165403;
    public static final int home_ic_search_large = 2131165404;
    public static final int home_ic_share = 2131165405;
    public static final int home_ic_upper_arrow = 2131165406;
    public static final int home_label_mark_bg = 2131165407;
    public static final int home_label_placeholder = 2131165408;
    public static final int home_load_more_bg_brand_goods = 2131165409;
    public static final int home_load_more_bg_daily_push = 2131165410;
    public static final int home_load_more_bg_rou_dan = 2131165411;
    public static final int home_load_more_bg_time_limit = 2131165412;
    public static final int home_red_dot = 2131165413;
    public static final int home_search_goods_item_divider = 2131165414;
    public static final int home_search_rec_goods_earn_bg = 2131165415;
    public static final int home_search_rec_goods_share_icon = 2131165416;
    public static final int home_search_rec_list_icon = 2131165417;
    public static final int home_subsidy_dialog_bg = 2131165418;
    public static final int home_subsidy_dialog_commission_bg = 2131165419;
    public static final int home_tab_filter = 2131165420;
    public static final int home_user_email_tip_btn_bg = 2131165421;
    public static final int home_user_email_tip_close = 2131165422;
    public static final int home_user_email_tip_icon = 2131165423;
    public static final int home_user_face_tip_icon = 2131165424;
    public static final int ic_launcher = 2131165425;
    public static final int ic_mtrl_checked_circle = 2131165426;
    public static final int ic_mtrl_chip_checked_black = 2131165427;
    public static final int ic_mtrl_chip_checked_circle = 2131165428;
    public static final int ic_mtrl_chip_close_circle = 2131165429;
    /**
     * Names starting with ic_ sort ahead of icon_ because the underscore (0x5F) comes before the
     * letter o (0x6F) in ASCII. That is why ic_storage sits above icon_tab_college.
     */
    public static final int ic_storage = 2131165430;
    /**
     * 2131165431 is skipped between ic_storage and icon_tab_college. The five tab icons that
     * follow come in plain and _checked pairs, and in each pair the _checked value is one above
     * its plain partner. Code that swaps icons on selection should still name both constants
     * rather than add one.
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
     * The image_ entries span 50 consecutive values, 2131165442 to 2131165491, with none skipped.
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
    /**
     * mosaic2 entries come before the plain mosaic entries because the digit 2 (0x32) sorts before
     * the underscore (0x5F). Their values follow that order: 2131165476 and 2131165477 for
     * mosaic2, then 2131165478 and 2131165479.
     */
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
     * The material_ entries take seven consecutive values, 2131165492 to 2131165498.
     */
    public static final int material_ic_calendar_black_24dp = 2131165492;
    public static final int material_ic_clear_black_24dp = 2131165493;
    public static final int material_ic_edit_black_24dp = 2131165494;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165495;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165496;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131165497;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131165498;
    /**
     * The value jumps from 2131165498 to 2131165504, leaving 2131165499 to 2131165503 without a
     * field in this class.
     */
    public static final int mtrl_dialog_background = 2131165504;
    public static final int mtrl_dropdown_arrow = 2131165505;
    public static final int mtrl_ic_arrow_drop_down = 2131165506;
    public static final int mtrl_ic_arrow_drop_up = 2131165507;
    public static final int mtrl_ic_cancel = 2131165508;
    public static final int mtrl_ic_error = 2131165509;
    public static final int mtrl_popupmenu_background = 2131165510;
    public static final int mtrl_popupmenu_background_dark = 2131165511;
    public static final int mtrl_tabs_default_indicator = 2131165512;
    public static final int navigation_empty_icon = 2131165513;
    /**
     * navigation_empty_icon at 2131165513 is followed by 2131165525, so eleven numbers, 2131165514
     * to 2131165524, have no field here.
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
     * One number, 2131165538, is skipped between permission_compat_bg and personal_about.
     */
    public static final int personal_about = 2131165539;
    public static final int personal_about_back = 2131165540;
    public static final int personal_about_divider_bg = 2131165541;
    public static final int personal_about_logo = 2131165542;
    public static final int personal_about_record = 2131165543;
    public static final int personal_about_update_bg = 2131165544;
    public static final int personal_arrow = 2131165545;
    public static final int personal_bind_bank_card = 2131165546;
    public static final int personal_commission_card_bg = 2131165547;
    public static final int personal_commission_card_close = 2131165548;
    public static final int personal_commission_card_dialog_bg = 2131165549;
    public static final int personal_commission_card_dialog_close = 2131165550;
    public static final int personal_commission_card_image_decor = 2131165551;
    public static final int personal_commission_card_img = 2131165552;
    public static final int personal_commission_card_question_mark = 2131165553;
    public static final int personal_commission_card_red_btn_bg = 2131165554;
    public static final int personal_commission_card_red_gradient_btn_bg = 2131165555;
    public static final int personal_commission_card_red_question_mark = 2131165556;
    public static final int personal_congratulation_background = 2131165557;
    public static final int personal_degraded_close = 2131165558;
    public static final int personal_degraded_dialog_bg = 2131165559;
    public static final int personal_degraded_dialog_confirm_bg = 2131165560;
    /**
     * The degraded_ names spell five level pairs, and v4 has two of them (to_v2 and to_v3). Only
     * these five pairs have a field in this class, and their values follow name order. Code that
     * chooses one by old and new level needs an explicit mapping for each pair.
     */
    public static final int personal_degraded_v1_to_v0 = 2131165561;
    public static final int personal_degraded_v2_to_v1 = 2131165562;
    public static final int personal_degraded_v3_to_v2 = 2131165563;
    public static final int personal_degraded_v4_to_v2 = 2131165564;
    public static final int personal_degraded_v4_to_v3 = 2131165565;
    public static final int personal_dialog_background = 2131165566;
    public static final int personal_dialog_close_gray = 2131165567;
    public static final int personal_dialog_close_white = 2131165568;
    public static final int personal_equity_level_bg = 2131165569;
    /**
     * The current_ set covers levels v0 to v4 (2131165570 to 2131165574), while the next_ set
     * starts at v1 (2131165575 to 2131165578), so there is no next_v0 field. An index computed as
     * next_v1 + level - 1 gives a next_ value only for levels 1 to 4. Level 0 lands on 2131165574,
     * current_v4, and level 5 lands on 2131165579, personal_equity_level_shadow.
     */
    public static final int personal_equity_level_current_v0 = 2131165570;
    public static final int personal_equity_level_current_v1 = 2131165571;
    public static final int personal_equity_level_current_v2 = 2131165572;
    public static final int personal_equity_level_current_v3 = 2131165573;
    public static final int personal_equity_level_current_v4 = 2131165574;
    public static final int personal_equity_level_next_v1 = 2131165575;
    public static final int personal_equity_level_next_v2 = 2131165576;
    public static final int personal_equity_level_next_v3 = 2131165577;
    public static final int personal_equity_level_next_v4 = 2131165578;
    public static final int personal_equity_level_shadow = 2131165579;
    public static final int personal_equity_package = 2131165580;
    public static final int personal_feedback = 2131165581;
    public static final int personal_header_background = 2131165582;
    public static final int personal_header_background_img = 2131165583;
    public static final int personal_message = 2131165584;
    public static final int personal_not_verified = 2131165585;
    public static final int personal_novice_tutorial = 2131165586;
    public static final int personal_portrait = 2131165587;
    public static final int personal_red_point = 2131165588;
    public static final int personal_right_arrow = 2131165589;
    public static final int personal_risk_management = 2131165590;
    public static final int personal_setting = 2131165591;
    public static final int personal_show_equity_level_right_arrow = 2131165592;
    public static final int personal_task_card_bg = 2131165593;
    public static final int personal_task_card_bottom_bg = 2131165594;
    public static final int personal_task_card_confirm_btn = 2131165595;
    public static final int personal_task_card_count_down_item_bg = 2131165596;
    public static final int personal_task_card_home_confirm_btn = 2131165597;
    public static final int personal_task_card_home_inactive_bottom_bg = 2131165598;
    public static final int personal_task_card_view_btn_bg = 2131165599;
    public static final int personal_user_ic_hi = 2131165600;
    public static final int personal_user_info_right_arrow = 2131165601;
    public static final int personal_user_praise_dialog_bg = 2131165602;
    /**
     * 2131165603 and 2131165604 have no field, so personal_user_praise_dialog_bg and
     * personal_v0_portrait are three apart. The portraits for v0 to v4 then take consecutive
     * values 2131165605 to 2131165609.
     */
    public static final int personal_v0_portrait = 2131165605;
    public static final int personal_v1_portrait = 2131165606;
    public static final int personal_v2_portrait = 2131165607;
    public static final int personal_v3_portrait = 2131165608;
    public static final int personal_v4_portrait = 2131165609;
    public static final int personal_verified = 2131165610;
    /**
     * 2131165611 is skipped after personal_verified.
     */
    public static final int progress_bar_gmv = 2131165612;
    /**
     * selector_btn_white is the plain form and sorts first. Its _bottom_corner, _corner and
     * _top_corner variants follow in name order at 2131165614 to 2131165616.
     */
    public static final int selector_btn_white = 2131165613;
    public static final int selector_btn_white_bottom_corner = 2131165614;
    public static final int selector_btn_white_corner = 2131165615;
    public static final int selector_btn_white_top_corner = 2131165616;
    /**
     * Two numbers, 2131165617 and 2131165618, are skipped before subsidy_dialog_bg. This entry is
     * distinct from home_subsidy_dialog_bg at 2131165418, and the two IDs are not interchangeable.
     */
    public static final int subsidy_dialog_bg = 2131165619;
    public static final int test_custom_background = 2131165620;
    public static final int text_color_tab = 2131165621;
    public static final int tooltip_frame_dark = 2131165622;
    public static final int tooltip_frame_light = 2131165623;
    public static final int ui_bg_loading_dialog = 2131165624;
    public static final int ui_bg_standard_alert_dialog = 2131165625;
    public static final int ui_bg_switch_thumb = 2131165626;
    public static final int ui_bg_switch_track = 2131165627;
    public static final int ui_bg_title_bar_with_bottom_divider = 2131165628;
    /**
     * The _low_version variant sorts right after its base name and so gets the next value,
     * 2131165629. Choosing between the two is left to the caller.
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
     * The four alert-dialog button entries sort as left, middle, right and single, giving
     * 2131165640 to 2131165643. This is name order, not on-screen order, which is why single lands
     * last.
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
    public static final int ui_ic_loading_anim = 2131165654;
    public static final int ui_ic_network_error = 2131165655;
    public static final int ui_ic_refresh_arrow = 2131165656;
    public static final int ui_ic_refresh_footer_divider = 2131165657;
    public static final int ui_ic_refresh_loading = 2131165658;
    public static final int ui_list_divider = 2131165659;
    public static final int ui_toast_frame = 2131165660;
    public static final int user_ic_app_name = 2131165661;
    public static final int user_ic_check = 2131165662;
    public static final int user_ic_hi = 2131165663;
    public static final int user_ic_success = 2131165664;
    public static final int user_ic_water_mark = 2131165665;
    public static final int user_input_bg = 2131165666;
    public static final int user_input_clear_icon = 2131165667;
    /**
     * The closed eye sorts before the open eye, so closed takes 2131165668 and open 2131165669. A
     * toggle between them should name both constants.
     */
    public static final int user_password_eye_closed = 2131165668;
    public static final int user_password_eye_open = 2131165669;
    /**
     * The value jumps from 2131165669 to 2131165671 for this last field, so 2131165670 has no
     * field. In hex 2131165671 is 0x7F0701E7, the top of the range that starts at 0x7F070006. That
     * gives 440 fields over 482 possible values, with 42 numbers unused across the gaps.
     */
    public static final int user_verify_code_btn_bg = 2131165671;

    /**
     * The constructor is private and empty, so no code outside this class can create an instance;
     * callers use the constants through the class name alone.
     */
    private R$drawable() {
    }
}
