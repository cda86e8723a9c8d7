/*
 * Stand-in for the message dispatch of OPPO's push SDK (obfuscated names), which is not served: the
 * parsers that turn an intent into messages and the processors that handle them. The SDK
 * registers its own; the stand-in has none, so intents give no messages.
 */
package e.g.a.f_2;

import android.content.Context;
import android.content.Intent;

import e.g.a.g.c_2;

import java.util.ArrayList;
import java.util.List;

public class a {
    public static final List<Processor> h = new ArrayList<>();
    public static final List<Parser> i = new ArrayList<>();

    public interface Parser {
        /** The message of the given type in intent, or null. */
        c_2 a(Context context, int type, Intent intent);
    }

    public interface Processor {
        void a(Context context, c_2 message, e.g.a.d.a callback);
    }
}
