/*
 * Holds a flat table of named int identifiers, one public static final int per name, with no
 * behaviour of its own. Every value shown lies between 0x7f080000 and 0x7f08ffff, and the values
 * rise in the same order as the names sorted by character code, with upper-case names first, so a
 * name's place in the list matches its place among the numbers. Most fields are compile-time
 * constants that javac copies into any class that reads them. Three are left blank in their
 * declarations and set in the static initializer at the end, which makes them ordinary static
 * fields read at run time. There is no mutable state and nothing to call, so no call order
 * applies.
 */
package com.valdanor.tormero.new_user_guide;

/**
 * The class is final and has only static members, so it serves purely as a namespace for
 * constants. The dollar sign is a legal identifier character, and code that refers to the class
 * must spell R$id exactly, including in imports.
 */
public final class R$id
{

    /**
     * The empty private constructor means no code outside the class can create an instance, and
     * nothing inside creates one. Every member is read through the class name, as in
     * R$id.action_bar.
     */
    private R$id()
    {
    }

    /**
     * Each field initialised with an int literal is a constant variable. javac copies its value
     * into every class that reads it, so after a number here changes, each reader must be
     * recompiled or it keeps the old value. Such fields can also serve as switch case labels.
     */
    public static final int BOTTOM_END = 0x7f080001;
    public static final int BOTTOM_START = 0x7f080002;
    /**
     * The values are not contiguous. BOTTOM_START is 0x7f080002 and FixedBehind is 0x7f080005, so
     * 0x7f080003 and 0x7f080004 belong to no name here. Code that steps through a numeric range
     * must not assume each step lands on a declared field.
     */
    public static final int FixedBehind = 0x7f080005;
    public static final int FixedFront = 0x7f080006;
    public static final int MatchLayout = 0x7f080008;
    /**
     * Upper-case names sit at the top because the names follow character-code order, where 'A' to
     * 'Z' (0x41 to 0x5A) come before 'a' to 'z'. So NO_DEBUG at 0x7f080009 precedes accelerate at
     * 0x7f080013.
     */
    public static final int NO_DEBUG = 0x7f080009;
    public static final int SHOW_ALL = 0x7f08000b;
    public static final int SHOW_PATH = 0x7f08000c;
    public static final int SHOW_PROGRESS = 0x7f08000d;
    /**
     * Scale here and scale further down (0x7f08000f and 0x7f080317) are two separate constants
     * because Java names are case-sensitive. Writing the wrong case still compiles and silently
     * yields the other number.
     */
    public static final int Scale = 0x7f08000f;
    public static final int TOP_END = 0x7f080010;
    public static final int TOP_START = 0x7f080011;
    public static final int Translate = 0x7f080012;
    /**
     * From here on the names start in lower case, and the values keep climbing from 0x7f080013.
     * The first lower-case value is higher than every upper-case one above it.
     */
    public static final int accelerate = 0x7f080013;
    public static final int accessibility_action_clickable_span = 0x7f080014;
    /**
     * The thirty-two accessibility_custom_action fields run from 0x7f080015 to 0x7f080034 in steps
     * of one. Their suffixes sort as text, not as numbers, so _0, _1, _10 through _19 come before
     * _2.
     */
    public static final int accessibility_custom_action_0 = 0x7f080015;
    public static final int accessibility_custom_action_1 = 0x7f080016;
    public static final int accessibility_custom_action_10 = 0x7f080017;
    public static final int accessibility_custom_action_11 = 0x7f080018;
    public static final int accessibility_custom_action_12 = 0x7f080019;
    public static final int accessibility_custom_action_13 = 0x7f08001a;
    public static final int accessibility_custom_action_14 = 0x7f08001b;
    public static final int accessibility_custom_action_15 = 0x7f08001c;
    public static final int accessibility_custom_action_16 = 0x7f08001d;
    public static final int accessibility_custom_action_17 = 0x7f08001e;
    public static final int accessibility_custom_action_18 = 0x7f08001f;
    public static final int accessibility_custom_action_19 = 0x7f080020;
    /**
     * accessibility_custom_action_19 is 0x7f080020 and _2 is 0x7f080021, so the digit suffix does
     * not map to a fixed offset from _0. Each field must be looked up by name rather than computed
     * as 0x7f080015 plus the suffix.
     */
    public static final int accessibility_custom_action_2 = 0x7f080021;
    public static final int accessibility_custom_action_20 = 0x7f080022;
    public static final int accessibility_custom_action_21 = 0x7f080023;
    public static final int accessibility_custom_action_22 = 0x7f080024;
    public static final int accessibility_custom_action_23 = 0x7f080025;
    public static final int accessibility_custom_action_24 = 0x7f080026;
    public static final int accessibility_custom_action_25 = 0x7f080027;
    public static final int accessibility_custom_action_26 = 0x7f080028;
    public static final int accessibility_custom_action_27 = 0x7f080029;
    public static final int accessibility_custom_action_28 = 0x7f08002a;
    public static final int accessibility_custom_action_29 = 0x7f08002b;
    public static final int accessibility_custom_action_3 = 0x7f08002c;
    public static final int accessibility_custom_action_30 = 0x7f08002d;
    public static final int accessibility_custom_action_31 = 0x7f08002e;
    public static final int accessibility_custom_action_4 = 0x7f08002f;
    public static final int accessibility_custom_action_5 = 0x7f080030;
    public static final int accessibility_custom_action_6 = 0x7f080031;
    public static final int accessibility_custom_action_7 = 0x7f080032;
    public static final int accessibility_custom_action_8 = 0x7f080033;
    public static final int accessibility_custom_action_9 = 0x7f080034;
    /**
     * action0 sorts before action_bar because '0' (0x30) is below '_' (0x5F). The same rule puts
     * chip1 before chip_group and line1 before linear.
     */
    public static final int action0 = 0x7f080035;
    public static final int action_bar = 0x7f080036;
    public static final int action_bar_activity_content = 0x7f080037;
    public static final int action_bar_container = 0x7f080038;
    public static final int action_bar_root = 0x7f080039;
    public static final int action_bar_spinner = 0x7f08003a;
    public static final int action_bar_subtitle = 0x7f08003b;
    public static final int action_bar_title = 0x7f08003c;
    public static final int action_container = 0x7f08003d;
    public static final int action_context_bar = 0x7f08003e;
    public static final int action_divider = 0x7f08003f;
    public static final int action_image = 0x7f080040;
    public static final int action_menu_divider = 0x7f080041;
    public static final int action_menu_presenter = 0x7f080042;
    public static final int action_mode_bar = 0x7f080043;
    public static final int action_mode_bar_stub = 0x7f080044;
    public static final int action_mode_close_button = 0x7f080045;
    public static final int action_text = 0x7f080046;
    /**
     * actions (0x7f080047) follows action_text (0x7f080046) because '_' (0x5F) is below 's'
     * (0x73). An underscore therefore ends a prefix run before any longer word that shares the
     * prefix.
     */
    public static final int actions = 0x7f080047;
    public static final int activity_chooser_view_content = 0x7f080048;
    public static final int add = 0x7f080049;
    public static final int album_cover = 0x7f08004a;
    public static final int album_list_container = 0x7f08004b;
    public static final int album_media_count = 0x7f08004c;
    public static final int album_name = 0x7f08004d;
    /**
     * alertTitle mixes camelCase into a list that is mostly snake_case. Case still counts in the
     * ordering, which is why it lands between album_name and align_parent_bottom.
     */
    public static final int alertTitle = 0x7f08004e;
    public static final int align_parent_bottom = 0x7f08004f;
    public static final int aligned = 0x7f080050;
    public static final int animateToEnd = 0x7f080053;
    public static final int animateToStart = 0x7f080054;
    public static final int asConfigured = 0x7f08005b;
    public static final int async = 0x7f08005c;
    public static final int auto = 0x7f08005d;
    public static final int autoComplete = 0x7f08005e;
    public static final int autoCompleteToEnd = 0x7f08005f;
    public static final int autoCompleteToStart = 0x7f080060;
    public static final int banner_view_indicator_container = 0x7f080063;
    public static final int baseline = 0x7f080065;
    public static final int blocking = 0x7f080068;
    public static final int bottom = 0x7f080069;
    public static final int bottom_toolbar = 0x7f08006a;
    public static final int bounce = 0x7f08006b;
    /**
     * In the b block, btnNotLogin (0x7f080073) comes before btn_cancel (0x7f080078). This is
     * because 'N' (0x4E) is below '_' (0x5F), so camelCase names with a shared prefix land ahead
     * of the snake_case ones.
     */
    public static final int bpvNetworkError = 0x7f08006c;
    public static final int btnNotLogin = 0x7f080073;
    public static final int btn_cancel = 0x7f080078;
    public static final int btn_confirm = 0x7f08007a;
    public static final int btn_doodle_undo = 0x7f08007b;
    public static final int btn_mosaic_undo = 0x7f08007d;
    public static final int btn_negative = 0x7f08007e;
    public static final int btn_neutral = 0x7f08007f;
    public static final int btn_positive = 0x7f080081;
    public static final int buttonPanel = 0x7f080082;
    public static final int button_apply = 0x7f080083;
    public static final int button_edit = 0x7f080084;
    public static final int button_preview = 0x7f080085;
    public static final int cancel_action = 0x7f080088;
    public static final int cancel_button = 0x7f080089;
    public static final int center = 0x7f08008a;
    public static final int cg_colors = 0x7f08008d;
    public static final int chain = 0x7f08008e;
    public static final int check_view = 0x7f080090;
    public static final int checkbox = 0x7f080091;
    public static final int checked = 0x7f080092;
    public static final int chip = 0x7f080093;
    public static final int chip1 = 0x7f080094;
    public static final int chip2 = 0x7f080095;
    public static final int chip3 = 0x7f080096;
    public static final int chip_group = 0x7f080097;
    public static final int chronometer = 0x7f080098;
    public static final int circle = 0x7f080099;
    public static final int circle_square = 0x7f08009a;
    public static final int clNotLoginContainer = 0x7f08009e;
    public static final int clamp = 0x7f0800a8;
    public static final int clear_text = 0x7f0800a9;
    /**
     * The common_widget_ prefixed fields form one run from 0x7f0800c4 to 0x7f0800fc. Some values
     * between them have no name here, such as 0x7f0800fd, which sits between
     * common_widget_tv_goods_rank and confirm_button.
     */
    public static final int common_title_layout = 0x7f0800c3;
    public static final int common_widget_double_goods_earn_container = 0x7f0800c4;
    public static final int common_widget_double_goods_earn_price = 0x7f0800c5;
    public static final int common_widget_double_goods_image = 0x7f0800c6;
    public static final int common_widget_double_goods_name = 0x7f0800c7;
    public static final int common_widget_double_goods_normal_price = 0x7f0800c8;
    public static final int common_widget_double_goods_price = 0x7f0800c9;
    public static final int common_widget_double_goods_price_container = 0x7f0800ca;
    public static final int common_widget_double_goods_price_pre = 0x7f0800cb;
    public static final int common_widget_double_goods_price_tag_container = 0x7f0800cc;
    public static final int common_widget_double_goods_sales = 0x7f0800cd;
    public static final int common_widget_earn_pre = 0x7f0800ce;
    public static final int common_widget_earn_rmb = 0x7f0800cf;
    public static final int common_widget_iv_goods_divider = 0x7f0800d0;
    public static final int common_widget_iv_goods_hot_flag = 0x7f0800d1;
    public static final int common_widget_iv_goods_image = 0x7f0800d2;
    public static final int common_widget_iv_goods_rank = 0x7f0800d3;
    /**
     * The three common_widget_large_text_dialog_ fields take consecutive values 0x7f0800d4 to
     * 0x7f0800d6, ordered by the word after the prefix: close_btn, text_content, title.
     */
    public static final int common_widget_large_text_dialog_close_btn = 0x7f0800d4;
    public static final int common_widget_large_text_dialog_text_content = 0x7f0800d5;
    public static final int common_widget_large_text_dialog_title = 0x7f0800d6;
    public static final int common_widget_ll_goods_after_coupon = 0x7f0800d7;
    public static final int common_widget_ll_goods_earn = 0x7f0800d8;
    public static final int common_widget_ll_goods_tag_container = 0x7f0800d9;
    public static final int common_widget_ll_goods_top_tag_container = 0x7f0800da;
    public static final int common_widget_single_goods_earn_container = 0x7f0800db;
    public static final int common_widget_single_goods_earn_price = 0x7f0800dc;
    public static final int common_widget_single_goods_favorite_container = 0x7f0800dd;
    public static final int common_widget_single_goods_favorite_icon = 0x7f0800de;
    public static final int common_widget_single_goods_favorite_text = 0x7f0800df;
    public static final int common_widget_single_goods_image = 0x7f0800e0;
    public static final int common_widget_single_goods_market_tag_container = 0x7f0800e1;
    public static final int common_widget_single_goods_name = 0x7f0800e2;
    public static final int common_widget_single_goods_normal_price = 0x7f0800e3;
    public static final int common_widget_single_goods_price = 0x7f0800e4;
    public static final int common_widget_single_goods_price_container = 0x7f0800e5;
    public static final int common_widget_single_goods_price_pre = 0x7f0800e6;
    public static final int common_widget_single_goods_price_tag_container = 0x7f0800e7;
    public static final int common_widget_single_goods_sales = 0x7f0800e8;
    public static final int common_widget_single_sale_goods_earn_container = 0x7f0800e9;
    public static final int common_widget_single_sale_goods_earn_price = 0x7f0800ea;
    /**
     * The common_widget_standard_dialog_ fields take eight consecutive values, 0x7f0800eb to
     * 0x7f0800f2. A new name with this prefix would not keep the others' numbers unchanged if the
     * table were rebuilt, so other code should store names, not raw numbers.
     */
    public static final int common_widget_standard_dialog_btn_cancel = 0x7f0800eb;
    public static final int common_widget_standard_dialog_btn_confirm = 0x7f0800ec;
    public static final int common_widget_standard_dialog_content = 0x7f0800ed;
    public static final int common_widget_standard_dialog_horizontal_divider = 0x7f0800ee;
    public static final int common_widget_standard_dialog_title = 0x7f0800ef;
    public static final int common_widget_standard_dialog_title_container = 0x7f0800f0;
    public static final int common_widget_standard_dialog_title_icon = 0x7f0800f1;
    public static final int common_widget_standard_dialog_vertical_divider = 0x7f0800f2;
    public static final int common_widget_top_sale_tag_arrow = 0x7f0800f3;
    public static final int common_widget_top_sale_tag_icon = 0x7f0800f4;
    public static final int common_widget_top_sale_tag_text = 0x7f0800f5;
    public static final int common_widget_tv_goods_after_coupon_pre = 0x7f0800f6;
    public static final int common_widget_tv_goods_after_coupon_price = 0x7f0800f7;
    public static final int common_widget_tv_goods_earn_price = 0x7f0800f8;
    public static final int common_widget_tv_goods_hot_content = 0x7f0800f9;
    public static final int common_widget_tv_goods_name = 0x7f0800fa;
    public static final int common_widget_tv_goods_normal_price = 0x7f0800fb;
    public static final int common_widget_tv_goods_rank = 0x7f0800fc;
    /**
     * Names that read alike stay distinct numbers: confirm_button is 0x7f0800fe, btn_confirm is
     * 0x7f08007a and common_widget_standard_dialog_btn_confirm is 0x7f0800ec. A comparison against
     * one does not match the others.
     */
    public static final int confirm_button = 0x7f0800fe;
    public static final int container = 0x7f0800ff;
    public static final int content = 0x7f080100;
    public static final int contentPanel = 0x7f080101;
    public static final int coordinator = 0x7f080104;
    public static final int cos = 0x7f080105;
    public static final int cr_white = 0x7f080106;
    public static final int cropImageView = 0x7f080107;
    public static final int custom = 0x7f080108;
    public static final int customPanel = 0x7f080109;
    public static final int cut = 0x7f08010a;
    public static final int date_picker_actions = 0x7f08010b;
    public static final int decelerate = 0x7f08010c;
    public static final int decelerateAndComplete = 0x7f08010d;
    public static final int decor_content_parent = 0x7f08010e;
    public static final int default_activity_button = 0x7f08010f;
    public static final int deltaRelative = 0x7f080110;
    public static final int design_bottom_sheet = 0x7f080113;
    public static final int design_menu_item_action_area = 0x7f080114;
    public static final int design_menu_item_action_area_stub = 0x7f080115;
    public static final int design_menu_item_text = 0x7f080116;
    public static final int design_navigation_view = 0x7f080117;
    public static final int dialog_button = 0x7f080118;
    /**
     * The six drag fields are consecutive, 0x7f080122 to 0x7f080127, in name order (Down, End,
     * Left, Right, Start, Up). Their numeric order says nothing about any pairing of directions.
     */
    public static final int dragDown = 0x7f080122;
    public static final int dragEnd = 0x7f080123;
    public static final int dragLeft = 0x7f080124;
    public static final int dragRight = 0x7f080125;
    public static final int dragStart = 0x7f080126;
    public static final int dragUp = 0x7f080127;
    public static final int dropdown_menu = 0x7f080128;
    /**
     * easeIn, easeInOut and easeOut are 0x7f080129, 0x7f08012a and 0x7f08012b. easeInOut sits
     * between the other two only because its name extends easeIn.
     */
    public static final int easeIn = 0x7f080129;
    public static final int easeInOut = 0x7f08012a;
    public static final int easeOut = 0x7f08012b;
    public static final int edit_query = 0x7f08012c;
    public static final int enable_service_text = 0x7f08012d;
    public static final int end = 0x7f08012e;
    public static final int end_padder = 0x7f08012f;
    public static final int et_text = 0x7f080138;
    public static final int expand_activities_button = 0x7f08013a;
    public static final int expanded_menu = 0x7f08013b;
    public static final int fade = 0x7f08013c;
    public static final int fill = 0x7f080140;
    public static final int filled = 0x7f080143;
    public static final int fit_image = 0x7f080145;
    public static final int fixed = 0x7f080146;
    /**
     * flWebContainer (0x7f08014e) and flWebViewContainer (0x7f08014f) differ by one in value and
     * by one word in name. A typo between them still compiles.
     */
    public static final int flWebContainer = 0x7f08014e;
    public static final int flWebViewContainer = 0x7f08014f;
    public static final int flip = 0x7f080152;
    public static final int floating = 0x7f080153;
    public static final int forever = 0x7f080154;
    public static final int fragment_container_view_tag = 0x7f080155;
    public static final int free = 0x7f080156;
    public static final int ghost_view = 0x7f080157;
    public static final int ghost_view_holder = 0x7f080158;
    public static final int glide_custom_view_target_tag = 0x7f080159;
    public static final int gone = 0x7f08015a;
    public static final int group_divider = 0x7f08015e;
    public static final int home = 0x7f080163;
    public static final int honorRequest = 0x7f080196;
    /**
     * ib_clip_rotate and ib_clip_rotate_right are separate constants (0x7f08019a and 0x7f08019b).
     * The longer name follows directly because it extends the shorter one.
     */
    public static final int ib_clip_cancel = 0x7f080198;
    public static final int ib_clip_done = 0x7f080199;
    public static final int ib_clip_rotate = 0x7f08019a;
    public static final int ib_clip_rotate_right = 0x7f08019b;
    public static final int icon = 0x7f08019d;
    public static final int icon_group = 0x7f08019e;
    public static final int ignore = 0x7f0801a0;
    public static final int ignoreRequest = 0x7f0801a1;
    public static final int image = 0x7f0801a2;
    public static final int image_canvas = 0x7f0801a3;
    public static final int image_delete = 0x7f0801a4;
    public static final int image_preview = 0x7f0801a5;
    public static final int image_view = 0x7f0801a6;
    public static final int img_loading = 0x7f0801a7;
    public static final int img_tab = 0x7f0801a8;
    public static final int info = 0x7f0801a9;
    public static final int invisible = 0x7f0801aa;
    public static final int italic = 0x7f0801ab;
    public static final int item_touch_helper_previous_elevation = 0x7f0801ad;
    /**
     * ivHi (0x7f0801b5) sorts before iv_arrow (0x7f0801bd) for the same reason as btnNotLogin: 'H'
     * (0x48) is below '_' (0x5F).
     */
    public static final int ivHi = 0x7f0801b5;
    public static final int iv_arrow = 0x7f0801bd;
    public static final int iv_back = 0x7f0801be;
    public static final int iv_cancel = 0x7f0801bf;
    public static final int iv_done = 0x7f0801c2;
    public static final int iv_dot = 0x7f0801c3;
    public static final int iv_item = 0x7f0801d4;
    public static final int iv_item_edit = 0x7f0801d5;
    public static final int iv_item_edit_bg = 0x7f0801d6;
    public static final int iv_item_edit_tag = 0x7f0801d7;
    public static final int iv_popup_permission_icon = 0x7f0801fc;
    public static final int iv_preview = 0x7f0801fd;
    public static final int iv_select = 0x7f0801fe;
    public static final int iv_toast_icon = 0x7f080200;
    public static final int iv_unchecked = 0x7f080201;
    /**
     * jumpToEnd and jumpToStart parallel animateToEnd and animateToStart higher up, but the four
     * have unrelated values (0x7f080206, 0x7f080207, 0x7f080053, 0x7f080054). The suffix does not
     * link them numerically.
     */
    public static final int jumpToEnd = 0x7f080206;
    public static final int jumpToStart = 0x7f080207;
    public static final int labeled = 0x7f080208;
    public static final int largeLabel = 0x7f080209;
    public static final int layout = 0x7f08020a;
    public static final int layout_delete = 0x7f08020b;
    public static final int layout_op_sub = 0x7f08020c;
    public static final int layout_root = 0x7f08020d;
    public static final int layout_sub_delete = 0x7f08020e;
    public static final int layout_title = 0x7f08020f;
    public static final int left = 0x7f080210;
    /**
     * line1 is 0x7f080211 and line3 is 0x7f080212, with no line2 field. The digits in a name are
     * not a count of neighbours.
     */
    public static final int line1 = 0x7f080211;
    public static final int line3 = 0x7f080212;
    public static final int linear = 0x7f080213;
    public static final int listMode = 0x7f080214;
    public static final int list_item = 0x7f080215;
    public static final int llWebFragmentMain = 0x7f08021d;
    public static final int ll_back = 0x7f08021e;
    public static final int ll_button_bar = 0x7f08021f;
    public static final int ll_container = 0x7f080221;
    public static final int ll_original = 0x7f080234;
    public static final int ll_title = 0x7f080237;
    public static final int lt_permission_compat = 0x7f08023f;
    public static final int lv_dialog = 0x7f080240;
    /**
     * mLlBack, mTvBack and mTvTitle start with 'm' and a capital, so they sort before mask
     * (0x7f080245). Those capitals (0x4C and 0x54) are below 'a'.
     */
    public static final int mLlBack = 0x7f080241;
    public static final int mTvBack = 0x7f080242;
    public static final int mTvTitle = 0x7f080243;
    public static final int mask = 0x7f080245;
    public static final int masked = 0x7f080246;
    public static final int media_actions = 0x7f080247;
    public static final int message = 0x7f080248;
    public static final int middle = 0x7f080249;
    public static final int mini = 0x7f08024a;
    public static final int mirror = 0x7f08024b;
    public static final int month_grid = 0x7f08024c;
    public static final int month_navigation_bar = 0x7f08024d;
    public static final int month_navigation_fragment_toggle = 0x7f08024e;
    public static final int month_navigation_next = 0x7f08024f;
    public static final int month_navigation_previous = 0x7f080250;
    public static final int month_title = 0x7f080251;
    public static final int motion_base = 0x7f080252;
    /**
     * The mtrl_ fields run without a break from 0x7f080253 to 0x7f080267, covering the calendar,
     * card, motion and picker names in one alphabetical block.
     */
    public static final int mtrl_calendar_day_selector_frame = 0x7f080253;
    public static final int mtrl_calendar_days_of_week = 0x7f080254;
    public static final int mtrl_calendar_frame = 0x7f080255;
    public static final int mtrl_calendar_main_pane = 0x7f080256;
    public static final int mtrl_calendar_months = 0x7f080257;
    public static final int mtrl_calendar_selection_frame = 0x7f080258;
    public static final int mtrl_calendar_text_input_frame = 0x7f080259;
    public static final int mtrl_calendar_year_selector_frame = 0x7f08025a;
    public static final int mtrl_card_checked_layer_id = 0x7f08025b;
    public static final int mtrl_child_content_container = 0x7f08025c;
    public static final int mtrl_internal_children_alpha_tag = 0x7f08025d;
    public static final int mtrl_motion_snapshot_view = 0x7f08025e;
    public static final int mtrl_picker_fullscreen = 0x7f08025f;
    public static final int mtrl_picker_header = 0x7f080260;
    public static final int mtrl_picker_header_selection_text = 0x7f080261;
    public static final int mtrl_picker_header_title_and_selection = 0x7f080262;
    public static final int mtrl_picker_header_toggle = 0x7f080263;
    public static final int mtrl_picker_text_input_date = 0x7f080264;
    public static final int mtrl_picker_text_input_range_end = 0x7f080265;
    public static final int mtrl_picker_text_input_range_start = 0x7f080266;
    public static final int mtrl_picker_title_text = 0x7f080267;
    public static final int multiply = 0x7f080268;
    public static final int nav_controller_view_tag = 0x7f080269;
    public static final int nav_host_fragment_container = 0x7f08026a;
    public static final int navigation_header_container = 0x7f08026d;
    /**
     * No initializer here: this is a blank final, assigned once in the static block below. It is
     * not a constant variable, so javac does not copy its value into readers, it cannot be a
     * switch case label, and reading it causes R$id to be initialised first.
     */
    public static final int new_user_guide_guide_image;
    /**
     * Also a blank final set in the static block. A reader sees 0x7f080270 only after class
     * initialisation has run, which the JVM performs before the first read.
     */
    public static final int new_user_guide_next_btn;
    /**
     * The popup fields that follow are ordinary literal constants from 0x7f080271 to 0x7f08027e.
     * They sit between next_btn (0x7f080270) and skip_btn (0x7f08027f), so the name order still
     * holds across both kinds of field.
     */
    public static final int new_user_guide_popup_arrow_1 = 0x7f080271;
    public static final int new_user_guide_popup_arrow_2 = 0x7f080272;
    public static final int new_user_guide_popup_btn_close = 0x7f080273;
    public static final int new_user_guide_popup_btn_guide = 0x7f080274;
    public static final int new_user_guide_popup_btn_tutorial = 0x7f080275;
    public static final int new_user_guide_popup_image_goods = 0x7f080276;
    public static final int new_user_guide_popup_image_link = 0x7f080277;
    public static final int new_user_guide_popup_image_money = 0x7f080278;
    public static final int new_user_guide_popup_sub_title = 0x7f080279;
    public static final int new_user_guide_popup_text_goods = 0x7f08027a;
    public static final int new_user_guide_popup_text_link = 0x7f08027b;
    public static final int new_user_guide_popup_text_money = 0x7f08027c;
    public static final int new_user_guide_popup_title = 0x7f08027d;
    public static final int new_user_guide_popup_title_view = 0x7f08027e;
    /**
     * The third blank final, given 0x7f08027f in the static block. Like the other two, it is read
     * from the class at run time rather than inlined into calling code.
     */
    public static final int new_user_guide_skip_btn;
    /**
     * none is 0x7f080281, leaving 0x7f080280 after skip_btn with no name in this class.
     */
    public static final int none = 0x7f080281;
    public static final int normal = 0x7f080282;
    public static final int not_show = 0x7f080287;
    public static final int notification_background = 0x7f080288;
    public static final int notification_main_column = 0x7f080289;
    public static final int notification_main_column_container = 0x7f08028a;
    public static final int off = 0x7f08028b;
    public static final int on = 0x7f08028d;
    public static final int op_mosaic_blur = 0x7f08028e;
    public static final int op_mosaic_normal = 0x7f08028f;
    public static final int op_mosaic_radiogroup = 0x7f080290;
    public static final int outline = 0x7f080292;
    public static final int outline_divider = 0x7f080293;
    public static final int packed = 0x7f080294;
    public static final int pager = 0x7f080295;
    public static final int parallax = 0x7f080296;
    /**
     * parent, parentPanel, parentRelative and parent_matrix are 0x7f080297 to 0x7f08029a. Capitals
     * 'P' and 'R' sort before '_', which is why parent_matrix comes last.
     */
    public static final int parent = 0x7f080297;
    public static final int parentPanel = 0x7f080298;
    public static final int parentRelative = 0x7f080299;
    public static final int parent_matrix = 0x7f08029a;
    public static final int password_toggle = 0x7f0802a5;
    public static final int path = 0x7f0802a6;
    public static final int pathRelative = 0x7f0802a7;
    public static final int percent = 0x7f0802aa;
    /**
     * The gap before pin is the widest shown. percent is 0x7f0802aa and pin is 0x7f0802eb, a
     * difference of 0x41, or 65 values that no name here carries.
     */
    public static final int pin = 0x7f0802eb;
    public static final int position = 0x7f0802ec;
    public static final int postLayout = 0x7f0802ed;
    public static final int progress_bar_loading = 0x7f0802ef;
    public static final int progress_circular = 0x7f0802f0;
    public static final int progress_horizontal = 0x7f0802f1;
    public static final int radio = 0x7f0802f2;
    /**
     * ratio_16_9, ratio_3_4, ratio_4_3 and ratio_9_16 sort as text, so "16" comes before "3".
     * Their values 0x7f0802f4 to 0x7f0802f7 reflect that order, not the size of the numbers.
     */
    public static final int ratio_16_9 = 0x7f0802f4;
    public static final int ratio_3_4 = 0x7f0802f5;
    public static final int ratio_4_3 = 0x7f0802f6;
    public static final int ratio_9_16 = 0x7f0802f7;
    public static final int rb_clip = 0x7f0802f8;
    public static final int rb_doodle = 0x7f0802f9;
    public static final int rb_mosaic = 0x7f0802fa;
    public static final int rb_text = 0x7f0802fb;
    public static final int rectangles = 0x7f0802fc;
    public static final int recyclerview = 0x7f0802fd;
    public static final int repeat = 0x7f0802fe;
    public static final int reverseSawtooth = 0x7f0802ff;
    public static final int rg_modes = 0x7f080300;
    public static final int right = 0x7f080301;
    public static final int right_icon = 0x7f080302;
    public static final int right_side = 0x7f080303;
    public static final int rl_container = 0x7f080304;
    public static final int root = 0x7f080305;
    public static final int rounded = 0x7f080306;
    /**
     * row_index_key is a plain constant like the rest, 0x7f080307. Nothing in this class ties it
     * to any other field.
     */
    public static final int row_index_key = 0x7f080307;
    public static final int rv_album_list = 0x7f08030b;
    public static final int rv_original = 0x7f08030f;
    public static final int rv_original_txt = 0x7f080310;
    public static final int rv_preview = 0x7f080311;
    public static final int save_non_transition_alpha = 0x7f080313;
    public static final int save_overlay_view = 0x7f080314;
    public static final int sawtooth = 0x7f080315;
    /**
     * scale (0x7f080317) is distinct from Scale (0x7f08000f) near the top. The two differ only in
     * the case of the first letter.
     */
    public static final int scale = 0x7f080317;
    public static final int screen = 0x7f080318;
    public static final int scrollIndicatorDown = 0x7f08031a;
    public static final int scrollIndicatorUp = 0x7f08031b;
    /**
     * scrollView (0x7f08031c) precedes scrollable (0x7f08031d) because 'V' (0x56) is below 'a'
     * (0x61). The same holds for scrollIndicatorDown and scrollIndicatorUp just above.
     */
    public static final int scrollView = 0x7f08031c;
    public static final int scrollable = 0x7f08031d;
    public static final int search_badge = 0x7f080321;
    public static final int search_bar = 0x7f080322;
    public static final int search_button = 0x7f080323;
    public static final int search_close_btn = 0x7f080324;
    public static final int search_edit_frame = 0x7f080325;
    public static final int search_go_btn = 0x7f080326;
    public static final int search_mag_icon = 0x7f080327;
    public static final int search_plate = 0x7f080329;
    public static final int search_src_text = 0x7f08032a;
    public static final int search_voice_btn = 0x7f08032b;
    public static final int select_dialog_listview = 0x7f08032c;
    public static final int selected = 0x7f08032d;
    public static final int shortcut = 0x7f08032f;
    public static final int show_always = 0x7f080333;
    public static final int show_on_touch = 0x7f080334;
    public static final int sin = 0x7f080335;
    public static final int slide = 0x7f080337;
    public static final int smallLabel = 0x7f080338;
    public static final int snackbar_action = 0x7f080339;
    public static final int snackbar_text = 0x7f08033a;
    public static final int spacer = 0x7f08033e;
    public static final int spline = 0x7f08033f;
    public static final int split_action_bar = 0x7f080340;
    public static final int spread = 0x7f080341;
    public static final int spread_inside = 0x7f080342;
    public static final int square = 0x7f080343;
    public static final int src_atop = 0x7f080344;
    public static final int src_in = 0x7f080345;
    public static final int src_over = 0x7f080346;
    /**
     * srlRefreshContainer (0x7f080348) follows src_over because 'l' sorts after 'c'. The value
     * 0x7f080349 just before standard has no name here.
     */
    public static final int srlRefreshContainer = 0x7f080348;
    public static final int standard = 0x7f08034a;
    public static final int start = 0x7f08034b;
    public static final int startHorizontal = 0x7f08034c;
    public static final int startVertical = 0x7f08034d;
    public static final int staticLayout = 0x7f08034e;
    public static final int staticPostLayout = 0x7f08034f;
    public static final int status_bar_latest_event_content = 0x7f080351;
    public static final int stop = 0x7f080352;
    public static final int stretch = 0x7f080353;
    public static final int submenuarrow = 0x7f080354;
    public static final int submit_area = 0x7f080355;
    public static final int tabMode = 0x7f080357;
    /**
     * The tag_ fields run from 0x7f080359 to 0x7f080361, skipping 0x7f08035d between
     * tag_accessibility_pane_title and tag_screen_reader_focusable.
     */
    public static final int tag_accessibility_actions = 0x7f080359;
    public static final int tag_accessibility_clickable_spans = 0x7f08035a;
    public static final int tag_accessibility_heading = 0x7f08035b;
    public static final int tag_accessibility_pane_title = 0x7f08035c;
    public static final int tag_screen_reader_focusable = 0x7f08035e;
    public static final int tag_transition_group = 0x7f08035f;
    public static final int tag_unhandled_key_event_manager = 0x7f080360;
    public static final int tag_unhandled_key_listeners = 0x7f080361;
    /**
     * The four test_ fields are consecutive, 0x7f08036b to 0x7f08036e. Like the others, they are
     * public and readable from any class.
     */
    public static final int test_checkbox_android_button_tint = 0x7f08036b;
    public static final int test_checkbox_app_button_tint = 0x7f08036c;
    public static final int test_radiobutton_android_button_tint = 0x7f08036d;
    public static final int test_radiobutton_app_button_tint = 0x7f08036e;
    public static final int text = 0x7f08036f;
    /**
     * text2 (0x7f080370) comes before textSpacerNoButtons (0x7f080372) because '2' (0x32) is below
     * 'S' (0x53). The underscore names such as text_input_end_icon follow both.
     */
    public static final int text2 = 0x7f080370;
    public static final int textSpacerNoButtons = 0x7f080372;
    public static final int textSpacerNoTitle = 0x7f080373;
    public static final int text_input_end_icon = 0x7f080375;
    public static final int text_input_start_icon = 0x7f080376;
    public static final int textinput_counter = 0x7f080377;
    public static final int textinput_error = 0x7f080378;
    public static final int textinput_helper_text = 0x7f080379;
    public static final int textinput_placeholder = 0x7f08037a;
    public static final int textinput_prefix_text = 0x7f08037b;
    public static final int textinput_suffix_text = 0x7f08037c;
    public static final int time = 0x7f08037d;
    /**
     * title (0x7f08037f), titleBar (0x7f080380) and title_bar (0x7f080382) are three different
     * values. Swapping the camelCase and snake_case spellings picks a different field without any
     * compile error.
     */
    public static final int title = 0x7f08037f;
    public static final int titleBar = 0x7f080380;
    public static final int titleDividerNoCustom = 0x7f080381;
    public static final int title_bar = 0x7f080382;
    public static final int title_template = 0x7f080383;
    public static final int toast_root = 0x7f080386;
    public static final int top = 0x7f080388;
    public static final int topPanel = 0x7f080389;
    public static final int top_toolbar = 0x7f08038a;
    public static final int touch_outside = 0x7f08038b;
    public static final int transition_current_scene = 0x7f08038e;
    public static final int transition_layout_save = 0x7f08038f;
    public static final int transition_position = 0x7f080390;
    public static final int transition_scene_layoutid_cache = 0x7f080391;
    public static final int transition_transform = 0x7f080392;
    public static final int triangle = 0x7f080393;
    /**
     * tvNotLogin (0x7f0803a9) and tvToLogin (0x7f0803bb) precede tv_back (0x7f0803c2) because
     * capital letters sort before '_'.
     */
    public static final int tvNotLogin = 0x7f0803a9;
    public static final int tvToLogin = 0x7f0803bb;
    public static final int tv_back = 0x7f0803c2;
    public static final int tv_badge = 0x7f0803c3;
    public static final int tv_bottom = 0x7f0803c4;
    public static final int tv_cancel = 0x7f0803c5;
    public static final int tv_clip_reset = 0x7f0803c9;
    public static final int tv_count = 0x7f0803ca;
    public static final int tv_crop_info = 0x7f0803cc;
    public static final int tv_delete = 0x7f0803cd;
    public static final int tv_done = 0x7f0803ce;
    public static final int tv_feed_goods_coupon = 0x7f0803d5;
    public static final int tv_feed_goods_fee = 0x7f0803d7;
    public static final int tv_loading = 0x7f0803ed;
    public static final int tv_message = 0x7f0803ee;
    public static final int tv_popup_permission_content = 0x7f08040c;
    public static final int tv_popup_permission_title = 0x7f08040d;
    public static final int tv_right = 0x7f080410;
    public static final int tv_tab = 0x7f080413;
    public static final int tv_title = 0x7f080414;
    public static final int tv_toast_content = 0x7f080415;
    public static final int tv_value = 0x7f080417;
    public static final int tv_video_duration = 0x7f080418;
    /**
     * unchecked here (0x7f08041b) and iv_unchecked (0x7f080201) are unrelated values, even though
     * one name contains the other.
     */
    public static final int unchecked = 0x7f08041b;
    public static final int uniform = 0x7f08041c;
    public static final int unlabeled = 0x7f08041d;
    public static final int up = 0x7f08041e;
    public static final int video_view = 0x7f080427;
    public static final int view_offset_helper = 0x7f080428;
    public static final int view_split = 0x7f080429;
    public static final int visible = 0x7f08042a;
    public static final int visible_removing_fragment_view_tag = 0x7f08042b;
    public static final int vs_op = 0x7f08042f;
    public static final int vs_op_sub = 0x7f080430;
    public static final int withinBounds = 0x7f080433;
    public static final int wrap = 0x7f080434;
    public static final int wrap_content = 0x7f080435;
    /**
     * zero_corner_chip is last by name and, at 0x7f080436, the highest value in the class. Any
     * number above it matches no field shown.
     */
    public static final int zero_corner_chip = 0x7f080436;

    /**
     * Runs once, when R$id is initialised and before any read of the three blank finals can
     * complete. The literal-initialised constants do not need this step, and reading them from
     * another class does not trigger it.
     */
    static 
    {
        // 0x7f08026f sits just below next_btn (0x7f080270) and popup_arrow_1 (0x7f080271), keeping
        // the name order between the static block and the field list.
        new_user_guide_guide_image = 0x7f08026f;
        // Each blank final must be assigned exactly once on every path through this block. javac
        // rejects both a missing and a repeated assignment, so moving or duplicating these lines
        // is caught at compile time.
        new_user_guide_next_btn = 0x7f080270;
        // 0x7f08027f fits between popup_title_view (0x7f08027e) and none (0x7f080281), matching
        // where new_user_guide_skip_btn falls by name.
        new_user_guide_skip_btn = 0x7f08027f;
    }
}
