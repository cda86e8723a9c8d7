/*
 * Supplies one article fragment per title: titles sets the tab count, and articles pairs tabs with
 * catalogs by index. When the pager reattaches a fragment that already exists, instantiateItem
 * refreshes that fragment's list from its parent fragment instead of creating a new one.
 */
package app.college

import android.os.Bundle
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.valdanor.tormero.college.CollegeFragment
import com.valdanor.tormero.college.CollegeNoviceFragment
import com.valdanor.tormero.college.entity.CollegeArticleData

/**
 * Page adapter for the college article tabs.
 */
class CollegePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

  /**
   * May be null or shorter than titles; any tab without a matching catalog gets catalog id -1.
   */
  var articles: List<CollegeArticleData>? = null

  val titles = mutableListOf<String>()

  override fun getCount(): Int = titles.size

  /**
   * One article page per tab: a catalog's tab gets its id, the trailing tab, which has no catalog,
   * gets none (-1).
   */
  override fun getItem(position: Int): Fragment = CollegeNoviceFragment().apply {
    arguments = Bundle().apply {
      putInt("catalog_id", articles?.getOrNull(position)?.id ?: -1)
      putInt("tab_position", position)
    }
  }

  override fun getPageTitle(position: Int): CharSequence? = titles[position]

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val item = super.instantiateItem(container, position)
    // super returns the fragment it already holds when there is one, and getItem's arguments are
    // not built again, so an existing fragment gets its children pushed here; fragments with id -1
    // are left as they are.
    if (item is CollegeNoviceFragment && item.isActivityCreated) {
      if (item.catalogId != -1) {
        val parent = item.parentFragment
        if (parent is CollegeFragment) {
          val children = parent.findChildArticles(item.catalogId)
          item.adapter.apply {
            articles = children
            notifyDataSetChanged()
          }
        }
      }
    }
    return item
  }

}
