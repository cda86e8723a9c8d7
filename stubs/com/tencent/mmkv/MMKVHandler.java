/*
 * Stand-in for MMKV's handler callbacks (see MMKV.java), with the extra error callbacks of the
 * version this app implements.
 */
package com.tencent.mmkv;

public interface MMKVHandler {
    MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID);

    MMKVRecoverStrategic onMMKVFileLengthError(String mmapID);

    boolean wantLogRedirecting();

    void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message);

    void onFileSizeOverflow(String mmapId, long size);

    void onFileExpandTooLarge(String mmapId, long oldSize, long newSize, int size, int position, int byteOrder, int cmd);

    void onLoadFromFileError(String mmapId, int errorCode, int nativeErrorCode);

    void onMemoryKVError(String mmapId, int nativeErrorCode);

    void onPermissionChanged(String info);
}
