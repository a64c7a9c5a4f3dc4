package butterfly

import app.scenario.VillageArena
import geom.Rectangle
import rs.lib.mp.pixi.DisplayObject
import java.time.LocalTime

class ButterflyLayer : DisplayObject() {
    init {
        name = "butterflies"
        color = 0xFFEB3B
        pseudoZ = 400f
        hitRect = Rectangle(260f, 430f, 80f, 40f)
    }

    // The butterflies app.scenario.ScenarioScene lets in
    lateinit var arena: VillageArena

    /**
     * Night is the local time before 6 or from 21 o'clock on.
     */
    fun isNight(): Boolean = LocalTime.now().hour !in 6..20
}
