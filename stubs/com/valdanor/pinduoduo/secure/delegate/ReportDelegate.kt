/*
 * Stand-in for the hook through which the maker's security library reports. The stand-in library
 * is never initialised (see SecureNative), so it reports nothing through it.
 */
package com.valdanor.pinduoduo.secure.delegate

interface ReportDelegate {
    companion object {
        /** The hook in use, set at start-up. */
        @JvmStatic
        var impl: ReportDelegate? = null
    }
}
