/*
 * Receives an image upload's outcome; on success the data is the URL.
 */
package app.upload.image

import app.resource.Resource

interface ImageUploadCallback {
    
    fun deliverResult(result: Resource<String>)
    
}
