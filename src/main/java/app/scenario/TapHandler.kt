/*
 * Holds its arena and a disposed flag that only dispose sets to true.
 */
package app.scenario

class TapHandler(val arena: VillageArena) {
    var isDisposed = false
        private set

    fun dispose() {
        isDisposed = true
    }
}
