/*
 * A TabLayout that replaces every tab's default view with a centered AppCompatTextView styled by
 * TabTextStyle, each time setupWithViewPager runs. Both constructors register a BoldTabListener
 * that receives this layout. Titles are written into those text views by setTitlesAtTabs. That
 * call only has an effect after setup, because before setup the custom views are missing.
 */
package com.valdanor.tormero.home.ui.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.viewpager.widget.ViewPager
import app.home.holder.BoldTabListener
import com.google.android.material.tabs.TabLayout
import com.valdanor.tormero.home.R

class CustomTabLayout : TabLayout {

    /**
     * Filled once, from the first tab's original typeface before it is made bold, and only while
     * still null. Later setups keep the first value captured.
     */
    var selectedTypeface: Typeface? = null

    private val titles: MutableList<String> = mutableListOf()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        addOnTabSelectedListener(BoldTabListener(this))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        addOnTabSelectedListener(BoldTabListener(this))
    }

    /**
     * Runs after each ViewPager setup and rebuilds every tab's view, which drops any titles set
     * earlier. Tab 0 starts bold.
     */
    private fun createTabViews() {
        for (i in 0 until tabCount) {
            getTabAt(i)?.let {
                val title = AppCompatTextView(context)
                title.gravity = Gravity.CENTER
                TextViewCompat.setTextAppearance(title, R.style.TabTextStyle)
                if (i == 0) {
                    if (selectedTypeface == null) {
                        selectedTypeface = title.typeface
                    }
                    title.setTypeface(title.typeface, Typeface.BOLD)
                }
                it.customView = title
            }
        }
    }

    override fun setupWithViewPager(viewPager: ViewPager?) {
        super.setupWithViewPager(viewPager)
        createTabViews()
    }

    override fun setupWithViewPager(viewPager: ViewPager?, autoRefresh: Boolean) {
        super.setupWithViewPager(viewPager, autoRefresh)
        createTabViews()
    }

    fun setTitlesAtTabs(titles: List<String>?) {
        // A list shorter than the tab count is rejected entirely; with 3 tabs and 2 titles nothing
        // changes. Extra entries beyond tabCount are stored but never shown.
        if (titles == null || titles.size < tabCount) {
            return
        }
        if (this.titles.size > 0) {
            this.titles.clear()
        }
        this.titles.addAll(titles)
        for (i in 0 until tabCount) {
            getTabAt(i)?.apply {
                val text = customView
                // Tabs whose custom view is not an AppCompatTextView keep their current text.
                if (text is AppCompatTextView) {
                    text.text = this@CustomTabLayout.titles[i]
                }
            }
        }
    }
}
