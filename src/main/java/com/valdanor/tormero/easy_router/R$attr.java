/*
 * Holds one public int constant per attribute name. The class has no behavior beyond these values
 * and cannot be instantiated. The names are sorted by character code, so '_' sorts after capital
 * letters and layoutManager comes before layout_anchor. The values rise in the same order as the
 * names. Each field is static final with a constant initializer, so the compiler copies the value
 * into every class that reads it, and a value changed here reaches those callers only after they
 * are recompiled.
 */
package com.valdanor.tormero.easy_router;

/**
 * Declared final and given only a private constructor, so it works purely as a namespace of
 * constants: it cannot be subclassed or created. Because every field is a constant expression, the
 * fields can also serve as case labels in a switch, which only compiles while the values compared
 * in one switch stay distinct.
 */
public final class R$attr {
  /**
   * This is the lowest value in the class. From here through actionProviderClass the values run
   * without a break: 32 constants, 0x7f030001 to 0x7f030020.
   */
  public static final int actionBarDivider = 0x7f030001;

  public static final int actionBarItemBackground = 0x7f030002;

  public static final int actionBarPopupTheme = 0x7f030003;

  public static final int actionBarSize = 0x7f030004;

  public static final int actionBarSplitStyle = 0x7f030005;

  public static final int actionBarStyle = 0x7f030006;

  public static final int actionBarTabBarStyle = 0x7f030007;

  public static final int actionBarTabStyle = 0x7f030008;

  public static final int actionBarTabTextStyle = 0x7f030009;

  public static final int actionBarTheme = 0x7f03000a;

  public static final int actionBarWidgetTheme = 0x7f03000b;

  public static final int actionButtonStyle = 0x7f03000c;

  public static final int actionDropDownStyle = 0x7f03000d;

  public static final int actionLayout = 0x7f03000e;

  public static final int actionMenuTextAppearance = 0x7f03000f;

  public static final int actionMenuTextColor = 0x7f030010;

  public static final int actionModeBackground = 0x7f030011;

  public static final int actionModeCloseButtonStyle = 0x7f030012;

  public static final int actionModeCloseDrawable = 0x7f030013;

  public static final int actionModeCopyDrawable = 0x7f030014;

  public static final int actionModeCutDrawable = 0x7f030015;

  public static final int actionModeFindDrawable = 0x7f030016;

  public static final int actionModePasteDrawable = 0x7f030017;

  public static final int actionModePopupWindowStyle = 0x7f030018;

  public static final int actionModeSelectAllDrawable = 0x7f030019;

  public static final int actionModeShareDrawable = 0x7f03001a;

  public static final int actionModeSplitBackground = 0x7f03001b;

  public static final int actionModeStyle = 0x7f03001c;

  public static final int actionModeWebSearchDrawable = 0x7f03001d;

  public static final int actionOverflowButtonStyle = 0x7f03001e;

  public static final int actionOverflowMenuStyle = 0x7f03001f;

  public static final int actionProviderClass = 0x7f030020;

  /**
   * The value 0x7f030021 falls between actionProviderClass and this field and has no name here.
   * Gaps like this recur through the class, so code must not assume that every value in the range
   * maps to a constant.
   */
  public static final int actionViewClass = 0x7f030022;

  public static final int activityChooserViewStyle = 0x7f030023;

  public static final int alertDialogButtonGroupStyle = 0x7f030024;

  public static final int alertDialogCenterButtons = 0x7f030025;

  public static final int alertDialogStyle = 0x7f030026;

  public static final int alertDialogTheme = 0x7f030027;

  public static final int allowStacking = 0x7f030028;

  public static final int alpha = 0x7f030029;

  public static final int alphabeticModifiers = 0x7f03002a;

  /**
   * Seven values, 0x7f03002b through 0x7f030031, lie between alphabeticModifiers and this field
   * with no constant declared for them.
   */
  public static final int arrowHeadLength = 0x7f030032;

  public static final int arrowShaftLength = 0x7f030033;

  public static final int assetName = 0x7f030034;

  public static final int autoCompleteTextViewStyle = 0x7f030036;

  public static final int autoSizeMaxTextSize = 0x7f030037;

  public static final int autoSizeMinTextSize = 0x7f030038;

  public static final int autoSizePresetSizes = 0x7f030039;

  public static final int autoSizeStepGranularity = 0x7f03003a;

