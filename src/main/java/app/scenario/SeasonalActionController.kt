/*
 * Shows or hides the landscape's required actions according to the current season and culture.
 * start records the season's lastUpdate, season id and culture, registers onContextChange and
 * computes availability once. Later context events recompute only when the delta is changed or
 * reloaded and the season id or culture differs from the stored values. Each pass sets the
 * availability of every action in every category and then asks the landscape's action controller
 * to update.
 */
package app.scenario

import app.scenario.VillageLandscape as Landscape
import context.Culture
import yo.lib.mp.gl.landscape.context.LandscapeContextDelta
import rs.core.event.DeltaEvent
import rs.core.event.Event
import season.SeasonProvider
import time.SeasonTimeCheck
import yo.lib.mp.model.landscape.LandscapeActions

class SeasonalActionController(private val landscape: Landscape) {
    private var lastUpdate: Long = 0
    /**
     * start() sets both lateinit fields. If onContextChange runs first, for example after
     * addContextListener alone, reading them throws UninitializedPropertyAccessException.
     */
    lateinit var currentSeasonId: String
    lateinit var currentCulture: Culture
    private val winterActionIds = arrayOf("sled", "figure_skate", "pair_figure_skate", "ski", "snowman", "snowball", "snow_angels", "dog_under_snow", "cat_under_snow", "cow_figure_skate", "pig_ski", "sled_ride")
    private val summerActionIds = arrayOf("sunbathe", "grandpa_swim", "grandma_swim", "duck", "spade", "mushroom", "butterfly", "firefly", "bug", "dragonfly", "stork")

    val season: SeasonProvider
        get() = landscape.context.seasonHolder.season

    val requiredActions: LandscapeActions
        get() = landscape.model.manifest.requireActions

    private fun onContextChange(e: Event) {
        val delta = (e as DeltaEvent).delta as LandscapeContextDelta
        if (!delta.changed && !delta.reloaded) return
        val newSeasonId = season.seasonId
        val culture = landscape.context.culture
        if (currentSeasonId != newSeasonId || currentCulture != culture) {
            currentSeasonId = newSeasonId
            currentCulture = culture
            updateActionAvailability()
        }
    }

    // Hides the actions that do not fit the current season or culture
    private fun updateActionAvailability() {
        val categories = requiredActions.categories
        val timeChange = SeasonTimeCheck.default.isChangedSince(lastUpdate)
        for (category in categories) {
            for (action in category.actions) {
                // Every action starts out available, and each rule below can only clear it, so a
                // single matching rule is enough to hide an action.
                var available = true
                if (action.id in winterActionIds && currentSeasonId != "winter") available = false
                if (action.id in summerActionIds && currentSeasonId == "winter") available = false
                if (action.id == "scythe" && currentSeasonId != "summer" && currentSeasonId != "autumn") available = false
                if (action.id == "baba_yaga" && currentCulture != Culture.defaultCulture()) available = false
                if (action.id == "witch" && currentCulture == Culture.defaultCulture()) available = false
                if (action.id == "gorynych" && currentCulture != Culture.defaultCulture()) available = false
                if (action.id == "dragon" && currentCulture == Culture.defaultCulture()) available = false
                if (action.id == "moroz" && currentCulture != Culture.defaultCulture()) available = false
                // && binds tighter than ||. Moroz and santa are hidden outside winter and naked,
                // and in naked also when SeasonTimeCheck reports no change since the lastUpdate
                // recorded in start(). So winter shows them, unless moroz fails the culture rule
                // above.
                if ((action.id == "moroz" || action.id == "santa") && (currentSeasonId != "winter" && currentSeasonId != "naked" || currentSeasonId == "naked" && !timeChange)) available = false
                action.setAvailable(available)
            }
        }
        landscape.actionController.update()
    }

    fun addContextListener() {
        landscape.context.contextEvents.addListener(::onContextChange)
    }

    fun start() {
        lastUpdate = season.lastUpdate
        currentSeasonId = season.seasonId
        currentCulture = landscape.context.culture
        landscape.context.contextEvents.addListenerNow(::onContextChange)
        updateActionAvailability()
    }
}
