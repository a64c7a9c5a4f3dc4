package app.horse

import app.scenario.ClipScript

class HorseTestScript : ClipScript("horse_test", "idle", "walk", "run", "idle")

/**
 * Walks the tracks queued on it.
 */
class HorseWalkScript : ClipScript("horse_walk")

/**
 * The horse pulls the cart; [setupRide] queues the ride.
 */
class CartScript : ClipScript("horse_cart") {
    fun setupRide() {
        addPlay("cart/harness")
        addPlay("cart/ride")
        addPlay("cart/unharness")
    }
}
