/*
 * Click listener that does nothing, used to swallow taps.
 */
package com.valdanor.tormero.home.dialog.subsidy

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
