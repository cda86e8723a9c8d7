package meco.webkit;

/**
 * One end of a message channel between the app and a page, implemented by the core.
 */
public abstract class WebMessagePort {
}
