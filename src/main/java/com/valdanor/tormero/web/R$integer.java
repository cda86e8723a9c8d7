/*
 * Holds 16 named int constants, sorted by name in character-code order, with values rising from
 * 2131296256 to 2131296278. Every value lies above the largest value in R$id, so the two classes
 * never share a number.
 */
package com.valdanor.tormero.web;

public final class R$integer {
    public static final int abc_config_activityDefaultDur = 2131296256;
    public static final int abc_config_activityShortDur = 2131296257;
    public static final int app_bar_elevation_anim_duration = 2131296258;
    public static final int bottom_sheet_slide_duration = 2131296259;
    public static final int cancel_button_image_alpha = 2131296260;
    public static final int config_tooltipAnimTime = 2131296262;
    public static final int design_snackbar_text_max_lines = 2131296263;
    public static final int design_tab_indicator_anim_duration_ms = 2131296264;
    public static final int hide_password_duration = 2131296265;
    public static final int mtrl_btn_anim_delay_ms = 2131296267;
    public static final int mtrl_btn_anim_duration_ms = 2131296268;
    public static final int mtrl_chip_anim_duration = 2131296274;
    public static final int mtrl_tab_indicator_anim_duration_ms = 2131296275;
    public static final int show_password_duration = 2131296276;
    public static final int slideAnimTime = 2131296277;
    /**
     * status_bar_notification_info_maxnum holds the largest value here, and like the rest it is a
     * constant expression copied into each class that reads it.
     */
    public static final int status_bar_notification_info_maxnum = 2131296278;

    private R$integer() {
    }
}
