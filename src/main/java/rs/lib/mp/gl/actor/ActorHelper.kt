package rs.lib.mp.gl.actor

import rs.lib.mp.pixi.Container

object ActorHelper {
    /**
     * Makes [container] the actors' root: its actors are drawn in depth order from now on.
     */
    fun attach(container: Container) {
        if (container is ActorContainer) {
            container.isDepthSorted = true
            container.invalidateOrder()
        }
    }
}
