/*
 * Hosts a LoadMoreFragment in a translucent-status screen opened by the load_more route, and
 * passes the launching intent's extras on as the fragment's arguments.
 */
package com.valdanor.tormero.home.ui

import android.os.Bundle
import android.view.WindowManager
import com.valdanor.tormero.home.R
import com.valdanor.tormero.ui_controller.activity.BaseActivity
import com.valdanor.router.annotation.Route

/**
 * 加载更多
 */
@Route("load_more")
internal class LoadMoreActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        setContentView(R.layout.home_activity_load_more)

        val loadMoreFragment = LoadMoreFragment().apply {
            // The fragment reads its options from the same extras the activity was started with.
            arguments = intent.extras
        }

        // The fragment is added only on the first onCreate; after recreation the restored one is kept.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().let {
            it.add(R.id.container, loadMoreFragment)
            it.commit()
        }
    }
}
