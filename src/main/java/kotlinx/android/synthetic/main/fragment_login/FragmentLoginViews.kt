package kotlinx.android.synthetic.main.fragment_login

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.valdanor.tormero.uikit.widget.CheckableImageView
import com.valdanor.tormero.uikit.widget.PddTitleBar
import com.valdanor.tormero.user.R

/*
 * The views of layout fragment_login, looked up in the fragment's view as the retired
 * kotlin-android-extensions plugin did.
 */

val Fragment.ivCheck: CheckableImageView
    get() = view!!.findViewById(R.id.ivCheck)

/**
 * view!! throws while the fragment has no view: before onCreateView returns, or after
 * onDestroyView. Each read searches the tree again.
 */
val Fragment.verifyCodeBtn: TextView
    get() = view!!.findViewById(R.id.verifyCodeBtn)

val Fragment.btnLogin: TextView
    get() = view!!.findViewById(R.id.btnLogin)

val Fragment.tvProtocol: TextView
    get() = view!!.findViewById(R.id.tvProtocol)

val Fragment.loginTitleBar: PddTitleBar
    get() = view!!.findViewById(R.id.loginTitleBar)

val Fragment.phoneInput: EditText
    get() = view!!.findViewById(R.id.phoneInput)

/**
 * The input and its clear icon are separate views, each looked up by its own id.
 */
val Fragment.verifyCodeInput: EditText
    get() = view!!.findViewById(R.id.verifyCodeInput)

val Fragment.phoneInputClear: ImageView
    get() = view!!.findViewById(R.id.phoneInputClear)

val Fragment.verifyCodeInputClear: ImageView
    get() = view!!.findViewById(R.id.verifyCodeInputClear)

val Fragment.passwordLoginBtn: TextView
    get() = view!!.findViewById(R.id.passwordLoginBtn)
