/*
 * Holds one business type's settings and the shared URL interceptors, and creates a DataFetchTask
 * for each download. The constructor copies the Builder fields and creates a BusinessKey that
 * every task of this client uses to number its loads. It then registers a new DomainDetectorImpl
 * in the shared DetectorRegistry under the business type. The static interceptors are shared by
 * every client, and DataFetchTask's constructor calls them in a fixed order to choose the first
 * URL.
 */
package app.cdn;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.cdn.interceptor.CdnFirmInterceptor;
import app.cdn.interceptor.FallbackInterceptor;
import app.cdn.interceptor.FreeFlowInterceptor;
import app.cdn.interceptor.HostMatchInterceptor;
import app.cdn.interceptor.Interceptor;
import app.cdn.interceptor.RedirectStage;
import app.cdn.interceptor.UrlRedirectInterceptor;
import app.cdn.monitor.BusinessKey;
import app.cdn.monitor.CdnEventListener;
import app.cdn.request.CdnFetcherBuilder;
import app.cdn.request.CdnOptions;
import app.cdn.strategy.DetectorRegistry;
import app.cdn.strategy.DomainDetectorImpl;

public class CdnClient {

  public static final Interceptor freeFlowStrategy = new FreeFlowInterceptor();
  public static final Interceptor preheatStrategy = new CdnFirmInterceptor();
  /**
   * DataFetchTask casts this field to UrlRedirectInterceptor, so assigning any other RedirectStage
   * type would throw ClassCastException there.
   */
  public static final RedirectStage urlResolver = new UrlRedirectInterceptor();

  public static final Interceptor backupStrategy = new HostMatchInterceptor();
  public static final Interceptor downgradeIpStrategy = new FallbackInterceptor();

  public final String businessType;

  public final Context context;

  public final CdnFetcherBuilder dataFetcherBuilder;

  /**
   * Always a BusinessKey; DataFetchTask casts it back and draws load ids from its idGenerator.
   */
  public final CdnEventListener.Tag loadSource;

  public static final class Builder {

    public Context context;

    public String businessType;

    public CdnFetcherBuilder dataFetcherBuilder;

  }

  public CdnClient(Builder builder) {

    this.context = builder.context;
    this.businessType = builder.businessType;
    this.dataFetcherBuilder = builder.dataFetcherBuilder;
    this.loadSource = new BusinessKey(businessType, null);

    // TextUtils.isEmpty rejects both null and the empty string.
    if (TextUtils.isEmpty(businessType)) {
      throw new IllegalArgumentException("businessType must not be null!");
    }

    DomainDetectorImpl detector = new DomainDetectorImpl();
    // The registry instance is created lazily from its holder on first use and then reused by
    // later clients.
    if (DetectorRegistry.instance == null) {
      DetectorRegistry.instance = DetectorRegistry.InstanceHolder.instance;
    }
    DetectorRegistry registry = DetectorRegistry.instance;
    if (businessType != null) {
      registry.detectors.put(businessType, detector);
    }
  }

  /**
   * Each task gets its own fetcher from dataFetcherBuilder.build(). Building a task runs the whole
   * interceptor chain and reads config, hence the worker-thread annotation.
   */
  @WorkerThread
  public DataFetchTask createTask(@NonNull String url, @Nullable CdnOptions options) {
    return new DataFetchTask(this, dataFetcherBuilder.build(), url, options);
  }

}
