package kotlinx.android.synthetic.main.selection_fragment_not_login_layout

import android.widget.Button
import androidx.fragment.app.Fragment
import com.valdanor.tormero.selection.R

/*
 * The views of layout selection_fragment_not_login_layout, looked up in the fragment's view as the
 * retired kotlin-android-extensions plugin did.
 */

val Fragment.btnNotLogin: Button
    get() = view!!.findViewById(R.id.btnNotLogin)
