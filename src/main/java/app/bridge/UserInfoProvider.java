package app.bridge;

import android.support.v4.media.session.PlaybackStateCompatApi21;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.report.ReportEnvironment;
import com.valdanor.pinduoduo.report.crash.SoLoader;
import com.valdanor.pinduoduo.appcore.app.AppInfo;

import app.common.KvStore;

import java.util.Map;

/**
 * 用户信息提供者类，为上报系统提供应用和用户信息
 * User Info Provider Class - Provides application and user information to the reporting system
 * <p>
 * 该类实现 ReportEnvironment 接口
 * This class implements the ReportEnvironment interface
 */
public class UserInfoProvider implements ReportEnvironment {

    /**
     * 添加通用参数到上报数据
     * Add common parameters to reporting data
     * <p>
     * 空实现
     * Empty implementation
     *
     * @param params 参数Map - Parameter map
     */
    @Override
    public void addCommonParams(@NonNull Map<String, String> params) {
    }

    /**
     * 添加额外参数到上报数据
     * Add extra parameters to reporting data
     * <p>
     * 空实现
     * Empty implementation
     *
     * @param params 参数Map - Parameter map
     */
    @Override
    public void addExtraParams(@NonNull Map<String, String> params) {
    }

    /**
     * 添加标签到上报数据
     * Add tags to reporting data
     * <p>
     * 空实现
     * Empty implementation
     *
     * @param tags 标签Map - Tag map
     */
    @Override
    public void addTags(@NonNull Map<String, String> tags) {
    }

    /**
     * 获取构建类型
     * Get build type
     * <p>
     * 返回应用版本号除以 100 的结果
     * Returns the application version code divided by 100
     *
     * @return 构建类型标识 - Build type identifier
     */
    @NonNull
    @Override
    public String getBuildType() {
        // Integer division drops the last two digits. For example, version code 61234 gives "612".
        return String.valueOf(AppInfo.getVersionCode() / 100);
    }

    /**
     * 获取区域信息
     * Get region information
     *
     * @return 始终为 null - Always null
     */
    @Nullable
    @Override
    public String getRegion() {
        return null;
    }

    /**
     * 判断是否为调试模式
     * Check if in debug mode
     *
     * @return 始终为 false - Always false
     */
    @Override
    public boolean isDebugMode() {
        return false;
    }

    /**
     * 判断是否为测试环境
     * Check if running in the test environment
     *
     * @return true表示测试环境 - true for the test environment
     */
    @Override
    public boolean isTestEnvironment() {
        return PlaybackStateCompatApi21.isHtjEnv();
    }

    /**
     * 获取会话ID
     * Get session ID
     *
     * @return 始终为 null - Always null
     */
    @Nullable
    @Override
    public String getSessionId() {
            return null;
    }

    /**
     * 获取应用ID
     * Get application ID
     *
     * @return 应用ID - Application ID
     */
    @NonNull
    @Override
    public String getAppID() {
        // A fixed string that is reported as is.
        return "YOUR_APP_ID";
    }

    /**
     * 获取渠道信息
     * Get channel information
     *
     * @return 渠道标识 - Channel identifier
     */
    @NonNull
    @Override
    public String getChannel() {
        return "2";
    }

    /**
     * 获取用户ID
     * Get user ID
     * <p>
     * 从持久化存储中读取 KV_DUO_ID
     * Reads KV_DUO_ID from persistent storage
     *
     * @return 用户ID，如果不存在返回空字符串 - User ID, returns empty string if not exists
     */
    @Nullable
    @Override
    public String getUid() {
        String duoId = KvStore.sDefault.getString("KV_DUO_ID", "");
        // The null check keeps this returning "" even if the store yields null.
        return duoId != null ? duoId : "";
    }

    /**
     * 获取进程名称
     * Get process name
     * <p>
     * 从持久化存储中读取 KV_PDD_ID
     * Reads KV_PDD_ID from persistent storage
     *
     * @return 存储的值，默认为空字符串 - Stored value, empty string by default
     */
    @Nullable
    @Override
    public String getProcessName() {
        // Returns the stored KV_PDD_ID value, and "" when the key is absent.
        return KvStore.sDefault.getString("KV_PDD_ID", "");
    }

    /**
     * 获取SoLoader实例
     * Get SoLoader instance
     *
     * @return 始终为 null - Always null
     */
    @Override
    public SoLoader getSoLoader() {
        return null;
    }

    /**
     * 获取业务名称
     * Get business name
     *
     * @return 业务名称 - Business name
     */
    @NonNull
    @Override
    public String getBizName() {
        return "shopco";
    }
}
