/*
 * Contract for objects that can report a URL as a string.
 */
package app.route.authority

interface RouteTarget {
    fun getUrl(): String
}
