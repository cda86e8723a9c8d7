/*
 * Response holding a top-level success flag and error_code, plus a nested Result that carries its
 * own success flag and server_time. Only the top-level isSuccess turns null into false.
 */
package com.valdanor.tormero.network.protocol.auth;

public class BindTokenResp {

    private Integer error_code;
    private Boolean success;
    private Result result;

    public Integer getError_code() {
        return error_code;
    }

    public Result getResult() {
        return result;
    }

    public boolean isSuccess() {
        // A body with no success key leaves the field null, so this returns false rather than
        // throwing on unboxing.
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
        // Output is labeled RecordDdjbInfoResq as written, not with the class name.
        return "RecordDdjbInfoResq{" +
                "success=" + success +
                ", error_code=" + error_code +
                ", result=" + result +
                '}';
    }

    public static class Result {

        private Boolean success;
        private Long server_time;

        public Long getServer_time() {
            return server_time;
        }

        /**
         * Returns the boxed value, so it may be null; unboxing it directly throws
         * NullPointerException.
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
