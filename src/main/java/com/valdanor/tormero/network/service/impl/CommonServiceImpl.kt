/*
 * Uploads images, videos and large files and fetches upload signatures, building each endpoint URL
 * by joining a host from UrlConfigDelegate with a fixed path and sending it through one shared
 * CommonApi proxy. Suspend methods await the response and hand it to
 * PlaybackStateCompatApi21.toResponseResult with a log tag. uploadLargeFile runs a whole chunked
 * upload itself: an init request, one multipart request per 5 MB slice read in order from the
 * file, then a complete request. uploadInit, uploadPart and uploadComplete call the same three
 * endpoint paths separately on the primary-hosts address, so a caller can drive those steps
 * itself.
 */
package com.valdanor.tormero.network.service.impl

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.network.config.UrlConfigDelegate
import app.resource.Resource
import com.google.gson.Gson
import com.valdanor.tormero.network.config.RetrofitFactory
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
import com.valdanor.tormero.network.vo.Status
import com.valdanor.core.log.Logger
import base.core.module.network.api.CommonApi
import base.core.module.network.listener.ApiEventListener
import base.core.module.network.service.UploadService
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.IOException

/**
 * Implements UploadService over one CommonApi Retrofit proxy; suspend methods return Resource,
 * while uploadPart, uploadComplete and reportLogFileUrl report through an ApiEventListener
 * callback instead.
 */
class CommonServiceImpl : UploadService {

    /**
     * Built once per instance; every method passes it a full URL computed at call time, so no
     * method depends on a host fixed when the proxy was built.
     */
    private val commonApi = RetrofitFactory.getRetrofit(null).create(
        CommonApi::class.java
    )


    override suspend fun uploadImage(f: RequestBody): Resource<out UploadImageResp?> {
        val response = commonApi.storeImage(
            UrlConfigDelegate.getBaseUrl() + "v3/store_image",
            f
        )

        return PlaybackStateCompatApi21.toResponseResult(response, "CommonServiceImpl uploadImage", true)
    }

    /**
     * Goes to the gateway-IPs host with a fixed scene query, wrapping the path in CdnUploadRep as
     * the request body.
     */
    override suspend fun getCdnUploadSign(path: String): Resource<out GetCdnUploadSignResp?> {
        val response = commonApi.getCdnUploadSign(
            UrlConfigDelegate.getGatewayIps() + "general_auth/get_signature?scene_id=jinbao",
            CdnUploadRep(path)
        )

        return PlaybackStateCompatApi21.toResponseResult(response, "CommonServiceImpl getUploadSign", true)
    }

    override suspend fun uploadLargeFile(
        uploadSign: String,
        cdnSign: Boolean,
        file: File,
        fileType: String
    ): Resource<out UploadCompleteResp?> {
        // Init, part and complete URLs here use the base URL, whereas the separate uploadInit,
        // uploadPart and uploadComplete methods use the primary hosts.
        val url = UrlConfigDelegate.getBaseUrl() + "api/galerie/cos_large_file/upload_init"

        val uploadInitReq = UploadInitReq()
            .setUploadSign(uploadSign)
            .setCdnSign(cdnSign)
            .setFileName(file.name)
        // The init request is serialized to JSON with Gson and sent as an application/json body.
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            Gson().toJson(uploadInitReq)
        )
        val response = commonApi.uploadLargeFileInit(url, body)
        Logger.i("CommonServiceImpl", "uploadLargeFile initResponse=$response")
        // If init is not a 2xx response, an ERROR Resource is returned at once, carrying the raw
        // HTTP status code and message; no part is sent and the file is not opened.
        if (!response.isSuccessful) {
            return Resource(
                status = Status.ERROR,
                data = null,
                code = response.raw().code(),
                message = response.raw().message()
            )
        }

        val url1 = UrlConfigDelegate.getBaseUrl() + "api/galerie/cos_large_file/upload_part"
        val len = file.length()
        val chunkSize = (5 * 1024 * 1024).toLong()
        // Rounds up so that a final partial chunk gets its own part: a 12,582,912-byte file is 2
        // full parts of 5,242,880 plus a remainder of 2,097,152, giving 3, while exactly
        // 10,485,760 bytes gives 2. An empty file gives 0, so the loop is skipped and complete is
        // sent straight after init.
        val totalPartNum = if (len % chunkSize != 0L) {
            len / chunkSize + 1
        } else {
            len / chunkSize
        }

        // Upload the file in 5 MB parts, stopping early at end of file
        val inputStream = FileInputStream(file)
        // One buffer serves every part; each part is built from it and awaited before the next
        // read overwrites it.
        val buffer = ByteArray(5 * 1024 * 1024)
        // Part numbers are 1-based, so the last part sent is numbered totalPartNum.
        for (i in 1..totalPartNum) {
            // read is the number of bytes actually filled and bounds the part body; it is -1 at
            // end of stream, which takes the else branch and ends the loop.
            val read = inputStream.read(buffer)
            if (read > 0) {
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                builder.addFormDataPart("upload_sign", uploadSign)
                // Each part repeats upload_sign and total_part_num, so the server can match every
                // part to the upload that init started.
                builder.addFormDataPart("total_part_num", totalPartNum.toString())
                builder.addFormDataPart("part_num1", i.toString())

                // The media type comes from the caller's fileType, and only the first read bytes
                // of the buffer are sent.
                val requestBody1 =
                    RequestBody.create(
                        MediaType.parse(fileType),
                        buffer,
                        0,
                        read
                    )
                builder.addFormDataPart("part_file1", null, requestBody1)

                val multipartBody = builder.build()

                val partResp = commonApi.uploadLargeFilePart(url1, multipartBody)

                Logger.i("CommonServiceImpl", "uploadLargeFile partResponse=$partResp")

                // A failed part ends the upload with an ERROR Resource carrying that part's HTTP
                // status; later parts and the complete request are not sent.
                if (!partResp.isSuccessful) {
                    return Resource(
                        status = Status.ERROR,
                        data = null,
                        code = partResp.raw().code(),
                        message = partResp.raw().message()
                    )
                }
            } else {
                break
            }
        }

