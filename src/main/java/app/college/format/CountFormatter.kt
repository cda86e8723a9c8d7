/*
 * Holds a shared DecimalFormat pattern: at most one decimal, followed by a literal W.
 */
package app.college.format

import java.text.DecimalFormat

class CountFormatter {
    companion object {
        val EMPTY: CountFormatter? = null
        val countFormat = DecimalFormat("#.#W")
    }
}
