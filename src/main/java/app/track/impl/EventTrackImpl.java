package app.track.impl;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.valdanor.core.track.api.IEventTrack;

/**
 * 事件跟踪器实现
 * <p>
 * IEventTrack 接口的实现类，with(Context) 与 with(Fragment) 都返回
 * TrackProvider.EventBuilder，不记录任何事件。
 */
public class EventTrackImpl implements IEventTrack {

    /**
     * The enclosing provider. It is required because outer.new EventBuilder() needs an instance of
     * TrackProvider.
     */
    final TrackProvider outer;

    public EventTrackImpl(TrackProvider outer) {
        this.outer = outer;
    }

    /**
     * 从 Context 创建事件构建器
     *
     * @param context 上下文（未使用）
     * @return TrackProvider.EventBuilder 实例
     */
    @Override
    public Builder with(Context context) {
        // Returns a new builder on every call. The context is not read, so null is accepted.
        return outer.new EventBuilder();
    }

    /**
     * 从 Fragment 创建事件构建器
     *
     * @param fragment Fragment 实例（未使用）
     * @return TrackProvider.EventBuilder 实例
     */
    @Override
    public Builder with(Fragment fragment) {
        // Same as with(Context): a new builder, and the fragment is never read.
        return outer.new EventBuilder();
    }

}
