/*
 * Reports the app's readiness and activity state and lets callers register listeners and
 * observers. ServiceListener's default methods do nothing, so a listener overrides only the
 * foreground or background change it needs.
 */
package app.shell;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ListenerService {

   boolean isReady();
   boolean isEnabled();
   boolean isActive();
   @NonNull ServiceStatus getStatus();
   @Nullable ServiceSnapshot getSnapshot();
   void addListener(@NonNull ServiceListener listener);
   void removeListener(@NonNull ServiceListener listener);
   void addObserver(@NonNull ServiceObserver observer);

   class ServiceSnapshot {
   }

   class ServiceStatus {
   }

   interface ServiceObserver {
   }

   interface ServiceListener {
      // the app went to the background / came to the foreground
      default void onAppGoToBackground() {
      }

      default void onAppGoToForeground() {
      }
   }


}
