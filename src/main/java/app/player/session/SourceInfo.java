/*
 * Plain holder for a playback source: primary and backup URLs, a display name, and a source type
 * that defaults to 1.
 */
package app.player.session;

import androidx.annotation.Nullable;

public class SourceInfo {
   @Nullable
   public String primaryUrl;
   @Nullable
   public String backupUrl;
   public int sourceType = 1;
   @Nullable
   public String displayName;
}
