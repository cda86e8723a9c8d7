package com.valdanor.pinduoduo.arch.vita;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A component whose files are patched into a directory of their own by its owner after each
 * update.
 */
public interface IFileSeparatePatch {

    /**
     * The directory that holds the patched files of the given version.
     */
    @Nullable
    String getCompActualDir(@NonNull String compId, @NonNull String version);

    /**
     * Told after an update of the component; the result of processing goes back through
     * info.callBack.
     */
    void onCompUpdated(@NonNull CompUpdatedInfo info);

    interface IProcessCallBack {
        /**
         * result tells whether processing worked; msg carries text to go with it.
         */
        void processResult(boolean result, String msg);
    }

    /**
     * All fields are final and set once by the constructor; none is checked for null.
     */
    class CompUpdatedInfo {
        public final String compId;
        public final String version;
        public final String dir;
        public final IProcessCallBack callBack;
        public final IFetcherListener.UpdateResult updateResult;
        public final String errorMsg;

        public CompUpdatedInfo(String compId, String version, String dir, IProcessCallBack callBack,
                               IFetcherListener.UpdateResult updateResult, String errorMsg) {
            this.compId = compId;
            this.version = version;
            this.dir = dir;
            this.callBack = callBack;
            this.updateResult = updateResult;
            this.errorMsg = errorMsg;
        }
    }
}
