package com.valdanor.pinduoduo.vita.patch.exception;

import java.io.IOException;

/**
 * Reading or writing a file failed while a package was applied; names the entry being patched.
 */
public class VitaPatchIOException extends IOException {

    public final String curFileName;

    public final long curFileSize;

    public final int encryptFlag;

    public final String secureKey;

    public VitaPatchIOException(Throwable cause, String curFileName, long curFileSize, int encryptFlag,
                                String secureKey) {
        super(cause);
        this.curFileName = curFileName;
        this.curFileSize = curFileSize;
        this.encryptFlag = encryptFlag;
        this.secureKey = secureKey;
    }
}
