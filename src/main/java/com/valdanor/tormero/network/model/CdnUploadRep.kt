/*
 * Server reply carrying one bucket_tag; @Keep shields the class from code shrinking.
 */
package com.valdanor.tormero.network.model

import androidx.annotation.Keep

@Keep
data class CdnUploadRep(
    val bucket_tag: String // 上传bucket id
)
