/*
 * Lists the villagers; GRANDMA is the only one defined.
 */
package landscape

enum class Villager {
    GRANDMA
}
