/*
 * Dismisses the given SuperPackageDialog on click, allowing state loss.
 */
package app.home.superpackage.dialog

import android.view.View
import com.valdanor.tormero.home.dialog.super_package.SuperPackageDialog

class DismissClickListener(
    private val dialog: SuperPackageDialog,
) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismissAllowingStateLoss()
    }
}
