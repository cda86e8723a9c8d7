package meco.webkit;

/**
 * The stored form data and credentials of the meco core.
 */
public abstract class WebViewDatabase {
    /**
     * Instances come from WebViewFactoryProvider.getWebViewDatabase, and every method is
     * implemented by the core.
     */
    public abstract boolean hasUsernamePassword();

    public abstract void clearUsernamePassword();

    public abstract boolean hasHttpAuthUsernamePassword();

    public abstract void clearHttpAuthUsernamePassword();

    public abstract void clearFormData();

    public abstract boolean hasFormData();

    public abstract void setHttpAuthUsernamePassword(String host, String realm, String username, String password);

    public abstract String[] getHttpAuthUsernamePassword(String host, String realm);
}
