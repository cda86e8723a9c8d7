package app.network.config2

interface ServerConfig {
    val hosts: Array<String>
    val baseUrl: String
    val firstServiceAddress: String
    val secondServiceAddress: String
    val thirdServiceAddress: String
    val fallbackIps: Array<String>
    val gatewayIps: String
    val primaryHosts: String
    val backupHosts: String
    val stagingUrl: String
}