  public static final int autoSizeTextType = 0x7f03003b;

  /**
   * After background comes backgroundSplit at 0x7f030044, leaving six unnamed values, 0x7f03003e
   * to 0x7f030043.
   */
  public static final int background = 0x7f03003d;

  public static final int backgroundSplit = 0x7f030044;

  public static final int backgroundStacked = 0x7f030045;

  public static final int backgroundTint = 0x7f030046;

  public static final int backgroundTintMode = 0x7f030047;

  /**
   * The eleven banner_ constants take the consecutive values 0x7f03004b through 0x7f030055. They
   * sit after backgroundTintMode and before barLength because "ban" compares before "bar" ('n'
   * precedes 'r').
   */
  public static final int banner_indicator_height = 0x7f03004b;

  public static final int banner_indicator_margin_bottom = 0x7f03004c;

  public static final int banner_indicator_selectedHeight = 0x7f03004d;

  public static final int banner_indicator_selectedWidth = 0x7f03004e;

  public static final int banner_indicator_selected_drawable = 0x7f03004f;

  public static final int banner_indicator_space = 0x7f030050;

  public static final int banner_indicator_unselected_drawable = 0x7f030051;

  public static final int banner_indicator_width = 0x7f030052;

  public static final int banner_view_auto_scroll_delay_time = 0x7f030053;

  public static final int banner_view_indicator_location = 0x7f030054;

  public static final int banner_view_should_auto_scroll = 0x7f030055;

  public static final int barLength = 0x7f030056;

  /**
   * Fourteen values, 0x7f030057 to 0x7f030064, go unnamed between barLength and this field. From
   * here the eleven blank constants run unbroken to blankTitleTextColor at 0x7f03006f.
   */
  public static final int blankActionButtonBackground = 0x7f030065;

  public static final int blankActionButtonHeight = 0x7f030066;

  public static final int blankActionButtonText = 0x7f030067;

  public static final int blankActionButtonTextColor = 0x7f030068;

  public static final int blankActionButtonTextSize = 0x7f030069;

  public static final int blankActionButtonWidth = 0x7f03006a;

  public static final int blankContent = 0x7f03006b;

  public static final int blankContentTextColor = 0x7f03006c;

  public static final int blankIcon = 0x7f03006d;

  public static final int blankTitle = 0x7f03006e;

  public static final int blankTitleTextColor = 0x7f03006f;

  public static final int borderlessButtonStyle = 0x7f030071;

  /**
   * After borderlessButtonStyle at 0x7f030071, sixteen values (0x7f030072 to 0x7f030081) are
   * skipped before this field.
   */
  public static final int buttonBarButtonStyle = 0x7f030082;

  public static final int buttonBarNegativeButtonStyle = 0x7f030083;

  public static final int buttonBarNeutralButtonStyle = 0x7f030084;

  public static final int buttonBarPositiveButtonStyle = 0x7f030085;

  public static final int buttonBarStyle = 0x7f030086;

  public static final int buttonCompat = 0x7f030087;

  public static final int buttonGravity = 0x7f030088;

  public static final int buttonIconDimen = 0x7f030089;

  public static final int buttonPanelSideLayout = 0x7f03008a;

  public static final int buttonStyle = 0x7f03008b;

  public static final int buttonStyleSmall = 0x7f03008c;

  public static final int buttonTint = 0x7f03008d;

  public static final int buttonTintMode = 0x7f03008e;

  public static final int checkboxStyle = 0x7f030098;

  public static final int checkedTextViewStyle = 0x7f03009f;

  public static final int clearIcon = 0x7f0300b5;

  /**
   * The value 0x7f0300b6 after clearIcon is skipped. The nineteen clip_ constants then fill
   * 0x7f0300b7 through 0x7f0300c9 with no gap, and closeIcon follows directly at 0x7f0300ca.
   */
  public static final int clip_animation_duration = 0x7f0300b7;

  public static final int clip_animation_enabled = 0x7f0300b8;

  public static final int clip_background_color = 0x7f0300b9;

  public static final int clip_crop_enabled = 0x7f0300ba;

  public static final int clip_crop_mode = 0x7f0300bb;

  public static final int clip_frame_color = 0x7f0300bc;

  public static final int clip_frame_stroke_weight = 0x7f0300bd;

  public static final int clip_guide_color = 0x7f0300be;

  public static final int clip_guide_show_mode = 0x7f0300bf;

