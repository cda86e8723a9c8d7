/*
 * Defines the app environment switch, with a Type enum whose constants serialize through Gson as
 * "prod" and "test".
 */
package com.valdanor.pinduoduo.arch.foundation;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public interface Environment {
  Environment setEnv(Type type);

  Type current();

  boolean isProd();

  enum Type {
    @SerializedName("prod") PROD,
    @SerializedName("test") TEST;

    @Nullable
    public static Type of(int env) {
      // Maps 0 to PROD and 1 to TEST; any other number gives null.
      switch (env) {
        case 0:
          return PROD;
        case 1:
          return TEST;
        default:
          return null;
      }
    }

    public boolean isProd() {
      return this == PROD;
    }
  }
}
