package com.valdanor.tormero.services.mediabrowser

import android.os.Bundle

/**
 * The media browser page (route "media_browser"): its callers build the extras it opens with,
 * the MediaData list under "MEDIA_LIST" and the index to show first under "POSITION".
 */
interface IMediaBrowserService {

    class Builder {
        /**
         * Each Builder gets its own Bundle; newBuilder never shares one between callers.
         */
        val bundle = Bundle()
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
