/*
 * Holds three consecutive int constants, 2130968576 to 2130968578, and its private constructor
 * blocks instantiation.
 */
package com.valdanor.tormero.ui_controller;

public final class R$bool {
    public static final int abc_action_bar_embed_tabs = 2130968576;
    public static final int abc_allow_stacked_button_bar = 2130968577;
    public static final int abc_config_actionMenuItemAllCaps = 2130968578;

    private R$bool() {
    }
}
