/*
 * Stand-in for the push manager of OPPO's push SDK (known here only by its obfuscated names), which
 * is not served. It holds what the app's command parsing reads and writes; registering with the
 * phone's push service is the SDK's and the phone's work, and is not done here.
 */
package e.g.a;

import android.content.Context;

import e.g.a.d.b_2;

public class a {
    /** Where the results of register, unregister, alias, tag and status commands go. */
    public b_2 m;

    /** The register id of the last successful registration. */
    public String l;

    /** The package of the phone's push service, whose name also keys the SDK's messages. */
    public static String d(Context context) {
        return "com.nearme.mcs";
    }
}
