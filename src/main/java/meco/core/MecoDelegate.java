package meco.core;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.provider.MecoApiProvider;
import com.android.meco.base.provider.MecoComponentProvider;
import com.android.meco.base.report.Reporter;

/**
 * Host-supplied hooks covering API, component, config and reporting providers, plus a downgrade
 * callback and a core-version acceptance check.
 */
public interface MecoDelegate {
  MecoApiProvider getMecoApiProvider();

  MecoComponentProvider getMecoComponentProvider();

  MecoConfigDelegate getMecoConfigDelegate();
  
  Reporter getReporter();

  void downgradeToSystem(Throwable detailException);

  boolean isMecoCoreVersionAccepted(String version);
}
