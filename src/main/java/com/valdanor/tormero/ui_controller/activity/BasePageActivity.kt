package com.valdanor.tormero.ui_controller.activity

/**
 * An activity that shows the app's tab pages; the pages paint its status bar to match them.
 */
open class BasePageActivity : BaseActivity()
