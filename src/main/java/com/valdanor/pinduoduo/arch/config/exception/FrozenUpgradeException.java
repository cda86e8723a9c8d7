/*
 * An IOException that carries an ErrorCode and a RetryStrategy, so a caller can tell what failed
 * and whether to retry. The create overloads fill missing arguments with noMoreRetry and an empty
 * message. The constructor also turns a null strategy into noMoreRetry, so strategy is never null.
 */
package com.valdanor.pinduoduo.arch.config.exception;

import androidx.annotation.Nullable;

import java.io.IOException;

public class FrozenUpgradeException extends IOException {

  public ErrorCode errorCode;
  public RetryStrategy strategy;


  public String errMsg;

  public FrozenUpgradeException(ErrorCode errorCode, @Nullable RetryStrategy strategy,
      @Nullable String errMsg) {
    super(errMsg != null ? errMsg : "");

    this.errorCode = errorCode;
    this.strategy = (strategy == null ? RetryStrategy.noMoreRetry() : strategy);
    // errMsg keeps the raw argument and can be null only when the constructor is called directly,
    // since create always passes a non-null string.
    this.errMsg = errMsg;
  }

  public static FrozenUpgradeException create(ErrorCode errorCode) {
    return create(errorCode, RetryStrategy.noMoreRetry(), null);
  }

  public static FrozenUpgradeException create(ErrorCode errorCode,
      @Nullable RetryStrategy strategy) {
    return create(errorCode, strategy, null);
  }


  public static FrozenUpgradeException create(ErrorCode errorCode, @Nullable RetryStrategy strategy,
      @Nullable String errMsg) {
    String msg;
    if (errMsg == null) {
      msg = "";
    } else {
      msg = errMsg;
    }
    return new FrozenUpgradeException(errorCode, strategy, msg);
  }

  public static FrozenUpgradeException create(ErrorCode errorCode, String errMsg) {
    return create(errorCode, RetryStrategy.noMoreRetry(), errMsg);
  }
}
