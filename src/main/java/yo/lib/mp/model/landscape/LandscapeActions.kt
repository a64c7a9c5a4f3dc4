package yo.lib.mp.model.landscape

/**
 * The actions a landscape offers, by category (the actor that plays them); each can be switched
 * off where it does not fit.
 */
class LandscapeActions(val categories: List<Category>) {
    class Category(val id: String, val actions: List<Action>)

    class Action(val id: String) {
        private var available = true

        fun isAvailable(): Boolean = available

        fun setAvailable(value: Boolean) {
            available = value
        }
    }
}
