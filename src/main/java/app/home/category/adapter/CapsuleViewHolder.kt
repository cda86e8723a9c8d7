/*
 * Row holder for a capsule icon. It also carries the optional fragment that JumpClickListener uses
 * to launch its jump, so with a null fragment clicks do nothing.
 */
package app.home.category.adapter

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.valdanor.tormero.home.R

class CapsuleViewHolder(itemView: View, val fragment: Fragment?) : RecyclerView.ViewHolder(itemView) {
    val capsuleIcon: ImageView = itemView.findViewById(R.id.iv_home_capsule)
}
