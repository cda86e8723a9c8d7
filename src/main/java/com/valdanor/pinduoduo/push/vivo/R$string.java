/*
 * Holds the app_name string resource ID as a constant; the class cannot be instantiated.
 */
package com.valdanor.pinduoduo.push.vivo;

public final class R$string {
  
  public static final int app_name = 0x7f100059;
  
  private R$string() {}
}
