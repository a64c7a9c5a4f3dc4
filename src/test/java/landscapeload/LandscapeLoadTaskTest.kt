package landscapeload

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import yo.lib.mp.model.landscape.LandscapeInfoCollection
import yo.lib.mp.model.storage.YoStorage
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class LandscapeLoadTaskTest {
    @Test
    fun fileIsCopiedAndItsManifestRead() {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "lake.yla")
        ZipOutputStream(file.outputStream()).use {
            it.putNextEntry(ZipEntry("manifest.json"))
            it.write("""{"type":"picture","name":"Lake"}""".toByteArray())
        }
        val task = LandscapeLoadTask(Uri.fromFile(file))
        task.start()
        val info = checkNotNull(task.info)
        assertEquals("Lake", info.manifest.name)
        assertSame(info, LandscapeInfoCollection.getOrNull(info.id))
        assertTrue(File(YoStorage.getLandscapeDir(), "lake.yla").exists())

        file.writeText("not a landscape")
        val bad = LandscapeLoadTask(Uri.fromFile(file))
        bad.start()
        assertNotNull(bad.error)
    }
}
