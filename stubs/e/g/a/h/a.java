/*
 * Stand-in for the log of OPPO's push SDK (obfuscated names), which is not served: lines go to
 * logcat.
 */
package e.g.a.h;

import android.util.Log;

public class a {
    public static void a(String message) {
        Log.d("OppoPush", message);
    }

    public static void b(String message) {
        Log.e("OppoPush", message);
    }
}
