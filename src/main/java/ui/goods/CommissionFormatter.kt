/*
 * Formats a commission amount with at most two decimals, truncating rather than rounding; zero or
 * negative amounts print as 0, e.g. 4.699 gives "4.69".
 */
package ui.goods

import java.math.RoundingMode
import java.text.DecimalFormat

object CommissionFormatter {
    val onePlaceFormat = DecimalFormat("0.#")
    val twoPlaceFormat = DecimalFormat("0.##")

    init {
        onePlaceFormat.roundingMode = RoundingMode.FLOOR
        twoPlaceFormat.roundingMode = RoundingMode.FLOOR
    }

    fun formatCommission(amount: Double): String {
        val commission =
            if (amount > 0) {
                //保留2位小数，且截断，不四舍五入 例：4.69 “赚4.69”不变
                amount
            } else
                0
        return twoPlaceFormat.format(commission)
    }

}
