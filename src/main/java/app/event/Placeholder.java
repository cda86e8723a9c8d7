/*
 * Declares an empty class with no fields or behaviour.
 */
package app.event;

public class Placeholder {


}
