package com.pelletra.network.net

/**
 * The one setting that points the app at servers on this machine: the system property
 * `watch.server` = `host:httpPort[:chatPort]` (e.g. `127.0.0.1:18080:18888`). When it is set, the HTTP base,
 * the H5 base and the CDN keep their paths on `http://host:httpPort`, and the chat socket goes to host:chatPort.
 * Unset, the code's own addresses stay.
 */
object ServerSetting {
    private val parts: List<String>?
        get() = System.getProperty("watch.server")?.takeIf { it.isNotBlank() }?.split(":")

    /** [codeUrl] with its scheme, host and port replaced by the setting's, path kept. */
    @JvmStatic
    fun url(codeUrl: String): String {
        val p = parts ?: return codeUrl
        val path = codeUrl.substringAfter("://").substringAfter("/", "")
        return "http://${p[0]}:${p[1]}/$path"
    }

    @JvmStatic
    fun chatHost(codeHost: String): String = parts?.get(0) ?: codeHost

    @JvmStatic
    fun chatPort(codePort: Int): Int = parts?.getOrNull(2)?.toInt() ?: codePort
}
