/*
 * Two static entry points that take a listener, a code and a payload, and whose bodies do nothing.
 */
package app.player.listener;

import android.os.Bundle;

public final class NoopEventDispatcher {

   public static void dispatchEvent(PlayerEventListener listener, final int eventCode, final Bundle bundle) {
   }

   public static void dispatchEventWithData(PlayerEventListener listener, final int eventCode, final byte[] bufferHelper, final Bundle bundle) {
   }
}
