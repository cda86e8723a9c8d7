package com.valdanor.tormero.ui_controller.loading;

/**
 * How a loading indicator is implemented.
 */
public enum ImplType {
  //DialogFragment 实现
  DIALOG_FRAGMENT,
  //自定义 View 实现
  VIEW
}
