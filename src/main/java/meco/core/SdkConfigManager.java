package meco.core;

import android.text.TextUtils;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.config.MecoConfigListener;

import meco.core.fs.MecoRemoteConfig;

/**
 * Lazily created holder of the remote "sdk_config" settings. The first getInstance requires
 * InternalMeco.init to have stored a config delegate. The constructor loads the config and
 * registers a listener that reloads it whenever the key updates, then fills zero component timings
 * with defaults.
 */
public final class SdkConfigManager {
  private static final String CONFIG_KEY = "sdk_config";

  /**
   * 7 days in milliseconds, 604,800,000, which fits in an int. The same value is used for
   * VERIFY_FULL_MD5_PERIOD.
   */
  private static final int AUTO_READ_COMPONENT_PERIOD = 7 * 24 * 60 * 60 * 1000;

  public static final int INIT_TO_READ_COMP_DELAY = 10 * 1000;

  private static final int VERIFY_FULL_MD5_PERIOD = 7 * 24 * 60 * 60 * 1000;

  private static final int VERIFY_FULL_MD5_DELAY = 30 * 1000;

  private MecoRemoteConfig remoteConfig;

  private static SdkConfigManager instance;

  /**
   * Throws IllegalStateException when no config delegate is available.
   */
  private SdkConfigManager() {
    final MecoConfigDelegate configDelegate = InternalMeco.getInstance().getMecoConfigDelegate();
    if (configDelegate == null) {
      throw new IllegalStateException("configDelegate is null");
    }
    loadConfig(configDelegate);
    configDelegate.registerListener(CONFIG_KEY, new MecoConfigListener() {
      @Override
      public void onUpdate(String key) {
        reloadConfig(SdkConfigManager.this, configDelegate);
      }
    });
  }

  public static SdkConfigManager getInstance() {
    if (instance == null) {
      instance = new SdkConfigManager();
    }

    return instance;
  }

  public MecoRemoteConfig getConfig() {
    return remoteConfig;
  }

  /**
   * A non-empty string is parsed into a new config. An empty string keeps the current config, or
   * creates a blank one on the first load. Defaults are applied only when the object was replaced,
   * so each new parse gets its zero fields filled. For example, a parsed config with
   * initToReadCompDelay 0 becomes 10,000 ms, and its verify-MD5 delay becomes 30,000 ms.
   */
  private void loadConfig(MecoConfigDelegate configDelegate) {
    String remoteConfigStr = configDelegate.getConfig(CONFIG_KEY, "");
    MecoRemoteConfig preConfig = remoteConfig;
    if (!TextUtils.isEmpty(remoteConfigStr)) {
      remoteConfig = MecoRemoteConfig.fromJson(remoteConfigStr);
    } else if (remoteConfig == null) {
      remoteConfig = new MecoRemoteConfig();
    }
    if (preConfig != remoteConfig) {
      if (remoteConfig.getComponent() == null) {
        remoteConfig.setComponent(new MecoRemoteConfig.ComponentConfig());
      }
      if (remoteConfig.getComponent().getAutoReadComponentPeriod() == 0) {
        remoteConfig.getComponent().setAutoReadComponentPeriod(AUTO_READ_COMPONENT_PERIOD);
      }
      if (remoteConfig.getComponent().getInitToReadCompDelay() == 0) {
        remoteConfig.getComponent().setInitToReadCompDelay(INIT_TO_READ_COMP_DELAY);
      }
      if (remoteConfig.getComponent().getVerifyFullMd5Delay() == 0) {
        remoteConfig.getComponent().setVerifyFullMd5Delay(VERIFY_FULL_MD5_DELAY);
      }
      if (remoteConfig.getComponent().getVerifyFullMd5Period() == 0) {
        remoteConfig.getComponent().setVerifyFullMd5Period(VERIFY_FULL_MD5_PERIOD);
      }
    }
  }

  public static void reloadConfig(SdkConfigManager self, MecoConfigDelegate configDelegate) {
    self.loadConfig(configDelegate);
  }
}
