/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package player.stub;

public class Placeholder {
}
