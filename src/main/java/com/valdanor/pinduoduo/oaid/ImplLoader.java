/*
 * Maps an interface class to a fresh implementation object by comparing canonical class names
 * against a fixed chain of interface names, one branch per supported interface. Each match
 * constructs a new instance, so nothing is cached here and two calls with the same class yield two
 * distinct objects. An unknown class, or any exception thrown while building the instance, is
 * logged under TAG and becomes a null result, so callers must handle null.
 */
package com.valdanor.pinduoduo.oaid;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.oaid.interfaces.IAppBuildInfo;
import com.valdanor.pinduoduo.oaid.interfaces.IBaseApplication;
import com.valdanor.pinduoduo.oaid.interfaces.IDateUtils;
import com.valdanor.pinduoduo.oaid.interfaces.IDeprecatedAb;
import com.valdanor.pinduoduo.oaid.interfaces.ILogger;
import com.valdanor.pinduoduo.oaid.interfaces.IMarketPresentUtils;
import com.valdanor.pinduoduo.oaid.interfaces.INumberUtils;
import com.valdanor.pinduoduo.oaid.interfaces.IRomOsUtil;
import com.valdanor.pinduoduo.oaid.interfaces.IRuntimeInfo;
import com.valdanor.pinduoduo.oaid.interfaces.IThreadPool;
import com.valdanor.pinduoduo.oaid.interfaces.ITimeStamp;
import com.valdanor.pinduoduo.oaid.interfaces.message.IMessageCenter;
import com.valdanor.pinduoduo.oaid.interfaces.mmkv.IMMKVCompat;
import com.valdanor.pinduoduo.oaid.impl.BuildInfoImpl;
import com.valdanor.pinduoduo.oaid.impl.BaseApplicationImpl;
import com.valdanor.pinduoduo.oaid.impl.DateUtilsImpl;
import com.valdanor.pinduoduo.oaid.impl.DeprecatedAbImpl;
import com.valdanor.pinduoduo.oaid.impl.LoggerImpl;
import com.valdanor.pinduoduo.oaid.impl.MMKVCompatImpl;
import com.valdanor.pinduoduo.oaid.impl.MarketPresentUtilsImpl;
import com.valdanor.pinduoduo.oaid.impl.MessageCenterImpl;
import com.valdanor.pinduoduo.oaid.impl.NumberUtilsImpl;
import com.valdanor.pinduoduo.oaid.impl.RomOsUtilsImpl;
import com.valdanor.pinduoduo.oaid.impl.RuntimeInfoImpl;
import com.valdanor.pinduoduo.oaid.impl.ThreadPoolImpl;
import com.valdanor.pinduoduo.oaid.impl.TimeStampImpl;

@Keep
public class ImplLoader {
  /**
   * Log tag shared by the no-match message and the failure message.
   */
  private static final String TAG = "Oaid.ImplLoader";

  /**
   * Returns a new instance of the implementation paired with clazz, or null. For example, passing
   * ITimeStamp.class gives a canonical name equal to ITimeStamp's, so the ITimeStamp branch
   * returns a new TimeStampImpl. The cast to T is unchecked, so a wrong pairing of interface and
   * implementation would only surface where the caller uses the result.
   */
  @SuppressWarnings("unchecked") public static <T> T getRealImplInstance(@NonNull Class<T> clazz) {
    try {
      // Canonical name is null for anonymous and local classes; TextUtils.equals then matches none
      // of the named interfaces compared here, and the call ends in the no-match log.
      String clazzCanonicalName = clazz.getCanonicalName();
      if (TextUtils.equals(ILogger.class.getCanonicalName(), clazzCanonicalName)) {
        return (T) new LoggerImpl();
      } else if (TextUtils.equals(IAppBuildInfo.class.getCanonicalName(),
          clazzCanonicalName)) {
        return (T) new BuildInfoImpl();
      } else if (TextUtils.equals(IBaseApplication.class.getCanonicalName(),
          clazzCanonicalName)) {
        return (T) new BaseApplicationImpl();
      } else if (TextUtils.equals(IDeprecatedAb.class.getCanonicalName(),
          clazzCanonicalName)) {
        return (T) new DeprecatedAbImpl();
      } else if (TextUtils.equals(INumberUtils.class.getCanonicalName(),
          clazzCanonicalName)) {
        return (T) new NumberUtilsImpl();
      } else if (TextUtils.equals(IRomOsUtil.class.getCanonicalName(),
          clazzCanonicalName)) {
        return (T) new RomOsUtilsImpl();
      } else if (TextUtils.equals(IRuntimeInfo.class.getCanonicalName(),
          clazzCanonicalName)) {
        return (T) new RuntimeInfoImpl();
      } else if (TextUtils.equals(IThreadPool.class.getCanonicalName(), clazzCanonicalName)) {
        return (T) new ThreadPoolImpl();
      } else if (TextUtils.equals(ITimeStamp.class.getCanonicalName(), clazzCanonicalName)) {
        return (T) new TimeStampImpl();
      } else if (TextUtils.equals(IDateUtils.class.getCanonicalName(), clazzCanonicalName)) {
        return (T) new DateUtilsImpl();
      } else if (TextUtils.equals(IMarketPresentUtils.class.getCanonicalName(),
          clazzCanonicalName)) {
        return (T) new MarketPresentUtilsImpl();
      } else if (TextUtils.equals(IMessageCenter.class.getCanonicalName(),
          clazzCanonicalName)) {
        return (T) new MessageCenterImpl();
      } else if (TextUtils.equals(IMMKVCompat.class.getCanonicalName(),
          clazzCanonicalName)) {
        return (T) new MMKVCompatImpl();
      } else {
        // Falls through to the final return, so an unmatched class yields null rather than an
        // exception.
        Log.e(TAG , "no match impl: " + clazzCanonicalName);
      }
    } catch (Exception e) {
      // Catching Exception covers a failure in any constructor above; only the exception's string
      // form is logged, not its stack trace.
      Log.e(TAG, "get real impl instance fail: " + e);
    }
    return null;
  }
}
