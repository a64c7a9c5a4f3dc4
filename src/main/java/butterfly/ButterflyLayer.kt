package butterfly

import app.scenario.PlaceholderLayer
import app.scenario.VillageArena

class ButterflyLayer : PlaceholderLayer("butterflies", 0xFFEB3B, 400f, 260f, 430f, 80f, 40f) {

    lateinit var arena: VillageArena

    /**
     * Night is the local time on screen before 6 or from 21 o'clock on.
     */
    fun isNight(): Boolean = arena.getLandscape().context.getLocalDateTime().hour !in 6..20
}
