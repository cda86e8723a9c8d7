/*
 * Formats commission values with at most two decimals, truncating rather than rounding.
 */
package app.home.search

import java.math.RoundingMode
import java.text.DecimalFormat

object CommissionFormatter {
    val shortFormat = DecimalFormat("0.#")
    val commissionFormat = DecimalFormat("0.##")
    val integerFormat = DecimalFormat("0.#")

    init {
        shortFormat.roundingMode = RoundingMode.FLOOR
        commissionFormat.roundingMode = RoundingMode.FLOOR
    }

    fun formatCommission(commission: Double): String {
        // Zero, negatives and NaN fail the check and print as "0"; 3.999 prints as "3.99".
        val finalCommission = if (commission > 0) commission else 0
        return commissionFormat.format(finalCommission)
    }
}
