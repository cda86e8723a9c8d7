/*
 * Callback pair for a view being shown or hidden.
 */
package app.video.api;

public interface VisibilityListener {
    public void onShow();

    public void onHide();
}
