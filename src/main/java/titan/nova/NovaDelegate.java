/*
 * Supplies the host-specific inputs for Nova setup. NovaWrapper.init reads them under its lock
 * after the native library loads: the application context for the log level, the network listener
 * and TitanLogic.init, then the default shard and the setup config, where a null only skips that
 * step and logs an error.
 */
package titan.nova;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.jni.DataStructure.StNovaSetupConfig;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StShardInfo;

import java.util.Map;

/**
 * 对nova提供的定制内容
 */
public interface NovaDelegate {
    /**
     * 获取对应nova的config
     * 返回值可以为null，会判空处理
     */
    @Nullable
    public StNovaSetupConfig getNovaConfig();

    /**
     * 获得context
     * 返回值一定不为null
     */
    @NonNull
    public Context getApplicationContext();

    /**
     * 获取对应nova需要设置的当前默认分片是哪个。
     * 返回值可以为null，会判空处理
     */
    @Nullable
    public StShardInfo getCurrentDefaultStShardInfo();

    public boolean loadSo(@NonNull String soName);

    /**
     * 上报nova性能指标
     */
    public void ReportNovaProfile(int type,
                                  @Nullable Map<String,String> strCustomLabel,
                                  @Nullable Map<String,String> strInfo,
                                  @Nullable Map<String,Long> numInfo);
}
