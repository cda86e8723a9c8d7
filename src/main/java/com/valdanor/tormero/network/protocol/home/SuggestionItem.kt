/*
 * Pairs a suggestion text with its type; both may be null.
 */
package com.valdanor.tormero.network.protocol.home

import androidx.annotation.Keep

@Keep
data class SuggestionItem (
    val suggestion: String?,
    val type: String?
) {

    override fun toString(): String {
        // Null fields print as 'null' within the quotes.
        return "SuggestionItem(suggestion='$suggestion', type='$type')"
    }
}
