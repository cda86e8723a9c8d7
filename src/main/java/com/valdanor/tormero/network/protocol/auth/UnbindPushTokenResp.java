/*
 * Response body that Gson reads from JSON. The keys match the field names directly, so error_code,
 * result and success must keep these exact spellings. The outer success flag turns a missing value
 * into false, while the nested Result keeps its own success and server_time exactly as received.
 */
package com.valdanor.tormero.network.protocol.auth;

public class UnbindPushTokenResp {
    private Integer error_code;
    private Result result;
    private Boolean success;

    public Integer getError_code() {
        return error_code;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Returns false both when the flag is false and when the key was absent, so a missing flag
     * reads as failure.
     */
    public boolean isSuccess() {
        return success != null ? success : false;
    }

    public void setError_code(Integer error_code) {
        this.error_code = error_code;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    @Override
    public String toString() {
        return "RemoveDdjbTokenResq{" +
                "success=" + success +
                ", error_code=" + error_code +
                ", result=" + result +
                '}';
    }

    public static class Result {
        private Long server_time;
        private Boolean success;

        public Long getServer_time() {
            return server_time;
        }

        /**
         * Unlike the outer isSuccess, this returns the stored Boolean unchanged, so it is null
         * when the key was absent and unboxing it unchecked throws.
         */
        public Boolean isSuccess() {
            return success;
        }

        public void setServer_time(Long server_time) {
            this.server_time = server_time;
        }

        public void setSuccess(Boolean success) {
            this.success = success;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "success=" + success +
                    ", server_time=" + server_time +
                    '}';
        }
    }
}
