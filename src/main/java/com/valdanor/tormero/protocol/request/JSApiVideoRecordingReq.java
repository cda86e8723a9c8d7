/*
 * Holds video recording options: a bucket tag, quality, a duration value and upload signing flags.
 * It is a flat mutable holder with no validation.
 */
package com.valdanor.tormero.protocol.request;

import androidx.annotation.Keep;

/**
 * Keep stops code shrinking from removing or renaming this class and its members, so reflective
 * access by name still works.
 */
@Keep
public class JSApiVideoRecordingReq {

  private String bucketTag;
  private boolean cdnSign;
  /**
   * Primitive int, so an unset quality reads as 0.
   */
  private int quality;
  private boolean signPrivate;
  /**
   * Stored as a double with no unit fixed here; an unset value reads as 0.0.
   */
  private double time;
  private boolean uploadVideoAsVideo;

  public String getBucketTag() {
    return bucketTag;
  }

  public int getQuality() {
    return quality;
  }

  public double getTime() {
    return time;
  }

  public boolean isCdnSign() {
    return cdnSign;
  }

  public boolean isSignPrivate() {
    return signPrivate;
  }

  public boolean isUploadVideoAsVideo() {
    return uploadVideoAsVideo;
  }

  public void setBucketTag(String bucketTag) {
    this.bucketTag = bucketTag;
  }

  public void setCdnSign(boolean cdnSign) {
    this.cdnSign = cdnSign;
  }

  public void setQuality(int quality) {
    this.quality = quality;
  }

  public void setSignPrivate(boolean signPrivate) {
    this.signPrivate = signPrivate;
  }

  public void setTime(double time) {
    this.time = time;
  }

  public void setUploadVideoAsVideo(boolean uploadVideoAsVideo) {
    this.uploadVideoAsVideo = uploadVideoAsVideo;
  }

}
