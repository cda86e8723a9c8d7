/*
 * Holds 461 named int constants so that other code can refer to each identifier by name instead of
 * by number. The names are sorted in character-code order: capitalised names such as FixedBehind
 * come before lower-case ones, digits sort before letters, and the underscore sorts after capitals
 * but before lower-case letters. The values rise strictly down the list, from 2131230725 to
 * 2131231797, so no two names share a value. The class has no instance state and no methods, and
 * every member is a compile-time constant read straight from the type.
 */
package com.valdanor.tormero.web;

/**
 * Marked final, so no subclass can add members under this name, and each use reads a field
 * directly as R$id.name.
 */
public final class R$id {
    /**
     * Each field is a public static final int set from a literal, which makes it a constant
     * expression. javac copies the number into every class that reads it, and the field may serve
     * as a case label in a switch. A changed number here reaches other classes only after they are
     * compiled again. Because all values differ, a switch over several of these names never has
     * two equal labels.
     */
    public static final int FixedBehind = 2131230725;
    public static final int FixedFront = 2131230726;
    /**
     * Neighbouring values do not always differ by one: FixedFront is 2131230726 and MatchLayout is
     * 2131230728. Code must look a constant up by its name and never compute it from another
     * constant by adding an offset.
     */
    public static final int MatchLayout = 2131230728;
    public static final int NO_DEBUG = 2131230729;
    public static final int SHOW_ALL = 2131230731;
    /**
     * The three SHOW_ names in capitals come before Scale because H has a lower character code
     * than lower-case c. The sort is by character code, not by a case-blind alphabet.
     */
    public static final int SHOW_PATH = 2131230732;
    public static final int SHOW_PROGRESS = 2131230733;
    public static final int Scale = 2131230735;
    public static final int Translate = 2131230738;
    /**
     * Lower-case names begin here: Translate holds 2131230738 and accelerate holds 2131230739.
     * Every capital letter sorts before every lower-case one, so the capitalised names form a
     * single block at the top.
     */
    public static final int accelerate = 2131230739;
    public static final int accessibility_action_clickable_span = 2131230740;
    /**
     * The 32 accessibility_custom_action fields use suffixes 0 to 31, but they are sorted as text,
     * so _10 through _19 sit between _1 and _2. The number in the name is not an offset from _0:
     * _0 is 2131230741 and _1 is 2131230742, yet _2 is 2131230753, twelve above _0. Code that maps
     * a suffix n to its constant needs an explicit table or a switch over these names.
     */
    public static final int accessibility_custom_action_0 = 2131230741;
    public static final int accessibility_custom_action_1 = 2131230742;
    public static final int accessibility_custom_action_10 = 2131230743;
    public static final int accessibility_custom_action_11 = 2131230744;
    public static final int accessibility_custom_action_12 = 2131230745;
    public static final int accessibility_custom_action_13 = 2131230746;
    public static final int accessibility_custom_action_14 = 2131230747;
    public static final int accessibility_custom_action_15 = 2131230748;
    public static final int accessibility_custom_action_16 = 2131230749;
    public static final int accessibility_custom_action_17 = 2131230750;
    public static final int accessibility_custom_action_18 = 2131230751;
    public static final int accessibility_custom_action_19 = 2131230752;
    public static final int accessibility_custom_action_2 = 2131230753;
    public static final int accessibility_custom_action_20 = 2131230754;
    public static final int accessibility_custom_action_21 = 2131230755;
    public static final int accessibility_custom_action_22 = 2131230756;
    public static final int accessibility_custom_action_23 = 2131230757;
    public static final int accessibility_custom_action_24 = 2131230758;
    public static final int accessibility_custom_action_25 = 2131230759;
    public static final int accessibility_custom_action_26 = 2131230760;
    public static final int accessibility_custom_action_27 = 2131230761;
    public static final int accessibility_custom_action_28 = 2131230762;
    public static final int accessibility_custom_action_29 = 2131230763;
    /**
     * After _3 (2131230764) come _30 and _31, and only then do the single digits resume with _4.
     * _31, at 2131230766, has the largest suffix but not the largest value in the group; that
     * belongs to _9 at 2131230772.
     */
    public static final int accessibility_custom_action_3 = 2131230764;
    public static final int accessibility_custom_action_30 = 2131230765;
    public static final int accessibility_custom_action_31 = 2131230766;
    public static final int accessibility_custom_action_4 = 2131230767;
    public static final int accessibility_custom_action_5 = 2131230768;
    public static final int accessibility_custom_action_6 = 2131230769;
    public static final int accessibility_custom_action_7 = 2131230770;
    public static final int accessibility_custom_action_8 = 2131230771;
    public static final int accessibility_custom_action_9 = 2131230772;
    /**
     * action0 sorts before action_bar because the digit 0 has a lower character code than the
     * underscore, so its value 2131230773 is one below action_bar's.
     */
    public static final int action0 = 2131230773;
    public static final int action_bar = 2131230774;
    public static final int action_bar_activity_content = 2131230775;
    public static final int action_bar_container = 2131230776;
    public static final int action_bar_root = 2131230777;
    public static final int action_bar_spinner = 2131230778;
    public static final int action_bar_subtitle = 2131230779;
    public static final int action_bar_title = 2131230780;
    public static final int action_container = 2131230781;
    public static final int action_context_bar = 2131230782;
    public static final int action_divider = 2131230783;
    public static final int action_image = 2131230784;
    public static final int action_menu_divider = 2131230785;
    public static final int action_menu_presenter = 2131230786;
    public static final int action_mode_bar = 2131230787;
    public static final int action_mode_bar_stub = 2131230788;
    public static final int action_mode_close_button = 2131230789;
    public static final int action_text = 2131230790;
    public static final int actions = 2131230791;
    public static final int activity_chooser_view_content = 2131230792;
    public static final int add = 2131230793;
    public static final int album_cover = 2131230794;
    public static final int album_list_container = 2131230795;
    public static final int album_media_count = 2131230796;
    public static final int album_name = 2131230797;
    public static final int alertTitle = 2131230798;
    public static final int align_parent_bottom = 2131230799;
    public static final int aligned = 2131230800;
    public static final int animateToEnd = 2131230803;
    public static final int animateToStart = 2131230804;
    public static final int asConfigured = 2131230811;
    public static final int async = 2131230812;
    public static final int auto = 2131230813;
    public static final int autoComplete = 2131230814;
    public static final int autoCompleteToEnd = 2131230815;
    public static final int autoCompleteToStart = 2131230816;
    public static final int banner_view_indicator_container = 2131230819;
    public static final int baseline = 2131230821;
    public static final int blocking = 2131230824;
    public static final int bottom = 2131230825;
    public static final int bottom_toolbar = 2131230826;
    public static final int bounce = 2131230827;
    /**
     * bpvNetworkError and btnNotLogin use camel case, while btn_cancel and its neighbours use
     * underscores, and both styles share one ordering. btnNotLogin (2131230835) precedes
     * btn_cancel (2131230840) because N sorts before the underscore.
     */
    public static final int bpvNetworkError = 2131230828;
    public static final int btnNotLogin = 2131230835;
    /**
     * Several names look alike but each is its own number: btn_cancel is 2131230840, cancel_action
     * 2131230856, iv_cancel 2131231167, tv_cancel 2131231685 and
     * common_widget_standard_dialog_btn_cancel 2131230955. All are plain int, so the compiler
     * cannot tell them apart by type and accepts any of them wherever one is expected.
     */
    public static final int btn_cancel = 2131230840;
    public static final int btn_confirm = 2131230842;
    public static final int btn_doodle_undo = 2131230843;
    public static final int btn_mosaic_undo = 2131230845;
    public static final int btn_negative = 2131230846;
    public static final int btn_neutral = 2131230847;
    public static final int btn_positive = 2131230849;
    public static final int buttonPanel = 2131230850;
    public static final int button_apply = 2131230851;
    public static final int button_edit = 2131230852;
    public static final int button_preview = 2131230853;
    public static final int cancel_action = 2131230856;
    public static final int center = 2131230858;
    public static final int cg_colors = 2131230861;
    public static final int chain = 2131230862;
    public static final int check_view = 2131230864;
    public static final int checkbox = 2131230865;
    public static final int checked = 2131230866;
    public static final int chronometer = 2131230872;
    public static final int circle = 2131230873;
    public static final int circle_square = 2131230874;
    /**
     * clNotLoginContainer (2131230878) comes before clamp (2131230888) because capital N sorts
     * before lower-case a. The same rule places it after chronometer, circle and circle_square,
     * whose second and third letters are lower.
     */
    public static final int clNotLoginContainer = 2131230878;
    public static final int clamp = 2131230888;
    public static final int common_title_layout = 2131230915;
    /**
     * The common_widget_ names come in parallel single_goods and double_goods sets with matching
     * suffixes such as name, price and sales. Matching suffixes do not mean matching values:
     * common_widget_double_goods_name is 2131230919 and common_widget_single_goods_name is
     * 2131230946. Moving code from one set to the other therefore means renaming every reference,
     * not adding a fixed shift.
     */
    public static final int common_widget_double_goods_earn_container = 2131230916;
    public static final int common_widget_double_goods_earn_price = 2131230917;
    public static final int common_widget_double_goods_image = 2131230918;
    public static final int common_widget_double_goods_name = 2131230919;
    public static final int common_widget_double_goods_normal_price = 2131230920;
    public static final int common_widget_double_goods_price = 2131230921;
    public static final int common_widget_double_goods_price_container = 2131230922;
    public static final int common_widget_double_goods_price_pre = 2131230923;
    public static final int common_widget_double_goods_price_tag_container = 2131230924;
    public static final int common_widget_double_goods_sales = 2131230925;
    /**
     * Shared names sort by the word after common_widget_, so earn_pre (2131230926) and earn_rmb
     * (2131230927) fall between the double_goods fields and the iv_goods fields. They do not sit
     * next to the earn fields of either goods set.
     */
    public static final int common_widget_earn_pre = 2131230926;
    public static final int common_widget_earn_rmb = 2131230927;
    public static final int common_widget_iv_goods_divider = 2131230928;
    public static final int common_widget_iv_goods_hot_flag = 2131230929;
    public static final int common_widget_iv_goods_image = 2131230930;
    public static final int common_widget_iv_goods_rank = 2131230931;
    public static final int common_widget_large_text_dialog_close_btn = 2131230932;
    public static final int common_widget_large_text_dialog_text_content = 2131230933;
    public static final int common_widget_large_text_dialog_title = 2131230934;
    public static final int common_widget_ll_goods_after_coupon = 2131230935;
    public static final int common_widget_ll_goods_earn = 2131230936;
    public static final int common_widget_ll_goods_tag_container = 2131230937;
    public static final int common_widget_ll_goods_top_tag_container = 2131230938;
    public static final int common_widget_single_goods_earn_container = 2131230939;
    public static final int common_widget_single_goods_earn_price = 2131230940;
    public static final int common_widget_single_goods_favorite_container = 2131230941;
    public static final int common_widget_single_goods_favorite_icon = 2131230942;
    public static final int common_widget_single_goods_favorite_text = 2131230943;
    public static final int common_widget_single_goods_image = 2131230944;
    public static final int common_widget_single_goods_market_tag_container = 2131230945;
    public static final int common_widget_single_goods_name = 2131230946;
    public static final int common_widget_single_goods_normal_price = 2131230947;
    public static final int common_widget_single_goods_price = 2131230948;
    public static final int common_widget_single_goods_price_container = 2131230949;
    public static final int common_widget_single_goods_price_pre = 2131230950;
    public static final int common_widget_single_goods_price_tag_container = 2131230951;
    public static final int common_widget_single_goods_sales = 2131230952;
    /**
     * single_sale_goods_earn_container (2131230953) follows single_goods_sales (2131230952)
     * because, after the shared single_ text, g sorts before s. The single_sale set therefore
     * comes after the whole single_goods set.
     */
    public static final int common_widget_single_sale_goods_earn_container = 2131230953;
    public static final int common_widget_single_sale_goods_earn_price = 2131230954;
    public static final int common_widget_standard_dialog_btn_cancel = 2131230955;
    public static final int common_widget_standard_dialog_btn_confirm = 2131230956;
    public static final int common_widget_standard_dialog_content = 2131230957;
    public static final int common_widget_standard_dialog_horizontal_divider = 2131230958;
    public static final int common_widget_standard_dialog_title = 2131230959;
    public static final int common_widget_standard_dialog_title_container = 2131230960;
    public static final int common_widget_standard_dialog_title_icon = 2131230961;
    public static final int common_widget_standard_dialog_vertical_divider = 2131230962;
    public static final int common_widget_top_sale_tag_arrow = 2131230963;
    public static final int common_widget_top_sale_tag_icon = 2131230964;
    public static final int common_widget_top_sale_tag_text = 2131230965;
    public static final int common_widget_tv_goods_after_coupon_pre = 2131230966;
    public static final int common_widget_tv_goods_after_coupon_price = 2131230967;
    public static final int common_widget_tv_goods_earn_price = 2131230968;
    public static final int common_widget_tv_goods_hot_content = 2131230969;
    public static final int common_widget_tv_goods_name = 2131230970;
    public static final int common_widget_tv_goods_normal_price = 2131230971;
    public static final int common_widget_tv_goods_rank = 2131230972;
    /**
     * container, content and contentPanel are three separate values, 2131230975 to 2131230977. A
     * name that is a prefix of a longer one sorts ahead of it, so content precedes contentPanel.
     */
    public static final int container = 2131230975;
    public static final int content = 2131230976;
    public static final int contentPanel = 2131230977;
    public static final int coordinator = 2131230980;
    public static final int cos = 2131230981;
    public static final int cr_white = 2131230982;
    public static final int cropImageView = 2131230983;
    public static final int custom = 2131230984;
    public static final int customPanel = 2131230985;
    public static final int decelerate = 2131230988;
    public static final int decelerateAndComplete = 2131230989;
    public static final int decor_content_parent = 2131230990;
    public static final int default_activity_button = 2131230991;
    public static final int deltaRelative = 2131230992;
    public static final int design_bottom_sheet = 2131230995;
    public static final int design_menu_item_action_area = 2131230996;
    public static final int design_menu_item_action_area_stub = 2131230997;
    public static final int design_menu_item_text = 2131230998;
    public static final int design_navigation_view = 2131230999;
    public static final int dialog_button = 2131231000;
    public static final int dragDown = 2131231010;
    public static final int dragEnd = 2131231011;
    public static final int dragLeft = 2131231012;
    public static final int dragRight = 2131231013;
    public static final int dragStart = 2131231014;
    public static final int dragUp = 2131231015;
    public static final int easeIn = 2131231017;
    public static final int easeInOut = 2131231018;
    public static final int easeOut = 2131231019;
    public static final int edit_query = 2131231020;
    public static final int enable_service_text = 2131231021;
    public static final int end = 2131231022;
    public static final int end_padder = 2131231023;
    public static final int et_text = 2131231032;
    public static final int expand_activities_button = 2131231034;
    public static final int expanded_menu = 2131231035;
    public static final int fill = 2131231040;
    public static final int filled = 2131231043;
    public static final int fit_image = 2131231045;
    public static final int fixed = 2131231046;
    /**
     * flWebContainer (2131231054) and flWebViewContainer (2131231055) differ by one word in the
     * name and by one in value. Because both are int, a reference to the wrong one compiles
     * without complaint.
     */
    public static final int flWebContainer = 2131231054;
    public static final int flWebViewContainer = 2131231055;
    public static final int flip = 2131231058;
    public static final int forever = 2131231060;
    public static final int fragment_container_view_tag = 2131231061;
    public static final int free = 2131231062;
    public static final int ghost_view = 2131231063;
    public static final int glide_custom_view_target_tag = 2131231065;
    public static final int gone = 2131231066;
    public static final int group_divider = 2131231070;
    public static final int home = 2131231075;
    public static final int honorRequest = 2131231126;
    public static final int ib_clip_cancel = 2131231128;
    public static final int ib_clip_done = 2131231129;
    public static final int ib_clip_rotate = 2131231130;
    public static final int ib_clip_rotate_right = 2131231131;
    public static final int icon = 2131231133;
    public static final int icon_group = 2131231134;
    public static final int ignore = 2131231136;
    public static final int ignoreRequest = 2131231137;
    public static final int image = 2131231138;
    public static final int image_canvas = 2131231139;
    public static final int image_delete = 2131231140;
    public static final int image_preview = 2131231141;
    public static final int image_view = 2131231142;
    public static final int img_loading = 2131231143;
    public static final int img_tab = 2131231144;
    public static final int info = 2131231145;
    public static final int invisible = 2131231146;
    public static final int italic = 2131231147;
    public static final int item_touch_helper_previous_elevation = 2131231149;
    /**
     * ivHi (2131231157) sorts ahead of iv_arrow (2131231165) because capital H has a lower code
     * than the underscore.
     */
    public static final int ivHi = 2131231157;
    public static final int iv_arrow = 2131231165;
    public static final int iv_back = 2131231166;
    public static final int iv_cancel = 2131231167;
    public static final int iv_done = 2131231170;
    public static final int iv_dot = 2131231171;
    /**
     * iv_item, iv_item_edit, iv_item_edit_bg and iv_item_edit_tag form one run of consecutive
     * values, 2131231188 to 2131231191, because each later name extends an earlier one.
     */
    public static final int iv_item = 2131231188;
    public static final int iv_item_edit = 2131231189;
    public static final int iv_item_edit_bg = 2131231190;
    public static final int iv_item_edit_tag = 2131231191;
    public static final int iv_popup_permission_icon = 2131231228;
    public static final int iv_preview = 2131231229;
    public static final int iv_select = 2131231230;
    public static final int iv_toast_icon = 2131231232;
    public static final int iv_unchecked = 2131231233;
    public static final int jumpToEnd = 2131231238;
    public static final int jumpToStart = 2131231239;
    public static final int labeled = 2131231240;
    public static final int largeLabel = 2131231241;
    public static final int layout = 2131231242;
    public static final int layout_delete = 2131231243;
    public static final int layout_op_sub = 2131231244;
    public static final int layout_root = 2131231245;
    public static final int layout_sub_delete = 2131231246;
    public static final int layout_title = 2131231247;
    public static final int left = 2131231248;
    /**
     * line1 and line3 (2131231249 and 2131231250) are one apart and sort before linear
     * (2131231251), since digits have lower codes than letters.
     */
    public static final int line1 = 2131231249;
    public static final int line3 = 2131231250;
    public static final int linear = 2131231251;
    public static final int listMode = 2131231252;
    public static final int list_item = 2131231253;
    public static final int llWebFragmentMain = 2131231261;
    public static final int ll_back = 2131231262;
    public static final int ll_button_bar = 2131231263;
    public static final int ll_container = 2131231265;
    public static final int ll_original = 2131231284;
    public static final int ll_title = 2131231287;
    public static final int lt_permission_compat = 2131231295;
    public static final int lv_dialog = 2131231296;
    /**
     * mLlBack, mTvBack and mTvTitle start with a lower-case m followed by a capital, so they sort
     * together between lv_dialog and mask. They lie far from ll_back (2131231262), tv_back
     * (2131231682) and tv_title (2131231764), which hold other values.
     */
    public static final int mLlBack = 2131231297;
    public static final int mTvBack = 2131231298;
    public static final int mTvTitle = 2131231299;
    public static final int mask = 2131231301;
    public static final int masked = 2131231302;
    public static final int media_actions = 2131231303;
    public static final int message = 2131231304;
    public static final int middle = 2131231305;
    public static final int mini = 2131231306;
    public static final int mirror = 2131231307;
    public static final int motion_base = 2131231314;
    public static final int mtrl_child_content_container = 2131231324;
    public static final int mtrl_internal_children_alpha_tag = 2131231325;
    public static final int multiply = 2131231336;
    public static final int navigation_header_container = 2131231341;
    public static final int none = 2131231361;
    public static final int normal = 2131231362;
    public static final int not_show = 2131231367;
    public static final int notification_background = 2131231368;
    public static final int notification_main_column = 2131231369;
    public static final int notification_main_column_container = 2131231370;
    public static final int off = 2131231371;
    public static final int on = 2131231373;
    public static final int op_mosaic_blur = 2131231374;
    public static final int op_mosaic_normal = 2131231375;
    public static final int op_mosaic_radiogroup = 2131231376;
    public static final int outline = 2131231378;
    public static final int outline_divider = 2131231379;
    public static final int packed = 2131231380;
    public static final int pager = 2131231381;
    public static final int parallax = 2131231382;
    public static final int parent = 2131231383;
    public static final int parentPanel = 2131231384;
    public static final int parentRelative = 2131231385;
    public static final int parent_matrix = 2131231386;
    public static final int path = 2131231398;
    public static final int pathRelative = 2131231399;
    public static final int percent = 2131231402;
    public static final int pin = 2131231467;
    public static final int position = 2131231468;
    public static final int postLayout = 2131231469;
    public static final int progress_bar_loading = 2131231471;
    public static final int progress_circular = 2131231472;
    public static final int progress_horizontal = 2131231473;
    public static final int radio = 2131231474;
    /**
     * The ratio_ names sort by text, not by the proportions they spell: ratio_16_9 (2131231476)
     * comes first and ratio_9_16 (2131231479) last. ratio_3_4 and ratio_4_3 are distinct values,
     * one apart.
     */
    public static final int ratio_16_9 = 2131231476;
    public static final int ratio_3_4 = 2131231477;
    public static final int ratio_4_3 = 2131231478;
    public static final int ratio_9_16 = 2131231479;
    public static final int rb_clip = 2131231480;
    public static final int rb_doodle = 2131231481;
    public static final int rb_mosaic = 2131231482;
    public static final int rb_text = 2131231483;
    public static final int rectangles = 2131231484;
    public static final int recyclerview = 2131231485;
    public static final int repeat = 2131231486;
    public static final int reverseSawtooth = 2131231487;
    public static final int rg_modes = 2131231488;
    public static final int right = 2131231489;
    public static final int right_icon = 2131231490;
    public static final int right_side = 2131231491;
    public static final int rl_container = 2131231492;
    public static final int root = 2131231493;
    public static final int rv_album_list = 2131231499;
    public static final int rv_original = 2131231503;
    public static final int rv_original_txt = 2131231504;
    public static final int rv_preview = 2131231505;
    public static final int save_non_transition_alpha = 2131231507;
    public static final int sawtooth = 2131231509;
    public static final int screen = 2131231512;
    public static final int scrollIndicatorDown = 2131231514;
    public static final int scrollIndicatorUp = 2131231515;
    public static final int scrollView = 2131231516;
    public static final int scrollable = 2131231517;
    public static final int search_badge = 2131231521;
    public static final int search_bar = 2131231522;
    public static final int search_button = 2131231523;
    public static final int search_close_btn = 2131231524;
    public static final int search_edit_frame = 2131231525;
    public static final int search_go_btn = 2131231526;
    public static final int search_mag_icon = 2131231527;
    public static final int search_plate = 2131231529;
    public static final int search_src_text = 2131231530;
    public static final int search_voice_btn = 2131231531;
    public static final int select_dialog_listview = 2131231532;
    public static final int selected = 2131231533;
    public static final int shortcut = 2131231535;
    public static final int show_always = 2131231539;
    public static final int show_on_touch = 2131231540;
    public static final int sin = 2131231541;
    public static final int smallLabel = 2131231544;
    public static final int snackbar_action = 2131231545;
    public static final int snackbar_text = 2131231546;
    public static final int spacer = 2131231550;
    public static final int spline = 2131231551;
    public static final int split_action_bar = 2131231552;
    public static final int spread = 2131231553;
    public static final int spread_inside = 2131231554;
    public static final int square = 2131231555;
    public static final int src_atop = 2131231556;
    public static final int src_in = 2131231557;
    public static final int src_over = 2131231558;
    public static final int srlRefreshContainer = 2131231560;
    public static final int standard = 2131231562;
    public static final int start = 2131231563;
    public static final int startHorizontal = 2131231564;
    public static final int startVertical = 2131231565;
    public static final int staticLayout = 2131231566;
    public static final int staticPostLayout = 2131231567;
    public static final int status_bar_latest_event_content = 2131231569;
    public static final int stop = 2131231570;
    public static final int stretch = 2131231571;
    public static final int submenuarrow = 2131231572;
    public static final int submit_area = 2131231573;
    public static final int tabMode = 2131231575;
    public static final int tag_accessibility_actions = 2131231577;
    public static final int tag_accessibility_clickable_spans = 2131231578;
    public static final int tag_accessibility_heading = 2131231579;
    public static final int tag_accessibility_pane_title = 2131231580;
    public static final int tag_screen_reader_focusable = 2131231582;
    public static final int tag_transition_group = 2131231583;
    public static final int tag_unhandled_key_event_manager = 2131231584;
    public static final int tag_unhandled_key_listeners = 2131231585;
    public static final int text = 2131231599;
    public static final int text2 = 2131231600;
    public static final int textSpacerNoButtons = 2131231602;
    public static final int textSpacerNoTitle = 2131231603;
    public static final int textinput_counter = 2131231607;
    public static final int textinput_error = 2131231608;
    public static final int textinput_helper_text = 2131231609;
    public static final int time = 2131231613;
    /**
     * There are four distinct title names: title is 2131231615, titleBar 2131231616,
     * titleDividerNoCustom 2131231617 and title_bar 2131231618. titleBar and title_bar differ only
     * in spelling style, so the exact spelling decides which number a reference gets.
     */
    public static final int title = 2131231615;
    public static final int titleBar = 2131231616;
    public static final int titleDividerNoCustom = 2131231617;
    public static final int title_bar = 2131231618;
    public static final int title_template = 2131231619;
    public static final int toast_root = 2131231622;
    public static final int top = 2131231624;
    public static final int topPanel = 2131231625;
    public static final int top_toolbar = 2131231626;
    public static final int touch_outside = 2131231627;
    public static final int transition_current_scene = 2131231630;
    public static final int transition_layout_save = 2131231631;
    public static final int transition_position = 2131231632;
    public static final int transition_scene_layoutid_cache = 2131231633;
    public static final int transition_transform = 2131231634;
    public static final int triangle = 2131231635;
    /**
     * tvNotLogin and tvToLogin put a capital right after tv, so they precede every tv_ name. Their
     * values, 2131231657 and 2131231675, are both below tv_back's 2131231682.
     */
    public static final int tvNotLogin = 2131231657;
    public static final int tvToLogin = 2131231675;
    public static final int tv_back = 2131231682;
    public static final int tv_badge = 2131231683;
    public static final int tv_bottom = 2131231684;
    public static final int tv_cancel = 2131231685;
    public static final int tv_clip_reset = 2131231689;
    public static final int tv_count = 2131231690;
    public static final int tv_crop_info = 2131231692;
    public static final int tv_delete = 2131231693;
    public static final int tv_done = 2131231694;
    public static final int tv_feed_goods_coupon = 2131231701;
    public static final int tv_feed_goods_fee = 2131231703;
    public static final int tv_loading = 2131231725;
    public static final int tv_message = 2131231726;
    public static final int tv_popup_permission_content = 2131231756;
    public static final int tv_popup_permission_title = 2131231757;
    public static final int tv_right = 2131231760;
    public static final int tv_tab = 2131231763;
    public static final int tv_title = 2131231764;
    public static final int tv_toast_content = 2131231765;
    public static final int tv_value = 2131231767;
    public static final int tv_video_duration = 2131231768;
    /**
     * unchecked (2131231771) is its own value and is not derived from checked (2131230866) or
     * iv_unchecked (2131231233). Related words can sit far apart because the order follows the
     * first character that differs.
     */
    public static final int unchecked = 2131231771;
    public static final int uniform = 2131231772;
    public static final int unlabeled = 2131231773;
    public static final int up = 2131231774;
    public static final int video_view = 2131231783;
    public static final int view_offset_helper = 2131231784;
    public static final int view_split = 2131231785;
    public static final int visible = 2131231786;
    public static final int visible_removing_fragment_view_tag = 2131231787;
    public static final int vs_op = 2131231791;
    public static final int vs_op_sub = 2131231792;
    /**
     * wrap and wrap_content are the last two names and hold the two largest values, 2131231796 and
     * 2131231797. No field of this class holds a value above 2131231797.
     */
    public static final int wrap = 2131231796;
    public static final int wrap_content = 2131231797;

    /**
     * Declaring the constructor private stops the compiler from supplying a public default one, so
     * no R$id object can be created outside this class.
     */
    private R$id() {
    }
}
