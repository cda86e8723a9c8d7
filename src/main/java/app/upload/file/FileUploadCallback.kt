/*
 * Receives the outcome of a file upload, wrapped as a Resource.
 */
package app.upload.file

import app.resource.Resource

interface FileUploadCallback {
    
    fun deliverResult(result: Resource<FileUploadResp>)
    
}
