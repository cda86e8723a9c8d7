package tormero.router.api

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * A routing step. with() may return null, and both go() overloads take nullable hosts.
 */
interface Router2 {

    fun with(bundle: Bundle?): Router2?

    fun go(context: Context?)

    fun go(fragment: Fragment?)

}
