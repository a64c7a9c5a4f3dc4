/*
 * Keeps a reference to its village arena; it has no behaviour.
 */
package app.scenario

class EventRouter(val arena: VillageArena)
