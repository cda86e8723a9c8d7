/*
 * Uploads one part of a split log file as a multipart request and reports the outcome through a
 * CountDownResult that is shared by all parts. The part number and total come from the position of
 * the path in blockPaths. Each confirmed part raises the shared count, and success is reported
 * when the count reaches total. The first failure or exception clears the active flag, which stops
 * any later report.
 */
package com.valdanor.tormero.base.upload.log

import com.valdanor.tormero.network.protocol.common.UploadPartReq
import com.valdanor.tormero.network.protocol.common.UploadPartResp
import h.l.b.b.d.a.ApiEventCallback
import h.l.b.b.d.a.CountDownResult
import h.l.b.b.d.a.LogUploadCallback
import h.l.b.m.e.ApiEventListener
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * i is a zero-based index into blockPaths, so an out-of-range i throws. For example, i=0 with
 * three paths sends part 1 of 3.
 */
fun uploadPart(blockPaths: List<String>, i: Int, signature: String, uploadTags: List<String>, countDownResult: CountDownResult, callback: LogUploadCallback) {
    val allPartPathSize = blockPaths.size
    val partPath = blockPaths[i]
    val idx = i + 1
    val partNum = allPartPathSize
    val request = UploadPartReq()
        .setTotalPartNum(partNum)
        .setPartNum1(idx)
        .setUploadSign(signature)
    // A tag is set only when uploadTags has an entry at this index, so a shorter list leaves the
    // later parts untagged.
    if (i < uploadTags.size) {
        request.tag = uploadTags[i]
    }
    val file = File(partPath)
    request.file = file
    val listener = object : ApiEventListener() {
        override fun onDataReceived(data: Any?) {
            val responseData = data as UploadPartResp?
            // Part files of a split log are removed once their upload has been answered
            if (allPartPathSize > 1) {
                file?.delete()
            }
            if (responseData != null && !responseData.hasErrorCode() &&
                responseData.uploadedPartNumList != null && responseData.uploadedPartNumList.isNotEmpty()) {
                // The part counts as confirmed only if the first entry in uploadedPartNumList
                // equals idx. For example, idx 2 with [2] succeeds, while [3] falls through to the
                // failure branch.
                val result: Int? = responseData.uploadedPartNumList?.get(0)
                if (result != null && result == idx) {
                    // Success is reported only once every part has been confirmed
                    if (countDownResult.active && ++countDownResult.count == countDownResult.total) {
                        callback.onSuccess()
                        // With total 3, the third confirmed part raises count to 3 and fires
                        // onSuccess. Clearing active then ignores any later responses.
                        countDownResult.active = false
                    }
                    return
                }
            }
            // Only the first failure is reported
            if (countDownResult.active) {
                countDownResult.active = false
                callback.onFailure("upload ${file?.name} err, reason:${if (responseData != null) responseData.toString() else null}")
            }
        }

        // Exceptions share the same one-time failure check as error responses.
        override fun onException(errorCode: Int, reason: String) {
            if (countDownResult.active) {
                countDownResult.active = false
                callback.onFailure("upload ${file?.name} err, reason:$reason")
            }
        }
    }
    val partFile = request.file
    val uploadSign = request.uploadSign
    val totalPartNum = request.totalPartNum
    val partNum1 = request.partNum1
    // The form field names are the ones this request sends to the upload service.
    val fileBody = RequestBody.create(MediaType.b("application/octet-stream"), partFile)
    val multipartBody = MultipartBody.Builder()
        .setType(MultipartBody.f)
        .addFormDataPart("part_file1", partFile.name, fileBody)
        .addFormDataPart("upload_sign", uploadSign)
        .addFormDataPart("total_part_num", totalPartNum.toString())
        .addFormDataPart("part_num1", partNum1.toString())
        .build()
    // The call returns before the response arrives, and the listener runs later.
    LogUploadManager.uploadService.uploadPart(multipartBody, ApiEventCallback(listener))
}