  public static final int clip_guide_stroke_weight = 0x7f0300c0;

  public static final int clip_handle_color = 0x7f0300c1;

  public static final int clip_handle_shadow_enabled = 0x7f0300c2;

  public static final int clip_handle_show_mode = 0x7f0300c3;

  public static final int clip_handle_size = 0x7f0300c4;

  public static final int clip_img_src = 0x7f0300c5;

  public static final int clip_initial_frame_scale = 0x7f0300c6;

  public static final int clip_min_frame_size = 0x7f0300c7;

  public static final int clip_overlay_color = 0x7f0300c8;

  public static final int clip_touch_padding = 0x7f0300c9;

  public static final int closeIcon = 0x7f0300ca;

  public static final int closeItemLayout = 0x7f0300d1;

  public static final int collapseContentDescription = 0x7f0300d2;

  public static final int collapseIcon = 0x7f0300d3;

  public static final int color = 0x7f0300d6;

  public static final int colorAccent = 0x7f0300d7;

  public static final int colorBackgroundFloating = 0x7f0300d8;

  public static final int colorButtonNormal = 0x7f0300d9;

  public static final int colorControlActivated = 0x7f0300da;

  public static final int colorControlHighlight = 0x7f0300db;

  public static final int colorControlNormal = 0x7f0300dc;

  public static final int colorError = 0x7f0300dd;

  /**
   * Six values, 0x7f0300de through 0x7f0300e3, are skipped between colorError and colorPrimary,
   * even though both names share the color prefix.
   */
  public static final int colorPrimary = 0x7f0300e4;

  public static final int colorPrimaryDark = 0x7f0300e5;

  public static final int colorSwitchThumbNormal = 0x7f0300eb;

  public static final int commitIcon = 0x7f0300ec;

  public static final int contentDescription = 0x7f0300f4;

  public static final int contentInsetEnd = 0x7f0300f5;

  public static final int contentInsetEndWithActions = 0x7f0300f6;

  public static final int contentInsetLeft = 0x7f0300f7;

  public static final int contentInsetRight = 0x7f0300f8;

  public static final int contentInsetStart = 0x7f0300f9;

  public static final int contentInsetStartWithNavigation = 0x7f0300fa;

  public static final int controlBackground = 0x7f030102;

  public static final int coordinatorLayoutStyle = 0x7f030103;

  public static final int cornerRadius = 0x7f030109;

  public static final int customNavigationLayout = 0x7f03011e;

  public static final int defaultQueryHint = 0x7f030129;

  public static final int dialogCornerRadius = 0x7f03012f;

  public static final int dialogPreferredPadding = 0x7f030130;

  public static final int dialogTheme = 0x7f030131;

  public static final int displayOptions = 0x7f030132;

  public static final int divider = 0x7f030133;

  public static final int dividerHorizontal = 0x7f030134;

  public static final int dividerPadding = 0x7f030135;

  public static final int dividerVertical = 0x7f030136;

  /**
   * This field directly follows dividerVertical at the next value, 0x7f030137. Name order and
   * value order stay in step here as elsewhere.
   */
  public static final int doubleTapZoomInHalf = 0x7f030137;

  public static final int drawableBottomCompat = 0x7f03013c;

  public static final int drawableEndCompat = 0x7f03013d;

  public static final int drawableLeftCompat = 0x7f03013e;

  public static final int drawableRightCompat = 0x7f03013f;

  public static final int drawableSize = 0x7f030140;

  public static final int drawableStartCompat = 0x7f030141;

  public static final int drawableTint = 0x7f030142;

  public static final int drawableTintMode = 0x7f030143;

  public static final int drawableTopCompat = 0x7f030144;

  public static final int drawerArrowStyle = 0x7f030145;

  public static final int dropDownListViewStyle = 0x7f030147;

  public static final int dropdownListPreferredItemHeight = 0x7f030148;

  public static final int editTextBackground = 0x7f03014a;

  public static final int editTextColor = 0x7f03014b;

  public static final int editTextStyle = 0x7f03014c;

  public static final int elevation = 0x7f03014d;

  public static final int expandActivityOverflowButtonDrawable = 0x7f030162;

  /**
   * Seventeen unnamed values separate expandActivityOverflowButtonDrawable at 0x7f030162 from this
   * field at 0x7f030174.
   */
  public static final int fastScrollEnabled = 0x7f030174;

