package garnolix.webkit;

/**
 * Lets a WebViewClient go on loading a page despite an SSL error, or stop it, whichever engine
 * loads it.
 */
public class SslErrorHandler extends meco.webkit.SslErrorHandler {
}
