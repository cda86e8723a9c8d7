/*
 * Empties the stored history keyword string, then sets the fragment view model's history LiveData
 * to null so its observers react.
 */
package app.home.listener

import android.view.View
import app.common.KvStore
import com.valdanor.tormero.home.ui.SearchKeywordFragment

class ClearHistoryClickListener(val fragment: SearchKeywordFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val model = fragment.getViewModel()
        // 清空
        KvStore.getDefault().putString("KV_HISTORY_KEYWORD", "")

        // 去除历史搜索词
        model.historyKeywordsLiveData.value = null
    }

}
