package garnolix.webkit;

/**
 * The stored form data and credentials of the engine this process uses.
 */
public abstract class WebViewDatabase extends meco.webkit.WebViewDatabase {
}
