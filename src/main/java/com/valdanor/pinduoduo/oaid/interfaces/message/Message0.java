/*
 * Carries a named message whose payload is a JSONObject filled through put, which swallows
 * JSONException by printing its stack trace instead of throwing.
 */
package com.valdanor.pinduoduo.oaid.interfaces.message;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class Message0 {
  @NonNull public String name;
  @NonNull public final JSONObject payload = new JSONObject();

  public void put(String key, Object value) {
    try {
      payload.put(key, value);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public Message0() {}

  public Message0(String name) {
    this.name = name;
  }
}
