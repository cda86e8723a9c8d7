package kotlinx.android.synthetic.main.home_fragment_search_main

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valdanor.tormero.home.R
import com.valdanor.tormero.uikit.widget.ClearEditText

/*
 * The views of layout home_fragment_search_main, looked up in the fragment's view as the retired
 * kotlin-android-extensions plugin did.
 */

val Fragment.flBack: View
    get() = view!!.findViewById(R.id.flBack)

/**
 * view!! throws while the fragment has no view. Each read searches the tree again.
 */
val Fragment.etSearch: ClearEditText
    get() = view!!.findViewById(R.id.etSearch)

val Fragment.tvCancelOrSearch: TextView
    get() = view!!.findViewById(R.id.tvCancelOrSearch)

val Fragment.flSearchKeyword: FrameLayout
    get() = view!!.findViewById(R.id.flSearchKeyword)

val Fragment.flSearchResult: FrameLayout
    get() = view!!.findViewById(R.id.flSearchResult)

/**
 * The snake_case name is the view id exactly as the layout gives it.
 */
val Fragment.home_search_suggestion_container: FrameLayout
    get() = view!!.findViewById(R.id.home_search_suggestion_container)
