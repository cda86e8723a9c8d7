package kotlinx.android.synthetic.main.home_activity_top_goods

import android.app.Activity
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.valdanor.tormero.home.R

/*
 * The views of layout home_activity_top_goods, looked up in the activity as the retired
 * kotlin-android-extensions plugin did.
 */

val Activity.ivBack: ImageView
    get() = findViewById(R.id.ivBack)

/**
 * Each read searches the activity's content again. home_activity_top_goods must already be set as
 * that content.
 */
val Activity.tlHotList: TabLayout
    get() = findViewById(R.id.tlHotList)

val Activity.vpHotList: ViewPager
    get() = findViewById(R.id.vpHotList)
