package meco.webkit;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * The text of each WebViewClient ERROR_* code, for the core's error pages.
 */
final class LegacyErrorStrings {

    private LegacyErrorStrings() {
    }

    /**
     * Never returns null: every code, known or not, gets a text.
     */
    static String getString(int errorCode, Context context) {
        switch (errorCode) {
            // The cases are the platform's WebViewClient constants, so the codes passed in must
            // use that same numbering.
            case WebViewClient.ERROR_HOST_LOOKUP:
                return "The URL could not be found.";
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                return "The site authentication scheme is not supported.";
            case WebViewClient.ERROR_AUTHENTICATION:
                return "Authentication was unsuccessful.";
            case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                return "Authentication via the proxy server was unsuccessful.";
            case WebViewClient.ERROR_CONNECT:
                return "Couldn't connect to the server.";
            case WebViewClient.ERROR_IO:
                return "Couldn't communicate with the server. Try again later.";
            case WebViewClient.ERROR_TIMEOUT:
                return "The connection to the server timed out.";
            case WebViewClient.ERROR_REDIRECT_LOOP:
                return "The page contains too many server redirects.";
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                return "The protocol isn't supported.";
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                return "Couldn't establish a secure connection.";
            case WebViewClient.ERROR_BAD_URL:
                return "The page couldn't be opened because the URL is invalid.";
            case WebViewClient.ERROR_FILE:
                return "Couldn't access the file.";
            case WebViewClient.ERROR_FILE_NOT_FOUND:
                return "Couldn't find the requested file.";
            case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                return "Too many requests are being processed. Try again later.";
            case WebViewClient.ERROR_UNSAFE_RESOURCE:
                return "The page was blocked as unsafe.";
            // Any code not listed, ERROR_UNKNOWN included, gets this generic text.
            default:
                return "An error occurred.";
        }
    }
}
