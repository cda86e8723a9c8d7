/*
 * Wraps an AbControlManager so that the manager can register itself with AbTest as a change
 * listener.
 */
package app.cdn.strategy;

public class AbChangeListener implements exp.listener.AbChangeListener {

    public final AbControlManager manager;

    public AbChangeListener(AbControlManager abControlManager) {
        this.manager = abControlManager;
    }

}
