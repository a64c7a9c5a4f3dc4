/*
 * Stands in for the remote landscape server: GET /l/random answers {"id": ...} with an id picked
 * at random from landscape-ids.txt beside this file (# starts a comment line). It listens on this
 * machine's loopback; the app reaches it as landscape.<ServerHost domain>, so the domain is set to
 * "localhost:<port>" and the JVM resolves landscape.localhost through the hosts file beside this
 * file (-Djdk.net.hosts.file, see pom.xml).
 */
package landscapeserver

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

object LandscapeServer {
    private var server: HttpServer? = null

    /**
     * Starts the server on [port] (0: any free one) unless it runs already; returns its port.
     */
    fun start(port: Int = 0): Int = startServer(port).address.port

    /**
     * As [start], returning the server, on which the local weather server serves too.
     */
    @Synchronized
    fun startServer(port: Int = 0): HttpServer {
        server?.let { return it }
        val ids = File("stubs/landscapeserver/landscape-ids.txt").readLines()
            .filter { it.isNotBlank() && !it.startsWith("#") }
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/l/random") { exchange ->
            val body = "{\"id\":\"${ids.random().trim()}\"}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        this.server = server
        return server
    }
}
