/*
 * Supplies the ServerConfig values that UrlConfigDelegate forwards to by default. Three getters
 * re-check PlaybackStateCompatApi21.isHttpEnv() on every call and switch between http and https,
 * so a change to that flag shows on the next call.
 */
package app.network.config

import android.support.v4.media.session.PlaybackStateCompatApi21
import app.network.addresses.ServerAddresses

class DefaultUrlConfig : ServerConfig {

    override fun getHosts(): Array<String> = ServerAddresses.gatewayIps

    override fun getBaseUrl(): String = "https://gateway-one.example/"

    // PlaybackStateCompatApi21.isHttpEnv() 为真时使用 http
    override fun getAdNetworkUrl(): String =if (PlaybackStateCompatApi21.isHttpEnv()) "http://portal.example/" else "https://portal.example/"

    override fun getJinbaoUrl(): String = "https://gateway-two.example/"

    /**
     * This URL has no trailing slash. UrlConfigDelegate.getStatsUrl strips the scheme and any
     * trailing slash anyway, turning it into affiliate.example.
     */
    override fun getDuoTUrl(): String = "https://affiliate.example"

    override fun getFallbackIps(): Array<String> = ServerAddresses.fallbackIps

    override fun getGatewayIps(): String = if (PlaybackStateCompatApi21.isHttpEnv()) "http://portal.example/" else "https://portal.example/"

    override fun getPrimaryHosts(): String = "https://assets.example/"

    override fun getBackupHosts(): String = if (PlaybackStateCompatApi21.isHttpEnv()) "http://mobile-portal.example/" else "https://mobile-portal.example/"

    /**
     * This value has neither a scheme nor a trailing slash.
     */
    override fun getStagingUrl(): String = "push.example"
}
