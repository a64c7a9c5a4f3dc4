package distribution

import android.content.pm.PackageManager
import android.os.Build
import platform.Platform

/**
 * The build this app is: the free edition from the Play Store.
 */
object ServerHost {

    val edition = Edition.FREE

    val store = Store.PLAY_STORE

    val host: Store
        get() = store

    /**
     * The landscape server's domain. The system property "yo.server.domain" points it elsewhere,
     * e.g. at a local replacement server.
     */
    var serverDomain: String = System.getProperty("yo.server.domain") ?: "server1.example"

    fun getDomain(): String = serverDomain

    /**
     * Paid landscapes are locked only for the free edition.
     */
    fun isLandscapeLockingEnabled(): Boolean = edition == Edition.FREE

    fun isAdSupported(): Boolean = edition == Edition.FREE

    /**
     * Only the free edition sells the unlimited subscription.
     */
    fun isBillingEnabled(): Boolean = edition == Edition.FREE

    fun isRustoreBuild(): Boolean = store == Store.RUSTORE

    fun isRustoreInstalled(): Boolean {
        return try {
            Platform.getAppContext().packageManager.getPackageInfo(RUSTORE_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun isAmazonStore(): Boolean = store == Store.AMAZON

    fun isImmediateUpdateSupported(): Boolean = store == Store.PLAY_STORE

    fun isTvBox(): Boolean = Platform.isTv()

    /**
     * The immersive system UI flag exists from Android 4.4.
     */
    fun isImmersiveEnabled(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT

    fun isAlarmSupported(): Boolean = !Platform.isTv()

    fun isAlarmEnabled(): Boolean = isAlarmSupported()

    private const val RUSTORE_PACKAGE = "ru.vk.store"
}
