package garnolix.webkit;

/**
 * Answers a page's HTTP authentication request, whichever engine loads it.
 */
public class HttpAuthHandler extends meco.webkit.HttpAuthHandler {
}
