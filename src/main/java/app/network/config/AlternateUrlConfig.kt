/*
 * Supplies ServerConfig values from fixed literals and from ServerAddresses. It takes effect only
 * once it is assigned to UrlConfigDelegate.delegate, whose default is DefaultUrlConfig.
 */
package app.network.config

import app.network.addresses.ServerAddresses

class AlternateUrlConfig : ServerConfig{

    override fun getHosts(): Array<String> = ServerAddresses.backupHosts

    override fun getBaseUrl(): String = "http://test-gateway.example/"

    override fun getAdNetworkUrl(): String = ServerAddresses.firstServiceAddress

    /**
     * Returns the same string as getBaseUrl.
     */
    override fun getJinbaoUrl(): String = "http://test-gateway.example/"

    override fun getDuoTUrl(): String = ServerAddresses.thirdServiceAddress

    /**
     * Fallback IPs come from ServerAddresses.primaryHosts, and the gateway value from secondServiceAddress.
     */
    override fun getFallbackIps(): Array<String> = ServerAddresses.primaryHosts

    override fun getGatewayIps(): String = ServerAddresses.secondServiceAddress

    override fun getPrimaryHosts(): String = "http://test-assets.example/"

    override fun getBackupHosts(): String =  "http://test-campaign.example/"

    /**
     * Unlike the other URL strings here, this value has no scheme.
     */
    override fun getStagingUrl(): String = "test-push.example/"
}
