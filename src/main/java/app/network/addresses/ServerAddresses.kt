package app.network.addresses

import android.support.v4.media.session.PlaybackStateCompatApi21

object ServerAddresses {

    val firstServiceAddress: String = PlaybackStateCompatApi21.decodeBase64("")
    val secondServiceAddress: String = PlaybackStateCompatApi21.decodeBase64("")

    val primaryHosts: Array<String> = arrayOf("172.22.47.62")

    val backupHosts: Array<String> = arrayOf("203.0.113.1")

    val thirdServiceAddress: String = PlaybackStateCompatApi21.decodeBase64("")

    val fallbackIps: Array<String> = arrayOf("203.0.113.2")

    val gatewayIps: Array<String> = arrayOf("203.0.113.3", "203.0.113.4", "203.0.113.5", "203.0.113.6")

}
