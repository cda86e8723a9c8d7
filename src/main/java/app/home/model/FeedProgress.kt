/*
 * Holds a single flag telling whether the feed is loading.
 */
package app.home.model

data class FeedProgress(val isLoading: Boolean)
