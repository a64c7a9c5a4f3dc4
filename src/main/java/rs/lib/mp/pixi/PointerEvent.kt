/*
 * Gives MotionEvent the second name PointerEvent.
 */
package rs.lib.mp.pixi

typealias PointerEvent = MotionEvent
