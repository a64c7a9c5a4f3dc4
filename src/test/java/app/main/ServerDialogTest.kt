/*
 * Checks the server-choice dialog under Robolectric. The first test opens it from the debug menu,
 * reads its rows and checked row, and picks entries to see each choice reach ServerOptions and
 * ServerHost. The second test shows the dialog under two default locales and counts its rows. Both
 * tests change process-wide static values, so restore puts each one back after every test, whether
 * or not the test passed.
 */
package app.main

import distribution.ServerHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import rs.core.MpLogger
import yo.core.options.ServerOptions
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ServerDialogTest {
    /**
     * Captured when the test instance is built, before a test body changes it, so restore can put
     * the domain back.
     */
    private val domain = ServerHost.serverDomain
    private val locale = Locale.getDefault()

    @After
    fun restore() {
        ServerOptions.setServerHost(null)
        ServerHost.serverDomain = domain
        MpLogger.rd = false
        Locale.setDefault(locale)
    }

    /**
     * Text of each row of the alert dialog shown most recently.
     */
    private fun items() = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).items.map { it.toString() }

    @Test
    fun debugMenuServerChoiceIsPreselectedAndStored() {
        val app = AppStart()
        MpLogger.rd = true
        ServerOptions.setServerHost("server1.example")
        app.tapItem("debug")
        // Row 0 of the debug menu opens the server dialog, which then becomes the latest dialog
        // read below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(listOf("Auto", "server1.example", "server2.example"), items())
        // Row 0 is Auto, so the host stored above, server1.example, is checked as row 1.
        assertEquals(1, dialog.listView.checkedItemPosition)
        shadowOf(dialog).clickOnItem(2)
        assertFalse(dialog.isShowing)
        assertEquals("server2.example", ServerOptions.getServerHost())
        assertEquals("server2.example", ServerHost.getDomain())

        // Reopening the dialog checks the stored choice again: server2.example is row 2.
        ServerDialog.showServerDialog(app.activity)
        assertEquals(2, ShadowAlertDialog.getLatestAlertDialog().listView.checkedItemPosition)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // Choosing Auto stores no host, so the getter answers null.
        assertNull(ServerOptions.getServerHost())
    }

    @Test
    fun secondServerOnlyForTheRussianEstimate() {
        val context = RuntimeEnvironment.getApplication()
        Locale.setDefault(Locale.US)
        ServerDialog.showServerDialog(context)
        assertEquals(listOf("Auto", "server1.example"), items())
        // Under the Russian locale the list grows from two rows to three.
        Locale.setDefault(Locale("ru", "RU"))
        ServerDialog.showServerDialog(context)
        assertEquals(3, items().size)
    }
}
