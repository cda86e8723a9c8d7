/*
 * A marker type with no methods, returned by UploadOptions.getSession.
 */
package com.valdanor.pinduoduo.galerie.upload.api;

public interface UploadSession {
}
