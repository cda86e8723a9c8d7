package kotlinx.android.synthetic.main.push_notification_dialog_layout

import android.widget.Button
import androidx.fragment.app.Fragment
import com.valdanor.tormero.R

/*
 * The views of layout push_notification_dialog_layout, looked up in the fragment's view as the
 * retired kotlin-android-extensions plugin did.
 */

val Fragment.btnOpenPushNotification: Button
    get() = view!!.findViewById(R.id.btnOpenPushNotification)
