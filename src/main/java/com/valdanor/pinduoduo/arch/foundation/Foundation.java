/*
 * Holds the process-wide singleton that gives access to the Application, the environment, app and
 * device tools, a resource supplier and loggers. The static initializer registers AppToolsImpl as
 * the class to build AppTools from, and one of the init overloads must run before instance() can
 * be used. Only the first init builds the singleton. AppTools, DeviceTools and Loggers are built
 * on first request through Functions.cache suppliers, while the environment and the resource
 * supplier are made at once.
 */
package com.valdanor.pinduoduo.arch.foundation;

import android.app.Application;

import com.valdanor.pinduoduo.arch.foundation.function.Supplier;
import com.valdanor.pinduoduo.arch.foundation.internal.EnvironmentImpl;
import com.valdanor.pinduoduo.arch.foundation.internal.LoggersImpl;
import com.valdanor.pinduoduo.arch.foundation.internal.ResourceSupplierImpl;
import com.valdanor.pinduoduo.arch.foundation.util.Functions;
import com.valdanor.pinduoduo.arch.foundation.util.Objects;
import com.valdanor.pinduoduo.init.support.DeviceToolsSupplier;
import com.valdanor.pinduoduo.init.support.GsonPrettyPrinter;
import com.valdanor.pinduoduo.init.support.LogInitCallback;

import java.lang.reflect.Constructor;

public class Foundation {
  public static final int routerVersion = 0;
  /**
   * Written only inside the synchronized init methods; it stays null, and instance() throws, until
   * one of them has run.
   */
  private static Foundation INSTANCE;
  private final Application app;
  private final ResourceSupplier resourceSupplier;
  private final Environment environment;
  private final Supplier<Loggers> loggers;
  /**
   * Set by the static initializer before any init, so newAppToolsImplInstance has a class to
   * reflect on.
   */
  private static Class<? extends AppTools> appToolsImplClz;
  private final Supplier<AppTools> appTools;
  private final Supplier<DeviceTools> deviceTools;
  private static volatile AppTools appToolsImplInstance;

  /**
   * There are several `init` method with callback.
   *
   * <p>You should return pdd_id in `InitProvider#pddId`.
   */
  public static synchronized Foundation init(
      Application app, Supplier<String> deviceIdSupplier) {
    // Delegates with LogInitCallback.INSTANCE as the exception callback.
    return init(LogInitCallback.INSTANCE, app, deviceIdSupplier);
  }

  public static Foundation instance() {
    if (INSTANCE == null) {
      throw new IllegalStateException("Need init first.");
    }

    return INSTANCE;
  }

  public static boolean isInited() {
    return INSTANCE != null;
  }

  private Foundation(
      Application app,
      Supplier<AppTools> appToolsSupplier,
      Supplier<DeviceTools> deviceToolsSupplier,
      ResourceSupplier supplier,
      Environment environment,
      Supplier<Loggers> loggers) {
    this.app = app;
    this.appTools = appToolsSupplier;
    this.deviceTools = deviceToolsSupplier;
    this.resourceSupplier = supplier;
    this.environment = environment;
    this.loggers = loggers;
    _initRouter();
  }

  public Application app() {
    return app;
  }

  public AppTools appTools() {
    return appTools.get();
  }

  public DeviceTools deviceTools() {
    return deviceTools.get();
  }

  public Environment environment() {
    return environment;
  }

  public Loggers logger() {
    return loggers.get();
  }

  public ResourceSupplier resourceSupplier() {
    return resourceSupplier;
  }

  /** @see #init(InitCallback, Application, InitProvider) */
  public static synchronized Foundation init(
      InitCallback callback, Application app, final Supplier<String> deviceIdSupplier) {
    // Wraps the device-id supplier in an InitProvider whose pddId() calls it on each request; the
    // other provider methods keep their defaults.
    return init(
        callback,
        app,
        new InitProvider() {
          @Override
          public String pddId() {
            return deviceIdSupplier.get();
          }
        });
  }

  public static synchronized Foundation init(
      final InitCallback callback, final Application app, final InitProvider provider) {
    // Callback and provider are checked at once, but app is checked only when AppTools is first
    // built.
    Objects.requireNonNull(callback);
    Objects.requireNonNull(provider);
    // Later calls skip this block and return the existing instance, ignoring their arguments.
    if (INSTANCE == null) {
      Supplier<AppTools> appToolsSupplier =
          Functions.cache(
              new Supplier<AppTools>() {
                @Override
                public AppTools get() {
                  return newAppToolsImplInstance(callback, Objects.requireNonNull(app), provider);
                }
              });
      final Environment environment = new EnvironmentImpl(app);
      Supplier<DeviceTools> deviceToolsSupplier =
          Functions.cache(new DeviceToolsSupplier(appToolsSupplier, provider));
      final ResourceSupplierImpl resourceSupplier =
          new ResourceSupplierImpl(deviceToolsSupplier, appToolsSupplier, environment);
      // Loggers use the shared environment and a Gson supplier from the same resource supplier,
      // configured with GsonPrettyPrinter.INSTANCE.
      Supplier<Loggers> loggersSupplier =
          Functions.cache(
              new Supplier<Loggers>() {
                @Override
                public Loggers get() {
                  return new LoggersImpl(
                      environment, resourceSupplier.gsonWith(GsonPrettyPrinter.INSTANCE));
                }
              });
      INSTANCE =
          new Foundation(
              app,
              appToolsSupplier,
              deviceToolsSupplier,
              resourceSupplier,
              environment,
              loggersSupplier);
    }
    return INSTANCE;
  }

  /**
   * Builds AppTools by reflection on appToolsImplClz unless appToolsImplInstance is already set,
   * in which case that instance is returned as is.
   */
  public static AppTools newAppToolsImplInstance(
      InitCallback callback, Application app, InitProvider provider) {
    AppTools clz = appToolsImplInstance;
    if (clz == null && appToolsImplClz != null) {
      try {
        // Looks up the constructor taking InitCallback, Application and InitProvider;
        // setAccessible lets a non-public constructor be used.
        Constructor<? extends AppTools> constructor =
            appToolsImplClz.getDeclaredConstructor(
                InitCallback.class, Application.class, InitProvider.class);
        constructor.setAccessible(true);
        clz = constructor.newInstance(callback, app, provider);
      } catch (Exception e) {
        callback.onException("Foundation", e);
      }
    }
    // Returns null when no class is registered or construction throws; the exception is passed
    // to the callback.
    return clz;
  }

  public static interface InitCallback {
    void onException(String tag, final Exception e);
  }

  /**
   * Only pddId is required; appId and versionName default to null and versionCode to -1.
   */
  public static abstract class InitProvider {
    public abstract String pddId();

    public String appId(){
      return null;
    };

    public int versionCode(){
      return -1;
    }

    public String versionName(){
      return null;
    }
  }
  
  private void _initRouter(){
  }
  
  private static void __initRouter(){
    appToolsImplClz = com.valdanor.pinduoduo.arch.foundation.internal.AppToolsImpl.class;
  }
  
  static {
    __initRouter();
  }
}
