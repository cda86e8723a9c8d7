/*
 * Forwards a click on one tab to the owning tab view's OnTabClickListener, passing the position
 * fixed at construction.
 */
package app.tabview.listener;

import android.view.View;

import com.valdanor.tormero.uikit.widget.tabview.PddTabView;

public final class TabClickListener implements View.OnClickListener {
    public final PddTabView tabView;
    public final int position;

    public TabClickListener(PddTabView tabView, int position) {
        this.tabView = tabView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time, so a later change still applies; when it is null the
        // click is ignored.
        PddTabView.OnTabClickListener listener = this.tabView.onTabClickListener;
        if (listener != null) {
            listener.onTabClick(this.position);
        }
    }
}
