/*
 * Shared no-op click listener for dialog negative buttons; clicking runs no action of its own.
 */
package com.valdanor.tormero.home.util

import android.content.DialogInterface

/**
 * 取消按钮使用的单例空点击事件
 */
object CancelClickListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, p1: Int) {
        // do nothing
    }
}
