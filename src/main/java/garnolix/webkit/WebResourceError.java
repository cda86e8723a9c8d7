package garnolix.webkit;

/**
 * A failed resource load, whichever engine reports it.
 */
public abstract class WebResourceError extends meco.webkit.WebResourceError {
}
