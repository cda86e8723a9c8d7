/*
 * Contract for a media control bar: bind a player, attach to a parent view, show or hide, enable,
 * and release.
 */
package app.video.api;

import android.view.View;

public interface VideoController {

    /**
     * 设置播放器
     */
    public void setPlayer(LifecycleCallback player);

    /**
     * 添加到指定父控件
     */
    public void attachTo(View parent);

    /**
     * 隐藏
     */
    public void hide();

    /**
     * 显示
     */
    public void show();

    /**
     * 销毁
     */
    public void release();

    /**
     * 设置是否可用
     */
    public void setEnabled(boolean enabled);
}
