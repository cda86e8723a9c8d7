package base.core.module.network.api

import com.valdanor.tormero.network.model.CdnUploadRep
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
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Upload and signature endpoints; the caller gives each call its full URL.
 */
interface CommonApi {

    @POST
    suspend fun storeImage(@Url url: String, @Body body: RequestBody): Response<UploadImageResp>

    /**
     * Suspend calls that return Response give HTTP error codes back in the Response instead of
     * throwing. Network failures still throw.
     */
    @POST
    suspend fun getCdnUploadSign(@Url url: String, @Body req: CdnUploadRep): Response<GetCdnUploadSignResp>

    @POST
    suspend fun uploadLargeFileInit(@Url url: String, @Body body: RequestBody): Response<UploadInitResp>

    /**
     * Multipart body: the part is sent with its own part headers.
     */
    @POST
    suspend fun uploadLargeFilePart(@Url url: String, @Body body: MultipartBody): Response<UploadPartResp>

    @POST
    suspend fun uploadLargeFileComplete(@Url url: String, @Body body: RequestBody): Response<UploadCompleteResp>

    @POST
    suspend fun uploadInit(@Url url: String, @Body req: UploadInitReq): Response<UploadInitResp>

    /**
     * Not suspend: the Call sends nothing until the caller enqueues or executes it, and each Call
     * runs only once.
     */
    @POST
    fun uploadPartAsync(@Url url: String, @Body body: RequestBody): Call<UploadPartResp?>

    /**
     * The nullable body type means body() can be null even on a 2xx reply.
     */
    @POST
    suspend fun uploadGeneralFile(@Url url: String, @Body body: RequestBody): Response<UploadFileResp?>

    @POST
    fun uploadCompleteAsync(@Url url: String, @Body req: UploadCompleteReq): Call<UploadCompleteResp?>

    @POST
    suspend fun getPublicSignature(@Url url: String, @Body req: GetUploadSignReq): Response<GetPublicUploadSignResp>

    @POST
    fun reportLogFileUrlAsync(@Url url: String, @Body req: ReportLogFileURLReq): Call<ReportLogFileURLResp?>

    @POST
    suspend fun getFileSignature(@Url url: String, @Body req: GetUploadSignReq): Response<GetUploadSignResp>
}
