/*
 * Mutable holder of dialog settings with defaults: theme, whether the title is shown, the title,
 * and text, color resource and click listener for the positive and negative buttons, plus
 * cancelable and bottom-line flags.
 */
package ui.widget.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Parcelable
import androidx.annotation.ColorRes

class DialogBuilder<T : Parcelable>(context: Context) {
    var theme: Int = 1
    var showTitle: Boolean = true
    var title: CharSequence? = null
    var posText: CharSequence? = null
    @ColorRes
    var posColor: Int = 0
    var posListener: DialogInterface.OnClickListener? = null

    var negText: CharSequence? = null
    @ColorRes
    var negColor: Int = 0
    var negListener: DialogInterface.OnClickListener? = null

    var canceled: Boolean = true
    var showBottomLine: Boolean = true
}
