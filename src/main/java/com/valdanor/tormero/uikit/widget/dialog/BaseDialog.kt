/*
 * Wraps DialogFragment so that dismiss calls are ignored when the fragment has no FragmentManager,
 * each dismissal is forwarded to an optional listener, and subclasses get an onViewDestroyed hook
 * after the view is destroyed.
 */
package com.valdanor.tormero.uikit.widget.dialog

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.common.ReflectUtil

open class BaseDialog : DialogFragment() {

    protected var dismissListener: DialogInterface.OnDismissListener? = null

    override fun dismiss() {
        if (fragmentManager != null) {
            super.dismiss()

        }
    }

    override fun dismissAllowingStateLoss() {
        if (fragmentManager != null) {
            super.dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    /**
     * Sets DialogFragment's mDismissed and mShownByMe fields through ReflectUtil, then adds itself
     * and commits allowing state loss; an IllegalStateException is only printed.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            ReflectUtil.setPrivateField(DialogFragment::class.java, "mDismissed", this, false)
            ReflectUtil.setPrivateField(DialogFragment::class.java, "mShownByMe", this, true)
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDestroyed()
    }

    open fun onViewDestroyed() {

    }

}
