package com.valdanor.pinduoduo.threadpool;

import androidx.annotation.NonNull;

/**
 * A piece of a business that owns its own threads; each belongs to one {@link ThreadBiz}, and its
 * threads are named "Parent#Sub".
 */
public enum SubThreadBiz {
    /**
     * Base sits under Reserved, apart from the business groups.
     */
    Base(ThreadBiz.Reserved),
    Test(ThreadBiz.Test),
    StartUpSingle(ThreadBiz.Startup),
    Event(ThreadBiz.BS),
    EventDB(ThreadBiz.BS),
    AutoCleaner(ThreadBiz.BS),
    MangoFetcher(ThreadBiz.BS),
    VitaManager(ThreadBiz.BS),
    VitaFetcher(ThreadBiz.BS),
    VitaFsOperation(ThreadBiz.BS),
    PapmWorker(ThreadBiz.Papm),
    GalerieUpload(ThreadBiz.Network),
    GaleriePartTask(ThreadBiz.Network),
    QuickCall(ThreadBiz.Network),
    IrisCall(ThreadBiz.Network),
    IrisChain(ThreadBiz.Network),
    IrisDispatcher(ThreadBiz.Network),
    IrisMultiPointOutputStream(ThreadBiz.Network),
    IrisWorker(ThreadBiz.Network),
    IPCInvokerBindService(ThreadBiz.Bridge),
    IPCInvokerC(ThreadBiz.Bridge),
    IPCInvokerS(ThreadBiz.Bridge),
    JsApiWorker(ThreadBiz.HX),
    HybridCallNative(ThreadBiz.HX),
    InitMeco(ThreadBiz.Meco),
    MecoDexOptimizer(ThreadBiz.Meco),
    PlayerSdk(ThreadBiz.AVSDK),
    PlayerPreloader(ThreadBiz.AVSDK),
    PlayerRelease(ThreadBiz.AVSDK),
    AudioEngine(ThreadBiz.AVSDK),
    Rdnotify(ThreadBiz.AVSDK),
    Au(ThreadBiz.AVSDK),
    LiveAPM(ThreadBiz.Live),
    FloatWindow(ThreadBiz.Live),
    Face(ThreadBiz.Effect),
    FaceSwap(ThreadBiz.Effect),
    Segment(ThreadBiz.Effect),
    SegmentBody(ThreadBiz.Effect),
    SegmentHead(ThreadBiz.Effect),
    Gesture(ThreadBiz.Effect),
    PhotoTag(ThreadBiz.Effect),
    EffectDownload(ThreadBiz.Effect),
    EffectNativeMonitor(ThreadBiz.Effect),
    ChatSyncTask(ThreadBiz.Chat),
    ChatMSQueue(ThreadBiz.Chat),
    MarketPush(ThreadBiz.BS),
    PxqCommon(ThreadBiz.PXQ),
    MooreCommon(ThreadBiz.Moore);

    /**
     * Fixed for each constant, and many subs share one parent. For example, Event under BS names
     * its threads "BS#Event".
     */
    private final ThreadBiz parent;

    SubThreadBiz(ThreadBiz parent) {
        this.parent = parent;
    }

    /**
     * Never null, because every constant passes a parent.
     */
    @NonNull
    public ThreadBiz getParent() {
        return parent;
    }
}
