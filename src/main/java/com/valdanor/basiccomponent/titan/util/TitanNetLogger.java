package com.valdanor.basiccomponent.titan.util;

import androidx.annotation.Nullable;

/**
 * Holds the recorder of the long link's traffic; while there is none, nothing is recorded.
 */
public class TitanNetLogger {
    private static final TitanNetLogger INSTANCE = new TitanNetLogger();

    /**
     * Volatile, so a recorder set on one thread is seen by the others. It can be cleared at any
     * time, so read it once into a local and check that for null.
     */
    @Nullable
    private volatile ITitanNetLog titanNetLog;

    public interface ITitanNetLog {
        void recordTitanPush(String scene, long traffic);

        void recordTitanApiInfo(String api, long upSize, long downSize, long tcpTime, String apiCode);

        void recordTitanInnerInfo(String api, long upSize, long downSize, long tcpTime);

        void recordTitanPing(long traffic);

        void recordTitanConnect();

        void recordTitanConnectInfo(long dnsCost, long tcpCost, String api);
    }

    /**
     * One holder per process, made when the class loads.
     */
    public static TitanNetLogger getInstance() {
        return INSTANCE;
    }

    @Nullable
    public ITitanNetLog getITitanNetLog() {
        return titanNetLog;
    }

    public void setITitanNetLog(@Nullable ITitanNetLog titanNetLog) {
        this.titanNetLog = titanNetLog;
    }
}
