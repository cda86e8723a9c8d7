package com.valdanor.pinduoduo.vita.patch.exception;

/**
 * A diff could not be applied to its old file; carries the patcher's result code and the entry.
 */
public class ZipPatchException extends Exception {

    public final int resultCode;

    public final boolean isSupportZipPatch;

    public final boolean isZipPatchAvailable;

    public String curFileName;

    public long curFileSize;

    public ZipPatchException(String message, int resultCode, boolean isSupportZipPatch,
                             boolean isZipPatchAvailable) {
        super(message);
        this.resultCode = resultCode;
        this.isSupportZipPatch = isSupportZipPatch;
        this.isZipPatchAvailable = isZipPatchAvailable;
    }

    public void setFileInfo(String curFileName, long curFileSize) {
        this.curFileName = curFileName;
        this.curFileSize = curFileSize;
    }
}
