/*
 * Collects log files, zips them into one archive under the CoroutineUtils root, and uploads that
 * archive in parts. doUpload first gets an upload sign, then zips, calls uploadInit, splits the
 * zip into part files of at most 5 MiB, and launches one IO coroutine per part. An UploadCallback
 * is handed to every part upload and sends the completion request. Each failing step returns
 * early, and most of them report code -1 to the listener. uploadLogFiles and uploadLogTransit are
 * entry points that filter the paths and then call doUpload.
 */
package com.valdanor.tormero.base.upload.log

import android.text.TextUtils
import androidx.transition.ViewGroupUtilsApi14
import com.tencent.mars.xlog.PLog
import com.valdanor.tormero.network.protocol.common.GetPublicUploadSignResp
import com.valdanor.tormero.network.protocol.common.GetUploadSignReq
import com.valdanor.tormero.network.protocol.common.GetUploadSignResp
import com.valdanor.tormero.network.protocol.common.UploadInitReq
import com.valdanor.tormero.network.service.impl.CommonServiceImpl
import com.valdanor.tormero.network.vo.Status
import com.valdanor.pinduoduo.logger.Log
import app.core.foundation.log.LogUtil
import app.core.business.base.upload.multipart.UploadCounter
import app.core.business.util.common.IdGenerator
import app.core.business.util.common.helper.CoroutineUtils
import app.core.business.network.listener.ApiEventListener
import app.core.business.network.service.UploadService
import app.core.business.network.result.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.LinkedList
import java.util.zip.ZipOutputStream

object LogUploadManager {

    /**
     * Shared with UploadCallback, which sends the upload-complete request through this same
     * instance.
     */
    val uploadService: UploadService = CommonServiceImpl()