        // A failure while closing is only logged and does not change the result.
        try {
            inputStream.close()
        } catch (e: IOException) {
            Logger.e("CommonServiceImpl", e)
        }

        val completeUrl = UrlConfigDelegate.getBaseUrl() + "api/galerie/cos_large_file/upload_complete"
        // The complete body holds only upload_sign, built with org.json rather than Gson.
        val completeJson = JSONObject()
        completeJson.put("upload_sign", uploadSign)
        val requestBodyComplete = RequestBody.create(
            MediaType.parse("application/json"),
            completeJson.toString()
        )

        val respComplete =
            commonApi.uploadLargeFileComplete(completeUrl, requestBodyComplete)
        Logger.i("CommonServiceImpl", "uploadLargeFile completeResponse=$respComplete")

        // The outcome of the complete request alone decides what uploadLargeFile returns once
        // every part has succeeded.
        return PlaybackStateCompatApi21.toResponseResult(
            respComplete,
            "uploadLargeFileComplete",
            true
        )
    }

    override suspend fun uploadInit(req: UploadInitReq): Resource<out UploadInitResp?> {
        val url = UrlConfigDelegate.getPrimaryHosts() + "api/galerie/cos_large_file/upload_init"
        val resp = commonApi.uploadInit(
            url,
            req
        )

        return PlaybackStateCompatApi21.toResponseResult(resp, "CommonServiceImpl uploadInit", true)
    }

    /**
     * Returns at once after enqueueing; the result arrives later through UploadPartCallback, which
     * maps it onto the listener.
     */
    override fun uploadPart(
        requestBody: RequestBody,
        apiEventListener: ApiEventListener<UploadPartResp?>
    ) {
        val url = UrlConfigDelegate.getPrimaryHosts() + "api/galerie/cos_large_file/upload_part"
        commonApi.uploadPartAsync(
            url,
            requestBody
        ).enqueue(UploadPartCallback(apiEventListener))
    }

    override suspend fun uploadVideo(f: RequestBody): Resource<UploadFileResp?> {
        val response = commonApi.uploadGeneralFile(
            UrlConfigDelegate.getBaseUrl() + "general_file",
            f
        )

        return PlaybackStateCompatApi21.toResponseResult(response, "CommonServiceImpl uploadVideo", true)
    }

    /**
     * Asynchronous like uploadPart: the request is enqueued and UploadCompleteCallback delivers
     * the outcome.
     */
    override fun uploadComplete(
        req: UploadCompleteReq,
        apiEventListener: ApiEventListener<UploadCompleteResp?>
    ) {
        val url = UrlConfigDelegate.getPrimaryHosts() + "api/galerie/cos_large_file/upload_complete"
        commonApi.uploadCompleteAsync(
            url,
            req
        ).enqueue(UploadCompleteCallback(apiEventListener))
    }

    override suspend fun getPublicFileUploadSign(req: GetUploadSignReq): Resource<out GetPublicUploadSignResp?> {
        val url = UrlConfigDelegate.getPrimaryHosts() + "api/galerie/public/signature"
        val response = commonApi.getPublicSignature(
            url,
            req
        )

        return PlaybackStateCompatApi21.toResponseResult(response, "CommonServiceImpl getPublicUploadSign", true)
    }

    override fun reportLogFileUrl(
        req: ReportLogFileURLReq,
        apiEventListener: ApiEventListener<ReportLogFileURLResp?>
    ) {
        // The host is one of two fixed addresses chosen by isHtjEnv, not taken from
        // UrlConfigDelegate like the other endpoints.
        val url = if (PlaybackStateCompatApi21.isHtjEnv()) {
            "http://files.staging.example/api/ant/message/common/file_address"
        } else {
            "https://logs.service.example/api/ant/message/common/file_address"
        }
        commonApi.reportLogFileUrlAsync(
            url,
            req
        ).enqueue(ReportLogFileUrlCallback(apiEventListener))
    }

    /**
     * Uses the same GetUploadSignReq as getPublicFileUploadSign, but a different path and response
     * type.
     */
    override suspend fun getFileUploadSign(req: GetUploadSignReq): Resource<out GetUploadSignResp?> {
        val url = UrlConfigDelegate.getPrimaryHosts() + "galerie/business/get_signature"
        val response = commonApi.getFileSignature(
            url,
            req
        )

        return PlaybackStateCompatApi21.toResponseResult(response, "CommonServiceImpl getFileUploadSign", true)
    }
}
