/*
 * Routing contract: attach a Bundle, then launch from Context or Fragment.
 */
package tormero.router.api

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment

interface IRouter {

    fun with(bundle: Bundle?): IRouter?

    fun go(context: Context?)

    fun go(fragment: Fragment?)

}
