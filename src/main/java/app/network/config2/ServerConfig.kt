package app.network.config2

interface ServerConfig {
    fun getHosts(): Array<String>
    fun getBaseUrl(): String
    fun getAdNetworkUrl(): String
    fun getJinbaoUrl(): String
    fun getDuoTUrl(): String
    fun getFallbackIps(): Array<String>
    fun getGatewayIps(): String
    fun getPrimaryHosts(): String
    fun getBackupHosts(): String
    fun getStagingUrl(): String

    /**
     * The user centre pages live under the gateway portal, like the other mobile pages.
     */
    fun userCenter(): String = getGatewayIps()
}
