/*
 * Provides tracking components that record nothing. The error sink drops every report, the sender
 * and bridge are stub classes, and the event tracker hands out EventBuilder instances whose chain
 * calls return the same builder. Each getter creates a new object on every call and passes this
 * provider to the stub's constructor. Callers can keep their tracking chains and call track(),
 * which only returns an empty map.
 */
package app.track.impl;

import androidx.annotation.NonNull;

import com.valdanor.core.track.api.IEventTrack;
import com.valdanor.core.track.api.pmm.params.ErrorReportParams;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点实现提供者
 * <p>
 * 提供一组不做任何上报的埋点组件：
 * - 错误上报器: 忽略所有上报
 * - 事件发送器: SenderStub
 * - 埋点桥接器: BridgeStub
 * - 事件跟踪器: EventTrackImpl，返回 EventBuilder
 */
public class TrackProvider implements TrackService {

    /**
     * 获取错误上报器
     * <p>
     * 返回的上报器忽略所有上报
     *
     * @return 错误上报器 sink
     */
    @Override
    public report.sink.ReportSink getErrorReporter() {
        // Both sink methods have empty bodies, so custom and error reports are accepted and then
        // dropped without being stored.
        return new report.sink.ReportSink() {
            @Override
            public void submit(@NonNull report.params.CustomReportParams params) {}
            @Override
            public void reportError(@NonNull ErrorReportParams params) {}
        };
    }

    /**
     * 获取事件发送器
     *
     * @return 事件发送器
     */
    @Override
    public report.api.ReportEvent getSender() {
        // A fresh sender per call; its constructor does not keep the provider. Its onError only
        // writes to the log.
        return new SenderStub(this);
    }

    /**
     * 获取埋点桥接器
     *
     * @return 埋点桥接器
     */
    @Override
    public report.api.ReportTarget getBridge() {
        return new BridgeStub(this);
    }

    /**
     * 获取事件跟踪器
     *
     * @return IEventTrack 实例
     */
    @Override
    public IEventTrack getEventTrack() {
        // The tracker needs this provider because EventBuilder is an inner class, created as
        // outer.new EventBuilder().
        return new EventTrackImpl(this);
    }

    /**
     * 事件构建器
     * <p>
     * 所有链式方法直接返回自身，getEventMap() 与 track() 返回空 Map
     */
    public class EventBuilder implements IEventTrack.Builder<Object> {

        @Override
        public Map<String, String> getEventMap() {
            // Returns a new empty mutable map each time, so entries a caller adds to it reach
            // nothing else.
            return new HashMap<>();
        }

        @Override
        public Map<String, String> track() {
            // track() sends nothing and, like getEventMap, returns a new empty map.
            return new HashMap<>();
        }

        @Override
        public IEventTrack.Builder append(String key, int value) {
            // Every chain method ignores its arguments and returns this same builder, so a chain
            // such as append("a", 1).click().track() ends with an empty map.
            return this;
        }

        @Override
        public IEventTrack.Builder append(String key, Object value) {
            return this;
        }

        @Override
        public IEventTrack.Builder append(String key, String value) {
            return this;
        }

        @Override
        public IEventTrack.Builder append(String key, boolean value) {
            return this;
        }

        @Override
        public IEventTrack.Builder appendIf(boolean condition, String key, String value) {
            // The condition is never checked; the builder comes back either way.
            return this;
        }

        @Override
        public IEventTrack.Builder appendSafely(String key, Object value) {
            return this;
        }

        @Override
        public IEventTrack.Builder appendSafely(String key, String value) {
            return this;
        }

        @Override
        public IEventTrack.Builder appendTrans(Object first, Object second, Object third) {
            // All three arguments are ignored, as in the two-argument form below.
            return this;
        }

        @Override
        public IEventTrack.Builder appendTrans(String key, Object value) {
            return this;
        }

        @Override
        public IEventTrack.Builder click() {
            return this;
        }

        @Override
        public IEventTrack.Builder idx(int index) {
            return this;
        }

        @Override
        public IEventTrack.Builder impr() {
            return this;
        }

        @Override
        public IEventTrack.Builder leftSlide() {
            return this;
        }

        @Override
        public IEventTrack.Builder listId(String listId) {
            return this;
        }

        @Override
        public IEventTrack.Builder mainSection() {
            return this;
        }

        @Override
        public IEventTrack.Builder op(IEventTrack.Op op) {
            // The operation is not recorded, so click(), impr() and op(...) leave the builder in
            // the same state.
            return this;
        }

        @Override
        public IEventTrack.Builder pageElSn(int elSn) {
            return this;
        }

        @Override
        public IEventTrack.Builder pageElement(String element) {
            return this;
        }

        @Override
        public IEventTrack.Builder pageSection(String section) {
            return this;
        }

        @Override
        public IEventTrack.Builder pddId() {
            return this;
        }

        @Override
        public IEventTrack.Builder realTime() {
            return this;
        }

        @Override
        public IEventTrack.Builder rightSlide() {
            return this;
        }

        @Override
        public IEventTrack.Builder subOp(String subOp) {
            return this;
        }
    }
}
