/*
 * Adds no methods; implementers provide only onExpKeyChange from ExpKeyChangeListener.
 */
package exp.listener;

public interface ExpKeyChangeWatcher extends ExpKeyChangeListener {
}
