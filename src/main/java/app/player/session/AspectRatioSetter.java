/*
 * Stores a new aspect ratio on a player session and passes it to whichever render view the
 * session's render-core choice selects. If that view is absent, the push is skipped.
 */
package app.player.session;

public class AspectRatioSetter implements Runnable {
   public final PlayerSession session;
   public final int aspectRatio;

   public AspectRatioSetter(PlayerSession session, int aspectRatio) {
      this.session = session;
      this.aspectRatio = aspectRatio;
   }

   @Override
   public void run() {
      // Both branches store the ratio on the session before the null check, so the value is kept
      // even when the matching view is absent.
      if (session.useNewRenderCore) {
         session.aspectRatio = aspectRatio;
         if (session.renderViewV2 != null) {
            session.renderViewV2.setAspectRatio(aspectRatio);
         }
      } else {
         session.aspectRatio = aspectRatio;
         if (session.renderView != null) {
            session.renderView.setAspectRatio(aspectRatio);
         }
      }
   }
}
