/*
 * Holds the village arena it is given and defines nothing else.
 */
package app.scenario

class CursorHandler(val arena: VillageArena)
