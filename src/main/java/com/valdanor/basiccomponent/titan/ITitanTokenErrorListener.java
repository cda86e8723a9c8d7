/*
 * Callback contract for reporting an int token error code with an optional token string.
 * PLACEHOLDER implements it by only logging both values at info level.
 */
package com.valdanor.basiccomponent.titan;

import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

public interface ITitanTokenErrorListener {

    String MESSAGE_CENTER_KEY_FOR_TOKEN_ERROR_FROM_TITAN = "messsage_center_key_for_token_error_from_titan";
    String ERROR_TOKEN_FROM_TITAN = "error_token_from_titan";
    String TITAN_TOKEN_ERROR_CODE = "titan_token_error_code";

    ITitanTokenErrorListener PLACEHOLDER = new ITitanTokenErrorListener() {

        @Override
        public void onTitanTokenError(int tokenErrorCode, @Nullable String stokenFailure) {
            Logger.i(TAG, " errorCode tokenErrorCode:%d,token:%s", tokenErrorCode, stokenFailure);
        }
    };

    String TAG = "ITitanTokenErrorListener";

    void onTitanTokenError(int tokenErrorCode, @Nullable String stokenFailure);
}
