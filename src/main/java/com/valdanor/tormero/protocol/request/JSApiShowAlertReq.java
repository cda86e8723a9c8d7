/*
 * Holds two flags: a token check result and whether to show the alert.
 */
package com.valdanor.tormero.protocol.request;

public class JSApiShowAlertReq {

    //校验token结果
    private boolean verifyTokenResult;
    //是否显示
    private boolean show;

    /**
     * Uses a get prefix unlike isVerifyTokenResult; both flags default to false.
     */
    public boolean getShow() {
        return show;
    }

    public boolean isVerifyTokenResult() {
        return verifyTokenResult;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setVerifyTokenResult(boolean verifyTokenResult) {
        this.verifyTokenResult = verifyTokenResult;
    }
}
