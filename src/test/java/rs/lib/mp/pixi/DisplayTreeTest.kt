/*
 * Checks the display tree: membership and stage events, disposal, world transforms, hit tests, and
 * the inherited visibility, alpha, enabled and clip values. Each test builds a Stage holding a
 * Container holding one child. It then changes the parent and reads the child's world values,
 * which shows those values are derived from the whole chain of parents.
 */
package rs.lib.mp.pixi

import geom.Point2D
import geom.Rectangle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.PI

@RunWith(RobolectricTestRunner::class)
class DisplayTreeTest {
    /**
     * A test node that counts how often doDispose and doFrameUpdate run.
     */
    private class Node : DisplayObject() {
        var disposals = 0
        var frames = 0

        init {
            // Frame updates are switched on here, so that stage.frameUpdate reaches this node.
            isFrameUpdateEnabled = true
        }

        override fun doDispose() {
            disposals++
        }

        override fun doFrameUpdate() {
            frames++
        }
    }

    /**
     * Compares with a tolerance of 1e-4, because rotation and scale produce float rounding.
     */
    private fun assertPoint(x: Float, y: Float, p: Point2D) {
        assertEquals(x, p.coords[0], 1e-4f)
        assertEquals(y, p.coords[1], 1e-4f)
    }

    @Test
    fun childrenStageEventsAndDispose() {
        val stage = Stage()
        val box = Container()
        val node = Node()
        val events = ArrayList<String>()
        node.onAdded.add { events.add("added") }
        node.onAddedToStage.add { events.add("stage") }
        node.onRemovedFromStage.add { events.add("offStage") }
        node.onRemoved.add { events.add("removed") }
        node.onMotion.add { events.add("motion up=${it.isUp()} x=${it.getGlobalX()}") }

        box.addChild(node)
        // The box is not on the stage yet, so a child added to it is not on the stage either.
        assertFalse(node.isOnStage)
        stage.addChild(box)
        assertSame(stage, node.stage)
        // A single stage frame update reaches the node through its parent and runs doFrameUpdate
        // once.
        stage.frameUpdate(0L)
        assertEquals(1, node.frames)
        // An up event at (3, 4) goes to the node's onMotion, which records isUp() and the global
        // x.
        node.motion(MotionEvent(android.view.MotionEvent.ACTION_UP, 3f, 4f, false))
        node.removeFromParent()
        assertNull(node.parent)
        assertNull(node.stage)
        // The expected order is: added to the parent, then reaching the stage, then the motion,
        // then leaving the stage before removal from the parent.
        assertEquals(listOf("added", "stage", "motion up=true x=3.0", "offStage", "removed"), events)

        box.addChild(node)
        // Disposing twice runs doDispose only once. Dispose also takes the node out of its parent.
        node.dispose()
        node.dispose()
        assertFalse(box.hasChild(node))
        assertEquals(1, node.disposals)
    }

    @Test
    fun worldTransformMapsAndHitTests() {
        val stage = Stage()
        val box = Container()
        val node = DisplayObject()
        stage.addChild(box)
        box.addChild(node)
        box.x = 100f
        box.y = 50f
        box.scale = 2f
        node.x = 10f
        node.y = 5f
        node.pivotX = 1f

        // Local (3, 4), minus pivot x 1, gives (2, 4). Adding the node offset gives (12, 9).
        // Scaling by the box's 2 gives (24, 18). Adding the box offset gives (124, 68).
        val global = node.localToGlobal(Point2D(3f, 4f))
        assertPoint(124f, 68f, global)
        // globalToLocal reverses the same chain, so the point comes back as (3, 4).
        assertPoint(3f, 4f, node.globalToLocal(global))
        node.hitRect = Rectangle(0f, 0f, 10f, 10f)
        assertTrue(node.globalHitTest(124f, 68f))
        // Global (100, 68) maps to local x ((100 - 100) / 2) - 10 + 1 = -9, which is outside the
        // 0..10 hit rect.
        assertFalse(node.globalHitTest(100f, 68f))

        // The pivot lands on (x, y) whatever the rotation; moving the parent moves the child.
        node.rotation = (PI / 2).toFloat()
        // Local (1, 0) minus the pivot is (0, 0), so rotation does not move it. Adding (10, 5),
        // scaling by 2 and adding (100, 50) gives (120, 60).
        assertPoint(120f, 60f, node.localToGlobal(Point2D(1f, 0f)))
        // Local (1, 1) minus the pivot is (0, 1). Rotating it by 90° gives (-1, 0). Adding (10, 5)
        // gives (9, 5), doubling gives (18, 10), and adding (100, 50) gives (118, 60).
        assertPoint(118f, 60f, node.localToGlobal(Point2D(1f, 1f)))
        box.x = 0f
        // With box.x at 0 the result is (20, 60), so the world transform is recomputed from the
        // parent's new position.
        assertPoint(20f, 60f, node.localToGlobal(Point2D(1f, 0f)))
    }

    @Test
    fun visibilityAlphaEnabledAndClipAreInherited() {
        val stage = Stage()
        val box = Container()
        val node = DisplayObject()
        stage.addChild(box)
        box.addChild(node)
        assertTrue(node.isWorldVisible)
        box.isVisible = false
        // Hiding the parent hides the child in world terms, even though the child's own isVisible
        // is unchanged.
        assertFalse(node.isWorldVisible)
        box.alpha = 0.5f
        node.alpha = 0.5f
        // World alpha is the product along the chain: 0.5 × 0.5 = 0.25.
        assertEquals(0.25f, node.worldAlpha)
        box.isEnabled = false
        assertFalse(node.isWorldEnabled)
        box.isEnabled = true
        // Enabled is read from the parent each time, so enabling the box again enables the child
        // at once.
        assertTrue(node.isWorldEnabled)

        box.clipRect = Rectangle(0f, 0f, 100f, 100f)
        node.clipRect = Rectangle(50f, 50f, 100f, 100f)
        val clip = node.worldClipRect
        // The child clip is intersected with the parent's. In x and y, 50..150 meets 0..100 to
        // give 50..100, so both width and height are 50.
        assertEquals(listOf(50f, 50f, 50f, 50f), listOf(clip.x, clip.y, clip.width, clip.height))
        box.clipRect = Rectangle(0f, 0f, 80f, 60f)
        // The parent now spans 0..80 by 0..60. The intersection becomes 50..80 by 50..60, which is
        // width 30 and height 10.
        assertEquals(listOf(50f, 50f, 30f, 10f), node.worldClipRect.let { listOf(it.x, it.y, it.width, it.height) })
        // A clip outside its parent's is empty, and so is the clip of what it holds.
        val group = Container()
        val leaf = DisplayObject()
        box.addChild(group)
        group.addChild(leaf)
        group.clipRect = Rectangle(200f, 50f, 10f, 10f)
        // The group spans x 200..210, which lies outside the box's 0..80, so the width collapses
        // to 0 and x stays at 200. In y, 50..60 inside 0..60 keeps height 10. The leaf inherits
        // this empty clip.
        assertEquals(listOf(200f, 50f, 0f, 10f), leaf.worldClipRect.let { listOf(it.x, it.y, it.width, it.height) })
    }
}
