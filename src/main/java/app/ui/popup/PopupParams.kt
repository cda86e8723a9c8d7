/*
 * Holds the size, content view and dim settings that PopupBuilder copies into each new popup;
 * sizes default to wrap content.
 */
package app.ui.popup

import android.view.View
import android.view.ViewGroup

@PublishedApi
internal class PopupParams {
  var width: Int = ViewGroup.LayoutParams.WRAP_CONTENT

  var height: Int = ViewGroup.LayoutParams.WRAP_CONTENT

  var contentView: View? = null

  var dimBehind: Boolean = false

  var dimParent: ViewGroup? = null
}
