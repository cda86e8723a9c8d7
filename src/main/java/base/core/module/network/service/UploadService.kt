package base.core.module.network.service

import app.resource.Resource
import base.core.module.network.listener.ApiEventListener
import com.valdanor.tormero.network.protocol.common.GetCdnUploadSignResp
import com.valdanor.tormero.network.protocol.common.GetPublicUploadSignResp
import com.valdanor.tormero.network.protocol.common.GetUploadSignReq
import com.valdanor.tormero.network.protocol.common.GetUploadSignResp
import com.valdanor.tormero.network.protocol.common.ReportLogFileURLReq
import com.valdanor.tormero.network.protocol.common.ReportLogFileURLResp
import com.valdanor.tormero.network.protocol.common.UploadCompleteReq
import com.valdanor.tormero.network.protocol.common.UploadCompleteResp
import com.valdanor.tormero.network.protocol.common.UploadFileResp
import com.valdanor.tormero.network.protocol.common.UploadImageResp
import com.valdanor.tormero.network.protocol.common.UploadInitReq
import com.valdanor.tormero.network.protocol.common.UploadInitResp
import com.valdanor.tormero.network.protocol.common.UploadPartResp
import okhttp3.RequestBody
import java.io.File

/**
 * Signatures and uploads of images, videos, files and logs.
 */
interface UploadService {
    /**
     * Resource carries status and message with the response, and its data may be null even when
     * the status is success.
     */
    suspend fun uploadImage(f: RequestBody): Resource<out UploadImageResp?>

    suspend fun getCdnUploadSign(path: String): Resource<out GetCdnUploadSignResp?>

    suspend fun uploadLargeFile(uploadSign: String, cdnSign: Boolean, file: File, fileType: String): Resource<out UploadCompleteResp?>

    suspend fun uploadInit(req: UploadInitReq): Resource<out UploadInitResp?>

    /**
     * Returns at once; exactly one of the listener's methods gets the result later.
     */
    fun uploadPart(requestBody: RequestBody, apiEventListener: ApiEventListener<UploadPartResp?>)

    /**
     * Unlike the others, this Resource's type is not projected with out.
     */
    suspend fun uploadVideo(f: RequestBody): Resource<UploadFileResp?>

    /**
     * Listener-based like uploadPart: returns at once, and exactly one listener method is called.
     */
    fun uploadComplete(req: UploadCompleteReq, apiEventListener: ApiEventListener<UploadCompleteResp?>)

    suspend fun getPublicFileUploadSign(req: GetUploadSignReq): Resource<out GetPublicUploadSignResp?>

    /**
     * Listener-based: returns at once, and the outcome comes to exactly one listener method.
     */
    fun reportLogFileUrl(req: ReportLogFileURLReq, apiEventListener: ApiEventListener<ReportLogFileURLResp?>)

    suspend fun getFileUploadSign(req: GetUploadSignReq): Resource<out GetUploadSignResp?>
}
