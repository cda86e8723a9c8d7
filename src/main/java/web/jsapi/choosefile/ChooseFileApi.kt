/*
 * Handles a JS request to pick a local file. It parses a JSON argument, builds a content-picking
 * intent and starts it from the hosting page fragment. The picked file is then handled by
 * JSApiChooseFileActivityResultCallback, which receives the size limit, bucket tag and cdnSign
 * flag along with the JS callback. This method itself answers the callback only for invalid input.
 */
package web.jsapi.choosefile

import android.content.Intent
import app.jsapi.bridge.BaseJsApi
import app.jsapi.bridge.JsApiCallback
import app.jsapi.bridge.JsEnvironment
import com.valdanor.tormero.jsapi_processor.JsApi
import com.valdanor.tormero.ui_controller.fragment.BasePageFragment
import com.valdanor.tormero.web.jsapi.chooseFile.JSApiChooseFileActivityResultCallback
import org.json.JSONObject

/**
 * @Description 通过文件选择器选择文件
 */
@JsApi("chooseFile")
class ChooseFileApi : BaseJsApi<String>() {

    override fun invoke(jsApiContext: JsEnvironment, arg: String?, callback: JsApiCallback) {
        val reqString = arg as String?
        if (reqString.isNullOrEmpty()) {
            //入参错误
            callback.onCallback(ChooseFileResp(errorType = 1), false)
            return
        }
        val jsonObject = JSONObject(reqString)
        //文件最大长度
        val maxSize = jsonObject.optLong("maxSize", 500L * 1024 * 1024)
        //文件类型
        val mimeTypes = jsonObject.optJSONArray("fileTypes")
        //保存的桶
        val bucketTag = jsonObject.optString("bucketTag")
        //可选参数
        val cdnSign = jsonObject.optBoolean("cdnSign")
        // optString returns an empty string for a missing key, so a request without bucketTag
        // fails here with the same errorType 1 as an empty argument.
        if (bucketTag.isNullOrEmpty()) {
            //入参错误
            callback.onCallback(ChooseFileResp(errorType = 1), false)
            return
        }
        val fileTypesArr = if (mimeTypes == null) {
            arrayOf<String>();
        } else {
            Array<String>(mimeTypes.length()) { index ->
                mimeTypes.optString(index)
            }
        }
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        if (fileTypesArr.isNotEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, fileTypesArr)
        }
        intent.setType("*/*")
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        val fragment = jsApiContext.runtimeEnv as BasePageFragment
        fragment.startActivityWithCallback(
            intent,
            1110,
            JSApiChooseFileActivityResultCallback(
                this,
                callback,
                jsApiContext,
                maxSize,
                bucketTag,
                cdnSign
            )
        )
    }

    inner class ChooseFileResp(
        val errorType: Int,
        val downloadUrl: String? = null,
        requestId: String? = null,
        processCode: Long = 0L,
    ) {
        override fun toString(): String {
            return "ChooseFileResp(errorType=$errorType, downloadUrl=$downloadUrl)"
        }
    }
}
