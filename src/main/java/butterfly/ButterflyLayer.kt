package butterfly

import app.scenario.PlaceholderLayer
import app.scenario.VillageArena
import java.time.LocalTime

class ButterflyLayer : PlaceholderLayer("butterflies", 0xFFEB3B, 400f, 260f, 430f, 80f, 40f) {

    // The butterflies app.scenario.ScenarioScene lets in
    lateinit var arena: VillageArena

    /**
     * Night is the local time before 6 or from 21 o'clock on.
     */
    fun isNight(): Boolean = LocalTime.now().hour !in 6..20
}
