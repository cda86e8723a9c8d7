/*
 * Declares a fixed table of int constants, one per attribute name, with no methods and no state
 * that changes. Each field is a static final int set from a literal, so Java treats it as a
 * compile-time constant and copies the number into any class that reads it. Values rise as the
 * names go down the file, so no two are equal and each value can serve as a unique key. Because
 * callers hold their own copies, a changed value only reaches classes compiled after the change.
 */
package com.valdanor.tormero.ui_controller;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated from outside; its fields are read by name. The dollar sign is a legal identifier
 * character, so R$attr is an ordinary class name here.
 */
public final class R$attr {
    /**
     * The actionBar names run from 2130903041 to 2130903051 one apart, and actionBarDivider holds
     * the smallest value in the class.
     */
    public static final int actionBarDivider = 2130903041;
    public static final int actionBarItemBackground = 2130903042;
    public static final int actionBarPopupTheme = 2130903043;
    public static final int actionBarSize = 2130903044;
    public static final int actionBarSplitStyle = 2130903045;
    public static final int actionBarStyle = 2130903046;
    public static final int actionBarTabBarStyle = 2130903047;
    public static final int actionBarTabStyle = 2130903048;
    public static final int actionBarTabTextStyle = 2130903049;
    public static final int actionBarTheme = 2130903050;
    public static final int actionBarWidgetTheme = 2130903051;
    /**
     * Values keep a step of one up to actionProviderClass at 2130903072, and any of them may serve
     * as a switch case label because each is a constant expression.
     */
    public static final int actionButtonStyle = 2130903052;
    public static final int actionDropDownStyle = 2130903053;
    public static final int actionLayout = 2130903054;
    public static final int actionMenuTextAppearance = 2130903055;
    public static final int actionMenuTextColor = 2130903056;
    /**
     * actionModeStyle (2130903068) sits between actionModeSplitBackground and
     * actionModeWebSearchDrawable because the order follows the characters of each name.
     */
    public static final int actionModeBackground = 2130903057;
    public static final int actionModeCloseButtonStyle = 2130903058;
    public static final int actionModeCloseDrawable = 2130903059;
    public static final int actionModeCopyDrawable = 2130903060;
    public static final int actionModeCutDrawable = 2130903061;
    public static final int actionModeFindDrawable = 2130903062;
    public static final int actionModePasteDrawable = 2130903063;
    public static final int actionModePopupWindowStyle = 2130903064;
    public static final int actionModeSelectAllDrawable = 2130903065;
    public static final int actionModeShareDrawable = 2130903066;
    public static final int actionModeSplitBackground = 2130903067;
    public static final int actionModeStyle = 2130903068;
    public static final int actionModeWebSearchDrawable = 2130903069;
    public static final int actionOverflowButtonStyle = 2130903070;
    public static final int actionOverflowMenuStyle = 2130903071;
    public static final int actionProviderClass = 2130903072;
    /**
     * This is the first gap: actionProviderClass is 2130903072 and actionViewClass is 2130903074,
     * so no name here holds 2130903073. Read each id through its field, because adding an offset
     * to a neighbour can land on an unused value.
     */
    public static final int actionViewClass = 2130903074;
    public static final int activityChooserViewStyle = 2130903075;
    public static final int alertDialogButtonGroupStyle = 2130903076;
    public static final int alertDialogCenterButtons = 2130903077;
    public static final int alertDialogStyle = 2130903078;
    public static final int alertDialogTheme = 2130903079;
    public static final int allowStacking = 2130903080;
    public static final int alpha = 2130903081;
    public static final int alphabeticModifiers = 2130903082;

    /**
     * Java allows the private constructor to sit between fields, and its position has no effect,
     * since no constant depends on another or on any code running.
     */
    private R$attr() {
    }

