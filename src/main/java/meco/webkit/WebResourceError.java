package meco.webkit;

/**
 * A failed resource load, as the meco core reports it.
 */
public abstract class WebResourceError {
    public abstract CharSequence getDescription();

    /**
     * An int code from the core, which WebViewClient passes on unchanged to the four-argument
     * onReceivedError.
     */
    public abstract int getErrorCode();
}
