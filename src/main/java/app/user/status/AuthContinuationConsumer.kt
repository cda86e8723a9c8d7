/*
 * Bridges a Consumer callback to a suspended coroutine by resuming it with a Boolean.
 */
package app.user.status

import androidx.core.util.Consumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class AuthContinuationConsumer<T>(val continuation: Continuation<Boolean>): Consumer<T> {
    override fun accept(t: T) {
        // Null or false resumes with false; a non-Boolean value makes the cast throw.
        continuation.resume((t as Boolean?) == true)
    }
}
