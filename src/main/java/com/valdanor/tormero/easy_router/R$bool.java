/*
 * Holds three consecutive int constants, 0x7f040000 through 0x7f040002, and cannot be
 * instantiated.
 */
package com.valdanor.tormero.easy_router;

public final class R$bool {
  public static final int abc_action_bar_embed_tabs = 0x7f040000;

  public static final int abc_allow_stacked_button_bar = 0x7f040001;

  public static final int abc_config_actionMenuItemAllCaps = 0x7f040002;

  private R$bool() {
  }
}
