/*
 * Attaches a PersonalRightsAdapter to the equityRecycler view found under the given root view.
 */
package com.valdanor.tormero.personal.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.shared.base.personal.adapter.PersonalRightsAdapter
import com.valdanor.tormero.personal.R

class PersonalEquityWrapper(private val rootView: View) {
    private val equityRecycler = rootView.findViewById<RecyclerView>(R.id.equityRecycler)

    private val adapter by lazy {
        PersonalRightsAdapter().also {
            equityRecycler.adapter = it
        }
    }

    init {
        // Reading the lazy property runs its block, so the adapter is attached during construction
        // rather than on first use.
        adapter
    }
}
