package network.util;

import java.security.SecureRandom;

public class SecureRandomProvider {
    public SecureRandom random = new SecureRandom();

    private SecureRandomProvider() {
    }

    /**
     * Holds the shared instance, created on first access.
     */
    public static class Holder {
        public static final SecureRandomProvider INSTANCE = new SecureRandomProvider();
    }
}