  public static final int fastScrollHorizontalThumbDrawable = 0x7f030175;

  public static final int fastScrollHorizontalTrackDrawable = 0x7f030176;

  public static final int fastScrollVerticalThumbDrawable = 0x7f030177;

  public static final int fastScrollVerticalTrackDrawable = 0x7f030178;

  public static final int firstBaselineToTopHeight = 0x7f030179;

  /**
   * Twenty values, 0x7f03017a through 0x7f03018d, are skipped after firstBaselineToTopHeight. The
   * font constants then run consecutively from 0x7f03018e to fontWeight at 0x7f030198.
   */
  public static final int font = 0x7f03018e;

  public static final int fontFamily = 0x7f03018f;

  public static final int fontProviderAuthority = 0x7f030190;

  public static final int fontProviderCerts = 0x7f030191;

  public static final int fontProviderFetchStrategy = 0x7f030192;

  public static final int fontProviderFetchTimeout = 0x7f030193;

  public static final int fontProviderPackage = 0x7f030194;

  public static final int fontProviderQuery = 0x7f030195;

  public static final int fontStyle = 0x7f030196;

  public static final int fontVariationSettings = 0x7f030197;

  public static final int fontWeight = 0x7f030198;

  public static final int gapBetweenBars = 0x7f03019b;

  public static final int goIcon = 0x7f03019e;

  public static final int height = 0x7f0301a3;

  public static final int hideOnContentScroll = 0x7f0301a9;

  public static final int homeAsUpIndicator = 0x7f0301af;

  public static final int homeLayout = 0x7f0301b0;

  public static final int icon = 0x7f0301b3;

  public static final int iconTint = 0x7f0301b9;

  public static final int iconTintMode = 0x7f0301ba;

  public static final int iconifiedByDefault = 0x7f0301bb;

  public static final int imageButtonStyle = 0x7f0301bc;

  /**
   * image_color and the other image_ names come after imageButtonStyle rather than before it,
   * since '_' compares after 'B'. The values 0x7f0301bc through 0x7f0301c0 stay consecutive across
   * that boundary.
   */
  public static final int image_color = 0x7f0301bd;

  public static final int image_gallery_select_shade = 0x7f0301be;

  public static final int image_gallery_span_count = 0x7f0301bf;

  public static final int image_stroke_color = 0x7f0301c0;

  public static final int indeterminateProgressStyle = 0x7f0301c1;

  public static final int initialActivityCount = 0x7f0301c2;

  public static final int isLightTheme = 0x7f0301c4;

  public static final int itemPadding = 0x7f0301ce;

  public static final int keylines = 0x7f0301df;

  public static final int lastBaselineToBottomHeight = 0x7f0301e3;

  public static final int layout = 0x7f0301e5;

  /**
   * layoutManager precedes layout_anchor because 'M' compares before '_'. Their values are
   * adjacent, 0x7f0301e8 and 0x7f0301e9.
   */
  public static final int layoutManager = 0x7f0301e8;

  public static final int layout_anchor = 0x7f0301e9;

  public static final int layout_anchorGravity = 0x7f0301ea;

  public static final int layout_behavior = 0x7f0301eb;

  /**
   * The largest break in the class: 44 values, 0x7f0301ec through 0x7f030217, lie between
   * layout_behavior and this field.
   */
  public static final int layout_dodgeInsetEdges = 0x7f030218;

  public static final int layout_insetEdge = 0x7f030221;

  public static final int layout_keyline = 0x7f030222;

  /**
   * These two layout_srl constants sit here by name order, well apart from the srl run that starts
   * at srlAccentColor. A search for names beginning with srl therefore does not find them.
   */
  public static final int layout_srlBackgroundColor = 0x7f030226;

  public static final int layout_srlSpinnerStyle = 0x7f030227;

  public static final int lineHeight = 0x7f03022b;

  public static final int listChoiceBackgroundIndicator = 0x7f03022d;

  public static final int listChoiceIndicatorMultipleAnimated = 0x7f03022e;

  public static final int listChoiceIndicatorSingleAnimated = 0x7f03022f;

  public static final int listDividerAlertDialog = 0x7f030230;

  public static final int listItemLayout = 0x7f030231;

  public static final int listLayout = 0x7f030232;

  public static final int listMenuViewStyle = 0x7f030233;

