/*
 * Maps each loading style to a lowercase string key and the LoadingController class that draws it,
 * both fixed per constant.
 */
package com.valdanor.tormero.ui_controller.loading;

import app.ui.loading.contract.LoadingController;
import app.ui.loading.view.BlackProgressView;
import app.ui.loading.view.DefaultMessageProgressView;
import app.ui.loading.view.MessageProgressView;
import app.ui.loading.view.ProgressView;

public enum LoadingType {

  //1.透明loading
  TRANSPARENT("transparent", ProgressView.class),

  //2.纯黑色loading
  BLACK("black", BlackProgressView.class),

  //3.消息提示(重叠)
  MESSAGE_OVERLAP("message_overlap", DefaultMessageProgressView.class),

  //4.消息提示
  MESSAGE("message", MessageProgressView.class);


  /**
   * Separate from Enum.name(): for TRANSPARENT, name() gives "TRANSPARENT" while this field holds
   * "transparent".
   */
  public final String name;
  public final Class<? extends LoadingController> clazz;

  LoadingType(String name, Class<? extends LoadingController> clazz) {
    this.name = name;
    this.clazz = clazz;
  }
}
