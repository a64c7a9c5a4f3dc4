package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import platform.Platform
import rs.core.event.EventDispatcher
import rs.core.thread.Threads

/**
 * The device's connectivity, from Android's ConnectivityManager. The change signal dispatches on
 * the main thread whenever a network comes or goes.
 */
object NetworkMonitor {
    private val onChange = EventDispatcher()

    private var registeredManager: ConnectivityManager? = null

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = Threads.main.post { onChange.dispatch() }

        override fun onLost(network: Network) = Threads.main.post { onChange.dispatch() }
    }

    private fun manager() =
        Platform.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun isConnected(): Boolean = manager().activeNetworkInfo?.isConnected == true

    /**
     * Listens to the system from the first call on, and again after the application was replaced.
     */
    fun getOnChange(): EventDispatcher {
        val manager = manager()
        if (registeredManager !== manager) {
            manager.registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
            registeredManager = manager
        }
        return onChange
    }

    fun changeSignal(): EventDispatcher = getOnChange()
}
