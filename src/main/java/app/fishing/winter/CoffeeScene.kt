/*
 * An idle scene for "grandpa_coffee" that picks from four weighted idle animations; its companion
 * also supplies a shared list of sweet asset paths, all under one folder.
 */
package app.fishing.winter

class CoffeeScene : IdleScene("grandpa_coffee") {

    companion object {
        private val sweetsDir: String = "sweets"
        private val sweetAssets: ArrayList<String> = arrayListOf("$sweetsDir/bublic", "$sweetsDir/cake", "$sweetsDir/croissant", "$sweetsDir/pretzel")

        fun getAssets(): ArrayList<String> {
            return sweetAssets
        }
    }

    /**
     * Each pair is a weight and an animation name; the sniff has weight 0.1 and each of the other
     * three has 0.5.
     */
    override fun getIdleAnimations(): Array<Pair<Float, String>> {
        return arrayOf(
            0.5f to "coffee/idle",
            0.5f to "coffee/idle2",
            0.1f to "coffee/idle_sniff",
            0.5f to "coffee/idle_eat_snack"
        )
    }
}
