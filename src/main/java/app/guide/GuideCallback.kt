/*
 * Callback that a guide's buttons use to close the guide or switch steps.
 */
package app.guide

/**
 * 引导回调接口
 */
interface GuideCallback {
    fun dismiss()

    fun goToStep(step: Int)
}
