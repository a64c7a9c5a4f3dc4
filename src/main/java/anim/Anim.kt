/*
 * Enter and exit animation resources: Android's built-in fade in and fade out.
 */
package anim

object Anim {
    val enter = android.R.anim.fade_in

    val exit = android.R.anim.fade_out
}
