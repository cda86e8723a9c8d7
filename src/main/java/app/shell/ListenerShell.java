/*
 * Singleton front for ListenerService, built lazily from ImplRegistry.listenerClass. Unlike
 * AppShell, a missing implementation is neither reported nor logged: the queries answer false, and
 * addListener drops the listener without notice.
 */
package app.shell;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ListenerShell {

   public static volatile ListenerShell instance;
   @Nullable
   public ListenerService service;

   public static ListenerShell getInstance() {
      if (instance == null)
         synchronized (ListenerShell.class) {
            if (instance == null) {
               instance = new ListenerShell();
            }
         }
      return instance;
   }
   public final void ensureService() {
      if (service == null) {
         Class<? extends ListenerService> ls = ImplRegistry.listenerClass;
         ListenerService ins = null;
         if (ls != null) {
            try {
               ins = ls.newInstance();
            } catch (Exception e) {
               LoggerShell.getInstance().logError("App.Logger", "", e);
            }
         }
         // Null after a failed build, so every later call tries the build again.
         service = ins;
      }
   }

   public boolean isEnabled() {
      ensureService();
      if (this.service == null) {
         return false;
      }
      return service.isEnabled();
   }

   public boolean isActive() {
      ensureService();
      if (this.service == null) {
         return false;
      }
      return service.isActive();
   }

   public void addListener(@NonNull ListenerService.ServiceListener serviceListener) {
      ensureService();
      if (this.service == null) {
         // The listener is not kept, so it is never registered even if a service is built
         // afterwards.
         return;
      }
      service.addListener(serviceListener);
   }
}
