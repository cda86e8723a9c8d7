package com.valdanor.tormero.home.ui

import android.os.Bundle
import com.valdanor.tormero.home.R
import com.valdanor.tormero.ui_controller.activity.BaseActivity

/**
 * 搜索页: hosts the search fragment, which reads the query from the "keyword" extra.
 */
class SearchHostActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain R.id.container, the slot the search fragment is added to.
        setContentView(R.layout.home_activity_search_host)

        // After recreation the fragment manager restores the search page itself.
        if (savedInstanceState == null) {
            val searchMainFragment = SearchMainFragment().apply {
                // Intent extras are handed to the fragment unchanged as its arguments.
                arguments = intent.extras
            }
            // commit() only schedules the transaction, so the fragment is not yet attached when
            // onCreate returns.
            supportFragmentManager.beginTransaction().add(R.id.container, searchMainFragment).commit()
        }
    }
}
