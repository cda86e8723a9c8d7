package app.network.config

/**
 * 将所有调用转发给当前的 delegate 配置
 */
object UrlConfigDelegate : ServerConfig {

    /**
     * Replacing this switches every later forwarded call to the new configuration. Values already
     * read are not updated.
     */
    @JvmField
    var delegate: ServerConfig = DefaultUrlConfig()

    /**
     * Each getter reads delegate at call time rather than caching it.
     */
    override fun getHosts(): Array<String> = delegate.getHosts()

    override fun getBaseUrl(): String = delegate.getBaseUrl()

    override fun getAdNetworkUrl(): String = delegate.getAdNetworkUrl()

    override fun getJinbaoUrl(): String = delegate.getJinbaoUrl()

    override fun getDuoTUrl(): String = delegate.getDuoTUrl()

    override fun getFallbackIps(): Array<String> = delegate.getFallbackIps()

    override fun getGatewayIps(): String = delegate.getGatewayIps()

    override fun getPrimaryHosts(): String = delegate.getPrimaryHosts()

    override fun getBackupHosts(): String = delegate.getBackupHosts()

    override fun getStagingUrl(): String = delegate.getStagingUrl()

    /**
     * The event tracking host, which callers join to "/t.gif": the configured URL without its
     * scheme (the event sender puts "https://" or "http://" before it) and trailing slash.
     */
    fun getStatsUrl(): String = delegate.getDuoTUrl().substringAfter("://").trimEnd('/')

}
