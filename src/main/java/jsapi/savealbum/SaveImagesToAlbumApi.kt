/*
 * Saves image URLs to the device album through SaveImgsTask, run as a coroutine in the hosting
 * activity's lifecycle scope. invoke hands the callback to that task and returns at once. The
 * static deliverResult turns a result code into a response reported as a successful call. Without
 * an activity no task starts and result code 3 is returned.
 */
package jsapi.savealbum

import androidx.lifecycle.lifecycleScope
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiSaveImagesToAlbumReq
import com.valdanor.tormero.protocol.response.JSApiSaveImagesToAlbumResp
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import com.valdanor.tormero.web.jsapi.setClipboardText.SaveImgsTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@JsApi("saveImagesToAlbum")
class SaveImagesToAlbumApi : BaseJsApi<JSApiSaveImagesToAlbumReq>() {
    companion object {
        /**
         * JvmStatic makes this callable as a plain static method; the passed instance is not read.
         */
        @JvmStatic
        fun deliverResult(
            jsSaveImagesToAlbum: SaveImagesToAlbumApi,
            type: Int,
            callback: JsApiCallback
        ) {
            val resp = JSApiSaveImagesToAlbumResp()
            resp.setResult(type)
            callback.onCallback(resp, true)
        }
    }


    override fun invoke(jsApiContext: JsEnvironment, input: JSApiSaveImagesToAlbumReq?, callback: JsApiCallback) {
        val input: JSApiSaveImagesToAlbumReq? = input as JSApiSaveImagesToAlbumReq?
        val fragment = jsApiContext.runtimeEnv as BasePageFragment
        val activity = fragment.activity
        if (activity == null) {
            val resp = JSApiSaveImagesToAlbumResp()
            resp.setResult(3)
            callback.onCallback(resp, true)
            return
        }
        val imgUrls = input?.imageUrls
        // The saving coroutine runs on the activity's lifecycle scope
        val saveImgs: suspend CoroutineScope.() -> Unit =
            { SaveImgsTask(this@SaveImagesToAlbumApi, activity, imgUrls, callback).start() }
        // lifecycleScope cancels the coroutine when the activity is destroyed, so an unfinished
        // save stops with the page.
        activity.lifecycleScope.launch(block = saveImgs)
    }
}
