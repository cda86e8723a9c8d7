package meco.webkit;

import android.os.Handler;

/**
 * Lets a WebViewClient go on loading a page despite an SSL error, or stop it. Doing neither leaves
 * the load waiting.
 */
public class SslErrorHandler extends Handler {

    /**
     * Both methods are empty in this class; answering a load takes a subclass that overrides them.
     */
    public void proceed() {
    }

    public void cancel() {
    }
}