    /**
     * 上传日志文件
     * @param uuid 日志上报的uuid
     * @param uid 用户id
     * @param files 需要上传的文件
     * @param listener 回调接口
     */
    suspend fun doUpload(
        uuid: String?,
        uid: String?,
        files: List<File>,
        listener: ApiEventListener<String>?
    ) {
        //获取上传签名
        val uploadSign = getUploadSign(uid)
        // A null sign (any non-success result from getUploadSign) and a blank one both stop here,
        // before any file is touched.
        if (uploadSign.isNullOrBlank()) {
            // 异常，上传失败
            listener?.onError(-1, "uploadSign is null")
            Log.info("LogUploadManager", "uploadLog: uploadSign is null")
            return
        }
        // 压缩文件的存放路径，未初始化时为空
        val zipPath = if (!CoroutineUtils.isInitialized) {
            ""
        } else if (TextUtils.isEmpty("temp/upload_log.zip")) {
            CoroutineUtils.rootPath
        } else if ("temp/upload_log.zip".startsWith(File.separator)) {
            CoroutineUtils.rootPath + "temp/upload_log.zip"
        } else {
            // The path literal is non-empty and does not start with a separator, so this branch is
            // the one taken: rootPath + separator + temp/upload_log.zip. When CoroutineUtils is
            // not initialized the path is empty, and opening the stream below then fails, which
            // ends in the zip error.
            CoroutineUtils.rootPath + File.separator + "temp/upload_log.zip"
        }
        val zipFile = File(zipPath)
        // 确保压缩文件及其目录存在
        try {
            // An existing zip is reused, and FileOutputStream below truncates it. A failure to
            // create it is only logged, and the zip step still tries to open the path.
            if (!zipFile.exists()) {
                val parentFile = zipFile.parentFile
                if (parentFile != null) {
                    Log.info("Util.FileUtils", "createFileIfNeed isMkdirsSuccess %b", parentFile.mkdirs())
                }
                Log.info("Util.FileUtils", "createFileIfNeed isCreateSuccess %b", zipFile.createNewFile())
            }
        } catch (e: IOException) {
            Log.error("Util.FileUtils", "createFileIfNeed exception %s", e)
        }
        //压缩日志文件
        val fileArray = files.toTypedArray()
        var zipSuccess = false
        var zipStream: ZipOutputStream? = null
        try {
            zipStream = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipPath)))
            for (file in fileArray) {
                // Missing entries are skipped silently. A directory is added with its own name as
                // prefix, so its contents keep a folder in the archive. A plain file goes to the
                // archive root.
                if (file != null && file.exists()) {
                    if (file.isDirectory) {
                        CoroutineUtils.addToZip(zipStream, file, file.name + File.separator)
                    } else {
                        CoroutineUtils.addToZip(zipStream, file, "")
                    }
                }
            }
            // Set before flush; a flush error still ends the upload in the catch below.
            zipSuccess = true
            zipStream.flush()
        } catch (e: Exception) {
            Log.errorWithThrowable("ZipUtils", "zip file failed error", e)
            listener?.onError(-1, "zip file failed")
            // The finally block below still runs before this return, and uploadInit is never
            // called.
            return
        } finally {
            // Runs after both success and the early return above. Close errors are only logged, so
            // they never reach the listener.
            if (zipStream != null) {
                try {
                    zipStream.closeEntry()
                    zipStream.close()
                } catch (e: IOException) {
                    Log.info("ZipUtils", "close stream error : %s", e)
                }
            }
        }
        if (zipSuccess) {
            // This only registers deletion for when the JVM exits. The file stays in place for the
            // split and the part uploads below.
            zipFile.deleteOnExit()
            Log.info("LogUploadManager", "zip file length:${zipFile.length()}")
        }
        /* 上传流程
              ① 初始化  ② 按5M切分文件  ③ 执行分块上传  ④ 完成上传 */
        val responseInitData = uploadInit(uploadSign, "android_xlog.zip")
        // uploadInit returns SUCCESS only when the request succeeds and the response's isSuccess()
        // is true.
        if (responseInitData.status != Status.SUCCESS) {
            // 异常，上传失败
            listener?.onError(-1, "uploadInit failed")
            return
        }
        // 创建回调，负责完成上传并通知监听者
        val callback = UploadCallback(uuid, uploadSign, listener)
        // 获取上报分片子列表，如果分片子列表为空不走上报流程
        val createBlockPaths: ArrayList<String>? = if (TextUtils.isEmpty(zipPath)) {
            null
        } else {
            val blockFile = File(zipPath)
            val paths = ArrayList<String>()
            // 5242880 bytes is 5 × 1024 × 1024. Example: a 12,000,000-byte zip gives 12,000,000 /
            // 5,242,880 ≈ 2.29, which rounds up to 3, so the paths are upload_log.zip_0.part,
            // _1.part and _2.part. A zip at or under the limit is uploaded as is, as the only
            // path.
            if (blockFile.length() <= 5242880L) {
                paths.add(zipPath)
            } else {
                val blockCount = Math.ceil((blockFile.length() * 1.0f / 5242880f).toDouble()).toInt()
                for (i in 0 until blockCount) {
                    paths.add(blockFile.path + "_" + i + ".part")
                }
            }
            paths
        }
        //每个分片对应的后缀
        val createBlockUploadSigns = ArrayList<String>()
        if (createBlockPaths != null) {
            for (i in createBlockPaths.indices) {
                // Suffix i belongs to path i, for example _0, _1 and _2 for three parts. Both
                // lists are passed whole to every part upload together with its index.
                createBlockUploadSigns.add("_$i")
            }
        }

        // Only an empty zipPath leads here, because otherwise at least one path is added. The
        // listener is not called in this case.
        if (createBlockPaths == null || createBlockPaths.isEmpty()) {
            LogUtil.log(
                "MultiPartsUploading",
                "createBlockPaths is empty"
            )
            return
        }
        var b = false
        if (!TextUtils.isEmpty(zipPath)) {
            val zipFile = File(zipPath)
            if (zipFile.exists()) {
                // A single part is the zip itself, so nothing is split.
                if (1 == createBlockPaths.size) {
                    b = true
                } else {
                    try {
                        var from = 0L
                        var to = from + 5242880L
                        for (i in createBlockPaths.indices) {
                            val tmpPath = createBlockPaths[i]
                            // The value returned by Y becomes the start offset of the next part,
                            // and to is always one part size past that offset.
                            from = ViewGroupUtilsApi14.Y(zipPath, tmpPath, from, to)
                            to = from + 5242880L
                        }
                        // Whatever lies between the last returned offset and the file end goes to
                        // the last part path. Its end is the file length, not a fixed part size.
                        val lastLong = zipFile.length() - from
                        if (lastLong > 0) {
                            ViewGroupUtilsApi14.Y(
                                zipPath, createBlockPaths[createBlockPaths.size - 1], from, zipFile.length()
                            )
                        }
                        b = true
                    } catch (thr: Throwable) {
                        b = false
                        Log.errorWithThrowable("LogUploadManager", "split blocks failed", thr)
                        listener?.onError(-1, "split blocks err")
                    }
                }
            }
        }

        // b also stays false when the zip file is missing. That case returns with only a log entry
        // and no listener call.
        if (!b) {
            LogUtil.log("MultiPartsUploading", "split blocks err")
            return
        }

        // The counter is sized to the number of parts and is shared by all the part coroutines.
        val uploadCounter = UploadCounter(createBlockPaths.size)
        for (i in createBlockPaths.indices) {
            //每个分片在IO线程中并发上传
            CoroutineScope(Dispatchers.IO).launch {
                multiPartsUpload(
                    createBlockPaths,
                    i,
                    uploadSign,
                    createBlockUploadSigns,
                    uploadCounter,
                    callback
                )
            }
        }
    }

    /**
     * 获取上传签名
     */
    private suspend fun getUploadSign(uid: String?): String? {
        // Both branches request the public sign, so uid only decides whether
        // IdGenerator.generate() gets called.
        val apiResult: ApiResult<String> = if (!uid.isNullOrBlank() && !IdGenerator.generate().isNullOrBlank()) {
            getPublicFileUploadSign()
        } else {
            getPublicFileUploadSign()
        }
        // Any non-success status becomes null, which doUpload treats as a missing sign.
        return if (apiResult.status == Status.SUCCESS) {
            apiResult.data
        } else {
            null
        }
    }

    /**
     * 获取公共上传签名
     */
    private suspend fun getPublicFileUploadSign(): ApiResult<String> = withContext(Dispatchers.IO) {
        // Runs on Dispatchers.IO with the log bucket tag.
        val getUploadSignReq = GetUploadSignReq().setBucketTag("ant_log_b")
        val signResult: ApiResult<GetPublicUploadSignResp> = CoroutineUtils.runSuspend(LogUploadManager::class.java.simpleName) {
            uploadService.getPublicUploadSign(getUploadSignReq)
        }
        val getUploadSignResp =
            if (signResult.status == Status.SUCCESS) signResult.data else null
        val signature = if (getUploadSignResp?.signature.isNullOrBlank()) {
            null
        } else {
            getUploadSignResp?.signature
        }
        // Success needs a successful response with a non-blank signature. Otherwise an ERROR
        // result with code -1 and an empty message is returned.
        if (getUploadSignResp != null && !signature.isNullOrBlank()) {
            return@withContext ApiResult(Status.SUCCESS, signature, 0, null)
        } else {
            return@withContext ApiResult<String>(Status.ERROR, null, -1, "")
        }
    }

    /**
     * 获取文件上传签名
     */
    private suspend fun getFileUploadSign(): ApiResult<String> = withContext(Dispatchers.IO) {
        val getUploadSignReq = GetUploadSignReq().setBucketTag("ant_log_b")
        val signResult: ApiResult<GetUploadSignResp> = CoroutineUtils.runSuspend(LogUploadManager::class.java.simpleName) {
            uploadService.getFileUploadSign(getUploadSignReq)
        }
        val getUploadSignResp =
            if (signResult.status == Status.SUCCESS) signResult.data else null
        // Same flow as getPublicFileUploadSign, but the signature sits under result, so a null
        // result also yields ERROR.
        val signature = if (getUploadSignResp?.result?.signature.isNullOrBlank()) {
            null
        } else {
            getUploadSignResp?.result?.signature
        }
        if (getUploadSignResp != null && getUploadSignResp.result != null && !signature.isNullOrBlank()) {
            return@withContext ApiResult(Status.SUCCESS, signature, 0, null)
        } else {
            return@withContext ApiResult<String>(Status.ERROR, null, -1, "")
        }
    }

    /**
     * 上传初始化
     */
    private suspend fun uploadInit(uploadSign: String, fileName: String): ApiResult<Boolean> {
        val uploadInitReq = UploadInitReq()
            .setContentType("application/octet-stream")
            .setFileName(fileName)
            .setUploadSign(uploadSign)
        val apiResult1 =
            CoroutineUtils.runSuspend("${LogUploadManager::class.java.simpleName} uploadInit") {
                uploadService.uploadInit(uploadInitReq)
            }
        // A failed request and a response that is null or not isSuccess() both map to an ERROR
        // result carrying false.
        if (apiResult1.status != Status.SUCCESS) {
            return ApiResult(Status.ERROR, false, -1, "")
        }
        val resp = apiResult1.data
        return if (resp?.isSuccess() == true) {
            ApiResult(Status.SUCCESS, true, 0, null)
        } else ApiResult(Status.ERROR, false, -1, "")
    }

    /**
     * 上传本地日志文件
     * @param filePathList 上传日志地址的List
     */
    suspend fun uploadLogFiles(
        filePathList: List<String>,
        uuid: String?,
        uid: String?,
        listener: ApiEventListener<String>?,
    ) {
        // An empty list returns without calling the listener.
        if (filePathList.isEmpty()) {
            return
        }
        // Flushes the log appender with true before the files are read, so entries still buffered
        // are written into them first.
        PLog.appenderFlush(true)
        val logFileList = LinkedList<File>()
        for (path in filePathList) {
            val file = File(path)
            //确保文件存在才去上传
            if (file.exists()) {
                logFileList.add(file)
            }
        }

        // Suspends until signing, zipping, init and splitting are done. The part uploads keep
        // running after it returns.
        doUpload(uuid, uid, logFileList, listener)
    }

    /**
     * 在协程中执行日志上传的任务
     */
    fun uploadLogTransit(
        filePathList: List<String>,
        uuid: String?,
        uid: String?,
        apiEventListener: ApiEventListener<String>?,
    ): suspend CoroutineScope.() -> Unit = {
        uploadLogFiles(
            filePathList,
            uuid,
            uid,
            apiEventListener
        )
    }
}
