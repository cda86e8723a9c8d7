/*
 * Asks a remote endpoint for the current config version and passes it to a background handler.
 * checkUpdate builds the URL from ConfigUrlParts and the app version and sends it through MCall
 * with a ConfigInterceptor. The callback either posts the returned cv as message 1001 to a handler
 * on its own HandlerThread, or logs and tracks check_failure. The URL and the handler come from
 * suppliers wrapped by Functions.cache, and the class is used as a lazily built singleton.
 */
package com.valdanor.pinduoduo.arch.config.mango.logic;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.arch.config.mango.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.config.mango.exception.FrozenUpgradeException;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.Loggers;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.arch.foundation.util.Objects;

import base.platform.modules.common.util.support.CoroutineUtils;
import base.platform.modules.config.core.impl.ErrorReporter;
import base.platform.modules.config.core.impl.handler.CvPreProcessHandler;
import base.platform.modules.config.core.impl.track.EventTracker;
import base.platform.modules.config.core.impl.util.ConfigCodec;
import base.platform.modules.config.core.impl.util.ConfigInterceptor;
import base.platform.modules.config.core.impl.util.LogUtils;
import base.platform.modules.config.core.monitor.env.ConfigUrlParts;
import base.platform.modules.config.net.MCall;
import base.platform.modules.config.net.Response;

import java.io.IOException;
import java.io.Serializable;

public class MTrigger {

  public static final Loggers.TagLogger logger = CoroutineUtils.tagLogger("Mango.MTrigger");

  /**
   * Volatile so the double-checked locking in getInstance never hands another thread a partly
   * built instance.
   */
  public static volatile MTrigger instance = null;

  public static MTrigger getInstance() {
    if (instance == null) {
      synchronized (MTrigger.class) {
        if (instance == null) {
          instance = new MTrigger();
        }
      }
    }
    return instance;
  }

  /**
   * ConfigCodec.versionOverride, when non-empty, replaces the version segment derived from
   * versionName.
   */
  public final Supplier<String> configUrl = Functions.cache(new Supplier<String>() {
    @Override
    public String get() {
      Object appPath = ConfigUrlParts.appPath.get();
      Object subPath = ConfigUrlParts.subPath.get();
      String version;
      if (!TextUtils.isEmpty(ConfigCodec.versionOverride)) {
        version = ConfigCodec.versionOverride;
      } else {
        // 版本号前三段转为数字，以 - 连接
        String versionName = Foundation.instance().appTools().versionName();
        String[] parts = versionName.split("\\.");
        if (parts.length > 3) {
          LogUtils.logger.e("versionName not Valid. " + versionName);
        }
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (String part : parts) {
          if (count <= 2) {
            builder.append(Integer.parseInt(part));
            if (count < 2) {
              builder.append("-");
            }
            count++;
          }
        }
        version = builder.toString();
      }
      return String.format(
          "https://cdn.example/mobile-config-api/app_config/%s/%s/%s/%s",
          appPath, subPath, version, "1");
    }
  });

  /**
   * get() starts a new HandlerThread named mango-cv-pre-processor and builds the handler on its
   * looper; there, this is the anonymous Supplier, not the MTrigger.
   */
  public final Supplier<Handler> handler = Functions.cache(
      new Supplier<Handler>() {
        @Override
        public Handler get() {
          HandlerThread innerThread = new HandlerThread("mango-cv-pre-processor");
          innerThread.start();
          return new CvPreProcessHandler(this, innerThread.getLooper());
        }
      });

  public void checkUpdate() {
    // With updates disabled nothing is sent and no check_failure event is tracked.
    if (!ConfigCodec.isUpdateEnabled()) {
      return;
    }
    logger.i("start checkUpdate. url: " + configUrl.get());
    MCall.Builder builder = MCall.defaultBuilder(configUrl.get());
    ConfigInterceptor interceptor = new ConfigInterceptor();
    builder.interceptors.add(Objects.requireNonNull(interceptor, "interceptor == null"));
    builder.needRetry = false;

    new MCall(builder).enqueue(new MCall.Callback<FetchCvResp>() {

      // 网络请求异常
      @Override
      public void onFailure(IOException e) {
        String msg = "MTrigger checkUpdate fail. " + e.getMessage();
        LogUtils.logger.e(msg);
        // Only a sign-verify failure goes to ErrorReporter, filed under the CheckUpdateFailure
        // code; other failures are just logged and tracked.
        if (e instanceof FrozenUpgradeException
            && ((FrozenUpgradeException) e).errorCode == ErrorCode.SignVerifyFailure) {
          ErrorReporter.report(ErrorCode.CheckUpdateFailure.code, "Sign verify failure", null, null);
        }
        EventTracker.getInstance().track("check_failure", null);
      }

      @Override
      public void onResponse(Response<FetchCvResp> response) {
        boolean isSuccess = false;
        // Success needs a non-null, successful response with a non-null body and cv; anything less
        // reaches the failure branch below.
        if (response != null && response.isSuccessful()) {
          FetchCvResp ret = response.body;
          if (ret != null && ret.cv != null) {
            isSuccess = true;
            logger.i("checkUpdate result: " + ret.cv);
            String cv = ret.cv;
            // Message 1001 carries the cv string in obj, with arg1 set to 1.
            Message message = Message.obtain(handler.get(), 1001);
            message.obj = cv;
            message.arg1 = 1;
            handler.get().sendMessage(message);
          }
        }
        if (!isSuccess) {
          logger.i("checkUpdate fail. " + ((response != null && response.rawResponse != null) ?
              response.rawResponse.toString() : " empty response"));
          EventTracker.getInstance().track("check_failure", null);
        }
      }
    });
  }

  /**
   * Only the JSON key cv is read; a null cv counts as a failed check.
   */
  public static class FetchCvResp implements Serializable {

    @SerializedName("cv")
    public String cv;
  }

}