    /**
     * Values resume at 2130903090, eight above alphabeticModifiers, and keep rising past the
     * constructor.
     */
    public static final int arrowHeadLength = 2130903090;
    public static final int arrowShaftLength = 2130903091;
    public static final int assetName = 2130903092;
    /**
     * assetName (2130903092) and autoCompleteTextViewStyle (2130903094) have a skipped value
     * between them, while the five autoSize constants after them are consecutive, 2130903095 to
     * 2130903099.
     */
    public static final int autoCompleteTextViewStyle = 2130903094;
    public static final int autoSizeMaxTextSize = 2130903095;
    public static final int autoSizeMinTextSize = 2130903096;
    public static final int autoSizePresetSizes = 2130903097;
    public static final int autoSizeStepGranularity = 2130903098;
    public static final int autoSizeTextType = 2130903099;
    /**
     * background is 2130903101 but backgroundSplit is 2130903108, so the background names do not
     * form one block even though they sort together.
     */
    public static final int background = 2130903101;
    public static final int backgroundSplit = 2130903108;
    public static final int backgroundStacked = 2130903109;
    /**
     * Each tint name and its mode sit on adjacent values, as here with 2130903110 and 2130903111;
     * the same holds for button, drawable, icon, thumb, tickMark and track tints and for tint and
     * tintMode.
     */
    public static final int backgroundTint = 2130903110;
    public static final int backgroundTintMode = 2130903111;
    /**
     * The banner_ names keep their underscores, which are valid in Java identifiers, and fill
     * 2130903115 to 2130903125 without a gap: eleven names on eleven values.
     */
    public static final int banner_indicator_height = 2130903115;
    public static final int banner_indicator_margin_bottom = 2130903116;
    public static final int banner_indicator_selectedHeight = 2130903117;
    public static final int banner_indicator_selectedWidth = 2130903118;
    public static final int banner_indicator_selected_drawable = 2130903119;
    public static final int banner_indicator_space = 2130903120;
    public static final int banner_indicator_unselected_drawable = 2130903121;
    public static final int banner_indicator_width = 2130903122;
    public static final int banner_view_auto_scroll_delay_time = 2130903123;
    public static final int banner_view_indicator_location = 2130903124;
    public static final int banner_view_should_auto_scroll = 2130903125;
    /**
     * blankActionButtonBackground (2130903141) lies fifteen above barLength (2130903126), the
     * widest jump up to this point.
     */
    public static final int barLength = 2130903126;
    /**
     * The blank names are one apart, so confusing blankTitle (2130903150) with blankTitleTextColor
     * (2130903151) changes the value by only one and is hard to spot from the number.
     */
    public static final int blankActionButtonBackground = 2130903141;
    public static final int blankActionButtonHeight = 2130903142;
    public static final int blankActionButtonText = 2130903143;
    public static final int blankActionButtonTextColor = 2130903144;
    public static final int blankActionButtonTextSize = 2130903145;
    public static final int blankActionButtonWidth = 2130903146;
    public static final int blankContent = 2130903147;
    public static final int blankContentTextColor = 2130903148;
    public static final int blankIcon = 2130903149;
    public static final int blankTitle = 2130903150;
    public static final int blankTitleTextColor = 2130903151;
    /**
     * buttonBarButtonStyle jumps to 2130903170 from 2130903153, and the button names after it step
     * by one up to buttonTintMode at 2130903182.
     */
    public static final int borderlessButtonStyle = 2130903153;
    public static final int buttonBarButtonStyle = 2130903170;
    public static final int buttonBarNegativeButtonStyle = 2130903171;
    public static final int buttonBarNeutralButtonStyle = 2130903172;
    public static final int buttonBarPositiveButtonStyle = 2130903173;
    public static final int buttonBarStyle = 2130903174;
    public static final int buttonCompat = 2130903175;
    public static final int buttonGravity = 2130903176;
    public static final int buttonIconDimen = 2130903177;
    public static final int buttonPanelSideLayout = 2130903178;
    public static final int buttonStyle = 2130903179;
    public static final int buttonStyleSmall = 2130903180;
    public static final int buttonTint = 2130903181;
    public static final int buttonTintMode = 2130903182;
    /**
     * checkboxStyle (2130903192) and checkedTextViewStyle (2130903199) sort next to each other but
     * are seven apart.
     */
    public static final int checkboxStyle = 2130903192;
    public static final int checkedTextViewStyle = 2130903199;
    public static final int clearIcon = 2130903221;
    /**
     * The clip_ names take nineteen consecutive values, 2130903223 to 2130903241, stopping just
     * before closeIcon at 2130903242. clearIcon (2130903221) is followed by 2130903222, which no
     * name holds.
     */
    public static final int clip_animation_duration = 2130903223;
    public static final int clip_animation_enabled = 2130903224;
    public static final int clip_background_color = 2130903225;
    public static final int clip_crop_enabled = 2130903226;
    public static final int clip_crop_mode = 2130903227;
    public static final int clip_frame_color = 2130903228;
    public static final int clip_frame_stroke_weight = 2130903229;
    public static final int clip_guide_color = 2130903230;
    public static final int clip_guide_show_mode = 2130903231;
    public static final int clip_guide_stroke_weight = 2130903232;
    public static final int clip_handle_color = 2130903233;
    public static final int clip_handle_shadow_enabled = 2130903234;
    public static final int clip_handle_show_mode = 2130903235;
    public static final int clip_handle_size = 2130903236;
    public static final int clip_img_src = 2130903237;
    public static final int clip_initial_frame_scale = 2130903238;
    public static final int clip_min_frame_size = 2130903239;
    public static final int clip_overlay_color = 2130903240;
    public static final int clip_touch_padding = 2130903241;
    /**
     * closeIcon (2130903242) and closeItemLayout (2130903249) are seven apart, and the two
     * collapse names follow on 2130903250 and 2130903251.
     */
    public static final int closeIcon = 2130903242;
    public static final int closeItemLayout = 2130903249;
    public static final int collapseContentDescription = 2130903250;
    public static final int collapseIcon = 2130903251;
    /**
     * The color names run one apart up to colorError at 2130903261. colorPrimary then jumps to
     * 2130903268, and colorSwitchThumbNormal comes six above colorPrimaryDark.
     */
    public static final int color = 2130903254;
    public static final int colorAccent = 2130903255;
    public static final int colorBackgroundFloating = 2130903256;
    public static final int colorButtonNormal = 2130903257;
    public static final int colorControlActivated = 2130903258;
    public static final int colorControlHighlight = 2130903259;
    public static final int colorControlNormal = 2130903260;
    public static final int colorError = 2130903261;
    public static final int colorPrimary = 2130903268;
    public static final int colorPrimaryDark = 2130903269;
    public static final int colorSwitchThumbNormal = 2130903275;
    public static final int commitIcon = 2130903276;
    /**
     * contentDescription is 2130903284, and the six contentInset names follow on 2130903285 to
     * 2130903290.
     */
    public static final int contentDescription = 2130903284;
    public static final int contentInsetEnd = 2130903285;
    public static final int contentInsetEndWithActions = 2130903286;
    public static final int contentInsetLeft = 2130903287;
    public static final int contentInsetRight = 2130903288;
    public static final int contentInsetStart = 2130903289;
    public static final int contentInsetStartWithNavigation = 2130903290;
    /**
     * controlBackground and coordinatorLayoutStyle are adjacent. cornerRadius (2130903305) and
     * customNavigationLayout (2130903326) then open gaps of six and twenty-one.
     */
    public static final int controlBackground = 2130903298;
    public static final int coordinatorLayoutStyle = 2130903299;
    public static final int cornerRadius = 2130903305;
    public static final int customNavigationLayout = 2130903326;
    /**
     * dialogCornerRadius at 2130903343 starts nine consecutive values that run through
     * doubleTapZoomInHalf at 2130903351.
     */
    public static final int defaultQueryHint = 2130903337;
    public static final int dialogCornerRadius = 2130903343;
    public static final int dialogPreferredPadding = 2130903344;
    public static final int dialogTheme = 2130903345;
    public static final int displayOptions = 2130903346;
    public static final int divider = 2130903347;
    public static final int dividerHorizontal = 2130903348;
    public static final int dividerPadding = 2130903349;
    public static final int dividerVertical = 2130903350;
    public static final int doubleTapZoomInHalf = 2130903351;
    /**
     * The drawable names run 2130903356 to 2130903364 one apart. drawableSize lands between
     * drawableRightCompat and drawableStartCompat because S sorts after R.
     */
    public static final int drawableBottomCompat = 2130903356;
    public static final int drawableEndCompat = 2130903357;
    public static final int drawableLeftCompat = 2130903358;
    public static final int drawableRightCompat = 2130903359;
    public static final int drawableSize = 2130903360;
    public static final int drawableStartCompat = 2130903361;
    public static final int drawableTint = 2130903362;
    public static final int drawableTintMode = 2130903363;
    public static final int drawableTopCompat = 2130903364;
    /**
     * dropdownListPreferredItemHeight (2130903368) follows dropDownListViewStyle (2130903367)
     * because the uppercase D sorts before the lowercase d, and 2130903366 is skipped before both.
     */
    public static final int drawerArrowStyle = 2130903365;
    public static final int dropDownListViewStyle = 2130903367;
    public static final int dropdownListPreferredItemHeight = 2130903368;
    /**
     * The editText names and elevation sit on 2130903370 to 2130903373, and
     * expandActivityOverflowButtonDrawable then jumps to 2130903394.
     */
    public static final int editTextBackground = 2130903370;
    public static final int editTextColor = 2130903371;
    public static final int editTextStyle = 2130903372;
    public static final int elevation = 2130903373;
    public static final int expandActivityOverflowButtonDrawable = 2130903394;
    /**
     * The fastScroll names and firstBaselineToTopHeight fill 2130903412 to 2130903417, and font
     * then starts twenty-one higher.
     */
    public static final int fastScrollEnabled = 2130903412;
    public static final int fastScrollHorizontalThumbDrawable = 2130903413;
    public static final int fastScrollHorizontalTrackDrawable = 2130903414;
    public static final int fastScrollVerticalThumbDrawable = 2130903415;
    public static final int fastScrollVerticalTrackDrawable = 2130903416;
    public static final int firstBaselineToTopHeight = 2130903417;
    /**
     * The eleven font names, from font to fontWeight, are consecutive from 2130903438 to
     * 2130903448, and the six fontProvider names sit inside that run.
     */
    public static final int font = 2130903438;
    public static final int fontFamily = 2130903439;
    public static final int fontProviderAuthority = 2130903440;
    public static final int fontProviderCerts = 2130903441;
    public static final int fontProviderFetchStrategy = 2130903442;
    public static final int fontProviderFetchTimeout = 2130903443;
    public static final int fontProviderPackage = 2130903444;
    public static final int fontProviderQuery = 2130903445;
    public static final int fontStyle = 2130903446;
    public static final int fontVariationSettings = 2130903447;
    public static final int fontWeight = 2130903448;
    /**
     * gapBetweenBars (2130903451), goIcon (2130903454) and height (2130903459) each have small
     * gaps around them, so none can be reached from a neighbour by adding one.
     */
    public static final int gapBetweenBars = 2130903451;
    public static final int goIcon = 2130903454;
    public static final int height = 2130903459;
    public static final int hideOnContentScroll = 2130903465;
    public static final int homeAsUpIndicator = 2130903471;
    public static final int homeLayout = 2130903472;
    /**
     * iconTint jumps to 2130903481 from icon at 2130903475. From there to initialActivityCount at
     * 2130903490 ten names step by one, and that run includes the underscore names.
     */
    public static final int icon = 2130903475;
    public static final int iconTint = 2130903481;
    public static final int iconTintMode = 2130903482;
    public static final int iconifiedByDefault = 2130903483;
    public static final int imageButtonStyle = 2130903484;
    /**
     * image_color follows imageButtonStyle because the uppercase B has a lower character code than
     * the underscore, so names are ordered by character code rather than by letter alone.
     */
    public static final int image_color = 2130903485;
    public static final int image_gallery_select_shade = 2130903486;
    public static final int image_gallery_span_count = 2130903487;
    public static final int image_stroke_color = 2130903488;
    public static final int indeterminateProgressStyle = 2130903489;
    public static final int initialActivityCount = 2130903490;
    /**
     * isLightTheme (2130903492) skips 2130903491. itemPadding and keylines then open gaps of ten
     * and seventeen.
     */
    public static final int isLightTheme = 2130903492;
    public static final int itemPadding = 2130903502;
    public static final int keylines = 2130903519;
    public static final int lastBaselineToBottomHeight = 2130903523;
    /**
     * layoutManager (2130903528) sorts before layout_anchor because M precedes the underscore, and
     * layout_anchor, layout_anchorGravity and layout_behavior follow on 2130903529 to 2130903531.
     */
    public static final int layout = 2130903525;
    public static final int layoutManager = 2130903528;
    public static final int layout_anchor = 2130903529;
    public static final int layout_anchorGravity = 2130903530;
    public static final int layout_behavior = 2130903531;
    /**
     * layout_dodgeInsetEdges jumps to 2130903576, forty-five above layout_behavior, which is the
     * widest gap in the class.
     */
    public static final int layout_dodgeInsetEdges = 2130903576;
    public static final int layout_insetEdge = 2130903585;
    public static final int layout_keyline = 2130903586;
    /**
     * These two names contain srl, but they sort here under their layout_ prefix, on 2130903590
     * and 2130903591, well away from the other srl names.
     */
    public static final int layout_srlBackgroundColor = 2130903590;
    public static final int layout_srlSpinnerStyle = 2130903591;
    public static final int lineHeight = 2130903595;
    /**
     * After lineHeight (2130903595) one value is skipped, and the fifteen list names then fill
     * 2130903597 to 2130903611.
     */
    public static final int listChoiceBackgroundIndicator = 2130903597;
    public static final int listChoiceIndicatorMultipleAnimated = 2130903598;
    public static final int listChoiceIndicatorSingleAnimated = 2130903599;
    public static final int listDividerAlertDialog = 2130903600;
    public static final int listItemLayout = 2130903601;
    public static final int listLayout = 2130903602;
    public static final int listMenuViewStyle = 2130903603;
    public static final int listPopupWindowStyle = 2130903604;
    public static final int listPreferredItemHeight = 2130903605;
    public static final int listPreferredItemHeightLarge = 2130903606;
    public static final int listPreferredItemHeightSmall = 2130903607;
    public static final int listPreferredItemPaddingEnd = 2130903608;
    public static final int listPreferredItemPaddingLeft = 2130903609;
    public static final int listPreferredItemPaddingRight = 2130903610;
    public static final int listPreferredItemPaddingStart = 2130903611;
    public static final int logo = 2130903612;
    public static final int logoDescription = 2130903613;
    public static final int maxButtonHeight = 2130903636;
    public static final int measureWithLargestChild = 2130903643;
    public static final int menu = 2130903644;
    public static final int multiChoiceItemLayout = 2130903664;
    public static final int navButtonDrawable = 2130903665;
    public static final int navButtonText = 2130903666;
    /**
     * navigationContentDescription is 2130903668, so 2130903667 between it and navButtonText
     * belongs to no name.
     */
    public static final int navigationContentDescription = 2130903668;
    public static final int navigationIcon = 2130903669;
    public static final int navigationMode = 2130903670;
    public static final int numericModifiers = 2130903675;
    public static final int overlapAnchor = 2130903682;
    /**
     * The padding names are not consecutive (2130903684, 2130903686, 2130903689 and 2130903690),
     * so each must be used by its own name.
     */
    public static final int paddingBottomNoButtons = 2130903684;
    public static final int paddingEnd = 2130903686;
    public static final int paddingStart = 2130903689;
    public static final int paddingTopNoTitle = 2130903690;
    /**
     * panEnabled through panelMenuListWidth fill 2130903691 to 2130903694, and the three popup
     * names then jump to 2130903717.
     */
    public static final int panEnabled = 2130903691;
    public static final int panelBackground = 2130903692;
    public static final int panelMenuListTheme = 2130903693;
    public static final int panelMenuListWidth = 2130903694;
    public static final int popupMenuStyle = 2130903717;
    public static final int popupTheme = 2130903718;
    public static final int popupWindowStyle = 2130903719;
    public static final int preserveIconSpacing = 2130903723;
    /**
     * From progressBarPadding (2130903725) through radioButtonStyle (2130903730) the values step
     * by one.
     */
    public static final int progressBarPadding = 2130903725;
    public static final int progressBarStyle = 2130903726;
    public static final int queryBackground = 2130903727;
    public static final int queryHint = 2130903728;
    public static final int quickScaleEnabled = 2130903729;
    public static final int radioButtonStyle = 2130903730;
    /**
     * The three ratingBar names and recyclerViewStyle hold 2130903732 to 2130903735, and
     * 2130903731 is skipped after radioButtonStyle.
     */
    public static final int ratingBarStyle = 2130903732;
    public static final int ratingBarStyleIndicator = 2130903733;
    public static final int ratingBarStyleSmall = 2130903734;
    public static final int recyclerViewStyle = 2130903735;
    public static final int reverseLayout = 2130903740;
    /**
     * The riv_ names take twelve consecutive values, 2130903742 to 2130903753, and reverseLayout
     * (2130903740) is followed by one unused value.
     */
    public static final int riv_border_color = 2130903742;
    public static final int riv_border_width = 2130903743;
    public static final int riv_corner_radius = 2130903744;
    /**
     * The four corner names are ordered bottom_left, bottom_right, top_left, top_right by
     * character code, on 2130903745 to 2130903748.
     */
    public static final int riv_corner_radius_bottom_left = 2130903745;
    public static final int riv_corner_radius_bottom_right = 2130903746;
    public static final int riv_corner_radius_top_left = 2130903747;
    public static final int riv_corner_radius_top_right = 2130903748;
    public static final int riv_mutate_background = 2130903749;
    public static final int riv_oval = 2130903750;
    public static final int riv_tile_mode = 2130903751;
    public static final int riv_tile_mode_x = 2130903752;
    public static final int riv_tile_mode_y = 2130903753;
    public static final int searchHintIcon = 2130903760;
    public static final int searchIcon = 2130903761;
    public static final int searchViewStyle = 2130903762;
    public static final int seekBarStyle = 2130903763;
    public static final int selectableItemBackground = 2130903764;
    public static final int selectableItemBackgroundBorderless = 2130903765;
    /**
     * The first three show names are 2130903772 to 2130903774, and showText and showTitle skip to
     * 2130903777 and 2130903778.
     */
    public static final int showAsAction = 2130903772;
    public static final int showBottomDivider = 2130903773;
    public static final int showDividers = 2130903774;
    public static final int showText = 2130903777;
    public static final int showTitle = 2130903778;
    public static final int singleChoiceItemLayout = 2130903780;
    /**
     * spanCount is 2130903788, eight above singleChoiceItemLayout, and from there to srcCompat the
     * values step by one.
     */
    public static final int spanCount = 2130903788;
    public static final int spinBars = 2130903789;
    public static final int spinnerDropDownItemStyle = 2130903790;
    public static final int spinnerStyle = 2130903791;
    public static final int splitTrack = 2130903792;
    public static final int src = 2130903793;
    public static final int srcCompat = 2130903794;
    /**
     * The srl names take forty-eight consecutive values, 2130903795 to 2130903842. Each value is
     * one above the last, but the order follows spelling only, so each name is still read by name.
     */
    public static final int srlAccentColor = 2130903795;
    public static final int srlAnimatingColor = 2130903796;
    public static final int srlClassicsSpinnerStyle = 2130903797;
    public static final int srlDisableContentWhenLoading = 2130903798;
    public static final int srlDisableContentWhenRefresh = 2130903799;
    public static final int srlDragRate = 2130903800;
    public static final int srlDrawableArrow = 2130903801;
    public static final int srlDrawableArrowSize = 2130903802;
    public static final int srlDrawableMarginRight = 2130903803;
    public static final int srlDrawableProgress = 2130903804;
    public static final int srlDrawableProgressSize = 2130903805;
    public static final int srlDrawableSize = 2130903806;
    /**
     * The eighteen srlEnable names, 2130903807 to 2130903824, form the largest group that shares a
     * prefix.
     */
    public static final int srlEnableAutoLoadMore = 2130903807;
    public static final int srlEnableClipFooterWhenFixedBehind = 2130903808;
    public static final int srlEnableClipHeaderWhenFixedBehind = 2130903809;
    public static final int srlEnableFooterFollowWhenLoadFinished = 2130903810;
    public static final int srlEnableFooterTranslationContent = 2130903811;
    public static final int srlEnableHeaderTranslationContent = 2130903812;
    public static final int srlEnableHorizontalDrag = 2130903813;
    public static final int srlEnableLastTime = 2130903814;
    public static final int srlEnableLoadMore = 2130903815;
    public static final int srlEnableLoadMoreWhenContentNotFull = 2130903816;
    public static final int srlEnableNestedScrolling = 2130903817;
    public static final int srlEnableOverScrollBounce = 2130903818;
    public static final int srlEnableOverScrollDrag = 2130903819;
    public static final int srlEnablePreviewInEditMode = 2130903820;
    public static final int srlEnablePureScrollMode = 2130903821;
    public static final int srlEnableRefresh = 2130903822;
    public static final int srlEnableScrollContentWhenLoaded = 2130903823;
    public static final int srlEnableScrollContentWhenRefreshed = 2130903824;
    public static final int srlFinishDuration = 2130903825;
    public static final int srlFixedFooterViewId = 2130903826;
    public static final int srlFixedHeaderViewId = 2130903827;
    public static final int srlFooterHeight = 2130903828;
    public static final int srlFooterInsetStart = 2130903829;
    public static final int srlFooterMaxDragRate = 2130903830;
    public static final int srlFooterTriggerRate = 2130903831;
    public static final int srlHeaderHeight = 2130903832;
    public static final int srlHeaderInsetStart = 2130903833;
    public static final int srlHeaderMaxDragRate = 2130903834;
    public static final int srlHeaderTriggerRate = 2130903835;
    /**
     * srlIndicatorColor, srlNormalColor and srlPrimaryColor sit on 2130903836 to 2130903838
     * because I, N and P sort in that order.
     */
    public static final int srlIndicatorColor = 2130903836;
    public static final int srlNormalColor = 2130903837;
    public static final int srlPrimaryColor = 2130903838;
    public static final int srlReboundDuration = 2130903839;
    public static final int srlTextSizeTime = 2130903840;
    public static final int srlTextSizeTitle = 2130903841;
    public static final int srlTextTimeMarginTop = 2130903842;
    /**
     * stackFromEnd (2130903843) ends the run that began at spanCount. state_above_anchor is
     * 2130903851 and statusBarBackground is 2130903857.
     */
    public static final int stackFromEnd = 2130903843;
    public static final int state_above_anchor = 2130903851;
    public static final int statusBarBackground = 2130903857;
    /**
     * subMenuArrow through subtitleTextStyle fill 2130903862 to 2130903867, and
     * suggestionRowLayout and the switch names fill 2130903871 to 2130903875.
     */
    public static final int subMenuArrow = 2130903862;
    public static final int submitBackground = 2130903863;
    public static final int subtitle = 2130903864;
    public static final int subtitleTextAppearance = 2130903865;
    public static final int subtitleTextColor = 2130903866;
    public static final int subtitleTextStyle = 2130903867;
    public static final int suggestionRowLayout = 2130903871;
    public static final int switchMinWidth = 2130903872;
    public static final int switchPadding = 2130903873;
    public static final int switchStyle = 2130903874;
    public static final int switchTextAppearance = 2130903875;
    /**
     * textAllCaps jumps to 2130903907, thirty-two above switchTextAppearance. The textAppearance
     * names that follow leave single gaps such as 2130903919 and 2130903923.
     */
    public static final int textAllCaps = 2130903907;
    public static final int textAppearanceLargePopupMenu = 2130903918;
    public static final int textAppearanceListItem = 2130903920;
    public static final int textAppearanceListItemSecondary = 2130903921;
    public static final int textAppearanceListItemSmall = 2130903922;
    public static final int textAppearancePopupMenuHeader = 2130903924;
    public static final int textAppearanceSearchResultSubtitle = 2130903925;
    public static final int textAppearanceSearchResultTitle = 2130903926;
    public static final int textAppearanceSmallPopupMenu = 2130903927;
    public static final int textColorAlertDialogListItem = 2130903930;
    public static final int textColorSearchUrl = 2130903931;
    public static final int textLocale = 2130903935;
    public static final int theme = 2130903937;
    public static final int thickness = 2130903939;
    /**
     * thumbTextPadding starts a run up to 2130903945. The tickMark names, tileBackgroundColor,
     * tint, tintMode and title then step from 2130903949 to 2130903955.
     */
    public static final int thumbTextPadding = 2130903943;
    public static final int thumbTint = 2130903944;
    public static final int thumbTintMode = 2130903945;
    public static final int tickMark = 2130903949;
    public static final int tickMarkTint = 2130903950;
    public static final int tickMarkTintMode = 2130903951;
    public static final int tileBackgroundColor = 2130903952;
    public static final int tint = 2130903953;
    public static final int tintMode = 2130903954;
    public static final int title = 2130903955;
    /**
     * titleLayout (2130903957) leaves 2130903956 unused after title.
     */
    public static final int titleLayout = 2130903957;
    /**
     * titleMargin (2130903958) and titleMargins (2130903963) are separate constants five apart, so
     * the plural name is a different key and not an alias.
     */
    public static final int titleMargin = 2130903958;
    public static final int titleMarginBottom = 2130903959;
    public static final int titleMarginEnd = 2130903960;
    public static final int titleMarginStart = 2130903961;
    public static final int titleMarginTop = 2130903962;
    public static final int titleMargins = 2130903963;
    public static final int titleTextAppearance = 2130903964;
    public static final int titleTextColor = 2130903965;
    public static final int titleTextStyle = 2130903966;
    public static final int toolbarNavigationButtonStyle = 2130903968;
    public static final int toolbarStyle = 2130903969;
    public static final int tooltipForegroundColor = 2130903970;
    public static final int tooltipFrameBackground = 2130903971;
    public static final int tooltipText = 2130903973;
    /**
     * track is 2130903977 but trackTint is 2130903982, and ttcIndex and viewInflaterClass each sit
     * between gaps.
     */
    public static final int track = 2130903977;
    public static final int trackTint = 2130903982;
    public static final int trackTintMode = 2130903983;
    public static final int ttcIndex = 2130903992;
    public static final int viewInflaterClass = 2130903998;
    public static final int voiceIcon = 2130904000;
    /**
     * The ten window names fill 2130904007 to 2130904016 one apart, and the Major and Minor names
     * pair up on adjacent values.
     */
    public static final int windowActionBar = 2130904007;
    public static final int windowActionBarOverlay = 2130904008;
    public static final int windowActionModeOverlay = 2130904009;
    public static final int windowFixedHeightMajor = 2130904010;
    public static final int windowFixedHeightMinor = 2130904011;
    public static final int windowFixedWidthMajor = 2130904012;
    public static final int windowFixedWidthMinor = 2130904013;
    public static final int windowMinWidthMajor = 2130904014;
    public static final int windowMinWidthMinor = 2130904015;
    public static final int windowNoTitle = 2130904016;
    /**
     * zoomEnabled (2130904020) is the largest value here, 979 above actionBarDivider and
     * 16,579,627 below Integer.MAX_VALUE, so every id fits in an int and stays positive.
     */
    public static final int zoomEnabled = 2130904020;
}
