/*
 * Static helpers that never touch the service: the registration calls do nothing and isActive
 * always returns false.
 */
package app.shell;

public final class ListenerServiceKt {

   public static void addObserver(ListenerService service, ListenerService.ServiceObserver observer) {
   }

   public static void addListener(ListenerService service, ListenerService.ServiceListener listener) {
   }

   public static void removeListener(ListenerService service, ListenerService.ServiceListener listener) {
   }

   public static boolean isActive(ListenerService listenerService) {
      return false;
   }
}