  public static final int listPopupWindowStyle = 0x7f030234;

  public static final int listPreferredItemHeight = 0x7f030235;

  public static final int listPreferredItemHeightLarge = 0x7f030236;

  public static final int listPreferredItemHeightSmall = 0x7f030237;

  public static final int listPreferredItemPaddingEnd = 0x7f030238;

  public static final int listPreferredItemPaddingLeft = 0x7f030239;

  public static final int listPreferredItemPaddingRight = 0x7f03023a;

  public static final int listPreferredItemPaddingStart = 0x7f03023b;

  public static final int logo = 0x7f03023c;

  public static final int logoDescription = 0x7f03023d;

  /**
   * Twenty-two values, 0x7f03023e through 0x7f030253, go unnamed between logoDescription and this
   * field.
   */
  public static final int maxButtonHeight = 0x7f030254;

  public static final int measureWithLargestChild = 0x7f03025b;

  public static final int menu = 0x7f03025c;

  public static final int multiChoiceItemLayout = 0x7f030270;

  public static final int navButtonDrawable = 0x7f030271;

  public static final int navButtonText = 0x7f030272;

  public static final int navigationContentDescription = 0x7f030274;

  public static final int navigationIcon = 0x7f030275;

  public static final int navigationMode = 0x7f030276;

  public static final int numericModifiers = 0x7f03027b;

  public static final int overlapAnchor = 0x7f030282;

  public static final int paddingBottomNoButtons = 0x7f030284;

  public static final int paddingEnd = 0x7f030286;

  public static final int paddingStart = 0x7f030289;

  public static final int paddingTopNoTitle = 0x7f03028a;

  public static final int panEnabled = 0x7f03028b;

  public static final int panelBackground = 0x7f03028c;

  public static final int panelMenuListTheme = 0x7f03028d;

  public static final int panelMenuListWidth = 0x7f03028e;

  /**
   * After panelMenuListWidth at 0x7f03028e, twenty-two values are skipped before popupMenuStyle at
   * 0x7f0302a5.
   */
  public static final int popupMenuStyle = 0x7f0302a5;

  public static final int popupTheme = 0x7f0302a6;

  public static final int popupWindowStyle = 0x7f0302a7;

  public static final int preserveIconSpacing = 0x7f0302ab;

  public static final int progressBarPadding = 0x7f0302ad;

  public static final int progressBarStyle = 0x7f0302ae;

  public static final int queryBackground = 0x7f0302af;

  public static final int queryHint = 0x7f0302b0;

  public static final int quickScaleEnabled = 0x7f0302b1;

  public static final int radioButtonStyle = 0x7f0302b2;

  public static final int ratingBarStyle = 0x7f0302b4;

  public static final int ratingBarStyleIndicator = 0x7f0302b5;

  public static final int ratingBarStyleSmall = 0x7f0302b6;

  public static final int recyclerViewStyle = 0x7f0302b7;

  public static final int reverseLayout = 0x7f0302bc;

  /**
   * The twelve riv_ constants occupy 0x7f0302be through 0x7f0302c9 with no gap.
   */
  public static final int riv_border_color = 0x7f0302be;

  public static final int riv_border_width = 0x7f0302bf;

  public static final int riv_corner_radius = 0x7f0302c0;

  public static final int riv_corner_radius_bottom_left = 0x7f0302c1;

  public static final int riv_corner_radius_bottom_right = 0x7f0302c2;

  public static final int riv_corner_radius_top_left = 0x7f0302c3;

  public static final int riv_corner_radius_top_right = 0x7f0302c4;

  public static final int riv_mutate_background = 0x7f0302c5;

  public static final int riv_oval = 0x7f0302c6;

  public static final int riv_tile_mode = 0x7f0302c7;

  public static final int riv_tile_mode_x = 0x7f0302c8;

  public static final int riv_tile_mode_y = 0x7f0302c9;

  public static final int searchHintIcon = 0x7f0302d0;

  public static final int searchIcon = 0x7f0302d1;

  public static final int searchViewStyle = 0x7f0302d2;

  public static final int seekBarStyle = 0x7f0302d3;

  public static final int selectableItemBackground = 0x7f0302d4;

  public static final int selectableItemBackgroundBorderless = 0x7f0302d5;

  public static final int showAsAction = 0x7f0302dc;

  public static final int showBottomDivider = 0x7f0302dd;

