/*
 * Fieldless class; @Keep protects it from removal or renaming during shrinking.
 */
package com.valdanor.tormero.network.model

import androidx.annotation.Keep

@Keep
class EmptyReq {
}
