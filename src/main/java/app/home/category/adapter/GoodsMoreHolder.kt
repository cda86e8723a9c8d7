/*
 * Bare view holder that adds nothing to RecyclerView.ViewHolder.
 */
package app.home.category.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GoodsMoreHolder(view: View) : RecyclerView.ViewHolder(view)
