/*
 * Grandma's activities, each a ClipScript built from an id and the clips it plays in order, most
 * of them a start, a main and an end clip. Only figure skating starts another actor's scene.
 */
package app.grandma

import app.scenario.ClipScript
import app.scenario.VillageArena
import pig.PigJudgeScene

/**
 * Skating asks the pig to judge: onInit launches PigJudgeScene on the arena's pig before
 * super.onInit runs grandma's clips, and the cast needs the arena to be a VillageArena.
 */
class GrandmaFigureSkateScript : ClipScript("grandma_figure_skate", "skate/start", "skate/spin", "skate/end") {
    override fun onInit() {
        (getArenaActor().arenaScene as VillageArena).pig.launchScript(PigJudgeScene())
        super.onInit()
    }
}

class GrandmaSkiScript : ClipScript("grandma_ski", "ski/start", "ski/ride", "ski/end")

class GrandmaSwimScript : ClipScript("grandma_swim", "swim/enter", "swim/swim", "swim/exit")

class GrandmaTeaScript : ClipScript("grandma_tea", "tea/sit", "tea/drink", "tea/stand_up")

class GrandmaTestScript : ClipScript("grandma_test", "walk/0_to_45", "walk/45_to_0", "idle")

class GrandmaYogaScript : ClipScript("grandma_yoga", "yoga/start", "yoga/pose", "yoga/end")

class ModelScript : ClipScript("grandma_model", "model/sit", "model/pose", "model/stand_up")

/**
 * Runs the queued steps of a pair scene on grandma, after the wait given by [setDelay].
 */
class GrandmaSequenceScript : ClipScript("grandma_sequence") {
    /**
     * Only forwards to addDelay, which is queued on this script.
     */
    fun setDelay(ms: Long) {
        addDelay(ms)
    }
}
