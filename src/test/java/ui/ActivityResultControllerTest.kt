package ui

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import rs.core.event.EventListener

class ActivityResultControllerTest {
    @Test
    fun resultsGoToTheirRequestCodeAndLaunchResultsOnlyToOnResult() {
        val controller = ActivityResultController()
        val seen = ArrayList<String>()
        controller.addListener(19, EventListener { seen.add("19:" + it.resultCode + ":" + it.isOk) })
        controller.onResult.once { seen.add("launch:" + it.args[0]) }

        assertTrue(controller.handleResult(19, -1, null, arrayOf<Any>(true)))
        assertFalse(controller.handleResult(18, 0, null, arrayOf<Any>(true)))
        assertTrue(controller.handleResult(29, 0, null, arrayOf<Any>(false)))
        assertEquals(listOf("19:-1:true", "launch:false"), seen)
    }
}
