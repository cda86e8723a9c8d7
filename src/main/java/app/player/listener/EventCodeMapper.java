/*
 * Translates negative engine codes into positive node codes and forwards them to listeners. Media
 * codes go through dispatchMediaCodeEvent to the wrapper's data callback. Player codes go through
 * dispatchPlayerEvent to both the receiver's inner listener and the wrapper. Any code missing from
 * a switch becomes -1, and a switch read at construction decides whether unmapped player codes are
 * dropped.
 */
package app.player.listener;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;

import gallery.playcontrol.ListenerWrapper;
import player.event.EventListener;

public class EventCodeMapper {
   /**
    * Read once in the constructor from a cached A/B switch, with a default of false. When it is
    * true, player codes that have no mapping are not forwarded.
    */
   public boolean hideImplicitMessages;

   public EventCodeMapper() {
      hashCode();
      hideImplicitMessages = InnerPlayerGreyUtil.isABWithMemCache("ab_hide_implicit_message_0651", false);
   }

   /*notify player*/
   public void dispatchMediaCodeEvent(@Nullable final PlayerEventSink receiver, @Nullable final PlayerEventListener wrapper, final int mediaCode, final byte[] bufferHelper, final Bundle bundle) {
      // -1 marks a code with no mapping, and in this method it is still forwarded. For example,
      // -77002 has no case, so the wrapper receives -1; no hide check applies on this path.
      int nodeCode = -1;
      switch (mediaCode) {
         case -77004:
            nodeCode = 3002;
            break;
         case -77003:
            nodeCode = 3003;
            break;
         case -77001:
            nodeCode = 3001;
            break;
      }

      if (wrapper != null) {
         wrapper.onEventWithData(nodeCode, bufferHelper, bundle);
      }
   }

   public void dispatchPlayerEvent(@Nullable final ReceiverGroup receiver, @Nullable final PlayerEventListener wrapper, final int playerCode, final Bundle bundle) {
      int nodeCode = -1;
      switch (playerCode) {
         case -99118:
            nodeCode = 1016;
            break;
         case -99089:
            nodeCode = 1023;
            break;
         case -99077:
            nodeCode = 1021;
            break;
         case -99075:
            nodeCode = 1018;
            break;
         case -99071:
            nodeCode = 1017;
            break;
         case -99052:
            nodeCode = 1013;
            break;
         case -99032:
            nodeCode = 1004;
            break;
         case -99021:
            nodeCode = 1022;
            break;
         case -99019:
            nodeCode = 1010;
            break;
         case -99018:
            nodeCode = 1001;
            break;
         case -99017:
            nodeCode = 1007;
            break;
         case -99016:
            nodeCode = 1003;
            break;
         case -99015:
            nodeCode = 1002;
            break;
         case -99014:
            nodeCode = 1009;
            break;
         case -99011:
            nodeCode = 1006;
            break;
         case -99010:
            nodeCode = 1005;
            break;
         case -99009:
            nodeCode = 1015;
            break;
         case -99007:
            nodeCode = 1014;
            break;
         case -99005:
            nodeCode = 1012;
            break;
         case -99004:
            nodeCode = 1011;
            break;
      }

      // Example: -99018 maps to 1001 and passes this check. -99001 has no case, stays -1, and is
      // dropped here only when hideImplicitMessages is on.
      if (hideImplicitMessages && nodeCode == -1)
         return;

      if (receiver != null) {
         // A non-null receiver must be a ListenerWrapper, otherwise this cast throws
         // ClassCastException. A null inner listener is skipped.
         EventListener listener = ((ListenerWrapper) receiver).listener;
         if (listener != null) {
            listener.onEvent(nodeCode, bundle);
         }
      }

      // The receiver's listener is notified first, then the wrapper, with the same mapped code and
      // bundle.
      if (wrapper != null) {
         wrapper.onEvent(nodeCode, bundle);
      }
   }
}
