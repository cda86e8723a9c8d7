/*
 * Contract for uploading a file on behalf of a command. upload takes a bucket name, a token path,
 * a callback, the originating command and the file. cancel takes an untyped handle. UploadCallback
 * declares no methods.
 */
package com.valdanor.pinduoduo.command_center.internal;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.command_center.internal.command.BaseCommand;

import java.io.File;

@Keep
public interface IFileUploader {

  interface UploadCallback {
  }

    void upload(
            @NonNull final String bucketName,
            @NonNull final String tokenPath,
            @NonNull final UploadCallback callback,
            @NonNull final BaseCommand command,
            @NonNull final File fileToUpload);

    void cancel(@NonNull Object object);
}
