/*
 * Lists the business tags under which threads and handlers are created, each carrying a short
 * name. The enum crosses a Parcel by position: writeToParcel writes ordinal(), and CREATOR reads
 * that int back and indexes values(). Both ends of a parcel therefore need the same constant
 * order. Inserting or reordering constants shifts every later number.
 */
package com.valdanor.pinduoduo.threadpool;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 业务类型
 */
public enum ThreadBiz implements Parcelable {
    /**
     * 音视频sdk
     */
    AVSDK("AV"),
    /**
     * 直播
     */
    Live("Live"),
    /**
     * 内容
     */
    Moore("Moore"),
    Sagera("Sagera"),
    /**
     * 拍小圈
     */
    PXQ("PXQ"),
    /**
     * 客服
     */
    CS("CS"),
    /**
     * 聊天
     */
    Chat("Chat"),
    /**
     * 搜索
     */
    Search("Search"),
    /**
     * 网络功能
     */
    Network("NW"),
    /**
     * AR,美颜,垫图,拍照等
     */
    Effect("Effect"),
    /**
     * 商品详情
     */
    Goods("Goods"),
    /**
     * UI组件
     */
    PddUI("PddUI"),
    /**
     * Business Support
     */
    BS("BS"),
    /**
     * Uno
     */
    Uno("Uno"),
    /**
     * Lego
     */
    Lego("Lego"),
    SECURE("SECURE"),
    /**
     * mall
     */
    Mall("Mall"),
    Wallet("Wallet"),
    Home("Home"),
    Comment("Comment"),
    Checkout("Checkout"),
    Login("Login"),
    /**
     * 前端hybrid
     */
    HX("HX"),
    /**
     * 出海SDK
     */
    BC("BC"),
    /**
     * 即时通讯
     */
    Almighty("Almighty"),
    ACT("ACT"),
    /**
     * 弹窗
     */
    Popup("Popup"),
    Startup("Startup"),
    /**
     * Horae 专题系统
     */
    Subjects("Subjects"),
    /**
     * 图片相关
     */
    Image("Image"),
    /**
     * dns
     */
    DNS("DNS"),
    /**
     * 个人中心
     */
    Personal("Personal"),
    Upgrade("Upgrade"),
    /**
     * 集约监控
     */
    Papm("Papm"),
    /**
     * 相簿业务（小专辑)
     */
    Album("Album"),
    /**
     * BS 下的 Tool 业务
     */
    Tool("Tool"),
    /**
     * BS 下的 Order模块
     */
    Order("Order"),
    /**
     * BS 下的 Map模块
     */
    Map("Map"),
    /**
     * 大图模型
     */
    Elfin("Elfin"),
    Router("Router"),
    STG("STG"),
    Tinker("Tinker"),
    FAS("FAS"),
    HTJ("HTJ"),
    /**
     * 性能检测
     */
    PDC("PDC"),
    /**
     * 性能分析
     */
    PA("PA"),
    /**
     * 二方测试框架
     */
    Meco("Meco"),
    SA("SA"),
    /**
     * 接入桥
     */
    Bridge("Bridge"),
    Test("Test"),
    IME("IME"),
    /**
     * 保留的线程业务
     */
    Reserved("RV");

    /**
     * A short tag for each constant, usually the constant's own name. Some are abbreviated, for
     * example AVSDK to AV, Network to NW and Reserved to RV.
     */
    @NonNull
    private final String shortName;

    ThreadBiz(@NonNull String shortName) {
        this.shortName = shortName;
    }

    @NonNull
    public String getShortName() {
        return shortName;
    }

    public static final Creator<ThreadBiz> CREATOR = new Creator<ThreadBiz>() {
        @Override
        @NonNull
        public ThreadBiz createFromParcel(@NonNull Parcel in) {
            // Maps a stored ordinal back to its constant. For example, writing Live gives 1, and
            // reading 1 gives Live back. An int outside 0 to values().length - 1 throws
            // ArrayIndexOutOfBoundsException.
            return ThreadBiz.values()[in.readInt()];
        }

        @Override
        @NonNull
        public ThreadBiz[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable array protocol
            // expects.
            return new ThreadBiz[size];
        }
    };

    @Override
    public int describeContents() {
        // Only an int is written, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // flags are ignored; the ordinal alone identifies the constant.
        dest.writeInt(this.ordinal());
    }
}
