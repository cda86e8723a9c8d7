/*
 * Stand-in for the hook through which the maker's security library reads remote config. The
 * stand-in library is never initialised (see SecureNative), so it asks the hook nothing.
 */
package com.valdanor.pinduoduo.secure.delegate

interface ConfigDelegate {
    companion object {
        /** The hook in use, set at start-up. */
        @JvmStatic
        var impl: ConfigDelegate? = null
    }
}
