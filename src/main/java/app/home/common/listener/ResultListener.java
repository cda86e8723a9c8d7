/*
 * Callback contract for an outcome: onSuccess on success, onFailure otherwise.
 */
package app.home.common.listener;

public interface ResultListener {

    void onSuccess();

    void onFailure();
}
