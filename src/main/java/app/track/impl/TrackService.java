package app.track.impl;

import androidx.annotation.NonNull;

import com.valdanor.core.track.api.IEventTrack;

/**
 * 埋点服务接口
 * <p>
 * 提供错误上报器、事件发送器、埋点桥接器与事件跟踪器。
 * <p>
 * 实现类:
 * - TrackProvider
 */
public interface TrackService {

    /**
     * 获取错误上报器
     *
     * @return ReportSink 实例（非空）
     */
    @NonNull
    report.sink.ReportSink getErrorReporter();

    /**
     * 获取事件发送器
     *
     * @return ReportEvent 实例（非空）
     */
    @NonNull
    report.api.ReportEvent getSender();

    /**
     * 获取埋点桥接器
     *
     * @return ReportTarget 实例（非空）
     */
    @NonNull
    report.api.ReportTarget getBridge();

    /**
     * 获取事件跟踪器
     *
     * @return IEventTrack 实例（非空）
     */
    @NonNull
    IEventTrack getEventTrack();
}
