package com.valdanor.basiccomponent.titan.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The result of a request sent over the long link: a failure before it could be sent, or the
 * error code and, when the server answered, the response.
 */
public interface TitanApiCallBack {
    /**
     * Called only when the request could not be sent, so onResponse is never reached for it.
     */
    void onFailure(@NonNull TitanApiCall call, @NonNull Exception e);

    /**
     * Response is null when the server gave no answer; errorCode then still says why.
     */
    void onResponse(@NonNull TitanApiCall call, int errorCode, @Nullable TitanApiResponse response);
}
