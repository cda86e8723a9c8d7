package app.video.player;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.player.render.view.FirstFrameDisplayListener;

import gl.renderer.egl.SurfaceHost;

import media.player.render.BitmapCallback;

/**
 * Player-side rendering controls layered on SurfaceHost.
 */
public interface VideoPlayer extends SurfaceHost {

    /**
     * 更新View的可视状态
     *
     * @param visibility View的可视状态
     */
    void setRenderEnabled(boolean visibility);

    /**
     * 设置回调
     *
     * @param renderTarget 输出对象
     */
    void bindRenderTarget(@NonNull BitmapCallback renderTarget, int rotation);

    /**
     * @deprecated 外部不建议使用
     * 获取view的截图
     * @return 截图
     */
    @Nullable
    @Deprecated
    Bitmap getSnapshot();

    /**
     * 设置画面大小
     *
     * @param videoWidth  宽
     * @param videoHeight 高
     */
    void setVideoSize(int videoWidth, int videoHeight);

    /**
     * 设置播放比例
     *
     * @param aspectRatio 比例
     */
    void setAspectRatio(int aspectRatio);

    /**
     * 设置画面旋转
     *
     * @param videoRotationDegree 旋转
     */
    void setVideoRotation(int videoRotationDegree);

    /**
     * 设置监听
     *
     * @param listener 监听
     */
    void setVideoDisplayedListener(@NonNull FirstFrameDisplayListener listener);

    /**
     * 停止渲染
     */
    void stopRendering();
}
