package season

import platform.ThreadAssert

/**
 * The landscape's current season ([seasonId]: winter, spring, summer, autumn or naked) and when it
 * last changed ([lastUpdate], epoch ms).
 */
class SeasonProvider(seasonId: String) {
    var seasonId = seasonId
        private set

    var lastUpdate = ThreadAssert.currentTimeMillis()
        private set

    fun setSeasonId(value: String) {
        if (value == seasonId) return
        seasonId = value
        lastUpdate = ThreadAssert.currentTimeMillis()
    }
}

/**
 * Holds the season a landscape context shows.
 */
class SeasonHolder(val season: SeasonProvider)
