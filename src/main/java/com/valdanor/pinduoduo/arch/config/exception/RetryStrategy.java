/*
 * Wraps a StrategyCode that tells a caller either to stop retrying (NO_MORE) or to retry later
 * (SLEEP); noMoreRetry is the default that FrozenUpgradeException falls back to.
 */
package com.valdanor.pinduoduo.arch.config.exception;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RetryStrategy {

  public StrategyCode strategyCode;


  public RetryStrategy(@NonNull StrategyCode strategyCode, @Nullable String msg) {
    this.strategyCode = strategyCode;
  }

  public static RetryStrategy fromCode(@NonNull StrategyCode strategyCode) {
    return new RetryStrategy(strategyCode, null);
  }

  public static RetryStrategy noMoreRetry() {
    return new RetryStrategy(StrategyCode.NO_MORE, null);
  }

  public enum StrategyCode {
    /**
     * 表示此错误情况下不需要再重试
     */
    NO_MORE,

    /**
     * 表示不需要马上重试，等一段时间过后再重试也可以
     */
    SLEEP,
  }
}
