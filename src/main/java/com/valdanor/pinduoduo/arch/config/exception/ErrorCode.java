package com.valdanor.pinduoduo.arch.config.exception;

public enum ErrorCode {

  //检查版本是更新异常
  CheckUpdateFailure(1),
  //下载失败
  DownloadFailure(2),
  //签名校验失败
  SignVerifyFailure(3),
  //解密失败
  DecryptFailure(4),
  //解压失败
  DeCompressFailure(5),
  //合并 patch 文件失败
  PatchFailure(6),
  //到达本地的文件与期望的 md5 值不符
  Md5VerifyFailure(7),
  //保存失败
  SaveToLocalFailure(8),
  /**
   * Codes are explicit and contiguous from 1 to 27, so a new constant needs the next free number
   * rather than relying on ordinal.
   */
  NotReadyForDiff(9),

  //等待初始化
  WaitForInitFailure(10),
  ProcessFetcherTaskException(11),
  //请求网关接口异常出错
  GateWayRequestException(12),

  MonicaProcessException(13),

  InitError(14),

  BackupParseError(15),
  ColdStartNoCheckError(16),
  ConfigMMKVError(17),
  ConfigNotMeetAppVersion(18),
  EncryptDataNUll(19),
  ExpParseFailed(20),
  FindUselessFiles(21),
  GetAbException(22),
  GetConfigKVFailed(23),
  GetSecretKeyFail(24),
  LoadDataError(25),
  SaveInfoToMMKVFail(26),
  UpdateExceptionError(27),
  ;


  /**
   * Numeric value reported for this code, for example CheckUpdateFailure.code is 1 when passed to
   * ErrorReporter.
   */
  public int code;

  private ErrorCode(int code) {
    this.code = code;
  }
}