  public static final int showDividers = 0x7f0302de;

  public static final int showText = 0x7f0302e1;

  public static final int showTitle = 0x7f0302e2;

  public static final int singleChoiceItemLayout = 0x7f0302e4;

  public static final int spanCount = 0x7f0302ec;

  public static final int spinBars = 0x7f0302ed;

  public static final int spinnerDropDownItemStyle = 0x7f0302ee;

  public static final int spinnerStyle = 0x7f0302ef;

  public static final int splitTrack = 0x7f0302f0;

  public static final int src = 0x7f0302f1;

  public static final int srcCompat = 0x7f0302f2;

  /**
   * The longest unbroken run in the class starts here: 48 srl constants, 0x7f0302f3 through
   * 0x7f030322. It carries on without a break into stackFromEnd at 0x7f030323.
   */
  public static final int srlAccentColor = 0x7f0302f3;

  public static final int srlAnimatingColor = 0x7f0302f4;

  public static final int srlClassicsSpinnerStyle = 0x7f0302f5;

  public static final int srlDisableContentWhenLoading = 0x7f0302f6;

  public static final int srlDisableContentWhenRefresh = 0x7f0302f7;

  public static final int srlDragRate = 0x7f0302f8;

  public static final int srlDrawableArrow = 0x7f0302f9;

  public static final int srlDrawableArrowSize = 0x7f0302fa;

  public static final int srlDrawableMarginRight = 0x7f0302fb;

  public static final int srlDrawableProgress = 0x7f0302fc;

  public static final int srlDrawableProgressSize = 0x7f0302fd;

  public static final int srlDrawableSize = 0x7f0302fe;

  public static final int srlEnableAutoLoadMore = 0x7f0302ff;

  public static final int srlEnableClipFooterWhenFixedBehind = 0x7f030300;

  public static final int srlEnableClipHeaderWhenFixedBehind = 0x7f030301;

  public static final int srlEnableFooterFollowWhenLoadFinished = 0x7f030302;

  public static final int srlEnableFooterTranslationContent = 0x7f030303;

  public static final int srlEnableHeaderTranslationContent = 0x7f030304;

  public static final int srlEnableHorizontalDrag = 0x7f030305;

  public static final int srlEnableLastTime = 0x7f030306;

  public static final int srlEnableLoadMore = 0x7f030307;

  public static final int srlEnableLoadMoreWhenContentNotFull = 0x7f030308;

  public static final int srlEnableNestedScrolling = 0x7f030309;

  public static final int srlEnableOverScrollBounce = 0x7f03030a;

  public static final int srlEnableOverScrollDrag = 0x7f03030b;

  public static final int srlEnablePreviewInEditMode = 0x7f03030c;

  public static final int srlEnablePureScrollMode = 0x7f03030d;

  public static final int srlEnableRefresh = 0x7f03030e;

  public static final int srlEnableScrollContentWhenLoaded = 0x7f03030f;

  public static final int srlEnableScrollContentWhenRefreshed = 0x7f030310;

  public static final int srlFinishDuration = 0x7f030311;

  public static final int srlFixedFooterViewId = 0x7f030312;

  public static final int srlFixedHeaderViewId = 0x7f030313;

  public static final int srlFooterHeight = 0x7f030314;

  public static final int srlFooterInsetStart = 0x7f030315;

  public static final int srlFooterMaxDragRate = 0x7f030316;

  public static final int srlFooterTriggerRate = 0x7f030317;

  public static final int srlHeaderHeight = 0x7f030318;

  public static final int srlHeaderInsetStart = 0x7f030319;

  public static final int srlHeaderMaxDragRate = 0x7f03031a;

  public static final int srlHeaderTriggerRate = 0x7f03031b;

  public static final int srlIndicatorColor = 0x7f03031c;

  public static final int srlNormalColor = 0x7f03031d;

  public static final int srlPrimaryColor = 0x7f03031e;

  public static final int srlReboundDuration = 0x7f03031f;

  public static final int srlTextSizeTime = 0x7f030320;

  public static final int srlTextSizeTitle = 0x7f030321;

  public static final int srlTextTimeMarginTop = 0x7f030322;

  public static final int stackFromEnd = 0x7f030323;

  public static final int state_above_anchor = 0x7f03032b;

  public static final int statusBarBackground = 0x7f030331;

  public static final int subMenuArrow = 0x7f030336;

