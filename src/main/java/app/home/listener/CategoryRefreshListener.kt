package app.home.listener

import com.valdanor.tormero.home.ui.CategoryFragment
import e.n.a.a.c.j_2
import e.n.a.a.h.b_2

class CategoryRefreshListener(private val fragment: CategoryFragment) : b_2 {

    /**
     * A pull to refresh reloads the goods.
     */
    override fun a(refreshLayout: j_2) {
        fragment.reloadGoods()
    }
}
