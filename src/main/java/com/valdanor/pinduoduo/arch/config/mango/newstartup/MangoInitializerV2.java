/*
 * Loads the config package bundled in the app's assets into ConfigManager's in-memory provider at
 * startup. Both the config and its meta file are read from mango_preset_config/ in production and
 * from mango_preset_config_test/ otherwise. loadPresetConfig reads the encrypted asset and
 * decrypts it. It then passes the decrypted bytes to the provider's delegate, along with a
 * PresetLoadCallback that holds the original encrypted bytes and the caller's callback, and times
 * each stage through ConfigUtils.recordDuration. presetMetaSupplier separately parses the meta
 * file into a PresetConfigMeta.
 */
package com.valdanor.pinduoduo.arch.config.mango.newstartup;

import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.Loggers;
import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;

import base.platform.modules.common.util.support.CoroutineUtils;
import base.platform.modules.config.core.impl.init.PresetLoadCallback;
import base.platform.modules.config.core.impl.provider.ConfigManager;
import base.platform.modules.config.core.impl.util.ConfigCodec;
import base.platform.modules.config.core.monitor.ConfigUtils;

import java.io.IOException;
import java.io.Serializable;

/**
 * <p>负责Mango框架的初始化</p>
 */
public class MangoInitializerV2 {

  @NonNull
  public Loggers.TagLogger logger = CoroutineUtils.tagLogger("Mango.MangoInitializer");
  @NonNull
  public Supplier<Gson> gsonSupplier = Foundation.instance().resourceSupplier().safeGson();
  @NonNull
  public final ConfigManager memoryProvider = ConfigManager.getInstance();
  /**
   * A missing asset or an IOException yields an empty meta with null cv and cvv. If Gson parses
   * the text to null, as with an empty file, null is returned. A malformed file throws Gson's
   * unchecked exception out of get().
   */
  public final Supplier<PresetConfigMeta> presetMetaSupplier = Functions.cache(new Supplier<PresetConfigMeta>() {
    @Override
    public PresetConfigMeta get() {
      PresetConfigMeta presetMeta = null;
      String fileName;
      if (Foundation.instance().environment().isProd()) {
        fileName = "mango_preset_config/" + "mango_config_meta.json";
      } else {
        fileName = "mango_preset_config_test/" + "mango_config_meta.json";
      }
      try {
        byte[] cfgMetaBytes = ConfigCodec.readAsset(fileName);
        if (cfgMetaBytes != null) {
          // Decoded with the platform default charset.
          String cfgMetaJson = new String(cfgMetaBytes);
          presetMeta = gsonSupplier.get().fromJson(cfgMetaJson, PresetConfigMeta.class);
          if (presetMeta != null) {
            logger.i("PresetConfigMeta: " + presetMeta.toString());
          }
        } else {
          logger.e("read empty presetMeta info");
          presetMeta = PresetConfigMeta.empty();
        }
      } catch (IOException e) {
        logger.e("read presetMeta fail.", e);
        presetMeta = PresetConfigMeta.empty();
      }
      return presetMeta;
    }
  });

  /**
   * 加载预置的本地配置包
   *
   * @param callback 初始化回调
   */
  public void loadPresetConfig(@NonNull final InitCallback callback) throws Exception {
    {
      long start = SystemClock.elapsedRealtime();
      // 加载预置的全量配置包
      byte[] configBytes = new byte[0];
      String fileName;
      if (Foundation.instance().environment().isProd()) {
        fileName = "mango_preset_config/" + "mango_config.json";
      } else {
        fileName = "mango_preset_config_test/" + "mango_config.json";
      }

      try {
        configBytes = ConfigCodec.readAsset(fileName);
      } catch (IOException e) {
        logger.i("process Preset fail", e);
      }
      ConfigUtils.recordDuration("read_asset_config", start);

      if (configBytes != null && configBytes.length > 0) {
        start = SystemClock.elapsedRealtime();
        final byte[] decryptedBytes = ConfigCodec.decrypt(configBytes);
        ConfigUtils.recordDuration("decrypt_local_config", start);
        // A null or empty decryption result counts as failure and is thrown as a plain Exception,
        // so the provider is never initialized with nothing.
        if (decryptedBytes != null && decryptedBytes.length > 0) {
          // The callback gets the encrypted asset bytes, not the decrypted ones.
          final byte[] finalConfigBytes = configBytes;
          start = SystemClock.elapsedRealtime();
          memoryProvider.delegate.init(decryptedBytes,
              new PresetLoadCallback(this, finalConfigBytes, callback));
          ConfigUtils.recordDuration("config_in_memory_provider_init", start);
        } else {
          throw new Exception("decrypt presetConfig fails.");
        }
      } else {
        throw new IOException("readAssetConfig fails");
      }
    }
  }

  /**
   * Parsed from the JSON keys cv and cvv; empty() returns an instance with both left null.
   */
  public static class PresetConfigMeta implements Serializable {

    @SerializedName("cv")
    public String cv;
    @SerializedName("cvv")
    public String cvv;

    @NonNull
    public static PresetConfigMeta empty() {
      return new PresetConfigMeta();
    }

    @NonNull
    @Override
    public String toString() {
      return "PresetConfigMeta{" +
          "cv='" + cv + '\'' +
          ", cvv=" + cvv +
          '}';
    }
  }

  public enum InitCode {
    /**
     * 开始走初始化流程
     */
    Start,
    /**
     * 开始触发检查更新
     */
    ReadyToUpdate,
  }

  /**
   * Declares no methods; loadPresetConfig only forwards it into PresetLoadCallback.
   */
  public interface InitCallback {

  }
}
