/*
 * Bridges the upload callback to a coroutine by resuming the suspended caller with the result. A
 * second resume throws IllegalStateException.
 */
package app.upload.file

import app.resource.Resource
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class FileUploadContinuation(private val continuation: Continuation<Resource<FileUploadResp>>) : FileUploadCallback {
    
    override fun deliverResult(result: Resource<FileUploadResp>) {
        continuation.resume(result)
    }
    
}