  public static final int submitBackground = 0x7f030337;

  public static final int subtitle = 0x7f030338;

  public static final int subtitleTextAppearance = 0x7f030339;

  public static final int subtitleTextColor = 0x7f03033a;

  public static final int subtitleTextStyle = 0x7f03033b;

  public static final int suggestionRowLayout = 0x7f03033f;

  public static final int switchMinWidth = 0x7f030340;

  public static final int switchPadding = 0x7f030341;

  public static final int switchStyle = 0x7f030342;

  public static final int switchTextAppearance = 0x7f030343;

  /**
   * Thirty-one values, 0x7f030344 through 0x7f030362, are skipped after switchTextAppearance
   * before this field.
   */
  public static final int textAllCaps = 0x7f030363;

  public static final int textAppearanceLargePopupMenu = 0x7f03036e;

  public static final int textAppearanceListItem = 0x7f030370;

  public static final int textAppearanceListItemSecondary = 0x7f030371;

  public static final int textAppearanceListItemSmall = 0x7f030372;

  public static final int textAppearancePopupMenuHeader = 0x7f030374;

  public static final int textAppearanceSearchResultSubtitle = 0x7f030375;

  public static final int textAppearanceSearchResultTitle = 0x7f030376;

  public static final int textAppearanceSmallPopupMenu = 0x7f030377;

  public static final int textColorAlertDialogListItem = 0x7f03037a;

  public static final int textColorSearchUrl = 0x7f03037b;

  public static final int textLocale = 0x7f03037f;

  public static final int theme = 0x7f030381;

  public static final int thickness = 0x7f030383;

  public static final int thumbTextPadding = 0x7f030387;

  public static final int thumbTint = 0x7f030388;

  public static final int thumbTintMode = 0x7f030389;

  public static final int tickMark = 0x7f03038d;

  public static final int tickMarkTint = 0x7f03038e;

  public static final int tickMarkTintMode = 0x7f03038f;

  public static final int tileBackgroundColor = 0x7f030390;

  public static final int tint = 0x7f030391;

  public static final int tintMode = 0x7f030392;

  public static final int title = 0x7f030393;

  public static final int titleLayout = 0x7f030395;

  public static final int titleMargin = 0x7f030396;

  public static final int titleMarginBottom = 0x7f030397;

  public static final int titleMarginEnd = 0x7f030398;

  public static final int titleMarginStart = 0x7f030399;

  public static final int titleMarginTop = 0x7f03039a;

  public static final int titleMargins = 0x7f03039b;

  public static final int titleTextAppearance = 0x7f03039c;

  public static final int titleTextColor = 0x7f03039d;

  public static final int titleTextStyle = 0x7f03039e;

  public static final int toolbarNavigationButtonStyle = 0x7f0303a0;

  public static final int toolbarStyle = 0x7f0303a1;

  public static final int tooltipForegroundColor = 0x7f0303a2;

  public static final int tooltipFrameBackground = 0x7f0303a3;

  public static final int tooltipText = 0x7f0303a5;

  public static final int track = 0x7f0303a9;

  public static final int trackTint = 0x7f0303ae;

  public static final int trackTintMode = 0x7f0303af;

  public static final int ttcIndex = 0x7f0303b8;

  public static final int viewInflaterClass = 0x7f0303be;

  public static final int voiceIcon = 0x7f0303c0;

  public static final int windowActionBar = 0x7f0303c7;

  public static final int windowActionBarOverlay = 0x7f0303c8;

  public static final int windowActionModeOverlay = 0x7f0303c9;

  public static final int windowFixedHeightMajor = 0x7f0303ca;

  public static final int windowFixedHeightMinor = 0x7f0303cb;

  public static final int windowFixedWidthMajor = 0x7f0303cc;

  public static final int windowFixedWidthMinor = 0x7f0303cd;

  public static final int windowMinWidthMajor = 0x7f0303ce;

  public static final int windowMinWidthMinor = 0x7f0303cf;

  public static final int windowNoTitle = 0x7f0303d0;

  /**
   * This is the highest value in the class. A new constant must take a value distinct from every
   * one above, or code that compares these ints could not tell the two names apart.
   */
  public static final int zoomEnabled = 0x7f0303d4;

  /**
   * The empty private constructor stops code outside the class from creating instances. Since
   * every member is static, an instance would carry nothing.
   */
  private R$attr() {
  }
}
