/*
 * Opens SearchHostActivity on click, building the intent with the fragment's host activity as the
 * context.
 */
package app.home.listener

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.valdanor.tormero.home.ui.SearchHostActivity

class SearchEntryClickListener(val fragment: Fragment): View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.startActivity(Intent(fragment.activity, SearchHostActivity::class.java))
    }
}
