/*
 * Turns the server's parsing of clipboard text into UI. It suspends on a clipboard query and shows
 * nothing unless the reply succeeded and asks to be displayed. Plain text opens a non-cancelable
 * confirm dialog whose positive button starts the search screen with a keyword. A link hands the
 * parsed result to a product dialog. It must be called from a coroutine.
 */
package com.valdanor.tormero.home.util

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.dialog.ElbeDexDialog
import com.valdanor.tormero.home.ui.SearchHostActivity
import com.valdanor.tormero.network.service.impl.AuthServiceImpl
import com.valdanor.tormero.network.vo.Status
import com.valdanor.tormero.uikit.widget.dialog.impl.StandardAlertDialog

/**
 * [showClipboardResult] 请求剪贴板内容的解析结果，服务端不展示的则直接结束；
 * 非链接时弹出搜索确认框，点击确认跳到搜索界面；
 * 链接时打开商品弹框展示解析结果
 */
suspend fun showClipboardResult(activity: FragmentActivity, messages: String) {
    // The function suspends here, so either dialog appears only after the reply arrives.
    val resp = AuthServiceImpl().queryClipboard(messages)
    val clipboardResp = resp.data?.result
    // A failed status, a missing result or display false ends the function with no UI.
    if (resp.status == Status.SUCCESS && clipboardResp != null && clipboardResp.display) {
        if (!clipboardResp.isUrl) {
            val title = if (clipboardResp.title.isNullOrEmpty()) "是否搜索以下商品" else clipboardResp.title!!
            // An empty or null keyword falls back to the raw clipboard text; e.g. keyword "" with
            // messages "shoes" both shows and searches "shoes".
            val searchKeyword = if (clipboardResp.keyword.isNullOrEmpty()) messages else clipboardResp.keyword!!
            StandardAlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(searchKeyword)
                .setPositiveButton(R.string.home_clip_board_confirm) { _, _ ->
                    val intent = Intent(activity, SearchHostActivity::class.java)
                    intent.putExtra("keyword", searchKeyword)
                    activity.startActivity(intent)
                }
                .setNegativeButton(R.string.home_clip_board_cancel, CancelClickListener)
                .setCancelable(false)
                .build()
                .show(activity.supportFragmentManager)
        } else {
            // 显示剪贴板商品弹框
            val dialog = ElbeDexDialog()
            clipboardResp.let {
                dialog.clipboardResult = it
                dialog.show(activity.supportFragmentManager, null)
            }
        }
    }
}
