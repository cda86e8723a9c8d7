/*
 * Declares an empty public class with no declared members.
 */
package gl.placeholder;

public class GlPlaceholder {

}
