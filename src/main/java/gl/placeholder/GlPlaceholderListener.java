/*
 * Declares an empty public interface that requires no methods from implementers.
 */
package gl.placeholder;

public interface GlPlaceholderListener {

}
