package app.network.config;

/**
 * The server addresses of one environment. Its callers read them both as getters and as Kotlin
 * properties, so it is a Java interface.
 */
public interface ServerConfig {
    String[] getHosts();

    String getBaseUrl();

    String getAdNetworkUrl();

    String getJinbaoUrl();

    String getDuoTUrl();

    String[] getFallbackIps();

    String getGatewayIps();

    String getPrimaryHosts();

    String getBackupHosts();

    String getStagingUrl();

    /**
     * The user centre pages live under the gateway portal, like the other mobile pages.
     */
    default String userCenter() {
        return getGatewayIps();
    }
}
