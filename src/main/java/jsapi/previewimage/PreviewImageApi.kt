/*
 * Opens the media browser for a list of image or video sources, starting at the one marked
 * current. The matched index and the list go into a bundle on a "media_browser" router request
 * sent with the environment's context. Missing input or a null source list fails without routing.
 */
package jsapi.previewimage

import android.support.v4.media.session.PlaybackStateCompatApi21
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.protocol.request.JSApiPreviewImageVideoBrowserReq
import com.valdanor.tormero.protocol.response.base.JSApiEmptyResp
import com.valdanor.tormero.services.mediabrowser.IMediaBrowserService
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import tormero.router.api.RouterRequestBuilder

@JsApi("previewImageVideoBrowser")
class PreviewImageApi : BaseJsApi<JSApiPreviewImageVideoBrowserReq>() {
    override fun invoke(jsApiContext: JsEnvironment, input: JSApiPreviewImageVideoBrowserReq?, callback: JsApiCallback) {
        val inputData = input as JSApiPreviewImageVideoBrowserReq?
        if (inputData == null || inputData.dataSources == null) {
            callback.onCallback(JSApiEmptyResp(), false)
        } else {
            val list = inputData.dataSources
            val originPicUrl: String? = inputData.currentSourceUrl
          var currentPosition=0
            // Position is the index of the first source whose sourceUrl equals currentSourceUrl;
            // with sources [a, b, c] and current b it is 1, and with no match or an empty current
            // URL it stays 0.
            if(!originPicUrl.isNullOrEmpty() && !list.isNullOrEmpty())
            {
                val position: String = inputData.currentSourceUrl
                for(index in list.indices)
                {
                    val dataInfo=list[index]

                    if (dataInfo?.sourceUrl == position)
                    {
                        currentPosition=index;
                        break
                    }
                }
            }
            (PlaybackStateCompatApi21.buildRouter("media_browser") as RouterRequestBuilder).also {
                it.request.bundle = IMediaBrowserService.newBuilder().apply {
                    // The sources are copied into an ArrayList because putParcelableArrayList
                    // takes that type.
                    bundle.putParcelableArrayList("MEDIA_LIST", ArrayList(list))
                    bundle.putInt("POSITION", currentPosition)
                }.bundle
            }.go(jsApiContext.context)
            // Success is reported once the route is started, not when the browser closes.
            callback.onCallback(JSApiEmptyResp(), true)
        }
    }

}
