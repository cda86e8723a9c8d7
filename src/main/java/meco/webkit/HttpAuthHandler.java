package meco.webkit;

import android.os.Handler;

/**
 * Answers a page's HTTP authentication request with credentials, or refuses it.
 */
public class HttpAuthHandler extends Handler {

    /**
     * Whether credentials stored for the host may be used without asking.
     */
    public boolean useHttpAuthUsernamePassword() {
        // False by default, so stored credentials are not used without asking.
        return false;
    }

    public void cancel() {
    }

    public void proceed(String username, String password) {
    }
}
