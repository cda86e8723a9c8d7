/*
 * View holder that looks up its HomeCircleTextSwitcher once, at creation, so binding code need not
 * search again.
 */
package app.home.category.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.tormero.home.R
import com.valdanor.tormero.home.ui.widget.HomeCircleTextSwitcher

/**
 * 滚动消息
 */
class MessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView)  {
    val messageSwitcher: HomeCircleTextSwitcher = itemView.findViewById(R.id.ts_home_message_text)
}
