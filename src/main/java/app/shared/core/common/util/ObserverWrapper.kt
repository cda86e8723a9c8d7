package app.shared.core.common.util

import androidx.lifecycle.Observer

/**
 * An observer written as a lambda: each value the LiveData emits is handed to [onValue].
 */
class ObserverWrapper<T>(private val onValue: (T) -> Unit) : Observer<T> {
    override fun onChanged(value: T) {
        // LiveData calls observers on the main thread, so onValue runs there.
        onValue(value)
    }
}
