package window

/**
 * The new-landscape wizard's input.
 */
class Wizard {
    sealed class Source {
        class Photo(val url: String) : Source()
    }
}
