/*
 * Contract for a video render target. It accepts a data source, size, aspect ratio, mute and
 * rotation settings, and renders frames on request to a BitmapCallback. It also exposes its
 * Android View, which may be null, and a displayed-video listener, and is torn down with release.
 * getSnapshot is deprecated and may return null.
 */
package media.player.render;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.video.render.state.ViewListener;

public interface RenderView {

    /**
     * 设置数据源
     */
    void setDataSource(final String dataSource);

    void setSize(int width, int height);

    /**
     * 设置比例
     */
    void setAspectRatio(int aspectRatio);

    /**
     * 设置静音
     */
    void setMuted(boolean muted);

    /**
     * 设置rotation
     */
    void setVideoRotation(int rotation);


    /**
     * 渲染
     *
     * @param callback  渲染结果
     * @param operation 操作
     */
    void renderFrame(@NonNull BitmapCallback callback, int operation);

    /**
     * 获取View
     */
    @Nullable
    View getView();

    /**
     * 释放
     */
    void release();

    /**
     * 获取当前快照
     */
    @Deprecated
    @Nullable
    Bitmap getSnapshot();


    /**
     * 视频显示监听器
     */
    void setVideoDisplayedListener(@NonNull ViewListener listener);
}
