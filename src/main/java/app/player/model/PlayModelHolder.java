/*
 * Holds a player facade weakly, together with its key and two A/B switches read once at
 * construction. getPlayModel returns the facade, or null after it has been collected.
 */
package app.player.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.util.InnerPlayerGreyUtil;

import app.player.engine.InnerPlayController;
import app.player.engine.PlayerFacade;

import java.lang.ref.WeakReference;

public class PlayModelHolder {
   /**
    * Replaced in the constructor by the facade's own key.
    */
   public String playModelKey = "" + this.hashCode();
   @Nullable
   public WeakReference<PlayerFacade> playModelRef;
   public boolean updateOnRestart;
   public boolean restartOnStreamNameChange;

   public PlayModelHolder(@NonNull PlayerFacade facade) {
      // The facade must be an InnerPlayController.PropertyProvider, otherwise this cast throws.
      playModelKey = ((InnerPlayController.PropertyProvider) facade).getKey();
      playModelRef = new WeakReference<>(facade);
      updateOnRestart = InnerPlayerGreyUtil.isABWithMemCache("ab_update_playmodel_restart_0650", false);
      restartOnStreamNameChange = InnerPlayerGreyUtil.isABWithMemCache("restart_stream_name_changed_0648", false);
   }

   public PlayerFacade getPlayModel() {
      // The reference is read twice, so a collection between the two reads can still yield null.
      return playModelRef != null && playModelRef.get() != null ? playModelRef.get() : null;
   }
}
