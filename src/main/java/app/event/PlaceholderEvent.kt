/*
 * A class with no state, so instances differ only by identity.
 */
package app.event

class PlaceholderEvent {

}
