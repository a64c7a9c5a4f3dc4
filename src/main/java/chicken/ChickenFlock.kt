package chicken

import app.scenario.VillageArena
import geom.Point3D
import geom.Rectangle
import rs.core.task.Task
import rs.lib.mp.pixi.DisplayObject
import kotlin.math.abs
import kotlin.math.sign

/**
 * The chickens of the yard: once started, each paces to and fro around its home spot; fed, they
 * gather at the feeding place first.
 */
class ChickenFlock(private val arena: VillageArena) {
    private val chickens = ArrayList<Chicken>()
    private var isStarted = false

    init {
        for (i in 0 until COUNT) {
            val chicken = Chicken()
            arena.getContent().addChild(chicken)
            chickens.add(chicken)
        }
        updateLayout()
    }

    /**
     * The placeholder chickens have no art, so there is nothing to load.
     */
    fun loadTask(): Task? = null

    fun start() {
        isStarted = true
    }

    fun updateLayout() {
        chickens.forEachIndexed { i, chicken -> chicken.placeHome(HOME_LEFT + i * SPACING, HOME_Y) }
    }

    /**
     * The chickens walk to the navigation node [node] and peck there.
     */
    fun feed(node: Int) {
        val p = arena.getArenaContext().getNavigation().getPoint(node).getPosition()
        val target = arena.getLandscape().getProjector().project(Point3D(p.coords[0], 0f, p.coords[1]))
        chickens.forEachIndexed { i, chicken ->
            chicken.homeX = target.coords[0] + (i - COUNT / 2) * SPACING
            chicken.homeY = target.coords[1]
        }
    }

    fun reset() {
        isStarted = false
        updateLayout()
    }

    fun release() {
        isStarted = false
        chickens.filter { !it.isDisposed }.forEach { it.dispose() }
        chickens.clear()
    }

    private inner class Chicken : DisplayObject() {
        var homeX = 0f
        var homeY = 0f
        private var step = SPEED
        private var lastTime = 0L

        init {
            name = "chicken"
            color = 0xFAFAFA
            pseudoZ = CHICKEN_Z
            hitRect = Rectangle(-6f, -10f, 12f, 10f)
        }

        fun placeHome(x: Float, y: Float) {
            homeX = x
            homeY = y
            this.x = x
            this.y = y
        }

        override fun frameUpdate(time: Long) {
            super.frameUpdate(time)
            val elapsed = if (lastTime == 0L) 0L else time - lastTime
            lastTime = time
            if (!isStarted) return
            val d = SPEED * elapsed / 1000f
            // Away from home it walks there; at home it paces, turning back at either end.
            if (abs(y - homeY) > d) {
                y += d * sign(homeY - y)
                return
            }
            y = homeY
            if (abs(x - homeX) > RANGE + d) {
                x += d * sign(homeX - x)
                return
            }
            x += step * elapsed / 1000f
            if (x > homeX + RANGE || x < homeX - RANGE) step = -step
        }
    }

    companion object {
        private const val COUNT = 3
        private const val CHICKEN_Z = 1100f
        private const val HOME_LEFT = 640f
        private const val HOME_Y = 515f
        private const val SPACING = 40f
        private const val RANGE = 15f
        private const val SPEED = 10f
    }
}
