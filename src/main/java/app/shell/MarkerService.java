/*
 * Declares no methods, so any class may implement it as a type tag.
 */
package app.shell;

public interface MarkerService {
}
