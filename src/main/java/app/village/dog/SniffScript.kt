/*
 * A dog script whose one step queues the sniffing clip and starts it.
 */
package app.village.dog

class SniffScript : Script("dog_sniff") {
    override fun build() {
        addPlay("idle/sniff")
        startActions()
    }
}
