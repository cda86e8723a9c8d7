/*
 * Supplies the click action and the show decision for GoTopButton.
 */
package ui.gotop

interface GoTopCallback {

    fun onGoTopClicked()

    fun shouldShow(): Boolean
}
