/*
 * Grandpa's activities, most of them a ClipScript built from an id and the clips it plays in
 * order. Some onInit overrides do extra work before super.onInit, such as holding states or
 * launching the pig's judge scene. The pig chase and the sled pair grandpa with another actor
 * through a PairTask, which queues each actor's walk-up and its wait for the other.
 */
package app.grandpa

import app.arena.script.ArenaActor
import app.interaction.PairTask
import app.motion.TaskStepScript
import app.scenario.ClipScript
import app.scenario.VillageArena
import app.scenario.holdState
import app.village.VillageLevel
import pig.PigActor
import pig.PigJudgeScene
import pig.PigSitPulledSledScene
import rs.lib.mp.gl.actor.ActorScript

class SunbatheScript : ClipScript("grandpa_sunbathe", "sunbathe/lie_down", "sunbathe/idle", "sunbathe/stand_up")

/**
 * The middle clip's name is built from variant, so variant 2 plays artist/paint_2.
 */
class ArtistScript(variant: Int) : ClipScript("grandpa_artist", "artist/start", "artist/paint_$variant", "artist/end")

class TambourineScript : ClipScript("grandpa_tambourine", "tambourine/start", "tambourine/play", "tambourine/end") {
    override fun onInit() {
        // Holds music_play before super.onInit runs the clips, as BenchScript does for its guitar
        // and balalaika.
        holdState("music_play")
        super.onInit()
    }
}

class AxeScript : ClipScript("grandpa_axe", "axe/start", "axe/chop", "axe/end")

class DuckScript : ClipScript("grandpa_duck", "duck/start", "duck/feed", "duck/end")

class SpadeScript : ClipScript("grandpa_spade", "spade/start", "spade/dig", "spade/end")

/**
 * Sits on the bench and plays with [kind]: 0 nothing, 1 guitar, 2 balalaika, 3 book.
 */
class BenchScript(private val kind: Int) : ClipScript("grandpa_bench", "bench/sit", "bench/" + BENCH_PLAYS[kind], "bench/stand_up") {
    override fun onInit() {
        holdState("grandpa_bench")
        // Every bench kind holds grandpa_bench, but only kinds 1 and 2, the guitar and balalaika,
        // also hold music_play.
        if (kind == 1 || kind == 2) holdState("music_play")
        super.onInit()
    }
}

/**
 * Indexed by BenchScript's kind, so kind 3 plays bench/book. A kind outside 0 to 3 throws
 * ArrayIndexOutOfBoundsException while the script is being built.
 */
private val BENCH_PLAYS = arrayOf("idle", "guitar", "balalayka", "book")

/**
 * Exercise [kind]: 0 squats, 1 push-ups, 2 yoga.
 */
class ExerciseScript(kind: Int) : ClipScript("grandpa_exercise", "exercise/" + arrayOf("squats", "pushups", "yoga")[kind])

class SwimScript : ClipScript("grandpa_swim", "swim/enter", "swim/swim", "swim/exit")

class SkiScript : ClipScript("grandpa_ski", "ski/start", "ski/ride", "ski/end")

class FigureSkateScript : ClipScript("grandpa_figure_skate", "skate/start", "skate/spin", "skate/end") {
    override fun onInit() {
        (getArenaActor().arenaScene as VillageArena).pig.launchScript(PigJudgeScene())
        super.onInit()
    }
}

class FishingScript : ClipScript("grandpa_fishing", "fishing/cast", "fishing/idle", "fishing/pull")

/**
 * Grandpa runs up to the pig and catches it; the pig holds for him and plays its part.
 */
class PigChaseScript : TaskStepScript(object : TaskStepScript.Step() {
    override fun build(script: TaskStepScript) {
        val grandpa = script.getArenaActor()
        // The pig is looked up on the arena, so the cast needs a VillageArena.
        val pig = (grandpa.arenaScene as VillageArena).pig
        // The pig is first, so grandpa, the second, runs up beside the pig's spot, and the pig
        // holds for him.
        val task = PairTask(pig, grandpa, "pig_chase")
        // Faces the scene from the pig towards grandpa before either step is built.
        task.setup()
        // Both steps wait for their partner. The pig's step runs as its own script, while
        // grandpa's step is built into this script.
        pig.runScript(TaskStepScript(task.Step(pig, "pig", waitsForPartner = true)))
        task.Step(grandpa, "grandpa", waitsForPartner = true).build(script)
    }
})

class TurnsScript : ClipScript("grandpa_turns", "walk/0_to_45", "walk/45_to_0", "walk/0_to_180", "walk/180_to_0")

class GrandpaUfoScript : ClipScript("grandpa_ufo")

/**
 * Rides the sled down the level given by [setLevelId].
 */
class SledRideScript : ClipScript("grandpa_sled_ride", "sled_ride/sit", "sled_ride/ride", "sled_ride/stand_up") {
    // Stays null until setLevelId is called. onInit then moves grandpa onto that level before the
    // clips start.
    private var levelId: VillageLevel.Id? = null

    fun setLevelId(id: VillageLevel.Id) {
        levelId = id
    }

    override fun onInit() {
        levelId?.let { getArenaActor().setLevelId(it) }
        super.onInit()
    }
}

/**
 * Pulls the sled with [passenger] on it, who comes up to grandpa first; the pig sits through its
 * own sled scene, which ends with the pull.
 */
class SledScript(private val passenger: ArenaActor) : ClipScript("grandpa_sled", "sled/take", "sled/pull", "sled/leave") {
    private var ride: ActorScript? = null

    override fun onInit() {
        // A pig passenger plays its own sled scene, while any other passenger idles and waves
        // through a plain ClipScript.
        val ride = if (passenger is PigActor) PigSitPulledSledScene() else ClipScript("sled_passenger", "sled/idle", "sled/wave")
        this.ride = ride
        // Grandpa is first, so the passenger walks up beside him, and grandpa's script holds until
        // the passenger has arrived. The passenger itself does not wait.
        val task = PairTask(getArenaActor(), passenger, "sled").apply { setup() }
        task.meet(passenger, ride)
        task.meet(getArenaActor(), this)
        // The ride runs only after its meet steps have been queued onto it.
        passenger.runScript(ride)
        super.onInit()
    }

    /**
     * The passenger's ride is finished right after grandpa's own finish, so it ends with the pull.
     * ride is null when onInit never ran, and then nothing else is finished.
     */
    override fun doFinish() {
        super.doFinish()
        ride?.finish()
    }
}
