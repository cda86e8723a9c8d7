package kotlinx.android.synthetic.main.activity_debug

import android.app.Activity
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import com.valdanor.tormero.debug.R
import com.valdanor.tormero.uikit.widget.PddTitleBar

/*
 * The views of layout activity_debug, looked up in the activity as the retired
 * kotlin-android-extensions plugin did.
 */

val Activity.titleBar: PddTitleBar
    get() = findViewById(R.id.titleBar)

/**
 * Each of these properties runs findViewById again on every read, with nothing cached. Inside a
 * loop, read it once into a local.
 */
val Activity.tv_env: TextView
    get() = findViewById(R.id.tv_env)

/**
 * These work only after the activity has set activity_debug as its content. An id not found there
 * throws at the read instead of yielding null.
 */
val Activity.switch_env: Switch
    get() = findViewById(R.id.switch_env)

val Activity.tv_http_env: TextView
    get() = findViewById(R.id.tv_http_env)

val Activity.switch_http_env: Switch
    get() = findViewById(R.id.switch_http_env)

val Activity.tv_canary_header: TextView
    get() = findViewById(R.id.tv_canary_header)

val Activity.switch_canary_header: Switch
    get() = findViewById(R.id.switch_canary_header)

val Activity.switch_logcat: Switch
    get() = findViewById(R.id.switch_logcat)

val Activity.appInfo: TextView
    get() = findViewById(R.id.appInfo)

val Activity.btnDirectUploadLog: Button
    get() = findViewById(R.id.btnDirectUploadLog)

val Activity.btn_query_ab: Button
    get() = findViewById(R.id.btn_query_ab)

val Activity.btn_query_ab_test: Button
    get() = findViewById(R.id.btn_query_ab_test)

val Activity.btn_query_exp: Button
    get() = findViewById(R.id.btn_query_exp)

val Activity.btn_query_config: Button
    get() = findViewById(R.id.btn_query_config)

val Activity.btn_update_ab: Button
    get() = findViewById(R.id.btn_update_ab)

val Activity.btn_crash_test: Button
    get() = findViewById(R.id.btn_crash_test)
