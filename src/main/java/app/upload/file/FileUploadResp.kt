/*
 * Result of a successful file upload: the URL, plus the request's sign token stored as vid.
 */
package app.upload.file

data class FileUploadResp(val url: String?, val vid: String?)
