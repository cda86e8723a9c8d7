/*
 * Click listener that consumes clicks and does nothing.
 */
package com.valdanor.tormero.new_user_guide

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        // consume click event
    }
}
