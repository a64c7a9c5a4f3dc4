/*
 * Sets up the fish actor owned by CatActor. It uses the cat folder and atlas, its own skeleton,
 * run as the default animation, and the cat's scale.
 */
package village.cat

import app.arena.script.ArenaActor
import app.arena.script.ArenaScene as Arena
import rs.lib.mp.pixi.setName

class FishActor(arena: Arena) : ArenaActor(arena) {

    init {
        setName("fish")
        setFolder("cat")
        setAtlas("cat")
        setSkeletons(arrayOf("fish.skel"))
        setDefaultAnimation("run")
        scale = 0.32812497f
    }
}
