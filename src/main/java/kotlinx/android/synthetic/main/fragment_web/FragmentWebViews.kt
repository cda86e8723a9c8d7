package kotlinx.android.synthetic.main.fragment_web

import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.valdanor.tormero.uikit.widget.BlankPageView
import com.valdanor.tormero.uikit.widget.PddTitleBar
import com.valdanor.tormero.web.R

/*
 * The views of layout fragment_web, looked up in the fragment's view as the retired
 * kotlin-android-extensions plugin did.
 */

val Fragment.titleBar: PddTitleBar
    get() = view!!.findViewById(R.id.titleBar)

/**
 * view!! throws outside the span from onCreateView to onDestroyView. Every read runs findViewById
 * afresh.
 */
val Fragment.flWebContainer: FrameLayout
    get() = view!!.findViewById(R.id.flWebContainer)

val Fragment.srlRefreshContainer: SmartRefreshLayout
    get() = view!!.findViewById(R.id.srlRefreshContainer)

val Fragment.flWebViewContainer: FrameLayout
    get() = view!!.findViewById(R.id.flWebViewContainer)

val Fragment.bpvNetworkError: BlankPageView
    get() = view!!.findViewById(R.id.bpvNetworkError)

val Fragment.clNotLoginContainer: LinearLayout
    get() = view!!.findViewById(R.id.clNotLoginContainer)

val Fragment.tvToLogin: TextView
    get() = view!!.findViewById(R.id.tvToLogin)

/**
 * The same name on Fragment is also declared in the selection_fragment_not_login_layout package.
 * Importing both by name in one file is ambiguous.
 */
val Fragment.btnNotLogin: Button
    get() = view!!.findViewById(R.id.btnNotLogin)
