/*
 * A single question, hasMore, answered with a Boolean by the implementer.
 */
package app.home.common.listener

interface HasMoreChecker {
    fun hasMore(): Boolean
}
