package player.event;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Three shared bundles reused between callers; a bundle counts as free only while it holds no
 * entries.
 */
public class BundlePool {
    public static List<Bundle> bundlePool = new ArrayList<>();

    static {
        // Exactly three entries are created here, and obtain indexes 0 to 2 relying on that count.
        for (int i = 0; i < 3; i++) {
            bundlePool.add(new Bundle());
        }
    }

    // Hands out the first empty pooled bundle, or a fresh one when all are in use.
    public static synchronized Bundle obtain() {
        // Nothing empties a bundle after use, so a filled bundle stays taken until a consumer
        // clears it.
        for (int i = 0; i < 3; i++) {
            if (bundlePool.get(i).isEmpty()) {
                return bundlePool.get(i);
            }
        }
        // The fresh bundle is not added to the pool, so it is never reused.
        return new Bundle();
    }
}
