/*
 * Pairs a MecoWebView with a View; the generic return type of getView lets each caller pick the
 * View subtype it expects.
 */
package garnolix.provider;

import android.view.View;

public interface WebViewWrapper {

  MecoWebView getMecoWebView();

  <T extends View> T getView();

}
